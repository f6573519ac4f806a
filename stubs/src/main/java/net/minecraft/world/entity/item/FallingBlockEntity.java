// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A block falling under gravity; it lands as a block again. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_49992_.m_49966_();
    public boolean f_31943_ = true; // dropItem
    private boolean cancelDrop;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}
    public BlockState m_31980_() { return blockState; } // getBlockState
    public void m_272001_() { cancelDrop = true; } // disableDrop

    /** fall: the block at pos turns into a falling entity. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.f_20450_, level);
        e.blockState = state;
        e.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        level.m_7967_(e);
        return e;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (m_9236_().f_46443_) return;
        if (m_20096_()) {
            BlockPos at = m_20183_();
            // Only air takes the block and dropItem is unread, unlike vanilla, which fills any
            // replaceable spot or else drops an item.
            if (m_9236_().m_8055_(at).m_60795_() && !cancelDrop) m_9236_().m_7731_(at, blockState, 3);
            m_146870_();
        } else if (f_19797_ > 600) m_146870_();
    }

    /**
     * Nothing is saved; vanilla saves the block state.
     */
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}
}
