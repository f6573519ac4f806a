// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.client.gui.overlay;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public final class GuiOverlayManager {
    private static List<NamedGuiOverlay> overlays = List.of();

    private GuiOverlayManager() {}

    /** Stand-in for Forge's internal init: the overlays RegisterGuiOverlaysEvent collected, in drawing order. */
    public static void init(List<NamedGuiOverlay> registered) {
        overlays = List.copyOf(registered);
    }

    public static List<NamedGuiOverlay> getOverlays() {
        return overlays;
    }

    public static NamedGuiOverlay findOverlay(ResourceLocation id) {
        for (NamedGuiOverlay o : overlays) {
            if (o.id().equals(id)) return o;
        }
        return null;
    }
}
