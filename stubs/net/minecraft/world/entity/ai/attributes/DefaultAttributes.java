// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The default attributes of each kind of living entity, as registered (FabricDefaultAttributeRegistry).
 * A kind with none registered (the vanilla ones the stand-in makes) gets every attribute at its default.
 */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();
    private static AttributeSupplier fallback;

    private DefaultAttributes() {
    }

    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        return supplier != null ? supplier : fallback();
    }

    private static synchronized AttributeSupplier fallback() {
        if (fallback == null) {
            AttributeSupplier.Builder builder = AttributeSupplier.builder();
            Attributes.all().forEach(builder::add);
            fallback = builder.build();
        }
        return fallback;
    }
}
