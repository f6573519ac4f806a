/*
 * Runs the Mandom stand's skills by slot: instant revolver shots, a heavier piercing shot, a hop
 * back then shot, a damage mark, a ricochet shot, a self rewind and a rewind ultimate. shoot is
 * the shared hitscan that ricochet chains from. The static MARKS and MARKED_BY maps link the mark
 * skill to bonus, which scales damage, and to tickMarks, which must be called once per server tick
 * to expire marks. clear empties both maps.
 */
package com.cyletor.stand;

import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModSounds;
import com.cyletor.timestop.TimeStopManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Mandom: hitscan revolver shots, a hop-back shot, a damage mark, a ricochet shot,
 * a self rewind and a rewind ultimate.
 * Marks are kept per entity id with a tick timer; marked targets take 1.6x damage from the marker.
 */
public final class MandomLogic implements StandLogic {
    public static final MandomLogic INSTANCE = new MandomLogic();

    /** Marks (entity id -> {ticks left}) and who placed them. */
    private static final Map<Integer, int[]> MARKS = new HashMap<>();
    /**
     * Keyed by the same entity id as MARKS and removed together with it, so bonus only applies
     * while a mark is live.
     */
    private static final Map<Integer, UUID> MARKED_BY = new HashMap<>();

    private MandomLogic() {}

    @Override
    public boolean start(ServerPlayer p, StandData d, int slot) {
        ServerLevel lvl = p.m_284548_();
        switch (slot) {
            // Every shot skill only plays a click on start; the bullets are fired later in tick.
            case 0, 1, 2, 6 -> { // shots: click on start
                StandCombat.sound(p, ModSounds.KQ_CLICK.get(), 0.9f, 1.7f);
                return true;
            }
            case 3 -> { // self rewind
                if (!MandomRewind.selfRewind(p)) return false;
                StandCombat.sound(p, ModSounds.KQ_CLICK.get(), 1.2f, 0.7f);
                StandCombat.sound(p, ModSounds.MANDOM_TICK.get(), 1.4f, 1.0f);
                StandCombat.fxTracking(p, new S2CFx(S2CFx.MANDOM_REWIND, p.m_20185_(), p.m_20186_(), p.m_20189_(), 14f,
                        p.m_19879_()));
                return true;
            }
            case 4 -> { // the mark needs a target
                // The skill starts only if a target is in reach now. tick picks again on tick 4
                // and may find none.
                return target(p, 28.0) != null;
            }
            case 5 -> { // rewind ultimate
                // Refused while a time stop, a BitesTheDust rewind or another MandomRewind is
                // active in this level.
                if (TimeStopManager.isActive(lvl) || BitesTheDust.anyRewind || MandomRewind.busy(lvl)) return false;
                StandCombat.sound(p, ModSounds.KQ_CLICK.get(), 1.5f, 0.6f);
                // The click has already played by this point, so a failed MandomRewind.start still
                // makes the sound but returns false.
                if (!MandomRewind.start(p)) return false;
                Cutscenes.ult(p, Cutscenes.MANDOM);
                return true;
            }
            default -> { return false; }
        }
    }

    @Override
    public void tick(ServerPlayer p, StandData d, int slot, int t) {
        ServerLevel lvl = p.m_284548_();
        switch (slot) {
            case 0 -> { // volley: a spread shot every 4 ticks
                // Fires on ticks 3, 7, 11, 15, 19 and 23: six shots of 4.5 damage with 2.5 degrees
                // of spread.
                if (t >= 3 && t <= 23 && (t - 3) % 4 == 0) {
                    shoot(p, lvl, p.m_20154_(), 4.5f, 2.5f, 0, 0.12);
                }
            }
            case 1 -> { // heavy shot piercing up to 3 targets
                if (t == 5) {
                    // pierce 2 lets the loop in shoot run three times, so up to three targets are
                    // hit.
                    shoot(p, lvl, p.m_20154_(), 11f, 0f, 2, 0.7);
                    StandCombat.shake(lvl, p.m_20182_(), 0.35f, 6.0);
                }
            }
            case 2 -> { // hop back, then fire
                if (t == 2) {
                    // Uses only the horizontal part of the look: 1.55 backwards plus 0.42 up.
                    Vec3 back = p.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(-1.55).m_82520_(0, 0.42, 0);
                    p.m_20256_(back);
                    p.f_19864_ = true;
                    p.f_19789_ = 0;
                    StandCombat.fxTracking(p, new S2CFx(S2CFx.DASH_TRAIL, 0, 0, 0, 10f, p.m_19879_()));
                    StandCombat.sound(p, ModSounds.MIH_DASH.get(), 0.6f, 1.3f);
                }
                // The shot is fired on tick 13, after the hop. It is aimed from the eye to the
                // target's box center, so it can hit something the player is no longer facing.
                if (t == 13) { // aim at the target if there is one, else along the look
                    LivingEntity tg = target(p, 30.0);
                    Vec3 dir = tg == null ? p.m_20154_()
                            : tg.m_20191_().m_82399_().m_82546_(p.m_146892_()).m_82541_();
                    shoot(p, lvl, dir, 9f, 0f, 0, 0.4);
                }
            }
            case 4 -> { // mark
                if (t == 4) {
                    LivingEntity tg = target(p, 28.0);
                    if (tg != null) {
                        // A new mark replaces any older one on the same entity, resets it to 260
                        // ticks, and hands ownership to this player.
                        MARKS.put(tg.m_19879_(), new int[]{260});
                        MARKED_BY.put(tg.m_19879_(), p.m_20148_());
                        // The effect matches the mark's 260-tick length, and its last three flags
                        // hide it from particles and icons.
                        tg.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 260, 0, false, false, false));
                        StandCombat.sound(lvl, tg.m_20182_(), ModSounds.MENACING.get(), 1.2f, 0.8f);
                        lvl.m_8767_(ParticleTypes.f_123808_, tg.m_20185_(),
                                tg.m_20186_() + tg.m_20206_() + 0.3, tg.m_20189_(), 20, 0.3, 0.2, 0.3, 0.1);
                    }
                }
            }
            case 6 -> { if (t == 6) ricochet(p, lvl); } // ricochet
            default -> {}
        }
    }

    /** Hitscan shot with optional spread and piercing; returns the first entity hit, or null. */
    private static LivingEntity shoot(ServerPlayer p, ServerLevel lvl, Vec3 dir, float damage,
                                      float spreadDeg, int pierce, double knock) {
        // Spread adds random offsets scaled by the angle in radians to each axis, the vertical one
        // at 0.6 of that, then renormalizes. For example, 2.5 degrees is about 0.044.
        if (spreadDeg > 0f) {
            double s = Math.toRadians(spreadDeg);
            dir = dir.m_82520_(lvl.f_46441_.m_188583_() * s,
                    lvl.f_46441_.m_188583_() * s * 0.6,
                    lvl.f_46441_.m_188583_() * s).m_82541_();
        }
        Vec3 eye = p.m_146892_();
        // muzzle sits slightly right of and below the eye
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82541_();
        Vec3 muzzle = eye.m_82549_(dir.m_82490_(0.8)).m_82549_(side.m_82490_(0.35)).m_82520_(0, -0.25, 0);
        double range = 48.0;
        Vec3 end = eye.m_82549_(dir.m_82490_(range));
        BlockHitResult bh = lvl.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // A block in the way shortens the ray, so entities behind walls are not hit.
        if (bh.m_6662_() == HitResult.Type.BLOCK) end = bh.m_82450_();
        LivingEntity first = null;
        Set<Entity> hit = new HashSet<>();
        double dist = eye.m_82554_(end);
        // Each pass finds the next entity along the ray while skipping those already in hit; the
        // loop stops early when none is left.
        for (int i = 0; i <= pierce; i++) {
            EntityHitResult eh = ProjectileUtil.m_37304_(lvl, p, eye, end, new AABB(eye, end).m_82400_(1.0),
                    e -> e instanceof LivingEntity le1 && le1.m_6084_() && e != p && !hit.contains(e)
                            && StandCombat.canHit(p, le1));
            if (eh == null || !(eh.m_82443_() instanceof LivingEntity le)) break;
            hit.add(le);
            if (first == null) first = le;
            // bonus applies the mark multiplier per target, so a marked and an unmarked entity hit
            // by the same shot take different damage.
            StandCombat.hit(p, le, StandCombat.stand(p), bonus(p, le, damage), dir.m_82490_(knock), true);
            Vec3 hp = eh.m_82450_();
            lvl.m_8767_(ParticleTypes.f_123797_, hp.f_82479_, hp.f_82480_, hp.f_82481_, 10, 0.1, 0.1, 0.1, 0.25);
            lvl.m_8767_(ParticleTypes.f_123798_, hp.f_82479_, hp.f_82480_, hp.f_82481_, 2, 0.1, 0.1, 0.1, 0.1);
            // Only a non-piercing shot ends its tracer at the entity. A piercing tracer runs to
            // the block or the full 48 blocks.
            if (pierce == 0) dist = eye.m_82554_(hp);
        }
        // Impact particles on the block only show when no entity was hit.
        if (first == null && bh.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 hp = bh.m_82450_();
            lvl.m_8767_(ParticleTypes.f_123762_, hp.f_82479_, hp.f_82480_, hp.f_82481_, 6, 0.05, 0.05, 0.05, 0.02);
            lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, lvl.m_8055_(bh.m_82425_())),
                    hp.f_82479_, hp.f_82480_, hp.f_82481_, 6, 0.05, 0.05, 0.05, 0.1);
        }
        // muzzle smoke and tracer
        lvl.m_8767_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 5, 0.05, 0.05, 0.05,
                0.02);
        lvl.m_8767_(ParticleTypes.f_123744_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 2, 0.02, 0.02, 0.02,
                0.01);
        StandCombat.fxTracking(p, new S2CFx(S2CFx.TRACER, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, (float) dist,
                p.m_19879_()));
        StandCombat.sound(p, ModSounds.REVOLVER_SHOT.get(), 1.4f, 0.92f + lvl.f_46441_.m_188501_() * 0.12f);
        return first;
    }

    /** Fires a shot that then bounces up to three times to the nearest unhit target within reach. */
    private static void ricochet(ServerPlayer p, ServerLevel lvl) {
        // The first link is an ordinary 7-damage shot. If it hits nothing, cur is null and no
        // bounce happens.
        LivingEntity cur = shoot(p, lvl, p.m_20154_(), 7f, 0f, 0, 0.3);
        Set<LivingEntity> done = new HashSet<>();
        for (int i = 0; i < 3 && cur != null; i++) {
            done.add(cur);
            LivingEntity next = null;
            // best starts at 100, the squared form of 10 blocks, which matches the 10-block box,
            // so only targets within 10 blocks of the current one qualify.
            double best = 100.0;
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class, cur.m_20191_().m_82400_(10.0),
                    e1 -> e1 != p && e1.m_6084_() && !done.contains(e1) && StandCombat.canHit(p, e1))) {
                double dd = e.m_20280_(cur);
                if (dd < best) { best = dd; next = e; }
            }
            if (next == null) break;
            Vec3 a = cur.m_20191_().m_82399_(), b = next.m_20191_().m_82399_();
            // Three tracer particles per block between the centers. Math.max(1, n) avoids dividing
            // by zero when the targets overlap and n is 0.
            int n = (int) (a.m_82554_(b) * 3);
            for (int k = 0; k <= n; k++) {
                Vec3 q = a.m_165921_(b, k / (double) Math.max(1, n));
                lvl.m_8767_(ParticleTypes.f_123797_, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0, 0, 0, 0);
            }
            // Each bounce does 6 damage, raised by the mark bonus, with knockback along the
            // direction of travel.
            StandCombat.hit(p, next, StandCombat.stand(p), bonus(p, next, 6f),
                    b.m_82546_(a).m_82541_().m_82490_(0.3), true);
            lvl.m_6263_(null, b.f_82479_, b.f_82480_, b.f_82481_, SoundEvents.f_11668_,
                    SoundSource.PLAYERS, 0.4f, 2.0f);
            cur = next;
        }
    }

    /**
     * Multiplies damage by 1.6 only when the mark on e was placed by p; for example 6 becomes 9.6.
     * Marks placed by others give no bonus.
     */
    private static float bonus(ServerPlayer p, LivingEntity e, float dmg) {
        UUID by = MARKED_BY.get(e.m_19879_());
        return (by != null && by.equals(p.m_20148_())) ? dmg * 1.6f : dmg;
    }

    /**
     * Prefers an entity along the line of sight within range. Failing that, it takes the closest
     * target in front within 0.6 of the range, for example 16.8 when range is 28.
     */
    private static LivingEntity target(ServerPlayer p, double range) {
        LivingEntity t = StandTargeting.raycastLiving(p, range);
        if (t != null) return t;
        return StandCombat.closestInFront(p, range * 0.6, 0.6);
    }

    /** Counts marks down and removes expired ones. */
    public static void tickMarks(MinecraftServer server) {
        // Returns early so a server with no marks does no work each tick.
        if (MARKS.isEmpty()) return;
        Iterator<Map.Entry<Integer, int[]>> it = MARKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, int[]> e = it.next();
            // Decrements before comparing, so a mark set to 260 disappears on the 260th call. The
            // owner entry is removed along with it.
            if (--e.getValue()[0] <= 0) { MARKED_BY.remove(e.getKey()); it.remove(); }
        }
    }

    public static void clear() { MARKS.clear(); MARKED_BY.clear(); }
}
