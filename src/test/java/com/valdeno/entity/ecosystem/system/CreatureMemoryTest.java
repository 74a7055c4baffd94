/*
 * Tests CreatureMemory as a plain object with no world around it. It covers which home is kept,
 * how danger stress is capped and fades, how hunger and energy move under the three update flags,
 * and a write/read round trip through tag storage. Every test builds its own instance, so each
 * expected number follows only from the calls made in that test.
 */
package com.valdeno.entity.ecosystem.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CreatureMemoryTest {
    @Test
    void theFirstHomeSticks() {
        CreatureMemory memory = new CreatureMemory();
        // Only the first establishHome call takes effect, and the later position is ignored.
        memory.establishHome(new BlockPos(1, 64, 2));
        memory.establishHome(new BlockPos(9, 64, 9));
        assertEquals(new BlockPos(1, 64, 2), memory.home());
    }

    @Test
    void dangerAlertsAndStressFadeOverUpdates() {
        CreatureMemory memory = new CreatureMemory();
        Vec3 origin = new Vec3(3, 64, 3);
        // An input of 999 and three more 50s all leave stress at 100, so stress is capped there.
        memory.danger(origin, 999);
        memory.danger(origin, 50);
        memory.danger(origin, 50);
        memory.danger(origin, 50);
        assertEquals(100, memory.stress());
        for (int update = 0; update < 3; update++) memory.update(false, false, false);
        assertEquals(origin, memory.lastDanger());
        // The three all-false updates keep the danger origin. This fourth update, with the last
        // flag set, clears it, and by now stress has dropped from 100 to 88.
        memory.update(false, false, true);
        assertNull(memory.lastDanger());
        assertEquals(88, memory.stress());
    }

    @Test
    void needsRiseAndFallWithWhatTheCreatureDoes() {
        CreatureMemory memory = new CreatureMemory();
        memory.update(false, false, true);
        assertEquals(99, memory.energy());
        assertEquals(79, memory.hunger());
        // With the first two flags set, one update costs 2 energy (99 to 97) and raises hunger by
        // 12 (79 to 91).
        memory.update(true, true, false);
        assertEquals(97, memory.energy());
        assertEquals(91, memory.hunger());
        // Thirty-four more updates of this kind cross the rest threshold first, and the food
        // threshold needs thirty more.
        for (int update = 0; update < 34; update++) memory.update(true, false, false);
        assertTrue(memory.needsRest());
        assertFalse(memory.needsFood());
        for (int update = 0; update < 30; update++) memory.update(true, false, false);
        assertTrue(memory.needsFood());
        memory.feed();
        memory.feedSmall();
        assertEquals(65, memory.hunger());
    }

    @Test
    void savedMemoryLoadsClampedAndCalm() {
        CreatureMemory memory = new CreatureMemory();
        memory.establishHome(new BlockPos(-4, 70, 12));
        memory.danger(Vec3.ZERO, 100);
        TagValueOutput output = new TagValueOutput();
        memory.write(output);
        CreatureMemory loaded = new CreatureMemory();
        // After the round trip the home comes back unchanged, but stress comes back as 30 rather
        // than 100 and the danger origin is dropped.
        loaded.read(new TagValueInput(output.buildResult()));
        assertEquals(new BlockPos(-4, 70, 12), loaded.home());
        assertEquals(30, loaded.stress());
        assertNull(loaded.lastDanger());

        CompoundTag odd = new CompoundTag();
        odd.putInt("WBHunger", 250);
        odd.putInt("WBEnergy", -5);
        // Reading a tag with no home clears the home loaded before, so read replaces state instead
        // of merging it. Out-of-range hunger of 250 and energy of -5 are clamped to 100 and 0.
        loaded.read(new TagValueInput(odd));
        assertNull(loaded.home());
        assertEquals(100, loaded.hunger());
        assertEquals(0, loaded.energy());
    }
}
