/*
 * Drives the automaton workbench screen end to end. A server player places and opens a station,
 * and a hand-built client side (connection, game mode, level, local player) mirrors it. Both
 * inventories get the same build materials. The screen is opened from the server menu's container
 * id, and each click on its action button is checked through the label the background draws and
 * through the server-side automaton it affects. The first click builds the automaton with its
 * program, and once the built automaton is loaded on the client the same button starts it.
 */
package com.valdeno.client.automata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.automata.AutomatonContent;
import com.valdeno.automata.AutomatonEntity;
import com.valdeno.automata.AutomatonMenus;
import com.valdeno.automata.AutomatonModules;
import com.valdeno.automata.AutomatonRegistration;
import com.valdeno.automata.AutomatonStationMenu;

import java.util.List;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AutomatonWorkbenchScreenTest {
    /**
     * The block the station is placed at. Placing uses the block below it, and opening uses this
     * position.
     */
    static final BlockPos STATION = new BlockPos(0, 64, 0);

    /**
     * Runs the server's item-use on the block at pos with the main-hand item, as a click on the
     * block's top face at its centre would.
     */
    static void use(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /** The screen's action button, at its place in the frame (256 x 226, centred). */
    static void clickAction(AutomatonWorkbenchScreen screen) {
        // Half the free space, rounded, gives the frame's corner: a 400 x 300 screen gives left 72
        // and top 37, so the click lands at (242, 147).
        int left = Math.round((screen.width - 256) * 0.5F);
        int top = Math.round((screen.height - 226) * 0.5F);
        screen.mouseClicked(new MouseButtonEvent(left + 170, top + 110, 0), false);
    }

    /**
     * Draws only the background into a fresh frame and returns the texts it recorded, which is
     * where the action button's label shows up.
     */
    static List<String> drawn(AutomatonWorkbenchScreen screen) {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        screen.extractBackground(frame, 0, 0, 0);
        return frame.texts();
    }

    @Test
    void theActionButtonBuildsThenRunsTheAutomaton() {
        Launch.initialize(true);
        ServerLevel level = TestWorld.level();
        // The player stands two blocks south of the station, close enough to place and use it.
        ServerPlayer player = TestWorld.player(level, 0.5, 2.5);
        player.getInventory().setItem(0, new ItemStack(AutomatonContent.STATION.asItem()));
        // Using the station item on the block below places the station at STATION. The next use on
        // the station opens its menu, which then becomes the player's container menu.
        use(player, STATION.below());
        use(player, STATION);
        AutomatonStationMenu served = (AutomatonStationMenu) player.containerMenu;
        Minecraft minecraft = Minecraft.getInstance();
        ClientPacketListener connection = new ClientPacketListener(player);
        minecraft.gameMode = new MultiPlayerGameMode(connection);
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, "Tester", connection);
        minecraft.player.setPos(0.5, 64, 2.5);
        minecraft.level.addFreshEntity(minecraft.player);
        // Each stack is copied into the client inventory before the server inventory takes the
        // stack itself. This leaves both sides holding the same materials.
        for (ItemStack stack : new ItemStack[] {new ItemStack(Items.COPPER_INGOT, 4), new ItemStack(Items.REDSTONE, 4),
                new ItemStack(Items.OAK_LOG, 2), new ItemStack(AutomatonModules.SENTINEL)}) {
            minecraft.player.getInventory().add(stack.copy());
            player.getInventory().add(stack);
        }
        // Opening the screen with the served menu's container id ties the client screen to the
        // server menu opened above.
        MenuScreens.create(AutomatonMenus.WORKBENCH, minecraft, served.containerId, Component.literal("Taller"));
        AutomatonWorkbenchScreen screen = assertInstanceOf(AutomatonWorkbenchScreen.class, minecraft.screen);

        // A client tick runs before drawing so the screen shows the current state, which still
        // offers to assemble.
        minecraft.tick();
        assertTrue(drawn(screen).contains("⚒  ENSAMBLAR AUTÓMATA"));
        clickAction(screen);
        // The click builds the automaton on the server, and it is looked up within four blocks of
        // the station.
        AutomatonEntity bot = level.getEntitiesOfClass(AutomatonEntity.class, new AABB(STATION).inflate(4)).getFirst();
        assertEquals(3, bot.module());
        assertEquals("PATROL,GUARD,REPEAT2,WAIT,RETURN", bot.program().encode());

        // The built automaton is saved from the server and loaded into the client level. Only
        // after that does the screen's label switch to confirm and activate.
        minecraft.level.addFreshEntity(TestWorld.load(minecraft.level, AutomatonRegistration.AUTOMATON, TestWorld.saved(bot)));
        minecraft.tick();
        assertTrue(drawn(screen).contains("▶  CONFIRMAR Y ACTIVAR"));
        clickAction(screen);
        assertTrue(bot.running());
    }
}
