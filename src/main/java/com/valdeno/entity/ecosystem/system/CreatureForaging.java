/*
 * Shared steps for mobs that pick up dropped food. nearest finds the closest accepted item,
 * inReach tests whether one is close enough to take, and approach paths toward it. All of them
 * rely on available, which rejects items that are null, dead, on another level, on pickup delay,
 * rejected by the predicate, out of radius or out of sight.
 */
package com.valdeno.entity.ecosystem.system;

import java.util.function.Predicate;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;

public final class CreatureForaging {
    private CreatureForaging() {}

    public static boolean available(PathfinderMob mob, ItemEntity item,
                                    Predicate<ItemStack> ingredient, double radius) {
        // A null item gives false, so callers may pass a remembered item that is gone.
        return item != null && item.isAlive() && item.level() == mob.level()
                && !item.hasPickUpDelay() && ingredient.test(item.getItem())
                && mob.distanceToSqr(item) <= radius * radius && mob.hasLineOfSight(item);
    }

    public static ItemEntity nearest(PathfinderMob mob, double radius,
                                     Predicate<ItemStack> ingredient) {
        ItemEntity nearest = null;
        // The comparison is strict, so an item exactly at the radius passes available but is not
        // picked. With radius 4, an item at squared distance 16 is skipped.
        double best = radius * radius;
        for (ItemEntity item : mob.level().getEntitiesOfClass(ItemEntity.class,
                mob.getBoundingBox().inflate(radius),
                candidate -> available(mob, candidate, ingredient, radius))) {
            double distance = mob.distanceToSqr(item);
            if (distance < best) { best = distance; nearest = item; }
        }
        return nearest;
    }

    public static boolean inReach(PathfinderMob mob, ItemEntity item,
                                  Predicate<ItemStack> ingredient, double reach) {
        // Adds a vertical limit of 1.25 blocks, so an item two blocks up fails even when it is
        // within reach.
        return available(mob, item, ingredient, reach)
                && Math.abs(mob.getY() - item.getY()) <= 1.25;
    }

    public static boolean approach(PathfinderMob mob, ItemEntity item, double speed) {
        // Accuracy 0 asks for a path to the item's own block; a path that only gets near it
        // reports canReach false and is not followed.
        Path path = mob.getNavigation().createPath(item, 0);
        return path != null && path.canReach() && mob.getNavigation().moveTo(path, speed);
    }
}
