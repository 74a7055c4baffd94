// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

// In the game an element places a template and finds its jigsaw blocks in it. The stand-in has no
// templates, so an element is the size of its template and its jigsaw connectors, given when it is made.
public class StructurePoolElement {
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

    // The box the element fills with its lowest corner at pos.
    public BoundingBox getBoundingBox(BlockPos pos) {
        return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + sizeX - 1, pos.getY() + sizeY - 1, pos.getZ() + sizeZ - 1);
    }

    // A jigsaw block: its place in the element (from the lowest corner), the side it faces, and the
    // pool that the piece joined to it is drawn from.
    public record Connector(BlockPos pos, Direction facing, Holder<StructureTemplatePool> pool) {
    }
}
