// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously (new CapabilityToken<Foo>(){}) so that Foo can be read back. */
public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType pt) type = pt.getRawType();
        if (type instanceof Class<?> c) return c.getName();
        throw new IllegalStateException("CapabilityToken must name a concrete type, got " + type);
    }

    @Override
    public String toString() { return "CapabilityToken[" + getType() + "]"; }
}
