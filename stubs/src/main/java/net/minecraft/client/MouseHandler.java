// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client;

/** Mouse motion accumulates until turnPlayer turns the local player, as the game does each frame. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean positioned;
    private double f_91516_; // accumulatedDX
    private double f_91517_; // accumulatedDY

    // onMove (the GLFW cursor callback)
    public void m_91561_(long window, double x, double y) {
        if (!positioned) {
            xpos = x;
            ypos = y;
            positioned = true;
        }
        f_91516_ += x - xpos;
        f_91517_ += y - ypos;
        xpos = x;
        ypos = y;
    }

    // turnPlayer: default sensitivity (0.5), no smoothing, no inverted y
    public void m_91530_() {
        double s = 0.5D * 0.6D + 0.2D;
        double k = s * s * s * 8.0D;
        double dx = f_91516_ * k;
        double dy = f_91517_ * k;
        f_91516_ = 0.0D;
        f_91517_ = 0.0D;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_19884_(dx, dy);
    }
}
