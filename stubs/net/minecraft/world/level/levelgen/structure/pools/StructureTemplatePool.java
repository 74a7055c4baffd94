// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

// Template pools are data the stand-in does not have: a pool is known by its id alone and holds
// no templates, so the codec reads and writes that id.
public final class StructureTemplatePool {
    public static final Codec<Holder<StructureTemplatePool>> CODEC = Codec.STRING.xmap(
            id -> Holder.direct(new StructureTemplatePool(Identifier.parse(id))),
            holder -> holder.value().id.toString());

    private final Identifier id;

    private StructureTemplatePool(Identifier id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "StructureTemplatePool[" + id + "]";
    }
}
