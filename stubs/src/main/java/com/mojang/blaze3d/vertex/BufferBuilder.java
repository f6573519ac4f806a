// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.FrameRecorder;

/** A vertex consumer that records each finished vertex with the frame recorder; nothing reaches a GPU. */
public class BufferBuilder implements VertexConsumer {
    private final String name;
    private double x, y, z;
    private int vertices;

    public BufferBuilder(String name) {
        this.name = name;
    }

    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    public void m_5752_() {
        vertices++;
        FrameRecorder.vertex(name);
    }

    /** Vertices finished through this builder (not a Minecraft member). */
    public int vertices() {
        return vertices;
    }
}
