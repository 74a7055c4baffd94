// Stand-in for Minecraft's net.minecraft.world.level.block.PowderSnowBlock, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class PowderSnowBlock {
    private static final Identifier LEATHER_BOOTS = Identifier.withDefaultNamespace("leather_boots");

    /** Leather boots let a wearer walk on powder snow. */
    public static boolean canEntityWalkOnPowderSnow(Entity entity) {
        return entity instanceof LivingEntity living
                && LEATHER_BOOTS.equals(BuiltInRegistries.ITEM.getKey(living.getItemBySlot(EquipmentSlot.FEET).getItem()));
    }
}
