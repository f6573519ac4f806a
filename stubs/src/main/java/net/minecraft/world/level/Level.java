// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * A dimension: its blocks (in 16x16 chunks of 16-high sections, made on first use by the generator),
 * its entities, time and weather. The server and the client each hold their own levels.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld")); // OVERWORLD
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether")); // NETHER
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end")); // END

    public final boolean f_46443_; // isClientSide
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    protected final PrimaryLevelData levelData;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Generator generator;
    protected final Int2ObjectLinkedOpenHashMap<Entity> entities = new Int2ObjectLinkedOpenHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Consumer<String>> deathListeners = new ArrayList<>();

    /** Fills a new chunk section by section. */
    public interface Generator { BlockState at(int x, int y, int z); }

    protected Level(PrimaryLevelData data, ResourceKey<Level> dimension, DimensionType type, boolean client, Generator generator) {
        this.levelData = data;
        this.dimension = dimension;
        this.dimensionType = type;
        this.f_46443_ = client;
        this.generator = generator;
    }

    public boolean m_5776_() { return f_46443_; } // isClientSide
    public ResourceKey<Level> m_46472_() { return dimension; } // dimension
    public DimensionType m_6042_() { return dimensionType; } // dimensionType
    public net.minecraft.world.level.storage.LevelData m_6106_() { return levelData; } // getLevelData
    @Nullable public MinecraftServer m_7654_() { return null; } // getServer
    public abstract RegistryAccess m_9598_(); // registryAccess
    /**
     * Builds a new DamageSources on each call, where vanilla keeps one per level.
     */
    public DamageSources m_269111_() { return new DamageSources(m_9598_()); } // damageSources
    public abstract Scoreboard m_6188_(); // getScoreboard
    public abstract List<? extends Player> m_6907_(); // players
    public int m_141937_() { return dimensionType.minY; } // getMinBuildHeight
    public int m_151558_() { return dimensionType.minY + dimensionType.height; } // getMaxBuildHeight
    public boolean m_151570_(BlockPos p) { return p.m_123342_() < m_141937_() || p.m_123342_() >= m_151558_(); } // isOutsideBuildHeight
    /**
     * Built from the game time alone; vanilla also uses the difficulty setting, the chunk's
     * inhabited time and the moon phase.
     */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46467_()); } // getCurrentDifficultyAt

    // ---- time and weather ----
    public long m_46467_() { return levelData.gameTime; } // getGameTime
    public long m_46468_() { return levelData.dayTime; } // getDayTime
    /**
     * Read from the clock here (day time 30000 leaves 6000, under 12300, so day), where vanilla
     * uses the sky darkening.
     */
    public boolean m_46461_() { return !dimensionType.m_63967_() && (m_46468_() % 24000L) < 12300; } // isDay
    public boolean m_46462_() { return !dimensionType.m_63967_() && !m_46461_(); } // isNight
    public boolean m_46471_() { return levelData.m_6533_(); } // isRaining
    public boolean m_46470_() { return levelData.m_6534_(); } // isThundering
    /**
     * Rain, and thunder below, are just 0 or 1 and ignore the partial tick; vanilla eases between
     * the last and current levels.
     */
    public float m_46722_(float pt) { return levelData.m_6533_() ? 1.0f : 0.0f; } // getRainLevel
    public float m_46661_(float pt) { return levelData.m_6534_() ? 1.0f : 0.0f; } // getThunderLevel
    public boolean m_46758_(BlockPos pos) { return m_46471_() && m_45527_(pos); } // isRainingAt

    // ---- blocks ----
    public List<LevelChunk> loadedChunks() { return new ArrayList<>(chunks.values()); }
    public LevelChunk m_6325_(int cx, int cz) { // getChunk
        return chunks.computeIfAbsent(ChunkPos.m_45589_(cx, cz), k -> new LevelChunk(this, new ChunkPos(cx, cz), generator));
    }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); } // getChunkAt
    @Nullable public LevelChunk chunkIfLoaded(int cx, int cz) { return chunks.get(ChunkPos.m_45589_(cx, cz)); }
    /**
     * Every position inside the build height counts as loaded, since chunks are made on demand;
     * vanilla asks the chunk source.
     */
    public boolean m_46805_(BlockPos pos) { return !m_151570_(pos); } // isLoaded

    @Override
    public BlockState m_8055_(BlockPos pos) { // getBlockState
        // Plain air out of height, where vanilla gives void air.
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }
    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); } // getFluidState
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); } // isEmptyBlock
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_6933_(pos, state, flags, 512); } // setBlock
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); } // setBlockAndUpdate

    /** setBlock with recursion budget: every block write of the level comes through here. */
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion) {
        if (m_151570_(pos)) return false;
        BlockState old = m_46745_(pos).m_6978_(pos, state);
        if (old == null) return false;
        if (old.m_155947_() && old.m_60734_() != state.m_60734_()) blockEntities.remove(pos);
        if (state.m_155947_() && !blockEntities.containsKey(pos)) {
            BlockEntity be = state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock eb ? eb.m_142194_(pos.m_7949_(), state) : null;
            if (be != null) { be.m_142339_(this); blockEntities.put(pos.m_7949_(), be); }
        }
        return true;
    }
    public boolean m_7471_(BlockPos pos, boolean moved) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3); } // removeBlock
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); } // destroyBlock
    /**
     * Drops one item of the block's item form at its centre; vanilla rolls the loot table with the
     * breaker's tool and shows break effects.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) { // destroyBlock
        BlockState st = m_8055_(pos);
        if (st.m_60795_()) return false;
        if (drop && !f_46443_) {
            ItemStack s = new ItemStack(st.m_60734_().m_5456_());
            if (!s.m_41619_()) m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, s));
        }
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {} // sendBlockUpdated
    public void m_46672_(BlockPos pos, net.minecraft.world.level.block.Block block) {} // updateNeighborsAt
    public void m_6801_(int id, BlockPos pos, int progress) {} // destroyBlockProgress
    public void m_46796_(int type, BlockPos pos, int data) {} // levelEvent

    @Nullable public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); } // getBlockEntity
    public void m_151523_(BlockEntity be) { be.m_142339_(this); blockEntities.put(be.m_58899_(), be); } // setBlockEntity
    protected void m_46463_() {} // tickBlockEntities

    /**
     * Scans the column top down, making its chunks, instead of reading a stored heightmap; only
     * MOTION_BLOCKING is told apart, and every other type counts any non-air block.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) { // getHeight
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState st = m_8055_(new BlockPos(x, y, z));
            if (!st.m_60795_() && (type != Heightmap.Types.MOTION_BLOCKING || st.m_280296_() || !st.m_60819_().m_76178_())) return y + 1;
        }
        return m_141937_();
    }
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); } // getHeightmapPos
    public boolean m_45527_(BlockPos pos) { return dimensionType.hasSkyLight && pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()); } // canSeeSky

    /** Boxes of the solid blocks touching the box. */
    public List<AABB> blockBoxes(AABB box) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.f_82288_); x <= (int) Math.floor(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y <= (int) Math.floor(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z <= (int) Math.floor(box.f_82293_); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (m_8055_(p).m_280296_() && new AABB(p).m_82381_(box)) out.add(new AABB(p));
                }
        return out;
    }
    /**
     * Ignores the entity and tests full cubes only; vanilla also checks entities, the world border
     * and real block shapes.
     */
    public boolean m_45756_(@Nullable Entity e, AABB box) { return blockBoxes(box).isEmpty(); } // noCollision

    /** clip: walks the ray block by block and stops at the first solid block (or any non-air block with OUTLINE). */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        int steps = (int) Math.ceil(len * 8) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_(i / (double) steps));
            BlockPos bp = BlockPos.m_274446_(p);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState st = m_8055_(bp);
            boolean hit = ctx.getBlock() == ClipContext.Block.OUTLINE ? !st.m_60795_() && st.m_60819_().m_76178_() : st.m_280296_();
            if (hit) {
                BlockHitResult r = AABB.m_82342_(List.of(new AABB(BlockPos.f_121853_)), from, to, bp);
                if (r != null) return r;
            }
        }
        return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
    }

    // ---- entities ----
    public Iterable<Entity> m_104735_() { return new ArrayList<>(entities.values()); } // entitiesForRendering / all
    @Nullable public Entity m_6815_(int id) { return entities.get(id); } // getEntity
    @Nullable public Entity entityByUuid(UUID id) { return byUuid.get(id); }
    @Nullable public Player m_46003_(UUID id) { // getPlayerByUUID
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    @Nullable public Player m_45930_(Entity e, double range) { // getNearestPlayer
        Player best = null;
        double bd = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : m_6907_()) {
            if (p.m_5833_()) continue;
            double d = p.m_20280_(e);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    /** Adds a new entity; Forge's EntityJoinLevelEvent may refuse it. */
    public boolean m_7967_(Entity e) { // addFreshEntity
        if (e.m_213877_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        e.m_284535_(this);
        entities.put(e.m_19879_(), e);
        byUuid.put(e.m_20148_(), e);
        return true;
    }
    /** Takes an entity out (called by Entity.remove). */
    public void removeEntity(Entity e) {
        if (entities.remove(e.m_19879_()) != null) {
            byUuid.remove(e.m_20148_());
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        }
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); } // getEntitiesOfClass
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) { // getEntities
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); } // getEntities
    @Nullable public <T extends LivingEntity> T nearest(Class<T> type, Entity from, AABB box) {
        T best = null;
        double bd = Double.MAX_VALUE;
        for (T e : m_6443_(type, box, x -> x != from && x.m_6084_())) {
            double d = e.m_20280_(from);
            if (d < bd) { bd = d; best = e; }
        }
        return best;
    }

    /** guardEntityTick: ticks one entity (the time-stop mixin cancels this per entity). */
    public <T extends Entity> void m_46653_(Consumer<T> tick, T entity) {
        tick.accept(entity);
    }

    /**
     * Only direct passengers tick here; vanilla also ticks the passengers of passengers.
     */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.m_213877_() || e.m_20159_()) continue;
            m_46653_(Entity::m_8119_, e);
            for (Entity p : new ArrayList<>(e.m_20197_())) if (!p.m_213877_()) m_46653_(Entity::m_6083_, p);
        }
    }

    public void m_7605_(Entity e, byte event) {} // broadcastEntityEvent

    /** explode: hurts living things around and, unless NONE, removes the non-bedrock blocks in the radius. */
    public void m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction mode) { // explode
        if (f_46443_) return;
        Vec3 c = new Vec3(x, y, z);
        DamageSource src = m_269111_().m_269036_(source, source instanceof net.minecraft.world.entity.projectile.Projectile pr ? pr.m_19749_() : source);
        double r2 = radius * 2;
        for (Entity e : m_45933_(null, new AABB(x - r2, y - r2, z - r2, x + r2, y + r2, z + r2))) {
            double dist = Math.sqrt(e.m_20238_(c)) / r2;
            if (dist > 1) continue;
            double impact = 1 - dist;
            e.m_6469_(src, (float) ((impact * impact + impact) / 2 * 7 * r2 + 1));
            Vec3 push = e.m_20182_().m_82546_(c).m_82541_().m_82490_(impact);
            e.m_20256_(e.m_20184_().m_82549_(push));
        }
        if (mode == ExplosionInteraction.NONE) return;
        int ri = (int) Math.ceil(radius);
        for (int dx = -ri; dx <= ri; dx++) for (int dy = -ri; dy <= ri; dy++) for (int dz = -ri; dz <= ri; dz++) {
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            BlockPos p = BlockPos.m_274561_(x + dx, y + dy, z + dz);
            BlockState st = m_8055_(p);
            if (!st.m_60795_() && st.m_60800_(this, p) >= 0) m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        }
    }
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }

    // ---- presentation: sounds and particles do nothing ----
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource src, float volume, float pitch) {} // playSound
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource src, float volume, float pitch) {} // playSound
    public void m_6269_(@Nullable Player except, Entity e, SoundEvent sound, SoundSource src, float volume, float pitch) {} // playSound(entity)
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource src, float volume, float pitch, boolean delayed) {} // playLocalSound
    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {} // addParticle
    public void m_6485_(ParticleOptions p, boolean force, double x, double y, double z, double dx, double dy, double dz) {} // addParticle(force)
    public void m_7107_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {} // addAlwaysVisibleParticle
}
