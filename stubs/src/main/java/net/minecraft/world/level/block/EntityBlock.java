// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that carries a block entity; the level creates it through m_142194_ when the block is set. */
public interface EntityBlock {
    @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state); // newBlockEntity
}
