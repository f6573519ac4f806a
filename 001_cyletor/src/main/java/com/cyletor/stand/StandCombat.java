/*
 * Server-side combat helpers for Stand moves: they find targets in front of a player, filter them
 * through canHit, and apply damage through hit. Before any damage lands, hit runs balance, which
 * scales the amount and draws it from a budget kept per attacker and target that refills every 20
 * ticks. When TimeStopManager reports the target frozen, the balanced hit goes to
 * TimeStopManager.addPending instead of being applied. The static BUDGET map is the only shared
 * mutable state. The other helpers build damage sources, deflect projectiles, play sounds and send
 * S2CFx packets.
 */
package com.cyletor.stand;

import com.cyletor.JojoConfig;
import com.cyletor.CyleTor;
import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.timestop.TimeStopManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Shared combat targeting / damage helpers used by Stand logic classes.
 *
 * Stand hits are routed through the custom {@code jojo:stand} damage type.
 */
public final class StandCombat {

    /**
     * These are keys only; source resolves them through the level's registry access each time it
     * builds a DamageSource.
     */
    public static final ResourceKey<DamageType> STAND = ResourceKey.m_135785_(Registries.f_268580_, CyleTor.id("stand"));
    public static final ResourceKey<DamageType> KNIFE = ResourceKey.m_135785_(Registries.f_268580_, CyleTor.id("knife"));
    public static final ResourceKey<DamageType> ROAD_ROLLER = ResourceKey.m_135785_(Registries.f_268580_, CyleTor.id("road_roller"));

    // ---- Damage scaling ----
    public static final float BASE_SCALE = 0.6f;      // global damage scale
    /**
     * Applied after BASE_SCALE and the config multiplier, so with a multiplier of 1 a 10-point hit
     * on a player becomes 10 × 0.6 × 0.55 = 3.3.
     */
    public static final float PLAYER_SCALE = 0.55f;   // extra scale against players
    /**
     * Caps are in the same scaled units balance returns, counted per attacker and target pair over
     * a 20-tick window; with a cap of 6, two 3.3 hits in one window deal 3.3 and then 2.7.
     */
    public static final float PLAYER_PER_SECOND = 6.0f;   // max stand damage dealt to one player / sec
    public static final float MOB_PER_SECOND = 18.0f;     // max stand damage dealt to one mob / sec

    /** Builds a {@link DamageSource} of the given type. */
    public static DamageSource source(Level level, ResourceKey<DamageType> key, Entity direct, Entity owner) {
        // The registry lookup happens on every call, and both direct and owner are stored on the
        // resulting source.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key), direct, owner);
    }

    public static DamageSource stand(Player owner) {
        // For a plain stand hit, the player is both the direct and the owning entity.
        return source(owner.m_9236_(), STAND, owner, owner);
    }

    /** Point in front of the player at the given reach (for stand effect spawning). */
    public static Vec3 frontPoint(Player p, double dist) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        // The point is the eye position moved dist along look, then lowered by 0.25 on y.
        return eye.m_82549_(look.m_82490_(dist)).m_82520_(0, -0.25, 0);
    }

    /** Living entities within a cone/box in front of the player. */
    public static List<LivingEntity> targetsInFront(Player p, double range, double coneDot) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        // This is the broad phase: the player's box is extended by look scaled to range and grown
        // by 1.6, so the query returns a superset that the loop narrows.
        AABB box = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.6);
        List<LivingEntity> out = new ArrayList<>();
        // canHit runs inside the query filter, so excluded entities never reach the distance or
        // cone checks.
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class, box, e -> canHit(p, e))) {
            // Distance is measured from the eye to the centre of the target's box, not to its
            // feet.
            Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
            double dist = to.m_82553_();
            // Reach gets a per-target allowance of half the value m_20205_ returns for the target,
            // so larger targets can sit slightly beyond range.
            if (dist > range + e.m_20205_() * 0.5) continue;
            // The cone test is skipped within 1.2 blocks, so targets hugging the player are hit at
            // any angle. Otherwise the normalized direction's dot with look must reach coneDot;
            // with a unit look, 0.5 allows about 60 degrees off-axis.
            if (dist > 1.2 && to.m_82541_().m_82526_(look) < coneDot) continue;
            out.add(e);
        }
        return out;
    }

    /** Closest of {@link #targetsInFront}, or {@code null} if there is none. */
    public static LivingEntity closestInFront(Player p, double range, double coneDot) {
        // An empty target list leaves best null. Because the comparison is strict, a tie keeps the
        // entity that came first.
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : targetsInFront(p, range, coneDot)) {
            double d = e.m_20280_(p);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    /**
     * Whether {@code e} can be a stand target for {@code attacker} at all. Excludes self,
     * dead entities, spectators, marker armor stands, the attacker's own tamed animals,
     * allies, players when the server has PvP off, and invulnerable creative players.
     */
    public static boolean canHit(Entity attacker, LivingEntity e) {
        if (e == attacker || !e.m_6084_() || e.m_5833_()) return false;
        if (e instanceof ArmorStand as && as.m_31677_()) return false;
        // Never hit your own tamed pets.
        if (e instanceof TamableAnimal t && t.m_21830_(attacker instanceof LivingEntity l ? l : null)) return false;
        // Teammates never take stand damage from you.
        if (attacker.m_7307_(e)) return false;
        // PvP: stands don't hit players when the server has PvP disabled. Without a
        // server (getServer() is null) this check is skipped.
        if (e instanceof Player && attacker instanceof Player) {
            MinecraftServer srv = attacker.m_20194_();
            if (srv != null && !srv.m_129799_()) return false;
        }
        // Creative players with invulnerability escape stand damage.
        if (e instanceof Player pl && (pl.m_7500_() && pl.m_150110_().f_35934_)) return false;
        return true;
    }

    /**
     * Applies stand damage. A frozen target is not hurt directly; the hit is buffered
     * as pending so it lands when time resumes.
     */
    public static void hit(Player attacker, LivingEntity target, DamageSource src, float damage, Vec3 knock, boolean ignoreIFrames) {
        // On a client level the method returns at once, so no budget is spent, no heal happens and
        // no particle appears.
        if (!(attacker.m_9236_() instanceof ServerLevel level)) return;
        // Global + per-target balance. Scales hits and caps total stand damage
        // dealt per attacker→target per second.
        damage = balance(attacker, target, damage, level);
        if (damage <= 0.01f) return; // budget exhausted — no hit, no heal, no particle
        if (TimeStopManager.isFrozen(target)) {
            // The queued amount is already balanced, so budget is consumed at hit time rather than
            // when time resumes.
            TimeStopManager.addPending(level, target, src, damage, knock);
        } else {
            // With ignoreIFrames set, f_19802_ is zeroed before the call and again after a
            // successful hit, so neither this hit nor the next is held back by that counter.
            if (ignoreIFrames) target.f_19802_ = 0;
            boolean hurt = target.m_6469_(src, damage);
            if (hurt) {
                // Knockback is added only when the hit registered and knock is non-zero. It is
                // multiplied by one minus the attribute read into resist, floored at 0.1, so a
                // value of 1.0 still leaves 10% of the push.
                if (knock.m_82556_() > 0) {
                    double resist = 1.0 - target.m_21133_(Attributes.f_22278_);
                    target.m_20256_(target.m_20184_().m_82549_(knock.m_82490_(Math.max(0.1, resist))));
                    target.f_19864_ = true;
                }
                if (ignoreIFrames) target.f_19802_ = 0;
            }
        }
        // The World regenerates a sliver of health on hit.
        StandData d = StandCapability.get(attacker);
        // The heal is 12% of the balanced damage, so a 3.3 hit restores about 0.4. It also runs
        // for hits buffered on frozen targets, but only while health is below maximum.
        if ((d.type == StandType.THE_WORLD || d.type == StandType.THE_WORLD_AU)
                && attacker.m_21223_() < attacker.m_21233_()) {
            attacker.m_5634_(damage * 0.12f);
        }
        // Hit flash at the target.
        Vec3 c = target.m_20191_().m_82399_();
        // Spawns one IMPACT particle at the centre of the target's box, with 0.15 spread on each
        // axis.
        level.m_8767_(ModParticles.IMPACT.get(), c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.15, 0.15, 0.15, 0);
    }

    /**
     * Scales damage and enforces a per-second budget per attacker→target pair. Returns the
     * portion actually allowed right now (0 once the budget for this second is spent). Budget
     * windows are 20 game ticks. The map is cleared once it grows past 4096 entries.
     */
    private static final Map<Long, float[]> BUDGET = new HashMap<>();
    /**
     * Each BUDGET entry holds the window's start tick in b[0] and the damage already allowed in
     * that window in b[1].
     */
    private static float balance(Player attacker, LivingEntity target, float damage, ServerLevel level) {
        // The multipliers are applied before the cap, so the per-second limits bound scaled
        // damage, not raw damage.
        damage *= JojoConfig.DAMAGE_MULTIPLIER.get().floatValue() * BASE_SCALE;
        boolean pvp = target instanceof Player;
        if (pvp) damage *= PLAYER_SCALE;
        // The attacker id fills the high 32 bits and the target id, masked to unsigned, the low
        // 32, so ids 5 and 9 give 0x0000000500000009 and each ordered pair has its own entry.
        long key = ((long) attacker.m_19879_() << 32) ^ (target.m_19879_() & 0xFFFFFFFFL);
        // The window clock comes from the server, not from the level.
        int now = level.m_7654_().m_129921_();
        // A new pair starts its window at the current tick with nothing spent.
        float[] b = BUDGET.computeIfAbsent(key, k -> new float[]{now, 0f});
        if (now - b[0] >= 20f) { b[0] = now; b[1] = 0f; }       // new window (20 ticks = 1s)
        float cap = pvp ? PLAYER_PER_SECOND : MOB_PER_SECOND;
        // For example, with a cap of 18, 15 already spent and 5 incoming, min(5, 3) allows 3 and
        // b[1] reaches 18, so the next hit in that window gets 0. The outer max keeps the result
        // from going negative.
        float allowed = Math.max(0f, Math.min(damage, cap - b[1]));
        b[1] += allowed;
        // Clearing drops every window at once, so all pairs start fresh budgets on their next hit.
        if (BUDGET.size() > 4096) BUDGET.clear();                 // crude memory bound
        return allowed;
    }

    /**
     * Projectiles in the path in front of the player that move against the look direction
     * are reversed and weakened.
     */
    public static void deflectProjectiles(Player p, double range) {
        Vec3 look = p.m_20154_();
        // This uses the same swept box as targeting, grown by 1.2; the filter skips projectiles
        // whose m_19749_ is p and any that are frozen.
        AABB box = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.2);
        for (Projectile proj : p.m_9236_().m_6443_(Projectile.class, box,
                pr -> pr.m_19749_() != p && !TimeStopManager.isFrozen(pr))) {
            Vec3 v = proj.m_20184_();
            // A negative dot with look means the projectile's velocity opposes the player's
            // facing; only those projectiles are changed.
            if (v.m_82526_(look) < 0) { // moving toward the player
                // Velocity is reversed at 35% strength with a 0.1 upward nudge, so (0, 0, -2)
                // becomes (0, 0.1, 0.7).
                proj.m_20256_(v.m_82490_(-0.35).m_82520_(0, 0.1, 0)); // reversed, weakened
                proj.f_19864_ = true;
                p.m_9236_().m_6263_(null, proj.m_20185_(), proj.m_20186_(), proj.m_20189_(),
                        SoundEvents.f_11668_, SoundSource.PLAYERS, 0.4f, 1.8f);
            }
        }
    }

    /** Plays a sound at the entity (all nearby clients hear it). */
    public static void sound(Entity at, SoundEvent s, float vol, float pitch) {
        at.m_9236_().m_6263_(null, at.m_20185_(), at.m_20186_(), at.m_20189_(), s, SoundSource.PLAYERS, vol, pitch);
    }

    /**
     * Same as the entity overload but at any point; both use the PLAYERS sound category.
     */
    public static void sound(Level level, Vec3 at, SoundEvent s, float vol, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, s, SoundSource.PLAYERS, vol, pitch);
    }

    /** Camera shake near a world point, fading with distance. */
    public static void shake(ServerLevel level, Vec3 at, float power, double radius) {
        // Every player in the level is checked, and each one inside radius gets its own packet.
        for (ServerPlayer sp : level.m_6907_()) {
            double d = sp.m_20182_().m_82554_(at);
            if (d < radius) {
                // Power falls linearly to zero at radius, so power 2 and radius 10 give 1.2 for a
                // player 4 blocks away.
                float p = (float) (power * (1 - d / radius));
                JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new S2CFx(S2CFx.SHAKE, at.f_82479_, at.f_82480_, at.f_82481_, p, -1));
            }
        }
    }

    /** Sends an fx packet to the entity's tracking clients (+ itself). */
    public static void fxTracking(Entity e, S2CFx fx) {
        JojoNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e), fx);
    }

    /**
     * The constructor is private; the class only offers static members.
     */
    private StandCombat() {}
}
