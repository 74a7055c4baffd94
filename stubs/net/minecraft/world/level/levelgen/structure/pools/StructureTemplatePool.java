// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

// Template pools are data the stand-in does not have: a pool read by the codec is known by its id
// alone and holds no elements. A pool made with elements (see StructurePoolElement) is what a
// jigsaw placement assembles from.
public final class StructureTemplatePool {
    public static final Codec<Holder<StructureTemplatePool>> CODEC = Codec.STRING.xmap(
            id -> Holder.direct(new StructureTemplatePool(Identifier.parse(id), List.of())),
            holder -> holder.value().id.toString());

    private final Identifier id;
    private final List<StructurePoolElement> elements;

    public StructureTemplatePool(Identifier id, List<StructurePoolElement> elements) {
        this.id = id;
        this.elements = List.copyOf(elements);
    }

    // The elements in a random order, each to be tried in turn.
    List<StructurePoolElement> getShuffledTemplates(RandomSource random) {
        List<StructurePoolElement> shuffled = new ArrayList<>(elements);
        for (int i = shuffled.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            shuffled.set(j, shuffled.set(i, shuffled.get(j)));
        }
        return shuffled;
    }
}
