/*
 * Boots with a GeckoLib armor model that buff the wearer and perform a forward leap. The server
 * calls inventoryTick every tick for a stack in an equipment slot; it grants speed and jump boost,
 * cuts long falls short and fires the leap when the wearer sneaks and sprints in midair. use
 * either moves the boots from the hand into an empty feet slot or fires the same leap. Both routes
 * into triggerTempestLeap share one item cooldown, which that method sets.
 */
package com.valdeno.item;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.renderer.GeoArmorRenderer;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.client.armor.ValdenoArmorModel;
import com.valdeno.core.ValdenoSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TempestBootsItem extends Item implements GeoItem {
    /**
     * Leap cooldown: 55 ticks is 2.75 seconds at 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 55;
    /**
     * Built once per item instance, and getAnimatableInstanceCache always returns this same cache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public TempestBootsItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Registers no controllers, so no animation controller drives the armor model.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoArmorRenderer<?, ?> renderer;

            @Override
            public GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack itemStack, EquipmentSlot equipmentSlot) {
                // The renderer is created on the first request and then reused for every stack and
                // slot this provider serves.
                if (this.renderer == null) {
                    this.renderer = new GeoArmorRenderer<>(new ValdenoArmorModel<>("tempest_boots_armor"));
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        // Only the feet slot counts as worn, so boots that are held or carried give nothing, and
        // only players are affected.
        if (slot != EquipmentSlot.FEET || !(entity instanceof Player player)) {
            return;
        }

        if (level.getGameTime() % 20L == 0L) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 45, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 45, 1, true, false, true));
        }

        // Whenever a fall passes 3.2 blocks the distance is zeroed, so while falling it keeps
        // dropping back below that mark.
        if (player.fallDistance > 3.2F) {
            player.resetFallDistance();
            // Clouds appear on one tick in six, because the reset above can repeat every tick of a
            // long fall.
            if (level.getGameTime() % 6L == 0L) {
                level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(), 4, 0.25D, 0.05D, 0.25D, 0.02D);
            }
        }

        // The cooldown check keeps the leap from firing on every tick while the key combination is
        // held.
        if (!player.onGround()
            && player.isShiftKeyDown()
            && player.isSprinting()
            && !player.getCooldowns().isOnCooldown(stack)) {
            triggerTempestLeap(level, player, stack);
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The copy has to be taken before shrink(1); shrinking first would leave a count of zero
        // and put an empty stack on the feet. Equipping the boots never triggers a leap.
        if (player.getItemBySlot(EquipmentSlot.FEET).isEmpty()) {
            player.setItemSlot(EquipmentSlot.FEET, stack.copy());
            stack.shrink(1);
            player.playSound(SoundEvents.ARMOR_EQUIP_DIAMOND.value(), 1.0F, 1.1F);
            return InteractionResult.SUCCESS;
        }

        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }

        triggerTempestLeap(level, player, stack);
        return InteractionResult.SUCCESS;
    }

    private static void triggerTempestLeap(Level level, Player player, ItemStack stack) {
        // The cooldown is set first, so a leap from either entry point blocks both until it
        // expires.
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        Vec3 look = player.getLookAngle();
        // Vertical speed is fixed at 0.98 whatever the pitch, and only horizontal speed follows
        // the look; facing north, look (0,0,-1) gives velocity (0, 0.98, -1.05).
        player.setDeltaMovement(new Vec3(look.x * 1.05D, 0.98D, look.z * 1.05D));
        player.resetFallDistance();

        // Motion is applied on both sides so the client moves at once; a leap fired from the
        // server-only inventory tick reaches the client through needsSync. Effects, sound and
        // particles come only from the server.
        if (!level.isClientSide()) {
            player.needsSync = true;
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 110, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 100, 1, false, false, true));
            level.playSound(null, player.getX(), player.getY(), player.getZ(), ValdenoSounds.TEMPEST_JUMP, SoundSource.PLAYERS, 1.2F, 1.1F);
            // sendParticles needs a ServerLevel, so particles are skipped for any other level
            // type.
            if (level instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, player.getX(), player.getY(), player.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                server.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(), 20, 0.45D, 0.2D, 0.45D, 0.08D);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("item.valdeno.tempest_boots.desc").withStyle(ChatFormatting.WHITE));
        tooltip.accept(Component.translatable("item.valdeno.tempest_boots.ability").withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("item.valdeno.tempest_boots.equip").withStyle(ChatFormatting.AQUA));
    }
}
