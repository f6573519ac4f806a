// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

/**
 * Plain Fluid instances; in Minecraft, water and lava are FlowingFluid subclasses registered in
 * the fluid registry.
 */
public class Fluids {
    public static final Fluid f_76191_ = new Fluid("empty", false, () -> Fluids.f_76191_, () -> Fluids.f_76191_, () -> Blocks.f_50016_); // EMPTY
    public static final Fluid f_76192_ = new Fluid("flowing_water", false, () -> Fluids.f_76193_, () -> Fluids.f_76192_, () -> Blocks.f_49990_); // FLOWING_WATER
    public static final Fluid f_76193_ = new Fluid("water", true, () -> Fluids.f_76193_, () -> Fluids.f_76192_, () -> Blocks.f_49990_); // WATER
    public static final Fluid f_76194_ = new Fluid("flowing_lava", false, () -> Fluids.f_76195_, () -> Fluids.f_76194_, () -> Blocks.f_49991_); // FLOWING_LAVA
    public static final Fluid f_76195_ = new Fluid("lava", true, () -> Fluids.f_76195_, () -> Fluids.f_76194_, () -> Blocks.f_49991_); // LAVA
}
