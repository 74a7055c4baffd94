/*
 * Checks, through the particle engine of a joined client world, that each particle type registered
 * under the mod's namespace has a provider whose particle comes from the mod's client package. It
 * also checks that there are exactly 28 such types, that every particle made is alive after one
 * client tick, and that none is left alive after 641 more.
 */
package com.valdeno.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.ValdenoMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ValdenoParticlesTest {
    @Test
    void everyProviderMakesItsParticleWhichTicksAndAgesOut() {
        ClientWorld.join(TestWorld.player(TestWorld.level(), 0.5, 0.5));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = null;
        List<Particle> made = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
            if (!id.getNamespace().equals(ValdenoMod.MOD_ID)) continue;
            var type = (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.getValue(id);
            Particle particle = minecraft.particleEngine.createParticle(minecraft.level, type, 0.5, 70, 0.5, 0, 0, 0);
            // A null particle or one built by a class outside the mod's client package fails here,
            // and the id in the message names the type at fault.
            assertTrue(particle != null && particle.getClass().getName().startsWith("com.valdeno.client."), id.toString());
            made.add(particle);
        }
        assertEquals(28, made.size());
        ClientWorld.tick(1);
        assertTrue(made.stream().allMatch(Particle::isAlive));
        // Together with the tick above this makes 642 client ticks, so every one of these
        // particles must age out within that time.
        ClientWorld.tick(641);
        assertTrue(made.stream().noneMatch(Particle::isAlive));
    }
}
