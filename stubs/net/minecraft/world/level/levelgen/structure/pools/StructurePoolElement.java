// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

// In the game an element places a template and finds its jigsaw blocks in it. The stand-in has no
// templates, so an element is the size of its template and its jigsaw connectors, given when it is made.
public class StructurePoolElement {
    // An element read from a pool's data file names its template by "location". The templates (the
    // buildings) are art and are not shipped, and the stand-in reads none: each reads as an empty
    // template, as a missing one does in the game, with no size and no jigsaw blocks.
    public static final Codec<StructurePoolElement> CODEC = Codec.STRING.fieldOf("location").codec().xmap(
            location -> new StructurePoolElement(0, 0, 0), element -> {
                throw new UnsupportedOperationException("The stand-in does not write pool elements");
            });

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final List<Connector> connectors;

    public StructurePoolElement(int sizeX, int sizeY, int sizeZ, Connector... connectors) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.connectors = List.of(connectors);
    }

    public List<Connector> connectors() {
        return connectors;
    }

    // The box the element fills with its lowest corner at pos. The box orders its corners, so an
    // empty template spans pos and the blocks one below and behind it.
    public BoundingBox getBoundingBox(BlockPos pos) {
        return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + sizeX - 1, pos.getY() + sizeY - 1, pos.getZ() + sizeZ - 1);
    }

    // A jigsaw block: its place in the element (from the lowest corner), the side it faces, and the
    // pool that the piece joined to it is drawn from.
    public record Connector(BlockPos pos, Direction facing, Holder<StructureTemplatePool> pool) {
    }
}
