/*
 * Runs the Made in Heaven stand's skills by slot number. start decides whether a skill begins and
 * plays its opening sound or effect, tick runs it each tick with t as the skill's tick count, end
 * applies finishers and cleanup, and passive grants movement effects. Slot 6 goes entirely to
 * ExtraSkills. The dash passes state from start to dashTick to end through DASH_HITS. The leap
 * does all its work inside start and reports false when no teleport takes place.
 */
package com.cyletor.stand;

import com.cyletor.mih.AccelerationManager;
import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Made in Heaven: barrage, chop, knife throw, dash, leap and the Acceleration ultimate.
 * Slot 6 is handled by {@link ExtraSkills}.
 */
public final class MadeInHeavenLogic implements StandLogic {
    public static final MadeInHeavenLogic INSTANCE = new MadeInHeavenLogic();
    /** Entities already hit by each player's current dash. */
    private static final Map<UUID, IntOpenHashSet> DASH_HITS = new HashMap<>();

    @Override
    public boolean start(ServerPlayer p, StandData d, int slot) {
        // Slot 6 is checked before the switch so ExtraSkills handles its start instead of the
        // default case rejecting it.
        if (slot == 6) return ExtraSkills.start(p, d);
        switch (slot) {
            case 0 -> { StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 1f, 1.4f); return true; } // Barrage
            case 1 -> { // Chop
                StandCombat.closestInFront(p, 5.5, 0.55);
                return true;
            }
            // Always accepted; the knives leave on tick 4 of tick's slot 2.
            case 2 -> { return true; } // Knife throw: handled in tick
            case 3 -> { // Dash
                // A fresh set per dash, so entities hit by an earlier dash can be hit again.
                DASH_HITS.put(p.m_20148_(), new IntOpenHashSet());
                StandCombat.sound(p, ModSounds.MIH_DASH.get(), 1.2f, 1.0f);
                StandCombat.fxTracking(p, new S2CFx(S2CFx.DASH_TRAIL, 0, 0, 0, 14f, p.m_19879_()));
                return true;
            }
            case 4 -> { return leap(p); } // Leap
            case 5 -> { // Acceleration
                // The ultimate only starts, with its cutscene and effect, when
                // AccelerationManager.start accepts the player; otherwise start returns false.
                if (AccelerationManager.start(p)) {
                    Cutscenes.ult(p, Cutscenes.MADE_IN_HEAVEN);
                    StandCombat.fxTracking(p, new S2CFx(S2CFx.SHOUT, 0, 0, 0, 6f, p.m_19879_()));
                    return true;
                }
                return false;
            }
            default -> { return false; }
        }
    }

    @Override
    public void tick(ServerPlayer p, StandData d, int slot, int t) {
        // Returns right away so ExtraSkills' tick is the only handler for slot 6.
        if (slot == 6) { ExtraSkills.tick(p, d, t); return; }
        ServerLevel lvl = p.m_284548_();
        switch (slot) {
            case 0 -> { // Barrage: light hits in front, deflecting projectiles
                Vec3 look = p.m_20154_();
                Vec3 c = StandCombat.frontPoint(p, 1.9);
                lvl.m_8767_(ModParticles.SPEED_LINE.get(), c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.5, 0.5, 0.5,
                        0.03);
                StandCombat.deflectProjectiles(p, 3.5);
                boolean any = false;
                // Every target in the cone is hit each tick with a small 0.04 push along the look,
                // so the barrage lands many light hits rather than one strong one.
                for (LivingEntity e : StandCombat.targetsInFront(p, 3.7, 0.5)) {
                    StandCombat.hit(p, e, StandCombat.stand(p), 0.85f, look.m_82490_(0.04), true);
                    any = true;
                }
                // The sound plays every other tick: a punch at volume 0.8 if anything was hit this
                // tick, otherwise a quiet whoosh at 0.3, with pitch randomized between 1.2 and
                // 1.6.
                if (t % 2 == 0) {
                    StandCombat.sound(lvl, c, any ? ModSounds.PUNCH_LIGHT.get() : ModSounds.BARRAGE_WHOOSH.get(),
                            any ? 0.8f : 0.3f, 1.2f + p.m_217043_().m_188501_() * 0.4f);
                }
            }
            case 1 -> { // Chop: heavy hit on the closest target in front
                // The chop resolves once, on tick 7. Its search reach of 4.8 is shorter than the
                // 5.5 used in start.
                if (t == 7) {
                    LivingEntity e = StandCombat.closestInFront(p, 4.8, 0.55);
                    Vec3 c = StandCombat.frontPoint(p, 2.0);
                    if (e != null) {
                        StandCombat.hit(p, e, StandCombat.stand(p), 14f,
                                p.m_20154_().m_82490_(0.6).m_82520_(0, 0.2, 0), true);
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 70, 1));
                        // On a hit the effects move from the front point to the center of the
                        // target's box; on a miss the dust, sound and shake still play 2 blocks
                        // ahead.
                        c = e.m_20191_().m_82399_();
                        lvl.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 25, 0.3, 0.4, 0.3,
                                0.4);
                    }
                    lvl.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.3, 0.1, 0.3, 0);
                    StandCombat.sound(lvl, c, ModSounds.MIH_CHOP.get(), 1.3f, 1.0f);
                    StandCombat.shake(lvl, c, 0.6f, 8.0);
                }
            }
            case 2 -> { // Knife throw
                // Reuses TheWorldLogic's knife volley with 3 knives, fired once on tick 4.
                if (t == 4) TheWorldLogic.throwKnives(p, lvl, 3, 4.0f, 4.4f, 6.5f, true);
            }
            case 3 -> dashTick(p, lvl, t);
            default -> {}
        }
    }

    /** Teleports toward the look direction: onto the hit block, or to the end of the range. */
    private static boolean leap(ServerPlayer p) {
        ServerLevel lvl = p.m_284548_();
        boolean accel = AccelerationManager.isUser(p);
        // The reach is 96 blocks while the player is an AccelerationManager user, otherwise 40.
        double range = accel ? 96.0 : 40.0;
        Vec3 eye = p.m_146892_();
        Vec3 raw = p.m_20154_();
        // The vertical part of the look is clamped to -0.7..0.12 and the horizontal part, taken
        // from the yaw, is scaled to keep unit length, so the leap cannot aim steeply up or
        // straight down. For example, looking straight up (0, 1, 0) becomes a direction with y 0.12.
        double y = Mth.m_14008_(raw.f_82480_, -0.7, 0.12), h = Math.sqrt(1 - y * y), yaw = Math.toRadians(p.m_146908_());
        Vec3 look = new Vec3(-Math.sin(yaw) * h, y, Math.cos(yaw) * h);
        BlockHitResult bh = lvl.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        Vec3 to;
        // On a block hit the landing cell is the one above the block when its top face was hit,
        // otherwise the neighbor on the struck face, centered on x and z.
        if (bh.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hit = bh.m_82425_();
            BlockPos stand = hit.m_7494_();
            if (bh.m_82434_() != Direction.UP) stand = hit.m_121945_(bh.m_82434_());
            to = new Vec3(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5);
            // move up at most 4 blocks until the player fits
            for (int i = 0; ; i++) {
                // Checks whether the player's box, moved to the candidate spot, is free. If not,
                // it steps up one block, at most 4 times. If the spot risen 4 blocks is still
                // blocked, the leap is refused.
                if (lvl.m_45756_(p, p.m_20191_().m_82383_(to.m_82546_(p.m_20182_())))) break;
                if (i == 4) return false;
                to = to.m_82520_(0, 1, 0);
            }
        } else {
            // No block in reach: the end of the ray, lowered by p.m_20192_() because the ray
            // starts at the eye.
            to = eye.m_82549_(look.m_82490_(range)).m_82520_(0, -p.m_20192_(), 0);
        }
        // The target may rise at most 8 blocks above the player's current y.
        if (to.f_82480_ > p.m_20186_() + 8) to = new Vec3(to.f_82479_, p.m_20186_() + 8, to.f_82481_);
        // Squared distance below 9 means under 3 blocks. The leap is refused and start returns
        // false, so nothing moves and no effect plays.
        if (to.m_82557_(p.m_20182_()) < 9.0) return false;
        Vec3 from = p.m_20182_();
        // Teleports the player at the same yaw and pitch, then leaves a small 0.4 push along the
        // clamped look.
        p.f_8906_.m_9774_(to.f_82479_, to.f_82480_, to.f_82481_, p.m_146908_(), p.m_146909_());
        p.f_19789_ = 0;
        p.m_20256_(look.m_82490_(0.4));
        p.f_19864_ = true;
        S2CFx fx = new S2CFx(S2CFx.HEAVEN_LEAP, from.f_82479_, from.f_82480_, from.f_82481_, (float) to.m_82554_(from),
                p.m_19879_());
        // send to players within 128 blocks of either end
        for (ServerPlayer sp : lvl.m_6907_()) {
            // 16384 is 128 squared. Players near either end get the effect, even if they are far
            // from the other end.
            if (sp.m_20182_().m_82557_(from) < 16384.0 || sp.m_20182_().m_82557_(to) < 16384.0) {
                JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), fx);
            }
        }
        // The dash sound plays at both ends, lower-pitched at the departure and higher at the
        // arrival.
        lvl.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, ModSounds.MIH_DASH.get(),
                SoundSource.PLAYERS, 1.4f, 0.7f);
        lvl.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, ModSounds.MIH_DASH.get(),
                SoundSource.PLAYERS, 1.4f, 1.2f);
        lvl.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + 0.1, to.f_82481_, 14, 0.6, 0.05, 0.6, 0.06);
        return true;
    }

    /** Dash forward, hitting each entity in the path once. */
    private void dashTick(ServerPlayer p, ServerLevel lvl, int t) {
        // Cleared every dash tick, including the braking tick.
        p.f_19789_ = 0;
        Vec3 look = p.m_20154_();
        // Ticks up to 8 drive the player at 2.1 blocks per tick along the look, with the vertical
        // part clamped to ±0.3. Tick 9 brakes. Later ticks do nothing.
        if (t <= 8) {
            Vec3 dir = new Vec3(look.f_82479_, Math.max(-0.3, Math.min(0.3, look.f_82480_)), look.f_82481_)
                    .m_82541_();
            p.m_20256_(dir.m_82490_(2.1));
            p.f_19864_ = true;
            lvl.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 3, 0.3, 0.5, 0.3,
                    0.01);
            // computeIfAbsent covers a tick that runs without a set from start, so the lookup
            // never yields null.
            IntOpenHashSet hits = DASH_HITS.computeIfAbsent(p.m_20148_(), u -> new IntOpenHashSet());
            // The search box is the player's box grown by 1.6 and stretched over this tick's
            // 2.1-block motion, so entities passed through mid-tick are still found.
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                    p.m_20191_().m_82400_(1.6).m_82369_(dir.m_82490_(2.1)), e2 -> StandCombat.canHit(p, e2))) {
                // add returns false for an id already in the set, so each entity takes the 9
                // damage once per dash.
                if (hits.add(e.m_19879_())) {
                    // The knockback runs sideways to the dash, randomly left or right, with a
                    // slight lift, so targets are flung out of the path.
                    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_)
                            .m_82490_(p.m_217043_().m_188499_() ? 0.9 : -0.9).m_82520_(0, 0.35 * 0.9, 0);
                    StandCombat.hit(p, e, StandCombat.stand(p), 9f, side, true);
                    StandCombat.sound(lvl, e.m_20182_(), ModSounds.MIH_CHOP.get(), 1f, 1.3f);
                }
            }
        } else if (t == 9) {
            // Keeps 15% of the current velocity, ending the dash without a sudden stop.
            p.m_20256_(p.m_20184_().m_82490_(0.15));
            p.f_19864_ = true;
        }
    }

    @Override
    public void end(ServerPlayer p, StandData d, int slot) {
        // When the barrage ends, one 4-damage hit with a strong forward and upward push lands on
        // everything in a slightly longer cone.
        if (slot == 0) {
            // barrage finisher: a launching punch
            ServerLevel lvl = p.m_284548_();
            for (LivingEntity e : StandCombat.targetsInFront(p, 4.0, 0.5)) {
                StandCombat.hit(p, e, StandCombat.stand(p), 4f, p.m_20154_().m_82490_(1.3).m_82520_(0, 0.3, 0),
                        true);
            }
            Vec3 c = StandCombat.frontPoint(p, 2.0);
            StandCombat.sound(lvl, c, ModSounds.PUNCH_HEAVY.get(), 1f, 1.3f);
        }
        // Dropping the set on end stops the map from growing by one entry per dash.
        if (slot == 3) DASH_HITS.remove(p.m_20148_());
    }

    @Override
    public void passive(ServerPlayer p, StandData d) {
        // Runs every 10 ticks. The buff effects last 15 ticks and the summoned one 25, so each
        // renewal comes before the last one runs out.
        if (p.f_19797_ % 10 != 0) return;
        if (AccelerationManager.isUser(p)) return; // no effects while accelerating
        // A positive buffTicks takes precedence over being summoned; the two sets of effects never
        // apply together.
        if (d.buffTicks > 0) {
            // buff active: strong movement effects
            p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 15, 5, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 15, 2, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 15, 1, false, false, true));
        } else if (d.summoned) {
            // summoned: a light effect
            p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 25, 1, false, false, true));
        }
    }
}
