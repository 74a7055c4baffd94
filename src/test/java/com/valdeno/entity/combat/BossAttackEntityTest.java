/*
 * Checks BossAttackEntity spawns for wind attacks. A downburst centred at the origin hits a player
 * three blocks out once, at age 30, for 12. An unknown kind throws before any entity is added. A
 * stone wall between the centre and the player stops the hit. The wind boss spawns at x 20.5, away
 * from the player.
 */
package com.valdeno.entity.combat;

import static com.valdeno.entity.combat.Bosses.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valdeno.TestWorld;
import com.valdeno.entity.wind.WindEntity;
import com.valdeno.entity.wind.WindRegistration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BossAttackEntityTest {
    @Test
    void aDownburstStrikesAPlayerThreeBlocksOutForTwelveAtAgeThirty() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "DownburstFoe", 3.5, 0.5);
        WindEntity wind = TestWorld.spawn(level, WindRegistration.BASTION, 20.5, 0.5);
        BossAttackEntity.spawn(level, wind, "wind_downburst", new Vec3(0.5, 64, 0.5), Vec3.ZERO);
        // Health stays at 20 through 29 ticks, the 30th tick deals 12 (20 to 8), and 3 more ticks
        // show that the downburst strikes only once.
        TestWorld.tick(level, 29);
        assertEquals(20, player.getHealth());
        TestWorld.tick(level, 1);
        assertEquals(8, player.getHealth());
        TestWorld.tick(level, 3);
        assertEquals(8, player.getHealth());
    }

    @Test
    void anUnknownKindIsRefusedBeforeAnythingIsMade() {
        ServerLevel level = TestWorld.level();
        WindEntity wind = TestWorld.spawn(level, WindRegistration.BASTION, 0.5, 0.5);
        assertThrows(IllegalArgumentException.class, () -> BossAttackEntity.spawn(level, wind, "wind_hail", wind.position(), Vec3.ZERO));
        // The 60 × 100 × 60 box holds only the wind boss, so the refused spawn left nothing
        // behind.
        assertEquals(1, level.getEntitiesOfClass(Entity.class, new AABB(-30, 0, -30, 30, 100, 30)).size());
    }

    @Test
    void aWallShieldsItsVictim() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "ShieldedFoe", 3.5, 0.5);
        // The wall sits at x 2, from y 64 to 66 and z -2 to 2, between the centre at x 0.5 and the
        // player at x 3.5. 34 ticks is past the tick-30 strike of the first test.
        for (int y = 64; y < 67; y++) {
            for (int z = -2; z <= 2; z++) level.setBlock(new BlockPos(2, y, z), Blocks.STONE.defaultBlockState(), 3);
        }
        WindEntity wind = TestWorld.spawn(level, WindRegistration.BASTION, 20.5, 0.5);
        BossAttackEntity.spawn(level, wind, "wind_downburst", new Vec3(0.5, 64, 0.5), Vec3.ZERO);
        TestWorld.tick(level, 34);
        assertEquals(20, player.getHealth());
    }
}
