/*
 * Runs a small land snail that hides in its shell when threatened and otherwise wanders toward
 * shade or dark places. Its state lives in the inherited eco pose string. "hide" means in shell
 * and "emerge" is the step back out; both lock movement through the overrides of push, knockback,
 * fluid push and travel. Signals, sensed threats, nearby players and damage all feed onDanger,
 * which asks for the hide pose. ecosystemTick then picks one branch per tick in priority order:
 * hide, emerge, flee, food, then shade seeking, glow pulses, tortoise visits and random roaming.
 */
package com.valdeno.entity.ecosystem;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.valdeno.block.ValdenoBlocks;
import com.valdeno.core.ValdenoSounds;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.ecosystem.system.BlockCamouflage;
import com.valdeno.entity.ecosystem.system.EcosystemSignals;

import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LanternSnailEntity extends EcosystemCreatureEntity {
    /**
     * Countdown to the next chance of a social glow pulse. It only counts down on ecosystem ticks
     * that reach the idle branch.
     */
    private int socialTimer;

    public LanternSnailEntity(EntityType<? extends LanternSnailEntity> type, Level world) {
        super(type, world);
        this.brightness(0.85F);
        // nextInt(300) gives 0 to 299, so the first social check comes after 300 to 599 idle
        // ecosystem ticks.
        socialTimer = 300 + this.random.nextInt(300);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes().add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.09).add(Attributes.FOLLOW_RANGE, 12.0);
    }

    @Override
    public String assetName() {
        return "lantern_snail";
    }

    /**
     * Below 0.3 gives DIM, above 0.7 gives BRIGHT, and 0.3 to 0.7 inclusive gives NORMAL. For
     * example, 0.85 maps to BRIGHT.
     */
    public Glow getGlow() {
        return this.getEcoBrightness() < 0.3F ? Glow.DIM : this.getEcoBrightness() > 0.7F ? Glow.BRIGHT : Glow.NORMAL;
    }

    public boolean isInShell() {
        return this.getEcoPose().equals("hide");
    }

    @Override
    public String animationName() {
        return this.isInShell() ? "shell_hidden" : super.animationName();
    }

    @Override
    protected int animationTransitionTicks(String name) {
        // The shell clips get zero transition ticks and cut in at once; every other clip blends
        // over 4 ticks.
        return name.equals("shell_hidden") || name.equals("emerge") ? 0 : 4;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // While in the shell the hitbox takes the fixed camouflage dimensions instead of the
        // pose-based ones.
        return this.isInShell() ? BlockCamouflage.DIMENSIONS : super.getDefaultDimensions(pose);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // A synced pose change alters what getDefaultDimensions returns, so the box is rebuilt.
        // The feet position captured before the resize is restored afterwards so the entity stays
        // in place.
        if (DATA_POSE.equals(data)) {
            Vec3 feet = this.position();
            this.refreshDimensions();
            this.setPos(feet);
        }
    }

    @Override
    protected void pose(String value, int ticks) {
        // Entering hide from outside the shell only goes ahead if BlockCamouflage.anchor succeeds;
        // otherwise the request is dropped silently. Other poses, and hide while already hidden,
        // pass straight through.
        if (!value.equals("hide") || this.isInShell() || BlockCamouflage.anchor(this)) {
            super.pose(value, ticks);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after the base tick on both sides, so facing is held even on the client while
        // hidden or emerging.
        if (this.movementLocked()) {
            BlockCamouflage.holdFacing(this);
        }
    }

    private boolean movementLocked() {
        return this.isInShell() || this.getEcoPose().equals("emerge");
    }

    @Override
    protected void brightness(float value) {
        // Ignores the argument and always forwards 0.85, so the constructor call and any later
        // call store the same value.
        super.brightness(0.85F);
    }

    public void startleFor(int ticks) {
        // Clamps the duration to 1..1200, so 5000 becomes 1200 and 0 becomes 1. The danger origin
        // is the snail's own position.
        this.onDanger(this.position(), Mth.clamp(ticks, 1, 1200));
    }

    @Override
    protected void onDanger(Vec3 source, int ticks) {
        super.onDanger(source, ticks);
        // pose may refuse hide when anchoring fails, so isInShell is checked again and freeze runs
        // only if the shell actually closed.
        this.pose("hide", ticks);
        if (this.isInShell()) {
            this.freeze();
        }
    }

    @Override
    public boolean isPushable() {
        return !this.movementLocked() && super.isPushable();
    }

    public boolean canBeCollidedWith(Entity other) {
        // Other entities collide with the snail only while it is a living, non-spectator shell,
        // much like a block.
        return this.isInShell() && this.isAlive() && !this.isSpectator();
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile();
    }

    @Override
    public boolean isPushedByFluid() {
        return !this.movementLocked() && super.isPushedByFluid();
    }

    @Override
    public void knockback(double strength, double x, double z, DamageSource source, float damage, boolean force) {
        if (!this.movementLocked()) {
            super.knockback(strength, x, z, source, damage, force);
        }
    }

    @Override
    public void push(Entity entity) {
        if (!this.movementLocked()) {
            super.push(entity);
        }
    }

    @Override
    public void push(double x, double y, double z) {
        if (!this.movementLocked()) {
            super.push(x, y, z);
        }
    }

    @Override
    public void travel(Vec3 input) {
        // Only the side that simulates movement does this. Base travel still runs with zero input
        // so vertical motion continues, then horizontal velocity is cleared and vertical velocity
        // kept.
        if (this.movementLocked() && this.isLocalInstanceAuthoritative()) {
            freeze();
            this.moveControl.setWait();
            this.setJumping(false);
            super.travel(Vec3.ZERO);
            this.setDeltaMovement(new Vec3(0.0, this.getDeltaMovement().y, 0.0));
        } else {
            super.travel(input);
        }
    }

    @Override
    protected boolean canRoam() {
        // Besides the base check, the snail needs night, no sky view, or light of 12 or less.
        // Since && binds tighter than ||, the config flag gates only the rain case.
        return super.canRoam() && (this.level().isDarkOutside()
                || !this.level().canSeeSky(this.blockPosition())
                || this.level().getMaxLocalRawBrightness(this.blockPosition()) <= 12
                || ConfigManager.get().ecosystem.weatherRoutinesEnabled
                && this.level().isRainingAt(this.blockPosition()));
    }

    @Override
    public void receiveEcosystemSignal(EcosystemSignals.Signal signal) {
        if (signal.type() == EcosystemSignals.Type.DANGER || signal.type() == EcosystemSignals.Type.THUNDER) {
            // Danger and thunder signals hide the snail for at least 80 ticks, so a 30-tick signal
            // becomes 80.
            this.onDanger(signal.origin(), Math.max(80, signal.duration()));
        }
    }

    @Override
    protected void ecosystemTick(ServerLevel world, boolean sense) {
        if (sense) {
            // On sense ticks a threat within 5 blocks starts 100 ticks of danger.
            Vec3 threat = nearbyThreat(world, 5.0);
            if (threat != null) this.onDanger(threat, 100);
            Player player = world.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 5.0,
                    e -> !e.isSpectator());
            // A visible non-spectator player within 5 blocks startles the snail unless they hold
            // food or sneak. It also needs them sprinting or closer than 1.5 blocks, since 2.25 is
            // 1.5 squared.
            if (player != null && this.hasLineOfSight(player)
                    && !this.foodAttraction.holdsFood(player)
                    && !player.isShiftKeyDown()
                    && (player.isSprinting() || this.distanceToSqr(player) < 2.25)) {
                this.onDanger(player.position(), 80);
            }
        }

        // Only one branch of this chain runs per tick; hiding outranks emerging, which outranks
        // fleeing, food and idle behaviour.
        if (this.getEcoPose().equals("hide")) {
            this.freeze();
            // The snail leaves the shell only once the danger timer and pose timer are both zero
            // and the camouflage allows unfolding. The emerge pose then lasts 32 ticks.
            if (this.dangerTicks == 0 && this.poseTicks == 0 && BlockCamouflage.canUnfold(this)) {
                this.pose("emerge", 32);
            }
        } else if (this.getEcoPose().equals("emerge")) {
            this.freeze();
            // When the emerge timer runs out the pose returns to idle with no duration.
            if (this.poseTicks == 0) this.pose("idle", 0);
        } else if (this.dangerTicks > 0) {
            // Hide is asked for again only on sense ticks. If anchoring keeps failing the snail
            // stays out and flees at speed 0.9 instead.
            if (sense) this.pose("hide", this.dangerTicks);
            if (this.isInShell()) {
                this.freeze();
            } else {
                this.flee(0.9);
            }
        } else if (!this.foodAttraction.tick(world, this,
                this.getEcoPose().equals("idle") && this.dangerTicks == 0, 0.9,
                p -> true)) {
            // This branch is reached only when food attraction did not take over. By day, in a dry
            // spot with light of 8 or more and no path cooldown, the snail looks for shade.
            if (sense && world.isBrightOutside() && !world.isRainingAt(this.blockPosition())
                    && world.getMaxLocalRawBrightness(this.blockPosition()) >= 8
                    && this.pathCooldown == 0) {
                // Candidates are scored by negated light, so darker spots rank higher. The snail
                // walks only if the pick is strictly darker than its current block; otherwise it
                // stands still.
                Vec3 shade = LandRandomPos.getPos(this, 8, 3,
                        p -> -world.getMaxLocalRawBrightness(p));
                if (shade != null && world.getMaxLocalRawBrightness(BlockPos.containing(shade))
                        < world.getMaxLocalRawBrightness(this.blockPosition())) {
                    this.walkTo(shade, 0.65);
                } else {
                    this.freeze();
                }
            }
            // At night, while a path is active, one wax particle appears every 20 ticks of
            // tickCount.
            if (world.isDarkOutside() && !this.navigation.isDone() && this.tickCount % 20 == 0)
                world.sendParticles(ParticleTypes.WAX_ON,
                        this.getX(),
                        this.getY() + 0.08,
                        this.getZ(),
                        1, 0.08, 0.02, 0.08,
                        0.0);
            // On expiry the timer resets to 400 to 799. A pulse then happens with a 1 in 4 chance,
            // only at night and out of danger.
            if (--this.socialTimer <= 0) {
                this.socialTimer = 400 + this.random.nextInt(400);
                if (this.dangerTicks == 0 && world.isDarkOutside() && this.random.nextInt(4) == 0) {
                    Iterator<LanternSnailEntity> snails = world
                            .getEntitiesOfClass(LanternSnailEntity.class,
                                    this.getBoundingBox().inflate(5.0),
                                    e -> e != this && e.isAlive()
                                            && !e.isNoAi() && e.canRoam()
                                            && this.hasLineOfSight(e))
                            .iterator();
                    // Only the first matching neighbour is used, and both snails play the pulse on
                    // their "light" controller.
                    if (snails.hasNext()) {
                        LanternSnailEntity other = snails.next();
                        this.triggerAnim("light", "pulse");
                        other.triggerAnim("light", "pulse");
                    }
                }
            }
            // On an idle sense tick there is a 1 in 5 chance to head for a resting tortoise within
            // the 6-block inflated box and more than about 1.73 blocks away. A successful walk
            // returns early, which skips random roaming and leaves pathCooldown untouched.
            if (sense && this.canRoam() && this.navigation.isDone() && this.pathCooldown == 0
                    && this.random.nextInt(5) == 0) {
                Iterator<LichenTortoiseEntity> tortoises = world
                        .getEntitiesOfClass(LichenTortoiseEntity.class,
                                this.getBoundingBox().inflate(6.0),
                                t -> t.isAlive() && t.isResting()
                                        && this.distanceToSqr(t) > 3.0)
                        .iterator();
                if (tortoises.hasNext()
                        && this.walkTo(tortoises.next().position(), 0.6)) return;
            }
            // A random roam target is picked within 7 blocks horizontally and 2 vertically. The
            // cooldown of 100 to 179 is set only when walkTo reports success.
            if (sense && this.canRoam() && this.navigation.isDone() && this.pathCooldown == 0
                    && this.walkTo(LandRandomPos.getPos(this, 7, 2), 0.7))
                this.pathCooldown = 100 + this.random.nextInt(80);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A flower pot scoops the snail on the server side. One pot is used unless the player is
        // in creative, and the potted item goes to the inventory or drops at the player's feet.
        // The client also returns SUCCESS.
        if (stack.is(Items.FLOWER_POT)) {
            if (!this.level().isClientSide()) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                ItemStack potStack = new ItemStack(ValdenoBlocks.LANTERN_SNAIL_POT);
                if (!player.getInventory().add(potStack))
                    this.level().addFreshEntity(
                            new ItemEntity(this.level(), player.getX(),
                                    player.getY(), player.getZ(), potStack));
                this.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        ValdenoSounds.SNAIL_SCOOP, player.getSoundSource(), 1.0F, 1.0F);
                this.discard();
            }
            return InteractionResult.SUCCESS;
        }
        // Feeding is allowed only while the snail can move and is not in danger.
        return this.foodAttraction.feed(this, player, hand,
                !this.movementLocked() && this.dangerTicks == 0);
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // In the shell, damage without the bypass tag is refused and returns false. It still
        // renews 140 ticks of danger, taken from the direct attacker's position or the snail's
        // own.
        if (this.isInShell() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            this.onDanger(source.getDirectEntity() == null
                    ? this.position()
                    : source.getDirectEntity().position(), 140);
            return false;
        }
        boolean hit = super.hurtServer(world, source, amount);
        // Outside the shell, only hits the base class accepts start danger.
        if (hit) this.onDanger(source.getDirectEntity() == null
                ? this.position()
                : source.getDirectEntity().position(), 140);
        return hit;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        super.registerControllers(controllers);
        // The "light" controller's predicate always returns STOP, so it plays only when "pulse" is
        // triggered, blending over 4 ticks.
        controllers.add(new AnimationController<LanternSnailEntity>("light", 4, test -> PlayState.STOP)
                .triggerableAnim("pulse", RawAnimation.begin().thenPlay("animation.glow_pulse")));
    }

    /**
     * These are the levels getGlow picks from the eco brightness.
     */
    public enum Glow {DIM, NORMAL, BRIGHT}
}
