// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    public BaseFireBlock(BlockBehaviour.Properties properties) { super(properties); }

    // getState: the fire to place at pos (the stand-in has no soul fire, so always plain fire)
    public static BlockState m_49245_(BlockGetter level, BlockPos pos) { return Blocks.f_50083_.m_49966_(); }
}
