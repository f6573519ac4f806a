/*
 * Runs the Killer Queen stand on the server. start decides for each slot whether an ability begins
 * and does any instant work; tick then runs the timed effects on fixed tick counts. A per-player
 * bomb map connects slot 1, which arms a bomb, to slot 4, which detonates it. Arming overwrites
 * any earlier bomb, and detonating removes the entry before the blast. The public blast method
 * applies radius-scaled damage, knockback, optional block breaking and effects, and is used both
 * by detonation and by the Bites The Dust counter in intercept.
 */
package com.cyletor.stand;

import com.cyletor.JojoConfig;
import com.cyletor.entity.CoinBombEntity;
import com.cyletor.entity.SheerHeartAttackEntity;
import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Killer Queen: barrage, touch bomb on an entity or block, Sheer Heart Attack
 *  (summon / recall), coin bomb, detonation and Bites The Dust. */
public final class KillerQueenLogic implements StandLogic, DefensiveStand {
    /**
     * Single shared instance; the private constructor prevents any others.
     */
    public static final KillerQueenLogic INSTANCE = new KillerQueenLogic();
    private KillerQueenLogic() {}

    /**
     * Reach in blocks for the touch bomb, used both by the entity raycast and by the block clip in
     * slot 1.
     */
    public static final double TOUCH_RANGE = 4.5;

    // ---- bomb tracking (slot 1: arm, slot 4: detonate) ----
    private record Bomb(ResourceKey<Level> dim, int entityId, @Nullable BlockPos block) {}
    /**
     * Holds at most one pending bomb per player, because put overwrites. Entries stay until
     * detonate, forget or clear removes them.
     */
    private static final Map<UUID, Bomb> BOMBS = new HashMap<>();
    /**
     * Sends the marker effect only to the bomber, carrying the marked position and the entity id,
     * which is -1 for a block bomb.
     */
    private static void mark(ServerPlayer p, Vec3 at, int entityId) {
        JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new S2CFx(S2CFx.KQ_MARK, at.f_82479_, at.f_82480_, at.f_82481_, 1.0f, entityId));
    }

    /**
     * Full hit on a bombed entity; block bombs use 14 and the Bites The Dust counter uses 16.
     */
    public static final float DETONATE_DAMAGE = 20f;

    // ---- selection predicate ----
    public static boolean hasBomb(ServerPlayer p) {
        // True from arming until detonate, forget or clear removes the entry, so slot 4 can only
        // start while a bomb is pending.
        return BOMBS.containsKey(p.m_20148_());
    }


    // ---- start ----

    @Override
    public boolean start(ServerPlayer p, StandData d, int slot) {
        // Slot 6 is routed to ExtraSkills before the switch, so it never reaches the stand's own
        // cases.
        if (slot == 6) return ExtraSkills.start(p, d);
        switch (slot) {
            case 0 -> { // Punches (melee barrage)
                StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 1f, 1.05f);
                return true;
            }
            case 1 -> { // touch bomb: mark the foe in sight
                // An entity in reach takes priority, and the block clip below runs only when no
                // entity is hit.
                LivingEntity foe = StandTargeting.raycastLiving(p, TOUCH_RANGE);
                ServerLevel lvl = p.m_284548_();
                if (foe != null) {
                    // Stores the entity id rather than the entity, so it is looked up again at
                    // detonation. If the entity is gone by then, the bomb is spent without a
                    // blast.
                    BOMBS.put(p.m_20148_(), new Bomb(lvl.m_46472_(), foe.m_19879_(), null));
                    // Places the marker at 60% of the foe's height, for example 1.08 above the
                    // feet for a height of 1.8.
                    mark(p, foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.6, 0), foe.m_19879_());
                    return true;
                }
                // else mark the block in sight
                Vec3 eye = p.m_146892_();
                // Clips from the eye out to TOUCH_RANGE along the look direction, using block
                // outline shapes and ignoring fluids.
                BlockHitResult hr = lvl.m_45547_(new ClipContext(eye,
                        eye.m_82549_(p.m_20154_().m_82490_(TOUCH_RANGE)),
                        ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
                // A miss returns false, so the ability does not start and any previously armed
                // bomb is kept.
                if (hr.m_6662_() != HitResult.Type.BLOCK) return false;
                // An entity id of -1 marks this as a block bomb, because detonate checks entityId
                // >= 0 before falling back to the block.
                BOMBS.put(p.m_20148_(), new Bomb(lvl.m_46472_(), -1, hr.m_82425_()));
                mark(p, hr.m_82450_(), -1);
                return true;
            }
            case 2 -> { // SHA: summon out front, or recall if already out
                // Finds this player's Sheer Heart Attacks in the player's box grown by 128,
                // matched by owner id.
                List<SheerHeartAttackEntity> out = p.m_284548_().m_6443_(
                        SheerHeartAttackEntity.class, p.m_20191_().m_82400_(128),
                        s -> p.m_20148_().equals(s.getOwnerId()));
                if (!out.isEmpty()) {
                    out.forEach(SheerHeartAttackEntity::recall);
                    // Returning false means no tick runs, so nothing is spawned. ignoresCooldown
                    // repeats this same search so that a recall costs no cooldown.
                    return false; // tucked back
                }
                // spawned in tick
                return true;
            }
            case 3 -> { // coin bomb
                return true; // coin is flicked in tick
            }
            case 4 -> { // detonate: needs an armed bomb
                // Starting without a pending bomb is refused. detonate also tolerates a missing
                // entry.
                if (!BOMBS.containsKey(p.m_20148_())) return false;
                return true;
            }
            case 5 -> { // Bites The Dust
                if (BitesTheDust.armed(p)) {
                    // already armed → second use triggers it
                    BitesTheDust.trigger(p);
                    return false;
                }
                BitesTheDust.arm(p);
                Cutscenes.ult(p, Cutscenes.KILLER_QUEEN);
                // That is 600 ticks of armed time before ultEnd fires the trigger.
                d.ultTicks = BitesTheDust.ARMED_TICKS; // triggered by ultEnd if never tripped
                return true;
            }
        }
        return false;
    }

    // ---- tick ----

    @Override
    public void tick(ServerPlayer p, StandData d, int slot, int t) {
        if (slot == 6) {
            ExtraSkills.tick(p, d, t);
            return;
        }
        ServerLevel lvl = p.m_284548_();
        switch (slot) {
            // Particles and projectile deflection run every tick, while hits of 1.3 each land only
            // on even ticks.
            case 0 -> { // barrage: hit everything in front every other tick
                Vec3 look = p.m_20154_();
                Vec3 f = StandCombat.frontPoint(p, 1.9);
                lvl.m_8767_(ModParticles.SPEED_LINE.get(), f.f_82479_, f.f_82480_, f.f_82481_,
                        2, 0.45, 0.45, 0.45, 0.02);
                StandCombat.deflectProjectiles(p, 3.5);
                if (t % 2 == 0) {
                    boolean any = false;
                    for (LivingEntity e : StandCombat.targetsInFront(p, 3.7, 0.5)) {
                        StandCombat.hit(p, e, StandCombat.stand(p), 1.3f, look.m_82490_(0.06), true);
                        any = true;
                    }
                    // Plays the louder punch sound when at least one target was hit, and otherwise
                    // a quiet whoosh with a randomized pitch.
                    StandCombat.sound(lvl, f,
                            any ? ModSounds.PUNCH_LIGHT.get() : ModSounds.BARRAGE_WHOOSH.get(),
                            any ? 0.9f : 0.35f, 0.9f + p.m_217043_().m_188501_() * 0.3f);
                }
            }
            case 1 -> {
                // Only a sound; the bomb itself was already stored in start.
                if (t == 6) StandCombat.sound(p, ModSounds.KQ_BOMB_SET.get(), 1f, 1f);
            }
            case 2 -> { // spawn SHA beside the player, slightly in front
                if (t == 9) {
                    // side is a 0.6-long vector from yaw minus 90. The spawn point is the feet,
                    // plus the look direction scaled by (1,0,1), normalized and scaled to 1.2,
                    // plus side.
                    Vec3 side = Vec3.m_82498_(0, p.m_146908_() - 90).m_82490_(0.6);
                    Vec3 at = p.m_20182_().m_82549_(p.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(1.2))
                            .m_82549_(side);
                    SheerHeartAttackEntity sha = new SheerHeartAttackEntity(lvl, p, at);
                    lvl.m_7967_(sha);
                    StandCombat.sound(lvl, at, ModSounds.SHA_LOOK.get(), 1.2f, 1f);
                    lvl.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                            8, 0.2, 0.1, 0.2, 0.02);
                }
            }
            case 3 -> { // flick the coin bomb
                // The coin is created and launched on tick 5 from the player's current pitch and
                // yaw.
                if (t == 5) {
                    CoinBombEntity coin = new CoinBombEntity(lvl, p);
                    coin.m_37251_(p, p.m_146909_(), p.m_146908_(), 0f, 1.6f, 0.4f);
                    lvl.m_7967_(coin);
                    StandCombat.sound(p, ModSounds.COIN_FLICK.get(), 1f, 1f);
                }
            }
            case 4 -> {
                if (t == 6) StandCombat.sound(p, ModSounds.KQ_CLICK.get(), 1.2f, 1f);
                // The click sound plays two ticks before the detonation on tick 8.
                if (t == 8) detonate(p);
            }
        }
    }

    /** Detonates the player's bomb on the marked entity or block. */
    private static void detonate(ServerPlayer p) {
        // Removing the entry first consumes the bomb even when the level or the target can no
        // longer be resolved.
        Bomb b = BOMBS.remove(p.m_20148_());
        if (b == null) return;
        // Resolves the level stored at arming, not the player's current one, so the blast happens
        // where the bomb was placed.
        ServerLevel lvl = p.f_8924_.m_129880_(b.dim());
        if (lvl == null) return;
        if (b.entityId() >= 0) {
            // The id must still resolve to a LivingEntity that passes the m_6084_ check; otherwise
            // nothing explodes.
            if (lvl.m_6815_(b.entityId()) instanceof LivingEntity e && e.m_6084_()) {
                // Centered at half the target's height with radius 3.2; entity bombs never break
                // blocks.
                blast(p, lvl, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), DETONATE_DAMAGE, 3.2, e, false);
            }
        } else if (b.block() != null) {
            // Block bombs deal 14 with radius 3.6, have no main target, and may break blocks.
            blast(p, lvl, Vec3.m_82512_(b.block()), 14f, 3.6, null, true);
        }
    }

    /** scaled AoE damage attributed to KQ, knockback away from the center */
    public static void blast(@Nullable ServerPlayer owner, ServerLevel lvl, Vec3 at, float damage, double radius,
                              @Nullable LivingEntity main, boolean breakBlocks) {
        // The main target takes the full damage, with knockback pointing horizontally away from
        // the owner, scaled to 0.9, plus 0.45 upward.
        if (main != null && owner != null) { // full-damage hit on the bombed entity
            Vec3 k = main.m_20182_().m_82546_(owner.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(0.9).m_82520_(0, 0.45, 0);
            StandCombat.hit(owner, main, StandCombat.stand(owner), damage, k, true);
        }
        // The box is a cube with half-size radius; the dist check below trims it to a sphere.
        AABB box = new AABB(at, at).m_82400_(radius);
        for (LivingEntity e : lvl.m_6443_(LivingEntity.class, box,
                e -> e != main && e != owner && e.m_6084_())) {
            double dist = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82554_(at);
            if (dist > radius) continue;
            // f falls from 1 at the center to 0 at the edge. For radius 3.2 and dist 1.6, f is
            // 0.5, so 20 damage gives 20*0.6*0.5+2 = 8. Knockback is then 0.9 horizontally and 0.4
            // upward. Even at the edge every target takes at least 2.
            float f = (float) (1 - dist / radius);
            Vec3 k = e.m_20182_().m_82546_(at).m_82542_(1, 0, 1).m_82541_()
                    .m_82490_(0.4 + f).m_82520_(0, 0.25 + 0.3 * f, 0);
            if (owner != null) {
                // With an owner, targets refused by canHit are skipped entirely, including their
                // knockback.
                if (!StandCombat.canHit(owner, e)) continue;
                StandCombat.hit(owner, e, StandCombat.stand(owner), damage * 0.6f * f + 2f, k, true);
            } else { // no owner: plain explosion damage
                // Without an owner, damage and knockback are applied directly, with no stand
                // attribution.
                e.m_6469_(lvl.m_269111_().m_269036_(null, null), damage * 0.6f * f + 2f);
                e.m_20256_(e.m_20184_().m_82549_(k));
                e.f_19864_ = true;
            }
        }
        // Block breaking needs both the caller's flag and the griefing config option.
        if (breakBlocks && JojoConfig.STAND_GRIEFING.get()) {
            BlockPos c = BlockPos.m_274446_(at);
            int r = 1;
            // With r = 1 the scan covers the 3x3x3 cube around the center, narrowed by the 2.2
            // check.
            for (BlockPos bp : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r))) {
                if (bp.m_123331_(c) > 2.2) continue;
                BlockState st = lvl.m_8055_(bp);
                // Skips states that pass the m_60795_ check and any whose m_60800_ value is
                // negative or above 30.
                if (st.m_60795_() || st.m_60800_(lvl, bp) < 0 || st.m_60800_(lvl, bp) > 30) continue;
                lvl.m_46953_(bp, true, owner);
            }
        }
        lvl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                ModSounds.KQ_EXPLOSION.get(), SoundSource.PLAYERS, 3.2f, 0.95f + lvl.f_46441_.m_188501_() * 0.1f);
        lvl.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.4, 0.4, 0.4, 0);
        // The effect packet carries the radius and the main target's id, or -1 when there is none.
        S2CFx fx = new S2CFx(S2CFx.KQ_BLAST, at.f_82479_, at.f_82480_, at.f_82481_,
                (float) radius, main == null ? -1 : main.m_19879_());
        // Sent only to players in this level within 96 blocks, compared as a squared distance of
        // 9216.
        for (ServerPlayer sp : lvl.m_6907_()) {
            if (sp.m_20182_().m_82557_(at) < 96 * 96) JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), fx);
        }
        StandCombat.shake(lvl, at, 1.1f, 18);
    }

    // ---- passives / misc ----
    @Override
    public boolean ignoresCooldown(ServerPlayer p, StandData d, int slot) {
        if (slot == 5) return BitesTheDust.armed(p); // triggering isn't a use
        // Repeats start's 128-block owner search: when a Sheer Heart Attack is out, slot 2 is a
        // recall.
        if (slot == 2) return !p.m_284548_().m_6443_(
                SheerHeartAttackEntity.class, p.m_20191_().m_82400_(128),
                s -> p.m_20148_().equals(s.getOwnerId())).isEmpty(); // recalling costs nothing
        return false;
    }

    @Override
    public void ultEnd(ServerPlayer p, StandData d) {
        // Always triggers, so an armed Bites The Dust fires when the ult window runs out even if
        // it was never tripped.
        BitesTheDust.trigger(p);
    }

    // ---- defense ----

    /** KQ is immune to her own damage; while Bites The Dust is armed, attackers are blown up. */
    @Override
    public boolean intercept(ServerPlayer user, StandData d, DamageSource src, float amount) {
        // Damage whose m_7639_ is the user is always cancelled, whether or not Bites The Dust is
        // armed.
        if (src.m_7639_() == user) return true;
        if (BitesTheDust.armed(user)) {
            Entity atk = src.m_7639_();
            // While armed, a living attacker is blasted as the main target with 16 damage and
            // radius 2.4, and no blocks are broken.
            if (atk instanceof LivingEntity le && le != user && le.m_6084_()) {
                blast(user, user.m_284548_(), le.m_20182_().m_82520_(0, le.m_20206_() * 0.5, 0),
                        16f, 2.4, le, false);
                return true; // the hit is cancelled
            }
            // Covers damage that has no living attacker, such as environmental damage.
            if (amount >= user.m_21223_()) { // other lethal damage triggers instead
                BitesTheDust.trigger(user);
                return true;
            }
        }
        // Returning false lets the damage through unchanged.
        return false;
    }

    /** Drops the player's pending bomb. */
    public static void forget(ServerPlayer p) {
        // Drops the bomb with no blast.
        BOMBS.remove(p.m_20148_());
    }

    /** Drops all pending bombs. */
    public static void clear() {
        // Empties the map for every player at once.
        BOMBS.clear();
    }
}
