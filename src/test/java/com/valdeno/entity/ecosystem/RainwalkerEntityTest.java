/*
 * Exercises the rainwalker in a test server level: arriving and leaving with the weather, reacting
 * to lightning, spiders and players, blessing crops and snails in rain, and its spawn rules. Most
 * tests spawn the walker directly, tick the world, and then read its pose, brightness, stomp
 * cooldown, dry-tick count or climate. The walkers helper scans a box reaching 120 blocks out from
 * the origin, wider than the 46 to 82 block ring the natural-spawn test expects.
 */
package com.valdeno.entity.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class RainwalkerEntityTest {
    private static List<RainwalkerEntity> walkers(ServerLevel level) {
        return level.getEntitiesOfClass(RainwalkerEntity.class, new AABB(BlockPos.ZERO).inflate(120));
    }

    @Test
    void arrivesInRainFarFromThePlayerAndLeavesAfterTheRainStops() {
        ServerLevel level = TestWorld.level();
        // A stone floor out to 90 blocks gives natural spawning solid ground all round the player.
        TestWorld.floor(level, Blocks.STONE, 90);
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        level.setWeatherParameters(0, 0, true, false);
        // Up to 80 rounds of 1200 ticks, stopping after the first round that leaves a walker in
        // range.
        for (int round = 0; round < 80 && walkers(level).isEmpty(); round++) TestWorld.tick(level, 1200);
        RainwalkerEntity walker = walkers(level).getFirst();
        double distance = Math.hypot(walker.getX() - player.getX(), walker.getZ() - player.getZ());
        // Only horizontal distance is measured, and it must fall between 46 and 82 blocks; the
        // walker stands on the floor at y 64.
        assertTrue(distance > 46 && distance < 82, "distance " + distance);
        assertEquals(64, walker.getY(), 1.0E-6);

        // With rain off and no player left, the walker is still alive after 1150 dry ticks and
        // gone by 1230.
        level.setWeatherParameters(0, 0, false, false);
        player.discard();
        TestWorld.tick(level, 1150);
        assertTrue(walker.isAlive());
        TestWorld.tick(level, 80);
        assertTrue(walker.isRemoved());
    }

    @Test
    void lightningMakesItFlashAndStopsWithTheClip() {
        ServerLevel level = TestWorld.level();
        RainwalkerEntity walker = TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, 0.5, 0.5);
        LanternSnailEntity snail = TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, 8.5, 0.5);
        TestWorld.tick(level, 5);
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        // A visual-only bolt, six blocks from the walker and two from the snail, triggers the
        // reactions without the bolt's own damage or fire.
        bolt.setVisualOnly(true);
        bolt.setPos(6.5, 64, 0.5);
        level.addFreshEntity(bolt);
        // The reaction is immediate on adding the bolt: thunder_reaction pose at full brightness
        // 1.0.
        assertEquals("thunder_reaction", walker.getEcoPose());
        assertEquals(1.0F, walker.getEcoBrightness());
        // 52 ticks later the snail has pulled into its shell and the walker shows rain_idle,
        // though no rain is set here; 48 ticks after that it is idle at brightness 0.7.
        TestWorld.tick(level, 52);
        assertTrue(snail.isInShell());
        assertEquals("rain_idle", walker.getEcoPose());
        TestWorld.tick(level, 48);
        assertEquals("idle", walker.getEcoPose());
        assertEquals(0.7F, walker.getEcoBrightness(), 1.0E-6);
    }

    @Test
    void rainBlessingGrowsOneCropAStageAndHealsAHurtSnail() {
        ServerLevel level = TestWorld.level();
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        // The walker stands on stone, where the rain reaches it, in a pen that keeps it near the snail.
        for (int x = -14; x <= 14; x++) {
            for (int z = -14; z <= 14; z++) {
                // Ring is the Chebyshev distance from the origin: rings 0 and 1 are a stone floor,
                // ring 3 a two-high stone wall on farmland, and ring 2 and rings 4 to 14 farmland
                // with wheat at age 3.
                int ring = Math.max(Math.abs(x), Math.abs(z));
                level.setBlock(new BlockPos(x, 63, z), (ring <= 1 ? Blocks.STONE : Blocks.FARMLAND).defaultBlockState(), Block.UPDATE_ALL);
                if (ring == 3) {
                    level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                    level.setBlock(new BlockPos(x, 65, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                } else if (ring > 1) {
                    level.setBlock(new BlockPos(x, 64, z), wheat.getStateForAge(3), Block.UPDATE_ALL);
                }
            }
        }
        level.setWeatherParameters(0, 0, true, false);
        TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, 0.5, 0.5);
        LanternSnailEntity snail = TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, 2.0, 0.5);
        // With AI off the snail stays beside the walker; it starts 5 below full health.
        snail.setNoAi(true);
        snail.setHealth(snail.getMaxHealth() - 5);
        TestWorld.tick(level, 240);
        // One point is healed by tick 240 and two more by tick 920.
        assertEquals(snail.getMaxHealth() - 4, snail.getHealth(), 1.0E-6);
        TestWorld.tick(level, 680);
        assertEquals(snail.getMaxHealth() - 2, snail.getHealth(), 1.0E-6);
        int grown = 0;
        // Sums the stages gained above age 3 over the planted layer; a total of 1 to 3 is
        // accepted.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-14, 64, -14), new BlockPos(14, 64, 14))) {
            if (level.getBlockState(pos).is(wheat)) grown += wheat.getAge(level.getBlockState(pos)) - 3;
        }
        assertTrue(grown >= 1 && grown <= 3, "grown " + grown);
    }

    @Test
    void stompsASpiderInTheRainFor18() {
        ServerLevel level = TestWorld.level();
        level.setWeatherParameters(0, 0, true, false);
        RainwalkerEntity walker = TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, 0.5, 0.5);
        Spider spider = TestWorld.spawn(level, EntityTypes.SPIDER, 3.0, 0.5);
        spider.setNoAi(true);
        // The spider gets 40 health so the stomp's damage can be read off exactly.
        spider.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40);
        spider.setHealth(40);
        // Polls up to 25 ticks for the stomp to start.
        for (int i = 0; i < 25 && !walker.getEcoPose().equals("stomp"); i++) TestWorld.tick(level, 1);
        assertEquals("stomp", walker.getEcoPose());
        // The blow lands on the 24th tick of the stomp: health is still 40 after 23 ticks and 22
        // after 24, an 18-point hit.
        TestWorld.tick(level, 23);
        assertEquals(40, spider.getHealth(), 1.0E-6);
        TestWorld.tick(level, 1);
        assertEquals(22, spider.getHealth(), 1.0E-6);
        // The cooldown reads 41 after 24 ticks, matching 65 counted down one per tick from the
        // stomp's start.
        assertEquals(65 - 24, walker.getStompCooldown());
    }

    @Test
    void watchesANearPlayerAndTakesItsClimateFromTheBiome() {
        ServerLevel level = TestWorld.level();
        // The taiga biome is what should give this walker the COLD climate.
        level.setBiome(level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.TAIGA));
        RainwalkerEntity walker = TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, 0.5, 0.5);
        TestWorld.player(level, 6.5, 0.5);
        // A player six blocks away draws the observe pose within 80 ticks.
        for (int i = 0; i < 80 && !walker.getEcoPose().equals("observe"); i++) TestWorld.tick(level, 1);
        assertEquals("observe", walker.getEcoPose());
        assertEquals(RainwalkerEntity.Climate.COLD, walker.getClimate());

        // The climate survives saving and loading, while the observe pose does not: the loaded
        // walker is idle.
        RainwalkerEntity loaded = TestWorld.load(level, EcosystemRegistration.RAINWALKER, TestWorld.saved(walker));
        assertEquals(RainwalkerEntity.Climate.COLD, loaded.getClimate());
        assertEquals("idle", loaded.getEcoPose());
    }

    @Test
    void spawnSpotRules() {
        ServerLevel level = TestWorld.level();
        TestWorld.floor(level, Blocks.STONE, 60);
        BlockPos spot = new BlockPos(0, 64, 0);
        // The same spot is refused while dry and accepted once it rains.
        assertFalse(RainwalkerSpawning.suitable(level, spot));
        level.setWeatherParameters(0, 0, true, false);
        assertTrue(RainwalkerSpawning.suitable(level, spot));
        // A stone block at y 70 over the spot makes it unsuitable, while the spot at y 71 on top
        // of that block is suitable.
        level.setBlock(new BlockPos(0, 70, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(RainwalkerSpawning.suitable(level, spot));
        assertTrue(RainwalkerSpawning.suitable(level, new BlockPos(0, 71, 0)));
        // A player 27.5 blocks from the spot at x 3 blocks it; moved to 37.5 blocks, the spot is
        // allowed again.
        ServerPlayer player = TestWorld.player(level, 30.5, 0.5);
        assertFalse(RainwalkerSpawning.suitable(level, new BlockPos(3, 64, 0)));
        player.setPos(40.5, 64, 0.5);
        assertTrue(RainwalkerSpawning.suitable(level, new BlockPos(3, 64, 0)));
        // Another walker about 53.5 blocks away makes the spot unsuitable again.
        TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, -50.5, 0.5);
        assertFalse(RainwalkerSpawning.suitable(level, new BlockPos(3, 64, 0)));
        RainwalkerEntity walker = EcosystemRegistration.RAINWALKER.create(level, EntitySpawnReason.NATURAL);
        walker.setPos(3.5, 64, 0.5);
        // The walker's own rule passes a natural spawn in rain, refuses it once dry, and allows a
        // spawn-item use when dry.
        assertTrue(walker.checkSpawnRules(level, EntitySpawnReason.NATURAL));
        level.setWeatherParameters(0, 0, false, false);
        assertFalse(walker.checkSpawnRules(level, EntitySpawnReason.NATURAL));
        assertTrue(walker.checkSpawnRules(level, EntitySpawnReason.SPAWN_ITEM_USE));
    }

    @Test
    void namedPersistentOrWatchedWalkersStayWhenDry() {
        ServerLevel level = TestWorld.level();
        // Named and persistence-required walkers survive 1300 dry ticks; the named one's counter
        // shows all 1300.
        RainwalkerEntity named = TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, 0.5, 0.5);
        named.setCustomName(Component.literal("Lluvia"));
        RainwalkerEntity persistent = TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, 4.5, 0.5);
        persistent.setPersistenceRequired();
        TestWorld.tick(level, 1300);
        assertTrue(named.isAlive() && persistent.isAlive());
        assertEquals(1300, named.getDryTicks());
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        // A walker 20 blocks from a player also survives 1300 dry ticks, but once the player is
        // removed it is gone within 21 ticks.
        RainwalkerEntity watched = TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, 20.5, 0.5);
        TestWorld.tick(level, 1300);
        assertTrue(watched.isAlive());
        player.discard();
        TestWorld.tick(level, 21);
        assertTrue(watched.isRemoved());
    }

    @Test
    void threeHitsBringADefensiveStompThatOnlyPushesAndDryWeatherSparesSpiders() {
        ServerLevel level = TestWorld.level();
        // Penned, so the walker can't flee from its attacker beyond the stomp's 4-block push.
        TestWorld.walls(level, 3, Blocks.STONE);
        RainwalkerEntity walker = TestWorld.spawn(level, EcosystemRegistration.RAINWALKER, 0.5, 0.5);
        Spider spider = TestWorld.spawn(level, EntityTypes.SPIDER, 2.0, -1.0);
        spider.setNoAi(true);
        ServerPlayer player = TestWorld.player(level, 0.5, 1.5);
        // Without rain the walker leaves the nearby spider at full health over 40 ticks.
        TestWorld.tick(level, 40);
        assertEquals(spider.getMaxHealth(), spider.getHealth(), 1.0E-6);
        // Two hits ten ticks apart do not start a stomp; the third starts one at once and sets the
        // cooldown to 400.
        for (int hit = 0; hit < 2; hit++) {
            player.attack(walker);
            TestWorld.tick(level, 10);
        }
        assertFalse(walker.getEcoPose().equals("stomp"));
        player.attack(walker);
        assertEquals("stomp", walker.getEcoPose());
        assertEquals(400, walker.getStompCooldown());
        // As with the spider, the push lands on tick 24: no z movement after 23, then a horizontal
        // push of 0.9 mostly along +z, away from the walker at z 0.5 toward the player at z 1.5.
        TestWorld.tick(level, 23);
        assertEquals(0, player.getDeltaMovement().z, 1.0E-6);
        TestWorld.tick(level, 1);
        assertEquals(0.9, player.getDeltaMovement().horizontalDistance(), 1.0E-3);
        assertTrue(player.getDeltaMovement().z > 0.5);
        // The player keeps all 20 health, so the defensive stomp only pushes; the walker shows 57
        // after the three hits.
        assertEquals(20, player.getHealth(), 1.0E-6);
        assertEquals(57, walker.getHealth(), 1.0E-6);
    }
}
