/*
 * Builds the stationary quads that WindVfxBaked scatters from baked frames. Each of five
 * registered particle types maps to a material index from 0 to 4. That index fixes lifetime, size,
 * base opacity and full-bright lighting, and each tick fades the quad over its last three ticks of
 * life.
 */
package com.valdeno.client.wind;

import com.valdeno.entity.wind.WindVfxParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;

/**
 * A single static quad of a mesh material kind, spawned by {@link WindVfxBaked}.
 * The material selects lifetime, size, opacity and lighting.
 */
public final class WindVfxMeshParticle extends SingleQuadParticle {
    /**
     * Material index set by the provider in initialize; getLightCoords and tick read it after
     * construction.
     */
    private final int material;

    private WindVfxMeshParticle(ClientLevel world, double x, double y, double z,
                                SpriteSet sprites, int material) {
        super(world, x, y, z, 0.0, 0.0, 0.0, sprites.first());
        this.material = material;
        // Velocity is zeroed and physics and gravity are off, so the quad stays where the baked
        // frame placed it; friction 1.0 leaves the zero speed unchanged.
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 1.0F;

        // Material 0 lives 5 ticks and every other material lives 7.
        this.lifetime = material == 0 ? 5 : 7;
        this.quadSize = switch (material) {
            case 0 -> 0.38F;
            case 1 -> 0.24F;
            case 2 -> 0.23F;
            case 3 -> 0.27F;
            default -> 0.31F;
        };
        // This base opacity matches the factor in tick, which rescales it on every tick after this
        // one.
        this.setAlpha(material == 0 ? 0.82F : 0.96F);
    }

    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    protected int getLightCoords(float partialTick) {
        // Jade and ceremonial materials render full bright.
        return material == 1 || material == 4
                ? 15728880 : super.getLightCoords(partialTick);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.removed) {
            // The fade covers the last three ticks, using the age already advanced by super.tick.
            // For material 2 with lifetime 7, age 5 gives min(1, 2/3) × 0.96 ≈ 0.64; earlier ages
            // clamp to full opacity.
            float fade = Math.min(1.0F, (float) (this.lifetime - this.age) / 3.0F);
            this.setAlpha(fade * (material == 0 ? 0.82F : 0.96F));
        }
    }

    /**
     * Registers one provider per mesh type. The trailing integer is the material index, in the
     * same order as the MATERIALS array in WindVfxBaked.
     */
    public static void initialize() {
        ParticleProviderRegistry registry = ParticleProviderRegistry.getInstance();
        registry.register(WindVfxParticles.MESH_WIND, sprites ->
                (type, world, x, y, z, vx, vy, vz, random) ->
                        new WindVfxMeshParticle(world, x, y, z, sprites, 0));
        registry.register(WindVfxParticles.MESH_JADE, sprites ->
                (type, world, x, y, z, vx, vy, vz, random) ->
                        new WindVfxMeshParticle(world, x, y, z, sprites, 1));
        registry.register(WindVfxParticles.MESH_LEAF, sprites ->
                (type, world, x, y, z, vx, vy, vz, random) ->
                        new WindVfxMeshParticle(world, x, y, z, sprites, 2));
        registry.register(WindVfxParticles.MESH_DUST, sprites ->
                (type, world, x, y, z, vx, vy, vz, random) ->
                        new WindVfxMeshParticle(world, x, y, z, sprites, 3));
        registry.register(WindVfxParticles.MESH_CEREMONIAL, sprites ->
                (type, world, x, y, z, vx, vy, vz, random) ->
                        new WindVfxMeshParticle(world, x, y, z, sprites, 4));
    }
}
