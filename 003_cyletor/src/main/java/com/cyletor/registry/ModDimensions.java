package com.cyletor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** IDs das dimensoes extras. */
public final class ModDimensions {
    /**
     * Holds keys only and is never instantiated; the id cyletor:dream must match the dimension's
     * registered name.
     */
    private ModDimensions() {}

    /** Dimensao do sonho. */
    public static final ResourceKey<Level> DREAM =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("cyletor", "dream"));
}
