/*
 * A melee weapon with a block-cleansing use and three right-click modes, all on the one item
 * cooldown. hurtEnemy costs durability and slows the target, and a burning or wet target takes
 * extra magic damage. useOn, on the server only, puts out fire near the clicked block and heals
 * the player under a 45-tick cooldown. use sets COOLDOWN_TICKS and then takes one branch. In water
 * or rain it dashes and hits nearby enemies. Sneaking on land it leaps. Otherwise it casts a line
 * that damages enemies and pulls them in. Because the cooldown is shared, using either method
 * blocks the other.
 */
package com.valdeno.item;

import com.valdeno.core.ValdenoSounds;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TideHarpoonItem extends Item {
    /**
     * Applies to use only: 75 ticks is 3.75 seconds, while useOn sets its own 45 ticks.
     */
    private static final int COOLDOWN_TICKS = 75;

    public TideHarpoonItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Each hit costs one durability, and any break is reported against the main-hand slot.
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
        Level level = attacker.level();
        if (!level.isClientSide() && level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SPLASH, target.getX(), target.getY() + 0.8D, target.getZ(), 20, 0.35D, 0.35D, 0.35D, 0.12D);
            // Slowness II for 3 seconds and Glowing for 4 seconds on every server-side hit.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0));

            // The bonus applies only to burning or wet targets. Fire is cleared first, and
            // invulnerableTime is set to 0 so the 5 magic damage lands right after the melee hit
            // instead of being swallowed by the hurt cooldown.
            if (target.isOnFire() || target.isInWaterOrRain()) {
                target.clearFire();
                target.invulnerableTime = 0;
                target.hurtServer(server, server.damageSources().magic(), 5.0F);
                server.sendParticles(ParticleTypes.BUBBLE_POP, target.getX(), target.getY() + 0.9D, target.getZ(), 14, 0.3D, 0.3D, 0.3D, 0.05D);
            }
        }
        super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // A use with no player behind it does nothing.
        if (player == null) {
            return InteractionResult.PASS;
        }
        ItemStack stack = context.getItemInHand();
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }

        final BlockPos center = context.getClickedPos();
        // The client returns SUCCESS without setting the cooldown or touching any blocks. The
        // cooldown, healing and block changes all happen on the server.
        if (level.isClientSide() || !(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        player.getCooldowns().addCooldown(stack, 45);

        player.clearFire();
        // Air is refilled to the maximum and 4 health (two hearts) is restored.
        player.setAirSupply(player.getMaxAirSupply());
        player.heal(4.0F);
        player.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 240, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 0, false, true, true));

        // Scans 5 wide by 4 tall by 5 deep around the clicked block, from one layer below to two
        // above: 100 positions.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState st = server.getBlockState(pos);
                    // The else-if chain changes each position at most once: fire and soul fire
                    // become air, lit campfires are put out and magma becomes prismarine.
                    if (st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
                        server.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (st.getBlock() instanceof CampfireBlock && st.getValue(CampfireBlock.LIT)) {
                        // setValue keeps the campfire's other properties, such as facing, and only
                        // clears LIT.
                        server.setBlock(pos, st.setValue(CampfireBlock.LIT, false), Block.UPDATE_ALL);
                    } else if (st.is(Blocks.MAGMA_BLOCK)) {
                        server.setBlock(pos, Blocks.PRISMARINE.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        // Particles are centred above the middle of the clicked block instead of on its corner.
        server.sendParticles(ParticleTypes.SPLASH, center.getX() + 0.5D, center.getY() + 1.2D, center.getZ() + 0.5D, 45, 1.5D, 0.8D, 1.5D, 0.15D);
        server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, center.getX() + 0.5D, center.getY() + 1.0D, center.getZ() + 0.5D, 25, 1.0D, 0.8D, 1.0D, 0.08D);
        server.playSound(null, center, SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 1.2F, 1.15F);

        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        // The cooldown is set before branching, and on both sides, so all three modes share the 75
        // ticks.
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

        // Wetness is sampled once, and the sample decides between the dash and the two land modes.
        boolean inWaterOrRain = player.isInWaterOrRain();
        Vec3 look = player.getLookAngle();

        if (inWaterOrRain) {
            // Velocity is the look vector scaled by 2.1; looking level toward +x gives (2.1, 0,
            // 0).
            player.setDeltaMovement(look.scale(2.1D));
            player.resetFallDistance();
            if (!level.isClientSide()) {
                player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 220, 1, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 240, 0, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 360, 0, false, false, true));
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.3F, 1.0F);
                if (level instanceof ServerLevel server) {
                    // Hits only Enemy entities inside the player's box grown by 4.2 blocks on
                    // every side. Each takes 16 damage credited to the player and is flung along
                    // the look direction with 0.38 added upward.
                    for (LivingEntity enemy : server.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4.2D), e -> e != player && e.isAlive() && e instanceof Enemy)) {
                        enemy.hurtServer(server, server.damageSources().playerAttack(player), 16.0F);
                        enemy.setDeltaMovement(look.scale(1.0D).add(0.0D, 0.38D, 0.0D));
                    }
                }
            }
            return InteractionResult.SUCCESS;
        }

        if (player.isShiftKeyDown()) {
            // Vertical speed is at least 0.45, so looking down still lifts the player. A look.y of
            // -0.5 gives 0.45, and 0.8 gives 0.92.
            player.setDeltaMovement(new Vec3(look.x * 1.45D, Math.max(0.45D, look.y * 1.15D), look.z * 1.45D));
            player.resetFallDistance();
            if (!level.isClientSide() && level instanceof ServerLevel server) {
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0, false, false, true));
                server.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.2F, 1.2F);
                Vec3 origin = player.getEyePosition();
                // Eight splash points spaced 1.1 blocks apart trace 8.8 blocks ahead of the eyes;
                // they are only visual.
                for (int step = 1; step <= 8; step++) {
                    Vec3 pos = origin.add(look.scale(step * 1.1D));
                    server.sendParticles(ParticleTypes.SPLASH, pos.x, pos.y, pos.z, 5, 0.1D, 0.1D, 0.1D, 0.04D);
                }
            }
            return InteractionResult.SUCCESS;
        }

        if (!level.isClientSide()) {
            Vec3 origin = player.getEyePosition();
            level.playSound(null, player.getX(), player.getY(), player.getZ(), ValdenoSounds.HARPOON_VORTEX, SoundSource.PLAYERS, 1.1F, 1.2F);
            if (level instanceof ServerLevel server) {
                // Twelve steps of 1.2 blocks reach 14.4 blocks. Each step checks a 3-block cube,
                // and neighbouring cubes overlap, so an enemy inside several of them is processed
                // once for each.
                for (int step = 1; step <= 12; step++) {
                    Vec3 pos = origin.add(look.scale(step * 1.2D));
                    server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, pos.x, pos.y, pos.z, 7, 0.25D, 0.25D, 0.25D, 0.05D);
                    server.sendParticles(ParticleTypes.FALLING_WATER, pos.x, pos.y, pos.z, 5, 0.25D, 0.25D, 0.25D, 0.02D);
                    List<LivingEntity> hit = server.getEntitiesOfClass(LivingEntity.class, new AABB(pos.x - 1.5D, pos.y - 1.5D, pos.z - 1.5D, pos.x + 1.5D, pos.y + 1.5D, pos.z + 1.5D), e -> e != player && e.isAlive() && e instanceof Enemy);
                    for (LivingEntity enemy : hit) {
                        enemy.hurtServer(server, server.damageSources().playerAttack(player), 12.0F);
                        // Points from the enemy toward the player with length 0.95, which pulls
                        // the enemy in.
                        Vec3 reel = player.position().subtract(enemy.position()).normalize().scale(0.95D);
                        // The vertical pull is fixed at 0.42, whatever the height difference.
                        enemy.setDeltaMovement(reel.x, 0.42D, reel.z);
                        enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1));
                        enemy.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
                        server.sendParticles(ParticleTypes.SPLASH, enemy.getX(), enemy.getY() + 1.0D, enemy.getZ(), 24, 0.3D, 0.3D, 0.3D, 0.1D);
                    }
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // One tooltip line for each behaviour, each read from its own translation key.
        tooltip.accept(Component.translatable("item.valdeno.tide_harpoon.desc").withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.translatable("item.valdeno.tide_harpoon.water").withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("item.valdeno.tide_harpoon.land").withStyle(ChatFormatting.YELLOW));
    }
}
