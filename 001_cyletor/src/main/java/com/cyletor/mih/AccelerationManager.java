/*
 * Holds at most one acceleration session per dimension in a static map that start fills and tick
 * drives once per server tick. Each tick advances elapsed and feeds it through AccelMath to get
 * rate, intensity and climax. Those values push the day clock forward, set the weather at one
 * third and one half of the duration, run extra random block ticks near the user, age the world
 * through WorldAging and refresh the speed and slow effects. A session ends by finishing
 * (universeReset), by losing its user, by stop or by clearAll. Every ending except a vanished
 * level restores the aging.
 */
package com.cyletor.mih;

import com.cyletor.JojoConfig;
import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CAccelSync;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.TimeStopManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side state of the Made in Heaven universal acceleration, one session
 * per dimension. While a session runs, the day cycle and random block ticks
 * are sped up, the user is sped up and nearby living entities are slowed.
 * It ends in a universe reset.
 */
public final class AccelerationManager {

    /**
     * Mutable per-session state: elapsed counts ticks since start, duration is fixed in ticks, and
     * the user is looked up each tick by userId rather than held as a reference.
     */
    public static final class Instance {
        final ResourceKey<Level> dim;
        final UUID user;
        final int userId;
        int elapsed;
        final int duration;
        double dayFraction; // fractional real-tick accumulation for the day cycle
        /**
         * Set right after construction in start; every ending path checks it for null before
         * restoring.
         */
        WorldAging aging;

        Instance(ResourceKey<Level> dim, Player p, int duration) {
            this.dim = dim;
            this.user = p.m_20148_();
            this.userId = p.m_19879_();
            this.duration = duration;
        }
    }

    /** Active sessions by dimension. */
    private static final Map<ResourceKey<Level>, Instance> ACTIVE = new HashMap<>();

    private AccelerationManager() {}

    public static boolean isActive(Level level) {
        return ACTIVE.containsKey(level.m_46472_());
    }

    /**
     * Compares entity ids against the session of the player's current dimension, so a user who
     * changes dimension no longer counts as the user there.
     */
    public static boolean isUser(Player p) {
        Instance i = ACTIVE.get(p.m_9236_().m_46472_());
        return i != null && i.userId == p.m_19879_();
    }

    /** Takes granted flight away from a player who is no longer the acceleration user. */
    public static void checkFlight(ServerPlayer p) {
        // Returns early on the common path where no flight was granted, before the lookup in
        // isUser.
        if (GRANTED_FLIGHT.isEmpty() || !GRANTED_FLIGHT.contains(p.m_20148_())) {
            return;
        }
        if (!isUser(p)) {
            endFlight(p);
        }
    }

    /**
     * Returns false when the dimension already has a session or a time stop is active there.
     * Otherwise it zeroes the first five stand cooldowns, syncs them, registers the session and
     * announces it. The duration is the configured seconds times 20, so 30 s gives 600 ticks.
     */
    public static boolean start(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        if (ACTIVE.containsKey(level.m_46472_())) {
            return false;
        }
        if (TimeStopManager.isActive(level)) {
            return false;
        }
        Instance inst = new Instance(level.m_46472_(), p,
                JojoConfig.ACCELERATION_SECONDS.get() * 20);
        inst.aging = new WorldAging(level);
        StandData sd = StandCapability.get(p);
        for (int i = 0; i < 5; i++) {
            sd.cooldowns[i] = 0;
        }
        StandCapability.sync(p);
        ACTIVE.put(level.m_46472_(), inst);
        broadcast(level, inst, false);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.MIH_ACCEL_START.get(), SoundSource.PLAYERS, 4f, 1f);
        return true;
    }

    public static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // Uses an explicit iterator so sessions can be removed in the middle of the loop.
        var it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Instance inst = it.next().getValue();
            ServerLevel level = server.m_129880_(inst.dim);
            // A session whose dimension cannot be fetched is dropped without restoring aging or
            // notifying clients.
            if (level == null) {
                it.remove();
                continue;
            }
            Entity e = level.m_6815_(inst.userId);
            if (!(e instanceof ServerPlayer user) || !user.m_6084_() || user.m_9232_()) {
                // User gone (dead or disconnected): stop.
                if (e instanceof ServerPlayer gone) {
                    // Flight can only be taken back from a player entity that is still present;
                    // otherwise only the aging restore and the stopped sync happen.
                    endFlight(gone);
                }
                if (inst.aging != null) {
                    inst.aging.restore();
                }
                for (ServerPlayer sp : level.m_6907_()) {
                    JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                            new S2CAccelSync(false, inst.userId, 0, 0, false));
                }
                it.remove();
                continue;
            }
            // Incremented before the math, so the first evaluation is at tick 1 and the last at
            // tick duration.
            inst.elapsed++;
            double rate = AccelMath.rate(inst.elapsed, inst.duration);
            double intensity = AccelMath.intensity(inst.elapsed, inst.duration);

            // Advance the day cycle by `rate` ticks per real tick, carrying
            // the fractional part over to the next tick.
            if (!level.m_6042_().m_63967_()) {
                inst.dayFraction += rate;
                // Example: rate 4.5 gives whole 4 and a carry of 0.5; if the next rate is 4.5
                // again, 5.0 gives whole 5 and a carry of 0.
                long whole = (long) inst.dayFraction;
                inst.dayFraction -= whole;
                level.m_8615_(level.m_46468_() + whole);
            }
            // Integer division picks a single tick. With duration 600, rain starts at tick 200 for
            // 400 ticks, and the last flag is set only if intensity already exceeds 0.5. At tick
            // 200 it does not, since (200−40)/490 ≈ 0.33.
            if (inst.elapsed == inst.duration / 3) {
                int dur = 400; // rain duration in ticks
                level.m_8606_(0, dur, true, intensity > 0.5);
            }
            if (inst.elapsed == inst.duration / 2) {
                // With duration 600 this fires at tick 300 and clears the weather for 6000 ticks.
                level.m_8606_(6000, 0, false, false);
            }

            accelerateNature(level, user, rate);

            if (inst.aging != null) {
                inst.aging.tick(user, intensity, AccelMath.climax(inst.elapsed, inst.duration));
            }

            // progress is a plain linear fraction from 0 to 1, unlike intensity, which stays at 0
            // through the intro.
            double progress = Math.min(1.0, (double) inst.elapsed / inst.duration);
            flight(user, progress);
            // Refresh the relative speed effects.
            if (inst.elapsed % 5 == 0) {
                applyRelativeSpeed(level, user, intensity, progress);
            }
            // Particle cue around the user.
            if (inst.elapsed % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123810_,
                        user.m_20185_(), user.m_20186_() + 1, user.m_20189_(),
                        4, 1.5, 1.0, 1.5, 0.05);
            }
            // Checked after this tick's effects, so the final tick still applies them. The aging
            // is restored before universeReset runs.
            if (inst.elapsed >= inst.duration) {
                if (inst.aging != null) {
                    inst.aging.restore();
                }
                universeReset(level, user);
                it.remove();
            }
        }
    }

    /** Accelerated ticking of nature: the higher the rate, the more random
     * block ticks per section in the chunks around the user. */
    private static void accelerateNature(ServerLevel level, ServerPlayer user, double rate) {
        // rate/60, capped at 18. A rate below 60 gives no extra ticks, a rate of 600 gives 10 per
        // section, and the cap is reached at 1080, so the whole climax runs at 18.
        int extra = (int) Math.min(18, rate / 60.0);
        if (extra <= 0) {
            return;
        }
        RandomSource r = level.f_46441_;
        int ccx = user.m_146902_().f_45578_;
        int ccz = user.m_146902_().f_45579_;
        // Covers a 5 by 5 square of chunks centred on the user's chunk; a chunk that comes back
        // null is skipped.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(ccx + dx, ccz + dz);
                if (chunk == null) {
                    continue;
                }
                LevelChunkSection[] sections = chunk.m_7103_();
                for (int s = 0; s < sections.length; s++) {
                    LevelChunkSection sec = sections[s];
                    if (sec.m_188008_() || !sec.m_63014_()) {
                        continue;
                    }
                    // Converts the section index to its section Y and shifts by 4 into a block Y,
                    // so section Y −4 gives block Y −64.
                    int baseY = chunk.m_151568_(s) << 4;
                    // Each attempt picks a random cell of the section and ticks it only if its
                    // state passes the check, so extra is a number of attempts, not of ticks.
                    for (int n = 0; n < extra; n++) {
                        int x = r.m_188503_(16);
                        int y = r.m_188503_(16);
                        int z = r.m_188503_(16);
                        BlockState st = sec.m_62982_(x, y, z);
                        if (st.m_60823_()) {
                            BlockPos pos = new BlockPos(
                                    chunk.m_7697_().m_45604_() + x,
                                    baseY + y,
                                    chunk.m_7697_().m_45605_() + z);
                            st.m_222972_(level, pos, r);
                        }
                    }
                }
            }
        }
    }

    /**
     * UUIDs of players whose flight this class may take back; endFlight clears the ability flags
     * only for a UUID it actually removes from this set.
     */
    private static final Set<UUID> GRANTED_FLIGHT = new HashSet<>();

    /** Takes back any granted flight from the user and cancels fall damage. */
    private static void flight(ServerPlayer user, double progress) {
        if (GRANTED_FLIGHT.contains(user.m_20148_())) {
            endFlight(user);
        }
        // Fall distance is zeroed every tick, so the user takes no fall damage during the session.
        user.f_19789_ = 0;
    }

    private static void endFlight(ServerPlayer user) {
        Abilities ab = user.m_150110_();
        ab.m_35943_(0.05f);
        // The flags are cleared only when the UUID was present and the player passes neither of
        // the two mode checks; otherwise they are left as they are.
        if (GRANTED_FLIGHT.remove(user.m_20148_())
                && !user.m_7500_() && !user.m_5833_()) {
            ab.f_35936_ = false;
            ab.f_35935_ = false;
        }
        user.m_6885_();
        // Zeroed again so that losing flight in mid-air does not carry accumulated fall distance.
        user.f_19789_ = 0;
    }

    /**
     * Speeds the user up and slows other living entities within 48 blocks,
     * except players whose stand is Made in Heaven.
     */
    private static void applyRelativeSpeed(ServerLevel level, ServerPlayer user,
                                           double intensity, double progress) {
        // The amplifier grows from 5 at progress 0 to 32 at progress 1; at progress 0.5 it is 5 +
        // 13 = 18.
        int userAmp = 5 + (int) (progress * 27);
        user.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, userAmp,
                false, false, true));
        user.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 30,
                2 + (int) (intensity * 3), false, false, true));
        user.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 1,
                false, false, true));
        // For example, intensity 0.5 gives amp 2. The second effect is only applied above 0.4,
        // where amp is at least 1, so amp − 1 never goes negative.
        int amp = (int) (intensity * 4); // 0..4
        AABB box = user.m_20191_().m_82400_(48.0);
        for (LivingEntity le : level.m_6443_(LivingEntity.class, box,
                x -> x != user && x.m_6084_())) {
            // Players whose stand is Made in Heaven are exempt; every other living entity,
            // including other players, is affected.
            if (le instanceof Player pl
                    && StandCapability.get(pl).type == StandType.MADE_IN_HEAVEN) {
                continue;
            }
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, amp,
                    false, false, true));
            if (intensity > 0.4) {
                le.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, amp - 1,
                        false, false, true));
            }
        }
    }

    /** The universe reset: the next day begins, the weather clears, every
     * other living entity (except spectators) is killed, dropped items and XP
     * are removed, and the user receives buffs. */
    private static void universeReset(ServerLevel level, ServerPlayer user) {
        endFlight(user);
        if (!level.m_6042_().m_63967_()) {
            // Rounds up to the start of the next 24000-tick day: 30000 becomes 48000, and exactly
            // 24000 also becomes 48000.
            long day = level.m_46468_();
            level.m_8615_((day / 24000L + 1) * 24000L);
        }
        level.m_8606_(12000, 0, false, false);
        for (ServerPlayer sp : level.m_6907_()) {
            // The last argument is true only here, marking this sync as the reset rather than a
            // plain stop.
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CAccelSync(false, user.m_19879_(), 0, 0, true));
        }
        level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                ModSounds.MIH_RESET.get(), SoundSource.PLAYERS, 6f, 1f);

        user.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2));
        user.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 1200, 3));
        user.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 1));
        user.m_21195_(MobEffects.f_19596_); // relative speed ends here

        // The entity sequence is copied first, so the loop does not walk it while entities are
        // being killed.
        List<Entity> all = new ArrayList<>();
        level.m_8583_().forEach(all::add);
        for (Entity e : all) {
            if (e == user) {
                continue;
            }
            // Spectator players are spared, and the user is skipped above.
            if (e instanceof LivingEntity le && le.m_6084_()
                    && !(le instanceof Player pl && pl.m_5833_())) {
                le.m_6074_();
            }
        }
        // Rescan so the drops of the killed entities are removed as well.
        all.clear();
        level.m_8583_().forEach(all::add);
        for (Entity e : all) {
            if (e instanceof ItemEntity || e instanceof ExperienceOrb) {
                e.m_146870_();
            }
        }
        // Strips the two effects that applyRelativeSpeed gives to others, within 64 blocks, which
        // covers the 48-block area they were applied in.
        for (LivingEntity le : level.m_45976_(LivingEntity.class,
                user.m_20191_().m_82400_(64))) {
            le.m_21195_(MobEffects.f_19597_);
            le.m_21195_(MobEffects.f_19599_);
        }
    }

    /** Syncs the session state to everyone in the dimension. null = stopped. */
    public static void broadcast(ServerLevel level, Instance inst, boolean reset) {
        // Every player in the dimension receives the current elapsed and duration through sendTo.
        for (ServerPlayer sp : level.m_6907_()) {
            sendTo(sp, inst);
        }
    }

    private static void sendTo(ServerPlayer sp, Instance inst) {
        // A null session produces an inactive packet with user id −1.
        if (inst == null) {
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CAccelSync(false, -1, 0, 0, false));
        } else {
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CAccelSync(true, inst.userId, inst.elapsed, inst.duration, false));
        }
    }

    /** Syncs the state of the player's current dimension to the player. */
    public static void syncPlayer(ServerPlayer sp) {
        // If the player's dimension has no session, the player receives the stopped state.
        sendTo(sp, ACTIVE.get(sp.m_284548_().m_46472_()));
    }

    /** Forces the end of a dimension's session. */
    public static void stop(ServerLevel level) {
        // Removing the session first means tick never sees it again; the cleanup then matches the
        // lost-user path in tick.
        Instance inst = ACTIVE.remove(level.m_46472_());
        if (inst != null) {
            if (level.m_6815_(inst.userId) instanceof ServerPlayer u) {
                endFlight(u);
            }
            if (inst.aging != null) {
                inst.aging.restore();
            }
            for (ServerPlayer sp : level.m_6907_()) {
                JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new S2CAccelSync(false, inst.userId, 0, 0, false));
            }
        }
    }

    public static void clearAll() {
        // Restores the aging of every session, but sends no sync packets and takes no flight away.
        for (Instance i : ACTIVE.values()) {
            if (i.aging != null) {
                i.aging.restore();
            }
        }
        ACTIVE.clear();
    }
}
