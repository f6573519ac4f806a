// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A server dimension: ticks time, weather, random block ticks and entities, and tracks entities for players. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Set<Integer>> tracked = new HashMap<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final LevelTicks fluidTicks = new LevelTicks();

    public ServerLevel(MinecraftServer server, PrimaryLevelData data, ResourceKey<Level> dimension, DimensionType type, Generator gen) {
        super(data, dimension, type, false, gen);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; } // getServer
    @Override public RegistryAccess m_9598_() { return server.m_206579_(); } // registryAccess
    @Override public Scoreboard m_6188_() { return server.m_129896_(); } // getScoreboard
    @Override public List<ServerPlayer> m_6907_() { return players; } // players
    public ServerLevel m_6018_() { return this; } // getLevel
    public ServerChunkCache m_7726_() { return chunkSource; } // getChunkSource
    public LevelTicks m_183324_() { return fluidTicks; } // getFluidTicks
    /**
     * The spawn point here is always column x 0, z 0 at its surface height, whereas the game reads
     * the spawn position stored in the level data.
     */
    public BlockPos m_220360_() { return new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0); } // getSharedSpawnPos
    @Nullable public Entity m_8791_(UUID id) { return entityByUuid(id); } // getEntity(UUID)
    public Iterable<Entity> m_8583_() { return m_104735_(); } // getAllEntities

    public void m_8615_(long time) { levelData.dayTime = time; } // setDayTime
    public void m_8606_(int clear, int rain, boolean raining, boolean thundering) { levelData.setWeather(clear, rain, raining, thundering); } // setWeatherParameters

    /** sendParticles: presentation only; returns how many would be sent. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Nothing is sent, and the particle count is returned whenever any player is in the level;
        // the game sends a packet to each player in range and returns how many players received
        // it.
        return players.isEmpty() ? 0 : count;
    }

    public void m_8834_(ServerPlayer p) { // addNewPlayer
        p.m_284535_(this);
        if (!players.contains(p)) players.add(p);
        m_7967_(p);
    }
    public void removePlayer(ServerPlayer p) {
        players.remove(p);
        tracked.remove(p.m_20148_());
        removeEntity(p);
    }
    @Override public void removeEntity(Entity e) {
        if (e instanceof ServerPlayer p && e.m_213877_()) players.remove(p);
        super.removeEntity(e);
    }
    public void m_47205_(Entity e) { m_7967_(e); for (Entity p : e.m_20197_()) m_7967_(p); } // addFreshEntityWithPassengers

    /** One game tick of this level. */
    public void m_8793_(BooleanSupplier haveTime) { // tick
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, TickEvent.Phase.START, this, haveTime));
        levelData.tickWeather();
        levelData.gameTime++;
        if (!m_6042_().m_63967_()) levelData.dayTime++;
        for (ServerPlayer p : players) {
            int cx = p.m_146903_() >> 4, cz = p.m_146907_() >> 4;
            // Only the 5 by 5 chunks around each player's chunk load; a player at block x 37 is in
            // chunk 2 (37 >> 4) and loads chunks 0 to 4, while the game loads by view distance.
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) m_6325_(cx + dx, cz + dz);
        }
        randomTicks();
        tickEntities();
        m_46463_();
        trackEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, TickEvent.Phase.END, this, haveTime));
    }

    /** Three random block ticks per section of every loaded chunk, as the default randomTickSpeed. */
    private void randomTicks() {
        RandomSource r = f_46441_;
        for (LevelChunk chunk : loadedChunks()) {
            LevelChunkSection[] secs = chunk.m_7103_();
            for (int s = 0; s < secs.length; s++) {
                if (!secs[s].m_63014_()) continue;
                // Fixed at three per section, ignoring the randomTickSpeed game rule that the game
                // reads.
                for (int n = 0; n < 3; n++) {
                    int x = r.m_188503_(16), y = r.m_188503_(16), z = r.m_188503_(16);
                    BlockState st = secs[s].m_62982_(x, y, z);
                    if (st.m_60823_()) st.m_222972_(this, new BlockPos(chunk.m_7697_().m_45604_() + x, (chunk.m_151568_(s) << 4) + y, chunk.m_7697_().m_45605_() + z), r);
                }
            }
        }
    }

    /** Every player tracks every entity of its level: new ones post StartTracking and reach its client. */
    private void trackEntities() {
        // Every player tracks every entity in the level regardless of distance; the game tracks an
        // entity only within its type's tracking range.
        for (ServerPlayer p : new ArrayList<>(players)) {
            Set<Integer> seen = tracked.computeIfAbsent(p.m_20148_(), k -> new HashSet<>());
            Set<Integer> now = new HashSet<>();
            for (Entity e : m_104735_()) {
                if (e.m_213877_()) continue;
                now.add(e.m_19879_());
                if (!seen.contains(e.m_19879_()) && e != p) {
                    server.entitySync().startTracking(p, e);
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
                }
            }
            for (Integer gone : seen) if (!now.contains(gone)) server.entitySync().stopTracking(p, gone);
            seen.clear();
            seen.addAll(now);
            server.entitySync().update(p, this);
        }
    }

    /** Pending fluid ticks (nothing schedules any in the stand-in world). */
    public static class LevelTicks {
        /**
         * No fluid ticks ever run in this stub.
         */
        public void m_193225_(long untilTick, int max, BiConsumer<BlockPos, Fluid> run) {} // runAllUntil
    }
}
