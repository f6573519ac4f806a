package com.cyletor.stand;
import com.cyletor.network.ModNetwork;
import com.cyletor.network.TimeStopPacket;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class AbilityManager {

    private static final List<TimeStop> STOPS = new ArrayList<>();

    private static final class Puppet {
        final UUID target; final boolean noAi; final boolean noGravity;
        /**
         * A puppet lasts 200 ticks.
         */
        int ticks = 200; int attackCd = 0;
        Puppet(UUID target, boolean noAi, boolean noGravity) {
            this.target = target; this.noAi = noAi; this.noGravity = noGravity;
        }
    }

    private static final Map<UUID, Puppet> PUPPETS = new HashMap<>();

    // Pulls the aimed entity towards the player.
    private static boolean pullTarget(ServerPlayer p, StandEntity stand) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(30));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Shortens the ray to the first block hit, so entities behind a wall cannot be picked.
        if (blockHit.m_6662_() != HitResult.Type.MISS) end = blockHit.m_82450_();
        var hit = ProjectileUtil.m_37304_(level, p, eye, end,
                new AABB(eye, end).m_82400_(1), e -> e != p && e.m_6084_() && e.m_6087_()
                        && !(e instanceof StandEntity) && !e.m_5833_());
        if (hit == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        Entity target = hit.m_82443_();
        Vec3 dir = p.m_20182_().m_82546_(target.m_20182_());
        double dist = dir.m_82553_();
        // Skips the pull when target and player share a position, where the direction could not be
        // normalized.
        if (dist > 0.001) {
            // Pull speed grows with distance and is capped. At 10 blocks it is 0.6 + 1.4 = 2.0.
            // The cap of 2.4 is reached from about 12.9 blocks. A fixed 0.3 upward is added after
            // scaling.
            Vec3 pull = dir.m_82541_().m_82490_(Math.min(2.4, 0.6 + dist * 0.14)).m_82520_(0, 0.3, 0);
            target.m_20256_(pull);
            target.f_19864_ = true;
        }
        line(level, eye.m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(0.55f, 0.2f, 0.8f), 1.2f));
        level.m_5594_(null, p.m_20183_(), ModSounds.VINE_ZAP.get(),
                SoundSource.PLAYERS, 1.2f, 1.0f);
        pose(stand, 5, 15);
        swing(stand);
        return true;
    }

    private record Saved(boolean noAi, boolean noGravity, Vec3 pos) {}

    private static final class TimeStop {
        final UUID owner;
        final ResourceKey<Level> dimension;
        int ticksLeft;
        boolean bind;   // single-target hold instead of a full time stop
        int style;   // 1 = barnacle, 2 = dream, 3 = ice (bind only)
        final Map<UUID, Saved> frozen = new HashMap<>();

        TimeStop(UUID owner, ResourceKey<Level> dimension, int ticksLeft) {
            this.owner = owner;
            this.dimension = dimension;
            this.ticksLeft = ticksLeft;
        }
    }

    private static boolean shouldFreeze(ServerPlayer owner, Entity e) {
        if (e == owner || e instanceof StandEntity || e.m_5833_()) return false;
        // The owner's own projectiles keep flying; enemy projectiles freeze.
        if (e instanceof Projectile pr && pr.m_19749_() == owner) return false;
        return e instanceof LivingEntity
                || e instanceof Projectile
                || e instanceof PrimedTnt
                || e instanceof ItemEntity
                || e instanceof FallingBlockEntity;
    }

    private static boolean startTimeStop(ServerPlayer p, StandType type, StandEntity stand) {
        // Stand types without a time stop fail before anything is frozen. The actual duration
        // comes from the player's data, not the type.
        if (type.timeStopTicks <= 0) return false;
        int dur = StandData.timeStopTicks(p);
        ServerLevel level = p.m_284548_();
        TimeStop ts = new TimeStop(p.m_20148_(), level.m_46472_(), dur);
        // Everything matching shouldFreeze within 48 blocks of the player's box is frozen once, at
        // the start. Entities that enter later are not added.
        for (Entity e : level.m_6249_(p, p.m_20191_().m_82400_(48.0), other -> shouldFreeze(p, other))) {
            freeze(ts, e);
        }
        STOPS.add(ts);
        pose(stand, 2, dur);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_CRY.get(),
                SoundSource.PLAYERS, 1.5f, 0.8f);
        level.m_5594_(null, p.m_20183_(), ModSounds.TIME_STOP_START.get(),
                SoundSource.PLAYERS, 3.0f, 1.0f);
        // Frozen players get packet mode 2 and the owner mode 1, both with the duration.
        // endTimeStop sends mode 0 to clear them.
        for (UUID id : ts.frozen.keySet()) {
            ServerPlayer victim = level.m_7654_().m_6846_().m_11259_(id);
            if (victim != null) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> victim),
                        new TimeStopPacket(2, dur));
            }
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new TimeStopPacket(1, dur));
        p.m_5661_(Component.m_237115_("msg.cyletor.timestop." + type.id), true);
        return true;
    }

    private static void freeze(TimeStop ts, Entity e) {
        boolean noAi = e instanceof Mob m && m.m_21525_();
        // The entity's own no-AI and no-gravity state is captured before freeze overwrites it.
        // Unfreezing then returns the entity to that state rather than forcing both flags off.
        Saved saved = new Saved(noAi, e.m_20068_(), e.m_20182_());
        ts.frozen.put(e.m_20148_(), saved);
        // The same three values go into the entity's persistent data. restoreIfStale can then undo
        // a freeze even when no stop or puppet in memory still lists the entity.
        e.getPersistentData().m_128379_("jojo_frozen", true);
        e.getPersistentData().m_128379_("jojo_frozen_noai", noAi);
        e.getPersistentData().m_128379_("jojo_frozen_nograv", saved.noGravity());
        if (e instanceof Mob m) {
            m.m_21557_(true);
            m.m_21573_().m_26573_();
        }
        e.m_20242_(true);
        e.m_20256_(Vec3.f_82478_);
        e.f_19864_ = true;
    }

    private static void unfreeze(Entity e, boolean noAi, boolean noGravity) {
        if (e instanceof Mob m) m.m_21557_(noAi);
        e.m_20242_(noGravity);
        e.getPersistentData().m_128473_("jojo_frozen");
        e.getPersistentData().m_128473_("jojo_frozen_noai");
        e.getPersistentData().m_128473_("jojo_frozen_nograv");
    }

    private static void tickTimeStops(MinecraftServer server) {
        Iterator<TimeStop> it = STOPS.iterator();
        while (it.hasNext()) {
            TimeStop ts = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(ts.owner);
            // Counts down before the end check, so a stop created with N ticks is ticked N-1 times
            // and ended on its Nth tick.
            ts.ticksLeft--;
            // The owner logging out or dying ends the stop at once, not only running out of ticks.
            // endTimeStop runs before it.remove() so frozen entities are restored while the entry
            // still exists.
            if (owner == null || !owner.m_6084_() || ts.ticksLeft <= 0) {
                endTimeStop(server, ts, owner);
                it.remove();
                continue;
            }
            ServerLevel level = server.m_129880_(ts.dimension);
            // If the dimension is unavailable the stop skips this tick's effects but stays in the
            // list and keeps counting down.
            if (level == null) continue;
            if (ts.bind) bindEffects(level, ts);
            // Full stops play a clock tick once every 20 ticks. Bind holds have their own effects
            // instead.
            if (!ts.bind && ts.ticksLeft % 20 == 0) {
                level.m_5594_(null, owner.m_20183_(), ModSounds.CLOCK_TICK.get(),
                        SoundSource.PLAYERS, 0.8f, 1.0f);
            }
            for (Map.Entry<UUID, Saved> en : ts.frozen.entrySet()) {
                Entity e = level.m_8791_(en.getKey());
                if (e == null || e.m_213877_()) continue;
                // Movement is zeroed every tick, not only when the freeze starts.
                e.m_20256_(Vec3.f_82478_);
                // Snap frozen players back to their saved position.
                if (e instanceof ServerPlayer sp
                        && sp.m_20182_().m_82557_(en.getValue().pos()) > 0.0025) {
                    // The check above compares squared distance: 0.0025 means a frozen player who
                    // has drifted more than 0.05 blocks is sent back to the saved position,
                    // keeping the current look direction.
                    Vec3 pos = en.getValue().pos();
                    sp.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, sp.m_146908_(), sp.m_146909_());
                }
            }
        }
    }

    private static void endTimeStop(MinecraftServer server, TimeStop ts, ServerPlayer owner) {
        ServerLevel level = server.m_129880_(ts.dimension);
        if (level != null) {
            for (Map.Entry<UUID, Saved> en : ts.frozen.entrySet()) {
                Entity e = level.m_8791_(en.getKey());
                if (e != null) unfreeze(e, en.getValue().noAi(), en.getValue().noGravity());
            }
            if (owner != null && !ts.bind) {
                level.m_5594_(null, owner.m_20183_(), ModSounds.TIME_STOP_END.get(),
                        SoundSource.PLAYERS, 3.0f, 1.0f);
            }
        }
        // Bind holds never send a start packet, so no end packet goes to their target either. Only
        // full stops clear the client effect of frozen players and the owner.
        for (UUID id : ts.bind ? Set.<UUID>of() : ts.frozen.keySet()) {
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            if (sp != null) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new TimeStopPacket(0, 0));
            }
        }
        if (owner != null && !ts.bind) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner),
                    new TimeStopPacket(0, 0));
        }
        ts.frozen.clear();
    }

    public static boolean isFrozen(UUID id) {
        // An entity counts as frozen if any time stop or bind lists it, or if any puppet targets
        // it.
        for (TimeStop ts : STOPS) {
            if (ts.frozen.containsKey(id)) return true;
        }
        for (Puppet pp : PUPPETS.values()) {
            if (pp.target.equals(id)) return true;
        }
        return false;
    }

    // Clears freeze flags left on an entity that no active stop or puppet still holds.
    public static void restoreIfStale(Entity e) {
        if (e.m_9236_().f_46443_) return;
        // Restores from the persisted flags only when neither an active stop nor a puppet holds
        // this entity. An entity still held keeps its freeze.
        if (e.getPersistentData().m_128471_("jojo_frozen") && !isFrozen(e.m_20148_())) {
            unfreeze(e, e.getPersistentData().m_128471_("jojo_frozen_noai"),
                    e.getPersistentData().m_128471_("jojo_frozen_nograv"));
        }
    }

    private static final class FireCross {
        final UUID owner;
        Vec3 pos;
        final Vec3 dir;
        int ticks = 28;
        final Set<UUID> hit = new HashSet<>();

        FireCross(UUID owner, Vec3 pos, Vec3 dir) { this.owner = owner; this.pos = pos; this.dir = dir; }
    }

    private static final List<FireCross> CROSSES = new ArrayList<>();

    private static boolean startFireCross(ServerPlayer p, StandEntity stand) {
        Vec3 look = p.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking almost straight up or down leaves no horizontal direction, so the cross is not
        // started.
        if (dir.m_82556_() < 0.0001) return false;
        dir = dir.m_82541_();
        CROSSES.add(new FireCross(p.m_20148_(),
                p.m_20182_().m_82549_(dir.m_82490_(2.0)).m_82520_(0, 0.3, 0), dir));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 2.0f, 0.6f);
        pose(stand, 5, 25);
        return true;
    }

    /**
     * Places one particle at offset u along the horizontal right vector and v straight up, both
     * scaled by sc.
     */
    private static void ankh(ServerLevel level, Vec3 base, Vec3 right, double u, double v, double sc) {
        level.m_8767_(ParticleTypes.f_123744_,
                base.f_82479_ + right.f_82479_ * u * sc, base.f_82480_ + v * sc, base.f_82481_ + right.f_82481_ * u * sc,
                1, 0.02, 0.02, 0.02, 0);
    }

    /**
     * The finisher flag only changes the sound for the default types.
     */
    private static SoundEvent barrageSound(StandType type, boolean finisher) {
        return switch (type) {
            case HERMIT_PURPLE -> ModSounds.VINE_ZAP.get();
            case SILVER_CHARIOT -> ModSounds.KNIFE_HIT.get();
            case STRENGTH -> SoundEvents.f_11744_;
            default -> finisher ? ModSounds.PUNCH_FINAL.get() : ModSounds.PUNCH.get();
        };
    }

    private static void impactEffects(ServerLevel level, StandType type, Vec3 c, boolean finisher) {
        switch (type) {
            case HERMIT_PURPLE -> level.m_8767_(new DustParticleOptions(
                    new Vector3f(0.55f, 0.2f, 0.8f), 1.4f),
                    c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 18 : 5, 0.3, 0.3, 0.3, 0.1);
            case SILVER_CHARIOT -> {
                level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_,
                        1, 0.2, 0.2, 0.2, 0);
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_,
                        finisher ? 15 : 4, 0.3, 0.3, 0.3, 0.2);
            }
            case MAGICIANS_RED -> {
                level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_,
                        finisher ? 25 : 6, 0.3, 0.3, 0.3, 0.12);
                if (finisher) level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_,
                        2, 0.3, 0.3, 0.3, 0);
            }
            case HIEROPHANT_GREEN -> level.m_8767_(new DustParticleOptions(
                    new Vector3f(0.2f, 1.0f, 0.45f), 1.3f),
                    c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 20 : 5, 0.3, 0.3, 0.3, 0.1);
            default -> {
                if (finisher) level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_,
                        1, 0.2, 0.2, 0.2, 0);
            }
        }
    }

    private static void vineLine(ServerLevel level, ServerPlayer owner, LivingEntity target) {
        Vec3 from = owner.m_20182_().m_82520_(0, 1, 0);
        StandType st = StandData.getStand(owner);
        Vector3f col = st == StandType.YELLOW_TEMPERANCE ? new Vector3f(1.0f, 0.88f, 0.10f)
                : (st == StandType.STRENGTH || st == StandType.TENORE_SAX)
                        ? new Vector3f(0.6f, 0.6f, 0.68f) : new Vector3f(0.55f, 0.2f, 0.8f);
        line(level, from, target.m_20191_().m_82399_(), new DustParticleOptions(col, 1.1f));
    }

    /**
     * Same ray as pullTarget: cut at the first block, widened by 1 around the segment, filtered by
     * the caller.
     */
    private static Entity aimedEntity(ServerPlayer p, double range, Predicate<Entity> filter) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        BlockHitResult block = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        var hit = ProjectileUtil.m_37304_(level, p, eye, end,
                new AABB(eye, end).m_82400_(1), filter);
        return hit == null ? null : hit.m_82443_();
    }

    private static boolean startBind(ServerPlayer p, StandEntity stand) {
        Entity target = aimedEntity(p, 25, e -> validTarget(p, e));
        if (target == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        ServerLevel level = p.m_284548_();
        // A bind is a TimeStop of 80 ticks holding a single aimed target. It plays no start or end
        // time stop sound and sends no packets.
        TimeStop ts = new TimeStop(p.m_20148_(), level.m_46472_(), 80);
        ts.bind = true;
        freeze(ts, target);
        STOPS.add(ts);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 1.2f, 0.7f);
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(1.0f, 0.4f, 0.1f), 1.3f));
        pose(stand, 5, 20);
        return true;
    }

    private static void bindEffects(ServerLevel level, TimeStop ts) {
        for (UUID id : ts.frozen.keySet()) {
            Entity e = level.m_8791_(id);
            if (e == null || e.m_213877_()) continue;
            // Styles 1 to 3 replace the default effects below entirely. Only style 0 draws the
            // helix and the timed effects.
            if (ts.style == 1) { barnacleEffects(level, e); continue; }
            if (ts.style == 2) { dreamStunEffects(level, e); continue; }
            if (ts.style == 3) { iceStunEffects(level, e); continue; }
            if (ts.ticksLeft % 2 == 0) {
                // Helix wrapping the held entity.
                double ang = ts.ticksLeft * 0.5;
                for (int i = 0; i < 6; i++) {
                    // Six particles spaced evenly from the feet up to the entity's height. The
                    // angle turns with height and with ticksLeft, so the helix twists and rotates.
                    double h = i * e.m_20206_() / 6.0;
                    double a = ang + h * 3;
                    level.m_8767_(ParticleTypes.f_123744_,
                            e.m_20185_() + Math.cos(a) * 0.6, e.m_20186_() + h, e.m_20189_() + Math.sin(a) * 0.6,
                            1, 0, 0, 0, 0);
                }
            }
            level.m_8767_(ParticleTypes.f_123745_, e.m_20185_(),
                    e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 1, 0.4, e.m_20206_() * 0.4, 0.4, 0.01);
            if (ts.ticksLeft % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123756_, e.m_20185_(), e.m_20186_() + e.m_20206_(),
                        e.m_20189_(), 1, 0.3, 0.1, 0.3, 0);
            }
            // Every 20 ticks the held entity gets m_20254_(2) and a sound, paired with the 20-tick
            // clock of the countdown.
            if (ts.ticksLeft % 20 == 0) {
                e.m_20254_(2);
                level.m_5594_(null, e.m_20183_(), SoundEvents.f_11936_,
                        SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

}
