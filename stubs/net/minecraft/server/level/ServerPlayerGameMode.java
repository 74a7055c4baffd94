// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode, written for Valdeno: only the members the mod calls.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A server player's game mode, and the game's way of breaking blocks and using items for them. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        updatePlayerAbilities();
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameMode) {
        if (gameMode == gameModeForPlayer) return false;
        gameModeForPlayer = gameMode;
        updatePlayerAbilities();
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    private void updatePlayerAbilities() {
        Abilities abilities = player.getAbilities();
        boolean creative = gameModeForPlayer == GameType.CREATIVE;
        boolean spectator = gameModeForPlayer == GameType.SPECTATOR;
        abilities.mayfly = creative || spectator;
        abilities.instabuild = creative;
        abilities.invulnerable = creative || spectator;
        abilities.flying = spectator || (creative && abilities.flying);
        abilities.mayBuild = gameModeForPlayer == GameType.SURVIVAL || creative;
    }

    /**
     * The player breaks the block: it leaves its fluid (or air), drops its items unless the player
     * is creative, and Fabric's PlayerBlockBreakEvents.AFTER hears of it.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !player.getAbilities().mayBuild) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!level.destroyBlock(pos, !isCreative(), player)) return false;
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
        return true;
    }

    /** A right click in the air with the stack; nothing happens while the item cools down. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.use(level, player, hand);
        if (isCreative() && stack == player.getItemInHand(hand) && stack.getCount() < count) stack.setCount(count);
        return result;
    }

    /**
     * A right click on a block: the block acts on the held stack first, then (main hand only, when
     * it answers TRY_WITH_EMPTY_HAND) on the empty hand, then the stack acts on the block. A sneaking player holding something skips
     * the block's own use.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (player.isSpectator()) return InteractionResult.PASS;
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holdsSomething = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isShiftKeyDown() && holdsSomething)) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            // Only a block that answers TRY_WITH_EMPTY_HAND is asked again; PASS lets the item act.
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (isCreative() && stack.getCount() < count) stack.setCount(count);
        return result;
    }
}
