// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.systems;

/** No GL: state setters do nothing; the shader colour is kept so it can be read back. */
public class RenderSystem {
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableDepthTest() {
    }

    public static void resetTextureMatrix() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }
}
