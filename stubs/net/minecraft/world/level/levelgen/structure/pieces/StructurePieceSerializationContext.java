// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

// The game's context carries resource and template managers; the stand-in's pieces need neither.
public record StructurePieceSerializationContext() {
}
