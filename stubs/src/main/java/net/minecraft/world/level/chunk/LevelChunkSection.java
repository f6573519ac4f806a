// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states; a section stays one shared state until a block in it changes. */
public class LevelChunkSection {
    private BlockState uniform;
    private BlockState[] states;
    private int nonAir, ticking;

    public LevelChunkSection(BlockState fill) {
        uniform = fill;
        nonAir = fill.m_60795_() ? 0 : 4096;
        ticking = fill.m_60823_() ? 4096 : 0;
    }

    public BlockState m_62982_(int x, int y, int z) { return states == null ? uniform : states[(y << 8) | (z << 4) | x]; } // getBlockState

    /** setBlockState: returns the previous state. */
    public BlockState m_62986_(int x, int y, int z, BlockState st) {
        if (states == null) {
            if (st == uniform) return st;
            states = new BlockState[4096];
            java.util.Arrays.fill(states, uniform);
        }
        int i = (y << 8) | (z << 4) | x;
        BlockState old = states[i];
        states[i] = st;
        if (!old.m_60795_()) nonAir--;
        if (!st.m_60795_()) nonAir++;
        if (old.m_60823_()) ticking--;
        if (st.m_60823_()) ticking++;
        return old;
    }

    public boolean m_188008_() { return nonAir == 0; } // hasOnlyAir
    public boolean m_63014_() { return ticking > 0; } // isRandomlyTicking
}
