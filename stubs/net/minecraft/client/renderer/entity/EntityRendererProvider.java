// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

/** Makes an entity type's renderer from the context the client hands to every renderer. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers share: how items and blocks held or carried by entities are modelled. */
    class Context {
        private final ItemModelResolver itemModelResolver = new ItemModelResolver();
        private final BlockModelResolver blockModelResolver = new BlockModelResolver();

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public BlockModelResolver getBlockModelResolver() {
            return blockModelResolver;
        }
    }
}
