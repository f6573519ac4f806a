/*
 * Runs time stops on the server, at most one per dimension, kept in ACTIVE by dimension key. A
 * start method builds an Instance and broadcasts it. tick then advances every instance once per
 * server tick: it moves the centre during the wind-up, pins the day time, holds frozen players and
 * slows other TW users while frozen, and calls resume when the window ends or the stopper is lost.
 * The freeze queries used elsewhere read the same instance and the anyFrozen flag, and on a client
 * world they defer to ClientTimeStop. resume flushes FrozenView, applies the stored hits and sends
 * the inactive sync.
 */
package com.cyletor.timestop;

import com.cyletor.JojoConfig;
import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.RoadRollerEntity;
import com.cyletor.mih.AccelerationManager;
import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CTimeStopSync;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandType;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Time Stop state machine, one stop per dimension.
 *
 * <p>WIND-UP ({@code elapsed < WINDUP}): nothing is frozen yet; the
 * stopped area follows the stopper. FROZEN ({@code WINDUP ..
 * WINDUP + stopTicks}): entities inside the area are frozen and hits
 * on them are collected in {@link Instance#pending}. On resume every
 * collected hit lands together.
 */
public final class TimeStopManager {

    /** Ticks of pre-freeze wind-up. */
    public static final int WINDUP = 14;

    /**
     * State of one stop. elapsed drives every phase decision, and center is mutable only so the
     * wind-up can follow the stopper.
     */
    public static final class Instance {
        public final ResourceKey<Level> dim;
        public final UUID stopper;
        public final int stopperId;
        public Vec3 center;
        /**
         * Read from config once, when the instance is built, so a config change does not affect a
         * running stop.
         */
        public final double radius = JojoConfig.TIME_STOP_RADIUS.get();
        /** Ticks since the stop began; the freeze starts at {@link #WINDUP}. */
        public int elapsed;
        /** Number of frozen ticks this stop lasts (after wind-up). */
        public final int stopTicks;
        /** Is {@code e} inside the stopped area? */
        public boolean inside(net.minecraft.world.entity.Entity e) {
            // Tests the entity's half-height point against the sphere using squared distances; for
            // a 1.8-tall entity that point is 0.9 above its feet.
            return e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0)
                    .m_82557_(center) <= radius * radius;
        }
        /** Day time saved at freeze and restored each frozen tick;
         *  {@code < 0} = not yet frozen. */
        public long savedDayTime = -1;

        /** Per-entity pending hits. */
        final Int2ObjectOpenHashMap<Pending> pending = new Int2ObjectOpenHashMap<>();
        /** Position each frozen player is held at. */
        final Map<UUID, Vec3> frozenPlayerPos = new HashMap<>();

        Instance(ResourceKey<Level> dim, Player stopper, int stopTicks) {
            this.dim = dim;
            this.stopper = stopper.m_20148_();
            this.stopperId = stopper.m_19879_();
            // The centre starts one block above the stopper's position.
            this.center = stopper.m_20182_().m_82520_(0.0, 1.0, 0.0);
            this.stopTicks = stopTicks;
        }

        /** True only during the frozen phase. */
        public boolean frozen() {
            // The window is half-open. An instance that starts with a negative elapsed, as in
            // startAu, spends more ticks before it reaches WINDUP.
            return elapsed >= WINDUP && elapsed < WINDUP + stopTicks;
        }

        /** Ticks since the freeze began (0 on the freeze tick);
         *  only meaningful while {@link #frozen()}. */
        public int frozenTicks() {
            return elapsed - WINDUP;
        }
    }

    /**
     * Hits stored for one entity: damage and knockback add up, the last source overwrites earlier
     * ones, and hits counts the calls.
     */
    static final class Pending {
        float damage;
        Vec3 knock = Vec3.f_82478_;
        DamageSource source;
        int hits;
    }

    /**
     * One instance per dimension key. Only start, startAu and forceStart add entries, and each
     * refuses when the key is already present.
     */
    private static final Map<ResourceKey<Level>, Instance> ACTIVE = new HashMap<>();

    /**
     * True while any dimension is in its frozen phase; updated each
     * {@link #tick}. A cheap early-out for the freeze checks when nothing
     * is stopped.
     */
    public static volatile boolean anyFrozen = false;

    public static Instance get(Level level) {
        return ACTIVE.get(level.m_46472_());
    }

    public static boolean isActive(Level level) {
        return ACTIVE.containsKey(level.m_46472_());
    }

    /**
     * True while {@code level} is in its frozen phase: on the client from
     * the local mirror, on the server from the active stop.
     */
    public static boolean isFrozenLevel(Level level) {
        // Client worlds have no ACTIVE entries, so they read the synced mirror instead.
        if (level.f_46443_) {
            return ClientTimeStop.frozenPhase();
        }
        if (!anyFrozen) return false;
        Instance i = ACTIVE.get(level.m_46472_());
        return i != null && i.frozen();
    }

    /** Only TW / TW-AU users may move inside stopped time. */
    public static boolean canMoveInStoppedTime(Player p) {
        StandType t = StandCapability.get(p).type;
        // Reads the stand type from the player's capability; any other type is frozen like a
        // normal player.
        return t == StandType.THE_WORLD || t == StandType.THE_WORLD_AU;
    }

    /** Can this player act this tick? The stopper and anyone outside the
     *  area always can; TW/TW-AU users inside can until their slowdown
     *  window ends; everyone else inside is frozen. */
    public static boolean canMoveNow(Instance i, Player p) {
        // The checks run stopper, then outside the area, then stand type. During the wind-up a TW
        // user passes because frozen() is false. With OTHER_TW_TICKS 100 and OTHER_TW_SLOW 16, a
        // TW user inside can move through frozen tick 115 and is frozen from tick 116.
        if (p.m_19879_() == i.stopperId) return true;
        if (!i.inside(p)) return true;
        return canMoveInStoppedTime(p)
                && (!i.frozen()
                    || i.frozenTicks() < OTHER_TW_TICKS + OTHER_TW_SLOW);
    }

    /** Whether {@code e} may move during {@code level}'s stop: the stopper,
     *  or a player who {@link #canMoveNow}. */
    public static boolean movesInStoppedTime(Level level, Entity e) {
        if (e == null) return false;
        Instance i = ACTIVE.get(level.m_46472_());
        if (i == null) return false;
        if (e.m_19879_() == i.stopperId) return true;
        // Non-player entities other than the stopper always get false here, even outside the area,
        // while isImmune treats anything outside as unfrozen.
        return e instanceof Player p && canMoveNow(i, p);
    }

    /**
     * True if {@code e} is frozen in place: inside the area of an active
     * freeze and not immune. Always false while nothing is stopped.
     */
    public static boolean isFrozen(net.minecraft.world.entity.Entity e) {
        Level level = e.m_9236_();
        if (level.f_46443_) {
            return ClientTimeStop.isFrozen(e, false);
        }
        if (!anyFrozen) return false;
        Instance i = ACTIVE.get(e.m_9236_().m_46472_());
        if (i == null || !i.frozen()) return false;
        // Every entity that is not immune is frozen. Knife budgets are only read here, not spent.
        return !isImmune(i, e, false);
    }

    /**
     * Like {@link #isFrozen}, but used to skip an entity's tick: on the
     * server it consumes a knife's stop budget, on the client it also
     * resets the entity's interpolation.
     */
    public static boolean shouldSkipTick(net.minecraft.world.entity.Entity e) {
        Level level = e.m_9236_();
        if (level.f_46443_) {
            return ClientTimeStop.isFrozen(e, true);
        }
        if (!anyFrozen) return false;
        Instance i = ACTIVE.get(e.m_9236_().m_46472_());
        if (i == null || !i.frozen()) return false;
        // Same decision as isFrozen, except that knives spend their stop budget here.
        return !isImmune(i, e, true);
    }

    /**
     * Shared stop-immunity decision used by both {@link #isFrozen} and
     * {@link #shouldSkipTick}; only the knife budget read differs.
     */
    private static boolean isImmune(Instance i, net.minecraft.world.entity.Entity e, boolean consumeStopBudget) {
        // Freeze ONLY entities inside the active stopped area — everything
        // outside it is untouched.
        if (e.m_19879_() == i.stopperId) return true;
        if (!i.inside(e)) return true;
        // Players are decided entirely by canMoveNow, before the Road Roller, knife and passenger
        // rules are reached.
        if (e instanceof Player p) return canMoveNow(i, p);
        // The Road Roller is never frozen.
        if (e instanceof RoadRollerEntity) return true;
        // Knives freeze unless they still have stop budget left.
        if (e instanceof KnifeEntity k) {
            // When spending, the knife's own consumeStopBudget result decides whether it is
            // immune.
            return consumeStopBudget ? k.consumeStopBudget() : k.getStopBudget() > 0;
        }
        // A vehicle carrying a player who can move keeps moving.
        for (net.minecraft.world.entity.Entity p : e.m_20197_()) {
            // A single passenger who can move keeps the whole vehicle unfrozen.
            if (p instanceof Player pp && canMoveNow(i, pp)) return true;
        }
        return false;
    }

    /**
     * Start a stop for the player in their level, lasting the configured
     * number of seconds. Fails if the level already has a stop.
     */
    public static boolean start(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // A second start in the same level fails and leaves the running stop untouched.
        if (ACTIVE.containsKey(level.m_46472_())) return false;
        // No time stop while an acceleration runs in this level.
        if (AccelerationManager.isActive(level)) return false;
        int seconds = JojoConfig.TIME_STOP_SECONDS.get();
        // Seconds become ticks at 20 per second, so 5 configured seconds give 100 frozen ticks
        // after the wind-up.
        Instance inst = new Instance(level.m_46472_(), player, seconds * 20);
        ACTIVE.put(level.m_46472_(), inst);
        // Sent with elapsed 0, so clients first see the wind-up phase.
        broadcast(level, inst);
        return true;
    }

    /**
     * TW-AU stop: a fixed 200-tick freeze after a longer wind-up.
     */
    public static boolean startAu(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        if (ACTIVE.containsKey(level.m_46472_())) return false;
        if (AccelerationManager.isActive(level)) return false;
        Instance inst = new Instance(level.m_46472_(), player, 200);
        // Starting below zero lengthens the wind-up.
        inst.elapsed = -18;
        ACTIVE.put(level.m_46472_(), inst);
        broadcast(level, inst);
        return true;
    }

    /**
     * Start a stop of {@code seconds} regardless of any acceleration.
     */
    public static boolean forceStart(ServerPlayer player, int seconds) {
        ServerLevel level = player.m_284548_();
        if (ACTIVE.containsKey(level.m_46472_())) return false;
        // Skips both the acceleration check and the configured length.
        Instance inst = new Instance(level.m_46472_(), player, seconds * 20);
        ACTIVE.put(level.m_46472_(), inst);
        broadcast(level, inst);
        return true;
    }

    /** Store a hit on {@code target} to be applied at resume. */
    public static void addPending(ServerLevel level, LivingEntity target,
                                  DamageSource src, float damage, Vec3 knock) {
        Instance i = ACTIVE.get(level.m_46472_());
        // Hits in a level with no stop are discarded. Hits during the wind-up are still stored and
        // land at resume.
        if (i == null) return;
        Pending p = i.pending.computeIfAbsent(target.m_19879_(), k -> new Pending());
        p.damage += damage;
        // Knockback vectors add, so two hits of length 3 in the same direction sum to 6 before the
        // 4.0 cap in resume.
        p.knock = p.knock.m_82549_(knock);
        p.source = src;
        p.hits++;
    }

    // Other TW users: frozen ticks before their slowdown starts, and its length.
    public static final int OTHER_TW_TICKS = 100; // 5s
    public static final int OTHER_TW_SLOW = 16;   // 0.8s slowdown

    public static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            // Resetting the flag here means a map emptied by clearAll or stop leaves no stale
            // early-out.
            anyFrozen = false;
            return;
        }
        boolean frozenAny = false;
        // An explicit iterator lets entries be removed while looping.
        Iterator<Map.Entry<ResourceKey<Level>, Instance>> it =
                ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Instance inst = it.next().getValue();
            ServerLevel level = server.m_129880_(inst.dim);
            if (level == null) {
                // The level is gone: drop its stop.
                it.remove();
                continue;
            }
            // The stop ends when its stopper dies or disconnects.
            Entity stopper = level.m_6815_(inst.stopperId);
            // The stopper is looked up by entity id in this level only, so if it is missing from
            // this level the stop ends.
            boolean stopperOk = stopper instanceof ServerPlayer sp
                    && sp.m_6084_() && !sp.m_9232_();
            // During the wind-up the area follows the stopper.
            if (inst.elapsed < WINDUP && stopperOk) {
                inst.center = stopper.m_20182_().m_82520_(0.0, 1.0, 0.0);
            }
            // Incremented after the wind-up centre update, so the last tracked position is the one
            // from the tick where elapsed was 13.
            inst.elapsed++;
            // Runs exactly once per stop: elapsed rises by one per tick, so it equals WINDUP on
            // only one tick.
            if (inst.elapsed == WINDUP) {
                // Capture the day time so it can't advance while frozen.
                inst.savedDayTime = level.m_46468_();
                broadcast(level, inst); // clients learn the freeze began
            }
            // Losing the stopper ends the stop at once, even during the wind-up, and still goes
            // through resume.
            boolean ending = inst.elapsed >= WINDUP + inst.stopTicks
                    || !stopperOk;
            if (ending) {
                resume(level, inst);
                it.remove();
                continue;
            }
            // While frozen, pin the day time each tick.
            if (inst.frozen()) {
                frozenAny = true;
                if (inst.savedDayTime >= 0) {
                    level.m_8615_(inst.savedDayTime);
                }
                // Keep frozen players in place.
                holdFrozenPlayers(level, inst);
                // Slow down other TW users near the end of their window.
                otherWorlds(level, inst);
            }
        }
        // Recomputed from scratch every tick, so it turns false as soon as no remaining instance
        // is frozen.
        anyFrozen = frozenAny;
    }

    /**
     * After {@link #OTHER_TW_TICKS} frozen ticks, every TW/TW-AU user other
     * than the stopper is progressively slowed for {@link #OTHER_TW_SLOW}
     * ticks; at the end their immunity is gone and clients are resynced.
     */
    private static void otherWorlds(ServerLevel level, Instance inst) {
        // Runs for frozen ticks 100 through 116 inclusive, so k climbs from 0 to 16.
        int f = inst.frozenTicks();
        if (f < OTHER_TW_TICKS || f > OTHER_TW_TICKS + OTHER_TW_SLOW) return;
        for (ServerPlayer sp : level.m_6907_()) {
            if (sp.m_19879_() == inst.stopperId) continue;
            if (!canMoveInStoppedTime(sp)) continue;
            int k = f - OTHER_TW_TICKS; // 0..OTHER_TW_SLOW
            // Six ticks of slowness, renewed every tick, with amplifier k/2 capped at 6; at k = 10
            // the amplifier is 5.
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    6, Math.min(6, k / 2), false, false, false));
            // Velocity is scaled by 1 - k/16: at k = 8 it halves, and at k = 16 it drops to zero.
            sp.m_20256_(sp.m_20184_()
                    .m_82490_(Math.max(0, 1.0 - (double) k / OTHER_TW_SLOW)));
            sp.f_19864_ = true;
        }
        // From frozen tick 116 sendTo leaves these users out of the immune set, because
        // frozenTicks is no longer below 116.
        if (f == OTHER_TW_TICKS + OTHER_TW_SLOW) {
            // Slowdown over: resync so clients drop their immunity.
            broadcast(level, inst);
        }
    }

    /** Squared distance a held player may drift before being teleported back. */
    private static final double FROZEN_HOLD_TOL_SQR = 0.0025;

    /**
     * Holds every frozen player inside the area at the position where the
     * freeze first caught them, with no motion and no fall distance.
     */
    private static void holdFrozenPlayers(ServerLevel level, Instance inst) {
        for (ServerPlayer sp : level.m_6907_()) {
            if (sp.m_19879_() == inst.stopperId) continue;
            // Skipped players are those who can still move, those failing the state check below,
            // and those outside the area.
            if (canMoveNow(inst, sp)) continue;
            if (sp.m_5833_() || !inst.inside(sp)) continue;
            Vec3 pos = inst.frozenPlayerPos
                    .computeIfAbsent(sp.m_20148_(), u -> sp.m_20182_());
            // 0.0025 is 0.05 blocks squared; smaller drift is not teleported back, though velocity
            // is still zeroed below.
            if (sp.m_20182_().m_82557_(pos) > FROZEN_HOLD_TOL_SQR) {
                sp.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        sp.m_146908_(), sp.m_146909_());
            }
            sp.m_20256_(Vec3.f_82478_);
            sp.f_19789_ = 0.0f;
        }
    }

    /**
     * Resume: release the held packets, then apply every pending hit at
     * once (bypassing invulnerability time; players take at most 12) with
     * knockback CAPPED at 4.0, and tell every client the stop is over.
     */
    private static void resume(ServerLevel level, Instance inst) {
        // Cleared first so that FrozenView and the hit code see no frozen level. tick sets it
        // again at the end of its pass for any other dimension still frozen.
        anyFrozen = false;
        // Held packets go out before the hits, so clients receive the withheld world state before
        // the resume damage and knockback.
        FrozenView.flush(level); // world packets withheld while frozen
        for (Int2ObjectMap.Entry<Pending> e : inst.pending.int2ObjectEntrySet()) {
            Entity ent = level.m_6815_(e.getIntKey());
            // Entities that are missing or dead at resume lose their stored hits.
            if (!(ent instanceof LivingEntity living) || !living.m_6084_()) continue;
            Pending p = e.getValue();
            living.f_19802_ = 0;
            // A player with 30 stored damage takes 12, while other entities take the full sum.
            living.m_6469_(p.source, living instanceof Player
                    ? Math.min(12.0f, p.damage) : p.damage);
            Vec3 k = p.knock;
            double len = k.m_82553_();
            // A summed knock of length 8 is scaled by 0.5 down to length 4; shorter vectors keep
            // their length.
            if (len > 4.0) k = k.m_82490_(4.0 / len);
            living.m_20256_(living.m_20184_().m_82549_(k));
            living.f_19864_ = true;
            // The particle count is 1 + hits/6, capped at 6: 1 hit gives 1, 12 hits give 3, and 30
            // or more give 6.
            level.m_8767_(ParticleTypes.f_123813_, living.m_20185_(),
                    living.m_20227_(0.5), living.m_20189_(),
                    Math.min(6, 1 + p.hits / 6), 0.3, 0.3, 0.3, 0.0);
        }
        inst.pending.clear();
        // Clear frozen anchors, then tell every client in the level the
        // stop is over.
        inst.frozenPlayerPos.clear();
        // Every player in the level gets the inactive sync, including those outside the area.
        for (ServerPlayer sp : level.m_6907_()) {
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    S2CTimeStopSync.inactive());
        }
    }

    /** End the level's stop early, through resume. */
    public static void stop(ServerLevel level) {
        // Removing the instance before resume keeps tick from resuming it a second time.
        Instance inst = ACTIVE.remove(level.m_46472_());
        if (inst != null) resume(level, inst);
    }

    /** Send the current stop state to every player in the level. */
    public static void broadcast(ServerLevel level, Instance inst) {
        for (ServerPlayer sp : level.m_6907_()) {
            sendTo(sp, inst);
        }
    }

    /**
     * Send THIS player the given stop state, or the inactive state when
     * {@code inst} is null.
     */
    public static void sendTo(ServerPlayer sp, Instance inst) {
        ServerLevel level = sp.m_284548_();
        if (inst == null) {
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    S2CTimeStopSync.inactive());
            return;
        }
        // Rebuild the immune set each time: the stopper plus the TW/TW-AU
        // users whose window in stopped time has not ended yet.
        IntOpenHashSet immune = new IntOpenHashSet();
        // The stopper is always listed, even when it is not a TW user.
        immune.add(inst.stopperId);
        for (ServerPlayer o : level.m_6907_()) {
            if (!canMoveInStoppedTime(o)) continue;
            // Every TW user is listed during the wind-up; from frozen tick 116 onward they are
            // left out.
            if (inst.frozen() && inst.frozenTicks() >= OTHER_TW_TICKS + OTHER_TW_SLOW) continue;
            immune.add(o.m_19879_());
        }
        // Built for each recipient, although within one broadcast the immune set is the same for
        // everyone.
        JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new S2CTimeStopSync(true, inst.stopperId,
                        inst.center.f_82479_, inst.center.f_82480_, inst.center.f_82481_,
                        inst.elapsed, inst.stopTicks, immune.toIntArray(),
                        (float) inst.radius));
    }

    /** Sync a single player to their dimension's current state. */
    public static void syncPlayer(ServerPlayer sp) {
        // A player whose dimension has no stop is sent the inactive state.
        sendTo(sp, ACTIVE.get(sp.m_284548_().m_46472_()));
    }

    /** Forget every stop. */
    public static void clearAll() {
        // Nothing is resumed here, so pending hits and FrozenView queues are not released: the
        // queues are dropped.
        ACTIVE.clear();
        FrozenView.clear();
        anyFrozen = false;
    }

    private TimeStopManager() {}
}
