// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

/** A shader uniform that keeps the last values set (nothing is uploaded). */
public class Uniform extends AbstractUniform {
    private final String name;
    private float[] values = new float[0];

    public Uniform(String name) {
        this.name = name;
    }

    @Override
    public void m_5985_(float x) {
        values = new float[] {x};
    }

    @Override
    public void m_7971_(float x, float y) {
        values = new float[] {x, y};
    }

    @Override
    public void m_5889_(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    @Override
    public void m_5679_(Matrix4f m) {
        values = m.get(new float[16]);
    }

    /** The values last set (not a Minecraft member). */
    public float[] values() {
        return values.clone();
    }

    @Override
    public String toString() {
        return name + java.util.Arrays.toString(values);
    }
}
