// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    @Nullable public LevelChunk m_7131_(int cx, int cz) { return level.chunkIfLoaded(cx, cz); } // getChunkNow
}
