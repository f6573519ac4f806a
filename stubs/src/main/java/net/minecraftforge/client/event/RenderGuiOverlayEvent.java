// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted around the drawing of each HUD overlay. (Forge's first argument, the Window, has no stand-in class.) */
public abstract class RenderGuiOverlayEvent extends Event {
    private final NamedGuiOverlay overlay;

    protected RenderGuiOverlayEvent(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
        this.overlay = overlay;
    }

    public NamedGuiOverlay getOverlay() { return overlay; }

    /** Before the overlay is drawn; cancelling skips it. */
    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) { super(guiGraphics, partialTick, overlay); }
    }
}
