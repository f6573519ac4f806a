// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A reference to an entry of a registry, filled when the entry is registered. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private volatile T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    @SuppressWarnings("unchecked")
    void updateReference() {
        ForgeRegistry<Object> reg = RegistryManager.ACTIVE.getRegistry((ResourceKey<Registry<Object>>) registryKey);
        value = reg.containsKey(name) ? (T) reg.getValue(name) : null;
    }

    @Override
    public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + name); }

    public ResourceLocation getId() { return name; }

    public boolean isPresent() { return value != null; }

    @Override
    public String toString() { return "RegistryObject[" + name + "]"; }
}
