// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    // NO_OVERLAY: u 0, v 10
    public static final int f_118083_ = m_118093_(0, 10);

    // pack
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

    // u(whiteOverlayProgress)
    public static int m_118088_(float f) {
        return (int) (f * 15.0F);
    }

    // v(hurt)
    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
