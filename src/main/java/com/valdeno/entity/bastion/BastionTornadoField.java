/*
 * Manages up to three wind columns belonging to one boss. spawn places a column on the boss side
 * of the target, retrying closer when the first spot is blocked. tick ages, steers, renders and
 * applies impacts each call, and drops everything if the boss leaves the GAS state or dies.
 * Columns home on the target, turn a quarter when obstructed, and expire by age, repeated
 * blocking, or distance from the boss. A per-player last-hit map shared by all columns enforces
 * one cooldown, so overlapping columns cannot stack pushes.
 */
package com.valdeno.entity.bastion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Several small autonomous wind columns. Walls and terrain block their path.
 */
final class BastionTornadoField
{
    private static final int MAX_ACTIVE = 3;
    private static final int LIFETIME = 104;
    private static final double SPEED = 0.34D;
    private static final double HIT_RADIUS = 1.75D;
    /**
     * Cooldown in game ticks between pushes on the same player, counted across all columns.
     */
    private static final int PLAYER_IMPACT_COOLDOWN = 34;

    private final BastionDeBroteEntity boss;
    private final List<Tornado> active = new ArrayList<>(MAX_ACTIVE);
    /**
     * Stores the game time of each player's last push; entries are pruned in tick and wiped
     * whenever no columns remain.
     */
    private final Map<UUID, Long> globalHitTimes = new HashMap<>();

    private static final class Tornado
    {
        Vec3 position;
        Vec3 heading;
        int age;
        /**
         * Counts consecutive steps that failed to move; reset to 0 on every successful step.
         */
        int blockedTicks;

        Tornado(Vec3 position, Vec3 heading)
        {
            this.position = position;
            this.heading = heading;
        }
    }

    BastionTornadoField(BastionDeBroteEntity boss)
    {
        this.boss = boss;
    }

    int count()
    {
        return active.size();
    }

    void clear()
    {
        active.clear();
        globalHitTimes.clear();
    }

    void spawn(ServerLevel world, LivingEntity target)
    {
        if (active.size() >= MAX_ACTIVE || target == null || !target.isAlive()) return;
        // The vertical component is zeroed so columns travel horizontally.
        Vec3 toward = target.position().subtract(boss.position()).multiply(1.0D, 0.0D, 1.0D);
        // Falls back to +X when the target stands almost exactly over the boss, avoiding
        // normalizing a near-zero vector.
        if (toward.lengthSqr() < 0.001D) toward = new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 dir = toward.normalize();

        // Spawn distance back from the target grows with the count: 5.0, then 5.6, then 6.2
        // blocks, so columns do not overlap.
        Vec3 raw = target.position().subtract(dir.scale(5.0D + active.size() * 0.6D));
        Vec3 spawn = groundLevel(world, raw, target.getY());
        // The fallback point 2.8 blocks back checks only for free space, not line of sight; if it
        // is also blocked, nothing spawns.
        if (!blockFree(world, spawn) || !lineClear(world, spawn.add(0, 0.9D, 0), target.position().add(0, 0.9D, 0)))
        {
            raw = target.position().subtract(dir.scale(2.8D));
            spawn = groundLevel(world, raw, target.getY());
            if (!blockFree(world, spawn)) return;
        }

        active.add(new Tornado(spawn, dir));
        world.sendParticles(ParticleTypes.GUST, spawn.x, spawn.y + 0.9D, spawn.z, 8,
            0.45D, 0.5D, 0.45D, 0.02D);
        world.playSound(null, spawn.x, spawn.y, spawn.z, SoundEvents.BREEZE_SHOOT,
            SoundSource.HOSTILE, 1.0F, 0.9F);
        BastionDebug.log("TORNADO_SPAWN", "entity=%d active=%d pos=(%.1f,%.1f,%.1f) targetY=%.1f",
            boss.getId(), active.size(), spawn.x, spawn.y, spawn.z, target.getY());
    }

    void tick(ServerLevel world, LivingEntity target)
    {
        if (active.isEmpty())
        {
            // Clearing here resets all cooldowns once every column has expired.
            globalHitTimes.clear();
            return;
        }
        if (boss.getMatterState() != BastionDeBroteEntity.State.GAS || !boss.isAlive())
        {
            clear();
            return;
        }

        Iterator<Tornado> it = active.iterator();
        while (it.hasNext())
        {
            Tornado wind = it.next();
            wind.age++;
            // Expiry happens after 104 ticks, after 9 consecutive blocked steps, or beyond 35
            // blocks from the boss.
            if (wind.age >= LIFETIME || wind.blockedTicks >= 9
                || wind.position.distanceToSqr(boss.position()) > 35D * 35D)
            {
                it.remove();
                continue;
            }
            // Steering runs before impact so hits use the position after this tick's move.
            steer(world, wind, target);
            if (wind.age % 3 == 0) particles(world, wind);
            if (wind.age % 2 == 0) impact(world, wind);
        }

        // Every 80 ticks, entries older than 100 ticks are dropped; they are far past the 34-tick
        // cooldown and can no longer block a hit.
        if (world.getGameTime() % 80L == 0L)
        {
            globalHitTimes.entrySet().removeIf(e -> world.getGameTime() - e.getValue() > 100L);
        }
    }

    private void steer(ServerLevel world, Tornado wind, LivingEntity target)
    {
        // Homing applies only while the target is within 28 blocks of the boss; otherwise the
        // column keeps its heading.
        if (target != null && target.isAlive() && !target.isSpectator() && target.distanceToSqr(boss) < 28D * 28D)
        {
            // Aims at where the target will be in about three ticks at its current velocity.
            Vec3 predicted = target.position().add(target.getDeltaMovement().scale(3.0D));
            Vec3 toTarget = predicted.subtract(wind.position).multiply(1.0D, 0.0D, 1.0D);
            // Blends 82% of the old heading with 18% toward the target and renormalizes, so turns
            // stay gradual.
            if (toTarget.lengthSqr() > 0.04D)
                wind.heading = wind.heading.scale(0.82D).add(toTarget.normalize().scale(0.18D)).normalize();
        }
        Vec3 next = wind.position.add(wind.heading.scale(SPEED));
        if (!blockFree(world, next) || !lineClear(world, wind.position.add(0,0.9D,0), next.add(0,0.9D,0)))
        {
            // Rotates the heading a quarter turn, so (1, 0, 0) becomes (0, 0, 1), and leaves the
            // column in place this tick.
            wind.heading = new Vec3(-wind.heading.z, 0.0D, wind.heading.x);
            wind.blockedTicks++;
            return;
        }
        double referenceY = target == null ? wind.position.y : target.getY();
        // Terrain probes are spaced out; between them the vortex rises/falls smoothly.
        Vec3 grounded = wind.age % 4 == 0 ? groundLevel(world, next, referenceY) : next;
        // Vertical change is capped at 0.22 per step so height follows terrain without jumping.
        wind.position = new Vec3(next.x, Mth.clamp(grounded.y, wind.position.y - 0.22D, wind.position.y + 0.22D), next.z);
        wind.blockedTicks = 0;
    }

    /**
     * Casts a ray from 3.2 above to 4.0 below the reference height; a miss keeps the reference
     * height, and a hit lands 0.08 above the surface.
     */
    private Vec3 groundLevel(ServerLevel world, Vec3 point, double referenceY)
    {
        BlockHitResult floor = world.clip(new ClipContext(
            new Vec3(point.x, referenceY + 3.2D, point.z), new Vec3(point.x, referenceY - 4.0D, point.z),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
        return new Vec3(point.x, floor.getType() == HitResult.Type.MISS
            ? referenceY : floor.getLocation().y + 0.08D, point.z);
    }

    /**
     * The box starts 0.12 above the feet so the floor block underneath does not count as a
     * collision.
     */
    private boolean blockFree(ServerLevel world, Vec3 feet)
    {
        AABB box = new AABB(feet.x - 0.4D, feet.y + 0.12D, feet.z - 0.4D,
            feet.x + 0.4D, feet.y + 2.4D, feet.z + 0.4D);
        return !world.getBlockCollisions(boss, box).iterator().hasNext();
    }

    /**
     * Returns true only when no collider block lies between the points; fluids are ignored.
     */
    private boolean lineClear(ServerLevel world, Vec3 a, Vec3 b)
    {
        return world.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, boss)).getType() == HitResult.Type.MISS;
    }

    private void particles(ServerLevel world, Tornado wind)
    {
        // Four cloud puffs spaced a quarter turn apart, rising from 0.3 to 1.95 and widening from
        // 0.65 to 0.95, rotate as age advances.
        double phase = wind.age * SPEED;
        for (int i = 0; i < 4; i++)
        {
            double p = phase + i * Math.PI / 2.0D;
            double y = 0.3D + i * 0.55D;
            double r = 0.65D + i * 0.1D;
            world.sendParticles(ParticleTypes.CLOUD, wind.position.x + Math.cos(p) * r,
                wind.position.y + y, wind.position.z + Math.sin(p) * r, 1, 0.0D, 0.025D, 0.0D, 0.0D);
        }
        if (wind.age % 12 == 0)
        {
            world.sendParticles(ParticleTypes.GUST, wind.position.x, wind.position.y + 1.0D, wind.position.z,
                1, 0.2D, 0.3D, 0.2D, 0.01D);
        }
    }

    private void impact(ServerLevel world, Tornado wind)
    {
        // The box is a square prism; the horizontal distance check below trims its corners to a
        // circle.
        AABB box = new AABB(wind.position.x - HIT_RADIUS, wind.position.y - 0.5D, wind.position.z - HIT_RADIUS,
            wind.position.x + HIT_RADIUS, wind.position.y + 2.7D, wind.position.z + HIT_RADIUS);
        for (Player player : world.getEntitiesOfClass(Player.class, box,
            p -> p.isAlive() && !p.isCreative() && !p.isSpectator()))
        {
            Vec3 delta = player.position().subtract(wind.position).multiply(1.0D, 0.0D, 1.0D);
            if (delta.lengthSqr() > HIT_RADIUS * HIT_RADIUS) continue;
            long now = world.getGameTime();
            // The -999 default lets a never-hit player pass the cooldown test immediately.
            if (globalHitTimes.getOrDefault(player.getUUID(), -999L) + PLAYER_IMPACT_COOLDOWN > now) continue;
            // For a player almost at the column's center, the push follows the column's heading
            // instead of an unstable offset.
            Vec3 side = delta.lengthSqr() < 0.02D ? wind.heading : delta;
            BastionImpact.push(player, side, 1.12D, 0.37D);
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 28, 2, false, true));
            globalHitTimes.put(player.getUUID(), now);
            world.sendParticles(ParticleTypes.GUST, player.getX(), player.getY() + 1.0D, player.getZ(),
                8, 0.7D, 0.8D, 0.7D, 0.01D);
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BREEZE_JUMP,
                SoundSource.HOSTILE, 0.75F, 1.0F);
            BastionDebug.log("TORNADO_HIT", "entity=%d player=%s push=1.12 stagger=28t age=%d",
                boss.getId(), player.getName().getString(), wind.age);
        }
    }
}
