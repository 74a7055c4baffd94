/*
 * Renders two boss attack entities in a joined client world. A gust created on the client draws
 * exactly one triangle of its clip frame. It is sent as one four-vertex submission with the wind
 * texture, a translucent emissive render type and full-bright light. A wind cyclone spawned on the
 * server draws nothing on both of two renders, and its missing clip file is logged to standard
 * error only once.
 */
package com.valdeno.client.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.ValdenoMod;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.combat.BossAttackEntity;
import com.valdeno.entity.combat.BossAttackRegistration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class AnimatedMesh3DTest {
    @Test
    void aGustDrawsTheTrianglesOfItsClipFrameAndAMissingClipLogsOnceAndDrawsNothing() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 3.5);
        ClientWorld.join(player);
        // The gust is created on the client level and placed at the origin without being added,
        // which is enough for rendering.
        BossAttackEntity gust = BossAttackRegistration.ATTACK.create(Minecraft.getInstance().level, EntitySpawnReason.LOAD);
        gust.setPos(0.5, 64, 0.5);

        // Age 0.5 of 46 plays clip time 7.25 of 10, frame 1 of 0..2: one triangle of the wind material.
        List<SubmitNodeCollector.Submission> drawn = ClientWorld.render(gust);
        assertEquals(1, drawn.size());
        assertEquals(RenderTypes.entityTranslucentEmissive(ValdenoMod.id("textures/particle/wind_vfx_wind.png")), drawn.getFirst().renderType());
        List<SubmitNodeCollector.Vertex> quad = drawn.getFirst().vertices();
        // The triangle is sent as a quad whose last two corners share one position.
        assertEquals(4, quad.size());
        assertEquals(0x91FFFFFF, quad.getFirst().color());
        assertEquals(0xF000F0, quad.getFirst().light());
        assertTrue(quad.get(1).position().equals(new Vector3f(-1.2F, -0.5F, -0.85F), 1e-5F));
        assertEquals(quad.get(2).position(), quad.get(3).position());

        // The server spawns the cyclone at the origin with no motion, and its client copy is what
        // gets rendered.
        BossAttackEntity cyclone = ClientWorld.seen(BossAttackEntity.spawn(level, player, "wind_cyclone", new Vec3(0.5, 64, 0.5), Vec3.ZERO));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is swapped for a buffer so the log lines can be counted, and the finally
        // block puts it back even if an assertion fails.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            assertTrue(ClientWorld.render(cyclone).isEmpty());
            assertTrue(ClientWorld.render(cyclone).isEmpty());
        } finally {
            System.setErr(err);
        }
        // Two renders yield only one log line that names the missing clip's path, so a missing
        // clip is reported once rather than on every frame.
        assertEquals(1, log.toString(StandardCharsets.UTF_8).lines()
                .filter(line -> line.contains("/assets/valdeno/wind_vfx/mesh3d_exp9/vfx_attack_cyclone.wbfx")).count());
    }
}
