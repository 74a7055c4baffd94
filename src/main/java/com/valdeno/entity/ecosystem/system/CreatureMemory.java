/*
 * Per-creature state: a home, the last danger point, and hunger, energy and stress on 0..100,
 * where high hunger means well fed. danger raises stress and opens an alert window. Each update
 * call steps the needs once and shrinks that window, clearing the danger point when it closes.
 * write and read persist the home and needs, but not the danger state.
 */
package com.valdeno.entity.ecosystem.system;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class CreatureMemory {
    private BlockPos home;
    private Vec3 lastDanger;
    private int alertTicks;
    private int hunger = 80;
    private int energy = 90;
    private int stress;

    public BlockPos home() { return home; }
    /**
     * Only the first home sticks; later calls are ignored until read resets it.
     */
    public void establishHome(BlockPos pos) { if (home == null) home = pos.immutable(); }
    public Vec3 lastDanger() { return lastDanger; }
    public int hunger() { return hunger; }
    public int energy() { return energy; }
    public int stress() { return stress; }
    public boolean needsRest() { return energy < 30; }
    public boolean needsFood() { return hunger < 45; }

    public void danger(Vec3 origin, int ticks) {
        lastDanger = origin;
        // Keeps the longer of the current and new alert, capped at 400: with 150 left, a 500-tick
        // danger gives 400.
        alertTicks = Math.max(alertTicks, Math.min(ticks, 400));
        stress = Math.min(100, stress + 30);
    }

    public void update(boolean moving, boolean grazing, boolean resting) {
        // Each call removes 100 alert ticks, so a 400-tick alert clears lastDanger on the fourth
        // call.
        if (alertTicks > 0) alertTicks = Math.max(0, alertTicks - 100);
        if (alertTicks == 0) lastDanger = null;
        stress = Math.max(0, stress - (resting ? 6 : 2));
        hunger = Mth.clamp(hunger + (grazing ? 12 : -1), 0, 100);
        // Resting outranks moving: resting gives +9, otherwise moving gives -2 and standing gives
        // +1.
        energy = Mth.clamp(energy + (resting ? 9 : moving ? -2 : 1), 0, 100);
    }

    public void feed() { hunger = Math.min(100, hunger + 28); }
    public void feedSmall() { hunger = Math.min(100, hunger + 10); }

    public void write(ValueOutput view) {
        if (home != null) {
            view.putBoolean("WBHasHome", true);
            view.putInt("WBHomeX", home.getX());
            view.putInt("WBHomeY", home.getY());
            view.putInt("WBHomeZ", home.getZ());
        }
        view.putInt("WBHunger", hunger);
        view.putInt("WBEnergy", energy);
        view.putInt("WBStress", stress);
    }

    /**
     * Missing keys fall back to the field defaults, values are clamped to 0..100, and home is
     * restored only when its flag was written.
     */
    public void read(ValueInput view) {
        home = null;
        if (view.getBooleanOr("WBHasHome", false)) {
            int x = view.getIntOr("WBHomeX", 0);
            int y = view.getIntOr("WBHomeY", 64);
            int z = view.getIntOr("WBHomeZ", 0);
            home = new BlockPos(x, y, z);
        }
        hunger = Mth.clamp(view.getIntOr("WBHunger", 80), 0, 100);
        energy = Mth.clamp(view.getIntOr("WBEnergy", 90), 0, 100);
        stress = Mth.clamp(view.getIntOr("WBStress", 0), 0, 100);
        // Danger is not stored, so a reloaded creature starts with no alert.
        lastDanger = null;
        alertTicks = 0;
    }
}
