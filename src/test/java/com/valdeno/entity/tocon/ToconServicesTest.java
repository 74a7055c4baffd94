package com.valdeno.entity.tocon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.valdeno.TestWorld;

import com.valdeno.item.ValdenoItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ToconServicesTest {
    private static String lastMessage(ServerPlayer player) {
        return player.systemMessages().getLast().getString();
    }

    @Test
    void feedHealsAndAnEmptyHandGreets() {
        ServerLevel level = TestWorld.level();
        ToconEntity tocon = TestWorld.spawn(level, ToconRegistration.RESIDENT, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        tocon.setHealth(20.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL, 3));
        player.interactOn(tocon, InteractionHand.MAIN_HAND);
        assertEquals(22.0F, tocon.getHealth());
        assertEquals(2, player.getMainHandItem().getCount());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(tocon, InteractionHand.MAIN_HAND);
        assertEquals("greet", tocon.getVisualAction());
        assertEquals("Prrr… tok!", lastMessage(player));
        player.interactOn(tocon, InteractionHand.MAIN_HAND);
        assertEquals("Hrr… tok-tok.", lastMessage(player));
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
        assertEquals(4, menu.getOffers().size());
        menu.setSelectionHint(0);
        menu.tryMoveItems(0);
        menu.clicked(MerchantMenu.RESULT_SLOT, 0, ContainerInput.QUICK_MOVE, player);
        assertEquals(2, countOf(player, Items.OAK_SAPLING));
        assertEquals(6, countOf(player, Items.WHEAT_SEEDS));
        assertEquals(1, forager.getVillagerXp());
        assertEquals(1, forager.getOffers().getFirst().getUses());
        TestWorld.tick(level, 100);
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
        player.interactOn(artisan, InteractionHand.MAIN_HAND);
        assertEquals(6, player.getMainHandItem().getCount());
        assertEquals("Tik-tik… tok…", lastMessage(player));
        assertEquals("craft", artisan.getVisualAction());
        TestWorld.tick(level, 47);
        assertEquals(0, countOf(player, Items.RESIN_CLUMP));
        TestWorld.tick(level, 1);
        assertEquals(1, countOf(player, Items.RESIN_CLUMP));

        ToconEntity mender = TestWorld.spawn(level, ToconRegistration.ARTISAN, 4.5, 0.5);
        ItemStack mattock = new ItemStack(ValdenoItems.BOTANICAL_MATTOCK);
        mattock.setDamageValue(40);
        player.setItemInHand(InteractionHand.MAIN_HAND, mattock);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RESIN_CLUMP, 2));
        player.interactOn(mender, InteractionHand.MAIN_HAND);
        assertEquals(8, mattock.getDamageValue());
        assertEquals(1, player.getOffhandItem().getCount());
        assertEquals("Prrr! Tok-tok!", lastMessage(player));
    }

    private static int countOf(ServerPlayer player, net.minecraft.world.item.Item item) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }
}
