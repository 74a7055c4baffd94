// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet, written for Valdeno: only the members the mod calls.
package net.minecraft.world.flag;

/** A set of enabled experimental features; the stand-in runs with the default (vanilla) set only. */
public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
