package com.cyletor.stand;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class AbilityManager {
    /** Set while an ability applies its own damage to a target. */
    public static boolean abilityDamage = false;

    // All live barrage flurries and grapples, keyed by owner UUID.
    private static final Map<UUID, Barrage> BARRAGES = new HashMap<>();
    private static final Map<UUID, Grapple> GRAPPLES = new HashMap<>();

    private static final List<FireCross> CROSSES = new ArrayList<>();

    private static final Map<UUID, Puppet> PUPPETS = new HashMap<>();

    private static final Map<UUID, Shield> SHIELDS = new HashMap<>();

    private static final Map<UUID, MemDisc> MEMDISCS = new HashMap<>();

    private static final Map<UUID, BarnJob> BARNACLES = new HashMap<>();

    private static final class Arena {
        final UUID owner; final ResourceKey<Level> dim;
        /**
         * An arena lasts 200 ticks unless ended earlier.
         */
        final Vec3 center; int ticks = 200;
        final List<BlockPos> water = new ArrayList<>();
        Arena(UUID owner, ResourceKey<Level> dim, Vec3 center) {
            this.owner = owner; this.dim = dim; this.center = center;
        }
    }
    private static final List<Arena> ARENAS = new ArrayList<>();

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private static final Map<UUID, Conv> CONVERTS = new HashMap<>();

    private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

    private static final Map<UUID, Goo> GOOS = new HashMap<>();

    private static final Map<UUID, Strike> STRIKES = new HashMap<>();

    private static final Map<UUID, GasJob> GASJOBS = new HashMap<>();
    private static final Map<UUID, UUID> GASOLINED = new HashMap<>();
    private static final Map<UUID, Long> GAS_EXPIRY = new HashMap<>();

    private static final Map<UUID, Host> HOSTS = new HashMap<>();

    private static final List<SunBeam> BEAMS = new ArrayList<>();

    private static final List<Heat> HEATS = new ArrayList<>();

    private static final List<SunRay> RAYS = new ArrayList<>();

    private static final Map<UUID, Dream> DREAMS = new HashMap<>();

    private static final Map<UUID, Integer> WATER_ARMOR = new HashMap<>();

    private static final Map<UUID, Ship> SHIPS = new HashMap<>();

    private static final Map<UUID, Integer> SWORD_FORM = new HashMap<>();

    private static final Map<UUID, Pending> PENDING_TRAP = new HashMap<>();
    private static final List<Trap> TRAPS = new ArrayList<>();

    private static final Map<UUID, Rewind> REWINDS = new HashMap<>();

    private static final List<Socket> SOCKETS = new ArrayList<>();
    private static final Map<UUID, Magnet> MAGNETS = new HashMap<>();

    private static final Map<UUID, Tumor> TUMORS = new HashMap<>();

    private static final Map<UUID, Chipping> CHIPPING = new HashMap<>();

    private static final Map<UUID, Dolling> DOLLING = new HashMap<>();

    private static final Map<UUID, Soul> SOULS = new HashMap<>();

    private static final Map<UUID, CreamState> CREAM = new HashMap<>();

    /**
     * Key sets are copied before each loop so the end calls can remove entries while it runs.
     * Players in CREAM who are offline get no creamEnd but are still cleared.
     */
    private static void endAllExtras(MinecraftServer server) {
        for (UUID id : new ArrayList<>(PUPPETS.keySet())) endPuppet(server, id);
        for (UUID id : new ArrayList<>(SHIELDS.keySet())) endShield(server, id);
        CROSSES.clear(); BEETLES.clear(); STEALS.clear(); MEMDISCS.clear(); BARNACLES.clear();
        for (UUID id : new ArrayList<>(SESSIONS.keySet())) endSession(server, id);
        for (UUID id : new ArrayList<>(DISGUISES.keySet())) endDisguise(server, id);
        GOOS.clear(); STRIKES.clear(); GASJOBS.clear(); GASOLINED.clear(); GAS_EXPIRY.clear(); CONVERTS.clear();
        for (UUID id : new ArrayList<>(DREAMS.keySet())) endDream(server, id);
        HOSTS.clear();
        for (UUID id : new ArrayList<>(SHIPS.keySet())) endShip(server, id);
        WATER_ARMOR.clear(); SWORD_FORM.clear();
        TRAPS.clear(); PENDING_TRAP.clear(); REWINDS.clear();
        SOCKETS.clear(); MAGNETS.clear(); TUMORS.clear(); CHIPPING.clear();
        DOLLING.clear(); SOULS.clear();
        for (UUID id : new ArrayList<>(CREAM.keySet())) {
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            if (sp != null) creamEnd(sp);
        }
        CREAM.clear(); BEAMS.clear(); HEATS.clear(); RAYS.clear();
        // Arenas are restored before the list is cleared, since restoring needs each arena's
        // recorded data.
        for (Arena a : ARENAS) restoreArena(server, a);
        ARENAS.clear();
    }

    private static float baseDamage(ServerPlayer owner, StandType type) {
        float d = type.barrageDamage;
        // Silver Chariot scales its base damage by its armor state. For a barrageDamage of 2 it
        // deals 4 when armored and 1.4 when not.
        if (type == StandType.SILVER_CHARIOT) d *= StandData.isArmored(owner) ? 2.0F : 0.7F;
        return d;
    }

    private static boolean isOwnPet(ServerPlayer p, Entity e) {
        return e instanceof TamableAnimal ta && ta.m_21830_(p);
    }

    private static List<LivingEntity> enemiesAround(ServerPlayer p, double radius) {
        return p.m_284548_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(radius),
                e -> validTarget(p, e) && !isOwnPet(p, e) && e.m_20270_(p) <= radius);
    }

    /** Ring of dust that moves out from the victim's face as progress grows. */
    private static void discAnim(ServerLevel level, LivingEntity e, double progress, Vector3f color) {
        double yaw = Math.toRadians(e.m_146908_());
        // r is perpendicular to b in the horizontal plane, so the ring stands upright across the b
        // direction. It is centred `out` blocks along b.
        double bx = Math.sin(yaw), bz = -Math.cos(yaw), rx = Math.cos(yaw), rz = Math.sin(yaw);
        double out = 0.05 + 0.45 * progress;
        double cx = e.m_20185_() + bx * out, cy = e.m_20188_() - 0.05, cz = e.m_20189_() + bz * out;
        DustParticleOptions dust = new DustParticleOptions(color, 1.0F);
        for (int i = 0; i < 20; i++) {
            // The 20 points sit 18 degrees apart on a ring of radius 0.38.
            double a = i * Math.PI * 2 / 20;
            level.m_8767_(dust, cx + rx * Math.cos(a) * 0.38, cy + Math.sin(a) * 0.38,
                    cz + rz * Math.cos(a) * 0.38, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 1, 0.05, 0.05, 0.05, 0);
    }

    private static void giveDisc(ServerPlayer p, StandType type) {
        ItemStack disc = new ItemStack(ModItems.DISCS.get(type).get());
        // When the first call returns false, the disc goes through m_36176_ instead.
        if (!p.m_150109_().m_36054_(disc)) p.m_36176_(disc, false);
    }

    /** Per-tick visuals for bodyless Stands; owners that no longer qualify are dropped. */
    private static void tickVines(MinecraftServer server) {
        for (UUID id : StandManager.vineOwners()) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Validity is checked every tick, but the particles below only run on even ticks.
            if (p == null || !p.m_6084_() || StandData.getStand(p) == null
                    || !StandManager.isBodyless(StandData.getStand(p))) { StandManager.dropVines(id); continue; }
            if (p.f_19797_ % 2 != 0) continue;
            StandType vt = StandData.getStand(p);
            if (vt == StandType.EMPEROR) continue;
            if (vt == StandType.LOVERS) {
                double ya = Math.toRadians(p.m_146908_());
                p.m_284548_().m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.4F, 0.6F), 0.5F),
                        p.m_20185_() - Math.cos(ya) * 0.35, p.m_20186_() + 1.7, p.m_20189_() - Math.sin(ya) * 0.35,
                        1, 0.03, 0.03, 0.03, 0);
                if (p.f_19797_ % 20 == 0) p.m_284548_().m_8767_(ParticleTypes.f_123750_,
                        p.m_20185_() - Math.cos(ya) * 0.35, p.m_20186_() + 1.9, p.m_20189_() - Math.sin(ya) * 0.35,
                        1, 0.05, 0.05, 0.05, 0);
                continue;
            }
            if (vt == StandType.SUN) { sunOrb(p.m_284548_(), p); continue; }
            if (vt == StandType.STRENGTH) {
                p.m_284548_().m_8767_(new DustParticleOptions(
                        new Vector3f(0.6F, 0.6F, 0.68F), 1.0F),
                        p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 3, 0.5, 0.5, 0.5, 0);
                if (p.f_19797_ % 10 == 0) p.m_284548_().m_8767_(ParticleTypes.f_123797_,
                        p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 2, 0.5, 0.5, 0.5, 0.05);
                continue;
            }
            if (vt == StandType.GEB) {
                p.m_284548_().m_8767_(ParticleTypes.f_123804_,
                        p.m_20185_() - Math.cos(Math.toRadians(p.m_146908_())) * 0.4, p.m_20186_() + 1.3,
                        p.m_20189_() - Math.sin(Math.toRadians(p.m_146908_())) * 0.4, 1, 0.1, 0.05, 0.1, 0);
                continue;
            }
            if (vt == StandType.THOTH) {
                p.m_284548_().m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 1, 0.5, 0.5, 0.5, 0.2);
                continue;
            }
            if (vt == StandType.KHNUM || vt == StandType.EMPRESS) { // no visuals for these
                continue;
            }
            if (vt == StandType.TENORE_SAX) {
                if (p.f_19797_ % 10 == 0) p.m_284548_().m_8767_(ParticleTypes.f_123758_,
                        p.m_20185_(), p.m_20186_() + 2.2, p.m_20189_(), 1, 0.3, 0.1, 0.3, 0);
                continue;
            }
            if (vt == StandType.BASTET) {
                p.m_284548_().m_8767_(ParticleTypes.f_175830_, p.m_20185_(), p.m_20186_() + 1.4, p.m_20189_(), 1, 0.4, 0.4, 0.4, 0.05);
                continue;
            }
            // The goo trail is told whether a barrage is running so it can change while attacking.
            if (vt == StandType.YELLOW_TEMPERANCE) { gooTrail(p.m_284548_(), p, BARRAGES.containsKey(id)); continue; }
            // Purple/green spirals at both hands, stretched forward while attacking.
            ServerLevel level = p.m_284548_();
            double yaw = Math.toRadians(p.m_146908_());
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
            boolean attacking = BARRAGES.containsKey(id) || GRAPPLES.containsKey(id);
            // side takes -1 and 1, one pass for each hand, offset 0.4 sideways and 0.3 forward.
            for (int side = -1; side <= 1; side += 2) {
                double hx = p.m_20185_() + rx * 0.4 * side + fx * 0.3, hz = p.m_20189_() + rz * 0.4 * side + fz * 0.3;
                for (int i = 0; i < 3; i++) {
                    double t = p.f_19797_ * 0.5 + i * 2.1 + side;
                    Vector3f c = (i % 2 == 0) ? new Vector3f(0.55F, 0.2F, 0.8F)
                            : new Vector3f(0.3F, 0.85F, 0.3F);
                    level.m_8767_(new DustParticleOptions(c, 1.0F),
                            hx + Math.cos(t) * 0.15, p.m_20186_() + 0.75 + (p.f_19797_ * 0.04 + i * 0.27) % 0.6,
                            hz + Math.sin(t) * 0.15, 1, 0, 0, 0, 0);
                }
                if (attacking) {
                    for (int k = 0; k < 6; k++) {
                        // The stretched strands reach from 0.5 to 3.5 blocks ahead, over 6 steps
                        // of 0.6.
                        double len = 0.5 + k * 0.6;
                        double wob = Math.sin(p.f_19797_ * 0.7 + k) * 0.2;
                        Vector3f c = (k % 2 == 0) ? new Vector3f(0.55F, 0.2F, 0.8F)
                                : new Vector3f(0.3F, 0.85F, 0.3F);
                        level.m_8767_(new DustParticleOptions(c, 1.1F),
                                hx + fx * len + rx * wob, p.m_20186_() + 1.1 + Math.cos(p.f_19797_ * 0.6 + k) * 0.15,
                                hz + fz * len + rz * wob, 1, 0, 0, 0, 0);
                    }
                }
            }
        }
    }

    private static final class BeetleJob {
        /**
         * kind 0 runs 60 ticks and hits every 4, kind 1 runs 200 and hits every 10, and kind 2
         * runs 80 with no fixed target.
         */
        final int kind; // 2 = frenzy over all nearby enemies
        final UUID target;
        int ticks; int idx;
        BeetleJob(int kind, UUID target, int ticks) { this.kind = kind; this.target = target; this.ticks = ticks; }
    }
    private static final Map<UUID, BeetleJob> BEETLES = new HashMap<>();

    /** Picks the aimed enemy, or else the nearest one within 15 blocks, and starts a beetle job on it. */
    private static boolean beetleAttack(ServerPlayer p, StandEntity stand, int kind) {
        if (stand == null) return false;
        LivingEntity t = null;
        // A target under the crosshair within 30 blocks wins over the nearest enemy, which is
        // searched for only within 15.
        Entity aimed = aimedEntity(p, 30, e -> validTarget(p, e) && !isOwnPet(p, e));
        if (aimed instanceof LivingEntity le) t = le;
        if (t == null) {
            // 225 is 15 squared and compares with the squared distance from m_20280_. It matches
            // the 15-block radius of enemiesAround.
            double best = 225;
            for (LivingEntity e : enemiesAround(p, 15)) {
                double d = e.m_20280_(p);
                if (d < best) { best = d; t = e; }
            }
        }
        if (t == null) { p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true); return false; }
        // Only kind 0 gets the short 60-tick job; every other kind passed here gets 200.
        BEETLES.put(p.m_20148_(), new BeetleJob(kind, t.m_20148_(), kind == 0 ? 60 : 200));
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(),
                SoundSource.PLAYERS, 1.2F, 1.6F);
        return true;
    }

    private static boolean beetleFrenzy(ServerPlayer p, StandEntity stand) {
        if (stand == null) return false;
        if (enemiesAround(p, 20).isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        BEETLES.put(p.m_20148_(), new BeetleJob(2, null, 80));
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_START.get(),
                SoundSource.PLAYERS, 1.2F, 1.5F);
        return true;
    }

    private static void beetleHit(ServerLevel level, ServerPlayer owner, StandEntity stand,
                                  LivingEntity t, float dmg, boolean tether) {
        // The flag is cleared in finally so a throwing damage call cannot leave it set for later,
        // unrelated damage.
        abilityDamage = true;
        try {
            t.f_19802_ = 0;
            t.m_6469_(level.m_269111_().m_269075_(owner), dmg);
        } finally { abilityDamage = false; }
        Vec3 c = t.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 4, 0.25, 0.25, 0.25, 0.15);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.2F, 0.1F, 0.3F), 1.3F),
                c.f_82479_, c.f_82480_, c.f_82481_, 5, 0.3, 0.3, 0.3, 0.05);
        level.m_5594_(null, t.m_20183_(), ModSounds.PUNCH.get(),
                SoundSource.PLAYERS, 0.6F, 1.6F);
        if (tether) line(level, stand.m_20182_().m_82520_(0, 0.3, 0), c,
                new DustParticleOptions(new Vector3f(0.25F, 0.1F, 0.35F), 1.0F));
        stand.m_6674_(InteractionHand.MAIN_HAND);
    }

    private static void tickBeetles(MinecraftServer server) {
        for (UUID id : new ArrayList<>(BEETLES.keySet())) {
            BeetleJob j = BEETLES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            StandEntity stand = owner == null ? null : StandManager.get(owner);
            // A job whose owner is offline or dead, or whose Stand is gone, is dropped without
            // clearFocus.
            if (owner == null || !owner.m_6084_() || stand == null) { BEETLES.remove(id); continue; }
            ServerLevel level = owner.m_284548_();
            // The counter drops before the checks, so a kind 0 job of 60 ticks hits at 56, 52 and
            // on down to 0. That makes 15 hits, and only the one at 0 is doubled.
            j.ticks--;
            boolean done = j.ticks <= 0;
            if (j.kind == 2) {
                // Frenzy: every other tick, hit the next enemy in the surrounding list.
                stand.focus(null, 3, 2);
                pose(stand, 1, 4);
                // Frenzy strikes on even ticks, so an 80-tick job gives at most 40 hits of 1.2.
                // The list is fetched again for each hit, so idx cycles over whatever enemies are
                // present at that moment.
                if (j.ticks % 2 == 0) {
                    List<LivingEntity> list = enemiesAround(owner, 20);
                    // The frenzy ends early once no enemy is within 20 blocks.
                    if (list.isEmpty()) done = true;
                    else {
                        LivingEntity t = list.get(j.idx++ % list.size());
                        stand.m_6027_(t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_());
                        beetleHit(level, owner, stand, t, 1.2F, true);
                    }
                }
            } else {
                Entity te = level.m_8791_(j.target);
                LivingEntity t = te instanceof LivingEntity le ? le : null;
                // A target that is unloaded in this level, not living or dead ends the job.
                if (t == null || !t.m_6084_()) done = true;
                else {
                    stand.focus(t.m_20148_(), 5, j.kind == 0 ? 0 : 1);
                    pose(stand, 1, 5);
                    if (j.kind == 0 && j.ticks % 4 == 0) {
                        beetleHit(level, owner, stand, t,
                                StandType.TOWER_OF_GRAY.barrageDamage * (j.ticks <= 0 ? 2.0F : 1.0F), false);
                    } else if (j.kind == 1 && j.ticks % 10 == 0) {
                        beetleHit(level, owner, stand, t, 1.5F, false);
                        // The effect lasts 30 ticks and is renewed every 10, so it stays on as
                        // long as the target keeps being hit.
                        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
                    }
                }
            }
            // Focus is cleared before removal so the Stand does not keep tracking a finished
            // target.
            if (done) { stand.clearFocus(); BEETLES.remove(id); }
        }
    }

    // ---- Stand stealing: the victim has to stand still long enough ----

    private static final class Steal {
        final UUID target; int ticks = 300;
        int still = 0; Vec3 last;
        Steal(UUID target, Vec3 last) { this.target = target; this.last = last; }
    }
    private static final Map<UUID, Steal> STEALS = new HashMap<>();

    private static boolean startSteal(ServerPlayer p, StandEntity stand) {
        Entity e = aimedEntity(p, 12, t -> t instanceof ServerPlayer sp
                && sp != p && sp.m_6084_() && !sp.m_5833_());
        if (e instanceof ServerPlayer victim) {
            if (StandData.getStand(victim) == null) {
                p.m_5661_(Component.m_237115_("msg.cyletor.steal_no_stand"), true);
                return false;
            }
            STEALS.put(p.m_20148_(), new Steal(victim.m_20148_(), victim.m_20182_()));
            p.m_5661_(Component.m_237115_("msg.cyletor.steal_hint"), true);
            p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(),
                    SoundSource.PLAYERS, 1.0F, 0.6F);
            pose(stand, 4, 20);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.steal_no_player"), true);
        return false;
    }

    private static void tickSteals(MinecraftServer server) {
        for (UUID id : new ArrayList<>(STEALS.keySet())) {
            Steal s = STEALS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            ServerPlayer victim = server.m_6846_().m_11259_(s.target);
            // Losing the victim, a different level, more than 16 blocks apart or a victim without
            // a Stand ends the steal silently, with no fail message. Aiming allows 12 blocks, so
            // the victim can step up to 4 blocks away before this drops the steal.
            if (owner == null || !owner.m_6084_() || victim == null || !victim.m_6084_()
                    || victim.m_9236_() != owner.m_9236_() || owner.m_20270_(victim) > 16
                    || StandData.getStand(victim) == null) { STEALS.remove(id); continue; }
            s.ticks--;
            Vec3 pos = victim.m_20182_();
            // 0.0009 is 0.03 squared, so a victim counts as still on ticks where they moved less
            // than 0.03 blocks. Any larger move resets the count to zero.
            if (pos.m_82557_(s.last) < 0.0009) s.still++; else s.still = 0;
            s.last = pos;
            ServerLevel level = owner.m_284548_();
            // Progress is still/100 capped at 1, so at 50 still ticks the ring sits halfway: 0.05
            // + 0.45 * 0.5 = 0.275 blocks out.
            discAnim(level, victim, Math.min(1.0, s.still / 100.0), new Vector3f(1.0F, 1.0F, 1.0F));
            // A steal needs 100 still ticks in a row within the 300-tick budget. This check runs
            // before the timeout, so reaching 100 on the last tick still succeeds.
            if (s.still >= 100) { completeSteal(level, owner, victim); STEALS.remove(id); continue; }
            if (s.ticks <= 0) {
                owner.m_5661_(Component.m_237115_("msg.cyletor.steal_fail"), true);
                STEALS.remove(id);
            }
        }
    }

}
