// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags, written for Valdeno: only the members the mod calls.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
