/*
 * Runs the boss's attack state machine on each server tick. While no attack is stored on the boss,
 * the tick counts down a global cooldown and a six-tick decision timer, then picks an attack. The
 * pick depends on distance, line of sight, the boss's matter state and the per-attack cooldowns.
 * Once an attack is set, each tick derives the elapsed ticks from the boss's action start and
 * hands off to a per-attack handler until the attack's total length is reached. Handlers share the
 * committed direction chosen at start, a per-attack hit set, and an event bit mask that makes each
 * timed effect fire once. The last attack and all cooldowns persist through write and read.
 */
package com.valdeno.entity.bastion;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Attack selection and execution for the boss's gas, solid and liquid phases. */
final class BastionGasCombat {
    /**
     * Timings are in ticks counted from the action start: activeStart and activeEnd bound the
     * active window, total ends the attack, and cooldown is the per-attack wait applied when it
     * finishes. For example, DASH winds up on ticks 0-6, is active on ticks 7-19, recovers on
     * ticks 20-39, ends at tick 40 and is then locked for 95 ticks.
     */
    enum Attack {
        NONE("", 0, 0, 0, 0), DASH("gas_dash", 7, 20, 40, 95), ORBIT("gas_orbit_attack", 24, 58, 88, 100),
        VORTEX("gas_vortex", 26, 69, 100, 190), BURST("gas_burst", 14, 18, 52, 80),
        PUNCH("solid_punch", 18, 22, 40, 70), SLAM("solid_ground_slam", 31, 35, 60, 180),
        CHARGE("solid_charge", 17, 36, 56, 160), GUARD("solid_guard", 10, 33, 44, 220),
        PROJECTILE("liquid_projectile", 19, 23, 48, 28), LIQUID_BURST("liquid_burst", 14, 37, 64, 72),
        MORTAR("liquid_mortar", 30, 34, 68, 105), RETREAT("liquid_retreat", 13, 30, 52, 62);
        final String animation; final int activeStart, activeEnd, total, cooldown;
        Attack(String animation, int activeStart, int activeEnd, int total, int cooldown) {
            this.animation = animation; this.activeStart = activeStart; this.activeEnd = activeEnd; this.total = total; this.cooldown = cooldown;
        }
        /**
         * The phase comes only from the animation prefix, so NONE's empty string maps to GAS. A
         * new attack needs the right prefix, or start() will refuse it in the matter state it is
         * meant for.
         */
        BastionDeBroteEntity.State phase() {
            return animation.startsWith("solid_") ? BastionDeBroteEntity.State.SOLID :
                    animation.startsWith("liquid_") ? BastionDeBroteEntity.State.LIQUID : BastionDeBroteEntity.State.GAS;
        }
    }

    /**
     * Values come from stage(); COOLDOWN is returned only when no attack is set, never after an
     * attack's recovery.
     */
    enum Stage { ANTICIPATION, ACTIVE, RECOVERY, COOLDOWN }

    private final BastionDeBroteEntity boss;
    private final BastionLiquidTerrain liquidTerrain;
    private final BastionTornadoField tornadoes;
    /**
     * Entries appear only after an attack finishes or after read(). A missing entry counts as 0,
     * which ready() treats as available. Every tick lowers every stored entry by one, stopping at
     * 0.
     */
    private final EnumMap<Attack, Integer> cooldowns = new EnumMap<>(Attack.class);
    /**
     * UUIDs of entities already damaged in the current attack; dash, hurtArea and the slam wave
     * all share this set, so each entity is hit at most once per attack. Cleared in start().
     */
    private final Set<UUID> dashHits = new HashSet<>();
    private final Set<UUID> shockwaveDodges = new HashSet<>();
    /**
     * Read only to stop VORTEX from being chosen twice in a row.
     */
    private Attack previous = Attack.NONE;
    /**
     * Starts at 12, so a fresh boss waits at least 12 ticks before its first selection; selection
     * needs exactly 0.
     */
    private int globalCooldown = 12;
    private int decisionTicks;
    /**
     * Bit mask of the one-shot events already fired in the current attack; reset in start() and
     * tested through event().
     */
    private int events;
    /**
     * Recomputed in tick() before the handlers run. stage() reads this stored value, so it
     * reflects the last tick, not the current game time.
     */
    private int elapsed;
    private Vec3 committed = Vec3.ZERO;
    /**
     * Set to 80 by receivedHit() and counted down each tick; while positive, the solid phase
     * prefers GUARD.
     */
    private int recentThreat;
    private String debugReason = "INICIANDO";

    int debugGlobalCooldown() { return globalCooldown; }
    int debugTornadoCount() { return tornadoes.count(); }
    String debugReason() { return debugReason; }

    private String solidCooldowns() {
        return "P=" + cooldowns.getOrDefault(Attack.PUNCH,0) + ",S=" + cooldowns.getOrDefault(Attack.SLAM,0)
                + ",C=" + cooldowns.getOrDefault(Attack.CHARGE,0) + ",G=" + cooldowns.getOrDefault(Attack.GUARD,0);
    }
    BastionGasCombat(BastionDeBroteEntity boss) {
        this.boss = boss; this.liquidTerrain = new BastionLiquidTerrain(boss); this.tornadoes = new BastionTornadoField(boss);
    }
    BastionLiquidTerrain terrain() { return liquidTerrain; }
    /**
     * Example: a PUNCH at elapsed 20 is ACTIVE, because 18 <= 20 < 22; at elapsed 22 it becomes
     * RECOVERY.
     */
    Stage stage() {
        Attack attack = boss.getGasAttack();
        if (attack == Attack.NONE) return Stage.COOLDOWN;
        return elapsed < attack.activeStart ? Stage.ANTICIPATION : elapsed < attack.activeEnd ? Stage.ACTIVE : Stage.RECOVERY;
    }

    /**
     * Returns true while an attack is running after this tick. Timers are lowered before
     * selection, so a cooldown that reaches 0 on this tick already permits a pick.
     */
    boolean tick(ServerLevel world, LivingEntity target) {
        // Liquid terrain advances only while the boss is in the liquid state, whereas tornadoes
        // advance in every state.
        if (boss.getMatterState() == BastionDeBroteEntity.State.LIQUID) liquidTerrain.tick(world);
        tornadoes.tick(world, target);
        cooldowns.replaceAll((a, b) -> Math.max(0, b - 1));
        if (globalCooldown > 0) globalCooldown--;
        if (recentThreat > 0) recentThreat--;
        Attack attack = boss.getGasAttack();
        if (attack == Attack.NONE) {
            if (target == null || !target.isAlive()) debugReason = "SIN_OBJETIVO (usa supervivencia)";
            else if (globalCooldown > 0) debugReason = "GLOBAL_COOLDOWN=" + globalCooldown;
            // The timer resets to 6 even when the global cooldown or a missing target blocks
            // selection. A pick can therefore come up to five ticks after the cooldown expires.
            if (--decisionTicks <= 0) {
                decisionTicks = 6;
                if (globalCooldown == 0 && target != null && target.isAlive()) select(world, target);
            }
            // Reports true on the same tick select() starts an attack, before that attack's
            // handler has run.
            return boss.getGasAttack() != Attack.NONE;
        }
        // Clamped to 0 in case the stored action start lies ahead of the current game time.
        elapsed = (int) Math.max(0, world.getGameTime() - boss.getActionStart());
        // When the attack finishes, it becomes previous and gets its own cooldown. The global
        // cooldown is set by phase: 16 for solid, 7 for liquid, 10 for gas. Velocity is then cut
        // to a quarter so the boss does not keep drifting.
        if (elapsed >= attack.total) {
            BastionDebug.log("ATTACK_END", "entity=%d action=%s elapsed=%d target=%s", boss.getId(), attack, elapsed,
                    target == null ? "NONE" : target.getName().getString());
            debugReason = "FINALIZO_" + attack;
            previous = attack; cooldowns.put(attack, attack.cooldown);
            globalCooldown = attack.phase() == BastionDeBroteEntity.State.SOLID ? 16 : attack.phase() == BastionDeBroteEntity.State.LIQUID ? 7 : 10;
            boss.setGasAttack(Attack.NONE); boss.setDeltaMovement(boss.getDeltaMovement().scale(0.25));
            return false;
        }
        // Every solid and liquid attack falls through to groundAction; only the four gas attacks
        // have their own handlers.
        if (attack == Attack.DASH) dash(world, target, attack);
        else if (attack == Attack.ORBIT) orbit(world, target);
        else if (attack == Attack.VORTEX) vortex(world, target, attack);
        else if (attack == Attack.BURST) burst(world, attack);
        else groundAction(world, target, attack);
        return true;
    }

    private boolean ready(Attack attack) { return cooldowns.getOrDefault(attack, 0) == 0; }
    /**
     * Each phase checks a priority chain in which the first matching, ready attack wins. Solid and
     * liquid return on their own, so the start() call at the end is reached only by the gas
     * branch.
     */
    private void select(ServerLevel world, LivingEntity target) {
        double d = boss.distanceTo(target);
        boolean los = boss.hasLineOfSight(target);
        Attack selected = Attack.NONE;
        if (boss.getMatterState() == BastionDeBroteEntity.State.SOLID) {
            debugReason = "SELECCIONANDO";
            // Counts as an archer only while the target is actively using a bow or crossbow, such
            // as drawing it, not merely holding one.
            boolean archer = target.isUsingItem() && (target.getUseItem().is(Items.BOW) || target.getUseItem().is(Items.CROSSBOW));
            double verticalGap = Math.abs(boss.getY() - target.getY());
            // A recent hit or a drawn bow puts GUARD ahead of every melee option within 18 blocks.
            if ((recentThreat > 0 || archer) && d < 18.0 && los && ready(Attack.GUARD)) selected = Attack.GUARD;
            else if (los && verticalGap < 2.3) {
                // The ranges overlap on purpose. At distance 3.5 with PUNCH on cooldown, SLAM is
                // tried next; if SLAM is also cooling, CHARGE qualifies because 3.5 >= 3.4.
                if (d < 3.7 && ready(Attack.PUNCH)) selected = Attack.PUNCH;
                else if (d < 5.8 && ready(Attack.SLAM)) selected = Attack.SLAM;
                else if (d >= 3.4 && d < 14.0 && ready(Attack.CHARGE)) {
                    // The safety probe uses a 0.65-block horizontal step, the same step length the
                    // charge moves per tick in groundAction.
                    Vec3 ch = target.position().subtract(boss.position()).multiply(1, 0, 1).normalize();
                    if (boss.canStepSafely(world, ch.scale(0.65))) selected = Attack.CHARGE;
                }
            }
            // The debug reason re-derives the cause in a fixed order. The cliff case repeats the
            // step test only to label a CHARGE that was ready but refused.
            if (selected == Attack.NONE) {
                if (!los) debugReason = "SIN_LINEA_DE_VISION";
                else if (verticalGap >= 2.3) debugReason = "ALTURA_DEL_JUGADOR";
                else if (d >= 14.0) debugReason = "FUERA_DE_ALCANCE";
                else if (d >= 3.4 && d < 14.0 && ready(Attack.CHARGE) && !boss.canStepSafely(world,
                        target.position().subtract(boss.position()).multiply(1, 0, 1).normalize().scale(0.65))) debugReason = "CARGA_BLOQUEADA_POR_RISCO";
                else debugReason = "ATAQUES_EN_COOLDOWN_" + solidCooldowns();
                // Logs only in the first 12 ticks of each 80-tick cycle. Because selection runs
                // every 6 ticks, that is about two log lines per cycle.
                if (world.getGameTime() % 80L < 12L) BastionDebug.log("DECISION_NONE", "entity=%d phase=SOLID d=%.2f los=%s %s", boss.getId(), d, los, debugReason);
            } else start(selected, world, target); return;
        } else if (boss.getMatterState() == BastionDeBroteEntity.State.LIQUID) {
            // RETREAT is checked twice. The second check at 5.2 only catches distances from 4.7 to
            // 5.2 that no slipping-target attack claimed. Example: d = 5.0, target not slipping,
            // RETREAT ready gives RETREAT.
            if (d < 4.7 && los && ready(Attack.RETREAT)) selected = Attack.RETREAT;
            else if (los && d < 19 && liquidTerrain.slipping(target) && ready(Attack.LIQUID_BURST)) selected = Attack.LIQUID_BURST;
            else if (los && d < 23 && liquidTerrain.slipping(target) && ready(Attack.PROJECTILE)) selected = Attack.PROJECTILE;
            else if (d < 5.2 && los && ready(Attack.RETREAT)) selected = Attack.RETREAT;
            else if (los && d > 8 && d < 24 && ready(Attack.MORTAR)) selected = Attack.MORTAR;
            else if (los && d >= 4.5 && d < 22 && ready(Attack.LIQUID_BURST)) selected = Attack.LIQUID_BURST;
            else if (los && d < 25 && ready(Attack.PROJECTILE)) selected = Attack.PROJECTILE;
            if (selected != Attack.NONE) start(selected, world, target);
            else debugReason = los ? "LIQUIDO_RECARGANDO" : "LIQUIDO_SIN_VISION";
            return;
        } else {
            // The final DASH fallback needs no line of sight, so a gas boss with DASH ready always
            // picks something. Example: d = 10 with line of sight and VORTEX, ORBIT and BURST all
            // cooling, the fourth test fails because 5 <= 10 <= 12, and the last line still picks
            // DASH.
            if (d < 3.8 && los && ready(Attack.BURST)) selected = Attack.BURST;
            else if (los && d >= 3.0 && d < 23.0 && ready(Attack.VORTEX) && previous != Attack.VORTEX) selected = Attack.VORTEX;
            else if (los && d < 24.0 && ready(Attack.ORBIT)) selected = Attack.ORBIT;
            else if ((!los || d > 12 || boss.horizontalCollision || d < 5) && ready(Attack.DASH)) selected = Attack.DASH;
            else if (los && d < 8 && ready(Attack.BURST)) selected = Attack.BURST;
            else if (ready(Attack.DASH)) selected = Attack.DASH;
        }
        if (selected != Attack.NONE) start(selected, world, target);
        else debugReason = los ? "GAS_RECARGANDO" : "GAS_BUSCANDO_LINEA_DE_VISION";
    }

    /**
     * The request is ignored while another attack runs, when the attack's phase differs from the
     * matter state, or when the boss is dead. Otherwise all per-attack state is reset before the
     * attack is stored.
     */
    void start(Attack attack, ServerLevel world, LivingEntity target) {
        if (attack == Attack.NONE || boss.getGasAttack() != Attack.NONE
                || boss.getMatterState() != attack.phase() || !boss.isAlive()) return;
        events = 0; elapsed = 0; dashHits.clear(); shockwaveDodges.clear();
        boss.setGasAttack(attack); boss.setActionStart(world.getGameTime());
        debugReason = "ATAQUE_ACTIVO";
        BastionDebug.log("ATTACK_START", "entity=%d attack=%s target=%s distance=%.2f", boss.getId(), attack,
                target == null ? "NONE" : target.getName().getString(), target == null ? -1.0f : boss.distanceTo(target));
        if (target != null) {
            // Normalizing a zero vector yields zero, so a boss standing on the target's column
            // falls back to +X to keep later steps defined.
            Vec3 away = boss.position().subtract(target.position()).multiply(1, 0, 1).normalize();
            if (away.lengthSqr() < 0.01) away = new Vec3(1, 0, 0);
            // By default the committed direction heads for a point 6 blocks to one side of the
            // target, perpendicular to the line between them. CHARGE, DASH and RETREAT override it
            // below.
            Vec3 strafe = target.position().add(new Vec3(-away.z, 0, away.x).scale(6));
            committed = strafe.subtract(boss.position()).normalize();
            if (attack == Attack.CHARGE) committed = target.position().subtract(boss.position()).multiply(1, 0, 1).normalize();
            if (attack == Attack.DASH) {
                // Aims from 40% of the boss's height to the target's mid-height and keeps the
                // vertical part, so a dash can climb or dive.
                Vec3 toPlayer = target.position().add(0, target.getBbHeight() * .5, 0).subtract(boss.position().add(0, boss.getBbHeight() * .4, 0));
                if (toPlayer.lengthSqr() > .01) committed = toPlayer.normalize();
            }
            if (attack == Attack.RETREAT) committed = away;
            if (attack.phase() != BastionDeBroteEntity.State.GAS) {
                // Converts atan2 of the horizontal offset into Minecraft yaw, where 0 faces +Z.
                // Example: a target due +Z gives atan2(1, 0) = 90 degrees, and 90 - 90 = 0.
                float facing = (float) (Math.toDegrees(Math.atan2(target.getZ() - boss.getZ(), target.getX() - boss.getX())) - 90);
                boss.setYRot(facing); boss.setYBodyRot(facing);
            }
        }
        if (attack.phase() != BastionDeBroteEntity.State.GAS) boss.haltForAction();
    }
    /**
     * Fires once when elapsed first reaches at; if a tick is skipped, the event fires late rather
     * than never. Each event within an attack must use its own bit.
     */
    private boolean event(int at, int bit) {
        if (elapsed < at || (events & bit) != 0) return false;
        events |= bit; return true;
    }

    private void dash(ServerLevel world, LivingEntity target, Attack attack) {
        if (elapsed < attack.activeStart) {
            boss.setDeltaMovement(boss.getDeltaMovement().scale(.6));
            if (elapsed % 3 == 0) world.sendParticles(ParticleTypes.END_ROD, boss.getX(), boss.getY() + 2, boss.getZ(), 3, .3, .3, .3, .01);
        } else if (elapsed < attack.activeEnd) {
            if (elapsed % 3 == 0) world.sendParticles(new DustParticleOptions(2615255, .9f), boss.getX(), boss.getY() + 2, boss.getZ(), 3, .25, .3, .25, .02);
            // At 0.8 blocks per tick over the 13 active ticks (7 through 19), an unobstructed dash
            // covers about 10.4 blocks.
            Vec3 movement = committed.scale(.8);
            // A blocked path stops the boss outright instead of letting it slide along the wall.
            if (world.noCollision(boss, boss.getBoundingBox().expandTowards(movement))) boss.setDeltaMovement(movement);
            else boss.setDeltaMovement(Vec3.ZERO);
            // Every other tick, the box swept by this tick's motion, grown by 0.25, is scanned.
            // Each entity in sight takes 4 damage once per dash; players in creative or spectator
            // mode are left out.
            if (elapsed % 2 == 0) for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class,
                    boss.getBoundingBox().expandTowards(boss.getDeltaMovement()).inflate(.25),
                    e -> e != boss && e.isAlive() && (!(e instanceof Player p) || (!p.isCreative() && !p.isSpectator())))) {
                if (boss.hasLineOfSight(entity) && dashHits.add(entity.getUUID()))
                    entity.hurtServer(world, world.damageSources().mobAttack(boss), 4.0f);
            }
        } else boss.setDeltaMovement(boss.getDeltaMovement().scale(.65));
    }

    /**
     * Volley i fires at ORBIT_TIMES[i] using bit 1 << i, ORBIT_PIVOTS[i] and ORBIT_ANGLES[i], so
     * all three arrays must stay the same length.
     */
    private static final int[] ORBIT_TIMES = {27, 36, 45, 53};
    private static final double[] ORBIT_ANGLES = {-129.2857, 165.7143, -425.0, 432.7273};
    private static final Vec3[] ORBIT_PIVOTS = {new Vec3(-5,38,0), new Vec3(-12.0161,29,12.0161),
            new Vec3(5,51,0), new Vec3(12.0161,35,-12.0161)};
    private void orbit(ServerLevel world, LivingEntity target) {
        boss.setDeltaMovement(boss.getDeltaMovement().scale(.85));
        // event() records the bit before the target and line-of-sight checks run, so a volley
        // whose conditions fail is skipped for good, not delayed.
        for (int index = 0; index < ORBIT_TIMES.length; index++) if (event(ORBIT_TIMES[index], 1 << index) && target != null
                && target.isAlive() && boss.hasLineOfSight(target)) {
            // The pivot is rotated about a point 45 units up by the negated angle, scaled down by
            // 16, and turned by the boss's visual yaw. The result is an offset from the boss's
            // feet.
            Vec3 animated = ORBIT_PIVOTS[index].subtract(0, 45, 0)
                    .yRot((float) Math.toRadians(-ORBIT_ANGLES[index])).add(0, 45, 0)
                    .scale(1.0 / 16.0).yRot((float) Math.toRadians(-boss.getVisualRotationYInDegrees()));
            Vec3 spawn = boss.position().add(animated);
            // The volley is dropped unless a 0.3-block box at the spawn point is free and a block
            // ray from 2.8 above the boss reaches that point unobstructed.
            if (world.noCollision(boss, new AABB(spawn.add(-.15,-.15,-.15), spawn.add(.15,.15,.15)))
                    && world.clip(new ClipContext(boss.position().add(0,2.8,0), spawn, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, boss)).getType() == HitResult.Type.MISS) {
                Vec3 direction = target.position().add(0, target.getBbHeight() * .55, 0).subtract(spawn).normalize();
                // Two bolts per volley, turned by -0.1 and +0.1 radians about the vertical axis,
                // each moving at 0.65 blocks per tick.
                for (int side : new int[]{-1, 1}) {
                    BastionGasBoltEntity proj = new BastionGasBoltEntity(BastionDeBroteRegistration.GAS_BOLT, world);
                    proj.setOwner(boss); proj.setPos(spawn); proj.setDeltaMovement(direction.yRot(side * .1f).scale(.65));
                    world.addFreshEntity(proj);
                }
            }
        }
    }

    /**
     * Timeline: sound at tick 3; target warnings at ticks 22, 36 and 50, each followed seven ticks
     * later by a tornado at ticks 29, 43 and 57; a final gust ring at tick 75.
     */
    private void vortex(ServerLevel world, LivingEntity target, Attack attack) {
        boss.setDeltaMovement(boss.getDeltaMovement().scale(.8));
        if (elapsed < attack.activeStart && elapsed % 6 == 0) ring(world, 3.2, 7, ParticleTypes.END_ROD);
        if (event(3, 16)) world.playSound(null, boss.getX(), boss.getY(), boss.getZ(), SoundEvents.BREEZE_CHARGE, SoundSource.HOSTILE, .85f, .7f);

        if (target != null && target.isAlive()) {
            // Short-circuit || lets at most one event per line fire on a tick. Events missed
            // because the target was absent stay unset and fire later, one per tick, once a target
            // returns.
            if (event(22, 32) || event(36, 64) || event(50, 128)) tornadoWarning(world, target);
            if (event(29, 1) || event(43, 2) || event(57, 4)) tornadoes.spawn(world, target);
        }
        if (event(75, 8)) ring(world, 4.2, 10, ParticleTypes.GUST);
    }

    /**
     * Twelve markers at 30-degree steps on a 2.3-block circle around the target's feet.
     */
    private void tornadoWarning(ServerLevel world, LivingEntity target) {
        Vec3 center = target.position();
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI / 6.0;
            world.sendParticles(ParticleTypes.END_ROD, center.x + Math.cos(angle) * 2.3,
                    center.y + .24, center.z + Math.sin(angle) * 2.3, 1,0,.01,0,0);
        }
        world.playSound(null, center.x, center.y, center.z, SoundEvents.BREEZE_CHARGE,
                SoundSource.HOSTILE, .6f, 1.25f);
    }

    private void burst(ServerLevel world, Attack attack) {
        boss.setDeltaMovement(boss.getDeltaMovement().scale(.6));
        if (elapsed < attack.activeStart && elapsed % 4 == 0) ring(world, 3.2,8,ParticleTypes.END_ROD);
        // Fires at activeStart, tick 14: 5 damage and a 0.7 knockback to each player who qualifies
        // for players() within 3.2 blocks.
        if (event(attack.activeStart, 1)) {
            ring(world, 3.2,24,ParticleTypes.GUST);
            for (Player player : players(world, 3.2)) { player.hurtServer(world, world.damageSources().mobAttack(boss), 5); knock(player, .7); }
        }
    }

    /**
     * The box query bounds height to the boss box plus the radius; the filter then measures
     * horizontal distance only.
     */
    private List<Player> players(ServerLevel world, double radius) {
        return world.getEntitiesOfClass(Player.class, boss.getBoundingBox().inflate(radius),
                p -> p.isAlive() && !p.isSpectator() && !p.isCreative()
                        && p.position().subtract(boss.position()).multiply(1,0,1).lengthSqr() < radius * radius
                        && boss.hasLineOfSight(p));
    }
    /**
     * If the entity stands exactly at the boss's horizontal position, the normalized direction is
     * zero and only the 0.12 upward push remains.
     */
    private void knock(LivingEntity entity, double force) {
        Vec3 direction = entity.position().subtract(boss.position()).multiply(1, 0, 1).normalize();
        entity.push(direction.scale(force).add(0, .12, 0));
        entity.needsSync = true;
    }
    /**
     * Points are spaced evenly over a full circle at 0.6 above the boss's feet; count must be
     * above 0.
     */
    private void ring(ServerLevel world, double radius, int count, SimpleParticleType type) {
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2 * i / count;
            world.sendParticles(type, boss.getX() + Math.cos(angle) * radius, boss.getY() + .6,
                    boss.getZ() + Math.sin(angle) * radius, 1,0,0,0,0);
        }
    }

    /**
     * Ends the attack without applying its per-attack cooldown or updating previous. It also
     * removes boss-owned bolts and clouds within 64 blocks and sets the global cooldown to 14.
     */
    void cancel(ServerLevel world) {
        liquidTerrain.clear(); tornadoes.clear(); boss.setGasAttack(Attack.NONE); globalCooldown = 14;
        for (BastionGasBoltEntity b : world.getEntitiesOfClass(BastionGasBoltEntity.class,
                boss.getBoundingBox().inflate(64), e -> e.getOwner() == boss)) b.discard();
        for (AreaEffectCloud cloud : world.getEntitiesOfClass(AreaEffectCloud.class,
                boss.getBoundingBox().inflate(64), e -> e.getOwner() == boss)) cloud.discard();
    }
    /**
     * Marks an 80-tick threat window. If the boss is solid, idle and GUARD is ready, the global
     * cooldown is capped at 12 so the guard can come sooner.
     */
    void receivedHit() {
        recentThreat = 80;
        if (boss.getMatterState() == BastionDeBroteEntity.State.SOLID
                && boss.getGasAttack() == Attack.NONE && ready(Attack.GUARD))
            globalCooldown = Math.min(globalCooldown, 12);
    }
    /**
     * True for ticks 10 through 32 of GUARD, matching its activeStart and activeEnd. The value is
     * measured from game time, so it is current even between ticks; the literals must change with
     * the enum.
     */
    boolean guarding() {
        return boss.getGasAttack() == Attack.GUARD
                && boss.level().getGameTime() - boss.getActionStart() >= 10
                && boss.level().getGameTime() - boss.getActionStart() < 33;
    }

    private void groundAction(ServerLevel world, LivingEntity target, Attack attack) {
        // Melee attacks track the target until three ticks before the active window, then the aim
        // locks. Example: PUNCH turns through tick 14 and holds from tick 15.
        if ((attack == Attack.PUNCH || attack == Attack.SLAM || attack == Attack.CHARGE) && elapsed < attack.activeStart - 3)
            boss.faceGroundTarget(target, 8);
        // At tick 16, one tick before the charge moves, the direction is refreshed to the target's
        // latest position.
        if (attack == Attack.CHARGE && elapsed == attack.activeStart - 1 && target != null && target.isAlive()) {
            Vec3 toLatest = target.position().subtract(boss.position()).multiply(1, 0, 1);
            if (toLatest.lengthSqr() > .01) committed = toLatest.normalize();
        }
        // Horizontal velocity is zeroed once the active window ends, so charges and retreats stop
        // during recovery.
        if ((attack == Attack.CHARGE || attack == Attack.RETREAT) && elapsed >= attack.activeEnd)
            boss.setDeltaMovement(0, boss.getDeltaMovement().y, 0);

        // Moves 0.65 blocks per tick on ticks 17 through 35, stopping whenever the path is blocked
        // or the next step is not safe.
        if (attack == Attack.CHARGE && stage() == Stage.ACTIVE) {
            Vec3 charge = committed.scale(.65);
            if (world.noCollision(boss, boss.getBoundingBox().expandTowards(charge))
                    && boss.canStepSafely(world, charge)) boss.setDeltaMovement(charge);
            else {
                boss.setDeltaMovement(0, boss.getDeltaMovement().y, 0);
                if (elapsed == attack.activeStart || elapsed % 10 == 0) BastionDebug.log("CHARGE_BLOCKED",
                        "entity=%d elapsed=%d pos=(%.1f,%.1f,%.1f)", boss.getId(), elapsed,
                        boss.getX(), boss.getY(), boss.getZ());
            }
            // Damage is checked only while the boss moves faster than 0.1 blocks per tick
            // horizontally: 6 damage with a 1.1 knockback, once per entity per charge.
            if (elapsed % 2 == 0 && boss.getDeltaMovement().horizontalDistanceSqr() > .01) hurtArea(world,
                    boss.getBoundingBox().expandTowards(boss.getDeltaMovement()).inflate(.2), 6, 1.1);
            if (elapsed % 4 == 0) BastionCombatEffects.mineral(world, boss, 8);
        } else if (attack == Attack.RETREAT) {
            if (elapsed < attack.activeStart && elapsed % 4 == 0) ring(world, 4.6, 10, ParticleTypes.ITEM_SLIME);
            if (event(3, 8)) world.playSound(null, boss.getX(), boss.getY(), boss.getZ(), SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 1, .6f);
            // At tick 13 the liquid terrain is placed 40% of the way toward the target, or on the
            // boss when there is none, and nearby players are repelled.
            if (event(13, 1)) {
                liquidTerrain.spawn(world, target == null ? boss.position() : boss.position().lerp(target.position(), .4));
                liquidRepulse(world);
            }
            if (stage() != Stage.ACTIVE) return;
            // Each active tick, velocity is set to 0.42 blocks along the away direction, rising by
            // 0.18 before tick 21 and sinking by 0.1 after.
            Vec3 jump = committed.scale(.42).add(0, elapsed < 21 ? .18 : -.1, 0);
            if (world.noCollision(boss, boss.getBoundingBox().expandTowards(jump)) && boss.canStepSafely(world, jump)) boss.setDeltaMovement(jump);
            else boss.setDeltaMovement(0, boss.getDeltaMovement().y, 0);
            if (elapsed % 4 == 0) BastionCombatEffects.gel(world, boss, 6);
        } else if (attack == Attack.PUNCH && event(18, 1)) {
            // Forward vector from yaw, with 0 facing +Z. The hit box is the boss box moved 1.8
            // blocks forward and grown by 0.5, dealing 6 damage with a 0.4 knockback at tick 18.
            Vec3 facing = new Vec3(-Math.sin(Math.toRadians(boss.getYRot())), 0, Math.cos(Math.toRadians(boss.getYRot())));
            hurtArea(world, boss.getBoundingBox().move(facing.scale(1.8)).inflate(.5), 6, .4);
            BastionCombatEffects.mineral(world, boss, 12);
        } else if (attack == Attack.SLAM && elapsed >= 31 && elapsed < 49) {
            if (event(31, 1)) {
                BastionCombatEffects.mineral(world, boss, 32);
                BastionDebug.log("SLAM_START", "entity=%d tick=%d: salta sobre la onda", boss.getId(), boss.tickCount);
            }
            BastionSlamWave.tick(world, boss, elapsed - 31, dashHits, shockwaveDodges);
        } else if (attack == Attack.PROJECTILE && event(19, 1)) shootGel(world, target, false);
        else if (attack == Attack.LIQUID_BURST) {
            // One gel shot at each of ticks 14, 27 and 36, using bits 1, 2 and 4.
            for (int index = 0; index < LIQUID_TIMES.length; index++) if (event(LIQUID_TIMES[index], 1 << index)) shootGel(world, target, false);
        } else if (attack == Attack.MORTAR && event(30, 1)) shootGel(world, target, true);
    }

    private static final int[] LIQUID_TIMES = {14, 27, 36};
    /**
     * The query box reaches 2 blocks up and down; the filter then keeps players within 4.6 blocks
     * horizontally, 2.5 vertically and in sight. Each hit deals 3.5 damage.
     */
    private void liquidRepulse(ServerLevel world) {
        // Hurts, pushes back and wets players within range around the boss.
        double radius = 4.6;
        ring(world, radius, 20, ParticleTypes.SPLASH);
        world.sendParticles(ParticleTypes.ITEM_SLIME, boss.getX(), boss.getY()+.5, boss.getZ(), 20, 1.4,.4,1.4,.045);
        BastionDebug.log("LIQUID_REPULSE", "entity=%d windup=13 radius=%.1f", boss.getId(), radius);
        for (Player player : world.getEntitiesOfClass(Player.class, boss.getBoundingBox().inflate(radius, 2, radius),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
            Vec3 away = player.position().subtract(boss.position()).multiply(1,0,1);
            if (away.lengthSqr() > radius*radius || Math.abs(player.getY()-boss.getY()) > 2.5 || !boss.hasLineOfSight(player)) continue;
            player.hurtServer(world, world.damageSources().mobAttack(boss), 3.5f);
            BastionImpact.push(player, away, 1.0, .25);
            BastionEffects.wet(player);
            BastionDebug.log("LIQUID_HIT", "entity=%d player=%s", boss.getId(), player.getName().getString());
        }
    }
    private void hurtArea(ServerLevel world, AABB box, float damage, double force) {
        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != boss && e.isAlive() && (!(e instanceof Player p) || (!p.isCreative()&&!p.isSpectator())))) {
            // Shares the attack's hit set, so repeated sweeps damage and knock back each entity
            // only once.
            if (boss.hasLineOfSight(entity) && dashHits.add(entity.getUUID())) {
                entity.hurtServer(world, world.damageSources().mobAttack(boss), damage);
                knock(entity, force);
            }
        }
    }
    private void shootGel(ServerLevel world, LivingEntity target, boolean mortar) {
        // Without a live target in sight the shot is skipped, and its event bit stays consumed.
        if (target == null || !target.isAlive() || !boss.hasLineOfSight(target)) return;
        BastionGasBoltEntity projectile = new BastionGasBoltEntity(BastionDeBroteRegistration.GAS_BOLT, world);
        projectile.setOwner(boss); projectile.setLiquid(mortar);
        Vec3 origin = boss.position().add(0,2.3,0); projectile.setPos(origin);
        Vec3 delta = target.position().add(0,target.getBbHeight()*.5,0).subtract(origin);
        if (mortar) {
            // Splits the offset over 30 ticks and adds 0.025 * 29 = 0.725 upward. Example: an
            // offset of (15, -1.4, 0) gives x = 0.5 and y = about -0.047 + 0.725 = 0.678.
            double ticks = 30; projectile.setDeltaMovement(delta.x/ticks, delta.y/ticks + .025*(ticks-1), delta.z/ticks);
        } else projectile.setDeltaMovement(delta.normalize().scale(.65));
        world.addFreshEntity(projectile);
        BastionCombatEffects.gel(world, boss, 12);
    }

    /**
     * Stores a cooldown for every attack, including NONE, plus the attack running at save time.
     */
    void write(ValueOutput view) { view.putString("GasPreviousAttack", previous.name()); view.putInt("GasGlobalCooldown", globalCooldown);
        for (Attack attack : Attack.values()) view.putInt("GasCooldown" + attack.name(), cooldowns.getOrDefault(attack,0));
        view.putString("GasSavedAttack", boss.getGasAttack().name()); }
    /**
     * Unknown names fall back and stored values are clamped to 0-600. A saved running attack is
     * not resumed: it becomes previous, gets its full cooldown and raises the global cooldown to
     * at least 14.
     */
    void read(ValueInput view) {
        try { previous = Attack.valueOf(view.getStringOr("GasPreviousAttack","NONE")); } catch (IllegalArgumentException ignored) { previous = Attack.NONE; }
        globalCooldown = Mth.clamp(view.getIntOr("GasGlobalCooldown",12), 0,600);
        for (Attack attack : Attack.values()) cooldowns.put(attack, Mth.clamp(view.getIntOr("GasCooldown"+attack.name(),0),0,600));
        try { Attack saved = Attack.valueOf(view.getStringOr("GasSavedAttack","NONE"));
            if (saved != Attack.NONE) { previous = saved; cooldowns.put(saved, saved.cooldown); globalCooldown = Math.max(globalCooldown, 14); }
        } catch (IllegalArgumentException ignored) {}
        boss.setGasAttack(Attack.NONE);
    }
}
