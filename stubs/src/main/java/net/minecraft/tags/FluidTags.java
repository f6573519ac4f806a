// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    private static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.m_135788_(new ResourceLocation("fluid"));

    public static final TagKey<Fluid> f_13131_ = TagKey.m_203882_(FLUID, new ResourceLocation("minecraft", "water")); // WATER
    public static final TagKey<Fluid> f_13132_ = TagKey.m_203882_(FLUID, new ResourceLocation("minecraft", "lava")); // LAVA

    /**
     * Membership is fixed here, whereas the game loads fluid tags from data packs; any other tag
     * always gives false.
     */
    private static final Map<TagKey<Fluid>, Set<Fluid>> MEMBERS = Map.of(
            f_13131_, Set.of(Fluids.f_76193_, Fluids.f_76192_),
            f_13132_, Set.of(Fluids.f_76195_, Fluids.f_76194_));

    private FluidTags() {}

    /** Whether the fluid is in the tag (used by Fluid.is(TagKey)). */
    public static boolean contains(TagKey<Fluid> tag, Fluid fluid) {
        Set<Fluid> m = MEMBERS.get(tag);
        return m != null && m.contains(fluid);
    }
}
