// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.core.particles;

import net.minecraftforge.registries.ForgeRegistries;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

    public boolean m_123742_() { return overrideLimiter; } // getOverrideLimiter

    /**
     * Prints the registry key, where Minecraft's ParticleType keeps Object's toString.
     */
    @Override public String toString() {
        Object key = ForgeRegistries.PARTICLE_TYPES.getKey(this);
        return key == null ? super.toString() : key.toString();
    }
}
