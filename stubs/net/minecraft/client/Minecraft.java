// Stand-in for Minecraft's net.minecraft.client.Minecraft, written for Valdeno: only the members the mod calls.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * The client: the level it shows and its player (none until a test sets them), the settings, the
 * open screen and the particles. tick() runs one client tick.
 */
public class Minecraft {
    private static Minecraft instance;

    // The window's size in GUI units (854x480 at GUI scale 2), which screens are laid out in.
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final BlockColors blockColors = BlockColors.createDefault();
    private final ResourceManager resourceManager = new ResourceManager();

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** The camera follows the player. */
    public Entity getCameraEntity() {
        return player;
    }

    /** The integrated server pauses while a screen that pauses the game is open. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Opens the screen (laid out to the window) in place of the open one; null closes it. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * One client tick: the open screen, then (unless paused) the level, the block effects around the
     * player and the particles, then END_CLIENT_TICK.
     */
    public void tick() {
        if (screen != null) screen.tick();
        if (level != null && !isPaused()) {
            level.tick(() -> true);
            if (player != null) level.animateTick(player.getBlockX(), player.getBlockY(), player.getBlockZ());
            particleEngine.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
