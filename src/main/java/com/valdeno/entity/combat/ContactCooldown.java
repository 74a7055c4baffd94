/*
 * Tracks, per victim id, the earliest age when contact damage may land again; ready compares ages,
 * and accepted records age plus delay.
 */
package com.valdeno.entity.combat;

import java.util.HashMap;
import java.util.Map;

public final class ContactCooldown {
    private final Map<Integer, Integer> nextHit = new HashMap<>();

    public boolean ready(int victim, int age) {
        return age >= nextHit.getOrDefault(victim, 0);
    }

    public void accepted(int victim, int age, int delay) {
        nextHit.put(victim, age + delay);
    }
}
