/*
 * Hatches the bastion boss on a server level, waits until it takes its awaken pose, and runs 20
 * more ticks. It then renders the client copy. Exactly two submissions must come out: a base layer
 * drawn in plain white and an emissive eyes layer. The emissive layer's grey level must follow
 * BastionTimings.glow for the pose at the copy's pose tick plus a half, and it must be drawn at
 * full brightness.
 */
package com.valdeno.client.bastion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.ValdenoMod;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.bastion.BastionTimings;
import com.valdeno.entity.combat.Bosses;
import com.valdeno.item.ValdenoItems;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BastionRendererTest {
    @Test
    void itsEmissiveLayerGlowsAsBastionTimingsGivesForItsPoseAndTick() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = Bosses.player(level, "BastionGlow", 0.5, 5.5);
        BastionEntity boss = Bosses.hatch(level, player, ValdenoItems.BASTION_SPAWN_EGG, BastionEntity.class);
        // The boss gets at most 10 server ticks to reach the awaken pose.
        assertTrue(Bosses.tickUntil(level, 10, () -> boss.poseName().equals("awaken")));
        // The extra ticks move the pose tick past its start, and the glow checked below must then
        // be above zero.
        TestWorld.tick(level, 20);
        ClientWorld.join(player);
        BastionEntity seen = ClientWorld.seen(boss);

        List<SubmitNodeCollector.Submission> drawn = ClientWorld.render(seen);
        assertEquals(2, drawn.size());
        assertEquals(RenderTypes.eyes(ValdenoMod.id("textures/entity/bastion/primordial_bastion_emissive.png")), drawn.get(1).renderType());
        // The glow's first channel is scaled to a byte and rounded. For example, a glow of 0.5
        // gives round(127.5) = 128, so the expected colour is 0xFF808080: that grey in all three
        // channels under full alpha.
        int gray = Math.round(255F * BastionTimings.glow("awaken", seen.poseTick() + 0.5F)[0]);
        assertTrue(gray > 0);
        assertEquals(0xFF000000 | gray * 0x010101, drawn.get(1).vertices().getFirst().color());
        // 0xF000F0 is the packed full-bright light, so the emissive layer ignores the world's
        // lighting.
        assertEquals(0xF000F0, drawn.get(1).vertices().getFirst().light());
        assertEquals(0xFFFFFFFF, drawn.get(0).vertices().getFirst().color());
    }
}
