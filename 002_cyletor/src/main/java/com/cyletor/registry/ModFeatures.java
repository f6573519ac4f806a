/*
 * Registers the one custom worldgen feature type, the pillar temple, in the cyletor namespace
 * through FEATURES, which only takes effect once it is added to the mod event bus.
 */
package com.cyletor.registry;

import com.cyletor.worldgen.PillarTempleFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All worldgen {@link Feature}s. */
public final class ModFeatures {
    private ModFeatures() {}

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "cyletor");

    /**
     * The feature is built with NoneFeatureConfiguration.f_67815_, so it takes no configuration
     * values; the id cyletor:pillar_temple is the one that worldgen data refers to.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> PILLAR_TEMPLE =
            FEATURES.register("pillar_temple", () -> new PillarTempleFeature(NoneFeatureConfiguration.f_67815_));
}
