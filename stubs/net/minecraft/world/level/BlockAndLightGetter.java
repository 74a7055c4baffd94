// Stand-in for Minecraft's net.minecraft.world.level.BlockAndLightGetter, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level;

public interface BlockAndLightGetter extends BlockGetter {
}
