/*
 * Draws and applies an expanding ring shockwave around the boss, advancing one step per call with
 * a wave index from 0 to DURATION − 1. Each step places the ring at a radius proportional to the
 * index and sprays dust and poof particles along it. It then tests nearby living targets against
 * the rim band and a vertical window. The two caller-owned UUID sets must persist across all calls
 * of one cast, so each target is resolved only once: either dodged by being airborne high enough,
 * or hit and knocked outward.
 */
package com.valdeno.entity.bastion;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Ground‑shockwave helper for De Brote slam attacks. */
final class BastionSlamWave
{
    static final int DURATION = 18;
    static final double MAX_RADIUS = 7.5D;
    private static final double RIM_HALF_WIDTH = 0.72D;
    private static final double CLEARANCE_TO_JUMP_OVER = 0.64D;
    private static final DustParticleOptions COLOR = new DustParticleOptions(0xE5B65B, 1.4F);

    private BastionSlamWave() {}

    static void tick(ServerLevel world, BastionDeBroteEntity boss, int wave,
                     Set<UUID> hitThisCast, Set<UUID> dodgedThisCast)
    {
        if (wave < 0 || wave >= DURATION) return;
        // Radius grows linearly: wave 0 gives 7.5 / 18 ≈ 0.42, and wave 17 gives exactly
        // MAX_RADIUS.
        double radius = (wave + 1) * MAX_RADIUS / DURATION;
        double floorY = boss.getBoundingBox().minY;
        int arc = 40;
        for (int i = 0; i < arc; i++)
        {
            double theta = Math.PI * 2.0D * i / arc;
            double x = boss.getX() + Math.cos(theta) * radius;
            double z = boss.getZ() + Math.sin(theta) * radius;
            world.sendParticles(COLOR, x, floorY + 0.14D, z, 1, 0.015D, 0.02D, 0.015D, 0.0D);
            if (i % 3 == 0)
            {
                world.sendParticles(ParticleTypes.POOF, x, floorY + 0.06D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // The box is padded by MAX_RADIUS + 1 horizontally so the fully grown ring plus its rim
        // tolerance stays inside the search.
        AABB area = boss.getBoundingBox().inflate(MAX_RADIUS + 1.0D, 2.0D, MAX_RADIUS + 1.0D);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area,
            entity -> entity != boss && entity.isAlive()
                && (!(entity instanceof Player p) || (!p.isCreative() && !p.isSpectator()))))
        {
            UUID id = target.getUUID();
            if (hitThisCast.contains(id) || dodgedThisCast.contains(id)) continue;
            Vec3 offset = target.position().subtract(boss.position());
            double horizontal = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
            // The rim band widens with target size: a 0.6-wide target gets 0.72 + 0.18 = 0.90, so
            // at radius 3.0 distances from 2.1 to 3.9 count.
            if (Math.abs(horizontal - radius) > RIM_HALF_WIDTH + target.getBbWidth() * 0.3D) continue;
            double targetFloor = target.getBoundingBox().minY;
            double heightFromBoss = targetFloor - floorY;
            if (heightFromBoss < -1.2D || heightFromBoss > 2.5D) continue;
            // The dodge test runs before the line-of-sight check and is recorded, so a target that
            // jumps the ring once is skipped for the rest of the cast.
            if (clearedByJump(target.onGround(), heightFromBoss))
            {
                dodgedThisCast.add(id);
                if (target instanceof Player)
                {
                    BastionDebug.log("SLAM_DODGED", "entity=%d player=%s clearance=%.2f",
                        boss.getId(), target.getName().getString(), heightFromBoss);
                }
                continue;
            }
            if (!boss.hasLineOfSight(target)) continue;
            // Set.add returns false for a UUID already present, which guarantees at most one hit
            // per target per cast.
            if (!hitThisCast.add(id)) continue;
            target.hurtServer(world, world.damageSources().mobAttack(boss), 7.0F);
            Vec3 knock = new Vec3(offset.x, 0.0D, offset.z).normalize();
            target.push(knock.scale(0.65D).add(0.0D, 0.22D, 0.0D));
            target.needsSync = true;
            BastionDebug.log("SLAM_HIT", "entity=%d target=%s r=%.2f",
                boss.getId(), target.getName().getString(), radius);
        }
    }

    /**
     * Requires both being airborne and feet at least 0.64 above the boss floor; for example,
     * standing on a 1-block step still counts as grounded and is hit.
     */
    static boolean clearedByJump(boolean grounded, double heightFromBossFloor)
    {
        return !grounded && heightFromBossFloor >= CLEARANCE_TO_JUMP_OVER;
    }
}
