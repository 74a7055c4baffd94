// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;

// The elements a jigsaw placement assembles from. A pool's data file lists its "elements", each with
// a weight that repeats it in the draw; a pool can also be made with elements (see
// StructurePoolElement). The stand-in reads pools and writes none.
public final class StructureTemplatePool {
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = new Codec<>() {
        @Override
        public Object encodeStart(StructureTemplatePool value) {
            throw new UnsupportedOperationException("The stand-in does not write template pools");
        }

        @Override
        public StructureTemplatePool parse(Object data) {
            if (!(data instanceof Map<?, ?> map) || !(map.get("elements") instanceof List<?> entries)) {
                throw new IllegalStateException("Not a pool: " + data);
            }
            List<StructurePoolElement> elements = new ArrayList<>();
            for (Object entry : entries) {
                if (!(entry instanceof Map<?, ?> weighted)) throw new IllegalStateException("Not a map: " + entry);
                elements.addAll(Collections.nCopies(Codec.intRange(1, 150).parse(weighted.get("weight")),
                        StructurePoolElement.CODEC.parse(weighted.get("element"))));
            }
            return new StructureTemplatePool(elements);
        }
    };
    public static final Codec<Holder<StructureTemplatePool>> CODEC = RegistryFileCodec.create(Registries.TEMPLATE_POOL, DIRECT_CODEC);

    private final List<StructurePoolElement> elements;

    public StructureTemplatePool(List<StructurePoolElement> elements) {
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
