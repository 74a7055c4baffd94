/*
 * Defines moving debris quads for five registered wind particle types, each bound to a kind index
 * from 0 to 4. The kind sets gravity, drag, lifetime, size, spin and full-bright lighting. Unlike
 * the mesh quads, these keep their spawn velocity. Each tick picks the sprite frame by age, rolls
 * the quad and fades it in and out.
 */
package com.valdeno.client.wind;

import com.valdeno.entity.wind.WindVfxParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;

/**
 * One animated quad of wind debris. Motion is assigned at spawn; each kind has
 * its own life, size, drag, gravity, spin, and fade.
 */
public final class WindVfxParticle extends SingleQuadParticle {
    /**
     * Kept so that tick can pick the sprite frame that matches the current age.
     */
    private final SpriteSet frames;
    private final int kind;

    private WindVfxParticle(ClientLevel world, double x, double y, double z,
                            double dx, double dy, double dz, SpriteSet frames, int kind) {
        super(world, x, y, z, dx, dy, dz, frames.first());
        this.frames = frames;
        this.kind = kind;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.hasPhysics = false;

        // Only kind 3 falls. Kind 0 keeps less speed per tick (0.91 against 0.94), so the broad
        // puff slows sooner.
        this.gravity = kind == 3 ? 0.14F : 0.0F;
        this.friction = kind == 0 ? 0.91F : 0.94F;
        this.lifetime = switch (kind) {
            case 0 -> 28;
            case 1 -> 19;
            case 2 -> 27;
            case 3 -> 23;
            default -> 22;
        };

        this.quadSize = switch (kind) {
            case 0 -> 1.07F;   // wind: the broad puff
            case 1 -> 0.35F;
            case 2 -> 0.20F;
            case 3 -> 0.34F;
            default -> 0.53F;
        };

        // Set once here so the first rendered frame already matches age 0.
        this.setSpriteFromAge(frames);
    }

    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    protected int getLightCoords(float partialTick) {
        return kind == 1 || kind == 4 ? 15728880
                : super.getLightCoords(partialTick);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.removed) {
            this.setSpriteFromAge(this.frames);
            this.oRoll = this.roll;
            // Kind 2 spins fastest and kind 0 turns the opposite way. Keeping the previous roll in
            // oRoll lets rendering interpolate between ticks.
            this.roll += kind == 2 ? 0.12F : kind == 0 ? -0.045F : 0.035F;

            // Alpha is the smaller of a 3-tick fade-in and a 7-tick fade-out, times the kind's
            // peak opacity. For kind 1 (lifetime 19), age 1 gives 2/3 × 0.88 ≈ 0.59 and age 15
            // gives 4/7 × 0.88 ≈ 0.50.
            float fadeIn = Math.min(1.0F, (float) (this.age + 1) / 3.0F);
            float fadeOut = Math.min(1.0F, (float) (this.lifetime - this.age) / 7.0F);
            this.setAlpha(Math.max(0.0F, Math.min(fadeIn, fadeOut))
                    * (kind == 0 ? 0.86F : 0.88F));
        }
    }

    /**
     * Registers one provider per debris type and passes the spawn velocity through. The trailing
     * integer is the kind index that selects every per-kind value above.
     */
    public static void initialize() {
        ParticleProviderRegistry registry = ParticleProviderRegistry.getInstance();
        registry.register(WindVfxParticles.WIND, sprites ->
                (type, world, x, y, z, dx, dy, dz, random) ->
                        new WindVfxParticle(world, x, y, z, dx, dy, dz, sprites, 0));
        registry.register(WindVfxParticles.JADE, sprites ->
                (type, world, x, y, z, dx, dy, dz, random) ->
                        new WindVfxParticle(world, x, y, z, dx, dy, dz, sprites, 1));
        registry.register(WindVfxParticles.LEAF, sprites ->
                (type, world, x, y, z, dx, dy, dz, random) ->
                        new WindVfxParticle(world, x, y, z, dx, dy, dz, sprites, 2));
        registry.register(WindVfxParticles.DUST, sprites ->
                (type, world, x, y, z, dx, dy, dz, random) ->
                        new WindVfxParticle(world, x, y, z, dx, dy, dz, sprites, 3));
        registry.register(WindVfxParticles.CEREMONIAL, sprites ->
                (type, world, x, y, z, dx, dy, dz, random) ->
                        new WindVfxParticle(world, x, y, z, dx, dy, dz, sprites, 4));
    }
}
