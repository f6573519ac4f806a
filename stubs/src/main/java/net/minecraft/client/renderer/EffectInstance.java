// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import java.util.LinkedHashMap;
import java.util.Map;

/** A shader program: no GLSL is compiled; the uniforms keep what is set on them. */
public class EffectInstance implements AutoCloseable {
    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public EffectInstance(String name) {
        this.name = name;
    }

    // getUniform
    public Uniform m_108952_(String uniform) {
        return uniforms.get(uniform);
    }

    // safeGetUniform: the stand-in knows no program declarations, so every name gets a stored uniform
    public AbstractUniform m_108960_(String uniform) {
        return uniforms.computeIfAbsent(uniform, Uniform::new);
    }

    @Override
    public void close() {
    }
}
