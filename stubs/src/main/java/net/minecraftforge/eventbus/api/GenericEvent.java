// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

/** An event carrying a generic type; listeners declared for Foo<X> only receive events whose type is X. */
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) { this.type = type; }

    public Type getGenericType() { return type; }
}
