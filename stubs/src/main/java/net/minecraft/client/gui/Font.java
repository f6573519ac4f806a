// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.FrameRecorder;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

/** A fixed-width font: 6 pixels a character, 9 a line. Drawn strings go to the frame recorder. */
public class Font {
    public final int f_92710_ = 9; // lineHeight

    // width(String)
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    // width(FormattedText)
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    // drawInBatch(Component, ...): returns the x after the text
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return m_271703_(text.getString(), x, y, color, shadow, pose, buffers, mode, background, light);
    }

    // drawInBatch(String, ...)
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        FrameRecorder.string(text);
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
