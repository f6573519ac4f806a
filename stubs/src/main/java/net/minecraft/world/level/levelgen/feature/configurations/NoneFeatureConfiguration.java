// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration f_67816_ = new NoneFeatureConfiguration(); // INSTANCE
    public static final Codec<NoneFeatureConfiguration> f_67815_ = Codec.unit(f_67816_); // CODEC
}
