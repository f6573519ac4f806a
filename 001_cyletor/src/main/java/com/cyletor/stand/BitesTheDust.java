/*
 * Records a player and up to 63 nearby living entities once per server tick after arming, then,
 * when triggered, walks them back through those frames over REWIND_TICKS ticks and restores saved
 * state at the end. Sessions live in SESSIONS keyed by user UUID: arm creates one, tick either
 * records or advances the rewind, and finish settles it. Calls run in the order arm, then trigger,
 * then tick until the rewind ends. The anyRewind flag lets rewinding(Entity) skip the session scan
 * when nothing is rewinding.
 */
package com.cyletor.stand;

import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Bites the Dust: arming records the user and nearby living entities every tick; triggering
 * rewinds them over 70 ticks through the recorded frames. Health (never lowered), the user's
 * hunger and the world time are restored when the rewind ends.
 */
public final class BitesTheDust {

    public static final int ARMED_TICKS = 600;
    public static final int REWIND_TICKS = 70;
    private static final int MAX_TRACKED = 64;

    /** Recorded positions and rotations of one entity, sampled once per server tick. */
    private static final class Track {
        final Entity e;
        final float health;
        /**
         * One slot per tick: the arm snapshot plus up to ARMED_TICKS recorded ticks fills 601 of
         * the 602 slots.
         */
        final float[] x = new float[ARMED_TICKS + 2];
        final float[] y = new float[ARMED_TICKS + 2];
        final float[] z = new float[ARMED_TICKS + 2];
        final float[] yaw = new float[ARMED_TICKS + 2];
        final float[] pitch = new float[ARMED_TICKS + 2];
        int frames;

        Track(Entity e) {
            this.e = e;
            // Health is taken once, when the track is built at arm time; non-living entities store
            // 0.
            this.health = e instanceof LivingEntity le ? le.m_21223_() : 0f;
        }

        void record() {
            // Stops writing once the arrays are full, so extra calls leave the frame count
            // unchanged.
            if (frames >= x.length) return;
            x[frames] = (float) e.m_20185_();
            y[frames] = (float) e.m_20186_();
            z[frames] = (float) e.m_20189_();
            yaw[frames] = e.m_146908_();
            pitch[frames] = e.m_146909_();
            frames++;
        }
    }

    private static final class Session {
        final ServerPlayer user;
        final ServerLevel level;
        /**
         * Time, food and saturation are all captured when the session is built in arm, not at
         * trigger.
         */
        final long dayTime;
        final int food;
        final float saturation;
        final List<Track> tracks = new ArrayList<>();
        boolean rewinding;
        int rewindTick;
        int recorded;

        Session(ServerPlayer user) {
            this.user = user;
            this.level = user.m_284548_();
            this.dayTime = level.m_46468_();
            this.food = user.m_36324_().m_38702_();
            this.saturation = user.m_36324_().m_38722_();
        }
    }

    /**
     * One session per user, since each key is a UUID; arming again replaces the old session.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /** True while any session is rewinding. */
    public static volatile boolean anyRewind;

    private BitesTheDust() {}

    public static boolean armed(Player p) {
        Session s = SESSIONS.get(p.m_20148_());
        // Returns true only between arm and trigger; once rewinding starts this returns false.
        return s != null && !s.rewinding;
    }

    /** True while the given entity is currently mid-rewind for some armed user. */
    public static boolean rewinding(Entity e) {
        // Exits early when no session is rewinding or the entity's level has f_46443_ set.
        // Otherwise it compares the entity by identity against every track of every rewinding
        // session.
        if (!anyRewind || e.m_9236_().f_46443_) return false;
        for (Session s : SESSIONS.values()) {
            if (!s.rewinding) continue;
            for (Track t : s.tracks) {
                if (t.e == e) return true;
            }
        }
        return false;
    }

    /** Arm rewind. Snapshot the user and nearby living entities. */
    public static void arm(ServerPlayer p) {
        Session s = new Session(p);
        s.tracks.add(new Track(p));
        // The user's own track is added first, so the MAX_TRACKED limit of 64 leaves room for at
        // most 63 other entities. Candidates come from m_6249_ over the inflated box and must be
        // LivingEntity instances that pass m_6084_.
        for (Entity e : p.m_9236_().m_6249_(p,
                p.m_20191_().m_82400_(32), candidate -> candidate instanceof LivingEntity && candidate.m_6084_())) {
            if (s.tracks.size() >= MAX_TRACKED) break;
            s.tracks.add(new Track(e));
        }
        for (Track t : s.tracks) t.record();
        // Counts the arm snapshot as the first frame. tick keeps recording until this reaches
        // ARMED_TICKS + 1, which is 601.
        s.recorded = 1;
        SESSIONS.put(p.m_20148_(), s);

        ServerLevel level = p.m_284548_();
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.BTD_ACTIVATE.get(), SoundSource.PLAYERS, 2.0f, 1.0f);
        // Armed effect for nearby players.
        broadcast(level, p.m_20182_(), new S2CFx(S2CFx.BTD_START, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ARMED_TICKS, p.m_19879_()));
    }

    /** Start the rewind for an armed user. */
    public static void trigger(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        // Ignored when the player is not armed or is already rewinding, so one trigger starts
        // exactly one sweep.
        if (s == null || s.rewinding) return;
        s.rewinding = true;
        s.rewindTick = 0;
        anyRewind = true;
        // Reset the ult gauge.
        StandData d = StandCapability.get(p);
        d.ultTicks = 0;
        StandCapability.sync(p);

        ServerLevel level = s.level;
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.BTD_REWIND.get(), SoundSource.PLAYERS, 3.0f, 1.0f);
        broadcast(level, p.m_20182_(), new S2CFx(S2CFx.BTD_REWIND, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                REWIND_TICKS, p.m_19879_()));
    }

    public static void tick(MinecraftServer server) {
        if (SESSIONS.isEmpty()) return;

        Iterator<Session> it = SESSIONS.values().iterator();
        while (it.hasNext()) {
            Session s = it.next();
            // Sessions whose user fails either check are removed without finish, so nothing is
            // restored for them.
            if (s.user.m_213877_() || s.user.m_9232_()) {
                it.remove();
                continue;
            }
            if (!s.rewinding) {
                // Record live positions until the buffer is full.
                if (s.recorded < ARMED_TICKS + 1) {
                    // Entities that fail m_213877_ stop recording, so their frame count can fall
                    // behind s.recorded. The rewind therefore indexes each track by its own frames
                    // count.
                    for (Track t : s.tracks) if (!t.e.m_213877_()) t.record();
                    s.recorded++;
                }
                continue;
            }

            // ---- rewind sweep: step back through the recorded frames towards the first one -------
            s.rewindTick++;
            float u = Math.min(1f, s.rewindTick / (float) REWIND_TICKS);
            // Smoothstep for a deliberate, eased rewind.
            float eased = u * u * (3f - 2f * u);

            for (Track t : s.tracks) {
                if (t.e.m_213877_() || !t.e.m_6084_() || t.frames == 0) continue;
                // Maps eased progress onto the frame index, from the newest frame down to 0. For
                // example, with 601 frames at rewindTick 35, u is 0.5 and eased is 0.5, giving
                // index round(600 × 0.5) = 300. At tick 70, eased is 1 and the index is 0, the arm
                // snapshot.
                int f = Math.max(0, Math.round((t.frames - 1) * (1f - eased)));
                double tx = t.x[f], ty = t.y[f], tz = t.z[f];
                if (t.e instanceof ServerPlayer sp) {
                    // Players get position and both rotations in one m_9774_ call on f_8906_.
                    // Other entities have each value set separately, and living ones also receive
                    // the yaw through m_5616_ and f_20883_.
                    sp.f_8906_.m_9774_(tx, ty, tz, t.yaw[f], t.pitch[f]);
                } else {
                    t.e.m_6021_(tx, ty, tz);
                    t.e.m_146922_(t.yaw[f]);
                    t.e.m_146926_(t.pitch[f]);
                    if (t.e instanceof LivingEntity le) {
                        le.m_5616_(t.yaw[f]);
                        le.f_20883_ = t.yaw[f];
                    }
                }
                t.e.m_20256_(Vec3.f_82478_);
                t.e.f_19789_ = 0f;
            }

            // Time rewind: move the world clock back to dayTime as the rewind progresses.
            if (!s.level.m_6042_().m_63967_() && s.rewindTick % 2 == 0) {
                long now = s.level.m_46468_();
                long target = s.dayTime + (long) ((now - s.dayTime) * (1f - eased));
                s.level.m_8615_(Math.max(s.dayTime, target));
            }

            if (s.rewindTick >= REWIND_TICKS) {
                finish(s);
                // Removal goes through the iterator, because removing from the map during the loop
                // would throw ConcurrentModificationException.
                it.remove();
            }
        }
        // Refresh the global flag.
        anyRewind = false;
        for (Session s : SESSIONS.values()) if (s.rewinding) { anyRewind = true; break; }
    }

    /** Rewind settles: restore health, world time and hunger, apply an effect, clear cooldowns. */
    private static void finish(Session s) {
        for (Track t : s.tracks) {
            if (t.e.m_213877_() || !t.e.m_6084_()) continue;
            if (t.e instanceof LivingEntity le) {
                // Restore the health recorded when armed, never lowering it, capped at max health.
                le.m_21153_(Math.min(le.m_21233_(), Math.max(le.m_21223_(), t.health)));
                le.m_20095_();
                le.f_19802_ = 0;
            }
        }
        // Restore the world time fully.
        if (!s.level.m_6042_().m_63967_()) s.level.m_8615_(s.dayTime);
        // Food and saturation never drop below their armed values.
        ServerPlayer p = s.user;
        // For example, with food 6 at arm and 14 now, food stays 14; with 18 at arm and 4 now, it
        // is set back to 18.
        p.m_36324_().m_38705_(Math.max(p.m_36324_().m_38702_(), s.food));
        p.m_36324_().m_38717_(Math.max(p.m_36324_().m_38722_(), s.saturation));
        // 3-second effect at amplifier 2 after rewinding.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 2, false, false, true));
        // Clear the user's move cooldowns.
        StandData d = StandCapability.get(p);
        // Resets only the first five slots, so cooldowns must hold at least five entries.
        for (int i = 0; i < 5; i++) d.cooldowns[i] = 0;
        StandCapability.sync(p);
    }

    /** Drops the user's session. */
    public static void cancel(ServerPlayer p) {
        // Removes the session without calling finish, so health, time and hunger are left as they
        // are.
        SESSIONS.remove(p.m_20148_());
    }

    /**
     * Drops every session without finishing any of them.
     */
    public static void clear() { SESSIONS.clear(); anyRewind = false; }

    private static void broadcast(ServerLevel level, Vec3 at, S2CFx fx) {
        for (ServerPlayer sp : level.m_6907_()) {
            // Only players closer than 80 blocks receive the packet, since the distance is
            // compared squared against 80 × 80.
            if (sp.m_20182_().m_82557_(at) < 80 * 80) {
                JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), fx);
            }
        }
    }
}
