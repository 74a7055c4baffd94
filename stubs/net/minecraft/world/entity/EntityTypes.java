// Stand-in for Minecraft's net.minecraft.world.entity.EntityTypes, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;

/**
 * The vanilla entity types the stand-in knows, registered under minecraft: ids. Kinds the
 * stand-in has no class for (enderman, piglins) exist for comparison only: create() gives null.
 */
public final class EntityTypes {
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            EntityType.Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            EntityType.Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<PrimedTnt> TNT = register("tnt",
            EntityType.Builder.<PrimedTnt>of(PrimedTnt::new, MobCategory.MISC).fireImmune().sized(0.98F, 0.98F).eyeHeight(0.15F));
    public static final EntityType<Arrow> ARROW = register("arrow",
            EntityType.Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F).eyeHeight(0.13F));
    // Players are made with their own constructors, never by the type.
    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<Creeper> CREEPER = register("creeper",
            EntityType.Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Spider> SPIDER = register("spider",
            EntityType.Builder.<Spider>of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F).eyeHeight(0.65F));
    public static final EntityType<Warden> WARDEN = register("warden",
            EntityType.Builder.<Warden>of(Warden::new, MobCategory.MONSTER).fireImmune().sized(0.9F, 2.9F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));
    /**
     * Typed here as plain Monster with a null-returning factory, unlike Minecraft, where these
     * types are EnderMan, Piglin and ZombifiedPiglin and create() builds a live mob of that class.
     */
    public static final EntityType<Monster> ENDERMAN = register("enderman",
            EntityType.Builder.<Monster>of((type, level) -> null, MobCategory.MONSTER).sized(0.6F, 2.9F).eyeHeight(2.55F));
    public static final EntityType<Monster> PIGLIN = register("piglin",
            EntityType.Builder.<Monster>of((type, level) -> null, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Monster> ZOMBIFIED_PIGLIN = register("zombified_piglin",
            EntityType.Builder.<Monster>of((type, level) -> null, MobCategory.MONSTER).fireImmune().sized(0.6F, 1.95F));

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
