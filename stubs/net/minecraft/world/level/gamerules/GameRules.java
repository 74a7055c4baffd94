// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/** A level's game rule values; a rule never set holds its default. */
public class GameRules {
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mob_griefing", true);
    public static final GameRule<Boolean> MOB_DROPS = new GameRule<>("mob_drops", true);
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object value = values.get(rule);
        return value == null ? rule.defaultValue() : (T) value;
    }

    // The game sets rules through a command with the server at hand; tests set them here.
    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
