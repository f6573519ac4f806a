// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package launcher;

import java.util.Arrays;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FrameRecorder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client's input lines (keys, hud, screen, click) and its frame. */
final class ClientLines {
    private ClientLines() {}

    /** A key mapping by its key (e.g. Z) or its name (e.g. key.cyletor.summon). */
    static KeyMapping mapping(Minecraft mc, String name) {
        for (KeyMapping k : ClientStart.KEYS) if (k.m_90860_().equals(name)) return k;
        com.mojang.blaze3d.platform.InputConstants.Key key;
        try {
            key = com.mojang.blaze3d.platform.InputConstants.m_84851_("key.keyboard." + name.toLowerCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (KeyMapping k : ClientStart.KEYS) if (k.getKey().equals(key)) return k;
        for (KeyMapping k : mc.f_91066_.f_92059_) if (k.getKey().equals(key) || k.m_90860_().equals(name)) return k;
        return null;
    }

    /** hud, screen and click <button text>; false for any other line. */
    static boolean run(Game game, String[] a) {
        Minecraft mc = game.mc;
        switch (a[0]) {
            case "hud" -> {
                List<String> drawn = FrameRecorder.strings("hud");
                game.out().accept("hud: " + (drawn.isEmpty() ? "(nothing drawn)" : String.join(" | ", drawn)));
            }
            case "screen" -> {
                Screen s = mc.f_91080_;
                if (s == null) { game.out().accept("screen: none"); return true; }
                game.out().accept("screen: " + s.getClass().getSimpleName() + " \"" + s.m_96636_().getString() + "\"");
                for (AbstractButton b : buttons(s))
                    game.out().accept("  [" + b.m_6035_().getString() + "]" + (b.f_93623_ ? "" : " (inactive)"));
            }
            case "click" -> {
                String text = String.join(" ", Arrays.copyOfRange(a, 1, a.length));
                AbstractButton b = mc.f_91080_ == null ? null : buttons(mc.f_91080_).stream()
                        .filter(x -> x.m_6035_().getString().equalsIgnoreCase(text)).findFirst().orElse(null);
                if (b == null) game.out().accept("No button " + text);
                else if (!b.f_93623_ || !b.f_93624_) game.out().accept("Button " + text + " is inactive");
                else b.m_5691_();
            }
            default -> { return false; }
        }
        return true;
    }

    private static List<AbstractButton> buttons(Screen s) {
        return s.m_6702_().stream().filter(c -> c instanceof AbstractButton).map(c -> (AbstractButton) c).toList();
    }

    /**
     * After the input: with -Dcyletor.selftest=true the game keeps ticking until the client stops (the
     * mod's SelfTest stops it when it has finished), at most an hour of game time.
     */
    static void untilStopped(Game game) {
        if (Boolean.getBoolean("cyletor.selftest"))
            for (int i = 0; i < 72_000 && game.mc.isRunning(); i++) game.tick(1);
        if (!game.mc.isRunning()) game.out().accept("Client stopped");
    }

    /** What the client sends after its tick: the local player's movement input and shift key reach the server player. */
    static void sendInput(Minecraft mc, ServerPlayer p) {
        LocalPlayer lp = mc.f_91074_;
        if (lp == null) return;
        p.f_20900_ = lp.f_20900_; p.f_20902_ = lp.f_20902_;
        p.m_6862_(lp.f_108618_.f_108572_);
        p.m_20260_(lp.m_6144_());
    }

    /** One rendered frame, as Minecraft.runTick draws it after the ticks: mouse turn, then the game renderer. */
    static void frame(Game game) {
        Minecraft mc = game.mc;
        float pt = mc.m_91296_();
        mc.f_91067_.m_91530_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, pt));
        mc.f_91063_.m_109093_(pt, System.nanoTime(), true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, pt));
    }
}
