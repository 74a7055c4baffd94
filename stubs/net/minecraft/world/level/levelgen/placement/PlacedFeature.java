// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.placement;

// The mod only names placed features by key; their definitions are data the stand-in does not have.
public final class PlacedFeature {
    private PlacedFeature() {}
}
