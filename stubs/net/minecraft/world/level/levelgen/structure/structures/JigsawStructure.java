// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.structures.JigsawStructure, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.structures;

// The mod uses only the nested MaxDistance, so the stand-in's JigsawStructure is just its holder.
public final class JigsawStructure {
    private JigsawStructure() {}

    // How far, in blocks, pieces may be assembled from the start piece.
    public record MaxDistance(int horizontal, int vertical) {
        public MaxDistance(int distance) {
            this(distance, distance);
        }
    }
}
