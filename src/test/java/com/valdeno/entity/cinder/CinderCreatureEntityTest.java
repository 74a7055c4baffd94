/*
 * Checks the melee timings of the Tocon and Guardian cinder creatures, the Guardian's eruption on
 * its third attack, and the limits on whom they target. untilPose waits for a named pose, and each
 * test then counts the ticks from that pose to the tick where damage lands.
 */
package com.valdeno.entity.cinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

class CinderCreatureEntityTest {
    /**
     * Ticks up to 200 times and fails the test if the pose is still not reached.
     */
    private static void untilPose(ServerLevel level, CinderCreatureEntity cinder, String pose) {
        for (int i = 0; i < 200 && !cinder.poseName().equals(pose); i++) TestWorld.tick(level, 1);
        assertEquals(pose, cinder.poseName());
    }

    @Test
    void toconLungesForFive() {
        ServerLevel level = TestWorld.level();
        CinderCreatureEntity tocon = TestWorld.spawn(level, CinderRegistration.TOCON, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        untilPose(level, tocon, "lunge");
        // The lunge lands on the eighth tick after the pose is seen and takes 5 health, from 20 to
        // 15. After 16 more ticks the Tocon is idle again.
        TestWorld.tick(level, 7);
        assertEquals(20, player.getHealth(), 1.0E-6);
        TestWorld.tick(level, 1);
        assertEquals(15, player.getHealth(), 1.0E-6);
        TestWorld.tick(level, 16);
        assertEquals("idle", tocon.poseName());
    }

    @Test
    void guardianSlamsForTenAndEveryThirdAttackErupts() {
        ServerLevel level = TestWorld.level();
        CinderCreatureEntity guardian = TestWorld.spawn(level, CinderRegistration.GUARDIAN, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 3.5, 0.5);
        // In each of two slams, 10 damage has landed 20 ticks after the pose. Health is then
        // refilled, and 24 more ticks pass before waiting for the next pose.
        for (int slam = 0; slam < 2; slam++) {
            untilPose(level, guardian, "slam");
            TestWorld.tick(level, 20);
            assertEquals(10, player.getHealth(), 1.0E-6);
            player.setHealth(20);
            TestWorld.tick(level, 24);
        }
        // The third attack is the eruption, which deals no damage here but applies weakness and
        // slowness.
        untilPose(level, guardian, "eruption");
        TestWorld.tick(level, 20);
        assertEquals(20, player.getHealth(), 1.0E-6);
        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        assertTrue(player.hasEffect(MobEffects.SLOWNESS));
    }

    @Test
    void leavesCreativePlayersAloneAndDropsTargetsFarFromHome() {
        ServerLevel level = TestWorld.level();
        CinderCreatureEntity tocon = TestWorld.spawn(level, CinderRegistration.TOCON, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        // A creative player 2 blocks away is neither attacked nor hurt over 60 ticks, and the
        // Tocon stays idle.
        player.setGameMode(GameType.CREATIVE);
        TestWorld.tick(level, 60);
        assertEquals("idle", tocon.poseName());
        assertEquals(20, player.getHealth(), 1.0E-6);

        player.setGameMode(GameType.SURVIVAL);
        // Back in survival, the player hits the Tocon from x 40.5. Within 200 ticks it drops the
        // target and stays below x 8, near where it spawned at x 0.5.
        player.setPos(40.5, 64, 0.5);
        player.attack(tocon);
        TestWorld.tick(level, 200);
        assertNull(tocon.getTarget());
        assertTrue(tocon.getX() < 8, "x " + tocon.getX());
    }
}
