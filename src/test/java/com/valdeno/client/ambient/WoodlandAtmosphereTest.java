/*
 * Sets a joined client world to a forest at day time 6000 with a lit resin lantern at block (0,
 * 64, 4). It then adds two apparition particles, one three blocks from the lantern and one about
 * fifteen blocks away. The near one must be gone after 50 client ticks while the far one lives on,
 * and 120 ticks later exactly three WoodlandParticle instances must be in the engine.
 */
package com.valdeno.client.ambient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.tocon.GuardianParticles;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

class WoodlandAtmosphereTest {
    @Test
    void apparitionsNearACalmLanternAreDrawnInAndBirdsCrossTheWoodsByDay() {
        ClientWorld.join(TestWorld.player(TestWorld.level(), 0.5, 0.5));
        ClientLevel level = Minecraft.getInstance().level;
        level.setBiome(level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.FOREST));
        level.setDayTime(6000);
        level.setBlock(new BlockPos(0, 64, 4), RestorationBlocks.RESIN_LANTERN.defaultBlockState()
                .setValue(BlockStateProperties.LIT, true), Block.UPDATE_ALL);
        level.addParticle(GuardianParticles.HAUNTING_SOUL, 3.5, 65, 4.5, 0, 0, 0);
        level.addParticle(GuardianParticles.HAUNTING_HAND, 0.5, 65, -10.5, 0, 0, 0);
        // The snapshot is taken before ticking because the engine's list changes as particles come
        // and go. Index 0 is read as the soul and index 1 as the hand, which relies on the engine
        // listing them in the order they were added.
        List<Particle> apparitions = List.copyOf(Minecraft.getInstance().particleEngine.particles());

        ClientWorld.tick(50);
        assertFalse(apparitions.get(0).isAlive());
        assertTrue(apparitions.get(1).isAlive());
        ClientWorld.tick(120);
        assertEquals(3, Minecraft.getInstance().particleEngine.particles().stream().filter(WoodlandParticle.class::isInstance).count());
    }
}
