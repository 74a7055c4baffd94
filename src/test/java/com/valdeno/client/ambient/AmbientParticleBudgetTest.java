/*
 * Exercises the per-world slot budget for ambient particle kinds. Apparitions fill after four
 * claims and rainbows after one. A released ticket frees its slot at once, a claim's last argument
 * makes it expire through tick calls, and a different world object gets its own budget.
 */
package com.valdeno.client.ambient;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AmbientParticleBudgetTest {
    @Test
    void eachKindHoldsItsSlotsUntilReleasedExpiredOrTheWorldChanges() {
        Object world = new Object();
        AmbientParticleBudget.Ticket first = AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.APPARITION, 80);
        // The first ticket plus these three fill the four apparition slots, so the fifth claim
        // below gets null.
        for (int i = 0; i < 3; i++) assertNotNull(AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.APPARITION, 80));
        assertNull(AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.APPARITION, 80));
        assertNotNull(AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.RAINBOW, 10));
        assertNull(AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.RAINBOW, 10));

        AmbientParticleBudget.release(first);
        assertNotNull(AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.APPARITION, 80));
        // A rainbow claimed for 10 is still held after these 11 ticks and is freed by the 12th
        // tick below. The apparitions claimed for 80 stay held.
        for (int i = 0; i < 11; i++) AmbientParticleBudget.tick(world);
        assertNull(AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.RAINBOW, 10));
        AmbientParticleBudget.tick(world);
        assertNotNull(AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.RAINBOW, 10));

        // The four apparition slots are full again: three of the first claims plus the one taken
        // after the release.
        assertNull(AmbientParticleBudget.claim(world, AmbientParticleBudget.Kind.APPARITION, 80));
        assertNotNull(AmbientParticleBudget.claim(new Object(), AmbientParticleBudget.Kind.APPARITION, 80));
    }
}
