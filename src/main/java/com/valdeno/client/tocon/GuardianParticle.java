/*
 * Draws the guardian particle types, with each type's motion, size, life and brightness set by a
 * kind number from 0 to 5. initialize maps each particle type to a provider that builds this class
 * with a fixed kind. The constructor sets the per-kind physics, and tick advances the sprite
 * frame, spins the quad and fades it out over its last ticks.
 */
package com.valdeno.client.tocon;

import com.valdeno.entity.tocon.GuardianParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;

/** Textured guardian particles. kind: 0 sigil, 1 splinter or ash, 2 wisp, 3 bubble, 4 resin mote, 5 root thread; 4 and up are full-bright. */
public final class GuardianParticle extends SingleQuadParticle {
    /**
     * Kept so each tick can choose the frame that matches the particle's age.
     */
    private final SpriteSet frames;
    /**
     * Bubbles do not spin.
     */
    private final boolean bubble;
    /**
     * Kinds 4 and 5 ignore world light.
     */
    private final boolean luminous;

    private GuardianParticle(ClientLevel level, double x, double y, double z,
                             double dx, double dy, double dz, SpriteSet set, int kind) {
        super(level, x, y, z, dx, dy, dz, set.first());
        frames = set;
        bubble = kind == 3;
        luminous = kind >= 4;
        // Assigned directly so the particle moves with exactly the velocity it was spawned with.
        xd = dx; yd = dy; zd = dz;
        // Bubbles last 18 ticks, splinter and ash 20, every other kind 32.
        lifetime = kind == 3 ? 18 : kind == 1 ? 20 : 32;
        // Bubble 0.18, sigil 0.14, the rest 0.10.
        quadSize = kind == 3 ? 0.18F : kind == 0 ? 0.14F : 0.10F;
        // Bubbles float with no gravity, kind 1 falls at 0.45, and the others drift slowly upward
        // because the gravity is negative.
        gravity = kind == 3 ? 0.0F : kind == 1 ? 0.45F : -0.015F;
        friction = 0.94F;
        // Only kind 1 collides with blocks.
        hasPhysics = kind == 1;
        // Sets the frame for age 0 so the first drawn frame is correct.
        setSpriteFromAge(set);
    }

    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override protected int getLightCoords(float partialTick) {
        // 0xF000F0 is the packed full block and sky light value, so luminous kinds glow in the
        // dark.
        return luminous ? 0xF000F0 : super.getLightCoords(partialTick);
    }

    @Override public void tick() {
        super.tick();
        setSpriteFromAge(frames);
        // The previous roll is saved before the change so the roll can be smoothed between ticks.
        oRoll = roll;
        if (!bubble) roll += 0.025F;
        // Opacity stays at 1 until the last 8 ticks, then falls linearly: with lifetime 32 at age
        // 28 it is 4/8 = 0.5.
        setAlpha(Math.min(1.0F, (lifetime - age) / 8.0F));
    }

    /**
     * Must run on the client before these particle types are spawned, or they have no provider;
     * splinter and ash share kind 1, and both wisps share kind 2.
     */
    public static void initialize() {
        var r = ParticleProviderRegistry.getInstance();
        r.register(GuardianParticles.RESIN_MOTE, s -> (type, world, x, y, z, dx, dy, dz, random) -> new GuardianParticle(world, x, y, z, dx, dy, dz, s, 4));
        r.register(GuardianParticles.ROOT_THREAD, s -> (type, world, x, y, z, dx, dy, dz, random) -> new GuardianParticle(world, x, y, z, dx, dy, dz, s, 5));
        r.register(GuardianParticles.MIRE_BUBBLE, s -> (type, world, x, y, z, dx, dy, dz, random) -> new GuardianParticle(world, x, y, z, dx, dy, dz, s, 3));
        r.register(GuardianParticles.ROOT_SIGIL, s -> (type, world, x, y, z, dx, dy, dz, random) -> new GuardianParticle(world, x, y, z, dx, dy, dz, s, 0));
        r.register(GuardianParticles.OAK_SPLINTER, s -> (type, world, x, y, z, dx, dy, dz, random) -> new GuardianParticle(world, x, y, z, dx, dy, dz, s, 1));
        r.register(GuardianParticles.LEAF_WISP, s -> (type, world, x, y, z, dx, dy, dz, random) -> new GuardianParticle(world, x, y, z, dx, dy, dz, s, 2));
        r.register(GuardianParticles.CINDER_ASH, s -> (type, world, x, y, z, dx, dy, dz, random) -> new GuardianParticle(world, x, y, z, dx, dy, dz, s, 1));
        r.register(GuardianParticles.CORRUPT_WISP, s -> (type, world, x, y, z, dx, dy, dz, random) -> new GuardianParticle(world, x, y, z, dx, dy, dz, s, 2));
    }
}
