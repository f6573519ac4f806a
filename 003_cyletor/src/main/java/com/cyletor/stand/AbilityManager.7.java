package com.cyletor.stand;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.entity.WheelCarEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

import org.joml.Vector3f;

public final class AbilityManager {
    // Set while an ability deals damage, so damage handlers can tell it apart.
    public static boolean abilityDamage = false;

    /**
     * Keyed in SESSIONS by owner. Kind 0 makes barrageSource fire from the controlled entity.
     */
    private static final class Session {
        final UUID anchor;
        final UUID controlled;
        final int kind;
        final double range;
        final Vec3 origin;
        int ticks;
        boolean lastSwing;

        Session(UUID anchor, UUID controlled, int kind, double range, Vec3 origin, int ticks) {
            this.anchor = anchor;
            this.controlled = controlled;
            this.kind = kind;
            this.range = range;
            this.origin = origin;
            this.ticks = ticks;
        }
    }

    /**
     * Static maps hold all ability state, so they are shared across every level on the server.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /** An active disguise: the clone standing in for the player and the team to restore. */
    private static final class Disguise {
        final UUID clone;
        final String prevTeam;
        int ticks = 6000;
        boolean lastSwing;

        Disguise(UUID clone, String prevTeam) {
            this.clone = clone;
            this.prevTeam = prevTeam;
        }
    }

    private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

    /** Toggles a disguise as the aimed entity; mob form only accepts mobs and never times out. */
    private static boolean toggleDisguise(ServerPlayer p, boolean mobForm) {
        // Using the ability again while disguised ends the disguise instead of starting a new one.
        if (DISGUISES.containsKey(p.m_20148_())) {
            endDisguise(p.m_20194_(), p.m_20148_());
            return true;
        }
        Entity e = aimedEntity(p, 25, t ->
                        t instanceof LivingEntity && t != p && t.m_6084_()
                                && !(t instanceof StandEntity)
                                && !(t instanceof PlayerCloneEntity)
                                && (!mobForm || t instanceof Mob));
        if (e instanceof LivingEntity target) {
            ServerLevel level = p.m_284548_();
            Entity clone;
            if (target instanceof ServerPlayer tp) {
                PlayerCloneEntity pc = new PlayerCloneEntity(ModEntities.CLONE.get(), level);
                pc.setTargetPlayer(tp.m_20148_());
                pc.setOwnerId(p.m_20148_());
                pc.m_6593_(tp.m_7755_());
                pc.m_20340_(true);
                clone = pc;
            } else {
                // Other targets are copied as an inert mob of the same type.
                Entity c = target.m_6095_().m_20615_(level);
                // Bail out before anything is spawned or changed, so a failed attempt leaves no
                // clone, team change or effect.
                if (!(c instanceof Mob m)) {
                    p.m_5661_(Component.m_237115_("msg.cyletor.cannot_disguise"), true);
                    return false;
                }
                m.m_21557_(true); // borrowed body holds still; the carrier steers
                m.m_20331_(true);
                m.m_20225_(true);
                m.m_20242_(true);
                clone = m;
            }
            clone.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
            level.m_7967_(clone);
            disguiseFx(level, p, clone, true);
            p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6000, 0, false, false, false));
            Scoreboard sb = level.m_6188_();
            // Keeps the player's current team so endDisguise can put them back on it. It is null
            // when the player was on no team.
            PlayerTeam prev = sb.m_83500_(p.m_6302_());
            // The shared hidden team is created on first use and reused afterwards. Its name-tag
            // visibility is set on every use.
            PlayerTeam team = sb.m_83489_("jojo_hidden");
            if (team == null) {
                team = sb.m_83492_("jojo_hidden");
            }
            team.m_83346_(Team.Visibility.NEVER);
            sb.m_6546_(p.m_6302_(), team);
            Disguise dg = new Disguise(clone.m_20148_(), prev == null ? null : prev.m_5758_());
            if (mobForm) {
                dg.ticks = Integer.MAX_VALUE; // the mob form has no timer, only a dismissal
            }
            DISGUISES.put(p.m_20148_(), dg);
            level.m_8767_(new DustParticleOptions(
                    new Vector3f(1.0f, 0.88f, 0.1f), 1.8f),
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.5, 0.8, 0.5, 0.1);
            level.m_8767_(ParticleTypes.f_123780_,
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 20, 0.5, 0.8, 0.5, 0);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_,
                    SoundSource.PLAYERS, 1.5f, 0.7f);
            p.m_5661_(Component.m_237110_("msg.cyletor.disguised", target.m_7755_()), true);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void endDisguise(MinecraftServer server, UUID owner) {
        // The entry is removed first, so a repeated call is a no-op. If server is null, the entry
        // is still dropped, but nothing is restored.
        Disguise d = DISGUISES.remove(owner);
        if (d == null || server == null) {
            return;
        }
        ServerPlayer p = server.m_6846_().m_11259_(owner);
        // An offline owner keeps whatever team and effect they had; only the clone is removed
        // below.
        if (p != null) {
            p.m_21195_(MobEffects.f_19609_);
            Scoreboard sb = p.m_284548_().m_6188_();
            PlayerTeam hidden = sb.m_83489_("jojo_hidden");
            if (hidden != null) {
                sb.m_6519_(p.m_6302_(), hidden);
            }
            // The previous team is stored by name. If that team no longer exists, the player is
            // left on no team.
            if (d.prevTeam != null) {
                PlayerTeam prev = sb.m_83489_(d.prevTeam);
                if (prev != null) {
                    sb.m_6546_(p.m_6302_(), prev);
                }
            }
            p.m_284548_().m_8767_(new DustParticleOptions(
                    new Vector3f(1.0f, 0.88f, 0.1f), 1.8f),
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.5, 0.8, 0.5, 0.1);
        }
        // Every level is searched because the player may be in a different level from the one the
        // clone was spawned in.
        for (ServerLevel l : server.m_129785_()) {
            Entity c = l.m_8791_(d.clone);
            if (c != null) {
                c.m_146870_();
            }
        }
    }

    private static void tickDisguises(MinecraftServer server) {
        // Iterates over a copy of the keys because endDisguise removes entries from DISGUISES
        // inside this loop; iterating the live key set would throw
        // ConcurrentModificationException.
        for (UUID id : new ArrayList<>(DISGUISES.keySet())) {
            Disguise d = DISGUISES.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Short-circuit order matters: the timer only counts down while the player is present
            // and alive. A mob-form disguise starts at Integer.MAX_VALUE, so it would need over
            // two billion ticks to expire and in practice ends only by dismissal.
            if (p == null || !p.m_6084_() || --d.ticks <= 0) {
                endDisguise(server, id);
                continue;
            }
            // The clone is looked up only in the player's current level. If the player changes
            // level, the lookup fails and the disguise ends on this tick.
            Entity c = p.m_284548_().m_8791_(d.clone);
            if (c == null || !c.m_6084_()) {
                endDisguise(server, id);
                continue;
            }
            c.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
            // Mirror head and body rotation and arm swings onto the borrowed body.
            if (c instanceof LivingEntity le) {
                le.m_5616_(p.m_6080_());
                le.f_20883_ = p.f_20883_;
                // Edge-triggered: the swing is copied only on the tick the flag turns on. One
                // player swing gives one clone swing, not one per tick the flag stays set.
                if (p.f_20911_ && !d.lastSwing) {
                    le.m_6674_(InteractionHand.MAIN_HAND);
                }
            }
            d.lastSwing = p.f_20911_;
            disguiseFx(p.m_284548_(), p, c, false);
            // Reapplied every 100 counts with the full 6000 duration, so the effect never lapses
            // while the disguise is active.
            if (p.f_19797_ % 100 == 0) {
                // Quiet renewal: no icon rolls across the HUD every few seconds.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6000, 0, false, false, false));
            }
        }
    }

    /** Goo that damages its target over time. */
    private static final class Goo {
        final UUID target;
        int ticks = 400; // 20 seconds of contact

        Goo(UUID target) {
            this.target = target;
        }
    }

    private static final Map<UUID, Goo> GOOS = new HashMap<>();

    /** Reaches across up to 25 blocks and lashes goo at the aimed entity. */
    private static boolean gooDot(ServerPlayer p, StandEntity stand) {
        Entity e = aimedEntity(p, 25, t ->
                validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            // One goo per owner: a new target replaces the previous one.
            GOOS.put(p.m_20148_(), new Goo(target.m_20148_()));
            ServerLevel level = p.m_284548_();
            line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                    new DustParticleOptions(
                            new Vector3f(1.0f, 0.88f, 0.1f), 1.5f));
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_,
                    SoundSource.PLAYERS, 1.5f, 0.5f);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickGoos(MinecraftServer server) {
        // Copy of the keys because entries are removed inside the loop.
        for (UUID id : new ArrayList<>(GOOS.keySet())) {
            Goo g = GOOS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            LivingEntity t = (owner == null ? null
                    : owner.m_284548_().m_8791_(g.target)) instanceof LivingEntity le ? le : null;
            // Decremented before the checks, so a fresh Goo runs for ticks 399 down to 1. Damage
            // falls on every multiple of 20 in that range: 19 hits of 1.0, plus 40 ticks of the
            // effect each time.
            if (--g.ticks <= 0 || owner == null || t == null || !t.m_6084_()) {
                GOOS.remove(id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            level.m_8767_(new DustParticleOptions(
                    new Vector3f(1.0f, 0.88f, 0.1f), 1.4f),
                    t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(),
                    3, 0.35, t.m_20206_() * 0.35, 0.35, 0.0);
            if (g.ticks % 10 == 0) {
                level.m_8767_(ParticleTypes.f_123780_,
                        t.m_20185_(), t.m_20186_() + t.m_20206_(), t.m_20189_(), 2, 0.3, 0.1, 0.3, 0.0);
            }
            if (g.ticks % 20 == 0) {
                t.m_6469_(level.m_269111_().m_269425_(), 1.0f);
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
            }
        }
    }

    /** A delayed heavy hit by the stand on the aimed target, up to 30 blocks away. */
    private static final class Strike {
        final UUID target;
        int ticks = 25;

        Strike(UUID target) {
            this.target = target;
        }
    }

    private static final Map<UUID, Strike> STRIKES = new HashMap<>();

    private static boolean behindStrike(ServerPlayer p, StandEntity stand) {
        if (stand == null) {
            return false;
        }
        Entity e = aimedEntity(p, 30, t ->
                validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            // One strike per owner; re-aiming restarts the 25-tick countdown on the new target.
            STRIKES.put(p.m_20148_(), new Strike(target.m_20148_()));
            p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(),
                    SoundSource.PLAYERS, 0.8f, 1.8f);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickStrikes(MinecraftServer server) {
        for (UUID id : new ArrayList<>(STRIKES.keySet())) {
            Strike s = STRIKES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            StandEntity stand = owner == null ? null : StandManager.get(owner);
            LivingEntity t = (owner == null ? null
                    : owner.m_284548_().m_8791_(s.target)) instanceof LivingEntity le ? le : null;
            // Losing the owner, the stand or the target cancels the strike and releases the
            // stand's focus.
            if (owner == null || stand == null || t == null || !t.m_6084_()) {
                if (stand != null) {
                    stand.clearFocus();
                }
                STRIKES.remove(id);
                continue;
            }
            // Counts 24 down to 0. The hit lands when 10 is reached (15 ticks in), and the strike
            // ends at 0 (25 ticks in).
            s.ticks--;
            stand.focus(t.m_20148_(), 5, 3);
            pose(stand, 1, 6);
            ServerLevel level = owner.m_284548_();
            if (s.ticks == 10) {
                // The hit lands partway through the strike.
                stand.m_6674_(InteractionHand.MAIN_HAND);
                // The flag is reset in finally so an exception thrown during damage cannot leave
                // every later hit marked as ability damage.
                abilityDamage = true;
                try {
                    t.f_19802_ = 0;
                    t.m_6469_(level.m_269111_().m_269075_(owner), 6.0f);
                } finally {
                    abilityDamage = false;
                }
                Vec3 c = t.m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.3, 0.4, 0.3, 0.3);
                level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.2, 0.2, 0.0);
                level.m_5594_(null, t.m_20183_(), ModSounds.PUNCH_FINAL.get(),
                        SoundSource.PLAYERS, 1.2f, 1.2f);
            }
            if (s.ticks <= 0) {
                stand.clearFocus();
                STRIKES.remove(id);
            }
        }
    }

    /** Gasoline spray: marks targets in front of the owner for a later detonation. */
    private static final class GasJob {
        int ticks = 30; // 1.5 s of spraying
    }

    private static final Map<UUID, GasJob> GASJOBS = new HashMap<>();
    /** Marked target → owner who sprayed it. */
    private static final Map<UUID, UUID> GASOLINED = new HashMap<>();
    private static final Map<UUID, Long> GAS_EXPIRY = new HashMap<>(); // victim → game time
    private static final DustParticleOptions GAS = new DustParticleOptions(new Vector3f(0.85f, 0.65f, 0.1f), 1.3f);

    private static boolean sprayGas(ServerPlayer p) {
        // A second spray while one is running restarts the 30-tick job.
        GASJOBS.put(p.m_20148_(), new GasJob());
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11780_,
                SoundSource.PLAYERS, 1.5f, 1.4f);
        return true;
    }

    private static void tickGas(MinecraftServer server) {
        for (UUID id : new ArrayList<>(GASJOBS.keySet())) {
            GasJob j = GASJOBS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // The decrement comes first, so a new job sprays on 29 ticks.
            if (owner == null || !owner.m_6084_() || --j.ticks <= 0) {
                GASJOBS.remove(id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            // Spray from the front of a car when riding one, else from just below the eyes.
            Entity veh = owner.m_20202_();
            // Car nozzle offset 1.4 blocks along the vehicle's rotation: at rotation 0 it is (0,
            // 0.9, 1.4) from the vehicle's position.
            double cy = veh == null ? 0 : Math.toRadians(veh.m_146908_());
            Vec3 start = veh instanceof WheelCarEntity
                    ? veh.m_20182_().m_82520_(-Math.sin(cy) * 1.4, 0.9, Math.cos(cy) * 1.4)
                    : owner.m_146892_().m_82520_(0, -0.3, 0);
            Vec3 look = owner.m_20154_();
            // Particles scattered along the look direction, spreading wider with distance.
            for (int k = 0; k < 10; k++) {
                // Distance d is drawn from [1, 12). Spread grows with it: at d = 10, spread is
                // 1.2, so each axis is offset by up to ±0.6.
                double d = 1 + level.f_46441_.m_188500_() * 11.0;
                double spread = 0.12 * d;
                level.m_8767_(GAS,
                        start.f_82479_ + look.f_82479_ * d + (level.f_46441_.m_188500_() - 0.5) * spread,
                        start.f_82480_ + look.f_82480_ * d + (level.f_46441_.m_188500_() - 0.5) * spread,
                        start.f_82481_ + look.f_82481_ * d + (level.f_46441_.m_188500_() - 0.5) * spread,
                        1, 0, 0, 0, 0);
            }
            // Coarse search box swept 12 blocks along the look vector and grown by 2. The filter
            // below narrows it to targets no more than 13 away.
            AABB box = owner.m_20191_()
                    .m_82369_(look.m_82490_(12)).m_82400_(2);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box, x ->
                    validTarget(owner, x) && !isOwnPet(owner, x)
                            && look.m_82526_(x.m_20191_().m_82399_().m_82546_(start).m_82541_()) > 0.85
                            && x.m_20270_(owner) <= 13)) {
                // Later sprayers take over the mark, and spraying again resets the 900-tick
                // expiry.
                GASOLINED.put(e.m_20148_(), id);
                GAS_EXPIRY.put(e.m_20148_(), level.m_46467_() + 900); // 45 s
            }
        }
        // Expire marks and keep particles on marked targets.
        for (UUID victimId : new ArrayList<>(GASOLINED.keySet())) {
            UUID ownerId = GASOLINED.get(victimId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            Entity e = owner == null
                    ? null : owner.m_284548_().m_8791_(victimId);
            if (owner == null || e == null || !e.m_6084_()
                    || owner.m_9236_().m_46467_() > GAS_EXPIRY.getOrDefault(victimId, 0L)) {
                GASOLINED.remove(victimId);
                GAS_EXPIRY.remove(victimId);
                continue;
            }
            // Particles are shown on marked targets only every fourth server tick to keep the
            // particle count down.
            if (server.m_129921_() % 4 == 0) {
                owner.m_284548_().m_8767_(GAS,
                        e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(),
                        2, 0.3, e.m_20206_() * 0.3, 0.3, 0.0);
            }
        }
    }

    /** Ignites every living target marked by this player's gasoline. */
    private static boolean detonate(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        boolean any = false;
        // Copy of the keys because marks are removed inside the loop.
        for (UUID victimId : new ArrayList<>(GASOLINED.keySet())) {
            // Only marks sprayed by this player are consumed; others' marks stay.
            if (!p.m_20148_().equals(GASOLINED.get(victimId))) {
                continue;
            }
            // Looked up only in the detonator's current level. Marks whose target is not found
            // there are still cleared below.
            Entity e = level.m_8791_(victimId);
            // Each mark detonates once: it is removed whether or not the target is still alive.
            GASOLINED.remove(victimId);
            GAS_EXPIRY.remove(victimId);
            if (e instanceof LivingEntity le && le.m_6084_()) {
                any = true;
                Vec3 c = le.m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.4, 0.4, 0.4, 0.0);
                level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 0.5, 0.6, 0.5, 0.2);
                level.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 15, 0.5, 0.6, 0.5, 0.1);
                level.m_5594_(null, le.m_20183_(), SoundEvents.f_11913_,
                        SoundSource.PLAYERS, 1.5f, 1.0f);
                abilityDamage = true;
                try {
                    le.f_19802_ = 0;
                    le.m_6469_(level.m_269111_().m_269075_(p), 8.0f);
                } finally {
                    abilityDamage = false;
                }
                le.m_20254_(8);
                le.m_20256_(le.m_20184_().m_82520_(0, 0.5, 0));
                le.f_19864_ = true;
            }
        }
        // The message is shown only when no live marked target was found; stale marks were cleared
        // silently.
        if (!any) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_gasoline"), true);
        }
        return any;
    }

    /** Origin of a barrage: the controlled stand during a kind-0 session, else the owner. */
    private static Entity barrageSource(ServerPlayer owner) {
        Session s = SESSIONS.get(owner.m_20148_());
        // Falls back to the owner when there is no session, the session is not kind 0, or the
        // controlled entity is not a StandEntity in the owner's level.
        return s != null && s.kind == 0 && owner.m_284548_().m_8791_(s.controlled) instanceof StandEntity se
                ? se : owner;
    }

    /** Disguise particles: a burst at the start, then a trail while it lasts. */
    private static void disguiseFx(ServerLevel level, ServerPlayer p,
                                   Entity clone, boolean start) {
        // Player clones use the player entity type for their effects, since their own type would
        // not select any of the branches below.
        EntityType<?> t = clone instanceof PlayerCloneEntity ? EntityType.f_20532_ : clone.m_6095_();
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        if (start) {
            // Burst when the disguise starts, with extras for some entity types.
            level.m_8767_(ParticleTypes.f_123759_, x, y + 1.0, z, 40, 0.5, 0.8, 0.5, 0.08);
            level.m_8767_(ParticleTypes.f_123796_, x, y + 0.5, z, 20, 0.5, 0.3, 0.5, 0.05);
            if (t == EntityType.f_20566_) {
                level.m_8767_(ParticleTypes.f_123760_, x, y + 1.5, z, 60, 0.5, 1.0, 0.5, 0.5);
            } else if (t == EntityType.f_20551_ || t == EntityType.f_20468_) {
                level.m_8767_(ParticleTypes.f_123744_, x, y + 1.0, z, 40, 0.5, 0.8, 0.5, 0.05);
            } else if (t == EntityType.f_20495_) {
                level.m_8767_(ParticleTypes.f_123771_, x, y + 1.0, z, 40, 0.5, 0.8, 0.5, 0.05);
            } else if (t == EntityType.f_20526_) {
                level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42518_)),
                        x, y + 0.8, z, 30, 0.5, 0.5, 0.5, 0.1);
            }
            return;
        }
        // While disguised: footstep particles when moving, and periodic type-specific particles.
        if (p.f_19797_ % 4 == 0 && p.m_20184_().m_165925_() > 0.002) {
            BlockState below = level.m_8055_(p.m_20183_().m_7495_());
            if (!below.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below),
                        x, y + 0.1, z, 3, 0.2, 0.05, 0.2, 0.05);
            }
        }
        if (p.f_19797_ % 6 == 0) {
            if (t == EntityType.f_20566_) {
                level.m_8767_(ParticleTypes.f_123760_, x, y + 1.5, z, 6, 0.4, 0.8, 0.4, 0.3);
            } else if (t == EntityType.f_20551_) {
                level.m_8767_(ParticleTypes.f_123762_, x, y + 1.0, z, 3, 0.3, 0.6, 0.3, 0.02);
                level.m_8767_(ParticleTypes.f_123744_, x, y + 1.0, z, 2, 0.3, 0.6, 0.3, 0.02);
            } else if (t == EntityType.f_20495_) {
                level.m_8767_(ParticleTypes.f_123771_, x, y + 1.5, z, 3, 0.3, 0.5, 0.3, 0.0);
            } else if (t == EntityType.f_20526_ || t == EntityType.f_20468_) {
                level.m_8767_(ParticleTypes.f_123753_, x, y + 0.3, z, 2, 0.3, 0.1, 0.3, 0.0);
            }
        }
    }

    private static final class Host {
        final UUID entity;
        int ticks = 600;

        Host(UUID entity) {
            this.entity = entity;
        }
    }
}
