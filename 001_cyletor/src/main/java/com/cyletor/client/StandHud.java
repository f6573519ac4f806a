/*
 * Draws the mod's HUD overlay every frame. The KC wipe and cutscene bars are drawn first. Outside
 * cutscenes, and only while the GUI isn't hidden, it then draws a blood overlay driven by
 * CameraFx.bloodTicks and a row of skill cells for the local player's StandData.
 */
package com.cyletor.client;

import com.cyletor.JojoConfig;
import com.cyletor.CyleTor;
import com.cyletor.client.fx.CameraFx;
import com.cyletor.client.fx.CutsceneCamera;
import com.cyletor.client.fx.KcWipe;
import com.cyletor.stand.StandData;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class StandHud {
  private static final ResourceLocation BLOOD = CyleTor.id("textures/fx/blood_splatter.png");

  /** KC wipe, cutscene bars, screen blood and the stand skill bar. */
  public static void render(ForgeGui gui, GuiGraphics g, float pt, int w, int h) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null) return;
    KcWipe.render(g, pt, w, h);  // drawn even during cutscenes and with the GUI hidden
    CutsceneCamera.drawBars(g, pt, w, h);
    if (CutsceneCamera.active()) return;  // cutscene = a film: nothing but the bars
    if (mc.f_91066_.f_92062_) return;  // F1 hides the rest

    // screen blood — fades out over its last 25 ticks
    if (CameraFx.bloodTicks > 0) {
      // Full strength at 25 or more ticks, then linear: with 10 ticks left the alpha is 0.4 × 0.92
      // ≈ 0.37.
      float a = Math.min(1f, CameraFx.bloodTicks / 25f) * 0.92f;
      RenderSystem.enableBlend();
      g.m_280246_(1f, 1f, 1f, a);
      g.m_280411_(BLOOD, 0, 0, w, h, 0f, 0f, 256, 144, 256, 144);
      // Resets the shader colour to opaque white so later HUD draws aren't tinted by the blood
      // alpha.
      g.m_280246_(1f, 1f, 1f, 1f);
      RenderSystem.disableBlend();
    }

    if (!JojoConfig.SHOW_HUD.get()) return;
    StandData d = ClientStandCache.local();
    if (d == null || !d.hasStand()) return;
    renderSkillBar(g, mc.f_91062_, w, h, d);
  }

  private static void renderSkillBar(GuiGraphics g, Font font, int w, int h, StandData d) {
    int cell = 22, gap = 2;
    int n = 7;
    // Seven 22-pixel cells with 2-pixel gaps span 166 pixels, anchored 6 pixels from the right and
    // bottom edges, so at width 427 the row starts at x 255.
    int total = n * (cell + gap) - gap;
    int x0 = w - total - 6, y0 = h - cell - 6;

    // OR-ing in the alpha byte makes the stand colour opaque; the name turns grey while the stand
    // isn't summoned.
    int tint = 0xFF000000 | d.type.color;
    Component name = d.type.displayName().m_6881_().m_130940_(ChatFormatting.BOLD);
    g.m_280614_(font, name, w - font.m_92852_(name) - 6, y0 - 12, d.summoned ? tint : 0xFF808080, true);

    // slot 5 (the ult) is drawn last
    int[] order = {0, 1, 2, 3, 4, 6, 5};
    for (int k = 0; k < order.length; k++) {
      // k picks the on-screen position and i the slot, so slot 5 lands in the rightmost cell.
      int i = order[k];
      int x = x0 + k * (cell + gap);
      boolean ult = i == 5;
      boolean active = d.action == i;
      // border: white if active skill, gold ult, dark otherwise
      int border = active ? 0xFFFFFFFF : (ult ? 0xFFE8B030 : 0xFF555555);
      g.m_280509_(x - 1, y0 - 1, x + cell + 1, y0 + cell + 1, border);
      g.m_280509_(x, y0, x + cell, y0 + cell, 0xC0101018);
      // colour band at top
      g.m_280509_(x + 1, y0 + 1, x + cell - 1, y0 + 3, 0xFF000000 | (ult ? 0xE8B030 : d.type.color));

      // max is clamped to 1 so an unset cooldownMax can't divide by zero; cd 50 of max 100 darkens
      // 11 of 22 pixels from the bottom.
      int cd = d.cooldowns[i], max = Math.max(1, d.cooldownMax[i]);
      if (cd > 0) {
        int fill = (int) (cell * ((float) cd / max));
        g.m_280509_(x, y0 + cell - fill, x + cell, y0 + cell, 0xA0000000);
        // Converts ticks to seconds: 300 shows as "15", 150 as "7.5".
        String s = cd >= 200 ? (cd / 20) + "" : String.format("%.1f", cd / 20f);
        g.m_280137_(font, s, x + cell / 2, y0 + 8, 0xFFFF6060);
      } else {
        String key = KeyBindings.SKILLS[i].m_90863_().getString();
        // The key name is cut to three characters to fit the cell.
        if (key.length() > 3) key = key.substring(0, 3);
        g.m_280137_(font, key, x + cell / 2, y0 + 8, ult ? 0xFFFFD866 : 0xFFFFFFFF);
      }
    }
  }

  private StandHud() {}
}
