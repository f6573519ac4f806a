/*
 * Shows a duel menu where the player picks one stand and confirms it, or backs out, and sends that
 * choice to the server as a C2SDuelPick carrying the stand's ordinal or -1. handle opens or closes
 * the screen when the server asks; the layout method builds the buttons, and refresh keeps their
 * flags in step with the chosen and sent fields, which the button callbacks change.
 */
package com.cyletor.client;

import com.cyletor.network.C2SDuelPick;
import com.cyletor.network.JojoNetwork;
import com.cyletor.stand.StandType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Duel menu: pick a stand and confirm, or back out. The server drives open/close;
 *  this screen presents the choices and reports them back. */
public class DuelScreen extends Screen {

    private final String opponent;
    private StandType chosen;
    private Button confirm;
    /**
     * Set once a pick is sent and never cleared, so confirm cannot send twice; picking again needs
     * a fresh screen.
     */
    private boolean sent;
    private final List<Button> standButtons = new ArrayList<>();

    public DuelScreen(String opponent) {
        super(Component.m_237115_("duel.cyletor.menu_title"));
        this.opponent = opponent;
    }

    /** Opens the duel screen, or closes it if it is showing. */
    public static void handle(boolean open, String opponent) {
        Minecraft mc = Minecraft.m_91087_();
        if (open) {
            mc.m_91152_(new DuelScreen(opponent));
        } else if (mc.f_91080_ instanceof DuelScreen) {
            // Closes only when a DuelScreen is the one showing, so a close request leaves any
            // other screen alone.
            mc.m_91152_(null);
        }
    }

    @Override
    protected void m_7856_() {
        // The list is cleared first so a repeated layout pass doesn't keep stale buttons; chosen
        // and sent survive it and refresh reapplies them.
        standButtons.clear();
        // One button per stand type, laid out in two columns.
        List<StandType> stands = new ArrayList<>();
        for (StandType t : StandType.values()) {
            if (t != StandType.NONE) { stands.add(t); }
        }
        int cols = 2, bw = 150, bh = 20, gap = 6;
        // Rows round up: with seven stands, rows = (7 + 1) / 2 = 4, the grid is 2·150 + 6 = 306
        // wide so x0 = width/2 − 153, and y0 = height/2 − 52 − 10.
        int rows = (stands.size() + cols - 1) / cols;
        int x0 = this.f_96543_ / 2 - (cols * bw + (cols - 1) * gap) / 2;
        int y0 = this.f_96544_ / 2 - (rows * (bh + gap)) / 2 - 10;
        for (int i = 0; i < stands.size(); i++) {
            StandType t = stands.get(i);
            int x = x0 + (i % cols) * (bw + gap);
            int y = y0 + (i / cols) * (bh + gap);
            Button b = Button.m_253074_(
                            t.displayName().m_6881_().m_130938_(s -> s.m_178520_(t.color)),
                            btn -> {
                                chosen = t;
                                refresh();
                            })
                    .m_252987_(x, y, bw, bh).m_253136_();
            standButtons.add(b);
            this.m_142416_(b);
        }
        // Confirm and back-out sit 12 below the grid, confirm ending 4 left of centre and back-out
        // starting 4 right of it.
        int by = y0 + rows * (bh + gap) + 12;
        confirm = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("duel.cyletor.confirm"), b -> {
                    if (chosen == null || sent) { return; }
                    sent = true;
                    JojoNetwork.CHANNEL.sendToServer(new C2SDuelPick(chosen.ordinal()));
                    refresh();
                })
                .m_252987_(this.f_96543_ / 2 - 154, by, 150, 20).m_253136_());
        // Backing out sends -1 as the pick and closes the screen.
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("duel.cyletor.back_out"), b -> {
                    // Back-out sends -1 even after a pick was sent.
                    JojoNetwork.CHANNEL.sendToServer(new C2SDuelPick(-1));
                    this.m_7379_();
                })
                .m_252987_(this.f_96543_ / 2 + 4, by, 150, 20).m_253136_());
        refresh();
    }

    private void refresh() {
        // The confirm flag holds only while a stand is chosen and nothing is sent; the stand
        // buttons' flags turn false once sent.
        if (confirm != null) { confirm.f_93623_ = chosen != null && !sent; }
        for (Button b : standButtons) { b.f_93623_ = !sent; }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFD54E);
        g.m_280653_(this.f_96547_,
                Component.m_237110_("duel.cyletor.versus", opponent),
                this.f_96543_ / 2, 34, 0xFFFFFF);
        // Status line priority: sent wins over a chosen stand, which wins over the prompt.
        Component state = sent
                ? Component.m_237115_("duel.cyletor.waiting")
                : chosen == null
                        ? Component.m_237115_("duel.cyletor.pick_one")
                        : Component.m_237110_("duel.cyletor.picked", chosen.displayName());
        g.m_280653_(this.f_96547_, state, this.f_96543_ / 2, this.f_96544_ - 30,
                sent ? 0x9FE0A0 : 0xCCCCCC);
    }

    @Override
    public boolean m_7043_() {
        return false; // the game keeps running behind the menu
    }

    @Override
    public boolean m_6913_() {
        return false; // Escape doesn't close the menu
    }
}
