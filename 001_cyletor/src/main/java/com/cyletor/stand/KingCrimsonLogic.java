/*
 * Runs the King Crimson stand on the server with the same start and tick split: start checks and
 * does instant work per slot, and tick acts on fixed tick counts. StandData carries the shared
 * state. ultTicks > 0 marks Erase and is read by isErasing, ultTick and intercept, while buffTicks
 * > 0 keeps Epitaph ready until one hit uses it up. Erase links EraseZones.begin in start, the
 * per-tick crowd control in ultTick, the blanket cancel in intercept, and the cleanup in ultEnd.
 */
package com.cyletor.stand;

import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/** King Crimson: barrage, dash-and-impale, Epitaph (one dodge that counters the
 *  attacker from behind), a blood line that blinds and weakens a target, a
 *  short teleport along the look direction, and Erase (~16.75s in which the
 *  user cannot be hurt and players inside the erase zone are held in place). */
public final class KingCrimsonLogic implements StandLogic, DefensiveStand {
    /**
     * Single shared instance used by callers.
     */
    public static final KingCrimsonLogic INSTANCE = new KingCrimsonLogic();

    /**
     * Also sets the length of the effect applied at the start of Erase, which lasts five ticks
     * longer and is removed in ultEnd.
     */
    public static final int ERASE_TICKS = 335;
    /**
     * 160 ticks of Epitaph readiness, unless a hit uses it up first.
     */
    public static final int EPITAPH_TICKS = 8 * 20;
    /**
     * Maximum teleport distance passed to teleportLook in slot 4.
     */
    public static final double TIME_SKIP_RANGE = 18;

    private static void wipeSound(ServerPlayer p) {
        p.m_9236_().m_6263_(p, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.KC_SKIP_WIPE.get(), SoundSource.PLAYERS, 1.2f, 1f);
    }

    // ---- ult ----

    public static boolean isErasing(ServerPlayer p) {
        // Requires the King Crimson type as well, so another stand's running ult never counts as
        // erasing.
        StandData d = StandCapability.get(p);
        return d.type == StandType.KING_CRIMSON && d.ultTicks > 0;
    }

    // ---- start ----

    @Override
    public boolean start(ServerPlayer p, StandData d, int slot) {
        if (slot == 6) return ExtraSkills.start(p, d);
        switch (slot) {
            case 0 -> { // Punches
                StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 1f, 0.85f);
                return true;
            }
            case 1 -> { // dash and impale
                // The result is discarded and the dash always starts; tick picks its target again
                // at 4.8 blocks.
                StandCombat.closestInFront(p, 6.0, 0.5);
                return true; // dash runs in tick
            }
            case 2 -> { // Epitaph
                // Opens the dodge window; intercept zeroes it on the first living attacker.
                d.buffTicks = EPITAPH_TICKS;
                StandCombat.sound(p, ModSounds.KC_EPITAPH.get(), 1.2f, 1f);
                return true;
            }
            case 3 -> { // blood line: needs a target in sight
                // Starts only with a living target within 16 blocks. Tick raycasts again on tick
                // 6, so the target may have changed or gone by then.
                return StandTargeting.raycastLiving(p, 16) != null;
            }
            case 4 -> { // teleport along the look direction
                wipeSound(p);
                return true;
            }
            case 5 -> { // Erase
                // ultTicks > 0 makes intercept cancel all damage for the whole Erase.
                d.ultTicks = ERASE_TICKS;
                Cutscenes.ult(p, Cutscenes.KING_CRIMSON);
                EraseZones.begin(p);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, ERASE_TICKS + 5, 0, false, false, false));
                wipeSound(p);
                p.m_9236_().m_6263_(p, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        ModSounds.KC_ERASE_THEME.get(), SoundSource.PLAYERS, 2.5f, 1f);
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
            case 0 -> { // barrage: hit everything in front every other tick
                Vec3 look = p.m_20154_();
                Vec3 f = StandCombat.frontPoint(p, 1.9);
                lvl.m_8767_(ModParticles.SPEED_LINE.get(), f.f_82479_, f.f_82480_, f.f_82481_,
                        2, 0.45, 0.45, 0.45, 0.02);
                StandCombat.deflectProjectiles(p, 3.5);
                if (t % 2 == 0) {
                    boolean any = false;
                    for (LivingEntity e : StandCombat.targetsInFront(p, 3.7, 0.5)) {
                        // Hits of 1.45 each, with knockback 0.05 along the look direction, land on
                        // even ticks only.
                        StandCombat.hit(p, e, StandCombat.stand(p), 1.45f, look.m_82490_(0.05), true);
                        any = true;
                    }
                    StandCombat.sound(lvl, f,
                            any ? ModSounds.PUNCH_LIGHT.get() : ModSounds.BARRAGE_WHOOSH.get(),
                            any ? 0.9f : 0.35f, 0.75f + p.m_217043_().m_188501_() * 0.25f);
                }
            }
            case 1 -> {
                if (t == 6) { // dash forward
                    // Replaces velocity with the horizontal look direction at speed 1.25 and a 0.1
                    // lift.
                    Vec3 dir = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
                    p.m_20256_(dir.m_82490_(1.25).m_82520_(0, 0.1, 0));
                    p.f_19864_ = true;
                    StandCombat.sound(p, ModSounds.BARRAGE_WHOOSH.get(), 1f, 0.6f);
                }
                if (t == 10) { // impale the closest foe in front, then brake
                    // Four ticks after the dash, the closest foe within 4.8 takes 13 damage and an
                    // 80-tick effect at amplifier 1. Effects are placed at the foe's box center,
                    // or at the front point when nothing was hit.
                    LivingEntity e = StandCombat.closestInFront(p, 4.8, 0.5);
                    Vec3 f = StandCombat.frontPoint(p, 2.0);
                    if (e != null) {
                        StandCombat.hit(p, e, StandCombat.stand(p), 13f,
                                p.m_20154_().m_82490_(0.9).m_82520_(0, 0.25, 0), true);
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 1));
                        f = e.m_20191_().m_82399_();
                        lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                                f.f_82479_, f.f_82480_, f.f_82481_, 40, 0.3, 0.3, 0.3, 0.3);
                    }
                    lvl.m_8767_(ModParticles.IMPACT.get(), f.f_82479_, f.f_82480_, f.f_82481_,
                            2, 0.2, 0.2, 0.2, 0);
                    StandCombat.sound(lvl, f, ModSounds.KC_IMPALE.get(), 1.4f, 1f);
                    StandCombat.shake(lvl, f, 1.1f, 10);
                    // Braking keeps only 20% of the current velocity, so the dash stops at the
                    // foe.
                    p.m_20256_(p.m_20184_().m_82490_(0.2));
                    p.f_19864_ = true;
                }
            }
            case 3 -> {
                if (t == 6) {
                    LivingEntity e = StandTargeting.raycastLiving(p, 16);
                    if (e != null) {
                        // particle line from eye to eye
                        Vec3 a = p.m_146892_();
                        Vec3 b = e.m_146892_();
                        // Spawns 13 points at steps of 1/12 from the user's eye to the target's
                        // eye; i = 6 is the midpoint.
                        for (int i = 0; i <= 12; i++) {
                            Vec3 q = a.m_165921_(b, i / 12.0);
                            lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                                    q.f_82479_, q.f_82480_, q.f_82481_, 3, 0.05, 0.05, 0.05, 0.05);
                        }
                        // Deals 3 damage with zero knockback, adds two 100-tick effects, clears a
                        // mob's target, and sends a player victim an effect packet carrying 100.
                        StandCombat.hit(p, e, StandCombat.stand(p), 3f, Vec3.f_82478_, true);
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0));
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
                        if (e instanceof Mob m) m.m_6710_(null);
                        StandCombat.sound(lvl, e.m_20182_(), ModSounds.BLOOD_SPLASH.get(), 1.2f, 1f);
                        if (e instanceof ServerPlayer victim) {
                            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> victim),
                                    new S2CFx(S2CFx.BLOOD_SCREEN, 0, 0, 0, 100f, victim.m_19879_()));
                        }
                    }
                }
            }
            case 4 -> {
                if (t == 10) {
                    // Teleports along the look direction up to 18 blocks on tick 10, then adds a
                    // 60-tick effect.
                    StandTargeting.teleportLook(p, TIME_SKIP_RANGE, 9, null);
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false, true));
                }
            }
        }
    }

    /** While Erase runs, mobs targeting the user lose their target and players
     *  inside erase zones are held in place. */
    @Override
    public void ultTick(ServerPlayer p, StandData d) {
        ServerLevel lvl = p.m_284548_();

        // On every fifth ultTicks value, mobs within the 48-grown box whose m_5448_ is the user
        // lose their target and have their navigation stopped.
        if (d.ultTicks % 5 == 0) {
            // every mob targeting the user is pulled off in one sweep
            for (Mob m : lvl.m_6443_(Mob.class,
                    p.m_20191_().m_82400_(48), m -> m.m_5448_() == p)) {
                m.m_6710_(null);
                m.m_21573_().m_26573_();
            }
        }

        for (ServerPlayer o : lvl.m_6907_()) {
            if (o != p && EraseZones.inside(o)) {
                // Refreshed each tick with a 5-tick duration at amplifier 9, so it holds only
                // while the player stays inside a zone.
                o.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false, false));
                // Zeroes horizontal velocity and caps vertical velocity at 0, so held players can
                // fall but cannot rise or move sideways.
                o.m_20334_(0, Math.min(0, o.m_20184_().f_82480_), 0);
                o.f_19864_ = true;
            }
        }
        p.f_19789_ = 0;
    }

    @Override
    public void ultEnd(ServerPlayer p, StandData d) {
        ServerLevel lvl = p.m_284548_();
        // Closes the zones opened in start and removes the effect that start applied.
        EraseZones.end(p);
        p.m_21195_(MobEffects.f_19609_);
        // brief Slow Falling, and the end effect for nearby players
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 80, 1, false, false, true));
        for (ServerPlayer sp : lvl.m_6907_()) {
            // Sends the end effect to players within 64 blocks, compared as a squared distance of
            // 4096.
            if (sp.m_20280_(p) < 64 * 64)
                JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new S2CFx(S2CFx.ERASE_SHATTER, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                                1f, p.m_19879_()));
        }
    }

    // ---- defense ----

    /** Erase = total invulnerability; Epitaph = one-hit dodge that counters. */
    @Override
    public boolean intercept(ServerPlayer user, StandData d, DamageSource src, float amount) {
        // While Erase runs, every damage source is cancelled, before Epitaph is even checked.
        if (d.ultTicks > 0) return true; // nothing touches the user during Erase
        Entity atk = src.m_7639_();
        if (d.buffTicks > 0 && atk instanceof LivingEntity attacker && attacker != user) {
            // Zeroing buffTicks first means only one hit per Epitaph is dodged.
            d.buffTicks = 0;
            ServerLevel level = user.m_284548_();
            // dest lies along back from the attacker, at half the attacker's width plus 1.1; a
            // width of 0.6 gives 1.4 blocks.
            Vec3 back = Vec3.m_82498_(0, attacker.m_146908_()).m_82541_();
            Vec3 dest = attacker.m_20182_().m_82546_(back.m_82490_(attacker.m_20205_() * 0.5 + 1.1));
            // Moves only if the m_45756_ check passes for the user's box shifted to dest;
            // otherwise the user stays put but the counter still lands.
            if (level.m_45756_(user, user.m_20191_().m_82383_(dest.m_82546_(user.m_20182_())))) {
                float yaw = attacker.m_146908_();
                // Takes the attacker's yaw while keeping the user's own pitch.
                user.f_8906_.m_9774_(dest.f_82479_, dest.f_82480_, dest.f_82481_, yaw, user.m_146909_());
            }
            // The counter deals 7 damage, with knockback along back scaled to 0.8 plus 0.3 upward.
            StandCombat.hit(user, attacker, StandCombat.stand(user), 7f,
                    back.m_82490_(0.8).m_82520_(0, 0.3, 0), true);
            level.m_8767_(ModParticles.IMPACT.get(), attacker.m_20185_(), attacker.m_20227_(0.6),
                    attacker.m_20189_(), 2, 0.2, 0.2, 0.2, 0);
            StandCombat.sound(user, ModSounds.KC_TIME_SKIP.get(), 1.2f, 1.1f);
            StandCombat.fxTracking(user, new S2CFx(S2CFx.TIME_SKIP, user.m_20185_(),
                    user.m_20186_(), user.m_20189_(), 1f, user.m_19879_()));
            // Syncs after the buffTicks change so the client sees that Epitaph has been used.
            StandCapability.sync(user);
            return true; // the one-hit dodge spent the attack
        }
        // Without Erase or a ready Epitaph, the damage passes through.
        return false;
    }
}
