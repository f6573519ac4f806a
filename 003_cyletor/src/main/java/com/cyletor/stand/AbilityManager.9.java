package com.cyletor.stand;
import com.cyletor.registry.ModDimensions;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class AbilityManager {

    /** Gesetzt, solange eine Fähigkeit Schaden austeilt. */
    public static boolean abilityDamage = false;

    private static final List<TimeStop> STOPS = new ArrayList<>();

    /** Laufender Zeitstopp mit den eingefrorenen Entitäten. */
    private static final class TimeStop {
        final UUID owner;
        final ResourceKey<Level> dimension;
        int ticksLeft;
        boolean bind;
        int style;
        final Map<UUID, Saved> frozen = new HashMap<>();
        TimeStop(UUID owner, ResourceKey<Level> dimension, int ticksLeft) {
            this.owner = owner; this.dimension = dimension; this.ticksLeft = ticksLeft;
        }
    }

    /** Ursprungsort eines Traum-Teilnehmers. */
    private record DreamOrigin(ResourceKey<Level> dim, Vec3 pos, float yaw, float pitch) {}

    /* ---------- Death Thirteen: Traum ---------- */

    /** Laufender Traum eines Spielers mit den Ursprungsorten aller Teilnehmer. */
    private static final class Dream {
        final UUID owner;
        int ticks = 600;
        long hopUntil = 0L;
        final Map<UUID, DreamOrigin> origins = new HashMap<>();
        Dream(UUID owner) { this.owner = owner; }
    }

    /**
     * One dream per owner UUID; the owner's own entry is also stored in origins.
     */
    private static final Map<UUID, Dream> DREAMS = new HashMap<>();

    /** Baut die Umrandung der Traum-Arena, falls sie noch nicht steht. */
    private static void buildDream(ServerLevel dream) {
        BlockPos perimeter = new BlockPos(-26, 6, 0);
        // The probe sits on the x = -26 wall at y = 6, above the three lower layers, so finding
        // the upper wall block there means the arena already stands and the rebuild is skipped.
        if (dream.m_8055_(perimeter).m_60713_(Blocks.f_50375_)) return;
        for (int x = -26; x <= 25; x++) {
            for (int z = -26; z <= 25; z++) {
                // Only the outer ring of the 52 × 52 square is built: 204 columns of 39 blocks (y
                // 2 to 40) each, 7956 placements on the first call.
                if (x != -26 && x != 25 && z != -26 && z != 25) continue;
                for (int y = 2; y <= 40; y++) {
                    dream.m_7731_(new BlockPos(x, y, z),
                            (y <= 4 ? Blocks.f_50206_
                                    : Blocks.f_50375_).m_49966_(), 2);
                }
            }
        }
    }

    private static void deathThirteen(ServerPlayer p, int slot) {
        Dream d = DREAMS.get(p.m_20148_());
        // Outside a dream only slot 0 does anything, and it opens the dream.
        if (d == null) { // außerhalb des Traums: nur Traum erzeugen
            if (slot != 0) {
                p.m_5661_(Component.m_237115_("msg.cyletor.dream_only"), true);
                return;
            }
            enterDream(p);
            return;
        }
        switch (slot) {
            case 0 -> dreamStrike(p);
            case 1 -> dreamStun(p, d);
            case 2 -> dreamJump(p, d);
            case 5 -> endDream(p.m_20194_(), p.m_20148_());
            default -> {}
        }
    }

    private static void enterDream(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        ServerLevel dream = server == null ? null : server.m_129880_(ModDimensions.DREAM);
        if (dream == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.dream_missing"), true);
            return;
        }
        List<ServerPlayer> sleepers = new ArrayList<>();
        // Sleepers are taken only from the caster's current level, and the caster is never one of
        // them.
        for (ServerPlayer o : p.m_284548_().m_6907_()) {
            if (o != p && o.m_5803_()) sleepers.add(o);
        }
        if (sleepers.isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.need_sleeper"), true);
            return;
        }
        buildDream(dream);
        Dream d = new Dream(p.m_20148_());
        // Origins are stored before any teleport, so endDream can send everyone back to where they
        // stood.
        d.origins.put(p.m_20148_(), new DreamOrigin(
                p.m_9236_().m_46472_(), p.m_20182_(), p.m_146908_(), p.m_146909_()));
        for (ServerPlayer s : sleepers) {
            d.origins.put(s.m_20148_(), new DreamOrigin(
                    s.m_9236_().m_46472_(), s.m_20182_(), s.m_146908_(), s.m_146909_()));
        }
        // Registered before the teleports, so that rescueFromDream, if it runs during the move,
        // finds every participant in origins and leaves them alone.
        DREAMS.put(p.m_20148_(), d);
        dreamTeleport(p, dream, 0.5, 2.0, -18.5, 0f, 0f);
        for (ServerPlayer s : sleepers) {
            s.m_5796_(); // Schläfer aufwecken
            // Angle 0 to 2π and radius 5 to 20 around the arena center; with |x| and |z| at most
            // 20, sleepers always land inside the ring, which runs from -26 to 25.
            double a = dream.f_46441_.m_188500_() * Math.PI * 2, r = 5 + dream.f_46441_.m_188500_() * 15;
            dreamTeleport(s, dream, Math.cos(a) * r, 2.0, Math.sin(a) * r,
                    dream.f_46441_.m_188501_() * 360f, 0f);
            s.m_5661_(Component.m_237115_("msg.cyletor.dream_pulled"), true);
        }
        StandManager.summon(p);
        dream.m_5594_(null, BlockPos.m_274561_(0, 2, 0), ModSounds.TIME_STOP_START.get(),
                SoundSource.PLAYERS, 2.0F, 0.6F);
        p.m_5661_(Component.m_237115_("msg.cyletor.dream_enter"), true);
    }

    private static void endDream(MinecraftServer server, UUID ownerId) {
        // Removed first, so a second call for the same owner finds nothing and returns.
        Dream d = DREAMS.remove(ownerId);
        if (d == null || server == null) return;
        for (Map.Entry<UUID, DreamOrigin> en : d.origins.entrySet()) {
            ServerPlayer sp = server.m_6846_().m_11259_(en.getKey());
            // Only participants who are alive and still in the dream dimension are sent back; the
            // others are left where they are.
            if (sp == null || !sp.m_6084_() || !sp.m_9236_().m_46472_().equals(ModDimensions.DREAM)) continue;
            DreamOrigin o = en.getValue();
            ServerLevel back = server.m_129880_(o.dim());
            // Falls back to the overworld when the origin dimension is no longer available.
            if (back == null) back = server.m_129783_();
            dreamTeleport(sp, back, o.pos().f_82479_, o.pos().f_82480_, o.pos().f_82481_,
                    o.yaw(), o.pitch());
            sp.m_5661_(Component.m_237115_("msg.cyletor.dream_end"), true);
        }
        ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
        if (owner != null) StandManager.unsummon(owner);
    }

    /** Holt einen Spieler ohne laufenden Traum aus der Traumdimension zum Oberwelt-Spawn. */
    public static void rescueFromDream(ServerPlayer p) {
        if (!p.m_9236_().m_46472_().equals(ModDimensions.DREAM)) return;
        for (Dream d : DREAMS.values()) {
            if (d.origins.containsKey(p.m_20148_())) return; // noch Teil eines laufenden Traums
        }
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        ServerLevel ow = server.m_129783_();
        BlockPos sp = ow.m_220360_();
        dreamTeleport(p, ow, sp.m_123341_() + 0.5, sp.m_123342_() + 1, sp.m_123343_() + 0.5, 0f, 0f);
    }

    /** Traumschlag: 14 Schaden, harter Rückstoß. */
    private static void dreamStrike(ServerPlayer p) {
        if (!StandData.ready(p, 0)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, 0) / 20.0)), true);
            return;
        }
        // Aimed target within 12 blocks first, else the nearest enemy, compared by squared
        // distance (12 × 12 = 144).
        LivingEntity target = aimedEntity(p, 12, t -> validTarget(p, t)) instanceof LivingEntity le ? le : null;
        if (target == null) {
            double best = 12 * 12;
            for (LivingEntity e : enemiesAround(p, 12)) {
                double dd = e.m_20280_(p);
                if (dd < best) { best = dd; target = e; }
            }
        }
        if (target == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return;
        }
        ServerLevel level = p.m_284548_();
        StandEntity stand = StandManager.get(p);
        pose(stand, 1, 12);
        swing(stand);
        // The flag is true only for the duration of the damage call; finally resets it even if the
        // call throws.
        abilityDamage = true;
        try {
            // Zeroed so the hit is not absorbed by the target's cooldown after a recent hit.
            target.f_19802_ = 0;
            target.m_6469_(level.m_269111_().m_269075_(p), 14.0F);
        } finally {
            abilityDamage = false;
        }
        Vec3 look = p.m_20154_();
        target.m_20334_(look.f_82479_ * 1.8, 0.6, look.f_82481_ * 1.8); // harter Rückstoß
        // Marks the new velocity so it is sent to the client; without it a player target would not
        // feel the knockback.
        target.f_19864_ = true;
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_,
                25, 0.4, 0.5, 0.4, 0.4);
        level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
        level.m_5594_(null, target.m_20183_(), ModSounds.PUNCH_FINAL.get(),
                SoundSource.PLAYERS, 1.5F, 0.9F);
        // 100 ticks = 5 s. Remaining ticks are shown in seconds, e.g. 37 ticks → "1.9".
        StandData.startCooldown(p, 0, 100);
        StandData.sync(p);
    }

    /** Traumstarre: friert alle anderen Träumenden 5 s lang ein. */
    private static void dreamStun(ServerPlayer p, Dream d) {
        if (!StandData.ready(p, 1)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, 1) / 20.0)), true);
            return;
        }
        MinecraftServer server = p.m_20194_();
        ServerLevel level = p.m_284548_();
        // 100 ticks = 5 s. The stop is only added to STOPS after at least one player was frozen;
        // with n == 0 it is dropped unused.
        TimeStop ts = new TimeStop(p.m_20148_(), level.m_46472_(), 100);
        ts.bind = true;
        ts.style = 2;
        int n = 0;
        for (UUID id : d.origins.keySet()) {
            // The owner is in origins too and must not freeze themselves.
            if (id.equals(p.m_20148_())) continue;
            ServerPlayer o = server.m_6846_().m_11259_(id);
            if (o == null) continue;
            if (!o.m_9236_().m_46472_().equals(ModDimensions.DREAM)) continue;
            freeze(ts, o);
            n++;
        }
        if (n == 0) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return;
        }
        STOPS.add(ts);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(),
                SoundSource.PLAYERS, 2.0F, 0.5F);
        // 400 ticks = 20 s.
        StandData.startCooldown(p, 1, 400);
        StandData.sync(p);
    }

    /** Traumsprung: die anderen Träumenden hüpfen 10 s lang. */
    private static void dreamJump(ServerPlayer p, Dream d) {
        if (!StandData.ready(p, 2)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, 2) / 20.0)), true);
            return;
        }
        // An absolute game time, 200 ticks = 10 s ahead; tickDreams compares it against the same
        // level's time.
        d.hopUntil = p.m_284548_().m_46467_() + 200;
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(),
                SoundSource.PLAYERS, 2.0F, 0.5F);
        StandData.startCooldown(p, 2, 400);
        StandData.sync(p);
    }

    private static void dreamStunEffects(ServerLevel level, Entity e) {
        level.m_8767_(ParticleTypes.f_123758_, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.4, e.m_20189_(), 1, 0.3, 0.1, 0.3, 0);
        level.m_8767_(ParticleTypes.f_123809_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 6, 0.4, 0.6, 0.4, 0.5);
    }

    private static void tickDreams(MinecraftServer server) {
        // Iterates over a copy because endDream removes entries from DREAMS inside the loop.
        for (UUID id : new ArrayList<>(DREAMS.keySet())) {
            Dream d = DREAMS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            if (owner == null || !owner.m_6084_()
                    || !owner.m_9236_().m_46472_().equals(ModDimensions.DREAM)
                    || --d.ticks <= 0) { // Besitzer weg oder Traumdauer abgelaufen → Aufwachen
                endDream(server, id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            if (level.m_46467_() < d.hopUntil) { // Traumsprung: hüpfende Träumende
                for (UUID oid : d.origins.keySet()) {
                    if (oid.equals(id)) continue;
                    ServerPlayer o = server.m_6846_().m_11259_(oid);
                    // Only grounded players get the impulse, so each landing relaunches them while
                    // their horizontal speed is kept.
                    if (o == null || !o.m_6084_() || !o.m_20096_()
                            || !o.m_9236_().m_46472_().equals(ModDimensions.DREAM)) continue;
                    o.m_20334_(o.m_20184_().f_82479_, 0.82, o.m_20184_().f_82481_);
                    o.f_19864_ = true;
                    level.m_8767_(ParticleTypes.f_123758_, o.m_20185_(), o.m_20186_() + 0.2,
                            o.m_20189_(), 4, 0.3, 0.1, 0.3, 0);
                }
            }
            // Once every 20 ticks, since ticks counts down from 600.
            if (d.ticks % 20 == 0) { // rosa Glitzer über dem Besitzer
                level.m_8767_(new net.minecraft.core.particles.DustParticleOptions(
                        new Vector3f(1.0F, 0.5F, 0.8F), 1.5F),
                        owner.m_20185_(), owner.m_20186_() + 3, owner.m_20189_(),
                        40, 12, 3, 12, 0);
            }
        }
    }

    /* ---------- Geb: Wasser ---------- */

    /** Wasserarm von der Schulter zum Ziel, mit Fingern am Ende. */
    private static void waterArm(ServerLevel level, ServerPlayer p, Vec3 end) {
        double yaw = Math.toRadians(p.m_146908_());
        Vec3 shoulder = new Vec3(p.m_20185_() - Math.cos(yaw) * 0.4, p.m_20186_() + 1.3,
                p.m_20189_() - Math.sin(yaw) * 0.4);
        Vec3 diff = end.m_82546_(shoulder);
        double len = diff.m_82553_();
        // Skips arms shorter than 0.1, which also keeps the division below away from a near-zero
        // length.
        if (len < 0.1) return;
        Vec3 dir = diff.m_82490_(1.0 / len);
        DustParticleOptions water = new DustParticleOptions(new Vector3f(0.2F, 0.55F, 1.0F), 1.6F);
        // Three points per block, capped at 120, so an arm longer than 40 blocks stops short of
        // end. For example, len 10 gives 30 steps and 31 points.
        int steps = (int) Math.min(len * 3, 120);
        for (int i = 0; i <= steps; i++) {
            Vec3 pt = shoulder.m_82549_(dir.m_82490_(i / 3.0));
            // Spread grows from 0.1 at the shoulder to 0.25 at the hand.
            double thick = 0.1 + 0.15 * ((double) i / Math.max(steps, 1)); // zum Ende hin dicker
            level.m_8767_(water, pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, thick, thick, thick, 0);
            if (i % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123769_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, thick, thick, thick, 0.1);
            }
        }
        // Horizontal perpendicular to dir; for a straight up or down arm it vanishes, and the x
        // axis is used instead.
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        side = side.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : side.m_82541_();
        // Five fingers of five points each; the middle finger is raised 0.1 and the outer ones not
        // at all.
        for (int f = -2; f <= 2; f++) { // fünf Finger
            for (int k = 0; k < 5; k++) {
                Vec3 fp = end.m_82546_(dir.m_82490_(0.2)).m_82549_(side.m_82490_(f * (0.12 + k * 0.05)))
                        .m_82549_(dir.m_82490_(k * 0.16)).m_82520_(0, 0.05 * (2 - Math.abs(f)), 0);
                level.m_8767_(water, fp.f_82479_, fp.f_82480_, fp.f_82481_, 1, 0.02, 0.02, 0.02, 0);
            }
        }
        level.m_8767_(ParticleTypes.f_123769_, end.f_82479_, end.f_82480_, end.f_82481_, 25, 0.4, 0.3, 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_123772_, end.f_82479_, end.f_82480_, end.f_82481_, 8, 0.3, 0.3, 0.3, 0.05);
    }

    /** Wasserschlag auf das anvisierte oder nächste Ziel; false ohne Ziel. */
    private static boolean gebHit(ServerPlayer p, float dmg, double knock) {
        LivingEntity target = aimedEntity(p, 14, t -> validTarget(p, t) && !isOwnPet(p, t)) instanceof LivingEntity le ? le : null;
        if (target == null) {
            double best = 8 * 8;
            for (LivingEntity e : enemiesAround(p, 8)) {
                double dd = e.m_20280_(p);
                if (dd < best) { best = dd; target = e; }
            }
        }
        if (target == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        ServerLevel level = p.m_284548_();
        waterArm(level, p, target.m_20191_().m_82399_());
        abilityDamage = true;
        try {
            target.f_19802_ = 0;
            target.m_6469_(level.m_269111_().m_269075_(p), dmg);
        } finally {
            abilityDamage = false;
        }
        Vec3 away = new Vec3(target.m_20185_() - p.m_20185_(), 0, target.m_20189_() - p.m_20189_());
        // A target straight above or below has no horizontal offset, so the look vector is used
        // instead; its y part is replaced below.
        away = away.m_82556_() < 0.0001 ? p.m_20154_() : away.m_82541_();
        // Upward speed grows with knock, e.g. knock 1.0 → 0.5.
        target.m_20334_(away.f_82479_ * knock, 0.35 + knock * 0.15, away.f_82481_ * knock);
        target.f_19864_ = true;
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.5F, 0.8F);
        level.m_5594_(null, target.m_20183_(), ModSounds.PUNCH.get(), SoundSource.PLAYERS, 1.2F, 0.7F);
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /** Wasserrüstung je Spieler: verbleibende Ticks. */
    private static final Map<UUID, Integer> WATER_ARMOR = new HashMap<>();

    private static boolean toggleWaterArmor(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // A non-null result from remove means the armor was on, so this call switches it off.
        if (WATER_ARMOR.remove(p.m_20148_()) != null) { // war aktiv → abschalten
            p.m_21195_(MobEffects.f_19606_);
            level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 40, 0.5, 0.8, 0.5, 0.2);
            p.m_5661_(Component.m_237115_("msg.cyletor.water_armor_off"), true);
            return true;
        }
        WATER_ARMOR.put(p.m_20148_(), 600);
        level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 80, 0.6, 0.9, 0.6, 0.3);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11778_, SoundSource.PLAYERS, 1.5F, 1.2F);
        p.m_5661_(Component.m_237115_("msg.cyletor.water_armor_on"), true);
        return true;
    }

    private static void tickWaterArmor(MinecraftServer server) {
        for (UUID id : new ArrayList<>(WATER_ARMOR.keySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Stored values are always put as ints, so get never returns null here.
            int left = WATER_ARMOR.get(id) - 1;
            if (p == null || !p.m_6084_() || left <= 0) {
                WATER_ARMOR.remove(id);
                if (p != null) {
                    p.m_21195_(MobEffects.f_19606_);
                    p.m_5661_(Component.m_237115_("msg.cyletor.water_armor_off"), true);
                }
                continue;
            }
            WATER_ARMOR.put(id, left);
            // A 30-tick effect renewed every 10 ticks never lapses while the armor lasts; it is
            // removed explicitly when the armor ends.
            if (left % 10 == 0) {
                p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, false, false, false));
            }
            ServerLevel level = p.m_284548_();
            DustParticleOptions water = new DustParticleOptions(new Vector3f(0.2F, 0.55F, 1.0F), 1.4F);
            for (int i = 0; i < 4; i++) { // zwei gegenläufige Wasserspiralen
                double h = 0.2 + i * 0.5;
                double a = p.f_19797_ * 0.3 + h * 3;
                level.m_8767_(water, p.m_20185_() + Math.cos(a) * 0.55, p.m_20186_() + h,
                        p.m_20189_() + Math.sin(a) * 0.55, 1, 0, 0, 0, 0);
                // Same points mirrored through the player, which gives the second spiral.
                level.m_8767_(water, p.m_20185_() - Math.cos(a) * 0.55, p.m_20186_() + h,
                        p.m_20189_() - Math.sin(a) * 0.55, 1, 0, 0, 0, 0);
            }
            if (left % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123804_, p.m_20185_(), p.m_20186_() + 1.8, p.m_20189_(), 3, 0.3, 0.1, 0.3, 0);
                level.m_8767_(ParticleTypes.f_123795_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 2, 0.4, 0.6, 0.4, 0);
            }
        }
    }

    /** Gesetztes Schiff mit den ersetzten Blöcken und den Ausmaßen des Decks. */
    private static final class Ship {
        final UUID owner;
        final ResourceKey<Level> dim;
        /**
         * Insertion order keeps the placement order of the replaced blocks.
         */
        final Map<BlockPos, BlockState> old = new LinkedHashMap<>();
        int ticks = 1200;
        int curse = 0;
        /**
         * Start at the extremes so the first deck block sets both bounds.
         */
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int deckY;
        Ship(UUID owner, ResourceKey<Level> dim) { this.owner = owner; this.dim = dim; }
    }

    private static final Map<UUID, Ship> SHIPS = new HashMap<>();

    /** Setzt einen Schiffsblock und merkt sich den alten Zustand; Blöcke mit Block-Entity bleiben. */
    private static void shipPlace(ServerLevel level, Ship s, BlockPos pos, BlockState st, boolean deck) {
        // Unloaded positions and blocks with a block entity are left untouched and are not
        // recorded.
        if (!level.m_46805_(pos) || level.m_7702_(pos) != null) return;
        // putIfAbsent keeps the first recorded state, so placing twice at one position never
        // stores a ship block as the original.
        s.old.putIfAbsent(pos, level.m_8055_(pos));
        level.m_7731_(pos, st, 2);
        if (deck) {
            s.minX = Math.min(s.minX, pos.m_123341_());
            s.maxX = Math.max(s.maxX, pos.m_123341_());
            s.minZ = Math.min(s.minZ, pos.m_123343_());
            s.maxZ = Math.max(s.maxZ, pos.m_123343_());
        }
    }

}
