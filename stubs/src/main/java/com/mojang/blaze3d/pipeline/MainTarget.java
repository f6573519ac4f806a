// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(true);
        m_83941_(width, height, false);
    }
}
