/*
 * Makes a mob walk toward a nearby player who holds an item from a configured item tag, and lets
 * that player feed it. The owner calls tick once per server tick. Each call re-checks the chosen
 * player, searches for a new one every 10 ticks and re-paths every 10 ticks. It gives up after
 * three path failures in a row. feed handles the hand interaction: it uses one item and heals the
 * mob on a 200-tick cooldown held in feedTicks, which tick counts down.
 */
package com.valdeno.entity.ecosystem.system;

import com.valdeno.ValdenoMod;

import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class FoodAttraction {
    private final TagKey<Item> food;
    private Player visitor;
    private int scanTicks;
    private int routeTicks;
    private int feedTicks;
    private int failures;
    private boolean routed;
    public FoodAttraction(String tag) { food = TagKey.create(Registries.ITEM, ValdenoMod.id(tag)); }
    public boolean accepts(ItemStack stack) { return stack.is(food); }
    public boolean holdsFood(Player player) { return accepts(player.getMainHandItem()) || accepts(player.getOffhandItem()); }
    /**
     * Returns true while a valid visitor is being followed or waited beside. It returns false when
     * attraction is disallowed, the mob has no AI, no visitor is found, or a path fails for the
     * third time in a row; that last case also delays the next search by 40 ticks.
     */
    public boolean tick(ServerLevel world, Mob owner, boolean allowed, double speed, Predicate<Player> boundary) {
        // The cooldowns count down before the early exit below, so the feeding cooldown keeps
        // running even while attraction is switched off.
        if (feedTicks > 0) feedTicks--;
        if (routeTicks > 0) routeTicks--;
        if (!allowed || owner.isNoAi()) { cancel(owner); return false; }
        if (visitor != null && !valid(owner, visitor, boundary)) cancel(owner);
        // scanTicks starts at 0, so the first tick searches at once.
        if (--scanTicks <= 0) {
            scanTicks = 10;
            if (visitor == null) visitor = world.getNearestPlayer(owner.getX(), owner.getY(), owner.getZ(), 10, p -> p instanceof Player player && valid(owner, player, boundary));
        }
        if (visitor == null) return false;
        owner.getLookControl().setLookAt(visitor, 25, 20);
        // 6.25 is 2.5 blocks squared. Inside that range the mob stops and stays, and the failure
        // count resets.
        if (owner.distanceToSqr(visitor) <= 6.25D) {
            owner.getNavigation().stop(); routed = false; failures = 0;
        } else if (routeTicks == 0) {
            routeTicks = 10;
            if (owner.getNavigation().moveTo(visitor, speed)) { routed = true; failures = 0; }
            else if (++failures >= 3) { cancel(owner); scanTicks = 40; return false; }
        }
        return true;
    }
    private boolean valid(Mob owner, Player player, Predicate<Player> boundary) {
        // The 100.0 squared limit matches the 10-block search radius. A player who steps beyond
        // it, starts sprinting or puts the food away is dropped on the next tick.
        return player.isAlive() && !player.isSpectator() && player.level() == owner.level() && !player.isSprinting()
            && holdsFood(player) && owner.distanceToSqr(player) <= 100.0D && owner.hasLineOfSight(player) && boundary.test(player);
    }
    public void cancel(Mob owner) { if (routed) owner.getNavigation().stop(); routed = false; visitor = null; failures = 0; }
    public InteractionResult feed(Mob owner, Player player, InteractionHand hand, boolean allowed) {
        if (!accepts(player.getItemInHand(hand)) || !allowed || !owner.isAlive()) return InteractionResult.PASS;
        // On the client, or during the cooldown, SUCCESS is still returned, so the interaction is
        // used up without feeding again.
        if (owner.level() instanceof ServerLevel world && feedTicks == 0) {
            player.getItemInHand(hand).consume(1, player); owner.heal(2.0F); feedTicks = 200;
            world.sendParticles(ParticleTypes.HAPPY_VILLAGER, owner.getX(), owner.getY() + owner.getBbHeight() * .6D, owner.getZ(), 3, .15, .15, .15, 0);
        }
        return InteractionResult.SUCCESS;
    }
}
