/*
 * Finds teleport destinations for a player by casting rays from the eye position along the look
 * vector, first for a hittable living entity and then for blocks. Candidate spots are checked by
 * `free`, which shifts the player's own bounding box to the spot and asks the level about it.
 * `teleportBehind` tries a spot behind the target, then one block higher, then walks back along
 * the look line. `teleportLook` hands off to it when an entity is in sight, and otherwise searches
 * back from the ray's end across several heights. Both then move the player through its
 * connection, zero `f_19789_`, play sounds at both ends and send an `S2CFx` to tracking clients.
 */
package com.cyletor.stand;

import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModSounds;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Raycast + safe-landing helpers for teleport skills. */
public final class StandTargeting {

    /** First hittable living entity along the look ray, stopping at blocks; null if none. */
    public static LivingEntity raycastLiving(Player p, double range) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        BlockHitResult block = p.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // When the ray hits a block, the entity search is cut off at the hit point, so entities
        // behind walls are not returned.
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        // The search box is built from the player's box and the eye-to-end vector, grown by 1, so
        // entities near the ray line are considered.
        AABB box = p.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1);
        // Only living entities that `StandCombat.canHit` allows for this player pass the filter.
        EntityHitResult ehr = ProjectileUtil.m_37304_(p.m_9236_(), p, eye, end, box,
                e -> e instanceof LivingEntity le && StandCombat.canHit(p, le));
        return ehr != null && ehr.m_82443_() instanceof LivingEntity le ? le : null;
    }

    /** First solid block along the look ray; falls back to max range point. */
    public static Vec3 raycastBlock(Player p, double range) {
        Vec3 eye = p.m_146892_();
        BlockHitResult block = p.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(p.m_20154_().m_82490_(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The hit location is returned for both hits and misses, so this never yields null.
        return block.m_82450_();
    }

    /**
     * Offsetting the current box by `pos` minus the current position gives the box the player
     * would occupy standing at `pos`; the level check is run on that box.
     */
    private static boolean free(Player p, Vec3 pos) {
        return p.m_9236_().m_45756_(p, p.m_20191_().m_82383_(pos.m_82546_(p.m_20182_())));
    }

    /**
     * Blink: appears behind the target entity in view if one is reachable, otherwise along the look
     * ray (stepping back from the first hit wall to find room). Faces the target when there is one.
     */
    public static boolean blinkBehind(ServerPlayer p, double range) {
        // Blink uses effect kind 1, the `TIMESTOP_BLINK` sound and portal particles at both ends.
        return teleportBehind(p, range, 1, ModSounds.TIMESTOP_BLINK.get(), true);
    }

    /** Shared engine for the blink-family teleports. */
    public static boolean teleportBehind(ServerPlayer p, double range, int fxKind, net.minecraft.sounds.SoundEvent sfx, boolean portal) {
        ServerLevel sl = p.m_284548_();
        LivingEntity target = raycastLiving(p, range);
        Vec3 dest = null;
        if (target != null) {
            // The unit vector comes from the target's yaw with zero pitch, so the offset is
            // horizontal. For a target width of 0.6, the candidate is 0.3 + 1.1 = 1.4 blocks
            // opposite that direction.
            Vec3 back = Vec3.m_82498_(0, target.m_146908_()).m_82541_();
            Vec3 cand = target.m_20182_().m_82546_(back.m_82490_(target.m_20205_() * 0.5 + 1.1)); // behind the entity
            if (free(p, cand)) dest = cand;
            else if (free(p, cand.m_82520_(0, 1, 0))) dest = cand.m_82520_(0, 1, 0); // one block higher if obstructed
        }
        // This fallback casts a fixed 10-block ray, not `range`, and offsets from the feet
        // position rather than the eye.
        if (dest == null) { // block / fallback: step back from the first wall until there's room
            Vec3 look = p.m_20154_();
            Vec3 hit = raycastBlock(p, 10);
            // The search starts 0.8 short of the wall and steps back 0.5 while above 1. For a hit
            // 6 blocks away it tries 5.2, 4.7, … 1.2, which is nine spots.
            double d = hit.m_82554_(p.m_146892_()) - 0.8;
            for (; d > 1D; d -= 0.5) {
                Vec3 cand = p.m_20182_().m_82520_(look.f_82479_ * d, look.f_82480_ * d, look.f_82481_ * d);
                if (free(p, cand)) { dest = cand; break; }
            }
        }
        // Nothing has been moved or played yet when no spot is found.
        if (dest == null) return false;
        Vec3 from = p.m_20182_();
        if (portal) sl.m_8767_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_ + 1, from.f_82481_, 30, 0.3, 0.6, 0.3, 0.05);
        float yRot = p.m_146908_(), xRot = p.m_146909_();
        if (target != null) { // always face the hit target
            // The direction runs from the eye height at `dest` to the target's eye. Yaw is
            // `atan2(z, x)` in degrees minus 90, so a target straight along +z gives 90 − 90 = 0;
            // pitch is the negated angle above the horizontal distance.
            Vec3 to = target.m_146892_().m_82546_(dest.m_82520_(0, p.m_20192_(), 0));
            yRot = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180F / (float) Math.PI)) - 90F;
            xRot = (float) -(Mth.m_14136_(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * (180F / (float) Math.PI));
        }
        p.f_8906_.m_9774_(dest.f_82479_, dest.f_82480_, dest.f_82481_, yRot, xRot);
        p.m_5616_(yRot);
        // `f_19789_` is zeroed only after the move.
        p.f_19789_ = 0;
        if (portal) sl.m_8767_(ParticleTypes.f_123789_, dest.f_82479_, dest.f_82480_ + 1, dest.f_82481_, 30, 0.3, 0.6, 0.3, 0.05);
        // The arrival sound is pitched 1.2 so the two ends differ.
        if (sfx != null) { StandCombat.sound(sl, from, sfx, 1, 1); StandCombat.sound(sl, dest, sfx, 1, 1.2F); }
        StandCombat.fxTracking(p, new S2CFx(fxKind, dest.f_82479_, dest.f_82480_, dest.f_82481_, 1, p.m_19879_()));
        return true;
    }

    /**
     * A short blink toward where you're aiming (block or air): behind an enemy in the sight line if
     * possible, otherwise up to {@code range} blocks along it. Returns false if no safe landing was
     * found or the landing is too close.
     */
    public static boolean teleportLook(ServerPlayer p, double range, int fxKind, @Nullable net.minecraft.sounds.SoundEvent sfx) {
        // An entity in range first tries `teleportBehind` without portal particles; if that finds
        // no spot, the block search below still runs.
        LivingEntity target = raycastLiving(p, range);
        if (target != null && teleportBehind(p, range, fxKind, sfx, false)) return true;
        ServerLevel sl = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        BlockHitResult hr = sl.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(range)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // Only a `BLOCK` hit counts. Otherwise `end` is the full-range point in the air.
        boolean blocked = hr.m_6662_() == HitResult.Type.BLOCK;
        Vec3 end = blocked ? hr.m_82450_() : eye.m_82549_(look.m_82490_(range));
        Vec3 dest = null;
        double length = end.m_82554_(eye);
        // The loop steps back 0.5 from `end` while `back` stays under the length minus 0.8. For
        // length 5 that is `back` = 0, 0.5, … 4.0, and it stops at the first spot found.
        for (double back = 0; back < length - 0.8 && dest == null; back += 0.5) {
            Vec3 pt = end.m_82546_(look.m_82490_(back));
            // Feet are probed 0.9 below the ray point.
            double footY = pt.f_82480_ - 0.9;
            // A direct hit on a block's top lands right on it; otherwise probe around feet height
            // below the point, trying nearby heights in turn.
            if (blocked && back == 0 && hr.m_82434_() == Direction.UP) footY = pt.f_82480_;
            // Heights are tried nearest first, alternating up and down, and all are snapped to the
            // floored block level.
            for (double dy : new double[]{0, 1, -1, 2, -2}) {
                Vec3 cand = new Vec3(pt.f_82479_, Math.floor(footY) + dy, pt.f_82481_);
                if (free(p, cand)) {
                    // The candidate drops at most three blocks while the spot below stays open, so
                    // a point well above the floor can still land in mid-air.
                    for (int climb = 0; climb < 3 && free(p, cand.m_82492_(0, 1, 0))
                            && sl.m_45756_(p, p.m_20191_().m_82383_(cand.m_82546_(p.m_20182_()))
                            .m_82386_(0, -1, 0)); climb++) cand = cand.m_82492_(0, 1, 0); // settle down onto the floor
                    dest = cand;
                    break;
                }
            }
        }
        // Landings within the 1.5 threshold of the current position are rejected, so a blink into
        // a nearby wall does nothing.
        if (dest == null || dest.m_82557_(p.m_20182_()) < 1.5) return false;
        Vec3 from = p.m_20182_();
        // Unlike `teleportBehind`, the player's current rotation is kept.
        p.f_8906_.m_9774_(dest.f_82479_, dest.f_82480_, dest.f_82481_, p.m_146908_(), p.m_146909_());
        p.f_19789_ = 0;
        if (sfx != null) { StandCombat.sound(sl, from, sfx, 1, 1); StandCombat.sound(sl, dest, sfx, 1, 1.2F); }
        StandCombat.fxTracking(p, new S2CFx(fxKind, dest.f_82479_, dest.f_82480_, dest.f_82481_, 1, p.m_19879_()));
        return true;
    }

    /**
     * Looks an entity up by its numeric id in the given level.
     */
    public static Entity entityById(ServerLevel level, int id) {
        return level.m_6815_(id);
    }

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private StandTargeting() {}
}
