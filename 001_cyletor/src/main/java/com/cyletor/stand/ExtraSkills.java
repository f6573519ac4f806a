/*
 * Runs the timed phases of five stand skills. start is called once to validate and, for Made in
 * Heaven and King Crimson, lock a target into TARGET; tick is then called with a rising tick
 * counter and fires each skill's effects on fixed ticks. The two combos resolve their target from
 * TARGET on every tick and drop the entry on their finishing tick, while the beam, revolver and
 * air bombs act only on the caster's current look. All hit effects go through StandCombat.
 */
package com.cyletor.stand;

import com.cyletor.entity.AirBombEntity;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Made in Heaven's lock-on dash combo, King Crimson's uppercut, The World's Space Ripper,
 * D4C's revolver and Killer Queen's air bombs. */
public final class ExtraSkills {

    /**
     * Shared across all players, keyed by the caster's UUID and holding the target's entity id
     * rather than a reference, so each tick re-resolves it and a dead or unloaded target simply
     * ends the combo; a new start for the same player overwrites the old entry.
     */
    private static final Map<UUID, Integer> TARGET = new HashMap<>();

    private ExtraSkills() {}

    /**
     * Returns false only when Made in Heaven or King Crimson find no target; every other stand
     * type always succeeds without touching TARGET.
     */
    public static boolean start(ServerPlayer p, StandData d) {
        switch (d.type) {
            case MADE_IN_HEAVEN, KING_CRIMSON -> {
                // Made in Heaven aims along the look ray up to 14 blocks, King Crimson only 5
                // before its wider fallback.
                LivingEntity t = StandTargeting.raycastLiving(p, d.type == StandType.MADE_IN_HEAVEN ? 14.0 : 5.0);
                // King Crimson falls back to the closest target in front
                if (t == null && d.type == StandType.KING_CRIMSON) {
                    t = StandCombat.closestInFront(p, 4.5, 0.5);
                }
                if (t == null) {
                    return false;
                }
                TARGET.put(p.m_20148_(), t.m_19879_());
                if (d.type == StandType.MADE_IN_HEAVEN) {
                    StandCombat.fxTracking(p, new S2CFx(S2CFx.DASH_TRAIL, 0, 0, 0, 22, p.m_19879_()));
                }
                return true;
            }
            default -> { return true; }
        }
    }

    /**
     * Each skill fires on fixed values of t, so the caller must pass each tick value once in
     * increasing order; a skipped value skips that hit.
     */
    public static void tick(ServerPlayer p, StandData d, int t) {
        ServerLevel level = p.m_284548_();
        switch (d.type) {
            case MADE_IN_HEAVEN -> assault(p, level, t);
            case KING_CRIMSON -> uppercut(p, level, t);
            case THE_WORLD -> { if (t == 6) spaceRipper(p, level); }
            case D4C -> { if (t == 4 || t == 9 || t == 14) revolver(p, level); }
            case KILLER_QUEEN -> {
                if (t == 7) { // a volley of three spread air bombs
                    for (int i = 0; i < 3; i++) {
                        AirBombEntity b = new AirBombEntity(level, p);
                        b.m_6034_(p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_());
                        // For i = 0, 1, 2 the pitch offsets are -4, -1 and +2 degrees and the yaw
                        // offsets -16, 0 and +16, giving a fan at speed 0.32 with no random
                        // spread.
                        b.m_37251_(p, p.m_146909_() - 4 + i * 3, p.m_146908_() + (i - 1) * 16, 0, 0.32f, 0);
                        level.m_7967_(b);
                    }
                    StandCombat.sound(p, ModSounds.AIR_BOMB.get(), 1.0f, 1.0f);
                }
            }
            default -> { }
        }
    }

    /** Beam to a block or max range, then a damage line along it. */
    private static void spaceRipper(ServerPlayer p, ServerLevel level) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        double range = 26.0;
        // Block-only ray from the eyes to 26 blocks; fluids are ignored.
        BlockHitResult bh = level.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // A wall 10 blocks away gives len 10, so both the damage line and the client beam stop at
        // the wall instead of passing through it.
        double len = bh.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK
                ? bh.m_82450_().m_82554_(eye) : range;
        Vec3 end = eye.m_82549_(look.m_82490_(len));
        int hits = 0;
        // The inflated box is only a coarse filter; the exact test follows.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(eye, end).m_82400_(0.6), e -> e != p && e.m_6084_() && StandCombat.canHit(p, e))) {
            // Skips entities inside the coarse box whose slightly enlarged hitbox the eye-to-end
            // segment does not actually cross.
            if (e.m_20191_().m_82400_(0.25).m_82371_(eye, end).isEmpty()) {
                continue;
            }
            StandCombat.hit(p, e, StandCombat.stand(p), 9f, look.m_82490_(0.25), true);
            Vec3 c = e.m_20191_().m_82399_();
            level.m_8767_(ParticleTypes.f_123769_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.2, 0.3, 0.2, 0.3);
            level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.2, 0.3, 0.2, 0.3);
            // At most three entities are damaged, taken in the order the level query returns them,
            // not by distance.
            if (++hits >= 3) {
                break;
            }
        }
        if (bh.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            Vec3 h = bh.m_82450_();
            level.m_8767_(ParticleTypes.f_123769_, h.f_82479_, h.f_82480_, h.f_82481_, 16, 0.1, 0.1, 0.1, 0.2);
        }
        // Sends the computed length so the client beam matches the server's hit line.
        StandCombat.fxTracking(p, new S2CFx(S2CFx.EYE_BEAM, eye.f_82479_, eye.f_82480_, eye.f_82481_, (float) len, p.m_19879_()));
        StandCombat.sound(p, ModSounds.SPACE_RIPPER.get(), 1.2f, 1.0f);
    }

    /** Made in Heaven: blinks around the locked target, striking every third tick, then a heavy knockback finish. */
    private static void assault(ServerPlayer p, ServerLevel level, int t) {
        Integer id = TARGET.get(p.m_20148_());
        // Without a living target nothing runs, including the finisher and the fall-distance reset
        // below.
        if (id == null || !(level.m_6815_(id) instanceof LivingEntity tg) || !tg.m_6084_()) {
            return;
        }
        // Fires on ticks 2, 5, 8, 11, 14 and 17, six strikes in total.
        if (t >= 2 && t <= 17 && t % 3 == 2) {
            // Stepping 137.5 degrees per tick scatters the blink points around the target: t = 2
            // gives 275 degrees and t = 5 gives 327.5 degrees, on a 1.9-block circle.
            double ang = Math.toRadians(t * 137.5);
            Vec3 at = tg.m_20182_().m_82520_(Math.cos(ang) * 1.9, 0.1, Math.sin(ang) * 1.9);
            // Only teleports when the player's box moved to the new point is collision-free; the
            // strike below lands even when the blink is refused.
            if (level.m_45756_(p, p.m_20191_().m_82383_(at.m_82546_(p.m_20182_())))) {
                Vec3 to = tg.m_146892_().m_82546_(at.m_82520_(0, p.m_20192_(), 0));
                // Turns the direction toward the target's eyes into Minecraft yaw, where 0 faces
                // +Z: a target straight along +Z gives atan2(1, 0) = 90, minus 90 = 0.
                float yaw = (float) (Math.atan2(to.f_82481_, to.f_82479_) * 180.0 / Math.PI) - 90f;
                p.f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, p.m_146909_());
            }
            // Zero knockback keeps the target in place so the next blink point is still computed
            // around it.
            StandCombat.hit(p, tg, StandCombat.stand(p), 3f, Vec3.f_82478_, true);
            Vec3 c = tg.m_20191_().m_82399_();
            level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.2, 0.2, 0.2, 0);
            level.m_8767_(ModParticles.SPEED_LINE.get(), c.f_82479_, c.f_82480_, c.f_82481_, 6, .5, .4, .5, 0.05);
            StandCombat.sound(level, c, ModSounds.MIH_DASH.get(), 0.8f, 1.2f + level.f_46441_.m_188501_() * 0.4f);
        }
        if (t == 20) {
            TARGET.remove(p.m_20148_());
            // Flattens the caster-to-target direction, scales it to 1.6 and adds 0.5 upward for
            // the finishing launch.
            Vec3 knock = tg.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.6)
                    .m_82520_(0, 0.5, 0);
            StandCombat.hit(p, tg, StandCombat.stand(p), 7f, knock, true);
            StandCombat.sound(level, tg.m_20182_(), ModSounds.PUNCH_HEAVY.get(), 1.3f, 1.1f);
            StandCombat.shake(level, tg.m_20182_(), 0.8f, 10.0);
        }
        p.f_19789_ = 0; // no fall damage during the combo
    }

    /** D4C: a shot along the look vector that hits the first living target or block. */
    private static void revolver(ServerPlayer p, ServerLevel level) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        // Horizontal perpendicular to the look direction; the muzzle offset uses it for placement
        // only.
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        // muzzle sits to the right, a touch below the eyes
        Vec3 muzzle = eye.m_82549_(look.m_82490_(0.8)).m_82549_(side.m_82490_(0.35)).m_82520_(0, -0.25, 0);
        double range = 40.0;
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // The trace starts at the eyes, not the muzzle, so the muzzle point affects visuals only.
        BlockHitResult bh = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (bh.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            end = bh.m_82450_();
        }
        // Searches only up to the block hit, so an entity behind the wall cannot be shot.
        EntityHitResult eh = net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(level, p, eye,
                end, new AABB(eye, end).m_82400_(1.0), e -> e instanceof LivingEntity le
                        && le.m_6084_() && e != p && StandCombat.canHit(p, le));
        // Starts as the block or 40-block distance and is shortened to the entity hit, so the
        // tracer sent below ends where the shot landed.
        double dist = eye.m_82554_(end);
        if (eh != null && eh.m_82443_() instanceof LivingEntity le) {
            StandCombat.hit(p, le, StandCombat.stand(p), 6.5f, look.m_82490_(0.3), true);
            Vec3 h = eh.m_82450_();
            dist = eye.m_82554_(h);
            level.m_8767_(ParticleTypes.f_123797_, h.f_82479_, h.f_82480_, h.f_82481_, 8, 0.1, 0.1, 0.1, 0.2);
        } else if (bh.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            Vec3 h = bh.m_82450_();
            level.m_8767_(ParticleTypes.f_123762_, h.f_82479_, h.f_82480_, h.f_82481_, 6, 0.05, 0.05, 0.05, 0.02);
        }
        level.m_8767_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 5, 0.05, 0.05, 0.05, 0.02);
        StandCombat.fxTracking(p, new S2CFx(S2CFx.TRACER, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, (float) dist, p.m_19879_()));
        StandCombat.sound(p, ModSounds.REVOLVER_SHOT.get(), 1.4f, 0.95f + level.f_46441_.m_188501_() * 0.1f);
    }

    /** King Crimson: a launching uppercut on the marked target, then a slam back down. */
    private static void uppercut(ServerPlayer p, ServerLevel level, int t) {
        Integer id = TARGET.get(p.m_20148_());
        if (id == null || !(level.m_6815_(id) instanceof LivingEntity tg) || !tg.m_6084_()) {
            return;
        }
        // Squared distance below 30, about 5.5 blocks; the launch is 1.25 upward plus a small push
        // along the caster's look.
        if (t == 8 && tg.m_20280_(p) < 30) { // hook uppercut, launching hard
            StandCombat.hit(p, tg, StandCombat.stand(p), 8f,
                    new Vec3(0, 1.25, 0).m_82549_(p.m_20154_().m_82490_(0.15)), true);
            Vec3 c = tg.m_20191_().m_82399_();
            level.m_8767_(ModParticles.IMPACT.get(), c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.2, 0.2, 0);
            StandCombat.sound(level, c, ModSounds.PUNCH_HEAVY.get(), 1.3f, 1.0f);
        }
        if (t == 17) { // slam them back down
            // The entry is removed before the range check, so the combo ends even when the slam
            // misses.
            TARGET.remove(p.m_20148_());
            // A looser squared limit of 256, 16 blocks, allows for the target having been launched
            // upward at tick 8: it is about 11 blocks up by now.
            if (tg.m_20280_(p) < 256) {
                // Drives the airborne target down at 2.2 blocks per tick.
                StandCombat.hit(p, tg, StandCombat.stand(p), 9f, new Vec3(0, -1.1 * 2, 0), true);
                Vec3 c = tg.m_20182_();
                level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_, c.f_82481_, 16, .6, .1, .6, .05);
                level.m_8767_(ModParticles.IMPACT.get(), c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 3, .3, .3, .3, 0);
                StandCombat.sound(level, c, ModSounds.PUNCH_HEAVY.get(), 1.6f, 0.75f);
                StandCombat.shake(level, c, 1.0f, 12.0);
            }
        }
    }
}
