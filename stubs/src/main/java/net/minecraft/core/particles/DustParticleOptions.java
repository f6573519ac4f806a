// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.core.particles;

import java.util.Locale;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    public Vector3f m_252837_() { return color; } // getColor
    public float m_175813_() { return scale; } // getScale
    public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123805_; } // getType
    public String m_5942_() { // writeToString
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.2f", m_6012_(), color.x(), color.y(), color.z(), scale);
    }
}
