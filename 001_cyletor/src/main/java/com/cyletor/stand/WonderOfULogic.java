/*
 * Runs one stand's actions on the server. start checks a slot and records per-owner state, tick
 * plays each action's timed effects, and end clears that state. The per-owner maps TARGET and
 * COUNTER are keyed by the player's UUID and are shared between those calls and the static hooks
 * onAttacked, held and protectedNow. When an armed counter window catches an attack, trigger moves
 * the attacker to a hold point and adds a Calamity record. tickAll advances each record once per
 * server tick until its scripted hits finish or one of the two parties drops out.
 */
package com.cyletor.stand;

import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Wonder of U stand logic.
 *
 * <p>Covers the slot actions (cane barrage, targeted calamity strikes, a defensive field buff,
 * an invisible teleport, an armed counter window and a pull-and-slam), the passive field that
 * lashes approaching or hostile enemies, and the calamity hold sequence started by the counter.
 */
public final class WonderOfULogic implements StandLogic {

    /**
     * Single shared instance; every piece of state below is static, so the instance itself carries
     * nothing.
     */
    public static final WonderOfULogic INSTANCE = new WonderOfULogic();
    private WonderOfULogic() {}

    /** Length of the calamity hold in ticks. */
    public static final int ULT_LENGTH = 350;
    public static final int PURSUIT_TICKS = 200;

    /**
     * Owner UUID to the integer id of the locked target, written by start for slots 1, 3 and 6,
     * read on every tick and removed in end. Only the id is stored, so a target that is gone by
     * the time of a tick resolves to null and the action does nothing.
     */
    private static final Map<UUID, Integer> TARGET  = new HashMap<>();
    /** Counter standby: owner -> game time when the window closes. */
    private static final Map<UUID, Long>    COUNTER = new HashMap<>();

    // ----- running calamity holds: the attacker is pinned in front of the user while a timed sequence of hits plays out -----
    private static final class Calamity {
        /**
         * hold is fixed once, in trigger. t starts at 0 and tickAll increments it before using it,
         * so the first processed tick is 1.
         */
        final ServerPlayer user; final LivingEntity target; final Vec3 hold; int t;
        Calamity(ServerPlayer u, LivingEntity t, Vec3 h) { user = u; target = t; hold = h; }
    }
    /**
     * Several holds can run at once. tickAll walks this list with an explicit iterator so expired
     * entries can be removed in the same loop.
     */
    private static final List<Calamity> RUNNING = new ArrayList<>();
    /**
     * True only while hit() is dealing damage, so protectedNow returns false for the stand's own
     * blows. The finally block resets it even if the hit throws.
     */
    private static boolean ownHit = false;

    /**
     * Returns false for an unknown slot, and for the targeting slots when nothing is found, in
     * which case no TARGET entry is written.
     */
    @Override
    public boolean start(ServerPlayer p, StandData d, int slot) {
        ServerLevel level = p.m_284548_();
        switch (slot) {
            case 0 -> { //  cane attack: the barrage itself runs in tick
                StandCombat.sound(p, ModSounds.WOU_CANE.get(), 1.0f, 1.0f);
                return true;
            }
            case 1, 3 -> { //  lock a target up to 30 blocks away
                LivingEntity t = target(p, 30.0);
                if (t == null) return false;
                TARGET.put(p.m_20148_(), t.m_19879_());
                return true;
            }
            case 2 -> { //  field buff: attackers take a reactive lash for the
                // field's duration (buffTicks).
                d.buffTicks = 200;
                // passive and onAttacked both act only while buffTicks is above zero, so this
                // value sets how long the field lasts.
                StandCombat.sound(p, ModSounds.WOU_COUNTER.get(), 1.2f, 0.8f);
                StandCombat.sound(p, ModSounds.MENACING.get(), 1.0f, 0.7f);
                inkBurst(level, p.m_20182_(), 30);
                return true;
            }
            case 4 -> { //  teleport along the look direction and turn invisible briefly
                inkBurst(level, p.m_20182_(), 40);
                StandCombat.sound(p, ModSounds.WOU_COUNTER.get(), 1.0f, 1.4f);
                // The position is read again after the teleport, so the first ink burst marks the
                // departure point and the second marks the arrival.
                StandTargeting.teleportLook(p, 14.0, 1, null);
                // The flags after the duration and amplifier 0 are ambient, visible and show-icon,
                // all false.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 30, 0, false, false, false));
                inkBurst(level, p.m_20182_(), 24);
                return true;
            }
            case 5 -> { //  arm the counter window.
                // The window opens; the FIRST attack landed on the user inside it is answered.
                COUNTER.put(p.m_20148_(), level.m_46467_() + 60L);
                StandCombat.sound(p, ModSounds.WOU_COUNTER.get(), 2.0f, 1.0f);
                StandCombat.fxTracking(p, new S2CFx(S2CFx.SHOUT, 0, 0, 0, 3f, p.m_19879_()));
                return true;
            }
            case 6 -> { //  pull-and-slam: lock a target up to 12 blocks away
                LivingEntity t = target(p, 12.0);
                if (t == null) return false;
                TARGET.put(p.m_20148_(), t.m_19879_());
                return true;
            }
            default -> { return false; }
        }
    }

    /**
     * t is the action's own tick count. Each case fires its effects on exact values of t, so a
     * value the count skips never fires.
     */
    @Override
    public void tick(ServerPlayer p, StandData d, int slot, int t) {
        ServerLevel level = p.m_284548_();
        // Resolves the stored id on every tick. The result is null if there is no entry, the id
        // finds no LivingEntity, or that entity fails the m_6084_ check.
        LivingEntity tgt = TARGET.containsKey(p.m_20148_()) && level.m_6815_(TARGET.get(p.m_20148_())) instanceof LivingEntity le && le.m_6084_() ? le : null;
        switch (slot) {
            case 0 -> { //  cane attack -- a furious barrage
                // The barrage itself is shared with TheWorldLogic. Here a cane sound is added
                // every 6th tick, with pitch 0.9 plus up to 0.3 of a random value.
                TheWorldLogic.barrageTick(p, level, t);
                if (t % 6 == 0) StandCombat.sound(p, ModSounds.WOU_CANE.get(), 0.6f, 0.9f + p.m_217043_().m_188501_() * 0.3f);
            }
            case 1 -> { //  calamity strike: fx on the target, then a downward hit with debris
                if (tgt == null) return;
                // Slot 1 plays its effect at t=4 and strikes at t=14 for 7 damage with a downward
                // knockback of 0.6.
                if (t == 4) fx(level, tgt.m_20182_(), new S2CFx(S2CFx.CALAMITY_OBJECT, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(), level.f_46441_.m_188503_(3), p.m_19879_()));
                if (t == 14) { hit(p, tgt, 7f, new Vec3(0, -0.6, 0)); debris(level, tgt.m_20182_());
                    level.m_6263_(null, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(), calamitySound(level), SoundSource.PLAYERS, 1.6f, 1.0f);
                    StandCombat.shake(level, tgt.m_20182_(), 0.8f, 14.0); }
            }
            case 3 -> { //  flash on the target, then a hit that pushes it away from the user
                if (tgt == null) return;
                // Slot 3 flashes at t=4 and lands its 6.5 damage hit at t=11, with a knockback of
                // length 0.4 pointing from the user toward the target.
                if (t == 4) fx(level, tgt.m_20182_(), new S2CFx(S2CFx.CALAMITY_SHARDS, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(), 9f, p.m_19879_()));
                if (t == 11) {
                    hit(p, tgt, 6.5f, tgt.m_20182_().m_82546_(p.m_20182_()).m_82541_().m_82490_(0.4));
                    level.m_8767_(ParticleTypes.f_123797_, tgt.m_20185_(), tgt.m_20227_(0.5), tgt.m_20189_(), 20, 0.4, 0.5, 0.4, 0.4);
                    level.m_6263_(null, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f, 0.8f);
                }
            }
            case 6 -> { //  pull-and-slam
                if (tgt == null) return;
                if (t == 5) { // pull the foe in toward the user with a slight lift
                    // The Y component is zeroed, so the pull is horizontal and only the fixed 0.3
                    // lift raises the target.
                    Vec3 toward = p.m_20182_().m_82546_(tgt.m_20182_()).m_82542_(1, 0, 1);
                    double dist = toward.m_82553_();
                    // Pull speed is 0.28 per block of distance, capped at 1.6. At 10 blocks, 2.8
                    // is capped to 1.6; at 4 blocks it is 1.12. Targets within 1.6 blocks are not
                    // moved.
                    if (dist > 1.6) tgt.m_20256_(toward.m_82541_().m_82490_(Math.min(1.6, dist * 0.28)).m_82520_(0, 0.3, 0));
                    tgt.f_19864_ = true; // sync the new motion to the client
                    StandCombat.sound(level, tgt.m_20182_(), ModSounds.WOU_CANE.get(), 1.0f, 0.7f);
                }
                if (t == 12 && tgt.m_20280_(p) < 25.0) { // SLAM -- hammer them down if still within 5 blocks
                    hit(p, tgt, 6f, new Vec3(0, -0.8, 0).m_82549_(p.m_20154_().m_82490_(0.4)));
                    StandCombat.sound(level, tgt.m_20182_(), ModSounds.PUNCH_HEAVY.get(), 1.2f, 0.8f);
                    level.m_8767_(ParticleTypes.f_123796_, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(), 12, 0.5, 0.1, 0.5, 0.04);
                }
            }
        }
    }

    /**
     * TARGET is cleared for every slot. For slot 5, the 240-tick cooldown applies only if the
     * window was still armed, meaning no counter fired. When trigger has already consumed the
     * entry, remove returns null and trigger's own cooldown is left as it is.
     */
    @Override public void end(ServerPlayer p, StandData d, int slot) {
        TARGET.remove(p.m_20148_());
        if (slot == 5 && COUNTER.remove(p.m_20148_()) != null) { d.setCooldown(5, 240); StandCapability.sync(p); }
    }

    @Override
    public void passive(ServerPlayer owner, StandData d) {
        // Dust is emitted on buffTicks values divisible by 3. The lash check runs only on values
        // divisible by 10.
        if (d.buffTicks <= 0) return;
        ServerLevel level = owner.m_284548_();
        if (d.buffTicks % 3 == 0)
            level.m_8767_(new DustParticleOptions(new Vector3f(0.08f, 0.04f, 0.1f), 1.4f),
                    owner.m_20185_(), owner.m_20186_() + 0.2, owner.m_20189_(), 3, 0.6, 0.1, 0.6, 0.0);
        if (d.buffTicks % 10 != 0) return;
        // Searches a box grown by 10 blocks around the owner, keeping only entities
        // StandCombat.canHit allows and never the owner.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(10.0),
                x -> x != owner && StandCombat.canHit(owner, x))) {
            Vec3 toOwner = owner.m_20182_().m_82546_(e.m_20182_()).m_82541_();
            Vec3 v = e.m_20184_().m_82542_(1, 0, 1);
            // Approaching means horizontal speed squared above 0.0025 (faster than 0.05) and a dot
            // product with the owner direction above 0.55, roughly within 57 degrees. toOwner
            // keeps its vertical part, so a height difference lowers the dot.
            boolean approach = v.m_82556_() > 0.0025 && v.m_82541_().m_82526_(toOwner) > 0.55;
            // Mobs count as hostile when their m_5448_() is the owner, even if they are standing
            // still.
            boolean hostile = e instanceof Mob m && m.m_5448_() == owner;
            if (!approach && !hostile) continue;
            fx(level, e.m_20182_(), new S2CFx(S2CFx.CALAMITY_OBJECT, e.m_20185_(), e.m_20186_(), e.m_20189_(), 10 + level.f_46441_.m_188503_(2), owner.m_19879_()));
            // Knockback pushes 0.3 down and 0.3 away from the owner.
            hit(owner, e, 2.5f, new Vec3(0, -0.3, 0).m_82549_(toOwner.m_82490_(-0.3)));
            // Effect lasts 30 ticks at amplifier 1, shown as non-ambient with particles visible.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true));
            level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), calamitySound(level), SoundSource.PLAYERS, 0.8f, 1.2f);
        }
    }

    /**
     * Called when the user is attacked.  Two roles:
     * <ul>
     *   <li><b>The field buff</b> - any attacker is met with a reactive Stand lash, whether or
     *       not the counter window is open.</li>
     *   <li><b>The counter</b> - the first hit landed on the user inside an armed window starts
     *       the calamity hold on the attacker.</li>
     * </ul>
     * Returns {@code true} if the counter triggered.
     */
    public static boolean onAttacked(ServerPlayer user, LivingEntity src) {
        StandData d = StandCapability.get(user);
        if (d.type != StandType.WONDER_OF_U) return false;
        ServerLevel level = user.m_284548_();
        // -- the field is up: every attacker feels the reactive lash ------------------
        if (d.buffTicks > 0 && src != null && src != user) {
            fx(level, src.m_20182_(), new S2CFx(S2CFx.CALAMITY_OBJECT, src.m_20185_(), src.m_20186_(), src.m_20189_(), 10f, user.m_19879_()));
            hit(user, src, 3f, new Vec3(0, -0.3, 0));
        }
        // -- the counter window is armed: the FIRST hit is answered
        // with the calamity hold.
        Long until = COUNTER.get(user.m_20148_());
        // The counter is rejected when there is no armed window, the window has expired, there is
        // no attacker, the user hurt themselves, or the attacker fails the m_6084_ check.
        if (until == null || level.m_46467_() > until || src == null || src == user || !src.m_6084_()) return false;
        // The entry is removed before trigger, so only the first qualifying attack starts a hold.
        // end then finds nothing and skips its 240-tick cooldown.
        COUNTER.remove(user.m_20148_());
        trigger(user, src);
        return true;
    }

    private static void trigger(ServerPlayer user, LivingEntity src) {
        ServerLevel level = user.m_284548_();
        StandData d = StandCapability.get(user);
        // Ends the current action first, then sets ultTicks and the slot-5 cooldown from
        // StandServer.cooldownOf, and syncs once all three changes are made.
        d.endAction();
        d.ultTicks = ULT_LENGTH;
        d.setCooldown(5, StandServer.cooldownOf(StandType.WONDER_OF_U, 5));
        StandCapability.sync(user);
        // Place the attacker 4.5 to 7 blocks in front of the user at the attacker's height,
        // facing the user, and turn the user to face them.
        Vec3 fwd = src.m_20182_().m_82546_(user.m_20182_()).m_82542_(1, 0, 1);
        // An attacker almost directly above or below the user (horizontal length squared under
        // 1e-4) gives no usable direction, so the user's look direction is used instead of
        // normalizing a near-zero vector.
        if (fwd.m_82556_() < 1.0e-4) fwd = user.m_20154_().m_82542_(1, 0, 1);
        fwd = fwd.m_82541_();
        // The distance is clamped to 4.5..7. An attacker 3 blocks away is placed at 4.5, one 10
        // away at 7, and one 5.5 away stays at 5.5.
        Vec3 hold = user.m_20182_().m_82549_(fwd.m_82490_(Math.max(4.5, Math.min(7.0f, src.m_20270_(user)))));
        hold = new Vec3(hold.f_82479_, src.m_20186_(), hold.f_82481_);
        // Yaw in degrees from atan2(-x, z). A forward of (0,0,1) gives 0 and (1,0,0) gives -90.
        // The attacker gets yaw+180 so it faces back at the user.
        float yaw = (float) (Math.atan2(-fwd.f_82479_, fwd.f_82481_) * 180.0 / Math.PI);
        user.f_8906_.m_9774_(user.m_20185_(), user.m_20186_(), user.m_20189_(), yaw, 0);
        // Players are moved through their f_8906_ handler. Other entities get their position and
        // rotation set directly.
        if (src instanceof ServerPlayer sp) sp.f_8906_.m_9774_(hold.f_82479_, hold.f_82480_, hold.f_82481_, yaw + 180f, 0);
        else { src.m_7678_(hold.f_82479_, hold.f_82480_, hold.f_82481_, yaw + 180f, 0); src.m_5616_(yaw + 180f); }
        RUNNING.add(new Calamity(user, src, hold));
        // Announce the hold: sound, fx at the hold point, and the effect sent to both players.
        level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(), ModSounds.WOU_ULTIMATE.get(), SoundSource.PLAYERS, 4.0f, 1.0f);
        fx(level, user.m_20182_(), new S2CFx(S2CFx.WOU_FLOW, hold.f_82479_, hold.f_82480_, hold.f_82481_, src.m_19879_(), user.m_19879_()));
        // The same packet goes only to the user and, when the attacker is a player, to the
        // attacker. Its 350 matches the hold length.
        S2CFx pinned = new S2CFx(S2CFx.CUTSCENE, 7.0, src.m_19879_(), 0, ULT_LENGTH, user.m_19879_());
        JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> user), pinned);
        if (src instanceof ServerPlayer sp2) JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp2), pinned);
    }

    // =============================== calamity hold ===============================

    public static boolean held(Entity e) {
        // Returns true for an entity that is the target of any running hold. It is false when
        // nothing runs or when the entity's level has f_46443_ set.
        if (RUNNING.isEmpty() || e.m_9236_().f_46443_) return false;
        for (Calamity c : RUNNING) if (c.target == e) return true;
        return false;
    }
    public static boolean protectedNow(Entity e) {
        // Covers both the user and the target of a running hold. It returns false while ownHit is
        // set, so only the stand's own hits get through.
        if (RUNNING.isEmpty() || ownHit || e.m_9236_().f_46443_) return false;
        for (Calamity c : RUNNING) if (c.target == e || c.user == e) return true;
        return false;
    }

    /**
     * Called once per server tick. Each hold's counter advances here, not in the per-action tick.
     */
    public static void tickAll(MinecraftServer server) {
        if (RUNNING.isEmpty()) return;
        Iterator<Calamity> it = RUNNING.iterator();
        while (it.hasNext()) {
            Calamity c = it.next();
            c.t++;
            ServerLevel level = c.user.m_284548_();
            LivingEntity tgt = c.target;
            // A hold ends when either party is gone, the user fails the m_6084_ check, the target
            // changes level, or t passes 350. The last processed tick is therefore 350.
            if (c.user.m_213877_() || !c.user.m_6084_() || tgt.m_213877_()
                    || tgt.m_9236_() != level || c.t > ULT_LENGTH) { it.remove(); continue; }
            // hold: keep the foe at the hold point horizontally and stop any upward motion.
            if (tgt.m_6084_()) {
                if (tgt instanceof ServerPlayer sp) {
                // A player target is snapped back only after drifting more than 0.2 blocks (0.04
                // squared). Other entities are set back every tick. Both stop being pinned 20
                // ticks before the end, at t=330.
                if (sp.m_20182_().m_82557_(c.hold) > 0.04 && c.t < ULT_LENGTH - 20)
                    sp.f_8906_.m_9774_(c.hold.f_82479_, sp.m_20186_(), c.hold.f_82481_, sp.m_146908_(), sp.m_146909_());
            } else if (c.t < ULT_LENGTH - 20) tgt.m_6034_(c.hold.f_82479_, tgt.m_20186_(), c.hold.f_82481_);
                // Only the vertical velocity survives, and it is clamped to zero or below, so the
                // target can fall but never rise.
                tgt.m_20334_(0, Math.min(0, tgt.m_20184_().f_82480_), 0);
            }
            // The user's velocity is zeroed every tick of the hold.
            c.user.m_20256_(Vec3.f_82478_);
            // Read after the repositioning, so the tick's sounds, shakes and particles land where
            // the target now stands.
            Vec3 p = tgt.m_20182_();
            int k = c.t;
            // the timed hit sequence on the held foe
            if (k == 57) calamityHit(c, 3f, Vec3.f_82478_);
            if (k == 74) { calamityHit(c, 6f, Vec3.f_82478_); level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, calamitySound(level), SoundSource.PLAYERS, 2.0f, 0.9f); StandCombat.shake(level, p, 1.4f, 20.0); }
            if (k == 81) calamityHit(c, 2f, Vec3.f_82478_);
            if (k == 111 || k == 117 || k == 123 || k == 129 || k == 140 || k == 146) { calamityHit(c, 1.6f, Vec3.f_82478_); level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, calamitySound(level), SoundSource.PLAYERS, 1.2f, 1.2f); }
            // final blows: a heavy hit, then the strongest hit with a non-destructive
            // explosion and a particle burst.
            if (k == ULT_LENGTH - 100) { calamityHit(c, 6f, Vec3.f_82478_); level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, calamitySound(level), SoundSource.PLAYERS, 2.2f, 0.6f); StandCombat.shake(level, p, 1.6f, 24.0); }
            // Fires at t=310, leaving 40 more ticks of hold after the final blow.
            if (k == ULT_LENGTH - 40) { calamityHit(c, 9f, Vec3.f_82478_); level.m_254849_(null, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 2.2f, Level.ExplosionInteraction.NONE);
                level.m_8767_(new DustParticleOptions(new Vector3f(0.55f, 0.35f, 0.85f), 3.0f), p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 80, 1.5, 1.2, 1.5, 0.05);
                level.m_8767_(ParticleTypes.f_123777_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 30, 1.2, 0.5, 1.2, 0.03);
                StandCombat.shake(level, p, 2.0f, 30.0); }
        }
    }

    private static void calamityHit(Calamity c, float dmg, Vec3 kb) {
        // A target that has failed this check takes no further hits, but the hold keeps running
        // until tickAll removes it.
        if (!c.target.m_6084_()) return;
        hit(c.user, c.target, dmg, kb);
    }

    // =============================== helpers ===============================

    /** StandCombat.hit flagged so protectedNow lets the stand's own hits through. */
    private static void hit(ServerPlayer p, LivingEntity t, float dmg, Vec3 kb) {
        ownHit = true;
        try { StandCombat.hit(p, t, StandCombat.stand(p), dmg, kb, true); }
        finally { ownHit = false; }
    }

    /** one of the three calamity sounds, picked at random. */
    private static SoundEvent calamitySound(ServerLevel level) {
        return switch (level.f_46441_.m_188503_(3)) {
            case 0 -> ModSounds.WOU_CALAMITY1.get(); case 1 -> ModSounds.WOU_CALAMITY2.get(); default -> ModSounds.WOU_CALAMITY3.get();
        };
    }

    /** block fragments + sparks for an impact. */
    private static void debris(ServerLevel level, Vec3 p) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()), p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 30, 0.6, 0.6, 0.6, 0.2);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()), p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 16, 0.6, 0.6, 0.6, 0.2);
        level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 12, 0.5, 0.5, 0.5, 0.3);
    }

    /** ink-style particle burst around a point. */
    private static void inkBurst(ServerLevel level, Vec3 p, int n) {
        // Emits half of n particles of the first kind at 1 block up and the full n of the second
        // kind at 1.6 blocks.
        level.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, n / 2, 0.4, 0.6, 0.4, 0.04);
        level.m_8767_(ParticleTypes.f_276452_, p.f_82479_, p.f_82480_ + 1.6, p.f_82481_, n, 0.8, 0.8, 0.8, 0.02);
    }

    private static void fx(ServerLevel level, Vec3 p, S2CFx fx) {
        // 9216 is 96 squared, so the packet reaches only players within 96 blocks of p in that
        // level.
        for (ServerPlayer sp : level.m_6907_()) if (sp.m_20182_().m_82557_(p) < 9216.0)
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), fx);
    }

    private static LivingEntity target(ServerPlayer p, double reach) {
        LivingEntity ray = StandTargeting.raycastLiving(p, reach);
        if (ray != null) return ray;
        // The fallback search uses 60% of the reach, so 18 blocks for slots 1 and 3 and 7.2 for
        // slot 6, passing 0.55 to closestInFront.
        return StandCombat.closestInFront(p, reach * 0.6, 0.55);
    }

    /**
     * Drops every lock, window and hold at once. Running holds stop without their remaining hits.
     */
    public static void clear() { TARGET.clear(); COUNTER.clear(); RUNNING.clear(); }
}
