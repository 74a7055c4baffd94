// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public final class JigsawPlacement {
    private JigsawPlacement() {}

    // The stand-in has no structure templates, so nothing is assembled: the result is a start at
    // the given position (raised by the heightmap's surface height when one is given, as the game
    // places its start piece) that adds no pieces. Whatever a structure adds to it itself is all
    // it will hold.
    public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context,
            Holder<StructureTemplatePool> startPool, Optional<Identifier> startJigsawName, int maxDepth, BlockPos startPos,
            boolean useExpansionHack, Optional<Heightmap.Types> projectStartToHeightmap,
            JigsawStructure.MaxDistance maxDistanceFromCenter, PoolAliasLookup aliasLookup,
            DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        int y = startPos.getY();
        if (projectStartToHeightmap.isPresent()) {
            y += context.chunkGenerator().getBaseHeight(startPos.getX(), startPos.getZ(), projectStartToHeightmap.get(),
                    context.heightAccessor(), context.randomState());
        }
        BlockPos start = new BlockPos(startPos.getX(), y, startPos.getZ());
        return Optional.of(new Structure.GenerationStub(start, builder -> {}));
    }
}
