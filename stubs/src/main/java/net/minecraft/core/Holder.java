// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registered value, with its key when it has one. */
public interface Holder<T> {
    T get();

    class Reference<T> implements Holder<T>, java.util.function.Supplier<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public T get() { return value; }
        public ResourceKey<T> m_205785_() { return key; } // key
    }

    static <T> Holder<T> m_205709_(T value) { return () -> value; } // direct
}
