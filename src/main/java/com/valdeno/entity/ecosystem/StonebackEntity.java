/*
 * A territorial stone creature that guards a home position and attacks corrupted creatures and
 * players who damage blocks nearby. Each server tick, ecosystemTick first counts down every
 * cooldown and actionTicks, then dispatches on the current pose string to a timed action handler
 * (warning, charge, bite, lunge, plate shake, stagger, rest, sniff), or else chooses a new action
 * from the target's distance. The shared fields target, actionTicks and chargeDirection link each
 * begin method to the handler that runs it on later ticks. Amethyst shards offered through
 * mobInteract build up offerings that bind the creature to a player and a nearby restored altar,
 * while hurtServer, travel and the save and load methods keep that state consistent with combat
 * and movement.
 */
package com.valdeno.entity.ecosystem;

import com.valdeno.block.RestorationBlocks;
import com.valdeno.entity.cinder.CinderCreatureEntity;
import com.valdeno.entity.combat.EncounterTerrain;
import com.valdeno.entity.tocon.CorruptedToconEntity;
import com.valdeno.item.ValdenoItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class StonebackEntity extends EcosystemCreatureEntity {
    /**
     * Territory radius in blocks; every check compares squared distances against 13 * 13 = 169, so
     * the territory is a sphere around home.
     */
    private static final int TERRITORY = 13;
    private BlockPos home;
    private BlockPos altarHome;
    private UUID friend;
    private int offerings;
    private int offeringCooldown;
    private int alertCooldown;
    private int chargeCooldown;
    private int shakingCooldown;
    /**
     * A fresh or loaded stoneback without saved data cannot shed a plate until 4800 ticks of
     * countdown have passed.
     */
    private int sheddingCooldown = 4800;
    /**
     * Remaining ticks of the current timed pose; handlers derive elapsed = duration - actionTicks
     * to time movement and hits.
     */
    private int actionTicks;
    private int restTicks;
    private int recoveryTicks;
    private int mineralScanCooldown;
    private boolean foughtRecently;
    private LivingEntity target;
    /**
     * Horizontal unit vector shared by charge and lunge, fixed when the action begins.
     */
    private Vec3 chargeDirection = Vec3.ZERO;
    private boolean chargeHit;
    private boolean biteHit;
    private int biteCooldown;
    private int lungeCooldown;
    private int hurtReactionCooldown;
    /**
     * Last player warned; damage from the same player again while alertCooldown is still running
     * skips the warning and goes straight to a charge.
     */
    private UUID warnedPlayer;

    public StonebackEntity(EntityType<? extends StonebackEntity> type, Level world) { super(type, world); }
    public static AttributeSupplier.Builder createAttributes() { return createMobAttributes().add(Attributes.MAX_HEALTH, 42).add(Attributes.ARMOR, 9).add(Attributes.MOVEMENT_SPEED, .17).add(Attributes.KNOCKBACK_RESISTANCE, .85).add(Attributes.FOLLOW_RANGE, 18); }

    @Override public String assetName() { return "stoneback"; }
    @Override public String animationName() { return isAlive() ? super.animationName() : "death"; }
    public boolean isRestingStone() { return getEcoPose().equals("rest"); }
    /**
     * Three or more offerings keep the creature from despawning at a distance.
     */
    public boolean removeWhenFarAway(double distance) { return offerings < 3; }
    public boolean isAlerted() { return (target != null && target.isAlive()) || getEcoPose().equals("warning") || getEcoPose().equals("charge"); }
    /**
     * 400 is 20 blocks squared around the bound altar.
     */
    public boolean isBoundTo(BlockPos pos) { return offerings >= 3 && altarHome != null && altarHome.distSqr(pos) <= 400; }

    // A player damaging blocks in the territory is warned first, and charged if they repeat it while the alert lasts.
    public void witnessDamage(Player player, BlockPos pos) {
        // Ignores damage outside the territory, from players more than 14 blocks away (196
        // squared), from creative or spectator players, and from the befriended player.
        if (!(level() instanceof ServerLevel) || home == null || !isAlive() || home.distSqr(pos) > TERRITORY * TERRITORY || distanceToSqr(player) > 196 || player.isCreative() || player.isSpectator() || player.getUUID().equals(friend)) return;
        // Only calm poses react, so a charge, bite or warning already under way is not restarted.
        if (getEcoPose().equals("idle") || getEcoPose().equals("rest") || getEcoPose().equals("sniff")) {
            // beginCharge can still do nothing if the target is invalid, out of sight or
            // chargeCooldown is running.
            if (warnedPlayer != null && warnedPlayer.equals(player.getUUID()) && alertCooldown > 0) {
                target = player;
                beginCharge();
            } else {
                warnedPlayer = player.getUUID();
                target = player;
                beginWarning();
            }
        }
    }

    private boolean isCorrupt(LivingEntity entity) { return entity instanceof CinderCreatureEntity || entity instanceof CorruptedToconEntity; }
    private boolean inTerritory(Entity entity) { return home != null && entity.blockPosition().distSqr(home) <= TERRITORY * TERRITORY; }
    /**
     * Targets must be within 17 blocks (289 squared) and inside the territory; creative, spectator
     * and befriended players are always excluded.
     */
    private boolean validTarget(LivingEntity entity) { return entity != null && entity != this && entity.isAlive() && !entity.isRemoved() && entity.level() == level() && inTerritory(entity) && distanceToSqr(entity) <= 289 && !(entity instanceof Player player && (player.isCreative() || player.isSpectator() || player.getUUID().equals(friend))); }

    private LivingEntity nearestCorrupt(ServerLevel world, double range) {
        LivingEntity best = null;
        double bestDistance = range * range;
        // The search box is inflated by range, but only candidates with squared distance strictly
        // below range squared and in line of sight count; for range 10 that means under 100.
        for (LivingEntity candidate : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range), e -> isCorrupt(e) && validTarget(e))) {
            double distance = distanceToSqr(candidate);
            if (distance < bestDistance && hasLineOfSight(candidate)) { best = candidate; bestDistance = distance; }
        }
        return best;
    }

    private void faceTarget() {
        // atan2(-x, z) turns an offset into yaw degrees: a target straight along +z gives 0, one
        // along +x gives -90.
        Vec3 direction = target.position().subtract(position()); setYRot((float) Math.toDegrees(Math.atan2(-direction.x, direction.z)));
        setYHeadRot(getYRot()); setYBodyRot(getYRot());
    }

    private void beginWarning() {
        // alertCooldown of 110 outlasts the 42-tick warning, which leaves the window in which
        // repeated damage causes a charge.
        if (getEcoPose().equals("warning") || getEcoPose().equals("charge") || chargeCooldown > 0) return;
        pose("warning", 42); freeze(); actionTicks = 42; alertCooldown = 110;
    }

    private void beginCharge() {
        if (!validTarget(target) || !hasLineOfSight(target) || chargeCooldown > 0) return;
        freeze(); pose("charge", 21); actionTicks = 21; chargeHit = false;
        // The direction is flattened so the charge stays horizontal.
        Vec3 direction = target.position().subtract(position()); chargeDirection = new Vec3(direction.x, 0, direction.z).normalize();
        // A target almost directly above or below leaves a near-zero vector, so the current look
        // direction is used instead.
        if (chargeDirection.lengthSqr() < .01) chargeDirection = getLookAngle().multiply(1, 0, 1).normalize();
        setYRot((float) Math.toDegrees(Math.atan2(-chargeDirection.x, chargeDirection.z))); setYHeadRot(getYRot()); setYBodyRot(getYRot());
        // Marks combat so a plate can be shed after the next long rest.
        chargeCooldown = 125; foughtRecently = true;
    }

    private void beginBite() {
        if (biteCooldown > 0 || target == null || !target.isAlive()) return;
        freeze(); faceTarget(); getLookControl().setLookAt(target, 35, 25);
        // biteCooldown 90 keeps the decision logic from starting another bite right after this
        // one.
        pose("bite", 24); actionTicks = 24; biteHit = false; biteCooldown = 90; foughtRecently = true;
    }

    private void bite(ServerLevel world) {
        freeze();
        // Damage is checked only on the tick actionTicks reaches 12, halfway through the 24-tick
        // bite, within 3.5 blocks (12.25 squared); biteHit stops a second hit.
        if (actionTicks == 12 && !biteHit && target != null && target.isAlive() && validTarget(target) && hasLineOfSight(target) && distanceToSqr(target) < 12.25) {
            Vec3 forward = getLookAngle(); Vec3 toTarget = target.position().subtract(position());
            // A dot product above -0.1 rejects targets clearly behind the creature.
            if (forward.dot(toTarget) > -.1) {
                biteHit = target.hurtServer(world, damageSources().mobAttack(this), 6);
                // The offset is negated so knockback pushes the target away from the stoneback.
                if (biteHit) target.knockback(.45, -toTarget.x, -toTarget.z, damageSources().mobAttack(this), 0);
            }
        }
        if (actionTicks <= 0) pose("idle", 0);
    }

    private void beginLunge() {
        freeze(); faceTarget(); chargeDirection = target.position().subtract(position()).multiply(1, 0, 1).normalize();
        // The bite cooldown is raised to at least 45 ticks so a bite cannot follow the lunge at
        // once.
        pose("lunge", 24); actionTicks = 24; biteHit = false; lungeCooldown = 100; biteCooldown = Math.max(biteCooldown, 45);
        foughtRecently = true;
    }

    private void lunge(ServerLevel world) {
        // beginLunge sets 24 and the tick countdown runs before this handler, so the first call
        // sees elapsed 1; movement happens at elapsed 7 to 12, six ticks at 0.28.
        freeze(); int elapsed = 24 - actionTicks;
        if (validTarget(target) && elapsed >= 7 && elapsed <= 12) {
            Vec3 step = chargeDirection.scale(.28);
            // A step that would leave the territory or fails safeStep is skipped, but the lunge
            // keeps running.
            if (home.distSqr(BlockPos.containing(position().add(step))) <= TERRITORY * TERRITORY && EncounterTerrain.safeStep(world, this, step, false)) setDeltaMovement(step.x, getDeltaMovement().y, step.z);
        }
        // The single hit comes at elapsed 13 and requires the target to be ahead along
        // chargeDirection.
        if (elapsed == 13 && !biteHit && validTarget(target) && hasLineOfSight(target) && distanceToSqr(target) < 12.25 && chargeDirection.dot(target.position().subtract(position())) > 0) {
            biteHit = true; target.hurtServer(world, damageSources().mobAttack(this), 5);
        }
        if (actionTicks <= 0) pose("idle", 0);
    }

    private void beginPlateShake() { pose("plate_shake", 24); actionTicks = 24; shakingCooldown = 240; foughtRecently = true; }

    private void shake(ServerLevel world) {
        // Hits corrupted creatures and the current target within 3 blocks (9 squared) that are in
        // line of sight.
        for (LivingEntity nearby : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3), e -> e != this && e.isAlive() && (isCorrupt(e) || e == target) && validTarget(e) && distanceToSqr(e) <= 9 && hasLineOfSight(e))) {
            Vec3 direction = nearby.position().subtract(position());
            nearby.knockback(1.1, -direction.x, -direction.z, damageSources().mobAttack(this), 0);
            nearby.hurtServer(world, damageSources().mobAttack(this), 4);
        }
        world.sendParticles(ParticleTypes.POOF, getX(), getY() + .4, getZ(), 9, .7, .2, .7, .01);
    }

    private void charge(ServerLevel world) {
        // Losing the target, leaving the territory or hitting a wall ends the charge in a 27-tick
        // stagger with 250 recovery ticks.
        if (target == null || !inTerritory(this) || horizontalCollision) { freeze(); pose("stagger", 27); actionTicks = 27; target = null; recoveryTicks = 250; return; }
        int elapsed = 21 - actionTicks; freeze();
        // Movement runs at elapsed 5 to 14: ten ticks at 0.51, about 5.1 blocks.
        if (elapsed >= 5 && elapsed <= 14) {
            Vec3 step = chargeDirection.scale(.51);
            // The charge stops short of the territory edge or an unsafe step instead of crossing
            // it.
            if (home.distSqr(BlockPos.containing(position().add(step))) > TERRITORY * TERRITORY || !EncounterTerrain.safeStep(world, this, step, false)) { pose("stagger", 27); actionTicks = 27; target = null; recoveryTicks = 250; return; }
            setDeltaMovement(chargeDirection.x * .51, getDeltaMovement().y, chargeDirection.z * .51);
            // Only the first overlapping entity is hit, and chargeHit stops hits on later ticks.
            if (!chargeHit) for (LivingEntity hit : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(.75), e -> validTarget(e) && hasLineOfSight(e) && (isCorrupt(e) || e == target))) {
                hit.hurtServer(world, damageSources().mobAttack(this), 8); Vec3 direction = hit.position().subtract(position());
                hit.knockback(1, -direction.x, -direction.z, damageSources().mobAttack(this), 0); chargeHit = true; break;
            }
        }
        // A miss staggers for 50 ticks and a hit for 27; both set recoveryTicks to 500, which
        // blocks shedding until it counts down.
        if (actionTicks <= 0) { pose("stagger", chargeHit ? 27 : 50); actionTicks = chargeHit ? 27 : 50; target = null; recoveryTicks = 500; }
    }

    @Override
    protected void ecosystemTick(ServerLevel world, boolean sense) {
        brightness(isAlerted() ? .95f : isRestingStone() ? .5f : .72f);
        // Home defaults to the first position this tick runs at.
        if (home == null) home = blockPosition();
        // All countdowns run before dispatch, so a pose begun with N ticks reaches actionTicks 0
        // after N ticks.
        if (offeringCooldown > 0) offeringCooldown--; if (mineralScanCooldown > 0) mineralScanCooldown--;
        if (chargeCooldown > 0) chargeCooldown--; if (biteCooldown > 0) biteCooldown--; if (lungeCooldown > 0) lungeCooldown--;
        if (hurtReactionCooldown > 0) hurtReactionCooldown--;
        if (shakingCooldown > 0) shakingCooldown--; if (sheddingCooldown > 0) sheddingCooldown--; if (alertCooldown > 0) alertCooldown--; if (recoveryTicks > 0) recoveryTicks--;
        if (actionTicks > 0) actionTicks--;
        // Drops a target that died, left the territory or moved out of range.
        if (target != null && !validTarget(target)) target = null;
        String pose = getEcoPose();
        if (pose.equals("warning")) {
            freeze(); if (target != null) getLookControl().setLookAt(target, 30, 10);
            // When the warning ends, a player more than 11 blocks (121 squared) from home is
            // forgiven; otherwise a ready, visible target is charged, and anything else returns to
            // idle.
            if (actionTicks <= 0) if (target instanceof Player player && home.distSqr(player.blockPosition()) > 121) { target = null; pose("idle", 0); }
            else if (target != null && chargeCooldown == 0 && hasLineOfSight(target)) beginCharge(); else { target = null; pose("idle", 0); }
            return;
        }
        if (pose.equals("charge")) { charge(world); return; }
        if (pose.equals("bite")) { bite(world); return; }
        if (pose.equals("lunge")) { lunge(world); return; }
        // After the flinch, a remaining target gets a warning, which beginWarning refuses while
        // chargeCooldown runs.
        if (pose.equals("hurt")) { freeze(); if (actionTicks <= 0) { pose("idle", 0); if (target != null && chargeCooldown == 0) beginWarning(); } return; }
        // The shake lands at actionTicks 8, sixteen ticks in, then a 35-tick stagger follows.
        if (pose.equals("plate_shake")) { freeze(); if (actionTicks == 8) shake(world); if (actionTicks <= 0) { pose("stagger", 35); actionTicks = 35; } return; }
        if (pose.equals("stagger") || pose.equals("shed")) { freeze(); if (actionTicks <= 0) pose("idle", 0); return; }
        if (pose.equals("rest")) {
            // While resting, sensing ticks look for corrupted creatures within 10 blocks and wake
            // up at once.
            if (sense && target == null) {
                target = nearestCorrupt(world, 10);
                if (target != null) { pose("idle", 0); restTicks = 0; return; }
            }
            freeze(); restTicks++;
            // After a fight and a long enough rest, a mossy plate is shed.
            if (foughtRecently && restTicks > 240 && recoveryTicks == 0 && sheddingCooldown == 0) {
                // The next shed is 7200 to 13199 ticks away.
                world.addFreshEntity(new ItemEntity(world, getX(), getY() + .5, getZ(), new ItemStack(ValdenoItems.MOSSY_PLATE))); sheddingCooldown = 7200 + random.nextInt(6000); foughtRecently = false; pose("shed", 55); actionTicks = 55;
            } else {
                // A resting lichen tortoise nearby speeds up recovery.
                if (recoveryTicks > 0 && tickCount % 80 == 0) for (LichenTortoiseEntity tortoise : world.getEntitiesOfClass(LichenTortoiseEntity.class, getBoundingBox().inflate(3), t -> t.isAlive() && t.isResting())) { recoveryTicks = Math.max(0, recoveryTicks - 18); heal(.25f); break; }
                // A target set elsewhere, for example by hurtServer, wakes it; otherwise an
                // unbound stoneback rested over 400 ticks wakes with a 1 in 5 chance per sensing
                // tick, while a bound one stays until a target appears.
                if (sense && target != null) { pose("idle", 0); restTicks = 0; } else if (restTicks > 400 && offerings < 3 && random.nextInt(5) == 0) { pose("idle", 0); restTicks = 0; }
            }
            return;
        }
        // Sniffing ends when a corrupted target is found or the pose timer runs out.
        if (pose.equals("sniff")) { if (sense && target == null) target = nearestCorrupt(world, 10); freeze(); if (target != null || poseTicks == 0) pose("idle", 0); return; }
        // Outside its territory with no target, it only walks home.
        if (sense && !inTerritory(this) && target == null) { if (pathCooldown == 0) walkTo(Vec3.atCenterOf(home), .84); return; }
        if (sense && !isNoAi()) {
            // Every 80 ticks, the first amethyst shard or mossy cobblestone item within 5 blocks
            // is sniffed if within 2.8 blocks, else approached; the tick ends either way.
            if (target == null && mineralScanCooldown == 0) {
                mineralScanCooldown = 80;
                for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(5), i -> i.isAlive() && (i.getItem().is(Items.AMETHYST_SHARD) || i.getItem().is(Items.MOSSY_COBBLESTONE)))) {
                    if (distanceToSqr(item) < 2.8 * 2.8) pose("sniff", 45); else if (pathCooldown == 0) walkTo(item.position(), .6); return;
                }
            }
            if (target == null) target = nearestCorrupt(world, 11);
            // A bound creature more than 3 blocks (9 squared) from its altar walks back to it.
            if (target == null && offerings >= 3 && altarHome != null && distanceToSqr(Vec3.atCenterOf(altarHome)) > 9 && pathCooldown == 0) walkTo(Vec3.atCenterOf(altarHome), .72);
            if (target != null) {
                int surrounding = 0;
                // Counting stops at 3, which is all the shake check needs.
                for (LivingEntity nearby : world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3), e -> validTarget(e) && hasLineOfSight(e) && distanceToSqr(e) <= 9 && (isCorrupt(e) || e == target))) if (++surrounding >= 3) break;
                // Priority: shake when three foes are within 3 blocks, bite within 3.5, lunge at
                // corrupted targets 3.5 to 5 blocks away, charge corrupted targets or warn others
                // within 11, else walk closer when over 4 blocks away.
                if (surrounding >= 3 && shakingCooldown == 0) { beginPlateShake(); return; }
                if (biteCooldown == 0 && distanceToSqr(target) < 12.25 && hasLineOfSight(target)) { beginBite(); return; }
                if (isCorrupt(target) && lungeCooldown == 0 && distanceToSqr(target) >= 12.25 && distanceToSqr(target) < 25 && hasLineOfSight(target)) { beginLunge(); return; }
                if (chargeCooldown == 0 && distanceToSqr(target) < 121 && hasLineOfSight(target)) { if (isCorrupt(target)) beginCharge(); else beginWarning(); return; }
                if (distanceToSqr(target) > 16 && pathCooldown == 0 && inTerritory(target)) walkTo(target.position(), .84); return;
            }
        }
        // With no target and no path, a 1 in 8 chance starts a 200-tick rest when unbound or
        // within 4 blocks of the altar; otherwise a 1 in 4 chance wanders to a spot up to 6 blocks
        // away, kept only if it is inside the territory.
        if (target == null && navigation.isDone() && sense && random.nextInt(8) == 0 && (altarHome == null || distanceToSqr(Vec3.atCenterOf(altarHome)) < 16)) { pose("rest", 200); restTicks = 0; }
        else if (sense && target == null && navigation.isDone() && pathCooldown == 0 && random.nextInt(4) == 0) { Vec3 spot = LandRandomPos.getPos(this, 6, 2); if (spot != null && home.distSqr(BlockPos.containing(spot)) < TERRITORY * TERRITORY) walkTo(spot, .62); }
    }

    /**
     * Combat poses blend in 2 ticks so their hits line up with the animation; other poses take 5.
     */
    @Override protected int animationTransitionTicks(String pose) { return pose.equals("charge") || pose.equals("plate_shake") || pose.equals("lunge") || pose.equals("bite") || pose.equals("hurt") ? 2 : 5; }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Offerings are accepted only after the 220-tick cooldown and while not alerted.
        if (held.is(Items.AMETHYST_SHARD) && offeringCooldown <= 0 && !isAlerted()) {
            if (level() instanceof ServerLevel world) {
                // A shard from a different player moves the friendship to them and restarts the
                // count, so the new player becomes friend at 1.
                held.consume(1, player); if (!player.getUUID().equals(friend)) { friend = player.getUUID(); offerings = 0; }
                // The count caps at 5; the third shard starts a search of a 17 by 7 by 17 box, and
                // the first restored altar found becomes both altarHome and home.
                offerings = Math.min(5, offerings + 1); offeringCooldown = 220; heal(4);
                // Enough offerings bind the home to a nearby restored altar.
                if (offerings >= 3) for (BlockPos pos : BlockPos.betweenClosed(blockPosition().offset(-8, -3, -8), blockPosition().offset(8, 3, 8))) if (world.hasChunkAt(pos) && world.getBlockState(pos).is(RestorationBlocks.RESTORED_ALTAR)) { altarHome = pos.immutable(); home = pos.immutable(); break; }
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1, getZ(), 5, .3, .3, .3, 0);
            }
            // SUCCESS is returned on both sides; only the server consumes the shard and changes
            // state.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * Resting cuts damage to 35 percent, so 10 incoming damage becomes 3.5, unless the source
     * bypasses invulnerability.
     */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Resting in stone form reduces incoming damage.
        if (getEcoPose().equals("rest") && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) amount *= .35f; boolean hit = super.hurtServer(world, source, amount);
        if (hit && isAlive() && source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            // Being hit by the friend breaks the bond: friend, offerings and altar binding are all
            // cleared.
            if (attacker instanceof Player player && player.getUUID().equals(friend)) { friend = null; offerings = 0; altarHome = null; }
            // A still-valid target is kept instead of switching to the latest attacker.
            if (!validTarget(target)) target = attacker; foughtRecently = true; String pose = getEcoPose();
            // The flinch only interrupts calm poses and then has a 60-tick cooldown.
            if (hurtReactionCooldown == 0 && (pose.equals("idle") || pose.equals("rest") || pose.equals("sniff"))) { pose("hurt", 13); actionTicks = 13; hurtReactionCooldown = 60; }
        }
        return hit;
    }

    @Override
    public void travel(Vec3 input) {
        String pose = getEcoPose();
        // Stationary poses cancel horizontal movement but keep vertical velocity so gravity still
        // applies, only where this side controls the entity.
        if ((isRestingStone() || pose.equals("warning") || pose.equals("stagger") || pose.equals("plate_shake") || pose.equals("shed") || pose.equals("sniff") || pose.equals("bite") || pose.equals("hurt")) && isLocalInstanceAuthoritative()) { freeze(); super.travel(Vec3.ZERO); setDeltaMovement(new Vec3(0, getDeltaMovement().y, 0)); }
        else super.travel(input);
    }

    /**
     * The corpse stays 40 ticks for the death animation before the server removes it.
     */
    @Override protected void tickDeath() { freeze(); setDeltaMovement(Vec3.ZERO); if (++deathTime >= 40 && !level().isClientSide()) remove(RemovalReason.KILLED); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (home != null) { output.putInt("StoneHomeX", home.getX()); output.putInt("StoneHomeY", home.getY()); output.putInt("StoneHomeZ", home.getZ()); }
        // The boolean flag tells loading whether the altar coordinates are present.
        if (altarHome != null) { output.putInt("StoneAltarX", altarHome.getX()); output.putInt("StoneAltarY", altarHome.getY()); output.putInt("StoneAltarZ", altarHome.getZ()); output.putBoolean("StoneAltarBound", true); }
        if (friend != null) output.putString("StoneFriend", friend.toString());
        output.putInt("StoneOfferings", offerings); output.putInt("StoneSheddingCooldown", sheddingCooldown); output.putBoolean("StoneFought", foughtRecently);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing home coordinates fall back to the current block position.
        super.readAdditionalSaveData(input); home = new BlockPos(input.getIntOr("StoneHomeX", blockPosition().getX()), input.getIntOr("StoneHomeY", blockPosition().getY()), input.getIntOr("StoneHomeZ", blockPosition().getZ()));
        altarHome = null; if (input.getBooleanOr("StoneAltarBound", false)) altarHome = new BlockPos(input.getIntOr("StoneAltarX", 0), input.getIntOr("StoneAltarY", 0), input.getIntOr("StoneAltarZ", 0));
        // A missing friend reads as an empty string, which UUID.fromString rejects, so friend
        // stays null.
        try { friend = UUID.fromString(input.getStringOr("StoneFriend", "")); } catch (IllegalArgumentException ignored) { friend = null; }
        // Saved values are clamped: offerings to 0–5 and the shedding cooldown to 0–24000.
        offerings = Mth.clamp(input.getIntOr("StoneOfferings", 0), 0, 5); sheddingCooldown = Mth.clamp(input.getIntOr("StoneSheddingCooldown", 4800), 0, 24000); foughtRecently = input.getBooleanOr("StoneFought", false);
        // Any action pose saved mid-action is reset to idle, and the target and timer are cleared,
        // so no action resumes after loading.
        if (!getEcoPose().equals("rest")) pose("idle", 0);
        target = null; actionTicks = 0;
    }
}
