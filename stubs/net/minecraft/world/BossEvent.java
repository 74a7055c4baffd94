// Stand-in for Minecraft's net.minecraft.world.BossEvent, written for Valdeno: only the members the mod calls.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/** A boss bar: its name, progress (0..1), colour and style. */
public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public enum BossBarColor {
        BLUE,
        GREEN,
        YELLOW
    }

    public enum BossBarOverlay {
        NOTCHED_10
    }
}
