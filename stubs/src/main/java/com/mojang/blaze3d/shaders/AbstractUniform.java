// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class AbstractUniform {
    // set(float)
    public void m_5985_(float x) {
    }

    // set(float, float)
    public void m_7971_(float x, float y) {
    }

    // set(float, float, float)
    public void m_5889_(float x, float y, float z) {
    }

    // set(Matrix4f)
    public void m_5679_(Matrix4f m) {
    }
}
