// Stand-in for Fabric API's net.fabricmc.fabric.api.registry.fluid.EntityFluidInteractionRegistry, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.registry.fluid;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** Movement behaviours for fluids, by fluid tag; the first registered tag a fluid is in wins. */
public final class EntityFluidInteractionRegistry {
    private static final Map<TagKey<Fluid>, FluidBehavior> BEHAVIORS = new LinkedHashMap<>();

    private EntityFluidInteractionRegistry() {}

    public static void register(TagKey<Fluid> tag, FluidBehavior behavior) {
        BEHAVIORS.put(tag, behavior);
    }

    // The behaviour for the fluid in this state, or null for the game's own water/lava handling.
    public static FluidBehavior get(FluidState state) {
        for (Map.Entry<TagKey<Fluid>, FluidBehavior> entry : BEHAVIORS.entrySet()) {
            if (state.is(entry.getKey())) return entry.getValue();
        }
        return null;
    }
}
