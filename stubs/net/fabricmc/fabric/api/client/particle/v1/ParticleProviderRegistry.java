// Stand-in for Fabric API's net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/** Gives a particle type its provider, made with the type's sprites, in the client's particle engine. */
public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        ParticleEngine engine = Minecraft.getInstance().particleEngine;
        engine.register(type, factory.create(engine.spriteSetFor(type)));
    }

    /** Makes a provider once the type's sprites are known. */
    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
