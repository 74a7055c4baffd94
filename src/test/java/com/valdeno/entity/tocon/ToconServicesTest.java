/*
 * Checks the services Tocóns offer when a player interacts with them: feeding and greeting,
 * forager trading with a restock on a new day, artisan resin crafting and tool mending, purifying
 * a corrupted tocon at a lit campfire with an elder nearby, a scout guiding a player to a lantern
 * snail, and the limits each role keeps. Each test spawns into a new TestWorld level, acts through
 * interactOn or merchant menu clicks, and reads the tocon's reply from the player's newest system
 * message alongside health, item counts and visual actions.
 */
package com.valdeno.entity.tocon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import com.valdeno.entity.ecosystem.EcosystemRegistration;
import com.valdeno.item.ValdenoItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ToconServicesTest {
    /**
     * The tocons' spoken replies are checked through the text of the newest system message sent to
     * the player.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.systemMessages().getLast().getString();
    }

    @Test
    void feedHealsAndAnEmptyHandGreets() {
        ServerLevel level = TestWorld.level();
        ToconEntity tocon = TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        tocon.setHealth(20.0F);
        // Bone meal heals 2, from 20 to 22, and uses one of the three in hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL, 3));
        player.interactOn(tocon, InteractionHand.MAIN_HAND);
        assertEquals(22.0F, tocon.getHealth());
        assertEquals(2, player.getMainHandItem().getCount());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Two empty-hand interactions in a row give different replies, the first one together with
        // the greet pose.
        player.interactOn(tocon, InteractionHand.MAIN_HAND);
        assertEquals("greet", tocon.getVisualAction());
        assertEquals("Prrr… tok!", lastMessage(player));
        player.interactOn(tocon, InteractionHand.MAIN_HAND);
        assertEquals("Hrr… tok-tok.", lastMessage(player));

        ServerLevel meadow = TestWorld.level();
        ToconEntity lured = TestWorld.spawn(meadow, ToconRegistration.RESIDENT, 0.5, 0.5);
        // The feeder never interacts; just holding bone meal 8 blocks away draws the resident
        // within 3 blocks in 300 ticks.
        ServerPlayer feeder = TestWorld.player(meadow, 8.5, 0.5);
        feeder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL));
        for (int i = 0; i < 300 && lured.distanceTo(feeder) > 3.0; i++) TestWorld.tick(meadow, 1);
        assertTrue(lured.distanceTo(feeder) <= 3.0);
    }

    @Test
    void foragerTradesAndRestocksOnANewDay() {
        ServerLevel level = TestWorld.level();
        ToconEntity forager = TestWorld.spawn(level, ToconRegistration.FORAGER, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        player.getInventory().add(new ItemStack(Items.WHEAT_SEEDS, 30));
        player.interactOn(forager, InteractionHand.MAIN_HAND);
        assertEquals("Prrr… tok!", lastMessage(player));
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, player.containerMenu);
        // The forager offers four trades.
        assertEquals(4, menu.getOffers().size());
        menu.setSelectionHint(0);
        // tryMoveItems fills the payment slots for offer 0, and the quick-move click on the result
        // slot completes one trade: 30 seeds drop to 6, so it costs 24 and gives 2 oak saplings, 1
        // xp and 1 use.
        menu.tryMoveItems(0);
        menu.clicked(MerchantMenu.RESULT_SLOT, 0, ContainerInput.QUICK_MOVE, player);
        assertEquals(2, TestWorld.count(player, Items.OAK_SAPLING));
        assertEquals(6, TestWorld.count(player, Items.WHEAT_SEEDS));
        assertEquals(1, forager.getVillagerXp());
        assertEquals(1, forager.getOffers().getFirst().getUses());
        // While the first player trades, a second player gets no menu and stays on the inventory
        // menu; once the first closes the container, the second can open the trade menu.
        ServerPlayer second = TestWorld.player(level, -1.5, 0.5);
        second.interactOn(forager, InteractionHand.MAIN_HAND);
        assertSame(second.inventoryMenu, second.containerMenu);
        assertSame(player, forager.getTradingPlayer());
        player.closeContainer();
        second.interactOn(forager, InteractionHand.MAIN_HAND);
        assertInstanceOf(MerchantMenu.class, second.containerMenu);
        // 200 ticks alone leave the used offer as it is; setting day time 24000, the start of the
        // next day, resets uses to 0 within 100 ticks.
        TestWorld.tick(level, 200);
        assertEquals(1, forager.getOffers().getFirst().getUses());
        level.setDayTime(24000);
        TestWorld.tick(level, 100);
        assertEquals(0, forager.getOffers().getFirst().getUses());
    }

    @Test
    void artisanTurnsLogsIntoResinAndMendsWithResin() {
        ServerLevel level = TestWorld.level();
        ToconEntity artisan = TestWorld.spawn(level, ToconRegistration.ARTISAN, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_LOG, 10));
        // Handing over 10 logs takes 4 of them and starts the craft pose; the resin clump reaches
        // the player on tick 48, not tick 47.
        player.interactOn(artisan, InteractionHand.MAIN_HAND);
        assertEquals(6, player.getMainHandItem().getCount());
        assertEquals("Tik-tik… tok…", lastMessage(player));
        assertEquals("craft", artisan.getVisualAction());
        TestWorld.tick(level, 47);
        assertEquals(0, TestWorld.count(player, Items.RESIN_CLUMP));
        TestWorld.tick(level, 1);
        assertEquals(1, TestWorld.count(player, Items.RESIN_CLUMP));

        ToconEntity mender = TestWorld.spawn(level, ToconRegistration.ARTISAN, 4.5, 0.5);
        ItemStack mattock = new ItemStack(ValdenoItems.BOTANICAL_MATTOCK);
        // A mattock with damage 40 is mended to 8, removing 32 damage for one resin clump taken
        // from the off hand while the tool is held in the main hand.
        mattock.setDamageValue(40);
        player.setItemInHand(InteractionHand.MAIN_HAND, mattock);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RESIN_CLUMP, 2));
        player.interactOn(mender, InteractionHand.MAIN_HAND);
        assertEquals(8, mattock.getDamageValue());
        assertEquals(1, player.getOffhandItem().getCount());
        assertEquals("Prrr! Tok-tok!", lastMessage(player));
    }

    @Test
    void resinAtALitHearthWithAnElderPurifiesACorruptedTocon() {
        ServerLevel level = TestWorld.level();
        ToconEntity corrupted = TestWorld.spawn(level, ToconRegistration.CORRUPTED, 0.5, 0.5);
        ToconEntity elder = TestWorld.spawn(level, ToconRegistration.ELDER, 2.5, 2.5);
        ServerPlayer player = TestWorld.player(level, -1.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RESIN_CLUMP, 2));
        // Without a campfire nearby, the resin is refused with a questioning reply and both clumps
        // are kept.
        player.interactOn(corrupted, InteractionHand.MAIN_HAND);
        assertEquals("Krr… prr?", lastMessage(player));
        assertEquals(2, player.getMainHandItem().getCount());

        BlockPos hearth = new BlockPos(3, 64, 0);
        // The campfire is set 3 blocks from the corrupted tocon, and the elder stands about a
        // block from the campfire.
        level.setBlock(hearth, Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
        player.interactOn(corrupted, InteractionHand.MAIN_HAND);
        assertEquals("Hrrr… prrr…", lastMessage(player));
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals("ritual_dance", corrupted.getVisualAction());
        assertEquals("ritual_chant", elder.getVisualAction());
        // After 240 ticks the corrupted tocon is removed and a resident stands within its old
        // bounding box, with both its home and its assigned campfire set to the hearth.
        TestWorld.tick(level, 240);
        assertTrue(corrupted.isRemoved());
        ToconEntity resident = level.getEntitiesOfClass(ToconEntity.class, corrupted.getBoundingBox(),
                e -> e.role() == ToconRole.RESIDENT).getFirst();
        assertEquals(hearth, resident.getHome());
        assertEquals(hearth, resident.getAssignedCampfire());
    }

    @Test
    void scoutLeadsAFollowingPlayerToALanternSnail() {
        ServerLevel level = TestWorld.level();
        ToconEntity scout = TestWorld.spawn(level, ToconRegistration.SCOUT, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, -1.5, 0.5);
        // No lantern snail exists yet when the first scout is asked, and it only answers with a
        // question.
        player.interactOn(scout, InteractionHand.MAIN_HAND);
        assertEquals("Krr… prr?", lastMessage(player));

        ToconEntity guide = TestWorld.spawn(level, ToconRegistration.SCOUT, 0.5, 4.5);
        TestWorld.spawn(level, EcosystemRegistration.LANTERN_SNAIL, 15.5, 4.5);
        // Two ticks pass after the snail spawns before the guide is asked, and it then agrees to
        // lead.
        TestWorld.tick(level, 2);
        player.interactOn(guide, InteractionHand.MAIN_HAND);
        assertEquals("Prrip! Tok-tok!", lastMessage(player));
        for (int i = 0; i < 400 && !lastMessage(player).equals("Prrr! Tok-tok!"); i++) {
            // Each tick the player is placed 2 blocks west of the guide so that it keeps
            // following; the loop ends on the arrival reply, and the guide must then be within 3
            // blocks of the snail's block.
            player.setPos(guide.getX() - 2.0, 64, guide.getZ());
            TestWorld.tick(level, 1);
        }
        assertEquals("Prrr! Tok-tok!", lastMessage(player));
        assertTrue(guide.blockPosition().distSqr(new BlockPos(15, 64, 4)) <= 9.0);
    }

    @Test
    void eachRoleKeepsToItsOwnServices() {
        ServerLevel level = TestWorld.level();
        for (int i = 0; i < 12; i++) {
            // Each of 12 creations from the base type must yield a concrete role, never base or
            // corrupted, whose id equals the registry path of the created entity's type.
            ToconEntity tocon = ToconRegistration.BASE.create(level, EntitySpawnReason.TRIGGERED);
            assertTrue(tocon.role() != ToconRole.BASE && tocon.role() != ToconRole.CORRUPTED);
            assertEquals(tocon.role().id, BuiltInRegistries.ENTITY_TYPE.getKey(tocon.getType()).getPath());
        }
        ServerPlayer player = TestWorld.player(level, 0.5, -2.5);
        ToconEntity corrupted = TestWorld.spawn(level, ToconRegistration.CORRUPTED, 0.5, 0.5);
        corrupted.setHealth(10.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL, 3));
        // A corrupted tocon passes on bone meal, leaving both its health and the stack unchanged.
        assertEquals(InteractionResult.PASS, player.interactOn(corrupted, InteractionHand.MAIN_HAND));
        assertEquals(10.0F, corrupted.getHealth());
        assertEquals(3, player.getMainHandItem().getCount());

        ToconEntity artisan = TestWorld.spawn(level, ToconRegistration.ARTISAN, 3.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_LOG, 3));
        // Three logs bring only a greeting and a questioning reply, and the artisan keeps none of
        // them, unlike the ten that earlier lost four.
        player.interactOn(artisan, InteractionHand.MAIN_HAND);
        assertEquals("Tik-tok… tik?", lastMessage(player));
        assertEquals("greet", artisan.getVisualAction());
        assertEquals(3, player.getMainHandItem().getCount());

        ToconEntity guard = TestWorld.spawn(level, ToconRegistration.GUARD, -3.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty-hand interaction with a guard gets its own reply, and the guard holds a stone
        // sword and a shield.
        player.interactOn(guard, InteractionHand.MAIN_HAND);
        assertEquals("Tok! Tok!", lastMessage(player));
        assertTrue(guard.getMainHandItem().is(Items.STONE_SWORD) && guard.getOffhandItem().is(Items.SHIELD));
    }
}
