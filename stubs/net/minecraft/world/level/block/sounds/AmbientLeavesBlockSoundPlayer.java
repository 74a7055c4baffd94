// Stand-in for Minecraft's net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.sounds;

/** The ambient sound leaves make on the client; the stand-in plays none. */
public final class AmbientLeavesBlockSoundPlayer {
    private static final AmbientLeavesBlockSoundPlayer NONE = new AmbientLeavesBlockSoundPlayer();

    private AmbientLeavesBlockSoundPlayer() {
    }

    public static AmbientLeavesBlockSoundPlayer noAmbientSound() {
        return NONE;
    }
}
