// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_; // FACING

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_51478_, Direction.NORTH));
    }

    /**
     * Only FACING is registered; vanilla chests also have TYPE and WATERLOGGED, so setting either
     * of those throws in this stub.
     */
    @Override protected void m_7926_(StateDefinition.Builder builder) { builder.m_61104_(f_51478_); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); } // newBlockEntity
}
