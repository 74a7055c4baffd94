/*
 * Tests the stoneback's territory, attacks, friendship and resting in a test server level. Blocks
 * are broken through the player's game mode rather than set directly, so survival and creative
 * breaks are told apart and the stoneback hears of them, reacting through its pose, alert state
 * and charges. Other tests cover its lunge and bite on a cinder creature, amethyst offerings that
 * bind it to a restored altar, resting as stone and shedding a plate after a fight, and sniffing a
 * dropped shard.
 */
package com.valdeno.entity.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.entity.cinder.CinderCreatureEntity;
import com.valdeno.entity.cinder.CinderRegistration;
import com.valdeno.item.ValdenoItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import org.junit.jupiter.api.Test;

class StonebackEntityTest {
    private static StonebackEntity stoneback(ServerLevel level) {
        StonebackEntity stoneback = TestWorld.spawn(level, EcosystemRegistration.STONEBACK, 0.5, 0.5);
        // One tick passes before the test acts, so every test starts from a stoneback that has
        // already ticked once.
        TestWorld.tick(level, 1);
        return stoneback;
    }

    private static void breakBlock(ServerLevel level, ServerPlayer player, BlockPos pos, Block block) {
        // The block is placed first so there is something at that spot for the player to break.
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        player.gameMode.destroyBlock(pos);
    }

    @Test
    void breakingMossyStoneNearItWarnsThenChargesForEight() {
        ServerLevel level = TestWorld.level();
        StonebackEntity stoneback = stoneback(level);
        ServerPlayer player = TestWorld.player(level, 6.5, 0.5);
        // The warning comes on the same call as the break; brightness is 0.95 one tick later and
        // the charge starts 42 ticks after the break.
        breakBlock(level, player, new BlockPos(4, 64, 3), Blocks.MOSSY_COBBLESTONE);
        assertEquals("warning", stoneback.getEcoPose());
        TestWorld.tick(level, 1);
        assertEquals(0.95F, stoneback.getEcoBrightness(), 1.0E-6);
        TestWorld.tick(level, 41);
        assertEquals("charge", stoneback.getEcoPose());
        // 21 ticks into the charge the player has taken 8, from 20 to 12, and the stoneback
        // staggers.
        TestWorld.tick(level, 21);
        assertEquals(12, player.getHealth(), 1.0E-6);
        assertEquals("stagger", stoneback.getEcoPose());
    }

    @Test
    void territoryRules() {
        ServerLevel level = TestWorld.level();
        StonebackEntity stoneback = stoneback(level);
        ServerPlayer player = TestWorld.player(level, 12.5, 0.5);
        // None of the first three breaks alerts it: stone bricks and mossy cobblestone in survival
        // at these spots, then mossy stone bricks in creative.
        breakBlock(level, player, new BlockPos(11, 64, 3), Blocks.STONE_BRICKS);
        breakBlock(level, player, new BlockPos(13, 64, 5), Blocks.MOSSY_COBBLESTONE);
        player.setGameMode(GameType.CREATIVE);
        breakBlock(level, player, new BlockPos(11, 64, 3), Blocks.MOSSY_STONE_BRICKS);
        assertFalse(stoneback.isAlerted());

        player.setGameMode(GameType.SURVIVAL);
        // Chiseled stone bricks at the same spot in survival draw a warning that lapses within 42
        // ticks without a charge; mossy cobblestone broken there next goes straight to charge.
        breakBlock(level, player, new BlockPos(11, 64, 3), Blocks.CHISELED_STONE_BRICKS);
        assertEquals("warning", stoneback.getEcoPose());
        TestWorld.tick(level, 42);
        assertFalse(stoneback.isAlerted());
        breakBlock(level, player, new BlockPos(11, 64, 3), Blocks.MOSSY_COBBLESTONE);
        assertEquals("charge", stoneback.getEcoPose());
    }

    @Test
    void lungesAtACinderInItsTerritoryAndBitesOneNearby() {
        // Each distance runs in its own level: at x 4.8 the stoneback lunges, at x 3.0 it bites,
        // and 13 ticks after the attack starts the cinder is at 27 after a lunge or 26 after a
        // bite.
        for (double x : new double[] {4.8, 3.0}) {
            ServerLevel level = TestWorld.level();
            StonebackEntity stoneback = stoneback(level);
            CinderCreatureEntity cinder = TestWorld.spawn(level, CinderRegistration.TOCON, x, 0.5);
            cinder.setNoAi(true);
            String attack = x > 4 ? "lunge" : "bite";
            for (int i = 0; i < 40 && !stoneback.getEcoPose().equals(attack); i++) TestWorld.tick(level, 1);
            assertEquals(attack, stoneback.getEcoPose());
            TestWorld.tick(level, 13);
            assertEquals(x > 4 ? 27 : 26, cinder.getHealth(), 1.0E-6);
        }
    }

    @Test
    void threeAmethystOfferingsMakeAFriendBoundToTheAltar() {
        ServerLevel level = TestWorld.level();
        level.setBlock(new BlockPos(3, 64, 2), RestorationBlocks.RESTORED_ALTAR.defaultBlockState(), Block.UPDATE_ALL);
        StonebackEntity stoneback = stoneback(level);
        ServerPlayer player = TestWorld.player(level, -2.5, 0.5);
        ItemStack shards = new ItemStack(Items.AMETHYST_SHARD, 5);
        player.setItemSlot(EquipmentSlot.MAINHAND, shards);
        // Each offering succeeds once, a repeat in the same tick returns PASS, and 220 ticks
        // separate offerings; three of the five shards are used, leaving 2.
        for (int offering = 0; offering < 3; offering++) {
            assertEquals(InteractionResult.SUCCESS, player.interactOn(stoneback, InteractionHand.MAIN_HAND));
            assertEquals(InteractionResult.PASS, player.interactOn(stoneback, InteractionHand.MAIN_HAND));
            TestWorld.tick(level, 220);
        }
        assertEquals(2, shards.getCount());
        // After the third offering isBoundTo accepts a spot eight blocks along z from the altar,
        // and the stoneback is no longer removed however far away players are.
        assertTrue(stoneback.isBoundTo(new BlockPos(3, 64, 10)));
        assertFalse(stoneback.removeWhenFarAway(1.0E6));
        CompoundTag saved = TestWorld.saved(stoneback);
        assertEquals(player.getUUID().toString(), saved.getStringOr("StoneFriend", ""));
        assertEquals(3, saved.getIntOr("StoneOfferings", 0));
        // Breaking the mossy cobblestone that drew a warning in the first test no longer alerts a
        // befriended stoneback.
        breakBlock(level, player, new BlockPos(4, 64, 3), Blocks.MOSSY_COBBLESTONE);
        assertFalse(stoneback.isAlerted());

        // A copy loaded from the saved tag is bound to the altar's own position.
        assertTrue(TestWorld.load(level, EcosystemRegistration.STONEBACK, saved).isBoundTo(new BlockPos(3, 64, 2)));
        // A 1-damage, empty-handed hit from the friend breaks the live stoneback's bond.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        player.attack(stoneback);
        assertFalse(stoneback.isBoundTo(new BlockPos(3, 64, 2)));
    }

    @Test
    void restsAsStoneAfterAFightAndShedsAMossyPlate() {
        ServerLevel level = TestWorld.level();
        TestWorld.floor(level, Blocks.AIR, 24);
        level.setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Created with the LOAD reason and re-read from its own edited tag, so it enters the world
        // having already fought and with its shedding cooldown spent.
        StonebackEntity stoneback = EcosystemRegistration.STONEBACK.create(level, EntitySpawnReason.LOAD);
        stoneback.setPos(0.5, 64, 0.5);
        CompoundTag saved = TestWorld.saved(stoneback);
        saved.putBoolean("StoneFought", true);
        saved.putInt("StoneSheddingCooldown", 0);
        stoneback.load(new TagValueInput(saved));
        level.addFreshEntity(stoneback);
        // Waits up to 2000 ticks for it to settle as stone.
        for (int i = 0; i < 2000 && !stoneback.isRestingStone(); i++) TestWorld.tick(level, 1);
        assertTrue(stoneback.isRestingStone());
        // While resting as stone a 10-point magic hit costs only 3.5, from 42 to 38.5.
        stoneback.hurtServer(level, level.damageSources().magic(), 10);
        assertEquals(42 - 3.5, stoneback.getHealth(), 1.0E-4);
        // 241 ticks later it is shedding and a mossy plate item lies within two blocks.
        TestWorld.tick(level, 241);
        assertEquals("shed", stoneback.getEcoPose());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, stoneback.getBoundingBox().inflate(2))
                .stream().anyMatch(item -> item.getItem().is(ValdenoItems.MOSSY_PLATE)));
    }

    @Test
    void sniffsAnAmethystShardDroppedBesideIt() {
        ServerLevel level = TestWorld.level();
        // The shard is added two blocks from the spawn spot before the stoneback exists.
        ItemEntity shard = new ItemEntity(level, 2.5, 64, 0.5, new ItemStack(Items.AMETHYST_SHARD));
        level.addFreshEntity(shard);
        StonebackEntity stoneback = TestWorld.spawn(level, EcosystemRegistration.STONEBACK, 0.5, 0.5);
        for (int i = 0; i < 200 && !stoneback.getEcoPose().equals("sniff"); i++) TestWorld.tick(level, 1);
        assertEquals("sniff", stoneback.getEcoPose());
        // 45 ticks into the sniff the shard item is still in the world.
        TestWorld.tick(level, 45);
        assertTrue(shard.isAlive());
    }
}
