/*
 * Drives Tocón mobs through ticked test levels and checks what they visibly do: bringing gathered
 * seeds home, crafting dropped logs at a table only under the mob-griefing rule, stacking into a
 * tree at night, healing, copying a crouch, taking role poses in rain, walking home, and keeping
 * their state across a save and load. Each test builds a new level through TestWorld, spawns
 * entities at block centres, then advances time in loops capped at a tick limit that stop as soon
 * as the awaited state appears, so a slow behaviour fails an assertion instead of hanging. Private
 * helpers drop items, list nearby items, collect tree levels, run a healing trial, time a walk
 * home and reload an entity.
 */
package com.valdeno.entity.tocon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.automata.AutomatonEntity;
import com.valdeno.automata.AutomatonRegistration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ToconEntityTest {
    /**
     * Spawns a stack at height 64 and clears the random starting velocity the ItemEntity
     * constructor gives, so the item stays near the chosen x and z and the distances in the tests
     * hold.
     */
    private static ItemEntity drop(ServerLevel level, double x, double z, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, x, 64, z, stack);
        item.setDeltaMovement(0, 0, 0);
        level.addFreshEntity(item);
        return item;
    }

    /**
     * Lists item entities in a box reaching 30 blocks each way from the origin on x and z and from
     * y 50 to 80, which covers every spawn spot and home used here.
     */
    private static List<ItemEntity> items(ServerLevel level) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(-30, 50, -30, 30, 80, 30));
    }

    @Test
    void foragerGathersSeedsAndDropsThemAtHome() {
        ServerLevel level = TestWorld.level();
        TestWorld.walls(level, 3, Blocks.STONE);
        ToconEntity forager = TestWorld.spawn(level, ToconRegistration.FORAGER, 0.5, 0.5);
        ItemEntity seeds = drop(level, 2.5, 0.5, new ItemStack(Items.WHEAT_SEEDS, 10));
        // The post-increment in the condition lets at most 600 ticks pass while waiting for the
        // first stored seed.
        int ticks = 0;
        while (forager.storedSeedCount() == 0 && ticks++ < 600) TestWorld.tick(level, 1);
        // Exactly one seed is taken from the stack of 10, which leaves 9 lying on the ground.
        assertEquals(1, forager.storedSeedCount());
        assertEquals(9, seeds.getItem().getCount());
        // Waits up to 6000 ticks for any item carrying the seed-deposit tag; the deposit must hold
        // 8 seeds, the forager's store must be empty, and the deposit must lie within 3 blocks of
        // home, a squared distance of at most 9.
        for (int i = 0; i < 6000 && items(level).stream().noneMatch(e -> e.entityTags().contains("valdeno:tocon_seed_deposit")); i++) TestWorld.tick(level, 1);
        ItemEntity deposit = items(level).stream().filter(e -> e.entityTags().contains("valdeno:tocon_seed_deposit")).findFirst().orElseThrow();
        assertEquals(8, deposit.getItem().getCount());
        assertEquals(0, forager.storedSeedCount());
        assertTrue(deposit.blockPosition().distSqr(forager.getHome()) <= 9.0);
    }

    @Test
    void artisanCraftsDroppedLogsAtATableOnlyWithMobGriefing() {
        ServerLevel level = TestWorld.level();
        TestWorld.walls(level, 4, Blocks.STONE);
        level.setBlock(new BlockPos(2, 64, -2), Blocks.CRAFTING_TABLE.defaultBlockState(), Block.UPDATE_ALL);
        TestWorld.spawn(level, ToconRegistration.ARTISAN, -1.5, 0.5);
        // With griefing off, the logs must still be lying there after 600 ticks; only then is the
        // rule turned on.
        level.getGameRules().set(GameRules.MOB_GRIEFING, false);
        ItemEntity logs = drop(level, 1.5, 0.5, new ItemStack(Items.OAK_LOG, 4));
        TestWorld.tick(level, 600);
        assertTrue(logs.isAlive());
        level.getGameRules().set(GameRules.MOB_GRIEFING, true);
        // After griefing is on, the loop waits up to 3000 ticks for the four logs to be consumed,
        // and exactly one resin clump must then be on the ground.
        for (int i = 0; i < 3000 && logs.isAlive(); i++) TestWorld.tick(level, 1);
        assertTrue(logs.isRemoved());
        assertEquals(1, items(level).stream().filter(e -> e.getItem().is(Items.RESIN_CLUMP)).count());
    }

    @Test
    void toconsStackIntoAThreeLevelTreeAtNightAndComeDownInTheMorning() {
        ServerLevel level = TestWorld.level();
        TestWorld.walls(level, 4, Blocks.STONE);
        // Day time 13000 falls at night in the vanilla day cycle.
        level.setDayTime(13000);
        List<ToconEntity> tocons = List.of(TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 0.5),
                TestWorld.spawn(level, ToconRegistration.RESIDENT, 1.5, -0.5), TestWorld.spawn(level, ToconRegistration.RESIDENT, -0.5, 1.5),
                TestWorld.spawn(level, ToconRegistration.RESIDENT, -1.5, -1.5));
        // Waits until hidden tocons fill tree levels 0, 1 and 2 at once; the 9900-tick cap ends at
        // day time 22900, still before the 23500 set later for morning.
        for (int i = 0; i < 9900 && !hiddenTreeLevels(tocons).containsAll(List.of(0, 1, 2)); i++) TestWorld.tick(level, 1);
        assertTrue(hiddenTreeLevels(tocons).containsAll(List.of(0, 1, 2)));
        TestWorld.tick(level, 20);
        assertTrue(tocons.stream().anyMatch(ToconEntity::hasTreeCrown));
        // The walls are turned to air and time jumps to 23500; within 1000 ticks every tocon must
        // report tree level -1 and have dropped its camouflage.
        TestWorld.walls(level, 4, Blocks.AIR);
        level.setDayTime(23500);
        for (int i = 0; i < 1000 && tocons.stream().anyMatch(t -> t.getTreeLevel() >= 0 || t.isCamouflaged()); i++) TestWorld.tick(level, 1);
        assertTrue(tocons.stream().allMatch(t -> t.getTreeLevel() == -1 && !t.isCamouflaged()));
    }

    /**
     * Collects the distinct tree levels of tocons whose pose is hide, so a set containing 0, 1 and
     * 2 means three separate levels are filled.
     */
    private static Set<Integer> hiddenTreeLevels(List<ToconEntity> tocons) {
        return tocons.stream().filter(t -> t.getVisualAction().equals("hide")).map(ToconEntity::getTreeLevel).collect(Collectors.toSet());
    }

    @Test
    void eldersBlessAndArtisansMendTheHurt() {
        // An elder raises a guardian from 100 to 112 and an artisan raises it to 108; an elder
        // raises a resident from 15 to 20.
        assertEquals(112.0F, healed(ToconRegistration.ELDER, RootGuardianRegistration.GUARDIAN, 100.0F));
        assertEquals(108.0F, healed(ToconRegistration.ARTISAN, RootGuardianRegistration.GUARDIAN, 100.0F));
        assertEquals(20.0F, healed(ToconRegistration.ELDER, ToconRegistration.RESIDENT, 15.0F));
    }

    /** The health of a hurt mob after a Tocón penned in with it has tended it. */
    private static float healed(EntityType<ToconEntity> healer, EntityType<? extends LivingEntity> patient, float health) {
        ServerLevel level = TestWorld.level();
        TestWorld.walls(level, 4, Blocks.STONE);
        TestWorld.spawn(level, healer, -1.5, 0.5);
        LivingEntity hurt = TestWorld.spawn(level, patient, 1.5, 0.5);
        hurt.setHealth(health);
        // The loop stops on the first change to health, so the returned value reflects only the
        // first act of tending, or the starting health if none came within 600 ticks.
        for (int i = 0; i < 600 && hurt.getHealth() == health; i++) TestWorld.tick(level, 1);
        return hurt.getHealth();
    }

    @Test
    void aCuriousToconCopiesAPlayersCrouch() {
        ServerLevel level = TestWorld.level();
        TestWorld.walls(level, 5, Blocks.STONE);
        ToconEntity resident = TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 3.5, 0.5);
        boolean mimicked = false;
        for (int i = 0; i < 1200 && !mimicked; i++) {
            // Turns the player to face the resident each tick using yaw = atan2(-dx, dz) in
            // degrees; with the resident 3 blocks west, dx = -3 and dz = 0 give 90, which faces
            // negative x.
            player.setYRot((float) Math.toDegrees(Math.atan2(-(resident.getX() - player.getX()), resident.getZ() - player.getZ())));
            // Toggles the crouch every 5 ticks: i / 5 % 2 is 1 for ticks 5–9, 15–19 and so on.
            player.setShiftKeyDown(i / 5 % 2 == 1);
            TestWorld.tick(level, 1);
            mimicked = resident.getVisualAction().equals("mimic_crouch");
        }
        assertTrue(mimicked);

        // A second level checks that a resident starting 4 blocks from an automaton comes within 3
        // blocks of it.
        ServerLevel workshop = TestWorld.level();
        TestWorld.walls(workshop, 5, Blocks.STONE);
        ToconEntity inspector = TestWorld.spawn(workshop, ToconRegistration.RESIDENT, -3.5, 0.5);
        AutomatonEntity automaton = TestWorld.spawn(workshop, AutomatonRegistration.AUTOMATON, 0.5, 0.5);
        for (int i = 0; i < 600 && inspector.distanceTo(automaton) > 3.0; i++) TestWorld.tick(workshop, 1);
        assertTrue(inspector.distanceTo(automaton) <= 3.0);
    }

    @Test
    void toconsDanceInTheRainAndTakeTheirRolesPoses() {
        ServerLevel level = TestWorld.level();
        TestWorld.walls(level, 6, Blocks.STONE);
        // Sets rain on and thunder off, with both weather timers at zero.
        level.setWeatherParameters(0, 0, true, false);
        Map<ToconEntity, Set<String>> seen = new HashMap<>();
        for (EntityType<ToconEntity> type : List.of(ToconRegistration.RESIDENT, ToconRegistration.RESIDENT, ToconRegistration.RESIDENT,
                ToconRegistration.RESIDENT, ToconRegistration.GUARD, ToconRegistration.SCOUT, ToconRegistration.ARTISAN, ToconRegistration.ARTISAN)) {
            // The map size before each put is the spawn index, so x = index % 4 * 2 - 2.5 gives
            // -2.5, -0.5, 1.5, 3.5, and z = index / 4 * 3 - 1.5 gives -1.5 for the first four and
            // 1.5 for the last four.
            seen.put(TestWorld.spawn(level, type, seen.size() % 4 * 2 - 2.5, seen.size() / 4 * 3 - 1.5), new HashSet<>());
        }
        // Records each tocon's pose after every tick and stops once all five poses have been taken
        // by their matching roles.
        for (int i = 0; i < 6000 && !Stream.of("rain_dance", "listen_forest", "guard", "scout", "observe")
                .allMatch(action -> seenBy(seen, action)); i++) {
            TestWorld.tick(level, 1);
            seen.forEach((tocon, actions) -> actions.add(tocon.getVisualAction()));
        }
        assertTrue(seenBy(seen, "rain_dance") && seenBy(seen, "listen_forest") && seenBy(seen, "guard")
                && seenBy(seen, "scout") && seenBy(seen, "observe"));
        // No guard may ever have shown the rain dance during the run.
        assertTrue(seen.entrySet().stream().noneMatch(e -> e.getKey().role() == ToconRole.GUARD && e.getValue().contains("rain_dance")));
    }

    /** Whether the Tocón whose role has the pose took it (rain dances and listening are the residents'). */
    private static boolean seenBy(Map<ToconEntity, Set<String>> seen, String action) {
        // Any action other than the three named falls to residents, which covers rain_dance and
        // listen_forest.
        ToconRole role = switch (action) {
            case "guard" -> ToconRole.GUARD;
            case "scout" -> ToconRole.SCOUT;
            case "observe" -> ToconRole.ARTISAN;
            default -> ToconRole.RESIDENT;
        };
        return seen.entrySet().stream().anyMatch(e -> e.getKey().role() == role && e.getValue().contains(action));
    }

    @Test
    void aHearthResidentFarFromHomeWalksBackBesideTheHearth() {
        ServerLevel level = TestWorld.level();
        BlockPos hearth = new BlockPos(0, 64, 0);
        level.setBlock(hearth, Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
        ToconEntity resident = TestWorld.spawn(level, ToconRegistration.RESIDENT, 15.5, 0.5);
        // The assignment must succeed; the resident then has 600 ticks to come within 4 blocks
        // (squared 16) of the campfire but no closer than 2 (squared 4), so it stands beside the
        // hearth and not on it.
        assertTrue(resident.assignCampfire(hearth));
        for (int i = 0; i < 600 && resident.blockPosition().distSqr(hearth) > 16.0; i++) TestWorld.tick(level, 1);
        assertTrue(resident.blockPosition().distSqr(hearth) <= 16.0);
        assertTrue(resident.blockPosition().distSqr(hearth) >= 4.0);
    }

    /** Whether a Tocón of the type, taken the distance east of its home, is back within the range in 600 ticks. */
    private static boolean walksHome(ServerLevel level, EntityType<ToconEntity> type, int distance, int range) {
        ToconEntity tocon = TestWorld.spawn(level, type, 0.5, 0.5);
        // One tick passes at the spawn spot before the tocon is moved, then it is set the given
        // distance east and ticked until within range, comparing squared distance with range *
        // range.
        TestWorld.tick(level, 1);
        tocon.setPos(distance + 0.5, 64, 0.5);
        for (int i = 0; i < 600 && tocon.blockPosition().distSqr(tocon.getHome()) > range * range; i++) TestWorld.tick(level, 1);
        // Discarding the tocon before the result is read keeps it out of later trials that run on
        // the same level.
        tocon.discard();
        return tocon.blockPosition().distSqr(tocon.getHome()) <= range * range;
    }

    @Test
    void toconsFarBeyondTheirHomeRangeWalkBack() {
        ServerLevel level = TestWorld.level();
        // Each role is placed six blocks beyond its range: 30 against 24, 32 against 26 and 50
        // against 44.
        TestWorld.floor(level, Blocks.GRASS_BLOCK, 52);
        assertTrue(walksHome(level, ToconRegistration.RESIDENT, 30, 24));
        assertTrue(walksHome(level, ToconRegistration.GUARD, 32, 26));
        assertTrue(walksHome(level, ToconRegistration.SCOUT, 50, 44));
    }

    /** Saves the Tocón and loads the save into a new entity of the type the save names, as the game does for a chunk. */
    private static ToconEntity reload(ToconEntity tocon) {
        CompoundTag saved = TestWorld.saved(tocon);
        // The original is discarded before the copy is added, so only one of the two is live in
        // the level.
        tocon.discard();
        ToconEntity loaded = (ToconEntity) TestWorld.load(tocon.level(), tocon.getType(), saved);
        tocon.level().addFreshEntity(loaded);
        return loaded;
    }

    @Test
    void aSavedToconLoadsWithItsRoleHomeAndState() {
        ServerLevel level = TestWorld.level();
        ToconEntity forager = TestWorld.spawn(level, ToconRegistration.FORAGER, 0.5, 0.5);
        TestWorld.tick(level, 1);
        // Using the first offer once checks that trade uses are saved, and moving the forager 6
        // blocks checks that its home loads as (0, 64, 0) rather than following its position.
        forager.getOffers().getFirst().increaseUses();
        forager.setPos(6.5, 64, 0.5);
        ToconEntity loadedForager = reload(forager);
        assertEquals(ToconRole.FORAGER, loadedForager.role());
        assertEquals(new BlockPos(0, 64, 0), loadedForager.getHome());
        assertEquals(1, loadedForager.getOffers().getFirst().getUses());

        ToconEntity guard = TestWorld.spawn(level, ToconRegistration.GUARD, -3.5, 0.5);
        TestWorld.tick(level, 1);
        // After camouflage, the loaded guard keeps its 48 max health and its shield but comes back
        // idle, while a camouflaged resident loads in the hide pose and is camouflaged again
        // within 250 ticks.
        assertTrue(guard.tryCamouflage(300));
        ToconEntity loadedGuard = reload(guard);
        assertEquals(48.0F, loadedGuard.getMaxHealth());
        assertTrue(loadedGuard.getOffhandItem().is(Items.SHIELD));
        assertEquals("idle", loadedGuard.getVisualAction());

        ToconEntity resident = TestWorld.spawn(level, ToconRegistration.RESIDENT, 3.5, 4.5);
        TestWorld.tick(level, 1);
        assertTrue(resident.tryCamouflage(300));
        ToconEntity loadedResident = reload(resident);
        assertEquals("hide", loadedResident.getVisualAction());
        TestWorld.tick(level, 250);
        assertTrue(loadedResident.isCamouflaged());
    }
}
