// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes, written for Valdeno: only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The damage types the stand-in's damage sources use, under their minecraft: ids. */
public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> FALL = key("fall");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(path));
    }

    /** The registered holder for the key; the first ask registers the type (the registry is shared per run). */
    static synchronized Holder<DamageType> holder(Registry<DamageType> registry, ResourceKey<DamageType> key) {
        return registry.get(key).<Holder<DamageType>>map(h -> h).orElseGet(() -> Registry.registerForHolder(registry, key, new DamageType(msgId(key), 0.1F)));
    }

    private static String msgId(ResourceKey<DamageType> key) {
        // The game's message ids are camel case ("mob_attack" -> "mob").
        return switch (key.identifier().getPath()) {
            case "mob_attack" -> "mob";
            case "player_attack" -> "player";
            case "on_fire" -> "onFire";
            case "lightning_bolt" -> "lightningBolt";
            case "generic_kill" -> "genericKill";
            default -> key.identifier().getPath();
        };
    }
}
