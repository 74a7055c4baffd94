/*
 * Checks what happens when a boss heart is used by a player standing near a boss of another
 * element. Each pairing changes the boss's health, effects or surroundings and sends its own
 * action-bar message. Every use goes through useNear, which puts a new player at the origin and
 * right-clicks the heart in the air. Results are read back from the level inside AROUND and from
 * the packets sent to that player. A heart used near a boss of its own element, or a heart outside
 * these pairings, is expected to send no message.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.NatureBlocks;
import com.valdeno.entity.bastion.BastionEffectEntity;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.bastion.BastionRegistration;
import com.valdeno.entity.tide.TideEntity;
import com.valdeno.entity.tide.TideRegistration;
import com.valdeno.entity.wind.WindEntity;
import com.valdeno.entity.wind.WindRegistration;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class BossHeartResonanceTest {
    /**
     * An 80 by 120 by 80 box centred on the origin in x and z. It is wide enough to find drops,
     * effect entities and lightning around bosses spawned up to 20 blocks away.
     */
    private static final AABB AROUND = new AABB(-40, 0, -40, 40, 120, 40);

    /**
     * Collects the text of every action-bar packet sent to this player, in send order, so getLast
     * gives the newest message. The assertions expect the raw translation key as the string.
     */
    private static List<String> actionBar(ServerPlayer player) {
        return player.connection.sentPackets().stream().filter(ClientboundSetActionBarTextPacket.class::isInstance)
                .map(packet -> ((ClientboundSetActionBarTextPacket) packet).text().getString()).toList();
    }

    /**
     * Each call makes a new player at the origin, and the tests read the action bar from the
     * player returned.
     */
    private static ServerPlayer useNear(ServerLevel level, Item heart) {
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        ItemUse.use(player, new ItemStack(heart));
        return player;
    }

    @Test
    void aTideHeartNearTheBastionPausesHurtsAndRewards() {
        ServerLevel level = TestWorld.level();
        BastionEntity bastion = TestWorld.spawn(level, BastionRegistration.BASTION, 20.5, 0.5);
        // Health is set to 200 so the change can be measured: the asserted 229.2 is a gain of
        // 29.2.
        bastion.setHealth(200.0F);

        ServerPlayer player = useNear(level, ValdenoItems.TIDE_JADE_HEART);
        assertEquals(229.2F, bastion.getHealth(), 1.0E-3);
        assertEquals(player, bastion.getTarget());
        assertEquals(1, bastion.getEffect(MobEffects.SLOWNESS).getAmplifier());
        // The Living Lichen reward is looked up by item within AROUND, and the first stack found
        // must hold two.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, AROUND, e -> e.getItem().is(ValdenoItems.LIVING_LICHEN));
        assertEquals(2, drops.getFirst().getItem().getCount());
        // A Sun Orchid is expected at an exact offset from the bastion's block: 3 toward negative
        // x and 1 toward negative z.
        assertTrue(level.getBlockState(BlockPos.containing(bastion.position()).offset(-3, 0, -1)).is(NatureBlocks.SUN_ORCHID));
        assertEquals("message.valdeno.resonance.jade_from_tide", actionBar(player).getLast());
    }

    @Test
    void eachHeartTakesItsOwnBranchAndSkipsItsOwnElement() {
        ServerLevel level = TestWorld.level();
        // A tide boss is hit with a tide heart, the same element, so health stays at 200 and no
        // action-bar message is sent.
        TideEntity tide = TestWorld.spawn(level, TideRegistration.BASTION, 15.5, 0.5);
        tide.setHealth(200.0F);
        ServerPlayer player = useNear(level, ValdenoItems.TIDE_JADE_HEART);
        assertEquals(200.0F, tide.getHealth());
        assertTrue(actionBar(player).isEmpty());

        player = useNear(level, ValdenoItems.BASTION_JADE_HEART);
        // Worked: 200 + 38.4 - 18 × 1.15 = 200 + 38.4 - 20.7 = 217.7.
        assertEquals(200.0F + 38.4F - 18.0F * 1.15F, tide.getHealth(), 1.0E-3);
        assertEquals(2, tide.getEffect(MobEffects.SLOWNESS).getAmplifier());
        // The bastion heart's branch also leaves a BastionEffectEntity of kind stomp in the area.
        assertEquals("stomp", level.getEntitiesOfClass(BastionEffectEntity.class, AROUND, e -> true).getFirst().kind());
        assertEquals("message.valdeno.resonance.tide_from_jade", actionBar(player).getLast());

        // A new tide boss replaces the old one, so the wind-core branch starts again from 200
        // health.
        tide.discard();
        tide = TestWorld.spawn(level, TideRegistration.BASTION, 15.5, 0.5);
        tide.setHealth(200.0F);
        player = useNear(level, ValdenoItems.WIND_CORE);
        // Worked: 200 + 38.4 - 22 × 1.15 = 200 + 38.4 - 25.3 = 213.1. Exactly one lightning bolt
        // is spawned.
        assertEquals(200.0F + 38.4F - 22.0F * 1.15F, tide.getHealth(), 1.0E-3);
        assertEquals(1, level.getEntitiesOfClass(LightningBolt.class, AROUND, e -> true).size());
        tide.discard();

        WindEntity wind = TestWorld.spawn(level, WindRegistration.BASTION, 15.5, 0.5);
        // Gravity is switched off first, so the assertions below show that the bastion heart turns
        // it back on and drives the wind boss down at -1.4.
        wind.setNoGravity(true);
        player = useNear(level, ValdenoItems.BASTION_JADE_HEART);
        assertFalse(wind.isNoGravity());
        assertEquals(-1.4, wind.getDeltaMovement().y, 1.0E-6);
        assertEquals("message.valdeno.resonance.wind_from_jade", actionBar(player).getLast());

        // The charred heart is not part of this resonance: even with the wind boss still spawned,
        // its use sends no action-bar text.
        player = TestWorld.player(level, 0.5, 0.5);
        ItemUse.use(player, new ItemStack(CinderwoodItems.CHARRED_HEART));
        assertTrue(actionBar(player).isEmpty());
    }

    @Test
    void aWindCoreNearTheBastionDispelsItsIllusions() {
        ServerLevel level = TestWorld.level();
        BastionEntity bastion = TestWorld.spawn(level, BastionRegistration.BASTION, 20.5, 0.5);
        BastionEntity illusion = TestWorld.spawn(level, BastionRegistration.BASTION, 10.5, 0.5);
        // Marking the second bastion as an illusion lets the test check two things: the wind core
        // removes it, and the real bastion stays but is weakened and made to glow.
        illusion.setIllusion(true);

        ServerPlayer player = useNear(level, ValdenoItems.WIND_CORE);
        assertTrue(illusion.isRemoved());
        assertTrue(bastion.hasEffect(MobEffects.WEAKNESS) && bastion.hasEffect(MobEffects.GLOWING));
        assertEquals("message.valdeno.resonance.jade_from_wind", actionBar(player).getLast());
    }
}
