// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools.alias;

import java.util.List;

import net.minecraft.core.BlockPos;

// Pool aliases let a structure swap the pools its jigsaws name. The mod binds none, and the
// stand-in's jigsaw placement reads no pools, so a lookup holds nothing.
public final class PoolAliasLookup {
    private PoolAliasLookup() {}

    public static PoolAliasLookup create(List<?> aliases, BlockPos origin, long seed) {
        return new PoolAliasLookup();
    }
}
