// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapDecorationTypes, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

// The stand-in has no map decoration registry, so these are direct holders; a decoration's type
// is compared by holder.
public final class MapDecorationTypes {
    public static final Holder<MapDecorationType> OCEAN_MONUMENT = create("ocean_monument");
    public static final Holder<MapDecorationType> JUNGLE_TEMPLE = create("jungle_temple");
    public static final Holder<MapDecorationType> TARGET_X = create("target_x");

    private MapDecorationTypes() {}

    private static Holder<MapDecorationType> create(String name) {
        return Holder.direct(new MapDecorationType(Identifier.withDefaultNamespace(name)));
    }
}
