// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.eventbus.api;

import net.minecraftforge.eventbus.EventBus;

/** Builds event buses; a marker type restricts a bus to events implementing it (the mod buses use IModBusEvent). */
public final class BusBuilder {
    private Class<?> markerType;

    public static BusBuilder builder() { return new BusBuilder(); }

    public BusBuilder markerType(Class<?> type) {
        if (!type.isInterface()) throw new IllegalArgumentException("Cannot specify a class marker type");
        markerType = type;
        return this;
    }

    public IEventBus build() { return new EventBus(markerType); }

    private BusBuilder() {}
}
