// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, written for Valdeno: only the members the mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/**
 * A player on the server: new ones are in survival mode with full health, not yet added to the
 * level. Its connection keeps what was sent to it; each tick it refreshes its open menu and closes
 * it once the menu is no longer valid.
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Switches the game mode (creative makes the player build instantly and invulnerable); false if unchanged. */
    public boolean setGameMode(GameType gameMode) {
        return this.gameMode.changeGameModeForPlayer(gameMode);
    }

    @Override
    public boolean isCreative() {
        return gameMode != null && gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode != null && gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** A system message: in the chat, or above the hotbar when overlay is true. */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    /** Closes any open menu and opens the provider's; its number is the new menu's container id. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** A written book opens its pages on the client. */
    @Override
    public void openItemGui(ItemStack stack, InteractionHand hand) {
        if (stack.has(DataComponents.WRITTEN_BOOK_CONTENT) && connection != null) {
            connection.send(new ClientboundOpenBookPacket(hand));
        }
    }

    // A server player is moved by its client, whose move packet also has the blocks it stands in act on it.
    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        applyEffectsFromBlocks();
        if (isRemoved()) return;
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }
}
