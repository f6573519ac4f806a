// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry: keys to values in registration order, and back. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public synchronized void register(ResourceLocation name, V value) {
        if (value == null) throw new IllegalArgumentException("Can't register null object to registry " + key.m_135782_() + ": " + name);
        V old = byKey.get(name);
        if (old == value) return;
        if (old != null) throw new IllegalStateException("Duplicate registration of " + name + " in " + key.m_135782_());
        ResourceLocation oldName = byValue.get(value);
        if (oldName != null) throw new IllegalStateException("The object " + value + " has been registered twice, as "
                + oldName + " and " + name + " in " + key.m_135782_());
        byKey.put(name, value);
        byValue.put(value, name);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation name) { return byKey.containsKey(name); }

    @Override
    public synchronized V getValue(ResourceLocation name) {
        V v = byKey.get(name);
        return v == null && defaultKey != null ? byKey.get(defaultKey) : v;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        ResourceLocation k = byValue.get(value);
        return k == null ? defaultKey : k;
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byKey.keySet())); }

    @Override
    public synchronized Collection<V> getValues() { return Collections.unmodifiableList(new java.util.ArrayList<>(byKey.values())); }

    @Override
    public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
