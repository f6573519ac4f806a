// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag name within one registry (f_203867_ registry, f_203868_ location). */
public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { // create
        return new TagKey<>(registry, location);
    }

    @Override public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]"; }
}
