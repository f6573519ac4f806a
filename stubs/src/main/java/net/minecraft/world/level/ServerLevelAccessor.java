// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_(); // getLevel
    /**
     * Abstract here, so each implementer must supply it; vanilla gives this a default that adds
     * the entity and each of its passengers.
     */
    void m_47205_(Entity e); // addFreshEntityWithPassengers
    boolean m_7731_(BlockPos pos, BlockState state, int flags); // setBlock
    int m_141937_(); // getMinBuildHeight
    DifficultyInstance m_6436_(BlockPos pos); // getCurrentDifficultyAt
    BlockEntity m_7702_(BlockPos pos); // getBlockEntity
    int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z); // getHeight
}
