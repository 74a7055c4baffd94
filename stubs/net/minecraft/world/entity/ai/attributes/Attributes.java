// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla attributes the mod names, registered under minecraft: ids. */
public final class Attributes {
    // The stand-in's BuiltInRegistries has no attribute registry, so the attributes keep their own.
    private static final Registry<Attribute> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("attribute")));
    private static final List<Holder<Attribute>> ALL = new ArrayList<>();

    public static final Holder<Attribute> ARMOR = register("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> FLYING_SPEED = register("flying_speed", 0.4, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> SCALE = register("scale", 1.0, 0.0625, 16.0);

    private Attributes() {
    }

    private static Holder<Attribute> register(String path, double defaultValue, double min, double max) {
        Holder<Attribute> holder = Registry.registerForHolder(REGISTRY, Identifier.withDefaultNamespace(path),
                new Attribute(defaultValue, min, max));
        ALL.add(holder);
        return holder;
    }

    /** Every attribute above, for kinds of entity that registered no defaults. */
    static List<Holder<Attribute>> all() {
        return List.copyOf(ALL);
    }
}
