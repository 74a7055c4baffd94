// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A player's item cooldowns, one per item, counted in the owner's ticks. */
public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    /** The part of the cooldown still to run, 1 just after it started and 0 once over. */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        CooldownInstance cooldown = cooldowns.get(stack.getItem());
        if (cooldown == null) return 0.0F;
        float total = cooldown.endTime - cooldown.startTime;
        float left = cooldown.endTime - (tickCount + partialTick);
        return Math.clamp(left / total, 0.0F, 1.0F);
    }

    /** Starts (or restarts) the stack's item cooldown; zero or fewer ticks clears it. */
    public void addCooldown(ItemStack stack, int ticks) {
        if (ticks <= 0) {
            cooldowns.remove(stack.getItem());
        } else {
            cooldowns.put(stack.getItem(), new CooldownInstance(tickCount, tickCount + ticks));
        }
    }

    /** One tick of the owner; ended cooldowns are dropped. */
    public void tick() {
        tickCount++;
        for (Iterator<CooldownInstance> it = cooldowns.values().iterator(); it.hasNext(); ) {
            if (it.next().endTime <= tickCount) it.remove();
        }
    }

    private record CooldownInstance(int startTime, int endTime) {
    }
}
