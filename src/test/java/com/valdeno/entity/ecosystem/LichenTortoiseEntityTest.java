/*
 * Drives a lichen tortoise through a real server level by having test players use items on it,
 * ticking the world and reading back its pose, health and saved tag. The use helper equips the
 * given stack and then interacts with the main hand, so the stack a test passes in is the one the
 * tortoise consumes or the shears that wear. The three tests cover feeding and the lichen patch,
 * hiding from a monster with reduced damage, and which players count as friend or threat. Each
 * test builds its own level, so no state carries over between them.
 */
package com.valdeno.entity.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.item.ValdenoItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class LichenTortoiseEntityTest {
    /**
     * Because the very stack passed in is equipped, callers can check afterwards whether it was
     * emptied or damaged.
     */
    private static InteractionResult use(ServerPlayer player, LichenTortoiseEntity tortoise, ItemStack stack) {
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
        return player.interactOn(tortoise, InteractionHand.MAIN_HAND);
    }

    @Test
    void fedTortoiseRestsInTheRainGrowsLichenAndShearsTakeIt() {
        ServerLevel level = TestWorld.level();
        // The whole test runs in rain, the condition the test name gives for the rest and the
        // lichen growth it waits for.
        level.setWeatherParameters(0, 0, true, false);
        LichenTortoiseEntity tortoise = TestWorld.spawn(level, EcosystemRegistration.LICHEN_TORTOISE, 0.5, 0.5);
        ServerPlayer player = TestWorld.player(level, 2.5, 0.5);
        // Starting below full health makes the heal visible: one moss block takes it from 10 to
        // 12.
        tortoise.setHealth(10);
        ItemStack food = new ItemStack(Items.MOSS_BLOCK);
        assertEquals(InteractionResult.SUCCESS, use(player, tortoise, food));
        assertTrue(food.isEmpty());
        assertEquals("eat", tortoise.getEcoPose());
        assertEquals(12, tortoise.getHealth(), 1.0E-6);
        // A second moss block offered at once is refused with PASS while the tortoise is still
        // eating, so meals must be spaced out.
        assertEquals(InteractionResult.PASS, use(player, tortoise, new ItemStack(Items.MOSS_BLOCK)));
        // After 96 ticks the pose has moved from eat to chew, and by 186 ticks after the first
        // meal a new moss block is accepted again.
        TestWorld.tick(level, 96);
        assertEquals("chew", tortoise.getEcoPose());
        TestWorld.tick(level, 90);
        assertEquals(InteractionResult.SUCCESS, use(player, tortoise, new ItemStack(Items.MOSS_BLOCK)));
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // The two accepted meals from one player show up in the saved tag as two food and two
        // trust.
        CompoundTag saved = TestWorld.saved(tortoise);
        assertEquals(2, saved.getIntOr("LichenFood", -1));
        assertEquals(2, saved.getIntOr("LichenTrust", -1));

        // Ticks one at a time, up to 6000, so the loop stops on the first tick a patch appears.
        for (int i = 0; i < 6000 && !tortoise.hasLichenPatch(); i++) TestWorld.tick(level, 1);
        assertTrue(tortoise.hasLichenPatch());
        // This snapshot is taken while the patch exists and is loaded at the end to check the
        // patch survives saving.
        CompoundTag patched = TestWorld.saved(tortoise);
        while (!tortoise.getEcoPose().equals("idle") && !tortoise.isResting()) TestWorld.tick(level, 1);
        ItemStack shears = new ItemStack(Items.SHEARS);
        // Shearing a patched tortoise succeeds: the patch goes, the shears take one point of wear,
        // the tortoise sniffs, and a living lichen item lands within two blocks.
        assertEquals(InteractionResult.SUCCESS, use(player, tortoise, shears));
        assertFalse(tortoise.hasLichenPatch());
        assertEquals(1, shears.getDamageValue());
        assertEquals("sniff", tortoise.getEcoPose());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, tortoise.getBoundingBox().inflate(2))
                .stream().anyMatch(item -> item.getItem().is(ValdenoItems.LIVING_LICHEN)));

        // The loaded copy keeps both the patch and trust 2, even though the live tortoise has
        // since been shorn.
        LichenTortoiseEntity loaded = TestWorld.load(level, EcosystemRegistration.LICHEN_TORTOISE, patched);
        assertTrue(loaded.hasLichenPatch());
        assertEquals(2, TestWorld.saved(loaded).getIntOr("LichenTrust", -1));
    }

    /**
     * A spider with its AI off still counts as a threat: the tortoise starts to hide within 20
     * ticks and is fully hidden 64 ticks later.
     */
    @Test
    void hidesFromAMonsterAndTakesAFifthOfAHitWhileSheltered() {
        ServerLevel level = TestWorld.level();
        LichenTortoiseEntity tortoise = TestWorld.spawn(level, EcosystemRegistration.LICHEN_TORTOISE, 0.5, 0.5);
        Spider spider = TestWorld.spawn(level, EntityTypes.SPIDER, 3.5, 0.5);
        spider.setNoAi(true);
        TestWorld.tick(level, 20);
        assertEquals("hide", tortoise.getEcoPose());
        TestWorld.tick(level, 64);
        assertEquals("hidden", tortoise.getEcoPose());
        ServerPlayer player = TestWorld.player(level, 2.5, 2.5);
        // With 10 attack damage a fifth is 2, so the asserted 14 means the tortoise started at 16;
        // the later unsheltered hit takes the full 10, from 14 down to 4.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10);
        player.attack(tortoise);
        assertEquals(14, tortoise.getHealth(), 1.0E-6);
        // Once the spider is gone the tortoise comes out in stages: peek within 200 ticks, emerge
        // 160 ticks later, idle 92 ticks after that.
        spider.discard();
        String pose = tortoise.getEcoPose();
        // Polls tick by tick so the peek pose is caught the moment it appears.
        for (int i = 0; i < 200 && !pose.equals("peek"); i++) {
            TestWorld.tick(level, 1);
            pose = tortoise.getEcoPose();
        }
        assertEquals("peek", pose);
        TestWorld.tick(level, 160);
        assertEquals("emerge", tortoise.getEcoPose());
        TestWorld.tick(level, 92);
        assertEquals("idle", tortoise.getEcoPose());
        player.attack(tortoise);
        assertEquals(4, tortoise.getHealth(), 1.0E-6);
        assertEquals("hurt", tortoise.getEcoPose());
    }

    @Test
    void feedingAndScareRules() {
        ServerLevel level = TestWorld.level();
        LichenTortoiseEntity tortoise = TestWorld.spawn(level, EcosystemRegistration.LICHEN_TORTOISE, 0.5, 0.5);
        ServerPlayer first = TestWorld.player(level, 2.5, 0.5);
        ServerPlayer second = new ServerPlayer(level, "Second");
        second.setPos(-2.5, 64, 0.5);
        level.addFreshEntity(second);
        // Shears on a tortoise with no lichen patch do nothing and return PASS.
        assertEquals(InteractionResult.PASS, use(first, tortoise, new ItemStack(Items.SHEARS)));
        // Four meals 180 ticks apart, two from each player: food counts all four, but trust ends
        // at 2 and the saved friend is the second player, the last to feed.
        for (ServerPlayer player : new ServerPlayer[] {first, first, second, second}) {
            assertEquals(InteractionResult.SUCCESS, use(player, tortoise, new ItemStack(Items.MOSS_BLOCK)));
            TestWorld.tick(level, 180);
        }
        CompoundTag saved = TestWorld.saved(tortoise);
        assertEquals(4, saved.getIntOr("LichenFood", -1));
        assertEquals(2, saved.getIntOr("LichenTrust", -1));
        assertEquals(second.getUUID().toString(), saved.getStringOr("LichenFriend", ""));
        // A fifth moss block is refused, although 180 ticks have passed, the same gap that let
        // each earlier meal through.
        assertEquals(InteractionResult.PASS, use(second, tortoise, new ItemStack(Items.MOSS_BLOCK)));

        first.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        second.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // The friend sprints two blocks away for 40 ticks while the other player stands 20 blocks
        // off, and the tortoise does not shelter.
        second.setPos(tortoise.getX() + 2, 64, tortoise.getZ());
        first.setPos(tortoise.getX() + 20, 64, tortoise.getZ());
        second.setSprinting(true);
        TestWorld.tick(level, 40);
        assertFalse(tortoise.isSheltered());
        // With the roles swapped, the non-friend sprinting two blocks away sends the tortoise into
        // hide within 20 ticks.
        second.setPos(tortoise.getX() + 20, 64, tortoise.getZ());
        first.setPos(tortoise.getX() - 2, 64, tortoise.getZ());
        first.setSprinting(true);
        TestWorld.tick(level, 20);
        assertEquals("hide", tortoise.getEcoPose());
        // A tortoise saved while hiding loads already in the hidden pose.
        assertEquals("hidden", TestWorld.load(level, EcosystemRegistration.LICHEN_TORTOISE, TestWorld.saved(tortoise)).getEcoPose());
    }
}
