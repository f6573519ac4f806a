/*
 * Runs the server side of an alternate The World stand and the gasoline mechanic it shares with
 * the jerrycan and match entities. spill adds a timed puddle and tells nearby players about it;
 * tickGasoline, driven once per server tick, counts down soak timers and puddle lives and soaks
 * anyone standing in a puddle. ignite, or a burning entity in a puddle, turns puddles and soaked
 * entities into bursts that deal bigger hits to soaked targets and then clear their soak. The
 * stand's start and tick methods pick slot behaviour by tick number, and slot 6 keeps its locked
 * target in WIN_TARGET between ticks.
 */
package com.cyletor.stand;

import com.cyletor.entity.JerrycanEntity;
import com.cyletor.entity.MatchEntity;
import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;
import com.cyletor.timestop.TimeStopManager;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Alternate Universe variant of The World, with gasoline puddles that can be ignited.
 */
public final class TheWorldAuLogic implements StandLogic {

    /**
     * Single shared instance; all gasoline state is static, so it is shared across every level and
     * every player.
     */
    public static final TheWorldAuLogic INSTANCE = new TheWorldAuLogic();

    /** Time stop length and voice lead, in ticks. */
    public static final int TIME_STOP_TICKS = 200;
    /**
     * The voice lead is not read in this class.
     */
    public static final int VOICE_LEAD = 32;

    // ---- gasoline: soaked entities and puddle zones ----

    private record Puddle(ServerLevel level, Vec3 at, double radius, int[] life) {
    }

    /**
     * Live puddles, scanned in full on every tick and on every ignite call.
     */
    private static final List<Puddle> PUDDLES = new ArrayList<>();
    /**
     * Soak timers keyed by m_19879_; a missing key reads as fastutil's default 0, which soaked
     * treats as dry.
     */
    private static final Int2IntOpenHashMap SOAKED = new Int2IntOpenHashMap();

    /** Marks an entity as soaked for at least the given number of ticks. */
    public static void soak(Entity e, int ticks) {
        // Keeps the longer of the current and the new timer, so a short soak never cuts a longer
        // one; an unseen entity starts from 0.
        SOAKED.put(e.m_19879_(), Math.max(SOAKED.get(e.m_19879_()), ticks));
        // Sends effect 18 on every call, including calls that leave the timer unchanged.
        StandCombat.fxTracking(e, new S2CFx(S2CFx.GAS_SOAK, e.m_20185_(), e.m_20186_(), e.m_20189_(), ticks, e.m_19879_()));
    }
    /**
     * True while the timer is above zero; tickGasoline removes entries before they reach zero.
     */
    public static boolean soaked(Entity e) {
        return SOAKED.get(e.m_19879_()) > 0;
    }

    /**
     * A puddle has a fixed radius of 2.4 and a life of 400 ticks. The owner is not stored, so a
     * later burst from this puddle gets its owner from whoever ignites it.
     */
    public static void spill(ServerLevel level, Vec3 at, Entity owner) {
        // Life is held in a one-element array so tickGasoline can count it down inside the
        // immutable record.
        PUDDLES.add(new Puddle(level, at, 2.4, new int[]{400}));
        // Only players whose squared distance is under 96*96, that is within 96 blocks, get effect
        // 19.
        for (ServerPlayer sp : level.m_6907_())
            if (sp.m_20182_().m_82557_(at) < 96 * 96)
                JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new S2CFx(S2CFx.GAS_PUDDLE, at.f_82479_, at.f_82480_, at.f_82481_, 400f, -1));
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.JERRYCAN_SPLASH.get(),
                SoundSource.PLAYERS, 1.2f, 1.0f);
    }

    /**
     * Sets off every puddle in the same level whose centre lies within radius + 1.2 of the point
     * (for a 2.4 puddle, squared distance up to 3.6² = 12.96), then every soaked living entity
     * within 1.6.
     */
    public static void ignite(ServerLevel level, Vec3 at, Entity owner) {
        boolean any = false;
        // Removal goes through the iterator because the list is changed while it is being walked.
        for (var it = PUDDLES.iterator(); it.hasNext(); ) {
            var pd = it.next();
            // The level is compared by reference, so a puddle in another dimension never reacts
            // even at the same coordinates.
            if (pd.level() == level && !(pd.at().m_82557_(at) > (pd.radius() + 1.2) * (pd.radius() + 1.2))) {
                burst(level, pd.at(), pd.radius(), owner);
                it.remove();
                any = true;
            }
        }
        // Runs after the puddle bursts. Those bursts clear the soak of everyone they hit, so an
        // entity caught in a puddle is not burst a second time here.
        for (var e : level.m_45976_(LivingEntity.class,
                new AABB(at, at).m_82400_(1.6))) {
            if (soaked(e)) {
                // The burst is centred at half the entity's height, with a fixed 1.6 radius.
                burst(level, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), 1.6, owner);
                any = true;
            }
        }
        // Neither puddle nor soaked entity found: only a small puff of particles, with no damage.
        if (!any)
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.1, 0.1, 0.1, 0.02);
    }

    /**
     * Damages every living entity in a box of ±radius horizontally and ±1.5 vertically around the
     * point. Soaked victims take 12 instead of 5 and are pushed 0.8 instead of 0.3, always with
     * 0.35 of lift.
     */
    private static void burst(ServerLevel level, Vec3 at, double radius, Entity owner) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.GAS_IGNITE.get(),
                SoundSource.PLAYERS, 2.4f, 1.0f);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 60, radius * 0.5, 0.4, radius * 0.5, 0.06);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, radius * 0.4, 0.5, radius * 0.4, 0.04);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 2, 0.4, 0.2, 0.4, 0.0);
        for (var e : level.m_45976_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius, 1.5, radius))) {
            // With a null owner, as from tickGasoline, nobody is skipped, not even the player who
            // spilled.
            if (e == owner) continue;
            boolean wet = soaked(e);
            float dmg = wet ? 12f : 5f;
            // The push points away from the centre on the ground plane only; the Y component is
            // zeroed before normalising, so height differences do not tilt it.
            Vec3 out = e.m_20182_().m_82546_(at).m_82542_(1, 0, 1).m_82541_()
                    .m_82490_(wet ? 0.8 : 0.3).m_82520_(0, 0.35, 0);
            // A player owner's hit goes through StandCombat.hit with the stand as source; any
            // other owner, or none, falls back to plain m_6469_ damage.
            if (owner instanceof ServerPlayer sp)
                StandCombat.hit(sp, e, StandCombat.stand(sp), dmg, out, true);
            else
                e.m_6469_(level.m_269111_().m_269549_(), dmg);
            // Soaked victims get 8 fire against 4 for dry ones.
            e.m_20254_(wet ? 8 : 4);
            // Burning consumes the soak, so one soak feeds only one big burst.
            SOAKED.remove(e.m_19879_());
        }
        StandCombat.shake(level, at, 0.8f, 12);
    }

    /**
     * Expects one call per server tick; both timers count in these ticks.
     */
    public static void tickGasoline(MinecraftServer server) {
        if (!SOAKED.isEmpty()) {
            for (var it = SOAKED.int2IntEntrySet().fastIterator(); it.hasNext(); ) {
                var e = it.next();
                // An entry at 1 or below is dropped instead of reaching 0, so a soak of 200 is
                // readable as soaked for 199 more calls.
                if (e.getIntValue() <= 1) it.remove();
                else e.setValue(e.getIntValue() - 1);
            }
        }
        for (var it = PUDDLES.iterator(); it.hasNext(); ) {
            var pd = it.next();
            // The life is decremented before the check, so a 400-tick puddle soaks for 399 ticks.
            if (--pd.life()[0] <= 0) {
                it.remove();
                continue;
            }
            // Soaks once every 5 ticks, when the life is a multiple of 5, to keep the entity query
            // down.
            if (pd.life()[0] % 5 == 0) {
                for (var e : pd.level().m_45976_(LivingEntity.class,
                        new AABB(pd.at(), pd.at()).m_82377_(pd.radius(), 0.6, pd.radius()))) {
                    // Refreshes to 200 only when the timer has fallen under 120, so a player
                    // standing in gasoline is not sent a soak effect on every pass.
                    if (!soaked(e) || SOAKED.get(e.m_19879_()) < 120) soak(e, 200);
                    // A 12-tick effect renewed every 5 ticks stays on continuously while the
                    // entity stands in the puddle.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 1, false, false));
                }
            }
            // a burning entity standing in the puddle sets it off
            for (var e : pd.level().m_6443_(LivingEntity.class,
                    new AABB(pd.at(), pd.at()).m_82377_(pd.radius(), 0.6, pd.radius()),
                    Entity::m_6060_)) {
                // Here the burst has no owner, so it can hurt the player who spilled the gasoline.
                burst(pd.level(), pd.at(), pd.radius(), null);
                // One burst per puddle. The break prevents a second it.remove(), which the
                // iterator would reject.
                it.remove();
                break;
            }
        }
    }

    /**
     * Forgets every puddle and soak at once, since neither map nor list is tied to a level's
     * lifetime.
     */
    public static void clear() {
        PUDDLES.clear();
        SOAKED.clear();
    }

    // ---- stand logic ----

    @Override
    public boolean start(ServerPlayer p, StandData d, int slot) {
        // Returning false means the slot does not start. Slots 1–4 do all their work in tick by
        // tick number.
        switch (slot) {
            case 0 -> { // barrage
                StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 1.0f, 0.95f);
                return true;
            }
            case 1, 2, 3, 4 -> { // handled in tick
                return true;
            }
            case 5 -> { // time stop
                // Plays the ult cutscene only when TimeStopManager accepts the AU time stop.
                if (TimeStopManager.startAu(p)) {
                    Cutscenes.ult(p, Cutscenes.THE_WORLD_AU);
                    return true;
                }
                return false;
            }
            case 6 -> { // only starts with a target in reach
                // This only checks that a target exists. tick chooses it again at t=1, so the
                // locked target may differ.
                return target(p) != null;
            }
        }
        return false;
    }

    /** Raycast target, else the nearest hittable living entity within 20 blocks. */
    private static LivingEntity target(ServerPlayer p) {
        // The raycast reaches 32, but the fallback search box is inflated by only 20.
        LivingEntity t = StandTargeting.raycastLiving(p, 32.0);
        if (t != null) return t;
        LivingEntity best = null;
        // 400 is 20², the limit on m_20280_, which the loop compares directly. Box corners farther
        // than 20 blocks are therefore never picked.
        double bd = 400;
        for (LivingEntity e : p.m_284548_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(20),
                other -> other != p && other.m_6084_() && StandCombat.canHit(p, other))) {
            double dd = e.m_20280_(p);
            if (dd < bd) {
                bd = dd;
                best = e;
            }
        }
        return best;
    }

    // ---- target locked for slot 6 ----
    private static final Map<UUID, Integer> WIN_TARGET = new HashMap<>();

    /**
     * t is the tick count within the slot. Each branch acts on one exact tick, so a change to the
     * timings must keep their relative order.
     */
    @Override
    public void tick(ServerPlayer p, StandData d, int slot, int t) {
        ServerLevel level = p.m_284548_();
        switch (slot) {
            case 0 -> TheWorldLogic.barrageTick(p, level, t);
            case 1 -> { // heavy slam
                // Wind-up sound at t=9; the slam lands 5 ticks later.
                if (t == 9) StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 0.9f, 0.5f);
                if (t == 14) {
                    Vec3 front = StandCombat.frontPoint(p, 2.2);
                    boolean any = false;
                    for (LivingEntity e : StandCombat.targetsInFront(p, 4.6, 0.55)) {
                        // A 15-damage hit with a downward push, plus a 40-tick effect at amplifier
                        // 3.
                        StandCombat.hit(p, e, StandCombat.stand(p), 15f, new Vec3(0, -0.6, 0), true);
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
                        any = true;
                    }
                    level.m_8767_(ModParticles.IMPACT.get(),
                            front.f_82479_, front.f_82480_ - 0.4, front.f_82481_, 3, 0.25, 0.2, 0.25, 0);
                    level.m_8767_(ParticleTypes.f_123796_, front.f_82479_, p.m_20186_() + 0.1, front.f_82481_, 12, 0.6, 0.05, 0.6, 0.05);
                    // A lower pitch and a stronger shake when something was hit.
                    StandCombat.sound(level, front, ModSounds.PUNCH_HEAVY.get(), 1.5f, any ? 0.8f : 1.1f);
                    StandCombat.shake(level, front, any ? 1.0f : 0.5f, 10);
                }
            }
            case 2 -> { // light: single knife
                if (t == 4) TheWorldLogic.throwKnives(p, level, 1, 0, 2.6f, 6f, false);
            }
            case 3 -> { // backstep, then a fan of matches
                if (t == 2) {
                    // The horizontal look is reversed and scaled to 0.85, with a fixed 0.48
                    // vertical hop.
                    Vec3 back = p.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(-0.85);
                    p.m_20334_(back.f_82479_, 0.48, back.f_82481_);
                    // Velocity is marked dirty so the client applies the backstep; f_19789_ is
                    // zeroed for the hop.
                    p.f_19864_ = true;
                    p.f_19789_ = 0;
                }
                if (t == 6) {
                    StandCombat.sound(p, ModSounds.MATCH_STRIKE.get(), 1.1f, 1.0f);
                    // Five matches with yaw offsets (i - 2) * 9, that is -18, -9, 0, 9 and 18
                    // degrees, all pitched 4 lower, at speed 1.25 and spread 1.5.
                    for (int i = 0; i < 5; i++) {
                        MatchEntity m = new MatchEntity(level, p);
                        m.m_6034_(p.m_20185_(), p.m_20188_() - 0.2, p.m_20189_());
                        m.m_37251_(p, p.m_146909_() + 4, p.m_146908_() + (i - 2) * 9.0f, 0, 1.25f, 1.5f);
                        level.m_7967_(m);
                    }
                }
            }
            case 4 -> { // jerrycan throw
                if (t == 7) {
                    JerrycanEntity can = new JerrycanEntity(level, p);
                    can.m_6034_(p.m_20185_(), p.m_20188_() - 0.3, p.m_20189_());
                    // Pitch minus 22 lobs the can above the line of sight at speed 0.95.
                    can.m_37251_(p, p.m_146909_() - 22, p.m_146908_(), 0, 0.95f, 0.5f);
                    level.m_7967_(can);
                    StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 0.7f, 0.7f);
                }
            }
            case 6 -> { // lock a target, blink behind it, then strike
                if (t == 1) {
                    LivingEntity tg = target(p);
                    // Stores -1 when there is no target; the later ticks check for this and skip
                    // their step.
                    WIN_TARGET.put(p.m_20148_(), tg == null ? -1 : tg.m_19879_());
                }
                if (t == 6) {
                    Integer id = WIN_TARGET.get(p.m_20148_());
                    // The lookup must still resolve to a live LivingEntity in the caster's level,
                    // or the blink is skipped.
                    if (id != null && id >= 0 && level.m_6815_(id) instanceof LivingEntity tg && tg.m_6084_()) {
                        // 1.2 blocks behind the direction the target faces, raised by 1.6.
                        Vec3 back = Vec3.m_82498_(0, tg.m_146908_()).m_82490_(-1.2);
                        Vec3 dest = tg.m_20182_().m_82549_(back).m_82520_(0, 1.6, 0);
                        // Aims from the caster's future eye position (destination plus eye height)
                        // at the target's eye. For example, to = (0, 0, 1) gives atan2(1, 0) =
                        // 90°, so yaw = 0; the pitch is the negated elevation angle.
                        Vec3 to = tg.m_146892_().m_82546_(dest.m_82520_(0, p.m_20192_(), 0));
                        float yaw = (float) (Math.atan2(to.f_82481_, to.f_82479_) * 180 / Math.PI) - 90f;
                        float pitch = (float) -(Math.atan2(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * 180 / Math.PI);
                        StandCombat.fxTracking(p, new S2CFx(S2CFx.BLINK_FLASH, p.m_20185_(), p.m_20186_(), p.m_20189_(), 1f, p.m_19879_()));
                        // Teleports through the connection so the client gets both position and
                        // the computed facing.
                        p.f_8906_.m_9774_(dest.f_82479_, dest.f_82480_, dest.f_82481_, yaw, pitch);
                        p.m_20334_(0, -0.3, 0);
                        p.f_19789_ = 0;
                        StandCombat.sound(level, dest, ModSounds.TIMESTOP_BLINK.get(), 1.1f, 1.1f);
                    }
                }
                if (t == 10) {
                    // Removed here, so the lock lasts only until t=10.
                    Integer id = WIN_TARGET.remove(p.m_20148_());
                    if (id != null && id >= 0 && level.m_6815_(id) instanceof LivingEntity tg
                            && tg.m_6084_() && tg.m_20280_(p) < 25) {
                        StandCombat.hit(p, tg, StandCombat.stand(p), 14f,
                                new Vec3(0, 0.55, 0).m_82549_(p.m_20154_().m_82490_(0.3)), true);
                        Vec3 c = tg.m_20191_().m_82399_();
                        level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.3, 0.2, 0);
                        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.3, 0.4, 0.3, 0.3);
                        StandCombat.sound(level, c, ModSounds.MIH_CHOP.get(), 1.3f, 0.85f);
                    }
                }
            }
        }
    }
}
