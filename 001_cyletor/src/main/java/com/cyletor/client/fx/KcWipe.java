/*
 * Plays a fixed 20-frame full-screen animation once per start. tick advances a counter until the
 * sequence has run, and render picks the frame from that counter plus the partial tick, then draws
 * it scaled to cover the screen.
 */
package com.cyletor.client.fx;

import com.cyletor.CyleTor;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Full-screen KC wipe animation: a short frame sequence that plays once per
 * start, scaled to cover the screen at 16:9 (cropped on other ratios).
 */
public final class KcWipe {

    private KcWipe() {}

    private static final int FRAMES = 20;          // ~0.834 s
    private static final float FPS = 23.976f;
    /**
     * Entry i loads f00.png through f19.png, using a two-digit zero-padded index.
     */
    private static final ResourceLocation[] TEX = new ResourceLocation[FRAMES];

    static {
        for (int i = 0; i < FRAMES; i++) {
            TEX[i] = CyleTor.id("textures/fx/kc_wipe/f%02d.png".formatted(i));
        }
    }

    private static int ticks = -1;   // -1 = not playing

    public static void start() {
        ticks = 0;
    }

    public static void tick() {
        if (ticks < 0) return;
        // Animation length in game ticks, plus two ticks of slack.
        if (++ticks > 18.68335f) ticks = -1;
    }

    public static void clear() {
        ticks = -1;
    }

    public static void render(GuiGraphics g, float pt, int width, int height) {
        if (ticks < 0) return;
        // Converts game time at 20 ticks per second into frames at FPS: ticks 16 gives frame 19,
        // and ticks 17 gives 20, which draws nothing.
        int frame = (int) ((ticks + pt) / 20f * FPS);
        if (frame < 0 || frame >= FRAMES) return;
        int tw = width, th = width * 9 / 16;
        // For 1920x1200, th 1080 falls short, so th becomes 1200 and tw 2133, drawn from x −106
        // with the sides cropped.
        if (th < height) {          // taller than 16:9: fit height
            th = height;
            tw = height * 16 / 9;
        }
        int x = (width - tw) / 2;
        int y = (height - th) / 2;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The whole 640x360 texture is stretched into the target rectangle.
        g.m_280411_(TEX[frame], x, y, tw, th, 0, 0, 640, 360, 640, 360);
        RenderSystem.disableBlend();
    }
}
