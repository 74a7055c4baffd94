/*
 * Registers three items with the game's item registry from static field initializers: a plain
 * resin material, the Charred Heart trinket and the Mire bucket. Each item's behaviour lives in an
 * anonymous Item subclass built during registration. The empty initialize() method exists so that
 * calling it makes the JVM initialize the class, which runs every registration once.
 */
package com.valdeno.item;

import com.valdeno.ValdenoMod;
import com.valdeno.block.CinderwoodBlocks;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * Drops/materials of The Cinderwood.
 *
 * <ul>
 *   <li>{@link #CHARRED_RESIN} — plain material item</li>
 *   <li>{@link #CHARRED_HEART} — right-click trinket with fire buffs and a fire burst</li>
 *   <li>{@link #MIRE_BUCKET} — placeable Mire source</li>
 * </ul>
 */
public final class CinderwoodItems {

    /**
     * Static fields run in declaration order, so the resin is registered first, then the heart,
     * then the bucket.
     */
    public static final Item CHARRED_RESIN  = register("charred_resin",  new Item.Properties());

    /** Charred Heart — rare trinket. Right-click grants Fire Resistance and Strength,
     *  scorches nearby hostiles and triggers boss-heart resonance; 360-tick cooldown. */
    public static final Item CHARRED_HEART  = registerCharredHeart();

    /** Mire bucket — places a Mire block and leaves an empty bucket
     *  (except in creative). */
    public static final Item MIRE_BUCKET    = registerBucket();

    /**
     * The same key both names the registry entry and is set on the properties before the Item is
     * built, so both share one id.
     */
    private static Item register(String name, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ValdenoMod.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(props.setId(key)));
    }

    private static Item registerCharredHeart() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ValdenoMod.id("charred_heart"));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(
                new Item.Properties().setId(key).stacksTo(16)
                        .rarity(net.minecraft.world.item.Rarity.RARE)) {
            @Override
            public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level level,
                                                              net.minecraft.world.entity.player.Player player,
                                                              net.minecraft.world.InteractionHand hand) {
                ItemStack stack = player.getItemInHand(hand);
                // The cooldown check runs on client and server alike. While it is active, PASS
                // lets other use handling proceed and nothing fires.
                if (player.getCooldowns().isOnCooldown(stack)) {
                    return net.minecraft.world.InteractionResult.PASS;
                }
                // 360 ticks is 18 seconds. The cooldown is set on both sides before any server
                // work runs.
                player.getCooldowns().addCooldown(stack, 360);
                if (!level.isClientSide() && level instanceof net.minecraft.server.level.ServerLevel sl) {
                    // Resonance fires before the buffs are applied. It receives the kind "cinder".
                    com.valdeno.item.BossHeartResonance.triggerIfNearBoss(sl, player, "cinder");
                    // Fire Resistance lasts 400 ticks (20 seconds) and Strength lasts 160 ticks (8
                    // seconds), both at amplifier 0. The flags make them non-ambient, with visible
                    // particles and an icon.
                    player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE, 400, 0, false, true, true));
                    player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.STRENGTH, 160, 0, false, true, true));
                    sl.playSound(null, player.getX(), player.getY(), player.getZ(), net.minecraft.sounds.SoundEvents.BLAZE_SHOOT, net.minecraft.sounds.SoundSource.PLAYERS, 1.1f, 0.85f);
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, player.getX(), player.getY() + 0.8, player.getZ(), 35, 1.5, 0.5, 1.5, 0.06);
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 0.5, player.getZ(), 20, 1.2, 0.4, 1.2, 0.04);

                    // Scorch every hostile within 6 blocks.
                    for (net.minecraft.world.entity.LivingEntity e : sl.getEntitiesOfClass(
                            net.minecraft.world.entity.LivingEntity.class,
                            player.getBoundingBox().inflate(6),
                            en -> en != player && en.isAlive() && en instanceof net.minecraft.world.entity.monster.Enemy)) {
                        // Each hostile within the 6-block cube is set burning for 6 seconds and
                        // also takes 6 immediate fire damage. Enemy is the marker for hostile
                        // mobs, and the user is excluded by identity.
                        e.igniteForSeconds(6f);
                        e.hurtServer(sl, sl.damageSources().onFire(), 6f);
                    }
                }
                // The stack is never shrunk, so the heart is not consumed. The cooldown is the
                // only limit on reuse.
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
        });
    }

    /** Mire bucket — places {@link CinderwoodBlocks#MIRE} on the clicked face. */
    private static Item registerBucket() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ValdenoMod.id("corruption_mire_bucket"));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(
                new Item.Properties().setId(key).stacksTo(1)) {
            @Override
            public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext ctx) {
                // The Mire goes into the block next to the clicked face, not into the clicked
                // block itself.
                net.minecraft.core.BlockPos target = ctx.getClickedPos().relative(ctx.getClickedFace());
                net.minecraft.world.level.Level level = ctx.getLevel();
                net.minecraft.world.entity.player.Player player = ctx.getPlayer();
                // A use with no player, or at a spot the player may not edit, fails before
                // anything is checked or placed.
                if (player == null || !player.mayUseItemAt(target, ctx.getClickedFace(), ctx.getItemInHand())) {
                    return net.minecraft.world.InteractionResult.FAIL;
                }
                // Placement needs a replaceable block inside the world border. Otherwise the
                // branch below returns FAIL.
                if (level.getBlockState(target).canBeReplaced() && level.getWorldBorder().isWithinBounds(target)) {
                    if (!level.isClientSide()) {
                        // Only the server changes the world. The client still returns SUCCESS for
                        // the hand animation.
                        level.setBlock(target, CinderwoodBlocks.MIRE.defaultBlockState(), Block.UPDATE_ALL);
                        // Creative players keep the filled bucket. Everyone else gets an empty
                        // bucket in the same hand, and because the bucket stacks to 1, the whole
                        // stack is swapped.
                        if (player != null && !player.isCreative()) {
                            player.setItemInHand(ctx.getHand(), new ItemStack(Items.BUCKET));
                        }
                    }
                    return net.minecraft.world.InteractionResult.SUCCESS;
                }
                return net.minecraft.world.InteractionResult.FAIL;
            }
        });
    }

    /**
     * The body is empty on purpose. Calling it only forces class initialization so the static
     * fields above get registered.
     */
    public static void initialize() { }
    private CinderwoodItems() { }
}
