// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.platform;

/** A window that is never shown: a framebuffer size and a GUI scale. */
public final class Window {
    private final int width;
    private final int height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    // getWidth
    public int m_85441_() {
        return width;
    }

    // getHeight
    public int m_85442_() {
        return height;
    }

    // getGuiScaledWidth
    public int m_85445_() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    // getGuiScaledHeight
    public int m_85446_() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }

    // getGuiScale
    public double m_85449_() {
        return guiScale;
    }
}
