/*
 * Checks that boss state survives a save and load round trip. reload writes an entity to a tag,
 * loads it into the level TestWorld.level() returns and adds it there, so every check after a
 * reload runs on the loaded copy. One test follows a Bastion killed in mid-fight through the rest
 * of its death and its loot, across two reloads. The other checks that a wounded Tide keeps its
 * health and phase and does not replay its phase change on load.
 */
package com.valdeno.entity.combat;

import static com.valdeno.entity.combat.Bosses.hatch;
import static com.valdeno.entity.combat.Bosses.player;
import static com.valdeno.entity.combat.Bosses.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.valdeno.TestWorld;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.bastion.BastionRegistration;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tide.TideRegistration;
import com.valdeno.item.ValdenoItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class BossSaveTest {
    /**
     * Saving happens before loading, so the copy carries whatever state the original had at the
     * moment of the call. The copy must be added with addFreshEntity before it ticks.
     */
    private static <T extends Entity> T reload(EntityType<T> type, T entity) {
        ServerLevel level = TestWorld.level();
        T loaded = TestWorld.load(level, type, TestWorld.saved(entity));
        level.addFreshEntity(loaded);
        return loaded;
    }

    @Test
    void aDyingBastionReloadedFinishesItsDeathAndDropsItsLootOnce() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "BastionSaver", 0.5, 8.5);
        BastionEntity boss = hatch(level, player, ValdenoItems.BASTION_SPAWN_EGG, BastionEntity.class);
        // This hit leaves the boss at zero health; the loaded copy reports 0. The 30 ticks that
        // follow run part of the death before the save.
        boss.hurtServer(level, level.damageSources().playerAttack(player), 360);
        TestWorld.tick(level, 30);

        BastionEntity loaded = reload(BastionRegistration.BASTION, boss);
        ServerLevel second = (ServerLevel) loaded.level();
        assertEquals("death", loaded.poseName());
        assertEquals(0, loaded.getHealth());
        // The death keeps running after the reload. After 37 ticks nothing has dropped yet, and
        // the 38th tick yields exactly two item entities and removes the boss.
        TestWorld.tick(second, 37);
        assertEquals(List.of(), Bosses.drops(second));
        TestWorld.tick(second, 1);
        assertEquals(2, Bosses.drops(second).size());
        assertTrue(loaded.isRemoved());

        // Reloading the already removed boss must not run its death again. Two ticks later no
        // items lie in its level and it stays removed, so the loot drops only once.
        BastionEntity again = reload(BastionRegistration.BASTION, loaded);
        TestWorld.tick((ServerLevel) again.level(), 2);
        assertEquals(List.of(), Bosses.drops((ServerLevel) again.level()));
        assertTrue(again.isRemoved());
    }

    @Test
    void aWoundedTideCallerReloadedKeepsItsHealthAndDoesNotReplayItsPhaseChange() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "TideSaver", 0.5, 3.5);
        TideEntity tide = hatch(level, player, ValdenoItems.TIDE_SPAWN_EGG, TideEntity.class);
        // 45 ticks let the Tide engage before its health is cut to 70.
        TestWorld.tick(level, 45);
        tide.setHealth(70);

        TideEntity loaded = reload(TideRegistration.BASTION, tide);
        ServerLevel second = (ServerLevel) loaded.level();
        // A player with the same name is placed in the reloaded copy's level. The Tide therefore
        // has someone to fight, which gives meaning to the absence of a phase change.
        player(second, "TideSaver", 0.5, 3.5);
        assertEquals(70, loaded.getHealth());
        // Phase 3 comes straight from the saved data at health 70. The "idle" pose shows that no
        // transition is running at load time.
        assertEquals(3, loaded.combatPhase());
        assertEquals("idle", loaded.poseName());
        // The pose is watched for 40 ticks. A false result from tickUntil means "phase_transition"
        // was never entered.
        assertFalse(tickUntil(second, 40, () -> loaded.poseName().equals("phase_transition")));
    }
}
