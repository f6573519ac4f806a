// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data at one block position; its NBT round-trips through m_187480_ (save) and m_142466_ (load). */
public abstract class BlockEntity {
    @Nullable protected Level f_58857_; // level
    protected final BlockPos f_58858_; // worldPosition
    protected boolean f_58859_; // remove
    private BlockState blockState;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    @Nullable public Level m_58904_() { return f_58857_; } // getLevel
    public void m_142339_(Level level) { this.f_58857_ = level; } // setLevel
    public BlockPos m_58899_() { return f_58858_; } // getBlockPos
    public BlockState m_58900_() { return blockState; } // getBlockState
    public void m_155250_(BlockState state) { this.blockState = state; } // setBlockState

    public void m_142466_(CompoundTag tag) {} // load
    protected void m_183515_(CompoundTag tag) {} // saveAdditional

    public final CompoundTag m_187480_() { // saveWithoutMetadata
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public void m_6596_() {} // setChanged (nothing to mark: the stand-in level holds its block entities by reference)
    public boolean m_58901_() { return f_58859_; } // isRemoved
    public void m_7651_() { f_58859_ = true; } // setRemoved
}
