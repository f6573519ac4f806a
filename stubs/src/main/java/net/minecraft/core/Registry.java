// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A keyed registry (here: the data-driven ones reached through RegistryAccess). */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registering never freezes the registry or rejects a later call here; a frozen Minecraft
     * registry throws instead.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> h = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, h);
        return h;
    }

    // getHolderOrThrow
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        Holder.Reference<T> h = byId.get(k.m_135782_());
        if (h == null) throw new IllegalStateException("Missing key in " + key + ": " + k);
        return h;
    }

    public T m_7745_(ResourceLocation id) { Holder.Reference<T> h = byId.get(id); return h == null ? null : h.get(); } // get
}
