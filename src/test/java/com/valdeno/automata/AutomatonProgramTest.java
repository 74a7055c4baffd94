/*
 * Checks AutomatonProgram parsing and editing as plain values. Text must name the opcodes exactly,
 * separated by bare commas, and hold at most 18 steps. An edit returns a new program, or the same
 * instance when its index or the size limit rules it out.
 */
package com.valdeno.automata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.valdeno.automata.AutomatonProgram.Opcode;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class AutomatonProgramTest {
    static String steps(int count) {
        // Builds a routine text of count WAIT steps, used to probe the 18-step limit.
        return String.join(",", Collections.nCopies(count, "WAIT"));
    }

    @Test
    void parseTakesOnlyExactNamesUpToTheLimit() {
        assertEquals(2, AutomatonProgram.parse("WAIT,PICKUP").size());
        assertEquals(18, AutomatonProgram.parse(steps(18)).size());
        // Lowercase, a trailing comma, a space after a comma, 19 steps, empty text and null each
        // parse to an empty program rather than failing.
        for (String bad : new String[] {"wait", "WAIT,", "WAIT, PICKUP", steps(19), "", null}) {
            assertEquals(0, AutomatonProgram.parse(bad).size(), bad);
        }
        AutomatonProgram program = AutomatonModulePresets.forModule(3);
        assertEquals(program.steps(), AutomatonProgram.parse(program.encode()).steps());
    }

    @Test
    void editsStayInRangeAndUnderTheLimit() {
        AutomatonProgram program = AutomatonProgram.parse("FOLLOW,WAIT,RETURN");
        // Each edit is made on the unchanged original, so inserting at index 3 of three steps
        // appends, and moveDown(1) swaps steps 1 and 2.
        assertEquals("FOLLOW,WAIT,RETURN,GUARD", program.insert(3, Opcode.GUARD).encode());
        assertEquals("FOLLOW,WAIT,WAIT,RETURN", program.duplicate(1).encode());
        assertEquals("FOLLOW,RETURN,WAIT", program.moveDown(1).encode());
        assertEquals("FOLLOW,RETURN", program.remove(1).encode());
        // An index past the end or before the start, and a move off either end, each return the
        // same instance.
        for (AutomatonProgram same : new AutomatonProgram[] {program.insert(4, Opcode.GUARD), program.insert(-1, Opcode.GUARD),
                program.remove(3), program.moveUp(0), program.moveDown(2), program.duplicate(3)}) {
            assertSame(program, same);
        }
        AutomatonProgram full = AutomatonProgram.parse(steps(18));
        // A full program refuses to grow by returning itself, while shrinking still works.
        assertSame(full, full.append(Opcode.GUARD));
        assertSame(full, full.insert(0, Opcode.GUARD));
        assertSame(full, full.duplicate(0));
        assertEquals(17, full.removeLast().size());
    }
}
