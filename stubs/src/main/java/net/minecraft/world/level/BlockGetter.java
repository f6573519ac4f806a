// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos); // getBlockState
    FluidState m_6425_(BlockPos pos); // getFluidState
    net.minecraft.world.level.block.entity.BlockEntity m_7702_(BlockPos pos); // getBlockEntity
}
