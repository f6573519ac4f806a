// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** The in-game HUD (Forge replaces it with ForgeGui, which draws the registered overlays). */
public class Gui {
    protected final Minecraft f_92986_; // minecraft
    protected int f_92977_; // screenWidth
    protected int f_92978_; // screenHeight

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
    }

    // render
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        f_92977_ = graphics.m_280182_();
        f_92978_ = graphics.m_280206_();
    }
}
