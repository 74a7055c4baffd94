// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRule, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gamerules;

/** One game rule: its id and the value a fresh level starts with. */
public final class GameRule<T> {
    private final T defaultValue;

    GameRule(String id, T defaultValue) {
        this.defaultValue = defaultValue;
    }

    T defaultValue() {
        return defaultValue;
    }
}
