// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mod bus: HUD overlays, ids in the active mod's namespace, in drawing order. */
public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {}

    /** Registers an overlay drawn above all others. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        for (NamedGuiOverlay o : overlays) {
            if (o.id().equals(key)) throw new IllegalStateException("Overlay already registered: " + key);
        }
        overlays.add(new NamedGuiOverlay(key, overlay));
    }

    /** Launcher: the overlays registered, in drawing order (last on top). */
    public List<NamedGuiOverlay> getOverlays() { return Collections.unmodifiableList(overlays); }
}
