// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources, written for Valdeno: only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A level's damage sources, built on the damage types registered under minecraft: ids. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;
    private final DamageSource generic;
    private final DamageSource magic;
    private final DamageSource onFire;
    private final DamageSource lightningBolt;
    private final DamageSource genericKill;
    private final DamageSource fall;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.lookupOrThrow(Registries.DAMAGE_TYPE);
        this.generic = source(DamageTypes.GENERIC);
        this.magic = source(DamageTypes.MAGIC);
        this.onFire = source(DamageTypes.ON_FIRE);
        this.lightningBolt = source(DamageTypes.LIGHTNING_BOLT);
        this.genericKill = source(DamageTypes.GENERIC_KILL);
        this.fall = source(DamageTypes.FALL);
    }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        // A key missing from the registry gets registered here through DamageTypes.holder, whereas
        // Minecraft's DamageSources looks types up and fails on a missing one.
        return DamageTypes.holder(damageTypes, key);
    }

    private DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(type(key));
    }

    private DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(type(key), entity);
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource lightningBolt() {
        return lightningBolt;
    }

    /** What the kill command deals. */
    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource fall() {
        return fall;
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, attacker);
    }
}
