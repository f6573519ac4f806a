// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class LadderBlock extends Block {
    public static final DirectionProperty f_54337_ = BlockStateProperties.f_61374_; // FACING

    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_54337_, Direction.NORTH));
    }

    /**
     * Only FACING here; vanilla ladders also have WATERLOGGED, which this stub cannot set.
     */
    @Override protected void m_7926_(StateDefinition.Builder builder) { builder.m_61104_(f_54337_); }
}
