// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();
    // Which running goal holds each flag.
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        this.entries.add(new Entry(priority, goal));
    }

    /**
     * One selection pass: running goals that may no longer run stop, then idle goals whose
     * canUse() holds start when every flag they need is free or held by an interruptible goal
     * of a higher priority number (which is stopped), then the running goals tick.
     */
    public void tick() {
        for (Entry entry : this.entries) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                this.stop(entry);
            }
        }
        for (Entry entry : this.entries) {
            if (entry.running || !this.flagsAvailableFor(entry) || !entry.goal.canUse()) {
                continue;
            }
            for (Goal.Flag flag : entry.goal.getFlags()) {
                Entry holder = this.lockedFlags.get(flag);
                if (holder != null && holder != entry) this.stop(holder);
                this.lockedFlags.put(flag, entry);
            }
            entry.running = true;
            entry.goal.start();
        }
        for (Entry entry : this.entries) {
            if (entry.running) entry.goal.tick();
        }
    }

    private boolean flagsAvailableFor(Entry entry) {
        for (Goal.Flag flag : entry.goal.getFlags()) {
            Entry holder = this.lockedFlags.get(flag);
            if (holder != null && !(holder.goal.isInterruptable() && entry.priority < holder.priority)) return false;
        }
        return true;
    }

    private void stop(Entry entry) {
        if (!entry.running) return;
        entry.running = false;
        entry.goal.stop();
        this.lockedFlags.values().removeIf(holder -> holder == entry);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
