// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mod bus: listeners run on each client resource reload. */
public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public RegisterClientReloadListenersEvent() {}

    public void registerReloadListener(PreparableReloadListener reloadListener) { listeners.add(reloadListener); }

    /** Launcher: the listeners registered, in order. */
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
}
