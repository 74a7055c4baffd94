/*
 * Checks the boss-testing tag. A creative player carrying BossTesting.CREATIVE_TEST_TAG becomes a
 * Bastion's target and wakes it to "awaken", yet a tide capture against them returns null.
 * Creative players without the tag, and spectators even with it, are never targeted, so the boss
 * stays in "sleep".
 */
package com.valdeno.entity.bastion;

import static com.valdeno.entity.combat.Bosses.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.valdeno.TestWorld;
import com.valdeno.entity.tide.TideEffectEntity;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tide.TideRegistration;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class BossTestingTest {
    @Test
    void aTaggedCreativeTesterIsTargetedButNeverCaught() {
        ServerLevel level = TestWorld.level();
        ServerPlayer tester = player(level, "BossTester", 0.5, 5.5);
        tester.setGameMode(GameType.CREATIVE);
        tester.addTag(BossTesting.CREATIVE_TEST_TAG);
        BastionEntity boss = TestWorld.spawn(level, BastionRegistration.BASTION, 0.5, 0.5);
        TestWorld.tick(level, 10);
        assertSame(tester, boss.getTarget());
        assertEquals("awaken", boss.poseName());

        TideEntity tide = TestWorld.spawn(level, TideRegistration.BASTION, 8.5, 0.5);
        // capture returns null instead of an effect entity, so the tagged tester can draw the
        // boss's attention but is never held.
        assertNull(TideEffectEntity.capture(level, tide, tester));
    }

    @Test
    void untaggedCreativePlayersAndSpectatorsAreLeftAlone() {
        ServerLevel level = TestWorld.level();
        player(level, "Builder", 0.5, 5.5).setGameMode(GameType.CREATIVE);
        ServerPlayer watcher = player(level, "Watcher", 0.5, -5.5);
        watcher.setGameMode(GameType.SPECTATOR);
        watcher.addTag(BossTesting.CREATIVE_TEST_TAG);
        BastionEntity boss = TestWorld.spawn(level, BastionRegistration.BASTION, 0.5, 0.5);
        // 40 ticks is four times the 10 that woke the boss in the tagged case, so the null target
        // shows that neither player counts.
        TestWorld.tick(level, 40);
        assertNull(boss.getTarget());
        assertEquals("sleep", boss.poseName());
    }
}
