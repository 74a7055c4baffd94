/*
 * Runs a creature's server-side behaviour, with ecosystemTick as a priority chain of phases and
 * hurtServer choosing among play dead, tail warning and flight. Each tick, ecosystemTick counts
 * down timers, then handles fake death, the warning, campfire healing, threat flight, held poses,
 * charcoal foraging, idle sniffing and wandering. Each active phase returns early, so lower phases
 * wait until it ends. hurtServer sets the phase counters and threateningEntity that the tick later
 * reads and clears. Saved data holds only the two cooldowns, and every transient phase resets on
 * load.
 */
package com.valdeno.entity.ecosystem;

import com.valdeno.entity.ecosystem.system.CreatureForaging;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class TiznacuacheEntity extends EcosystemCreatureEntity {
    /**
     * Durations in ticks, used both for the counters and for the matching pose lengths.
     */
    private static final int FAKE_DEATH_TICKS = 68;
    private static final int WARNING_TICKS = 48;
    /**
     * Starts at 160, so a newly spawned creature waits before its first forage or sniff.
     */
    private int forageCooldown = 160;
    private int warningCooldown;
    private int warningTicks;
    private int fakeDeathTicks;
    private int ashCareCooldown = 200;
    private int emberChargeTicks;
    /**
     * Set in hurtServer and cleared when the warning or fake death ends. Nothing else reads it as
     * a target.
     */
    private Entity threateningEntity;
    /**
     * A non-null value blocks roaming. It is cleared on danger, on damage, on load, and when the
     * item is eaten or given up.
     */
    private ItemEntity soughtCharcoal;

    public TiznacuacheEntity(EntityType<? extends TiznacuacheEntity> type, Level world) {
        super(type, world);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
            .add(Attributes.MAX_HEALTH, 18.0)
            .add(Attributes.MOVEMENT_SPEED, 0.23)
            .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    @Override
    public String assetName() {
        return "tiznacuache";
    }

    /**
     * Base roaming stays off while warning, playing dead or chasing fuel.
     */
    @Override
    protected boolean canRoam() {
        return super.canRoam()
            && warningTicks == 0
            && fakeDeathTicks == 0
            && soughtCharcoal == null;
    }

    /**
     * Item filter passed to every CreatureForaging call.
     */
    private static boolean fuel(ItemStack stack) {
        return stack.is(Items.CHARCOAL) || stack.is(Items.COAL);
    }

    /**
     * A null or non-living threat fails the instanceof. The 256.0 limit is 16 blocks squared.
     */
    private boolean activeAttacker() {
        return threateningEntity instanceof LivingEntity living
            && living.isAlive()
            && living.level() == level()
            && !living.isSpectator()
            && distanceToSqr(threateningEntity) <= 256.0;
    }

    /**
     * The charcoal target is dropped first, so foraging cannot override the flight.
     */
    @Override
    protected void onDanger(Vec3 source, int ticks) {
        soughtCharcoal = null;
        super.onDanger(source, ticks);
    }

    @Override
    protected void ecosystemTick(ServerLevel world, boolean sense) {
        // These countdowns run before the early returns below, so they keep ticking during fake
        // death and the warning.
        if (warningCooldown > 0) warningCooldown--;
        if (forageCooldown > 0) forageCooldown--;
        if (emberChargeTicks > 0) emberChargeTicks--;

        // Fake death holds still at dim brightness. At zero it restores the glow and flees for 100
        // ticks if the attacker is still active.
        if (fakeDeathTicks > 0) {
            fakeDeathTicks--;
            freeze();
            brightness(0.08F);
            if (fakeDeathTicks == 0) {
                brightness(0.7F);
                pose("idle", 0);
                pathCooldown = 0;
                if (activeAttacker()) onDanger(threateningEntity.position(), 100);
                threateningEntity = null;
            }
            return;
        }

        if (warningTicks > 0) {
            warningTicks--;
            freeze();
            // This fires once per warning, at tick 16, which is 32 ticks in. It needs the attacker
            // within 1.5 blocks vertically and at squared distance under 7.84, which is just under
            // 2.8 blocks.
            if (warningTicks == 16 && activeAttacker()
                && hasLineOfSight(threateningEntity)
                && Math.abs(threateningEntity.getY() - getY()) <= 1.5
                && distanceToSqr(threateningEntity) < 7.839999999999999) {
                threateningEntity.igniteForSeconds(2.0F);
                world.sendParticles(ParticleTypes.SMALL_FLAME,
                    getX(), getY() + 0.7, getZ(), 8, 0.4, 0.25, 0.4, 0.01);
                playSound(SoundEvents.FIRE_AMBIENT, 0.65F, 1.4F);
            }
            // The warning ends the same way fake death does, but without a brightness change.
            if (warningTicks == 0) {
                pose("idle", 0);
                pathCooldown = 0;
                if (activeAttacker()) onDanger(threateningEntity.position(), 100);
                threateningEntity = null;
            }
            return;
        }

        // Sparse ambient ember particle near the tail tip.
        if (tickCount % 35 == 0 && random.nextInt(3) == 0) {
            world.sendParticles(ParticleTypes.SMALL_FLAME, getX(),
                getY() + 0.65, getZ() + 0.55, 1, 0.25, 0.18, 0.25, 0.004);
        }

        // Because of the returns above, this cooldown only ticks outside fake death and warnings.
        // It rearms at 240 to 379 ticks. The scan covers a 5×5 area at foot level, and the
        // labelled break leaves both loops at the first lit campfire.
        if (ashCareCooldown > 0) ashCareCooldown--;
        if (sense && ashCareCooldown == 0) {
            ashCareCooldown = 240 + random.nextInt(140);
            BlockPos origin = blockPosition();
            boolean warmth = false;
            search:
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockState candidate = world.getBlockState(origin.offset(dx, 0, dz));
                    if ((candidate.is(Blocks.CAMPFIRE) || candidate.is(Blocks.SOUL_CAMPFIRE))
                        && Boolean.TRUE.equals(candidate.getValue(CampfireBlock.LIT))) {
                        warmth = true;
                        break search;
                    }
                }
            }
            if (warmth) {
                heal(0.5F);
                world.sendParticles(ParticleTypes.ASH, getX(), getY() + 0.5,
                    getZ(), 3, 0.35, 0.15, 0.35, 0.002);
            }
        }

        // Threats are only sensed when not already fleeing. A hit gives 90 ticks of danger.
        if (sense && dangerTicks == 0) {
            Vec3 threat = nearbyThreat(world, 5.0);
            if (threat != null) onDanger(threat, 90);
        }
        // While in danger, the creature keeps the idle pose and re-runs flee at speed 1.35
        // whenever pathCooldown is zero. The return skips all foraging.
        if (dangerTicks > 0) {
            if (!getEcoPose().equals("idle")) pose("idle", 0);
            if (pathCooldown == 0) flee(1.35);
            return;
        }

        // Sniff and alert hold the creature still until poseTicks reaches zero.
        if (getEcoPose().equals("sniff")) {
            freeze();
            if (poseTicks == 0) pose("idle", 0);
            return;
        }
        if (getEcoPose().equals("alert")) {
            freeze();
            if (poseTicks == 0) pose("idle", 0);
            return;
        }

        // A target that CreatureForaging.available rejects at range 16 is dropped, and pathing
        // resets.
        if (soughtCharcoal != null && !CreatureForaging.available(
            this, soughtCharcoal, TiznacuacheEntity::fuel, 16.0)) {
            soughtCharcoal = null;
            navigation.stop();
            pathCooldown = 0;
        }
        // New fuel is only searched for within 7 blocks once forageCooldown has expired.
        if (sense && soughtCharcoal == null && forageCooldown == 0) {
            soughtCharcoal = CreatureForaging.nearest(
                this, 7.0, TiznacuacheEntity::fuel);
            if (soughtCharcoal != null) {
                navigation.stop();
                pathCooldown = 0;
            }
        }
        if (soughtCharcoal != null) {
            // Eating takes one item. An emptied stack is discarded, otherwise the shrunk stack is
            // written back.
            if (CreatureForaging.inReach(this, soughtCharcoal,
                TiznacuacheEntity::fuel, 1.3)) {
                ItemStack stack = soughtCharcoal.getItem();
                stack.shrink(1);
                if (stack.isEmpty()) soughtCharcoal.discard();
                else soughtCharcoal.setItem(stack);
                soughtCharcoal = null;
                forageCooldown = 350;
                // The ember charge lasts 80 ticks. Later the glow is 0.75 + 0.25 × ticks/80, so 40
                // ticks left gives 0.875.
                emberChargeTicks = 80;
                brightness(1.0F);
                world.sendParticles(ParticleTypes.SMALL_FLAME, getX(),
                    getY() + 0.7, getZ(), 7, 0.25, 0.2, 0.25, 0.01);
                pose("sniff", 72);
            } else if (pathCooldown == 0) {
                // On a successful approach, repathing waits 30 ticks.
                if (CreatureForaging.approach(this, soughtCharcoal, 1.05)) {
                    pathCooldown = 30;
                } else {
                    // Give up on fuel that cannot be reached.
                    soughtCharcoal = null;
                    navigation.stop();
                    moveControl.setWait();
                    forageCooldown = 80;
                    pathCooldown = 20;
                }
            }
            return;
        }

        // The glow fades back to its base level as the ember charge runs out.
        brightness(emberChargeTicks > 0
            ? 0.75F + 0.25F * (emberChargeTicks / 80.0F) : 0.75F);
        // With cooldown done and idle on the ground, there is a 1-in-3 chance to sniff for 72
        // ticks. forageCooldown then becomes 180 to 319.
        if (sense && forageCooldown == 0 && random.nextInt(3) == 0
            && navigation.isDone() && onGround()) {
            pose("sniff", 72);
            forageCooldown = 180 + random.nextInt(140);
            return;
        }

        // Wanders freely in darkness or under cover, only occasionally in open daylight.
        if (sense && navigation.isDone() && pathCooldown == 0
            && (!world.isBrightOutside() || !world.canSeeSky(blockPosition())
            || random.nextInt(3) == 0)) {
            Vec3 goal = LandRandomPos.getPos(this, 9, 3);
            // Only a successful walk sets the 55 to 124 tick pause before the next wander.
            if (walkTo(goal, 0.78)) pathCooldown = 55 + random.nextInt(70);
        }
    }

    /**
     * Hits that do no damage, kill the creature or land during fake death change nothing.
     * Otherwise the attacker is the causing entity, falling back to the direct one. At 18 max
     * health, health at or below 6.48 starts fake death and cancels any warning. Otherwise a
     * warning needs an attacker and an expired warningCooldown. Failing that, an attacker causes
     * 120 ticks of flight. A hit with no entity only drops the fuel target.
     */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        boolean damaged = super.hurtServer(world, source, amount);
        if (!damaged || !isAlive() || fakeDeathTicks > 0) return damaged;
        soughtCharcoal = null;
        threateningEntity = source.getEntity() != null
            ? source.getEntity() : source.getDirectEntity();
        if (getHealth() <= getMaxHealth() * 0.36F) {
            warningTicks = 0;
            fakeDeathTicks = FAKE_DEATH_TICKS;
            pose("play_dead", FAKE_DEATH_TICKS);
            navigation.stop();
        } else if (warningCooldown == 0 && threateningEntity != null) {
            warningCooldown = 180;
            warningTicks = WARNING_TICKS;
            pose("tail_warning", WARNING_TICKS);
        } else if (threateningEntity != null) {
            onDanger(threateningEntity.position(), 120);
            pose("alert", 20);
        }
        return damaged;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putInt("ForageCooldown", forageCooldown);
        view.putInt("WarningCooldown", warningCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        // Loaded cooldowns are clamped to 0..4000, and missing values default to 120 and 0. The
        // transient phase state is reset, so the creature resumes idle.
        super.readAdditionalSaveData(view);
        forageCooldown = Math.max(0, Math.min(view.getIntOr("ForageCooldown", 120), 4000));
        warningCooldown = Math.max(0, Math.min(view.getIntOr("WarningCooldown", 0), 4000));
        fakeDeathTicks = 0;
        warningTicks = 0;
        threateningEntity = null;
        soughtCharcoal = null;
        if (!getEcoPose().equals("idle")) pose("idle", 0);
    }
}
