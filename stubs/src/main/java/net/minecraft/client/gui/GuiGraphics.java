// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/** 2D drawing: fills and blits emit 4 vertices each, strings are kept by the frame recorder. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    /**
     * Fills and blits are written here, outside bufferSource, so flushing never touches them; the
     * game takes fill vertices from bufferSource and draws each blit at once through the
     * tesselator.
     */
    private final VertexConsumer gui = new BufferBuilder("gui");

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    // guiWidth
    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    // guiHeight
    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    // pose
    public PoseStack m_280168_() {
        return pose;
    }

    // flush
    public void m_280262_() {
        bufferSource.m_109911_();
    }

    // setColor
    public void m_280246_(float r, float g, float b, float a) {
        m_280262_();
        RenderSystem.setShaderColor(r, g, b, a);
    }

    private void quad(int x0, int y0, int x1, int y1, float u0, float v0, float u1, float v1, int argb) {
        Matrix4f m = pose.m_85850_().m_252922_();
        int a = argb >>> 24, r = argb >> 16 & 255, g = argb >> 8 & 255, b = argb & 255;
        gui.m_252986_(m, x0, y0, 0.0F).m_6122_(r, g, b, a).m_7421_(u0, v0).m_5752_();
        gui.m_252986_(m, x0, y1, 0.0F).m_6122_(r, g, b, a).m_7421_(u0, v1).m_5752_();
        gui.m_252986_(m, x1, y1, 0.0F).m_6122_(r, g, b, a).m_7421_(u1, v1).m_5752_();
        gui.m_252986_(m, x1, y0, 0.0F).m_6122_(r, g, b, a).m_7421_(u1, v0).m_5752_();
    }

    // fill
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
        if (x0 < x1) {
            int t = x0;
            x0 = x1;
            x1 = t;
        }
        if (y0 < y1) {
            int t = y0;
            y0 = y1;
            y1 = t;
        }
        quad(x1, y1, x0, y0, 0.0F, 0.0F, 0.0F, 0.0F, color);
    }

    // blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight)
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int texWidth, int texHeight) {
        // The texture argument is ignored; the game binds it as shader texture 0 before drawing.
        quad(x, y, x + width, y + height, u / texWidth, v / texHeight, (u + uWidth) / texWidth,
                (v + vHeight) / texHeight, 0xFFFFFFFF);
    }

    // drawString(Font, String, x, y, color, shadow)
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        return font.m_271703_(text, x, y, color, shadow, pose.m_85850_().m_252922_(), bufferSource,
                Font.DisplayMode.NORMAL, 0, 15728880);
    }

    // drawString(Font, Component, x, y, color, shadow)
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    // drawCenteredString(Font, String, x, y, color)
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    // drawCenteredString(Font, Component, x, y, color)
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
    }
}
