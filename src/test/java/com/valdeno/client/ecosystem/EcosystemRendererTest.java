/*
 * Renders ecosystem creatures in a joined client world. The first test places a burrow deer and
 * sets the eye glow strength in the shared config. The eye tint's alpha byte must match
 * DeerEyeGlow.intensity for the deer's time, light and pose, and turning emissive eyes off must
 * drop the eyes render type. The second test turns a rainwalker's head by different yaws and
 * compares the positions of the head vertices. The head must follow the yaw up to 45 degrees and
 * stop there.
 */
package com.valdeno.client.ecosystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.geckolib.constant.dataticket.DataTicket;
import com.valdeno.TestWorld;
import com.valdeno.ValdenoMod;
import com.valdeno.client.ClientWorld;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.core.config.ValdenoConfig;
import com.valdeno.entity.ecosystem.BurrowDeerEntity;
import com.valdeno.entity.ecosystem.EcosystemRegistration;
import com.valdeno.entity.ecosystem.RainwalkerEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.EntitySpawnReason;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class EcosystemRendererTest {
    /**
     * The render state keys its data by this ticket's name and type, so this ticket reads the tint
     * the deer renderer stored.
     */
    private static final DataTicket<Integer> EYE_TINT = DataTicket.create("valdeno:deer_emissive_tint", Integer.class);

    @Test
    void theDeersEyesGlowAsTheConfigSetsThemOrNotAtAll() {
        ClientWorld.join(TestWorld.player(TestWorld.level(), 0.5, 0.5));
        ClientLevel level = Minecraft.getInstance().level;
        BurrowDeerEntity deer = EcosystemRegistration.BURROW_DEER.create(level, EntitySpawnReason.LOAD);
        deer.setPos(2.5, 64, 0.5);
        level.addFreshEntity(deer);
        ValdenoConfig.Visuals visuals = ConfigManager.get().visuals;
        double strength = visuals.deerEyeGlowStrength;
        // The config object is shared by every test, so both changed fields are put back in the
        // finally block.
        try {
            visuals.deerEyeGlowStrength = 0.5;
            EntityRenderState state = ClientWorld.extract(deer);
            // The glow is computed from the level's clock time, the light at the deer's block and
            // its pose, with the same 0.5 strength the config now holds.
            float glow = DeerEyeGlow.intensity(level.getOverworldClockTime(), level.getMaxLocalRawBrightness(deer.blockPosition()),
                    deer.getEcoPose(), 0.5);
            // The tint keeps the glow in its top byte: a glow of 0.46 would give round(117.3) =
            // 117 there.
            assertEquals(Math.round(255F * glow), state.getGeckolibData(EYE_TINT) >>> 24);
            var eyes = RenderTypes.eyes(ValdenoMod.id("textures/entity/burrow_deer_eyes.png"));
            assertTrue(ClientWorld.render(deer).stream().anyMatch(submission -> submission.renderType().equals(eyes)));
            visuals.deerEmissiveEyes = false;
            assertFalse(ClientWorld.render(deer).stream().anyMatch(submission -> submission.renderType().equals(eyes)));
        } finally {
            visuals.deerEyeGlowStrength = strength;
            visuals.deerEmissiveEyes = true;
        }
    }

    @Test
    void aRainwalkersHeadFollowsItsGazeUpToFortyFiveDegrees() {
        ClientWorld.join(TestWorld.player(TestWorld.level(), 0.5, 0.5));
        RainwalkerEntity walker = EcosystemRegistration.RAINWALKER.create(Minecraft.getInstance().level, EntitySpawnReason.LOAD);
        walker.setPos(2.5, 64, 0.5);
        // The head moves between 30 and 45 degrees but not between 45 and 80, so the turn is
        // capped at 45.
        assertNotEquals(head(walker, 30), head(walker, 45));
        assertEquals(head(walker, 45), head(walker, 80));
    }

    /** Where the head model's vertices are drawn with the head turned from the body by the yaw. */
    private static List<Vector3f> head(RainwalkerEntity walker, float yaw) {
        // Setting the previous head rotation as well means any blend between the two still gives
        // exactly this yaw.
        walker.yHeadRot = walker.yHeadRotO = walker.yBodyRot + yaw;
        // The first submission's vertices are taken as the head model's, as the comment above
        // says.
        return ClientWorld.render(walker).getFirst().vertices().stream().map(SubmitNodeCollector.Vertex::position).toList();
    }
}
