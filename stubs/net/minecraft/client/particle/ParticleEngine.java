// Stand-in for Minecraft's client (net.minecraft.client.particle): keeps particle type -> provider, creates particles through them and ticks the live ones; nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    /** One addParticle request as the level received it, whether or not a provider made a particle. */
    public record Request(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    private final TextureAtlas textureAtlas;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new IdentityHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine(ClientLevel level, TextureAtlas textureAtlas) {
        this.level = level;
        this.textureAtlas = textureAtlas;
    }

    /** register a provider built over the type's sprite set. */
    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = spriteSets.computeIfAbsent(type, t -> new MutableSpriteSet());
        if (sprites.sprites.isEmpty()) {
            // Only this single frame is ever added, so age-based frames never change; Minecraft
            // fills the set from the particle's definition, often with several frames.
            sprites.sprites.add(textureAtlas.addSprite(spriteName(type)));
        }
        providers.put(type, registration.m_107419_(sprites));
    }

    private static ResourceLocation spriteName(ParticleType<?> type) {
        ResourceLocation name = type.getRegistryName();
        return name != null ? name : TextureAtlas.MISSING;
    }

    /** createParticle: through the type's provider; the new particle is added. Null when no provider or the provider declines. */
    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        if (provider == null) {
            return null;
        }
        Particle particle = provider.m_6966_(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            m_107344_(particle);
        }
        return particle;
    }

    /** Host side of ClientLevel.addParticle: records the request and creates the particle when a provider exists. */
    public Particle addParticleRequest(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        requests.add(new Request(options, x, y, z, xSpeed, ySpeed, zSpeed));
        return m_107370_(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** add */
    public void m_107344_(Particle particle) {
        // Added at once and without limit; Minecraft queues new particles until its next tick and
        // caps their count.
        particles.add(particle);
    }

    /** tick: ticks every live particle and drops the removed ones. */
    public void m_107388_() {
        List<Particle> snapshot = new ArrayList<>(particles);
        for (Particle particle : snapshot) {
            if (particle.m_107276_()) {
                particle.m_5989_();
            }
        }
        particles.removeIf(p -> !p.m_107276_());
    }

    /** Renders every live particle into counting consumers; returns the vertices sent. */
    public int render(Camera camera, float partialTicks) {
        MultiBufferSource.CountingVertexConsumer consumer = new MultiBufferSource.CountingVertexConsumer();
        for (Particle particle : particles) {
            if (particle.m_7556_() != ParticleRenderType.f_107434_) {
                particle.m_5744_(consumer, camera, partialTicks);
            }
        }
        return consumer.vertices();
    }

    /** setLevel: clears the particles of the old level. */
    public void m_107342_(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public boolean hasProvider(ParticleType<?> type) {
        return providers.containsKey(type);
    }

    /** The live particles (readable for tests). */
    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    /** Every addParticle request the client level received (readable for tests). */
    public List<Request> requests() {
        return Collections.unmodifiableList(requests);
    }

    public void clearRequests() {
        requests.clear();
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        /** create */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** A sprite set filled at stitch time. */
    static class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprites.get(Math.min(sprites.size() - 1, Math.max(0, age * (sprites.size() - 1) / Math.max(1, lifetime))));
        }

        @Override
        public TextureAtlasSprite m_7102_(Random random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
