// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> pieces) {
    public PiecesContainer {
        pieces = List.copyOf(pieces);
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    // A fresh box around the pieces' current boxes, so it follows pieces that were moved.
    public BoundingBox calculateBoundingBox() {
        return BoundingBox.encapsulatingBoxes(pieces.stream().map(StructurePiece::getBoundingBox).toList())
                .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }
}
