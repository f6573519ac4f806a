// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Particles from the registered providers really live, tick and die; each draws one quad a frame.
 * Particle types without a provider (the vanilla ones here) make no particle.
 */
public class ParticleEngine {
    private static final ResourceLocation PARTICLES_ATLAS = new ResourceLocation("textures/atlas/particles.png");
    private static final int MAX_PARTICLES = 16384;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    protected ClientLevel f_107287_; // level

    // setLevel
    public void m_107342_(ClientLevel level) {
        this.f_107287_ = level;
        particles.clear();
    }

    // register(type, sprite registration): the provider gets the type's sprite set
    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        // One sprite per type here, spanning the whole atlas; Minecraft loads a sprite list from
        // the type's particle JSON.
        MutableSpriteSet sprites = new MutableSpriteSet(id == null ? new ResourceLocation("missingno")
                : new ResourceLocation(id.m_135827_(), "particle/" + id.m_135815_()));
        providers.put(type, registration.create(sprites));
    }

    // createParticle
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Particle p = makeParticle(options, x, y, z, dx, dy, dz);
        if (p != null) m_107344_(p);
        return p;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        return provider == null || f_107287_ == null ? null : provider.m_6966_(options, f_107287_, x, y, z, dx, dy, dz);
    }

    // add
    public void m_107344_(Particle particle) {
        // Here the cap spans all particles and adds take effect at once; Minecraft caps each
        // render type and adds on the next tick.
        if (particles.size() >= MAX_PARTICLES) particles.remove(0);
        particles.add(particle);
    }

    // tick
    public void m_107388_() {
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle p = it.next();
            p.m_5989_();
            if (!p.m_107276_()) it.remove();
        }
    }

    /** Draws every live particle as one quad through the particle atlas. */
    public void render(MultiBufferSource.BufferSource buffers, Camera camera, float partialTick) {
        // One shared buffer; Minecraft draws each render type in its own pass.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(PARTICLES_ATLAS));
        for (Particle p : particles) p.m_5744_(vc, camera, partialTick);
    }

    // countParticles
    public String m_107403_() {
        return String.valueOf(particles.size());
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        private final TextureAtlasSprite sprite;

        MutableSpriteSet(ResourceLocation name) {
            this.sprite = new TextureAtlasSprite(name, 0.0F, 1.0F, 0.0F, 1.0F);
        }

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            // Same sprite at any age; Minecraft picks by age over lifetime.
            return sprite;
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            return sprite;
        }
    }
}
