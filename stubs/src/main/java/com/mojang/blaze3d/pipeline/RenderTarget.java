// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

/** A framebuffer with a size and (fake) texture ids; nothing is allocated on a GPU. */
public abstract class RenderTarget {
    private static final AtomicInteger IDS = new AtomicInteger(1);
    public int f_83915_; // width
    public int f_83916_; // height
    public final boolean f_83919_; // useDepth
    protected int f_83924_; // depthBufferId
    private boolean stencilEnabled;

    public RenderTarget(boolean useDepth) {
        this.f_83919_ = useDepth;
    }

    // resize
    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.f_83924_ = f_83919_ ? IDS.getAndIncrement() : -1;
    }

    // copyDepthFrom
    public void m_83945_(RenderTarget other) {
    }

    // bindWrite
    public void m_83947_(boolean setViewport) {
    }

    // getDepthTextureId
    public int m_83980_() {
        return f_83924_;
    }

    // Forge
    public void enableStencil() {
        stencilEnabled = true;
    }

    // Forge
    public boolean isStencilEnabled() {
        return stencilEnabled;
    }
}
