// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine, written for Valdeno: only the members the mod calls.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * The client's particles: the provider of each particle type, and the particles alive, which tick
 * with the client. A type without a provider makes no particle.
 */
public class ParticleEngine {
    private static final TextureAtlasSprite MISSING = new TextureAtlasSprite(Identifier.withDefaultNamespace("missingno"));

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> ParticleProvider<T> getProvider(ParticleType<T> type) {
        return (ParticleProvider<T>) providers.get(type);
    }

    /** Makes the particle with its type's provider and keeps it; null when none was made. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(ClientLevel level, T options, double x, double y, double z,
                                                               double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) getProvider(options.getType());
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        if (particle != null) particles.add(particle);
        return particle;
    }

    /** The particles alive, for tests to read. */
    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    /** Drops every particle, as when the client changes level. */
    public void clearParticles() {
        particles.clear();
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** The sprites of a particle type, as its description (assets/<ns>/particles/<path>.json) lists them. */
    public SpriteSet spriteSetFor(ParticleType<?> type) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id != null) {
            String path = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject description = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement texture : description.getAsJsonArray("textures")) {
                        sprites.add(new TextureAtlasSprite(Identifier.parse(texture.getAsString())));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read particle description " + path, e);
            }
        }
        // Without a description the game shows the missing texture.
        if (sprites.isEmpty()) sprites.add(MISSING);
        return new Sprites(List.copyOf(sprites));
    }

    private record Sprites(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(Math.clamp(age * (sprites.size() - 1L) / Math.max(1, lifetime), 0, sprites.size() - 1));
        }

        @Override
        public TextureAtlasSprite first() {
            return sprites.getFirst();
        }
    }
}
