/*
 * Defines a melee item with three behaviours that share one stack cooldown. A hit costs one
 * durability point and, on the server, damages and slows hostile mobs around the target; on a 45%
 * roll it also slows and weakens the target, lifts it and heals the attacker. Using it on a block
 * calls PurifyingShockwave.cleanse and then grows, moss-converts or plants across a 5x5 patch,
 * with a 50-tick cooldown. Using it in the air either buffs the player and pulls nearby hostiles
 * in (sneaking) or launches the player and slams nearby mobs, both with a 100-tick cooldown.
 */
package com.valdeno.item;

import com.valdeno.block.NatureBlocks;
import com.valdeno.core.ValdenoSounds;
import com.valdeno.world.PurifyingShockwave;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class PrimordialGlaiveItem extends Item {
    /**
     * Used only by use(); at the usual 20 ticks per second this is 5 seconds, while useOn sets its
     * own 50-tick cooldown.
     */
    private static final int COOLDOWN_TICKS = 100;

    public PrimordialGlaiveItem(Properties properties) {
        super(properties);
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Durability is charged on every hit, whether or not the random bonus below fires.
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);

        Level level = attacker.level();
        if (!level.isClientSide() && level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                    target.getX(), target.getY() + 0.8, target.getZ(),
                    14, 0.4, 0.4, 0.4, 0.05);
            server.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    target.getX(), target.getY() + 0.6, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);

            // The search box is the target's box grown 2.4 blocks on each side, and only Enemy
            // instances count, so players, passive animals, the attacker and the struck target are
            // never splash-hit.
            List<LivingEntity> nearby = server.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(2.4),
                    e -> e != attacker && e != target && e.isAlive() && e instanceof Enemy);
            for (LivingEntity enemy : nearby) {
                enemy.hurtServer(server, server.damageSources().mobAttack(attacker), 5.0F);
                enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
            }

            // nextFloat is in [0,1), so this fires on about 45 of every 100 hits; amplifier 2
            // means Slowness III for 3.5 seconds, and the 0.28 lift is added to the target's
            // existing motion.
            if (server.getRandom().nextFloat() < 0.45F) {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 70, 2));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 70, 0));
                target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.28, 0.0));
                attacker.heal(2.5F);
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        target.getX(), target.getY() + 0.5, target.getZ(), 10, 0.35, 0.35, 0.35, 0.02);
                server.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.AMETHYST_CLUSTER_STEP, SoundSource.PLAYERS, 1.0F, 0.9F);
            }
        }
        super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Without a player there is no cooldown tracker to consult, so the item does nothing.
        if (player == null) return InteractionResult.PASS;
        ItemStack stack = context.getItemInHand();
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;

        BlockPos center = context.getClickedPos();
        if (!level.isClientSide() && level instanceof ServerLevel server) {
            // The cooldown is set before any work, so the whole area effect runs once per 50
            // ticks.
            player.getCooldowns().addCooldown(stack, 50);
            // Runs before the patch loop, so the loop reads whatever block states cleanse leaves
            // behind.
            PurifyingShockwave.cleanse(server, center, 5);
            // Only turns true when a block actually changes, and decides whether durability is
            // charged at the end.
            boolean changed = false;

            // Walks a 5x5 patch around the clicked block, at the clicked block's height only.
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos pos = center.offset(x, 0, z);
                    BlockState state = server.getBlockState(pos);

                    // A fresh bone meal stack is made for each position, so no real bone meal is
                    // used; because the chain is else-if, a block that grows is not also mossed.
                    if (BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), server, pos)) {
                        changed = true;
                    } else if (state.is(Blocks.COBBLESTONE)) {
                        server.setBlock(pos, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
                        changed = true;
                    } else if (state.is(Blocks.STONE_BRICKS)) {
                        server.setBlock(pos, Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                        changed = true;
                    } else if (state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)) {
                        server.setBlock(pos, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                        changed = true;
                    }

                    // The check re-reads the block at pos after the conversions above, so coarse
                    // dirt turned into moss in this same pass can already get a plant.
                    BlockPos above = pos.above();
                    // Each eligible grass or moss block with air above has a 1-in-5 chance; with
                    // all 25 spots eligible that averages 5 plants, split evenly between the two
                    // blocks by nextBoolean.
                    if (server.getBlockState(above).isAir()
                            && (server.getBlockState(pos).is(Blocks.GRASS_BLOCK)
                            || server.getBlockState(pos).is(Blocks.MOSS_BLOCK))
                            && server.getRandom().nextInt(5) == 0) {
                        server.setBlock(above,
                                server.getRandom().nextBoolean()
                                        ? NatureBlocks.JADE_FERN.defaultBlockState()
                                        : NatureBlocks.SUN_ORCHID.defaultBlockState(),
                                Block.UPDATE_ALL);
                        changed = true;
                    }
                }
            }

            // Particles and sounds below play even when nothing changed; only the durability cost
            // depends on a change.
            if (changed) stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    center.getX() + 0.5, center.getY() + 1.1, center.getZ() + 0.5,
                    28, 2.0, 0.5, 2.0, 0.04);
            server.playSound(null, center, SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 1.2F, 0.95F);
            server.playSound(null, center, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2F, 1.1F);
        }
        // SUCCESS is returned on both sides, including when no block was altered.
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;

        // The cooldown is set before the sneak check, so both air abilities share one 100-tick
        // gate, and it is applied on the client as well as the server.
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

        if (player.isShiftKeyDown()) {
            if (!level.isClientSide() && level instanceof ServerLevel server) {
                // In these constructors the flags are ambient false, particles hidden and icon
                // shown; amplifier 1 gives Resistance II for 7 seconds and Absorption II for 12
                // seconds.
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 140, 1, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 240, 1, false, false, true));
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.4F, 0.65F);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.PLAYERS, 1.1F, 0.85F);

                Vec3 pPos = player.position();
                // i/32 of a full turn puts 32 puffs evenly on a circle of radius 6 around the
                // player's feet.
                for (int i = 0; i < 32; i++) {
                    double angle = i / 32.0 * Math.PI * 2.0;
                    server.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                            pPos.x + Math.cos(angle) * 6.0, pPos.y + 0.5, pPos.z + Math.sin(angle) * 6.0,
                            2, 0.1, 0.1, 0.1, 0.02);
                }

                // The query is an axis-aligned box 9.5 blocks out from the player's box, so it
                // reaches beyond the 6-block particle ring, especially at the corners.
                List<LivingEntity> enemies = server.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(9.5),
                        e -> e != player && e.isAlive() && e instanceof Enemy);
                for (LivingEntity enemy : enemies) {
                    // The pull points from the enemy toward the player with length 1.15 and is
                    // worked out before the hit moves the enemy.
                    Vec3 pull = pPos.subtract(enemy.position()).normalize().scale(1.15);
                    enemy.hurtServer(server, server.damageSources().playerAttack(player), 11.0F);
                    // This replaces the enemy's velocity rather than adding to it, so any motion
                    // from the hit just before is overwritten by the pull plus a 0.38 lift.
                    enemy.setDeltaMovement(pull.x, 0.38, pull.z);
                    enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 3));
                    enemy.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0));
                    enemy.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
                }
            }
            return InteractionResult.SUCCESS;
        }

        Vec3 look = player.getLookAngle();
        // Vertical speed is fixed at 0.5 whatever the pitch; looking straight down leaves the x
        // and z parts near zero, so the player only hops.
        player.setDeltaMovement(new Vec3(look.x * 1.0, 0.5, look.z * 1.0));

        if (!level.isClientSide()) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 100, 1, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 140, 0, false, false, true));
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ValdenoSounds.GLAIVE_SLAM, SoundSource.PLAYERS, 1.2F, 0.9F);

            if (level instanceof ServerLevel server) {
                Vec3 pPos = player.position();
                // 28 points on a 4.2-block ring, with sweep particles at half that radius, 2.1
                // blocks.
                for (int i = 0; i < 28; i++) {
                    double angle = i / 28.0 * Math.PI * 2.0;
                    double rx = Math.cos(angle) * 4.2;
                    double rz = Math.sin(angle) * 4.2;
                    server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                            pPos.x + rx, pPos.y + 0.2, pPos.z + rz,
                            2, 0.1, 0.1, 0.1, 0.02);
                    server.sendParticles(ParticleTypes.SWEEP_ATTACK,
                            pPos.x + rx * 0.5, pPos.y + 0.2, pPos.z + rz * 0.5,
                            1, 0.0, 0.0, 0.0, 0.0);
                }

                // Besides Enemy instances, any living entity whose type description id contains
                // "cinder" is hit as well, even if it is not hostile.
                List<LivingEntity> enemies = server.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6.5),
                        e -> e != player && e.isAlive() && (e instanceof Enemy || e.getType().getDescriptionId().contains("cinder")));
                for (LivingEntity enemy : enemies) {
                    enemy.hurtServer(server, server.damageSources().playerAttack(player), 17.0F);
                    // Unlike the sneak branch, the 0.62 lift is added to the enemy's current
                    // motion; amplifier 2 is Slowness III for 5 seconds.
                    enemy.setDeltaMovement(enemy.getDeltaMovement().add(0.0, 0.62, 0.0));
                    enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 2));
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // All three lines are fixed translation keys, so the tooltip never changes with the stack.
        tooltip.accept(Component.translatable("item.valdeno.primordial_glaive.desc").withStyle(ChatFormatting.DARK_GREEN));
        tooltip.accept(Component.translatable("item.valdeno.primordial_glaive.ability").withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("item.valdeno.primordial_glaive.passive").withStyle(ChatFormatting.GREEN));
    }
}
