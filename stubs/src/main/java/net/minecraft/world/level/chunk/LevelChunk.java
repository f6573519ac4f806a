// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of sections, filled by the level's generator when made. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final int minSection;

    /**
     * Every block comes from the generator when the chunk is made, unlike Minecraft, where chunk
     * contents come from the generation pipeline.
     */
    public LevelChunk(Level level, ChunkPos pos, Level.Generator gen) {
        this.level = level;
        this.pos = pos;
        this.minSection = level.m_141937_() >> 4;
        this.sections = new LevelChunkSection[(level.m_151558_() - level.m_141937_()) >> 4];
        for (int s = 0; s < sections.length; s++) {
            int baseY = (minSection + s) << 4;
            BlockState first = gen.at(pos.m_45604_(), baseY, pos.m_45605_());
            sections[s] = new LevelChunkSection(first);
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState st = gen.at(pos.m_45604_() + x, baseY + y, pos.m_45605_() + z);
                if (st != first) sections[s].m_62986_(x, y, z, st);
            }
        }
    }

    public ChunkPos m_7697_() { return pos; } // getPos
    public LevelChunkSection[] m_7103_() { return sections; } // getSections
    public int m_151568_(int index) { return minSection + index; } // getSectionYFromSectionIndex
    public Level m_62953_() { return level; } // getLevel

    public BlockState m_8055_(BlockPos p) { // getBlockState
        int i = (p.m_123342_() >> 4) - minSection;
        if (i < 0 || i >= sections.length) return Blocks.f_50016_.m_49966_();
        return sections[i].m_62982_(p.m_123341_() & 15, p.m_123342_() & 15, p.m_123343_() & 15);
    }

    /** setBlockState: the previous state, or null when nothing changed. */
    public BlockState m_6978_(BlockPos p, BlockState st) {
        int i = (p.m_123342_() >> 4) - minSection;
        if (i < 0 || i >= sections.length) return null;
        BlockState old = sections[i].m_62986_(p.m_123341_() & 15, p.m_123342_() & 15, p.m_123343_() & 15, st);
        return old == st ? null : old;
    }
}
