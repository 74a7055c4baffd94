/*
 * Cancels a server player's death when an elemental boss is the attacker or is within reach, then
 * revives the player at a cost and strengthens that boss. initialize registers onAllowDeath on
 * Fabric's allow-death event. The handler reads a per-player revival tick from a shared static
 * map, picks a boss with findActiveBoss, applies the shared penalties and boss rewards, and then
 * hands off to one revive method per boss type. Each revive method draws a particle beam from the
 * boss to the player, knocks nearby monsters back, adds buffs and debuffs, and sends an action-bar
 * line plus a chat message.
 */
package com.valdeno.entity.combat;

import com.valdeno.entity.bastion.BastionEffectEntity;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.cinder.CinderCreatureEntity;
import com.valdeno.entity.cinder.CinderRegistration;
import com.valdeno.entity.tide.TideEffectEntity;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tocon.RootGuardianEntity;
import com.valdeno.entity.wind.WindEntity;
import com.valdeno.entity.wind.WindVfxParticles;
import com.valdeno.world.PurifyingShockwave;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BossElementalRevival {
    /**
     * Distance in blocks added to each side of the player's bounding box for the boss search; the
     * search area is a box, so corners reach farther than 56 in a straight line.
     */
    private static final double BOSS_REVIVAL_RANGE = 56.0;
    /** Ticks (3 minutes) after a revival during which no further revival is granted. */
    private static final long REVIVAL_DEBT_COOLDOWN_TICKS = 3600L;
    /**
     * Game tick of each player's most recent revival, keyed by UUID; only onAllowDeath writes to
     * it, and only when it grants a revival.
     */
    private static final Map<UUID, Long> LAST_REVIVAL_TICK = new HashMap<>();

    private BossElementalRevival() {
    }

    /**
     * Call once during startup; once registered, returning false from onAllowDeath stops the
     * player from dying.
     */
    public static void initialize() {
        ServerLivingEntityEvents.ALLOW_DEATH.register(BossElementalRevival::onAllowDeath);
    }

    /**
     * Shows the message in the action bar above the hotbar; nothing is sent if the player has no
     * connection.
     */
    private static void sendActionBar(ServerPlayer player, Component message) {
        if (player.connection != null) {
            player.connection.send(new ClientboundSetActionBarTextPacket(message));
        }
    }

    /**
     * The false overlay flag on the system chat packet puts the gray italic translated line in
     * chat rather than the action bar.
     */
    private static void sendConsequenceChat(ServerPlayer player, String key) {
        if (player.connection != null) {
            player.connection.send(new ClientboundSystemChatPacket(
                    Component.translatable(key)
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC),
                    false));
        }
    }

    /**
     * Returns true to let the death go ahead and false to cancel it. Example: a player revived at
     * tick 1000 who dies again at tick 1030 (elapsed 30) is held at 1 health. At tick 2000
     * (elapsed 1000) the death goes ahead, with a red warning if a boss is near. At tick 4600
     * (elapsed 3600) the player can be revived again.
     */
    private static boolean onAllowDeath(LivingEntity entity, DamageSource source, float damageAmount) {
        // Mobs, and players not in a server level, die normally.
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel world)) {
            return true;
        }

        // Damage tagged to bypass invulnerability is never intercepted, so such deaths are never
        // cancelled.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }

        long now = world.getGameTime();
        Long last = LAST_REVIVAL_TICK.get(player.getUUID());
        // A null entry means this player has no recorded revival, so the code goes straight to the
        // boss search.
        if (last != null) {
            long elapsed = now - last;
            // Just revived: keep cancelling deaths for a short grace period, leaving the player
            // at 1 health.
            if (elapsed < 40L) {
                // A 40-tick (2 second) grace period: further lethal hits right after a revival are
                // cancelled outright, without a second revival or any extra cost.
                player.setHealth(1.0f);
                return false;
            }
            // Within the 3-min pact window: let the player die as normal.
            if (elapsed < REVIVAL_DEBT_COOLDOWN_TICKS) {
                // The boss lookup only decides whether the debt message appears; the death goes
                // ahead either way.
                LivingEntity nearbyBoss = findActiveBoss(world, player, source);
                if (nearbyBoss != null) {
                    sendActionBar(player,
                            Component.translatable("message.valdeno.revival.debt_expired")
                                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                }
                return true;
            }
        }

        // Reached when no revival is recorded or at least 3600 ticks have passed since the last
        // one.
        LivingEntity boss = findActiveBoss(world, player, source);
        if (boss == null) {
            return true;
        }

        // Cancel the death: restore the player at a cost (food, armor durability)
        // and strengthen the boss that granted the revival.
        LAST_REVIVAL_TICK.put(player.getUUID(), now);

        // Health becomes half of max health, but at least 6: a max of 20 gives 10, and a max of 8
        // gives 6 because 4 is below the floor. All effects are removed afterwards, so the effects
        // the revive methods add later are the only ones the player keeps.
        player.setHealth(Math.max(6.0f, player.getMaxHealth() * 0.5f));
        player.removeAllEffects();
        player.clearFire();
        // Clearing fall distance stops a revival in mid-air from being followed at once by fall
        // damage for the height already fallen.
        player.fallDistance = 0.0;
        int currentFood = player.getFoodData().getFoodLevel();
        // Food drops by 6 with a floor of 4: 20 becomes 14, 8 becomes 4, and a food level of 3 is
        // raised to 4. Saturation is then set to zero.
        player.getFoodData().setFoodLevel(Math.max(4, currentFood - 6));
        player.getFoodData().setSaturation(0.0f);
        // Each worn armor piece that can take damage loses 8 durability and may break; empty slots
        // and unbreakable items are skipped.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            ItemStack armor = player.getItemBySlot(slot);
            if (!armor.isEmpty() && armor.isDamageableItem()) {
                armor.hurtAndBreak(8, player, slot);
            }
        }
        // The boss regains 12% of its max health (60 on a 500-health boss) and gets Strength and
        // Speed for 360 ticks (18 s) and Glowing for 240 ticks (12 s).
        boss.heal(boss.getMaxHealth() * 0.12f);
        boss.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 360, 0));
        boss.addEffect(new MobEffectInstance(MobEffects.SPEED, 360, 0));
        boss.addEffect(new MobEffectInstance(MobEffects.GLOWING, 240, 0));
        // Entity event 35 plays the totem-of-undying animation and sound on clients.
        world.broadcastEntityEvent(player, (byte) 35);

        // findActiveBoss returns only these five types, so exactly one branch runs; if one type
        // subclassed another, the earlier branch would win.
        if (boss instanceof BastionEntity jade) {
            reviveWithJadePower(world, player, jade);
        } else if (boss instanceof TideEntity tide) {
            reviveWithTidePower(world, player, tide);
        } else if (boss instanceof WindEntity wind) {
            reviveWithWindPower(world, player, wind);
        } else if (boss instanceof RootGuardianEntity guardian) {
            reviveWithSylvanPower(world, player, guardian);
        } else if (boss instanceof CinderCreatureEntity cinder) {
            reviveWithCinderPower(world, player, cinder);
        }

        // Returning false cancels the death.
        return false;
    }

    /**
     * A boss that caused the damage is chosen first, even outside the search box. For that direct
     * check, Bastion and Tide attackers are not tested for isAbsorbing, and Wind attackers are not
     * tested for isDying. The area search below does apply those tests.
     */
    private static LivingEntity findActiveBoss(ServerLevel world, ServerPlayer player, DamageSource source) {
        // getEntity is the entity responsible for the damage, so kills by projectiles or summoned
        // effects can still point to a boss.
        Entity attacker = source.getEntity();
        if (attacker instanceof BastionEntity b && b.isAlive() && !b.isIllusion()) return b;
        if (attacker instanceof TideEntity t && t.isAlive()) return t;
        if (attacker instanceof WindEntity w && w.isAlive()) return w;
        if (attacker instanceof RootGuardianEntity rg && rg.isAlive()) return rg;
        // A cinder creature counts only when its entity type is the GUARDIAN type.
        if (attacker instanceof CinderCreatureEntity cg && cg.isAlive() && cg.getType() == CinderRegistration.GUARDIAN) return cg;

        // The area search goes by type before distance: any eligible Bastion in the box wins over
        // a closer Tide, and so on down to Cinder guardians. The nearest one is taken only within
        // a type. Null means no boss was found.
        AABB searchBox = player.getBoundingBox().inflate(BOSS_REVIVAL_RANGE);
        BastionEntity jade = world.getEntitiesOfClass(BastionEntity.class, searchBox, candidate -> candidate.isAlive() && !candidate.isIllusion() && !candidate.isAbsorbing()).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        if (jade != null) {
            return jade;
        }

        TideEntity tide = world.getEntitiesOfClass(TideEntity.class, searchBox, candidate -> candidate.isAlive() && !candidate.isAbsorbing()).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        if (tide != null) {
            return tide;
        }

        WindEntity wind = world.getEntitiesOfClass(WindEntity.class, searchBox, candidate -> candidate.isAlive() && !candidate.isDying()).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        if (wind != null) {
            return wind;
        }

        RootGuardianEntity rootGuardian = world.getEntitiesOfClass(RootGuardianEntity.class, searchBox, LivingEntity::isAlive).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        if (rootGuardian != null) {
            return rootGuardian;
        }

        return world.getEntitiesOfClass(CinderCreatureEntity.class, searchBox, c -> c.isAlive() && c.getType() == CinderRegistration.GUARDIAN).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }

    private static void spawnElementalBeam(ServerLevel world, Vec3 from, Vec3 to, ParticleOptions primary, ParticleOptions secondary) {
        Vec3 diff = to.subtract(from);
        // Points are spaced at 2.5 per block, clamped to between 12 and 48. A 10-block beam gives
        // 25 steps, or 26 points counting both ends. A 3-block beam gives 7 steps, raised to 12,
        // and a 30-block beam gives 75 steps, capped at 48.
        int steps = Math.max(12, Math.min(48, (int) (diff.length() * 2.5)));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 p = from.lerp(to, t);
            world.sendParticles(primary, p.x, p.y, p.z, 2, 0.08, 0.08, 0.08, 0.01);
            // The secondary particle goes only on every other point, starting with the first.
            if (i % 2 == 0) {
                world.sendParticles(secondary, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.005);
            }
        }
    }

    /**
     * Knocks back each living Monster inside the box around the player, adding a fixed upward push
     * of 0.35 on top of the scaled direction away from the player.
     */
    private static void pushHostilesAway(ServerLevel world, ServerPlayer player, double radius, double strength) {
        for (Monster mob : world.getEntitiesOfClass(
                Monster.class,
                player.getBoundingBox().inflate(radius),
                LivingEntity::isAlive)) {
            Vec3 away = mob.position().subtract(player.position());
            // A mob at the player's horizontal position has no horizontal direction to push along,
            // so it is left where it is.
            if (away.horizontalDistanceSqr() > 0.001) {
                // The direction includes height. A mob 3 blocks east and 4 blocks up normalizes to
                // (0.6, 0.8), and with strength 1.2 it is pushed by (0.72, 0.96 + 0.35) = (0.72,
                // 1.31).
                Vec3 push = away.normalize().scale(strength).add(0.0, 0.35, 0.0);
                mob.push(push.x, push.y, push.z);
            }
        }
    }

    /**
     * Revival for a Bastion boss: a green beam from the boss core, nature particles, a ring of
     * moss, a cleanse and knockback, then buffs and debuffs along with messages.
     */
    private static void reviveWithJadePower(ServerLevel world, ServerPlayer player, BastionEntity jade) {
        jade.grantElementalRevivalPause(world);

        Vec3 pPos = player.position().add(0.0, 1.0, 0.0);
        spawnElementalBeam(world, jade.corePosition(), pPos, ParticleTypes.HAPPY_VILLAGER, ParticleTypes.TOTEM_OF_UNDYING);
        BastionEffectEntity.spawn(world, jade, "soul", pPos, Vec3.ZERO, 24);
        BastionEffectEntity.spawn(world, jade, "stomp", player.position(), Vec3.ZERO, 20);
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pPos.x, pPos.y, pPos.z, 45, 0.8, 0.8, 0.8, 0.25);
        world.sendParticles(ParticleTypes.HAPPY_VILLAGER, pPos.x, pPos.y, pPos.z, 36, 1.4, 0.9, 1.4, 0.08);
        world.sendParticles(ParticleTypes.CHERRY_LEAVES, pPos.x, pPos.y + 1.2, pPos.z, 28, 1.6, 0.8, 1.6, 0.05);
        world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pPos.x, pPos.y, pPos.z, 20, 1.0, 0.5, 1.0, 0.04);

        BlockPos center = player.blockPosition();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The Manhattan-distance limit of 3 inside the 5x5 square leaves out only the four
                // corners (±2, ±2), giving 21 spots. A moss carpet is placed at foot level only
                // where the block below is solid and the spot itself is air.
                if (Math.abs(dx) + Math.abs(dz) <= 3) {
                    BlockPos ground = center.offset(dx, -1, dz);
                    BlockPos above = ground.above();
                    if (world.getBlockState(ground).isSolid() && world.getBlockState(above).isAir()) {
                        world.setBlock(above, Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        PurifyingShockwave.cleanse(world, center, 8);
        pushHostilesAway(world, player, 8.0, 1.2);

        // Revival buffs followed by consequence debuffs.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 180, 0));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 400, 1));
        player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 500, 1));
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 500, 0));
        world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.8f, 0.65f);
        world.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.4f, 1.2f);
        sendActionBar(player, Component.translatable("message.valdeno.revival.jade")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        sendConsequenceChat(player, "message.valdeno.revival.consequence.jade");
    }

    /**
     * Revival for a Tide boss: a water beam, a whirlpool effect, a full air supply, water buffs,
     * and Darkness, Weakness and Hunger as its costs.
     */
    private static void reviveWithTidePower(ServerLevel world, ServerPlayer player, TideEntity tide) {
        tide.grantElementalRevivalPause(world);

        Vec3 pPos = player.position().add(0.0, 1.0, 0.0);
        spawnElementalBeam(world, tide.corePosition(), pPos, ParticleTypes.NAUTILUS, ParticleTypes.BUBBLE_POP);
        TideEffectEntity.spawn(world, tide, "whirlpool", player.position(), Vec3.ZERO, 40);
        // Four soul_drop effects sit a quarter turn apart on a 1.5-block circle, 1.2 blocks above
        // the feet: east, south, west and north of the player.
        for (int i = 0; i < 4; i++) {
            double angle = i * Math.PI / 2.0;
            TideEffectEntity.spawn(world, tide, "soul_drop", player.position().add(Math.cos(angle) * 1.5, 1.2, Math.sin(angle) * 1.5), Vec3.ZERO, 20);
        }
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pPos.x, pPos.y, pPos.z, 40, 0.8, 0.8, 0.8, 0.22);
        world.sendParticles(ParticleTypes.SPLASH, pPos.x, pPos.y, pPos.z, 55, 1.5, 0.8, 1.5, 0.25);
        world.sendParticles(ParticleTypes.BUBBLE_POP, pPos.x, pPos.y, pPos.z, 35, 1.2, 0.9, 1.2, 0.08);
        world.sendParticles(ParticleTypes.NAUTILUS, pPos.x, pPos.y + 0.5, pPos.z, 30, 1.0, 0.8, 1.0, 0.12);
        world.sendParticles(ParticleTypes.GLOW, pPos.x, pPos.y, pPos.z, 25, 1.0, 0.8, 1.0, 0.05);

        // Air is refilled to the maximum, so a player revived underwater does not go straight back
        // to drowning.
        player.setAirSupply(player.getMaxAirSupply());
        pushHostilesAway(world, player, 8.0, 1.3);

        // Revival buffs followed by consequence debuffs.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
        player.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 500, 0));
        player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 600, 0));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 400, 1));
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 90, 0));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 0));
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 400, 0));
        world.playSound(null, player.blockPosition(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 1.6f, 1.1f);
        world.playSound(null, player.blockPosition(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 1.5f, 1.0f);
        sendActionBar(player, Component.translatable("message.valdeno.revival.tide")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        sendConsequenceChat(player, "message.valdeno.revival.consequence.tide");
    }

    /**
     * Revival for a Wind boss: a wind beam and particle ring, a visual-only lightning bolt, an
     * upward launch, then mobility buffs along with Nausea, Glowing and Hunger.
     */
    private static void reviveWithWindPower(ServerLevel world, ServerPlayer player, WindEntity wind) {
        wind.grantElementalRevivalPause(world);

        Vec3 pPos = player.position().add(0.0, 1.0, 0.0);
        spawnElementalBeam(world, wind.corePosition(), pPos, WindVfxParticles.CEREMONIAL, WindVfxParticles.WIND);
        // Places 24 wind puffs every 15 degrees on a 2.2-block ring just above the feet, with a
        // ceremonial particle on every third point (8 in all) on an inner ring of 1.8.
        for (int i = 0; i < 24; i++) {
            double a = 2 * Math.PI * i / 24.0;
            world.sendParticles(WindVfxParticles.WIND, pPos.x + Math.cos(a) * 2.2, player.getY() + 0.3, pPos.z + Math.sin(a) * 2.2, 2, 0.0, 0.08, 0.0, 0.02);
            if (i % 3 == 0) {
                world.sendParticles(WindVfxParticles.CEREMONIAL, pPos.x + Math.cos(a) * 1.8, player.getY() + 0.5, pPos.z + Math.sin(a) * 1.8, 1, 0.0, 0.05, 0.0, 0.01);
            }
        }
        world.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, pPos.x, player.getY() + 0.5, pPos.z, 2, 0.2, 0.2, 0.2, 0.0);
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pPos.x, pPos.y, pPos.z, 40, 0.9, 0.9, 0.9, 0.25);
        world.sendParticles(ParticleTypes.CLOUD, pPos.x, player.getY() + 0.4, pPos.z, 35, 1.4, 0.5, 1.4, 0.12);
        world.sendParticles(ParticleTypes.END_ROD, pPos.x, pPos.y + 0.5, pPos.z, 28, 1.0, 1.0, 1.0, 0.08);

        // The bolt is visual only, so it adds the flash and sound without damage or fire; it is
        // skipped if create returns null.
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(world, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.setPos(player.position());
            bolt.setVisualOnly(true);
            world.addFreshEntity(bolt);
        }
        Vec3 motion = player.getDeltaMovement();
        // Horizontal speed is cut to 30% and vertical speed is set to 0.68, launching the player
        // upward. Slow Falling below softens the landing.
        player.setDeltaMovement(motion.x * 0.3, 0.68, motion.z * 0.3);
        // Sends the new velocity to the player's client, since only changing the velocity on the
        // server would not move the player.
        CombatImpulse.apply(player, player.getDeltaMovement());
        pushHostilesAway(world, player, 9.0, 1.5);

        // Revival buffs followed by consequence debuffs.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 260, 0));
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 300, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 400, 1));
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0));
        player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 800, 0));
        player.addEffect(new MobEffectInstance(MobEffects.WIND_CHARGED, 600, 0));
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 400, 0));
        world.playSound(null, player.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.6f, 0.9f);
        world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.6f, 1.4f);
        sendActionBar(player, Component.translatable("message.valdeno.revival.wind")
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
        sendConsequenceChat(player, "message.valdeno.revival.consequence.wind");
    }

    /**
     * Revival for a root guardian: the beam starts 1.4 blocks above the guardian's feet. It has
     * smaller particle counts, a 6-block knockback and shorter effects than the Bastion version,
     * and it uses the jade message keys.
     */
    private static void reviveWithSylvanPower(ServerLevel world, ServerPlayer player, RootGuardianEntity guardian) {
        Vec3 pPos = player.position().add(0.0, 1.0, 0.0);
        spawnElementalBeam(world, guardian.position().add(0.0, 1.4, 0.0), pPos, ParticleTypes.HAPPY_VILLAGER, ParticleTypes.TOTEM_OF_UNDYING);
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pPos.x, pPos.y, pPos.z, 32, 0.7, 0.7, 0.7, 0.2);
        world.sendParticles(ParticleTypes.HAPPY_VILLAGER, pPos.x, pPos.y, pPos.z, 25, 1.1, 0.7, 1.1, 0.06);
        pushHostilesAway(world, player, 6.0, 1.0);

        // Revival buffs followed by consequence debuffs.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 180, 1));
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 160, 0));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300, 1));
        player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 400, 0));
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 400, 0));
        world.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.3f, 1.1f);
        sendActionBar(player, Component.translatable("message.valdeno.revival.jade")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        sendConsequenceChat(player, "message.valdeno.revival.consequence.jade");
    }

    /**
     * Revival for a Cinder guardian: a flame beam and fire resistance, with Wither for 120 ticks
     * and Hunger II for 400 ticks as its costs.
     */
    private static void reviveWithCinderPower(ServerLevel world, ServerPlayer player, CinderCreatureEntity cinder) {
        Vec3 pPos = player.position().add(0.0, 1.0, 0.0);
        spawnElementalBeam(world, cinder.position().add(0.0, 1.4, 0.0), pPos, ParticleTypes.FLAME, ParticleTypes.SOUL_FIRE_FLAME);
        world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pPos.x, pPos.y, pPos.z, 32, 0.7, 0.7, 0.7, 0.2);
        world.sendParticles(ParticleTypes.FLAME, pPos.x, pPos.y, pPos.z, 28, 1.1, 0.7, 1.1, 0.06);
        pushHostilesAway(world, player, 6.0, 1.1);

        // Revival buffs followed by consequence debuffs.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 180, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600, 0));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300, 1));
        player.addEffect(new MobEffectInstance(MobEffects.WITHER, 120, 0));
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 400, 1));
        world.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.4f, 0.85f);
        sendActionBar(player, Component.translatable("message.valdeno.revival.cinder")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        sendConsequenceChat(player, "message.valdeno.revival.consequence.cinder");
    }

}
