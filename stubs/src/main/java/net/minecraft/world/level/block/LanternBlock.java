// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty f_153459_ = BlockStateProperties.f_61435_; // HANGING

    public LanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_153459_, false));
    }

    /**
     * Only HANGING here; vanilla lanterns also have WATERLOGGED, which is absent in this stub.
     */
    @Override protected void m_7926_(StateDefinition.Builder builder) { builder.m_61104_(f_153459_); }
}
