/*
 * Runs the server-side abilities of The World stand, one slot at a time, through start, per-tick
 * calls and end. Slot 6 goes entirely to ExtraSkills. The road roller slot records its aim point
 * in ROLLER_TARGET at start, reads it when it drops the roller at t=6 and clears it in end.
 * barrageTick and throwKnives are static helpers, also used by TheWorldAuLogic.
 */
package com.cyletor.stand;

import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.RoadRollerEntity;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;
import com.cyletor.timestop.TimeStopManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The World — server-side ability logic for every slot.
 */
public final class TheWorldLogic implements StandLogic {

    /**
     * Single shared instance; the only state is the static ROLLER_TARGET map.
     */
    public static final TheWorldLogic INSTANCE = new TheWorldLogic();

    /** Caster → aimed road roller point (from start until the drop). */
    private static final Map<UUID, Vec3> ROLLER_TARGET = new HashMap<>();

    @Override
    public boolean start(ServerPlayer p, StandData d, int slot) {
        // Checked before the switch, so slot 6 never reaches this class's own slot code.
        if (slot == 6) return ExtraSkills.start(p, d);  // extra skill slot -> ExtraSkills
        switch (slot) {
            case 0 -> { // barrage
                StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 1.0f, 1.0f);
                // Effect 4 with value 0 goes with the barrage start; slot 3 sends 3 and the ult
                // sends 5.
                StandCombat.fxTracking(p, new S2CFx(S2CFx.SHOUT, 0, 0, 0, 0, p.m_19879_()));
                return true;
            }
            case 1, 2 -> { // heavy/light handled in tick
                return true;
            }
            case 3 -> { // road roller: pick a point and leap toward it
                // A living entity within 16 wins. Otherwise the block hit within 9 is used if it
                // lies closer than 8.5 to the eye, else a point 6 blocks ahead on the ground
                // plane.
                LivingEntity target = StandTargeting.raycastLiving(p, 16.0);
                Vec3 at;
                if (target != null) at = target.m_20182_();
                else {
                    Vec3 hit = StandTargeting.raycastBlock(p, 9.0);
                    Vec3 flat = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
                    at = hit.m_82554_(p.m_146892_()) < 8.5 ? hit : p.m_20182_().m_82549_(flat.m_82490_(6));
                }
                ROLLER_TARGET.put(p.m_20148_(), at);
                // leap: horizontal speed scaled to the distance (capped at 14) plus an upward pop
                Vec3 to = at.m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                double dist = Math.min(14, to.m_82553_());
                // Speed is distance / 11: an 11-block gap gives 1.0, and 14 or more gives about
                // 1.27. Offsets of 0.01 or less give no horizontal speed rather than normalising a
                // near-zero vector.
                Vec3 launch = dist > 0.01 ? to.m_82541_().m_82490_(dist / 11.0) : Vec3.f_82478_;
                p.m_20334_(launch.f_82479_, 1.15, launch.f_82481_);
                // Marked dirty so the client applies the leap at once.
                p.f_19864_ = true;
                p.f_19789_ = 0;
                StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 1.0f, 0.7f);
                return true;
            }
            case 4 -> { // blink — handled in tick
                return true;
            }
            case 5 -> { // ult: time stop
                if (TimeStopManager.start(p)) {
                    Cutscenes.ult(p, Cutscenes.THE_WORLD);
                    StandCombat.fxTracking(p, new S2CFx(S2CFx.SHOUT, 0, 0, 0, 5, p.m_19879_()));
                    return true;
                }
                return false;
            }
        }
        // Any unlisted slot fails to start.
        return false;
    }

    @Override
    public void tick(ServerPlayer p, StandData d, int slot, int t) {
        // Returns right after delegating, so no other slot code runs for slot 6.
        if (slot == 6) { ExtraSkills.tick(p, d, t); return; }
        ServerLevel level = p.m_284548_();
        switch (slot) {
            case 0 -> barrageTick(p, level, t);
            case 1 -> { // heavy punch: lands at t=12
                if (t == 6) StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 0.8f, 0.6f);
                if (t == 12) {
                    Vec3 look = p.m_20154_();
                    boolean any = false;
                    // Each target takes 12 damage, pushed 2.4 along the full look vector plus 0.45
                    // of lift.
                    for (LivingEntity e : StandCombat.targetsInFront(p, 4.4, 0.6)) {
                        StandCombat.hit(p, e, StandCombat.stand(p), 12f,
                                look.m_82490_(2.4).m_82520_(0, 0.45, 0), true);
                        level.m_8767_(ParticleTypes.f_123813_,
                                e.m_20185_(), e.m_20227_(0.5), e.m_20189_(), 2, 0.2, 0.2, 0.2, 0);
                        any = true;
                    }
                    Vec3 front = StandCombat.frontPoint(p, 2.2);
                    level.m_8767_(ModParticles.IMPACT.get(),
                            front.f_82479_, front.f_82480_, front.f_82481_, 3, 0.2, 0.2, 0.2, 0);
                    level.m_8767_(ParticleTypes.f_123766_, front.f_82479_, front.f_82480_, front.f_82481_, 1, 0, 0, 0, 0);
                    StandCombat.sound(level, front, ModSounds.PUNCH_HEAVY.get(), 1.4f, any ? 0.9f : 1.2f);
                    StandCombat.shake(level, front, any ? 1.2f : 0.5f, 12);
                }
            }
            case 2 -> { // knife volley: 5 knives
                if (t == 8) throwKnives(p, level, 5, 0, 2.3f, 4.5f, false);
            }
            case 3 -> { // road roller: dropped 9 blocks above the aimed point at t=6
                // f_19789_ is zeroed on every tick of this slot, not just when the roller drops.
                p.f_19789_ = 0;
                if (t == 6) {
                    // If no point was stored, falls back to 6 blocks along the full look vector,
                    // vertical part included, unlike the flat fallback in start.
                    Vec3 at = ROLLER_TARGET.getOrDefault(p.m_20148_(),
                            p.m_20182_().m_82549_(p.m_20154_().m_82490_(6)));
                    // The roller appears 9 blocks above the aimed point, and its fall sound plays
                    // there.
                    double y = at.f_82480_ + 9;
                    RoadRollerEntity roller = new RoadRollerEntity(level, p, at.f_82479_, y, at.f_82481_);
                    roller.m_146922_(p.m_146908_());
                    level.m_7967_(roller);
                    // A 40-tick effect for the caster when the roller drops.
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 40, 0, false, false, false));
                    StandCombat.sound(level, new Vec3(at.f_82479_, y, at.f_82481_),
                            ModSounds.ROAD_ROLLER_FALL.get(), 3.0f, 1.0f);
                    StandCombat.fxTracking(p, new S2CFx(S2CFx.SHOUT, 0, 0, 0, 3, p.m_19879_()));
                }
            }
            case 4 -> { // blink behind the target at t=2
                // Only the t=2 call blinks; the 24-block reach is handled by StandTargeting.
                if (t == 2) StandTargeting.blinkBehind(p, 24.0);
            }
        }
    }

    /** Shared barrage tick (also used by TheWorldAuLogic). */
    static void barrageTick(ServerPlayer p, ServerLevel level, int t) {
        // Runs every tick: speed-line particles and projectile deflection within 3.5. Hits land
        // only on even ticks.
        Vec3 look = p.m_20154_();
        Vec3 front = StandCombat.frontPoint(p, 1.9);
        level.m_8767_(ModParticles.SPEED_LINE.get(),
                front.f_82479_, front.f_82480_, front.f_82481_, 2, 0.45, 0.45, 0.45, 0.02);
        StandCombat.deflectProjectiles(p, 3.5);
        if (t % 2 == 0) {
            boolean any = false;
            for (LivingEntity e : StandCombat.targetsInFront(p, 3.7, 0.5)) {
                // Each even tick deals 1.35 damage with a tiny push of 0.06 along the look, to
                // keep targets in reach.
                StandCombat.hit(p, e, StandCombat.stand(p), 1.35f, look.m_82490_(0.06), true);
                any = true;
            }
            StandCombat.sound(level, front,
                    any ? ModSounds.PUNCH_LIGHT.get() : ModSounds.BARRAGE_WHOOSH.get(),
                    any ? 0.9f : 0.35f, 0.85f + p.m_217043_().m_188501_() * 0.35f);
        }
    }

    @Override
    public void end(ServerPlayer p, StandData d, int slot) {
        // Runs once when the barrage ends: a 4.5-damage hit with 1.5 of push and 0.35 of lift.
        if (slot == 0) { // barrage finisher
            ServerLevel level = p.m_284548_();
            Vec3 look = p.m_20154_();
            for (LivingEntity e : StandCombat.targetsInFront(p, 4.0, 0.5))
                StandCombat.hit(p, e, StandCombat.stand(p), 4.5f,
                        look.m_82490_(1.5).m_82520_(0, 0.35, 0), true);
            Vec3 front = StandCombat.frontPoint(p, 2.0);
            StandCombat.sound(level, front, ModSounds.PUNCH_HEAVY.get(), 1.1f, 1.1f);
            level.m_8767_(ModParticles.IMPACT.get(),
                    front.f_82479_, front.f_82480_, front.f_82481_, 2, 0.2, 0.2, 0.2, 0);
            StandCombat.shake(level, front, 0.5f, 8);
        }
        // Ending slot 3 drops the aim point, so the next road roller cannot reuse a stale one.
        if (slot == 3) ROLLER_TARGET.remove(p.m_20148_());
    }

    /** Throws a fan of knives along the look direction. */
    public static void throwKnives(ServerPlayer p, ServerLevel level, int count,
                                   float spreadDeg, float speed, float damage, boolean accelerated) {
        // A spread of zero or below means the default 9° between knives.
        float fan = spreadDeg > 0 ? spreadDeg : 9f;
        boolean stopped = TimeStopManager.isFrozenLevel(level);
        for (int i = 0; i < count; i++) {
            // Centres the fan on the look. With 5 knives the offsets are -18, -9, 0, 9 and 18, and
            // a single knife gets 0.
            float off = (i - (count - 1) / 2f) * fan;
            KnifeEntity knife = new KnifeEntity(level, p, damage, accelerated);
            knife.m_6034_(p.m_20185_(), p.m_20188_() - 0.15, p.m_20189_());
            // The outer knives are pitched slightly lower, by |off| * 0.15, so the 18° knives get
            // 2.7 more.
            knife.m_37251_(p, p.m_146909_() + Math.abs(off) * 0.15f, p.m_146908_() + off, 0,
                    speed, 0.5f);
            // In a frozen level every knife gets a stop budget of 3 before it is spawned.
            if (stopped) knife.setStopBudget(3);
            level.m_7967_(knife);
        }
        // One sound per volley, pitched up to 1.4 for accelerated knives.
        StandCombat.sound(p, ModSounds.KNIFE_THROW.get(), 1.0f, accelerated ? 1.4f : 1.0f);
    }
}
