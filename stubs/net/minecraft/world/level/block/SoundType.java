// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block;

/** How a block sounds when stepped on, placed or broken; the stand-in plays no sound, so a type is only a name. */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType POWDER_SNOW = new SoundType("powder_snow");

    private SoundType(String name) {
    }
}
