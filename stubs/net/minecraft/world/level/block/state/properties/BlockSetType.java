// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

/** A family of doors, trapdoors, buttons and plates: whether a hand opens them. */
public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType OAK = new BlockSetType("oak", true);
}
