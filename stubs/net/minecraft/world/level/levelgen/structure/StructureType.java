// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

// A registered kind of structure: the codec that reads its definitions.
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
