/*
 * Records the recent past of everything around Mandom users, one Memory per server level, and
 * plays it backwards on demand. The server tick drives recording through tick; beforeSetBlock,
 * joined and left feed the same Memory from block writes and entity events. Once start installs a
 * Rewind, tick hands each tick of that level to runRewind instead of recording. After REWIND_TICKS
 * steps, finish applies the exact target state and wipes the history. MEMORY and MOVING are static
 * collections shared by all of these, and rewinding exposes MOVING to other code.
 */
package com.cyletor.stand;

import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Mandom's rewind. While a Mandom user is in a level, every non-spectator entity within {@link #RADIUS}
 * of a user is recorded each tick in a frame ring (position, velocity, look, health, fire), with a full
 * NBT snapshot every {@link #SNAP} ticks. Block changes near the users are journalled with their
 * pre-image, and player state, weather and day time are recorded as well.
 * <p>
 * A rewind plays the last {@link #WINDOW} ticks backwards over {@link #REWIND_TICKS} ticks: removed
 * entities reappear, entities that did not exist yet disappear, and at the end everything lands on the
 * state recorded at the start of the window.
 */
@Mod.EventBusSubscriber(modid = "cyletor")
public final class MandomRewind {

    /** The recorded window in ticks. */
    public static final int WINDOW = 120;
    /** Length of the replay in ticks. */
    public static final int REWIND_TICKS = 62;
    /**
     * Used as the box inflation when gathering entities and as the squared-distance bound in
     * Memory.near. So recorded entities lie in a box, while journalled blocks and births are
     * limited to a sphere.
     */
    public static final double RADIUS = 48.0;

    /**
     * Cap on tracked entities per level; once reached, new entities are not recorded, while
     * existing tracks keep updating.
     */
    private static final int MAX_TRACKS = 220;
    /**
     * Cap on journalled block changes; past it beforeSetBlock drops further changes until old ones
     * age out.
     */
    private static final int MAX_BLOCKS = 80_000;
    /**
     * Two slots more than WINDOW, so the frame at tick - WINDOW is still present. At tick 500,
     * tick 380 sits in slot 380 mod 122 = 14 and is only overwritten at tick 502.
     */
    private static final int RING = WINDOW + 2;
    /**
     * Interval for NBT snapshots, player states and weather samples; all test tick % SNAP == 0, so
     * they line up on the same ticks.
     */
    private static final int SNAP = 4;
    /**
     * 120 / 4 + 3 = 33 slots. The slot index is (tick / SNAP) mod SNAPS, so tick 400 goes to slot
     * 100 mod 33 = 1.
     */
    private static final int SNAPS = WINDOW / SNAP + 3;

    /** One entity sample for one tick (reused in place). */
    private static final class Frame {
        double x, y, z, vx, vy, vz;
        float yaw, pitch, headYaw, health;
        int fire;
        /**
         * Set once a tick is written into this slot and never cleared, so a reused slot holds data
         * from RING ticks earlier.
         */
        boolean valid;
        /** The tick last written into this slot. */
        long tick;
    }

    /** Everything recorded about one entity. Pure data - it survives the entity object. */
    private static final class Track {
        /**
         * Replaced whenever the same UUID is seen again or revived; may still point at a removed
         * entity after it is gone.
         */
        Entity e;
        final UUID uuid;
        final EntityType<?> type;
        final Frame[] ring = new Frame[RING];
        final CompoundTag[] snaps = new CompoundTag[SNAPS];
        final long[] snapTick = new long[SNAPS];
        /**
         * Tick the track was created; at() never reads before it.
         */
        long first;
        long born = Long.MIN_VALUE; // MIN_VALUE: appeared before recording began
        /**
         * Last recorded tick; at() clamps to it, and tracks unseen since the cutoff are dropped in
         * tick.
         */
        long lastSeen;
        /**
         * -1 while present, otherwise the tick a kill or discard was seen in left; reset when the
         * entity is seen again or revived.
         */
        long gone = -1;

        Track(Entity e, long tick) {
            this.e = e;
            this.uuid = e.m_20148_();
            this.type = e.m_6095_();
            this.first = tick;
            // All ring slots are allocated up front so record overwrites in place.
            for (int i = 0; i < RING; i++) ring[i] = new Frame();
            Arrays.fill(snapTick, Long.MIN_VALUE);
        }

        /**
         * Writes the current state into slot tick mod RING, replacing the sample from RING ticks
         * earlier.
         */
        void record(long tick) {
            Frame f = ring[Math.floorMod(tick, RING)];
            f.x = e.m_20185_(); f.y = e.m_20186_(); f.z = e.m_20189_();
            Vec3 v = e.m_20184_();
            f.vx = v.f_82479_; f.vy = v.f_82480_; f.vz = v.f_82481_;
            f.yaw = e.m_146908_(); f.pitch = e.m_146909_(); f.headYaw = e.m_6080_();
            // Non-living entities store 0, which the replay treats as no health to apply.
            f.health = e instanceof LivingEntity le ? le.m_21223_() : 0;
            f.fire = e.m_20094_();
            f.valid = true;
            f.tick = tick;
            lastSeen = tick;
            if (tick % SNAP == 0) snapshot(tick);
        }

        void snapshot(long tick) {
            // Players are never snapshotted; their state is kept as PlayerState and restored
            // separately in finish.
            if (e instanceof Player) return;
            CompoundTag tag = new CompoundTag();
            // If saving throws, the slot keeps its older snapshot rather than being cleared.
            try {
                e.m_20240_(tag);
            } catch (Exception ex) {
                return;
            }
            // The type id is put into the tag so EntityType can build an entity from it when
            // reviving.
            tag.m_128359_("id", EntityType.m_20613_(type).toString());
            // Integer division groups ticks 4 to 7 into index 1, so a creation snapshot and a
            // boundary snapshot in the same interval share a slot.
            int i = (int) Math.floorMod(tick / SNAP, (long) SNAPS);
            snaps[i] = tag;
            snapTick[i] = tick;
        }

        /** Newest snapshot taken at or before {@code tick}. */
        CompoundTag snapAt(long tick) {
            // One pass tracks both the newest tick not after the request and the oldest tick
            // overall. With slots at 8, 12 and 16, a request for 10 gives 8, and a request for 5
            // also gives 8 as the fallback.
            CompoundTag best = null, oldest = null;
            long bt = Long.MIN_VALUE, ot = Long.MAX_VALUE;
            for (int i = 0; i < SNAPS; i++) {
                if (snaps[i] == null) continue;
                long t = snapTick[i];
                if (t <= tick && t > bt) { bt = t; best = snaps[i]; }
                if (t < ot) { ot = t; oldest = snaps[i]; }
            }
            return best != null ? best : oldest; // none that early: fall back to the oldest snapshot
        }

        /** The ring frame for a tick, clamped to the recorded span; {@code null} = no valid frame. */
        Frame at(long tick) {
            // Asking before the track existed gives its first pose, and after it vanished its last
            // pose. With first 200 and lastSeen 300, a request for 150 reads slot 200.
            long t = Math.max(first, Math.min(lastSeen, tick));
            Frame f = ring[Math.floorMod(t, RING)];
            return f.valid && f.tick == t ? f : null;
        }
    }

    /**
     * One player's inventory, hunger, experience, air and effects at a tick, queued every SNAP
     * ticks while the player is in range.
     */
    private record PlayerState(long tick, ListTag inventory, int food, float saturation, float exhaustion,
                               int xpLevel, float xpProgress, int xpTotal, int air, ListTag effects) {
        static PlayerState of(ServerPlayer p, long tick) {
            ListTag inv = p.m_150109_().m_36026_(new ListTag());
            ListTag fx = new ListTag();
            for (MobEffectInstance i : p.m_21220_()) fx.add(i.m_19555_(new CompoundTag()));
            FoodData food = p.m_36324_();
            return new PlayerState(tick, inv, food.m_38702_(), food.m_38722_(),
                food.m_150380_(), p.f_36078_, p.f_36080_, p.f_36079_,
                p.m_20146_(), fx);
        }

        void apply(ServerPlayer p) {
            p.m_150109_().m_36035_(inventory);
            p.m_36324_().m_38705_(food);
            p.m_36324_().m_38717_(saturation);
            p.m_36324_().m_150378_(exhaustion);
            p.f_36078_ = xpLevel;
            p.f_36080_ = xpProgress;
            p.f_36079_ = xpTotal;
            p.m_20301_(air);
            p.m_21219_();
            // The effect list is rebuilt from the saved tags.
            for (Tag t : effects) {
                MobEffectInstance i = MobEffectInstance.m_19560_((CompoundTag) t);
                // Tags that do not load into an effect are skipped.
                if (i != null) p.m_7292_(i);
            }
            p.f_36095_.m_38946_();
            p.f_36096_.m_38946_();
        }
    }

    /**
     * Pre-image of one block write: the state before it, block entity data if any, and the
     * recording tick.
     */
    private record BlockChange(BlockPos pos, BlockState old, CompoundTag data, long tick) {}

    private record Weather(long tick, int clear, int rain, int thunder, boolean raining, boolean thundering) {}

    /**
     * All recorded state for one level plus the running Rewind; a non-null rewind pauses recording
     * and the journalling hooks.
     */
    private static final class Memory {
        final ServerLevel level;
        /**
         * Counter of recorded ticks, independent of game time; it does not advance during a
         * replay.
         */
        long tick;
        final Map<UUID, Track> tracks = new HashMap<>();
        /**
         * Join ticks kept apart from tracks, so a birth is known before the entity is first
         * recorded.
         */
        final Map<UUID, Long> born = new HashMap<>();
        /**
         * Appended with the current tick, so oldest first; runRewind and finish walk it from the
         * end.
         */
        final List<BlockChange> blocks = new ArrayList<>();
        final Map<UUID, ArrayDeque<PlayerState>> players = new HashMap<>();
        final ArrayDeque<Weather> weather = new ArrayDeque<>();
        /**
         * Level day time indexed by tick mod RING, the same scheme as Track.ring.
         */
        final long[] dayTime = new long[RING];
        List<Vec3> users = new ArrayList<>(); // sphere centres this tick (refreshed each recorded tick)
        Rewind rewind;

        Memory(ServerLevel level) {
            this.level = level;
        }

        /**
         * Compares squared distances, so no square root is needed; false when users is empty.
         */
        boolean near(Vec3 pos) {
            for (Vec3 u : users) if (u.m_82557_(pos) < RADIUS * RADIUS) return true;
            return false;
        }
    }

    private static final class Rewind {
        final ServerPlayer user;
        final long from;
        final long to;
        /**
         * Replay ticks done so far, from 1 up to REWIND_TICKS.
         */
        int step;
        /**
         * Journal entries already restored, counted from the end of blocks, so each change is
         * restored once across replay ticks.
         */
        int blockCursor;
        /**
         * UUIDs already handled by the revive pass, so no entity is recreated twice in one replay.
         */
        final Set<UUID> revived = new HashSet<>();

        Rewind(ServerPlayer user, long from, long to) {
            this.user = user;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * One entry per level that has a Mandom user or a replay in progress.
     */
    private static final Map<ServerLevel, Memory> MEMORY = new HashMap<>();
    /**
     * Set in start and recomputed in finish from all Memory entries.
     */
    public static volatile boolean anyRewind;
    /**
     * True after a tick in which at least one level had a user.
     */
    public static volatile boolean recording;

    /** Entities moved by the replay this tick. */
    private static final Set<Entity> MOVING = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Collects the level's players whose stand data reports MANDOM and who pass the per-player
     * check.
     */
    private static List<ServerPlayer> users(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            StandData d = StandCapability.get(p);
            if (d.type == StandType.MANDOM && p.m_6084_()) out.add(p);
        }
        return out;
    }

    /**
     * For each level, either advances the replay or records one more frame. A level with no users
     * loses its Memory, unless a replay is in progress; that replay then runs to completion even
     * after the user is gone.
     */
    public static void tick(MinecraftServer server) {
        boolean any = false;
        for (ServerLevel level : server.m_129785_()) {
            List<ServerPlayer> users = users(level);
            Memory m = MEMORY.get(level);
            if (users.isEmpty()) {
                if (m != null && m.rewind == null) MEMORY.remove(level);
                else if (m != null) runRewind(m);
                continue;
            }
            any = true;
            // A new Memory starts at tick 0, so start refuses until SNAP ticks are recorded.
            if (m == null) MEMORY.put(level, m = new Memory(level));
            // Recording pauses during a replay so the replay does not record itself.
            if (m.rewind != null) {
                runRewind(m);
                continue;
            }

            // Advanced first, so every sample this tick carries the same new tick value.
            m.tick++;
            List<Vec3> pos = new ArrayList<>();
            for (ServerPlayer u : users) pos.add(u.m_20182_());
            // Replaced rather than cleared, so near() in the hooks sees this tick's positions.
            m.users = pos;
            m.dayTime[Math.floorMod(m.tick, RING)] = level.m_46468_();
            // Weather is sampled on SNAP boundaries only, and only when the level data is a
            // ServerLevelData.
            if (m.tick % SNAP == 0 && level.m_6106_() instanceof ServerLevelData wd) {
                m.weather.addLast(new Weather(m.tick, wd.m_6537_(), wd.m_6531_(),
                    wd.m_6558_(), wd.m_6533_(), wd.m_6534_()));
            }

            // Overlapping user boxes can return the same entity twice; seen records each one once
            // per tick.
            Set<Entity> seen = new HashSet<>();
            for (ServerPlayer u : users) {
                // No entity is passed as the exception, so the users are collected too; selfRewind
                // and the replay rely on their tracks.
                for (Entity e : level.m_6249_((Entity) null, u.m_20191_().m_82400_(RADIUS),
                        candidate -> !candidate.m_5833_())) {
                    if (!seen.add(e)) continue;
                    Track tr = m.tracks.get(e.m_20148_());
                    if (tr == null) {
                        // At the cap, an unseen entity is skipped this tick but retried on later
                        // ticks.
                        if (m.tracks.size() >= MAX_TRACKS) continue;
                        tr = new Track(e, m.tick);
                        // A join recorded earlier by joined becomes the birth tick; otherwise born
                        // stays MIN_VALUE.
                        Long b = m.born.get(e.m_20148_());
                        if (b != null) tr.born = b;
                        m.tracks.put(e.m_20148_(), tr);
                        // The first snapshot is taken at once, so even a short-lived entity has
                        // one to revive from.
                        tr.snapshot(m.tick);
                    }
                    // An entity seen in range is present again, so its reference is refreshed and
                    // gone cleared.
                    tr.e = e;
                    tr.gone = -1;
                    tr.record(m.tick);
                    // Player states are queued per UUID on SNAP boundaries.
                    if (e instanceof ServerPlayer sp && m.tick % SNAP == 0) {
                        ArrayDeque<PlayerState> q = m.players.computeIfAbsent(sp.m_20148_(), k -> new ArrayDeque<>());
                        q.addLast(PlayerState.of(sp, m.tick));
                    }
                }
            }

            // At tick 500 the cut is 500 - 120 - 4 - 2 = 374. The target tick 380 and the snapshot
            // at 376 before it both survive.
            long cut = m.tick - WINDOW - SNAP - 2;
            // Tracks of gone entities expire here too, once unseen since the cut.
            m.tracks.values().removeIf(t -> t.lastSeen < cut);
            m.born.values().removeIf(bornTick -> bornTick < cut);
            while (!m.blocks.isEmpty() && m.blocks.get(0).tick() < cut) m.blocks.remove(0);
            // At least one state per player and one weather sample are kept, so finish always has
            // a nearest value.
            for (ArrayDeque<PlayerState> q : m.players.values()) {
                while (q.size() > 1 && q.peekFirst().tick() < cut) q.pollFirst();
            }
            while (m.weather.size() > 1 && m.weather.peekFirst().tick() < cut) m.weather.pollFirst();
        }
        recording = any;
    }

    /**
     * Called immediately before a block change lands: journals the pre-image for positions inside a
     * Mandom sphere.
     */
    public static void beforeSetBlock(Level level, BlockPos pos, BlockState to) {
        if (!(level instanceof ServerLevel sl)) return;
        Memory m = MEMORY.get(sl);
        // Nothing is journalled during a replay, so restoring blocks is not itself recorded;
        // nothing is journalled once MAX_BLOCKS is reached either.
        if (m == null || m.rewind != null || m.blocks.size() >= MAX_BLOCKS) return;
        // Only positions within RADIUS of a user's position from the last recorded tick are
        // journalled.
        if (!m.near(Vec3.m_82512_(pos))) return;
        BlockState old = sl.m_8055_(pos);
        if (old == to) return; // no change
        CompoundTag data = null;
        // Block entity data is saved only when one exists, so restoreBlock can put its contents
        // back.
        if (old.m_155947_()) {
            BlockEntity be = sl.m_7702_(pos);
            if (be != null) data = be.m_187480_();
        }
        // A position changed twice gets two entries; replaying newest first ends on the oldest
        // pre-image.
        m.blocks.add(new BlockChange(pos.m_7949_(), old, data, m.tick));
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent e) {
        // Client-side joins and entities loaded from disk are ignored; only fresh server-side
        // appearances count as births.
        if (e.getLevel().f_46443_ || e.loadedFromDisk() || !(e.getLevel() instanceof ServerLevel sl)) return;
        Memory m = MEMORY.get(sl);
        // Players are never marked born, so the replay never removes a player.
        if (m == null || m.rewind != null || e.getEntity() instanceof Player) return;
        // A tracked entity whose removal was recorded is not marked as newly born.
        Track tr = m.tracks.get(e.getEntity().m_20148_());
        if (tr != null && tr.gone >= 0) return;
        // putIfAbsent keeps the first join tick when an entity joins again.
        if (m.near(e.getEntity().m_20182_())) m.born.putIfAbsent(e.getEntity().m_20148_(), m.tick);
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent e) {
        if (e.getLevel().f_46443_ || !(e.getLevel() instanceof ServerLevel sl)) return;
        Memory m = MEMORY.get(sl);
        Entity ent = e.getEntity();
        if (m == null || m.rewind != null || ent instanceof Player) return;
        // Only kills and discards count as the entity being gone; unloading does not.
        Entity.RemovalReason why = ent.m_146911_();
        if (why != Entity.RemovalReason.KILLED && why != Entity.RemovalReason.DISCARDED) return;
        Track tr = m.tracks.get(ent.m_20148_());
        // Untracked entities are ignored, since there would be no snapshot to revive them from.
        if (tr != null) tr.gone = m.tick;
    }

    public static boolean busy(ServerLevel level) {
        Memory m = MEMORY.get(level);
        return m != null && m.rewind != null;
    }

    /** Drops from MOVING this level's entities and any whose level no longer runs a replay. */
    private static void forgetMoving(ServerLevel level) {
        MOVING.removeIf(x -> x.m_9236_() == level || !(x.m_9236_() instanceof ServerLevel sl && busy(sl)));
    }

    // ---- W ---------------------------------------------------------------------------------------

    public static boolean start(ServerPlayer user) {
        ServerLevel level = user.m_284548_();
        Memory m = MEMORY.get(level);
        // Refuses when no Memory exists, a replay is already running, or fewer than SNAP ticks are
        // recorded.
        if (m == null || m.rewind != null || m.tick < SNAP) return false;
        // Clamped to tick 1: at tick 50 the replay goes back to tick 1, and at tick 500 to tick
        // 380.
        long to = Math.max(1, m.tick - WINDOW);
        m.rewind = new Rewind(user, m.tick, to);
        anyRewind = true;
        level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(), ModSounds.MANDOM_REWIND.get(),
            SoundSource.PLAYERS, 6.0f, 1.0f);
        for (ServerPlayer sp : level.m_6907_()) {
            // Only players within 80 blocks of the user get the effect packet, which carries the
            // user position and REWIND_TICKS.
            if (sp.m_20182_().m_82557_(user.m_20182_()) < 80.0 * 80.0) {
                JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CFx(S2CFx.MANDOM_REWIND, user.m_20185_(), user.m_20186_(), user.m_20189_(), REWIND_TICKS, user.m_19879_()));
            }
        }
        return true;
    }

    /**
     * Moves only the given player back to their recorded state {@link #WINDOW} ticks ago.
     */
    public static boolean selfRewind(ServerPlayer p) {
        Memory m = MEMORY.get(p.m_284548_());
        if (m == null || m.rewind != null) return false;
        Track tr = m.tracks.get(p.m_20148_());
        // Needs at least 20 ticks of history for this player.
        if (tr == null || m.tick - tr.first < 20) return false;
        // at() clamps, so with less than WINDOW recorded this lands on the track's first frame.
        Frame f = tr.at(m.tick - WINDOW);
        if (f == null) return false;
        ServerLevel level = p.m_284548_();
        // Particles mark the recorded path every SNAP ticks, from now back towards the target.
        for (long k = m.tick; k > m.tick - WINDOW; k -= SNAP) {
            Frame sample = tr.at(k);
            if (sample != null) {
                level.m_8767_(ParticleTypes.f_123789_, sample.x, sample.y + 1, sample.z,
                    2, 0.15, 0.4, 0.15, 0.01);
            }
        }
        p.f_8906_.m_9774_(f.x, f.y, f.z, f.yaw, f.pitch);
        p.m_20334_(f.vx, f.vy, f.vz);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        // Health is only ever raised here, never lowered.
        if (f.health > p.m_21223_()) p.m_21153_(f.health);
        p.m_7311_(f.fire);
        // Dropping the track starts a fresh history from the new position; another self rewind
        // then needs 20 more ticks.
        m.tracks.remove(p.m_20148_());
        return true;
    }

    private static void runRewind(Memory m) {
        Rewind rewind = m.rewind;
        ServerLevel level = m.level;
        rewind.step++;
        float progress = Math.min(1, rewind.step / (float) REWIND_TICKS);
        float eased = progress * progress * (3 - 2 * progress); // smoothstep easing
        // Smoothstep starts and ends slowly. At step 31 of 62, p = 0.5 and eased = 0.5; with from
        // 500 and to 380, now = 500 - 60 = 440.
        long now = rewind.from - Math.round((rewind.from - rewind.to) * eased);

        // Blocks: restore every change that happened after the played instant, newest first.
        for (int i = m.blocks.size() - 1 - rewind.blockCursor; i >= 0; i--) {
            // The start index skips entries already restored; now only decreases, so each tick
            // continues where the last one stopped.
            BlockChange b = m.blocks.get(i);
            // Changes older than the played instant are left for later ticks or for finish.
            if (b.tick() < now) break;
            restoreBlock(level, b);
            rewind.blockCursor++;
        }

        // Entities removed at or after the played instant that already existed at the target come back.
        for (Track tr : m.tracks.values()) {
            if (tr.gone < 0 || tr.gone < now || rewind.revived.contains(tr.uuid)) continue;
            if (tr.type == EntityType.f_20532_) continue;
            // Entities born after the target did not exist then, so they are not revived.
            if (tr.born != Long.MIN_VALUE && tr.born > rewind.to) continue;
            // Marked before the checks below, so a failed revive is not retried.
            rewind.revived.add(tr.uuid);
            if (level.m_8791_(tr.uuid) != null) continue; // already present in the level
            CompoundTag tag = tr.snapAt(now);
            if (tag == null) continue;
            // The copy leaves the stored snapshot untouched, and the death and hurt timers are
            // dropped so the entity does not come back mid-death.
            tag = tag.m_6426_();
            tag.m_128473_("DeathTime");
            tag.m_128473_("HurtTime");
            Entity back = EntityType.m_20645_(tag, level, x -> x);
            if (back == null) continue;
            Frame f = tr.at(now);
            if (f != null) back.m_7678_(f.x, f.y, f.z, f.yaw, f.pitch);
            // A revived living entity with no health gets the recorded health, or the m_21233_
            // value without a frame, but at least 1.
            if (back instanceof LivingEntity le && le.m_21223_() <= 0) {
                le.m_21153_(Math.max(1, f != null ? f.health : le.m_21233_()));
            }
            // Only a successful add updates the track, so the passes below act on the new entity.
            if (level.m_7967_(back)) {
                tr.e = back;
                tr.gone = -1;
                level.m_8767_(ParticleTypes.f_123789_, back.m_20185_(), back.m_20186_() + 0.5,
                    back.m_20189_(), 12, 0.3, 0.5, 0.3, 0.02);
            }
        }
        // Entities that do not exist yet at that instant flicker out of being - the mirror of the above.
        for (Track tr : m.tracks.values()) {
            // Tracks born at MIN_VALUE or at or before the played instant keep their entity;
            // players are never removed.
            if (tr.born == Long.MIN_VALUE || tr.born <= now || tr.e == null
                    || tr.e.m_213877_() || tr.e instanceof Player) continue;
            level.m_8767_(ParticleTypes.f_123789_, tr.e.m_20185_(), tr.e.m_20186_() + 0.3,
                tr.e.m_20189_(), 4, 0.1, 0.1, 0.1, 0.02);
            tr.e.m_146870_();
        }

        // Every tracked entity follows its recorded frame for the played instant.
        forgetMoving(level);
        // MOVING is rebuilt each replay tick with exactly the entities moved in this level, which is what
        // rewinding reports.
        for (Track tr : m.tracks.values()) {
            Entity e = tr.e;
            if (e == null || e.m_213877_() || !e.m_6084_() || e.m_9236_() != level) continue;
            Frame f = tr.at(now);
            if (f == null) continue;
            MOVING.add(e);
            // Players are moved through their connection; other entities are positioned directly.
            if (e instanceof ServerPlayer sp) {
                sp.f_8906_.m_9774_(f.x, f.y, f.z, f.yaw, f.pitch);
            } else {
                e.m_6021_(f.x, f.y, f.z);
                e.m_146922_(f.yaw);
                e.m_146926_(f.pitch);
                e.m_5616_(f.headYaw);
                if (e instanceof LivingEntity le) le.f_20883_ = f.yaw;
            }
            // Motion is overwritten every replay tick; the recorded velocity is applied only in
            // finish.
            e.m_20256_(Vec3.f_82478_);
            e.f_19789_ = 0;
            // Health is capped by m_21233_ and skipped when the frame holds 0, as for non-living
            // entities.
            if (e instanceof LivingEntity le && f.health > 0) le.m_21153_(Math.min(le.m_21233_(), f.health));
        }

        // Day time follows the replay.
        if (!level.m_6042_().m_63967_()) {
            // The ring slot for now is still intact, because the window is two ticks shorter than
            // the ring.
            level.m_8615_(m.dayTime[Math.floorMod(now, RING)]);
        }

        // The last step hands over to finish, which lands the exact target state.
        if (rewind.step >= REWIND_TICKS) finish(m);
    }

    private static void restoreBlock(ServerLevel level, BlockChange b) {
        // flags 18: notify clients, skip neighbour shape updates.
        level.m_7731_(b.pos(), b.old(), 2 | 16);
        // Saved data is loaded into the block entity present after the state is set, and that
        // block entity is marked changed.
        if (b.data() != null) {
            BlockEntity be = level.m_7702_(b.pos());
            if (be != null) {
                be.m_142466_(b.data());
                be.m_6596_();
                // Resend the block so clients get the restored block entity data.
                level.m_7260_(b.pos(), b.old(), b.old(), 2);
            }
        }
    }

    private static void finish(Memory m) {
        Rewind rewind = m.rewind;
        ServerLevel level = m.level;

        // Restores changes left over from the last replay step, down to the target tick.
        for (int i = m.blocks.size() - 1 - rewind.blockCursor; i >= 0; i--) {
            BlockChange b = m.blocks.get(i);
            if (b.tick() < rewind.to) break;
            restoreBlock(level, b);
        }
        // Exact outcome: everything standing lands on its recorded state at the target instant.
        for (Track tr : m.tracks.values()) {
            Entity e = tr.e;
            if (e == null || e.m_213877_() || !e.m_6084_() || e.m_9236_() != level) continue;
            Frame f = tr.at(rewind.to);
            // Non-player entities reload the newest snapshot at or before the target; a load error
            // leaves the entity as it was.
            if (!(e instanceof Player)) {
                CompoundTag tag = tr.snapAt(rewind.to);
                if (tag != null) {
                    try {
                        e.m_20258_(tag);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Position, velocity and fire from the target frame then override what the snapshot
            // set.
            if (f != null) {
                if (e instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9774_(f.x, f.y, f.z, f.yaw, f.pitch);
                } else {
                    e.m_7678_(f.x, f.y, f.z, f.yaw, f.pitch);
                }
                e.m_20334_(f.vx, f.vy, f.vz);
                e.m_7311_(f.fire);
                if (e instanceof LivingEntity le && f.health > 0) le.m_21153_(Math.min(le.m_21233_(), f.health));
            }
            e.f_19864_ = true;
            if (e instanceof LivingEntity le) {
                le.f_19802_ = 0;
                le.f_20916_ = 0;
            }
        }

        // Recorded players get back inventory, hunger, XP, air and effects from the state nearest the
        // target instant.
        for (Map.Entry<UUID, ArrayDeque<PlayerState>> en : m.players.entrySet()) {
            // Players are looked up by UUID, so those no longer in this level are skipped.
            Entity e = level.m_8791_(en.getKey());
            if (!(e instanceof ServerPlayer sp)) continue;
            // Picks the newest state at or before the target, else the oldest. With states at 376,
            // 380 and 384 and target 380, it picks 380; with only 384 and 388, it picks 384.
            PlayerState best = null;
            for (PlayerState s : en.getValue()) {
                if (best == null || ((s.tick() <= rewind.to && s.tick() > best.tick())
                        || (best.tick() > rewind.to && s.tick() < best.tick()))) {
                    best = s;
                }
            }
            if (best != null) best.apply(sp);
        }

        // The weather lands where it was at the target instant.
        Weather w = null;
        // Same selection rule as for player states.
        for (Weather sample : m.weather) {
            if (w == null || ((sample.tick() <= rewind.to && sample.tick() > w.tick())
                    || (w.tick() > rewind.to && sample.tick() < w.tick()))) {
                w = sample;
            }
        }
        if (w != null) {
            // Rain or clear durations passed on are at least 1.
            if (w.raining()) level.m_8606_(0, Math.max(1, w.rain()), true, w.thundering());
            else level.m_8606_(Math.max(1, w.clear()), 0, false, false);
        }
        if (!level.m_6042_().m_63967_()) {
            level.m_8615_(m.dayTime[Math.floorMod(rewind.to, RING)]);
        }

        // All history is discarded, so recording starts fresh and a new rewind needs SNAP more
        // ticks.
        m.rewind = null;
        m.tracks.clear();
        m.born.clear();
        m.blocks.clear();
        m.players.clear();
        m.weather.clear();
        m.tick += 1;
        forgetMoving(level);
        anyRewind = false;
        // anyRewind stays true while another level's replay is still running.
        for (Memory other : MEMORY.values()) if (other.rewind != null) anyRewind = true;
    }

    /** True while the entity is being moved by a running replay on the server. */
    public static boolean rewinding(Entity e) {
        // Client-side entities never count, and MOVING is not consulted when no replay runs.
        return anyRewind && !e.m_9236_().f_46443_ && MOVING.contains(e);
    }

    public static void clear() {
        // Drops every Memory and resets the flags; a running replay ends without restoring
        // anything.
        MEMORY.clear();
        MOVING.clear();
        anyRewind = false;
        recording = false;
    }

    private MandomRewind() {
    }
}
