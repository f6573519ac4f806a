package com.cyletor.stand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public final class AbilityManager {

    /**
     * Per-player state maps are keyed by player UUID; one entry per player, and a new put replaces
     * the old entry.
     */
    private static final Map<UUID, Barrage> BARRAGES = new HashMap<>();
    private static final Map<UUID, Grapple> GRAPPLES = new HashMap<>();
    private static final List<TimeStop> STOPS = new ArrayList<>();

    // ---------------------------------------------------------------------
    // Time Stop
    // ---------------------------------------------------------------------
    private static final class TimeStop {
        final UUID owner;
        final ResourceKey<Level> dimension;
        int ticksLeft;
        boolean bind;
        int style;
        final Map<UUID, Saved> frozen = new HashMap<>();

        TimeStop(UUID owner, ResourceKey<Level> dimension, int ticksLeft) {
            this.owner = owner;
            this.dimension = dimension;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Saved state for one Cream use. hadFly and oldSpeed hold the values from before creamBegin so
     * creamEnd can put them back.
     */
    private static final class CreamState {
        int ticks;
        boolean ball;
        boolean hadFly;
        float oldSpeed;
    }
    private static final Map<UUID, CreamState> CREAM = new HashMap<>();
    private static final DustParticleOptions VOID = new DustParticleOptions(
            new org.joml.Vector3f(0.02f, 0.0f, 0.05f), 2.4f);

    private static void creamBegin(ServerPlayer p, boolean ball) {
        CreamState c = new CreamState();
        // Ticks count down once per server tick in tickCream. At 20 ticks a second, 600 is 30 s
        // and 1200 is 60 s.
        c.ticks = ball ? 600 : 1200; // 30s ball, 60s flight
        c.ball = ball;
        // Read before the writes below, or creamEnd would restore the values this method sets.
        c.hadFly = p.m_150110_().f_35936_;
        c.oldSpeed = p.m_150110_().m_35942_();
        p.m_150110_().f_35936_ = true;
        p.m_150110_().f_35935_ = true;
        p.m_150110_().m_35943_(ball ? 0.09f : 0.13f);
        p.m_6885_();
        // Forty ticks cover the gap until tickCream starts refreshing the effect each tick.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, false, false));
        var se = StandManager.get(p);
        if (se != null) {
            se.m_146870_();
        }
        CREAM.put(p.m_20148_(), c);
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123765_,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.6, 0.9, 0.6, 0.1);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.5f, ball ? 0.4f : 0.8f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                ball ? "msg.cyletor.cream_ball" : "msg.cyletor.cream_fly"), true);
    }

    private static void creamEnd(ServerPlayer p) {
        // Removing first makes a second call a no-op, so ending twice cannot restore state twice.
        CreamState c = CREAM.remove(p.m_20148_());
        if (c == null) {
            return;
        }
        if (!c.hadFly && !p.m_7500_() && !p.m_5833_()) {
            p.m_150110_().f_35936_ = false;
            p.m_150110_().f_35935_ = false;
        }
        // Speed is restored every time. The two flags are reset only under the condition above.
        p.m_150110_().m_35943_(c.oldSpeed);
        p.m_6885_();
        p.m_21195_(MobEffects.f_19609_);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 0, false, false, false));
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123765_,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.6, 0.9, 0.6, 0.1);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.5f, 1.2f);
        // Ending always resummons the stand that creamBegin handled, even when a ball switch
        // starts again at once.
        StandManager.summon(p);
    }

    /** Fly toggle (also cancels the ball). */
    private static boolean creamFly(ServerPlayer p) {
        CreamState c = CREAM.get(p.m_20148_());
        if (c != null) {
            creamEnd(p);
            return c.ball;
        }
        creamBegin(p, false);
        return true;
    }

    /**
     * Ball from flight switches straight to ball. Ball from ball ends it and returns false.
     */
    private static boolean creamBall(ServerPlayer p) {
        CreamState c = CREAM.get(p.m_20148_());
        if (c != null) {
            creamEnd(p);
            if (!c.ball) {
                creamBegin(p, true);
                return true;
            }
            return false;
        }
        creamBegin(p, true);
        return true;
    }

    /** Erases the blocks in a small sphere around the player's centre. */
    private static void creamErase(ServerLevel level, ServerPlayer p) {
        Vec3 c = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // Offsets are integers, so this keeps squared distances 0, 1 and 2. That is
                    // the centre, 6 face neighbours and 12 edge neighbours: 19 of the 125 cube
                    // cells.
                    if (dx * dx + dy * dy + dz * dz > 2.6) {
                        continue;
                    }
                    BlockPos pos = BlockPos.m_274561_(
                            c.f_82479_ + dx, c.f_82480_ + dy, c.f_82481_ + dz);
                    BlockState st = level.m_8055_(pos);
                    if (st.m_60795_() || st.m_60800_(level, pos) < 0) {
                        continue; // skips air and unbreakable blocks
                    }
                    if (level.m_7702_(pos) != null) {
                        level.m_46961_(pos, true); // containers pop, not vanish
                    } else {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        level.m_8767_(new BlockParticleOption(
                                        ParticleTypes.f_123794_, st),
                                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                                2, 0.3, 0.3, 0.3, 0.05);
                    }
                }
            }
        }
    }

    /** The black rolling Cream ball: a dense shifting sphere of particles. */
    private static void drawBlackSphere(ServerLevel level, ServerPlayer p) {
        Vec3 c = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
        // Golden angle, about 2.39996 rad. Stepping by it spreads the 70 points evenly with no
        // visible seams.
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        int n = 70;
        for (int i = 0; i < n; i++) {
            // y runs evenly from 1 - 1/70 to -1 + 1/70. r = sqrt(1 - y^2) keeps each point on a
            // unit sphere, which is then scaled to radius 1.5.
            double y = 1.0 - 2.0 * (i + 0.5) / n;
            double r = Math.sqrt(1.0 - y * y);
            // Adding the tick count turns the pattern 0.18 rad per tick, so the sphere seems to
            // roll.
            double th = i * golden + p.f_19797_ * 0.18;
            level.m_8767_(VOID,
                    c.f_82479_ + Math.cos(th) * r * 1.5,
                    c.f_82480_ + y * 1.5,
                    c.f_82481_ + Math.sin(th) * r * 1.5,
                    1, 0, 0, 0, 0);
        }
        // rolling equator rim
        DustParticleOptions rim = new DustParticleOptions(
                new org.joml.Vector3f(0.45f, 0.1f, 0.8f), 1.1f);
        // Sixteen points spaced pi/8 apart close a full circle. At radius 1.6 the rim sits just
        // outside the 1.5 sphere.
        for (int i = 0; i < 16; i++) {
            double a = p.f_19797_ * 0.35 + i * Math.PI / 8.0;
            level.m_8767_(rim,
                    c.f_82479_ + Math.cos(a) * 1.6,
                    c.f_82480_ + Math.sin(p.f_19797_ * 0.2 + i) * 0.15,
                    c.f_82481_ + Math.sin(a) * 1.6,
                    1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123765_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.7, 0.7, 0.7, 0.02);
        level.m_8767_(ParticleTypes.f_123760_, c.f_82479_, c.f_82480_, c.f_82481_, 6, 1.1, 1.1, 1.1, 0.4);
        level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.8, 0.8, 0.8, 0.02);
    }

    private static void tickCream(MinecraftServer server) {
        // Iterates over a copy because creamEnd and remove change CREAM during the loop.
        for (UUID id : new ArrayList<>(CREAM.keySet())) {
            CreamState c = CREAM.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // With no player to restore, the entry is only dropped.
            if (p == null) {
                CREAM.remove(id);
                continue;
            }
            // Pre-decrement: a 600-tick state ends on its 600th tick here. Death also ends it.
            if (!p.m_6084_() || --c.ticks <= 0) {
                creamEnd(p);
                continue;
            }
            ServerLevel level = p.m_284548_();
            // A 20-tick effect renewed every tick never lapses while the state lasts.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 20, 0, false, false, false));
            p.f_19789_ = 0; // no fall damage while active
            if (!c.ball) {
                if (p.f_19797_ % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123765_, p.m_20185_(),
                            p.m_20186_() + 1.0, p.m_20189_(), 2, 0.3, 0.5, 0.3, 0.01);
                    level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(),
                            p.m_20186_() + 0.8, p.m_20189_(), 1, 0.3, 0.3, 0.3, 0);
                }
                continue;
            }
            // Ball: the rolling void.
            if (p.f_19797_ % 2 == 0) {
                creamErase(level, p);
                drawBlackSphere(level, p);
            }
            if (p.f_19797_ % 10 == 0) { // hits twice a second
                Vec3 center = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
                // The inflated box is a coarse prefilter. The distance test below trims it
                // further.
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(center, center).m_82400_(1.9),
                        x -> x != p && x.m_6084_() && !(x instanceof StandEntity)
                                && !isOwnPet(p, x)
                                && x.m_20182_().m_82557_(center) <= 5.0)) {
                    e.f_19802_ = 0;
                    e.m_6469_(level.m_269111_().m_269075_(p), 4.0f);
                }
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12286_,
                        SoundSource.PLAYERS, 0.5f, 0.5f);
            }
        }
    }

    @SubscribeEvent
    public static void onCreamAttack(AttackEntityEvent event) {
        if (CREAM.containsKey(event.getEntity().m_20148_())) {
            event.setCanceled(true); // players inside Cream cannot attack
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both phases. Acting only at END runs every ability once per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        tickBarrages(server);
        tickGrapples(server);
        tickTimeStops(server);
        tickFireCrosses(server);
        tickPuppets(server);
        tickShields(server);
        tickBeetles(server);
        tickSteals(server);
        tickMemoryDiscs(server);
        tickVines(server);
        tickBarnacles(server);
        tickArenas(server);
        tickSessions(server);
        tickDisguises(server);
        tickGoos(server);
        tickStrikes(server);
        tickGas(server);
        tickMinions(server);
        tickLovers(server);
        tickBeams(server);
        tickHeats(server);
        tickRays(server);
        tickDreams(server);
        tickShips(server);
        tickTraps(server);
        tickWaterArmor(server);
        tickRewinds(server);
        tickSwords(server);
        tickBastet(server);
        tickTumors(server);
        tickChipping(server);
        tickDolling(server);
        tickSouls(server);
        tickCream(server);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // Each stop is ended before the list is cleared. The clear follows the loop because
        // changing the list while iterating it would throw.
        for (TimeStop ts : STOPS) {
            endTimeStop(server, ts, null);
        }
        STOPS.clear();
        endAllExtras(server);
        BARRAGES.clear();
        GRAPPLES.clear();
        StandManager.clear();
    }
}
