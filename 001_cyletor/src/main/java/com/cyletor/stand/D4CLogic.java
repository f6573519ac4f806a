/*
 * Runs the D4C stand's skills on the server. `start` checks and opens a skill with its sound and
 * effects, then `tick` advances it by elapsed time, and skill 6 goes to ExtraSkills in both. The
 * flag slam passes its target and anchor from `start` to `tick` through SLAMS, keyed by player
 * UUID, so `tick` does nothing for a slam that `start` did not record. Sponge marks are queued in
 * SPONGES by `tick` and advanced only by `tickSponges`, which must be called once per server tick.
 * `st.ultTicks`, set by the ult, gates both `ultTick` and the damage redirect in `intercept`.
 */
package com.cyletor.stand;

import com.cyletor.entity.ParallelCloneEntity;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * D4C stand logic.
 *
 * <p>Skills: a barrage, a teleport behind the target, spawning parallel clones at
 * the user's sides, marking a target with a sponge that slows and damages it, and a
 * flag slam. The Love Train ult pushes nearby entities out of a ring around the user,
 * turns incoming projectiles away and redirects damage taken to the nearest entity.
 */
public final class D4CLogic implements StandLogic, DefensiveStand {

  /**
   * The single shared instance; all mutable state below is static and shared across every player.
   */
  public static final D4CLogic INSTANCE = new D4CLogic();

  /**
   * Ult length stored into `st.ultTicks`: 240 ticks is 12 seconds at the standard 20 ticks per
   * second.
   */
  public static final int LOVE_TRAIN_TICKS = 240;
  /**
   * Base ring radius in blocks; each entity's ring adds half its width, so a body 0.6 wide is
   * pushed to 2.7.
   */
  public static final double LOVE_TRAIN_RADIUS = 2.4;

  /** Sponge mark: keeps a target slowed and periodically damaged for up to 60 ticks. */
  private static final class Sponge {
    /**
     * Held as the player object; `tickSponges` checks it before each periodic and final hit.
     */
    final ServerPlayer owner;
    /**
     * Stored as a UUID and looked up again every tick, so a target that can no longer be found
     * ends the mark.
     */
    final UUID target;
    final ServerLevel level;
    /**
     * Counts `tickSponges` passes; the mark is active for passes 1 through 60 and expires on pass
     * 61.
     */
    int ticks;

    Sponge(ServerPlayer owner, LivingEntity target) {
      this.owner = owner;
      this.target = target.m_20148_();
      // The lookup later runs in the target's own level rather than the owner's; the cast requires
      // a server-side target.
      this.level = (ServerLevel) target.m_9236_();
    }
  }

  /**
   * Marks from all players. Entries are added by skill 3 and removed only by the iterator in
   * `tickSponges`. Several marks on one target run independently and stack.
   */
  private static final List<Sponge> SPONGES = new ArrayList<>();

  /**
   * `targetId` is -1 when nothing was in sight; `point` is then the only anchor.
   */
  private record Slam(int targetId, Vec3 point) {}

  /**
   * One pending slam per player; starting a new slam overwrites an unfinished one.
   */
  private static final Map<UUID, Slam> SLAMS = new HashMap<>();

  /**
   * Tick on which the slam lands; approach runs on ticks up to 6, hold-down on ticks 10 to 16, and
   * the entry is dropped from tick 17.
   */
  public static final int SLAM_HIT = 9;

  @Override
  public boolean start(ServerPlayer player, StandData st, int skill) {
    // Skill 6 is routed before the switch, so its index never reaches the D4C cases.
    if (skill == 6) return ExtraSkills.start(player, st);
    switch (skill) {
      case 0 -> { // barrage
        StandCombat.sound(player, ModSounds.BARRAGE_WHOOSH.get(), 1.0f, 1.1f);
        return true;
      }
      case 1 -> { // flag wrap, then teleport behind the target
        StandCombat.sound(player, ModSounds.FLAG_WRAP.get(), 1.2f, 1.0f);
        StandCombat.fxTracking(player, new S2CFx(S2CFx.FLAG_WRAP, player.m_20185_(), player.m_20186_(), player.m_20189_(), 12, player.m_19879_()));
        return true;
      }
      case 2 -> { // parallel clones
        StandCombat.sound(player, ModSounds.FLAG_WRAP.get(), 1.0f, 0.9f);
        return true;
      }
      case 3 -> { // sponge mark: needs a target in sight
        // Rejects the skill when nothing is within 14 blocks; `tick` raycasts again at time 7, so
        // the mark may land on a different target or on none.
        return StandTargeting.raycastLiving(player, 14) != null;
      }
      case 4 -> { // flag slam
        LivingEntity tgt = StandTargeting.raycastLiving(player, 6);
        // With no target in sight, slam a fixed spot straight ahead.
        Vec3 anchor = tgt != null ? tgt.m_20182_()
            : player.m_20182_().m_82549_(Vec3.m_82498_(0, player.m_146908_()).m_82490_(2.4));
        // Must be stored before the first `tick`, because `flagSlam` returns at once without an
        // entry.
        SLAMS.put(player.m_20148_(), new Slam(tgt == null ? -1 : tgt.m_19879_(), anchor));
        StandCombat.sound(player, ModSounds.FLAG_WRAP.get(), 1.3f, 0.75f);
        StandCombat.fxTracking(player, new S2CFx(S2CFx.FLAG_SLAM, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, tgt == null ? -1 : tgt.m_19879_(), player.m_19879_()));
        return true;
      }
      case 5 -> { // ult: Love Train
        // Both `ultTick` and `intercept` read this counter; nothing in this class decrements it.
        st.ultTicks = LOVE_TRAIN_TICKS;
        Cutscenes.ult(player, Cutscenes.D4C);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.LOVE_TRAIN.get(), SoundSource.PLAYERS, 3.0f, 1.0f);
        return true;
      }
    }
    // Any unknown skill index is refused.
    return false;
  }

  @Override
  public void tick(ServerPlayer player, StandData st, int skill, int time) {
    if (skill == 6) { ExtraSkills.tick(player, st, time); return; }
    ServerLevel sl = player.m_284548_();
    switch (skill) {
      case 0 -> { // barrage
        Vec3 dir = player.m_20154_();
        Vec3 f = StandCombat.frontPoint(player, 1.9);
        sl.m_8767_(ModParticles.SPEED_LINE.get(), f.f_82479_, f.f_82480_, f.f_82481_, 2, 0.45, 0.45, 0.45, 0.02);
        StandCombat.deflectProjectiles(player, 3.5);
        // Damage and sound run on even ticks only, so each target in the cone takes 10 hits of
        // 1.25 per 20 ticks. Particles and deflection run every tick.
        if (time % 2 == 0) {
          boolean hit = false;
          for (LivingEntity e : StandCombat.targetsInFront(player, 3.7, 0.5)) {
            StandCombat.hit(player, e, StandCombat.stand(player), 1.25f, dir.m_82490_(0.06), true);
            hit = true;
          }
          // Louder punch sound when anything was hit. Pitch is randomised between 0.95 and 1.25.
          StandCombat.sound(sl, f, hit ? ModSounds.PUNCH_LIGHT.get() : ModSounds.BARRAGE_WHOOSH.get(),
              hit ? 0.9f : 0.35f, 0.95f + player.m_217043_().m_188501_() * 0.3f);
        }
      }
      case 1 -> { // teleport behind the target
        if (time == 10) {
          // A single teleport, fired only on tick 10 of the skill.
          StandTargeting.teleportBehind(player, 22, 5, ModSounds.D4C_DOJYAAN.get(), false);
          sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 25, 0.4, 0.8, 0.4, 0.05);
        }
      }
      case 2 -> { // parallel clones at both sides
        if (time == 10) {
          // Counts this owner's existing clones within 64 blocks to enforce the cap below.
          var clones = sl.m_6443_(ParallelCloneEntity.class, player.m_20191_().m_82400_(64),
              c -> player.m_20148_().equals(c.getOwnerId()));
          // Spawn up to two, keeping at most three of this owner's clones within 64 blocks.
          for (int i = 0; i < Math.min(2, 3 - clones.size()); i++) {
            // Clone 0 goes 1.8 blocks out at yaw +90 and clone 1 at yaw -90. With two clones
            // already present, min(2, 1) = 1, so only the +90 side spawns. With three or more, the
            // loop never runs.
            Vec3 off = Vec3.m_82498_(0, player.m_146908_() + (i == 0 ? 90 : -90)).m_82490_(1.8);
            Vec3 at = player.m_20182_().m_82549_(off);
            var clone = new ParallelCloneEntity(sl, player, at);
            sl.m_7967_(clone);
            StandCombat.fxTracking(clone, new S2CFx(S2CFx.FLAG_WRAP, at.f_82479_, at.f_82480_, at.f_82481_, 14, clone.m_19879_()));
            sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 20, 0.3, 0.8, 0.3, 0.04);
          }
          StandCombat.sound(player, ModSounds.D4C_DOJYAAN.get(), 1.2f, 0.95f);
        }
      }
      case 3 -> { // place the sponge mark on the target in sight
        if (time == 7) {
          // If the target left sight since `start`, nothing is placed, even though the skill was
          // accepted.
          LivingEntity tgt = StandTargeting.raycastLiving(player, 14);
          if (tgt != null) {
            SPONGES.add(new Sponge(player, tgt));
            StandCombat.sound(sl, tgt.m_20182_(), ModSounds.D4C_DOJYAAN.get(), 1.2f, 0.8f);
            // The effect runs 60 ticks, matching the sponge lifetime.
            StandCombat.fxTracking(tgt, new S2CFx(S2CFx.MENGER, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(), 60, tgt.m_19879_()));
          }
        }
      }
      case 4 -> flagSlam(player, sl, time);
    }
  }

  /** Flag slam: close in on the target, hit the area at SLAM_HIT, then hold the victim down. */
  private static void flagSlam(ServerPlayer player, ServerLevel sl, int time) {
    Slam slam = SLAMS.get(player.m_20148_());
    if (slam == null) return;
    // The target counts only while its id still resolves to a living entity that passes the check;
    // otherwise the slam falls back to the stored point.
    LivingEntity tgt = slam.targetId() >= 0 && sl.m_6815_(slam.targetId()) instanceof LivingEntity le && le.m_6084_() ? le : null;
    // follow the target's current position while it lives
    Vec3 base = tgt != null ? tgt.m_20182_() : slam.point();

    // Approach: move the user toward the target until within striking distance.
    if (time <= 6 && tgt != null) {
      Vec3 toward = base.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
      double d = toward.m_82553_();
      if (d > 3.0) {
        // Speed ramps with distance: d = 4 gives (4 - 2.6) / 3 ≈ 0.47, and from about 4.7 blocks
        // it caps at 0.7. The pull stops inside 3 blocks, and vertical velocity is kept.
        Vec3 v = toward.m_82541_().m_82490_(Math.min(0.7, (d - 2.6) / 3.0));
        player.m_20334_(v.f_82479_, player.m_20184_().f_82480_, v.f_82481_);
        player.f_19864_ = true;
      }
    }

    // Sound plays at tick 4, ahead of the impact at SLAM_HIT.
    if (time == 4) StandCombat.sound(sl, base, ModSounds.FLAG_SLAM.get(), 1.4f, 1.0f);

    // Impact: damage, knock down and slow everything in a box around the point.
    if (time == SLAM_HIT) {
      Vec3 toward = base.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
      // When the user stands on the base point horizontally, the direction falls back to facing
      // yaw.
      Vec3 fwd = toward.m_82556_() < 1e-4 ? Vec3.m_82498_(0, player.m_146908_()) : toward.m_82541_();
      // The box is 2.6 wide. Growing by 1.1 and shifting up by 0.9 makes it span from 0.2 below
      // the base to 2.0 above it.
      AABB box = new AABB(base, base).m_82377_(1.3, 1.1, 1.3).m_82386_(0, 0.9, 0);
      for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, en -> StandCombat.canHit(player, en))) {
        // Knockback drives victims 0.25 forward and 0.3 downward.
        StandCombat.hit(player, e, StandCombat.stand(player), 10.0f, fwd.m_82490_(0.25).m_82520_(0, -0.3, 0), true);
        // Applies the same effect as the sponge mark, for 40 ticks at amplifier 3.
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
      }
      sl.m_8767_(ParticleTypes.f_123796_, base.f_82479_, base.f_82480_ + 0.1, base.f_82481_, 18, 0.8, 0.05, 0.8, 0.06);
      sl.m_8767_(ModParticles.IMPACT.get(), base.f_82479_, base.f_82480_ + 1.0, base.f_82481_, 3, 0.3, 0.3, 0.3, 0);
      StandCombat.shake(sl, base, 0.8f, 10);
    }
    // After the hit, stop the victim's horizontal movement and keep it from rising.
    if (SLAM_HIT < time && time < SLAM_HIT + 8 && tgt != null) {
      // Downward velocity is kept and upward velocity is zeroed, so the victim cannot rise.
      tgt.m_20334_(0, Math.min(0, tgt.m_20184_().f_82480_), 0);
      tgt.f_19864_ = true;
    }
    if (time >= SLAM_HIT + 8) SLAMS.remove(player.m_20148_());
  }

  /** Sponge marks: slow and periodically hurt the target for 60 ticks, then a final hit. */
  public static void tickSponges(MinecraftServer server) {
    if (SPONGES.isEmpty()) return;
    Iterator<Sponge> it = SPONGES.iterator();
    while (it.hasNext()) {
      Sponge sp = it.next();
      // The counter is incremented before the check, so the mark's first pass is 1.
      sp.ticks++;
      Entity e = sp.level.m_8791_(sp.target);
      // The mark ends when the lookup fails, the entity is not living or fails the check, or 60
      // passes have elapsed.
      boolean alive = e instanceof LivingEntity le && le.m_6084_() && sp.ticks <= 60;
      if (alive) {
        LivingEntity le = (LivingEntity) e;
        // Reapplied every pass with a 10-tick duration, so the effect lapses shortly after the
        // mark ends.
        le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));
        if (sp.ticks % 4 == 0) {
          sp.level.m_8767_(ModParticles.MENGER.get(), le.m_20185_(), le.m_20227_(0.5), le.m_20189_(), 6, 0.35, 0.6, 0.35, 0.05);
        }
        // Hits land on passes 12, 24, 36, 48 and 60, for five hits of 2.5, and are skipped while
        // the owner fails the check.
        if (sp.ticks % 12 == 0 && sp.owner.m_6084_()) {
          StandCombat.hit(sp.owner, le, StandCombat.stand(sp.owner), 2.5f, Vec3.f_82478_, true);
          StandCombat.sound(sp.level, le.m_20182_(), ModSounds.MENGER.get(), 0.8f, 1.0f + sp.level.f_46441_.m_188501_() * 0.3f);
        }
      } else {
        // expired: one final hit if the target and owner are still alive
        if (e instanceof LivingEntity le && le.m_6084_() && sp.owner.m_6084_()) {
          StandCombat.hit(sp.owner, le, StandCombat.stand(sp.owner), 8.0f, Vec3.f_82478_, true);
          sp.level.m_8767_(ModParticles.MENGER.get(), le.m_20185_(), le.m_20227_(0.5), le.m_20189_(), 40, 0.5, 0.7, 0.5, 0.15);
          StandCombat.sound(sp.level, le.m_20182_(), ModSounds.MENGER.get(), 1.5f, 0.8f);
        }
        // Removes expired marks and marks whose target is gone, whether or not the final hit
        // landed.
        it.remove();
      }
    }
  }

  @Override
  public void ultTick(ServerPlayer player, StandData st) {
    ServerLevel sl = player.m_284548_();
    // Pulses once every 20 ticks of the ult counter. Only Enemy entities and mobs whose m_5448_ is
    // the user are hit.
    if (st.ultTicks % 20 == 0) { // damage nearby hostiles and mobs targeting the user
      for (LivingEntity e : sl.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(8),
          e -> StandCombat.canHit(player, e) && (e instanceof Enemy || (e instanceof Mob m && m.m_5448_() == player)))) {
        StandCombat.hit(player, e, StandCombat.stand(player), 1.5f, Vec3.f_82478_, true);
        sl.m_8767_(ParticleTypes.f_123810_, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 4, 0.2, 0.3, 0.2, 0.02);
      }
    }
    Vec3 c = player.m_20182_();
    // Every non-projectile entity near the user (except items, XP orbs, own clones
    // and the user's vehicle mates) is pushed out to the edge of the ring.
    for (Entity e : sl.m_6249_(player, player.m_20191_().m_82377_(LOVE_TRAIN_RADIUS + 1.5, 3.0, LOVE_TRAIN_RADIUS + 1.5),
        e -> e.m_6084_() && !e.m_5833_() && !(e instanceof Projectile)
            && !e.m_20365_(player)
            && !(e instanceof ParallelCloneEntity pcl && player.m_20148_().equals(pcl.getOwnerId()))
            && !(e instanceof ItemEntity) && !(e instanceof ExperienceOrb))) {
      Vec3 off = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
      double dist = off.m_82553_();
      double radius = LOVE_TRAIN_RADIUS + e.m_20205_() * 0.5; // wide bodies are pushed further out
      // Entities already outside their ring, or more than 3 blocks above or below the user, are
      // left alone.
      if (dist >= radius || Math.abs(e.m_20186_() - c.f_82480_) > 3.0) continue;
      // An entity at the exact centre has no direction of its own, so it is pushed along the
      // user's yaw.
      Vec3 out = dist < 1e-3 ? Vec3.m_82498_(0, player.m_146908_()) : off.m_82490_(1 / dist);
      // Placed exactly on its ring: a body 0.6 wide standing 1.0 block away moves to 2.7 blocks
      // from the centre.
      e.m_6034_(c.f_82479_ + out.f_82479_ * radius, e.m_20186_(), c.f_82481_ + out.f_82481_ * radius);
      // Outward speed is 0.7, and vertical speed is at least 0.15, so pushed entities hop
      // slightly.
      e.m_20334_(out.f_82479_ * 0.7, Math.max(0.15, e.m_20184_().f_82480_), out.f_82481_ * 0.7);
      e.f_19864_ = true;
      // Server players also get their new position and current rotation applied through f_8906_.
      if (e instanceof ServerPlayer sp) sp.f_8906_.m_9774_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
      // occasional effect and sound where the ring meets the entity
      if (e.f_19797_ % 6 == 0) {
        Vec3 hit = c.m_82549_(out.m_82490_(LOVE_TRAIN_RADIUS)).m_82520_(0, e.m_20206_() * 0.5, 0);
        StandCombat.fxTracking(player, new S2CFx(S2CFx.LOVE_REPEL, hit.f_82479_, hit.f_82480_, hit.f_82481_, 1, player.m_19879_()));
        StandCombat.sound(sl, hit, ModSounds.LOVE_TRAIN_DEFLECT.get(), 0.6f, 1.4f + sl.f_46441_.m_188501_() * 0.3f);
      }
    }
    // projectiles heading toward the user are turned away
    for (var pr : sl.m_6443_(Projectile.class,
        player.m_20191_().m_82400_(LOVE_TRAIN_RADIUS + 2.5), x -> x.m_19749_() != player)) {
      Vec3 v = pr.m_20184_();
      // Direction is measured from a point 1 block above the user's feet.
      Vec3 away = pr.m_20182_().m_82546_(c.m_82520_(0, 1, 0));
      double d = away.m_82553_();
      away = d < 1e-3 ? new Vec3(0, 1, 0) : away.m_82490_(1 / d);
      // Only projectiles within 4 blocks whose velocity points toward that point, giving a
      // negative dot product, are turned.
      if (d < 4.0 && v.m_82526_(away) < 0) {
        // New speed is 70% of the old speed, with a floor of 0.4; a speed of 2.0 becomes 1.4.
        pr.m_20256_(away.m_82490_(Math.max(0.4, v.m_82553_() * 0.7)));
        pr.f_19864_ = true;
        Vec3 dp = pr.m_20182_();
        StandCombat.fxTracking(player, new S2CFx(S2CFx.LOVE_REPEL, dp.f_82479_, dp.f_82480_, dp.f_82481_, 1, player.m_19879_()));
        StandCombat.sound(sl, dp, ModSounds.LOVE_TRAIN_DEFLECT.get(), 0.7f, 1.3f);
      }
    }
    if (st.ultTicks % 3 == 0) {
      sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), 2, 0.6, 0.1, 0.6, 0.06);
    }
  }

  @Override
  public void ultEnd(ServerPlayer player, StandData st) {
    StandCombat.sound(player, ModSounds.STAND_DISMISS.get(), 1.0f, 1.4f);
  }

  /** During the ult, damage is redirected and always blocked; otherwise a 12% chance to block a hit from an entity while summoned. */
  @Override
  public boolean intercept(ServerPlayer p, StandData st, DamageSource src, float amount) {
    ServerLevel sl = p.m_284548_();
    if (st.ultTicks > 0) {
      // redirect the damage to the nearest living entity within 24 blocks
      Entity attacker = src.m_7639_();
      // Search limit as squared distance: 24 × 24 = 576.
      LivingEntity nearest = null; double bd = 24.0 * 24.0;
      for (LivingEntity le : sl.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(24),
          x -> x != p && x.m_6084_() && !(x instanceof ParallelCloneEntity pc && p.m_20148_().equals(pc.getOwnerId())))) {
        // Halving the attacker's squared distance favours it: an attacker at 6 blocks scores 18,
        // beating a bystander at 5 blocks, who scores 25.
        double dd = le.m_20280_(p) * (le == attacker ? 0.5 : 1.0); // the attacker counts as closer
        if (dd < bd) { bd = dd; nearest = le; }
      }
      // With no candidate or zero damage, nothing is redirected, but the hit is still cancelled
      // below.
      if (nearest != null && amount > 0) {
        // The field is reset before the call, on the premise that it would otherwise let the
        // redirected damage be ignored.
        nearest.f_19802_ = 0; // clear invulnerability frames so the redirected damage lands
        nearest.m_6469_(StandCombat.stand(p), amount);
        StandCombat.fxTracking(p, new S2CFx(S2CFx.LOVE_BEAM, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 1, nearest.m_19879_()));
      }
      StandCombat.sound(p, ModSounds.LOVE_TRAIN_DEFLECT.get(), 1.0f, 1.0f);
      // During the ult every hit on the user is blocked.
      return true;
    }
    // Outside the ult, the 12% block applies only while the stand is summoned and the source has
    // an `m_7639_` entity.
    if (st.summoned && p.m_217043_().m_188501_() < 0.12f && src.m_7639_() != null) {
      sl.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 8, 0.3, 0.5, 0.3, 0.05);
      StandCombat.sound(p, ModSounds.FLAG_WRAP.get(), 0.5f, 1.6f);
      return true;
    }
    return false;
  }
}
