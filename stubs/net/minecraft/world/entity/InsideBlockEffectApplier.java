// Stand-in for Minecraft's net.minecraft.world.entity.InsideBlockEffectApplier, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

/** Passed to a block's entityInside; the mod's blocks act on the entity directly and call nothing on it. */
public interface InsideBlockEffectApplier {
}
