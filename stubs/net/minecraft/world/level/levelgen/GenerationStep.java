// Stand-in for Minecraft's net.minecraft.world.level.levelgen.GenerationStep, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {}

    public enum Decoration {
        VEGETAL_DECORATION
    }
}
