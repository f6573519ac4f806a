// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A crop growing through AGE 0..7; a random tick grows it one stage with chance 1/3 (no light check). */
public class CropBlock extends Block {
    public static final IntegerProperty f_52244_ = BlockStateProperties.f_61409_; // AGE

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(m_7959_(), 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder builder) { builder.m_61104_(f_52244_); }

    protected IntegerProperty m_7959_() { return f_52244_; } // getAgeProperty
    public int m_7419_() { return 7; } // getMaxAge
    public int m_52305_(BlockState state) { return state.m_61143_(m_7959_()); } // getAge
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(m_7959_(), age); } // getStateForAge
    public final boolean m_52307_(BlockState state) { return m_52305_(state) >= m_7419_(); } // isMaxAge

    @Override public boolean m_6724_(BlockState state) { return !m_52307_(state); } // isRandomlyTicking

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { // randomTick
        int age = m_52305_(state);
        if (age < m_7419_() && random.m_188503_(3) == 0) level.m_7731_(pos, m_52289_(age + 1), 2);
    }
}
