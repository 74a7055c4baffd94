/*
 * Defines the particle that renders one baked point: a stationary, translucent quad with one
 * sprite. Its size, lifetime and opacity depend on a material number from 0 to 5. initialize
 * registers one provider per particle type, fixing that type's material number and ignoring the
 * spawn velocity.
 */
package com.valdeno.client.tide;

import com.valdeno.entity.tide.TideVfxParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;

public final class TideVfxMeshParticle extends SingleQuadParticle {
    /**
     * The numbers map as 0 deep water, 1 flow, 2 crest, 3 foam, 4 jade and 5 glyph. Numbers 4 and
     * 5 get a longer life, higher opacity and full brightness.
     */
    private final int material;

    private TideVfxMeshParticle(ClientLevel world, double x, double y, double z, SpriteSet sprite, int material) {
        // Only the set's first sprite is used. Velocity is zeroed, and physics, gravity and drag
        // are turned off, so the particle stays where it spawned.
        super(world, x, y, z, 0.0, 0.0, 0.0, sprite.first());
        this.material = material;
        xd = 0.0;
        yd = 0.0;
        zd = 0.0;
        hasPhysics = false;
        gravity = 0.0F;
        friction = 1.0F;
        lifetime = material == 4 || material == 5 ? 7 : 5;
        quadSize = switch (material) {
            case 0 -> 0.52F;
            case 1 -> 0.54F;
            case 2 -> 0.48F;
            case 3 -> 0.34F;
            case 4 -> 0.30F;
            default -> 0.44F;
        };
        setAlpha(material == 4 || material == 5 ? 0.92F : 0.80F);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    // Jade and glyph particles render at full brightness.
    @Override
    protected int getLightCoords(float partialTick) {
        return material == 4 || material == 5 ? 0xF000F0 : super.getLightCoords(partialTick);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick ages the particle and removes it at the end of its life. Once it is removed,
        // alpha is left alone.
        if (removed) return;
        // Opacity stays full until the last three ticks, then fades linearly. With lifetime 5 at
        // age 3, remaining is 2/3, so alpha 0.80 becomes about 0.53.
        float remaining = Math.min(1.0F, (lifetime - age) / 3.0F);
        setAlpha(remaining * (material == 4 || material == 5 ? 0.92F : 0.80F));
    }

    public static void initialize() {
        ParticleProviderRegistry p = ParticleProviderRegistry.getInstance();
        // The number passed for each type must equal that type's index in TideVfxBaked.MATERIALS,
        // since baked data selects particles by that index.
        p.register(TideVfxParticles.WATER_DEEP, sprites -> (type, world, x, y, z, dx, dy, dz, random) ->
                new TideVfxMeshParticle(world, x, y, z, sprites, 0));
        p.register(TideVfxParticles.WATER_FLOW, sprites -> (type, world, x, y, z, dx, dy, dz, random) ->
                new TideVfxMeshParticle(world, x, y, z, sprites, 1));
        p.register(TideVfxParticles.WATER_CREST, sprites -> (type, world, x, y, z, dx, dy, dz, random) ->
                new TideVfxMeshParticle(world, x, y, z, sprites, 2));
        p.register(TideVfxParticles.FOAM, sprites -> (type, world, x, y, z, dx, dy, dz, random) ->
                new TideVfxMeshParticle(world, x, y, z, sprites, 3));
        p.register(TideVfxParticles.JADE, sprites -> (type, world, x, y, z, dx, dy, dz, random) ->
                new TideVfxMeshParticle(world, x, y, z, sprites, 4));
        p.register(TideVfxParticles.GLYPH, sprites -> (type, world, x, y, z, dx, dy, dz, random) ->
                new TideVfxMeshParticle(world, x, y, z, sprites, 5));
    }
}
