/*
 * Stores a target index in the stack's custom data and uses it to find one of four structures. A
 * sneaking use moves the index on by one and shows the new target on the action bar. A plain use
 * looks up the matching structure in the STRUCTURE registry under the mod's namespace and searches
 * for the nearest one. It then hands the player a map marked at that spot, draws a particle trail
 * toward it and reports the horizontal distance. The tooltip reads the same index through getMode.
 */
package com.valdeno.item;

import com.valdeno.ValdenoMod;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

public final class SanctuaryWayfinderItem extends Item {
    /**
     * List order is the mode index; each id is also the structure registry path and the suffix of
     * the translation keys. Both the modulo in use and the clamp in getMode follow size(), so
     * adding an entry extends the cycle.
     */
    private static final List<String> TARGET_IDS = List.of(
            "jade_sanctuary",
            "tide_sanctuary",
            "wind_sanctuary",
            "dry_ritual_grove"
    );

    public SanctuaryWayfinderItem(Properties properties) {
        super(properties);
    }

    private static int getMode(ItemStack stack) {
        // A stack with no custom data, or no SanctuaryMode key, reads as 0; the clamp turns a
        // stored 7 into 3 and a stored -1 into 0.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return Mth.clamp(data.copyTag().getIntOr("SanctuaryMode", 0), 0, TARGET_IDS.size() - 1);
    }

    private static void setMode(ItemStack stack, int mode) {
        // Writes the value as given; use() only passes results of the modulo, and getMode clamps
        // again on read.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("SanctuaryMode", mode));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        int mode = getMode(stack);

        if (player.isShiftKeyDown()) {
            // The index wraps around, so mode 3 becomes (3+1)%4 = 0. Cycling ignores the cooldown
            // and runs on both sides.
            int nextMode = (mode + 1) % TARGET_IDS.size();
            setMode(stack, nextMode);
            String targetId = TARGET_IDS.get(nextMode);

            if (!level.isClientSide() && player instanceof ServerPlayer sp && sp.connection != null) {
                sp.connection.send(new ClientboundSetActionBarTextPacket(
                        Component.translatable("message.valdeno.wayfinder.mode",
                                Component.translatable("structure.valdeno." + targetId))
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                ));
            }

            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.2F);
            return InteractionResult.SUCCESS;
        }

        // The cooldown guards only the search, so targets can be cycled while it is active.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        player.getCooldowns().addCooldown(stack, 100);

        if (!level.isClientSide() && level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            String targetId = TARGET_IDS.get(mode);

            HolderLookup.RegistryLookup<Structure> registry = server.registryAccess().lookupOrThrow(Registries.STRUCTURE);
            ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, ValdenoMod.id(targetId));
            Optional<Holder.Reference<Structure>> holderOpt = registry.get(key);

            // The cooldown has already been set, so an id with no registered structure still costs
            // the 100 ticks.
            if (holderOpt.isEmpty()) return InteractionResult.FAIL;

            // Passing false for skipping known structures means repeated uses keep finding the
            // same nearest structure.
            BlockPos found = server.findNearestMapStructure(
                    HolderSet.direct(holderOpt.get()),
                    player.blockPosition(),
                    140,
                    false
            );

            if (found == null) {
                if (sp.connection != null) {
                    sp.connection.send(new ClientboundSetActionBarTextPacket(
                            Component.translatable("message.valdeno.wayfinder.not_found").withStyle(ChatFormatting.RED)
                    ));
                }
                return InteractionResult.FAIL;
            }

            // The map is centred on the found X/Z at scale 2, with position tracking and unlimited
            // tracking both on, then filled with a biome preview.
            ItemStack explorerMap = MapItem.create(server, found.getX(), found.getZ(), (byte) 2, true, true);
            MapItem.renderBiomePreviewMap(server, explorerMap);
            // Ids without their own case, here jade_sanctuary and dry_ritual_grove, fall back to
            // the jungle temple icon.
            Holder<MapDecorationType> decoration = switch (targetId) {
                case "tide_sanctuary" -> MapDecorationTypes.OCEAN_MONUMENT;
                case "wind_sanctuary" -> MapDecorationTypes.TARGET_X;
                default -> MapDecorationTypes.JUNGLE_TEMPLE;
            };
            MapItemSavedData.addTargetDecoration(explorerMap, found, "+", decoration);
            explorerMap.set(DataComponents.ITEM_NAME, Component.translatable("item.valdeno.explorer_map." + targetId));

            // When the inventory cannot take the map, it is dropped as an item entity half a block
            // above the player's feet.
            if (!player.getInventory().add(explorerMap)) {
                server.addFreshEntity(new ItemEntity(server, player.getX(), player.getY() + 0.5, player.getZ(), explorerMap));
            }

            Vec3 eyePos = player.getEyePosition();
            // Y is zeroed before normalising, so the trail points along the ground toward the
            // structure's column no matter how high or deep it is.
            Vec3 dir = new Vec3(found.getX() + 0.5 - eyePos.x, 0.0, found.getZ() + 0.5 - eyePos.z).normalize();
            // Fourteen steps 0.65 apart reach about 9.1 blocks, with height going from 0.15 below
            // eye level at step 1 to 0.5 above it at step 14.
            for (int i = 1; i <= 14; i++) {
                Vec3 step = eyePos.add(dir.scale(i * 0.65)).add(0.0, -0.2 + i * 0.05, 0.0);
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER, step.x, step.y, step.z, 2, 0.05, 0.05, 0.05, 0.01);
                server.sendParticles(ParticleTypes.END_ROD, step.x, step.y, step.z, 1, 0.02, 0.02, 0.02, 0.005);
            }

            // Replacing the target's Y with the player's gives a flat XZ distance, cut down to
            // whole blocks; dx 300 and dz 400 reports 500.
            int distBlocks = (int) Math.sqrt(player.blockPosition().distSqr(new BlockPos(found.getX(), player.getBlockY(), found.getZ())));
            if (sp.connection != null) {
                sp.connection.send(new ClientboundSetActionBarTextPacket(
                        Component.translatable("message.valdeno.wayfinder.found",
                                        Component.translatable("structure.valdeno." + targetId), distBlocks)
                                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                ));
            }
            server.playSound(null, player.blockPosition(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.PLAYERS, 1.2F, 1.0F);
            server.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.3F, 1.15F);
            return InteractionResult.SUCCESS;
        }

        // The client, and a server use by a non-ServerPlayer, end here with the cooldown set but
        // no search.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // getMode's clamp keeps this index valid even when the stored value is out of range.
        String targetId = TARGET_IDS.get(getMode(stack));
        tooltip.accept(Component.translatable("item.valdeno.sanctuary_map.target",
                Component.translatable("structure.valdeno." + targetId)).withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("item.valdeno.sanctuary_map.desc").withStyle(ChatFormatting.GREEN));
        tooltip.accept(Component.translatable("item.valdeno.sanctuary_map.cycle").withStyle(ChatFormatting.GRAY));
    }
}
