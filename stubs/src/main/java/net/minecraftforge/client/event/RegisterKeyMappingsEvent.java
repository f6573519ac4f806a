// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mod bus: key mappings to add to the options. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping key) { keyMappings.add(key); }

    /** Launcher: the mappings registered, in order. */
    public List<KeyMapping> getKeyMappings() { return Collections.unmodifiableList(keyMappings); }
}
