// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** All registries, by registry key; one is created on first request for any key (e.g. creative mode tabs). */
public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();

    private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) registries.computeIfAbsent(key.m_135782_(),
                k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key, defaultKey(k)));
    }

    /** The defaulted registries: unknown keys read as air / pig. */
    private static ResourceLocation defaultKey(ResourceLocation registry) {
        if (!"minecraft".equals(registry.m_135827_())) return null;
        return switch (registry.m_135815_()) {
            case "block", "item" -> new ResourceLocation("minecraft", "air");
            case "entity_type" -> new ResourceLocation("minecraft", "pig");
            default -> null;
        };
    }

    /** Launcher: the registry keys to post a RegisterEvent for, blocks and items first, then in creation order. */
    public synchronized List<ResourceKey<? extends Registry<?>>> getRegistryKeys() {
        List<ResourceKey<? extends Registry<?>>> out = new ArrayList<>();
        out.add(ForgeRegistries.Keys.BLOCKS);
        out.add(ForgeRegistries.Keys.ITEMS);
        for (ForgeRegistry<?> r : registries.values()) {
            ResourceKey<? extends Registry<?>> k = r.getRegistryKey();
            if (!k.m_135782_().equals(ForgeRegistries.Keys.BLOCKS.m_135782_()) && !k.m_135782_().equals(ForgeRegistries.Keys.ITEMS.m_135782_())) out.add(k);
        }
        return out;
    }
}
