// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory, category, size and the id it was built for. */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final ResourceKey<EntityType<?>> key;
    private final String descriptionId;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.dimensions = builder.dimensions;
        this.fireImmune = builder.fireImmune;
        this.clientTrackingRange = builder.clientTrackingRange;
        this.key = key;
        Identifier id = key.identifier();
        this.descriptionId = "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** A new entity of this kind in the level (not yet added to it), or null when the kind cannot be made. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    /** How far from a player, in chunks, the server still tracks an entity of this kind for that player. */
    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    /** The id given to build(): the default loot table lives under it. */
    ResourceKey<EntityType<?>> builtKey() {
        return key;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            if (!key.isFor(Registries.ENTITY_TYPE)) throw new IllegalArgumentException("Not an entity type key: " + key);
            return new EntityType<>(this, key);
        }
    }
}
