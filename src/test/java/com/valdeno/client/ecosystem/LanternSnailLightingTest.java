/*
 * Places a lantern snail at the origin of a joined client level and checks the block light that
 * LanternSnailLighting adds to a fully dark packed light value. The light follows the snail when
 * it moves, and the sections around its new spot are marked dirty. The old spot goes dark again,
 * and once the snail is discarded no light is added anywhere.
 */
package com.valdeno.client.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.ecosystem.EcosystemRegistration;
import com.valdeno.entity.ecosystem.LanternSnailEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

public class LanternSnailLightingTest {
    /**
     * Block light 0 and sky light 15, so any block light the snail adds shows up on its own.
     */
    private static final int DARK = LightCoordsUtil.pack(0, 15);

    /** A lantern snail at the origin of a new client level (the client started), one client tick after it loaded. */
    public static LanternSnailEntity snailAtTheOrigin() {
        ClientWorld.join(TestWorld.player(TestWorld.level(), 0.5, 0.5));
        ClientLevel level = Minecraft.getInstance().level;
        LanternSnailEntity snail = EcosystemRegistration.LANTERN_SNAIL.create(level, EntitySpawnReason.LOAD);
        snail.setPos(0.5, 64, 0.5);
        level.addFreshEntity(snail);
        // One client tick after the snail is added is needed before its light is seen.
        ClientWorld.tick(1);
        return snail;
    }

    @Test
    void aSnailNearThePlayerLightsTheSectionsAroundItWhereverItGoesUntilItLeaves() {
        LanternSnailEntity snail = snailAtTheOrigin();
        ClientLevel level = Minecraft.getInstance().level;
        // A block three blocks from the snail reads block light 9.
        assertEquals(9, LightCoordsUtil.block(LanternSnailLighting.illuminate(level, new BlockPos(3, 64, 0), DARK)));

        snail.setPos(40.5, 64, 0.5);
        ClientWorld.tick(5);
        // The snail now stands at block x 40, which is in section 2. Section 3 is one of the
        // sections around it at height section 4 (blocks 64 to 79), so that section must be
        // redrawn.
        assertTrue(level.dirtySections().contains(SectionPos.asLong(3, 4, 0)));
        assertEquals(9, LightCoordsUtil.block(LanternSnailLighting.illuminate(level, new BlockPos(43, 64, 0), DARK)));
        // Nothing is added at the old spot, so the value comes back as DARK unchanged.
        assertEquals(DARK, LanternSnailLighting.illuminate(level, new BlockPos(3, 64, 0), DARK));

        snail.discard();
        // Two client ticks after the discard, the snail's light is gone from its last spot too.
        ClientWorld.tick(2);
        assertEquals(DARK, LanternSnailLighting.illuminate(level, new BlockPos(43, 64, 0), DARK));
    }
}
