package com.cyletor.stand;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class AbilityManager {


    private record Snap(Vec3 pos, float yaw, float pitch, float health, int food) {}

    private static final class Rewind {
        final ResourceKey<Level> dim; final UUID owner;
        /**
         * Countdown in ticks. The snapshots are applied when it reaches 0.
         */
        int ticks = 80;
        final Map<UUID, Snap> snaps = new HashMap<>();
        Rewind(ResourceKey<Level> dim, UUID owner) { this.dim = dim; this.owner = owner; }
    }

    private static final Map<UUID, Rewind> REWINDS = new HashMap<>();

    private static void tickRewinds(MinecraftServer server) {
        // Iterates over a copy of the keys because entries are removed from REWINDS inside the
        // loop. Removing from the live key set would throw a ConcurrentModificationException.
        for (UUID id : new ArrayList<>(REWINDS.keySet())) {
            Rewind r = REWINDS.get(id);
            ServerLevel level = server.m_129880_(r.dim);
            // If the rewind's level is gone, the rewind is discarded without restoring anything.
            if (level == null) { REWINDS.remove(id); continue; }
            r.ticks--;
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // Every second tick, 12 particles are placed 30 degrees apart on a 1.5-block circle.
            // The circle turns 0.3 rad per tick.
            if (owner != null && r.ticks % 2 == 0) { // rewind spiral around the bearer
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6 - r.ticks * 0.3;
                    level.m_8767_(ParticleTypes.f_123810_, owner.m_20185_() + Math.cos(a) * 1.5,
                            owner.m_20186_() + 1, owner.m_20189_() + Math.sin(a) * 1.5, 1, 0, 0, 0, 0);
                }
            }
            if (r.ticks <= 0) {
                for (var en : r.snaps.entrySet()) {
                    Entity e = level.m_8791_(en.getKey());
                    // Snapshots of missing or dead entities are skipped and lost.
                    if (e == null || !e.m_6084_()) continue;
                    Snap s = en.getValue();
                    if (e instanceof ServerPlayer sp) {
                        sp.f_8906_.m_9774_(s.pos().f_82479_, s.pos().f_82480_, s.pos().f_82481_,
                                s.yaw(), s.pitch());
                        sp.m_36324_().m_38705_(s.food());
                    } else {
                        e.m_6021_(s.pos().f_82479_, s.pos().f_82480_, s.pos().f_82481_);
                        e.m_146922_(s.yaw()); e.m_146926_(s.pitch());
                    }
                    e.m_20256_(Vec3.f_82478_); e.f_19864_ = true; e.m_20095_();
                    // Restored health is capped at the entity's current maximum.
                    if (e instanceof LivingEntity le) le.m_21153_(Math.min(le.m_21233_(), s.health()));
                    level.m_8767_(ParticleTypes.f_123810_, s.pos().f_82479_,
                            s.pos().f_82480_ + 1, s.pos().f_82481_, 10, 0.3, 0.5, 0.3, 0.1);
                }
                // With the owner offline, the sound plays at the origin block.
                level.m_5594_(null, owner != null ? owner.m_20183_() : net.minecraft.core.BlockPos.f_121853_, ModSounds.TIME_STOP_END.get(), SoundSource.PLAYERS, 2.0F, 1.4F);
                REWINDS.remove(id);
            }
        }
    }

    /** Entities recorded in an active rewind cannot die: the death is cancelled and
     *  they are left at 1 health until the rewind restores them. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onRewindDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (REWINDS.isEmpty()) return;
        LivingEntity e = event.getEntity();
        for (Rewind r : REWINDS.values()) {
            // Only the first rewind holding the entity matters, and the death is cancelled once.
            if (!r.snaps.containsKey(e.m_20148_())) continue;
            event.setCanceled(true);
            e.m_21153_(1.0F);
            if (e.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123810_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(),
                        10, 0.3, 0.5, 0.3, 0.1);
            return;
        }
    }

    /** Looks the entity up in every loaded level; null if none holds it. */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        // Returns the entity from the first level that has it.
        for (ServerLevel l : server.m_129785_()) {
            Entity e = l.m_8791_(id);
            if (e != null) return e;
        }
        return null;
    }

    // === Bastet line ============================================================
    // A socket placed on a block magnetizes the first living entity that touches it.
    // Magnetized entities draw nearby iron items toward them (non-players absorb them),
    // are slowed by the iron they carry and held in place at 10+ iron. Pull drags the
    // magnetized back to the owner; cancel removes the owner's sockets and magnets.

    /** True for non-empty stacks whose item id contains "iron" or "chainmail". */
    private static boolean isIron(ItemStack st) {
        if (st.m_41619_()) return false;
        var key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(st.m_41720_());
        // This is a substring test on the id path, so any item whose path contains either word
        // counts.
        return key != null && (key.m_135815_().contains("iron") || key.m_135815_().contains("chainmail"));
    }

    private static final class Socket {
        final ResourceKey<Level> dim; final BlockPos pos; final UUID owner; final long expires;
        Socket(ResourceKey<Level> dim, BlockPos pos, UUID owner, long expires) {
            this.dim = dim; this.pos = pos; this.owner = owner; this.expires = expires;
        }
    }

    private static final class Magnet {
        final UUID owner; final long until; int absorbed; Vec3 lock;
        Magnet(UUID owner, long until) { this.owner = owner; this.until = until; }
    }

    private static final List<Socket> SOCKETS = new ArrayList<>();
    private static final Map<UUID, Magnet> MAGNETS = new HashMap<>();

    private static int ironCount(LivingEntity e, Magnet m) {
        if (e instanceof Player pl) {
            int c = 0;
            // A player's count is the summed stack sizes across all three inventory lists.
            for (ItemStack s : pl.m_150109_().f_35974_) if (isIron(s)) c += s.m_41613_();
            for (ItemStack s : pl.m_150109_().f_35975_) if (isIron(s)) c += s.m_41613_();
            for (ItemStack s : pl.m_150109_().f_35976_) if (isIron(s)) c += s.m_41613_();
            return c;
        }
        return m.absorbed; // non-players: iron items absorbed so far
    }

    private static boolean bastetSocket(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        // The ray runs 8 blocks along the look direction, hits block colliders and ignores fluids.
        BlockHitResult hit = level.m_45547_(new ClipContext(start,
                start.m_82549_(p.m_20154_().m_82490_(8)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        BlockPos bp = hit.m_82425_();
        // The expiry is level game time plus 6000 ticks.
        SOCKETS.add(new Socket(level.m_46472_(), bp, p.m_20148_(), level.m_46467_() + 6000));
        Vec3 c = Vec3.m_82512_(bp);
        level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 30, 0.5, 0.5, 0.5, 0.3);
        level.m_5594_(null, bp, SoundEvents.f_12089_, SoundSource.PLAYERS, 0.6F, 2.0F);
        p.m_5661_(Component.m_237115_("msg.cyletor.bastet_socket"), true);
        return true;
    }

    private static boolean bastetCancel(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        // Only this player's sockets and magnets are removed.
        SOCKETS.removeIf(s -> s.owner.equals(p.m_20148_()));
        // Works on a copy of the keys because matching magnets are removed while looping.
        for (UUID vid : new ArrayList<>(MAGNETS.keySet())) {
            if (!MAGNETS.get(vid).owner.equals(p.m_20148_())) continue;
            MAGNETS.remove(vid);
            // The slow effect is also removed from the released entity if some loaded level still
            // holds it.
            if (server != null && findEntity(server, vid) instanceof LivingEntity lv)
                lv.m_21195_(MobEffects.f_19597_);
        }
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11738_,
                SoundSource.PLAYERS, 1.0F, 1.5F);
        p.m_5661_(Component.m_237115_("msg.cyletor.bastet_cancel"), true);
        return true;
    }

    private static boolean bastetPull(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        boolean any = false;
        Vec3 dest = p.m_20182_().m_82549_(p.m_20154_().m_82490_(2));
        // Works on a copy of the keys so the map can change while pulled entities are handled.
        for (UUID vid : new ArrayList<>(MAGNETS.keySet())) {
            if (!MAGNETS.get(vid).owner.equals(p.m_20148_())) continue;
            Entity e = findEntity(server, vid);
            if (e == null) continue;
            // In the same level any entity is teleported. Across levels only players can be moved,
            // and other entities are skipped.
            if (e.m_9236_() == p.m_9236_()) {
                if (e instanceof ServerPlayer sp)
                    sp.f_8906_.m_9774_(dest.f_82479_, p.m_20186_(), dest.f_82481_,
                            sp.m_146908_(), sp.m_146909_());
                else e.m_6021_(dest.f_82479_, p.m_20186_(), dest.f_82481_);
            } else {
                if (!(e instanceof ServerPlayer sp)) continue;
                sp.m_8999_(p.m_284548_(), dest.f_82479_, p.m_20186_(), dest.f_82481_,
                        sp.m_146908_(), sp.m_146909_());
            }
            line(p.m_284548_(), p.m_146892_().m_82520_(0, -0.3, 0), e.m_20191_().m_82399_(),
                    new DustParticleOptions(new Vector3f(0.4F, 0.8F, 1.0F), 1.3F));
            any = true;
        }
        // The fallback gives a speed of 1.8 toward the player plus 0.4 upward.
        if (!any) { // nothing magnetized -> knock the aimed entity toward the player
            Entity t = aimedEntity(p, 40, x -> validTarget(p, x) && !isOwnPet(p, x));
            if (t != null) {
                Vec3 d = p.m_20182_().m_82546_(t.m_20182_());
                t.m_20256_(d.m_82541_().m_82490_(1.8).m_82520_(0, 0.4, 0));
                t.f_19864_ = true;
                any = true;
            }
        }
        if (any) p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12090_,
                SoundSource.PLAYERS, 0.8F, 1.8F);
        else p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return any;
    }

    private static void tickBastet(MinecraftServer server) {
        for (var it = SOCKETS.iterator(); it.hasNext(); ) {
            Socket s = it.next();
            ServerLevel level = server.m_129880_(s.dim);
            // A socket whose level is missing or whose block is not loaded is skipped, not
            // removed. Its expiry is only checked once it is loaded again.
            if (level == null || !level.m_46805_(s.pos)) continue;
            // The socket is dropped once its 6000-tick lifetime has passed or its block has become
            // air.
            if (level.m_46467_() > s.expires || level.m_8055_(s.pos).m_60795_()) { it.remove(); continue; }
            Vec3 c = Vec3.m_82512_(s.pos);
            if (level.m_46467_() % 6 == 0)
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_,
                        2, 0.45, 0.45, 0.45, 0.1);
            ServerPlayer owner = server.m_6846_().m_11259_(s.owner);
            LivingEntity touched = null;
            // The block box grown by 0.12 catches entities standing on or pressed against the
            // block. Stands, the owner and the owner's pets never trigger it, and only the first
            // match is taken.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(s.pos).m_82400_(0.12), x -> x.m_6084_() && !(x instanceof StandEntity)
                            && !x.m_20148_().equals(s.owner)
                            && (owner == null || !isOwnPet(owner, x)))) { touched = e; break; }
            if (touched != null) {
                // Replaces any magnet already on this entity, so the last socket touched decides
                // the owner and restarts the 6000-tick duration.
                MAGNETS.put(touched.m_20148_(), new Magnet(s.owner, level.m_46467_() + 6000));
                level.m_8767_(ParticleTypes.f_175830_, touched.m_20185_(), touched.m_20186_() + 1,
                        touched.m_20189_(), 40, 0.5, 0.8, 0.5, 0.4);
                level.m_5594_(null, s.pos, SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8F, 1.6F);
                if (owner != null) owner.m_5661_(Component.m_237110_("msg.cyletor.bastet_hit",
                        touched.m_7755_()), true);
                // A socket magnetizes at most one entity and is then consumed.
                it.remove();
            }
        }
        // maintain magnets: pull iron, count it, freeze at 10+
        for (UUID vid : new ArrayList<>(MAGNETS.keySet())) {
            Magnet m = MAGNETS.get(vid);
            Entity ve = findEntity(server, vid);
            LivingEntity v = ve instanceof LivingEntity lv ? lv : null;
            // Expiry is measured against the game time of whatever level the entity is in now.
            if (v == null || !v.m_6084_() || v.m_9236_().m_46467_() > m.until) {
                MAGNETS.remove(vid);
                if (v != null) v.m_21195_(MobEffects.f_19597_);
                continue;
            }
            ServerLevel level = (ServerLevel) v.m_9236_();
            Vec3 c = v.m_20191_().m_82399_();
            for (ItemEntity item : level.m_6443_(ItemEntity.class,
                    v.m_20191_().m_82400_(24), x -> isIron(x.m_32055_()))) {
                Vec3 to = c.m_82546_(item.m_20182_());
                double d = to.m_82553_();
                // Only non-players absorb items. The stack size is added to absorbed, which is
                // what ironCount reports for them.
                if (!(v instanceof Player) && d < 1.5) { // non-players absorb the metal
                    m.absorbed += item.m_32055_().m_41613_();
                    item.m_146870_();
                    continue;
                }
                // Scaling by 0.5 / d gives the item a speed of 0.5 toward the centre at any
                // distance. For example, at d = 10 the vector is scaled by 0.05. Items within 0.5
                // are left alone.
                if (d > 0.5) { item.m_20256_(to.m_82490_(0.5 / d)); item.m_32061_(); }
            }
            int count = ironCount(v, m);
            // At 10 or more iron, a 10-tick effect at amplifier 10 is reapplied every tick. The
            // first position is stored as the lock. A player who drifts more than 0.1 blocks from
            // it (squared distance above 0.01) is teleported back.
            if (count >= 10) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 10, false, false, false));
                if (m.lock == null) m.lock = v.m_20182_();
                if (v instanceof ServerPlayer sp && sp.m_20182_().m_82557_(m.lock) > 0.01)
                    sp.f_8906_.m_9774_(m.lock.f_82479_, m.lock.f_82480_, m.lock.f_82481_,
                            sp.m_146908_(), sp.m_146909_());
            } else if (count > 0 && v.f_19797_ % 10 == 0) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30,
                        Math.min(5, count / 2), false, false, false));
            }
            // The particle count grows with the iron carried, 3 + count every fourth tick.
            if (v.f_19797_ % 4 == 0)
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_,
                        3 + count, 0.5, 0.7, 0.5, 0.2);
        }
    }

    // === Empress line ===========================================================
    // A tumor is attached to the aimed target. While its window is open, grow cycles
    // its level 1 -> 2 -> 3 -> 1 and resets its lifetime to that level's length.

    private static final class Tumor {
        /**
         * Starts at level 1 with level 1's 800-tick lifetime and an 80-tick grow window.
         */
        final UUID target; int level = 1; int ticks = 800;
        int window = 80;
        Tumor(UUID target) { this.target = target; }
    }

    private static final Map<UUID, Tumor> TUMORS = new HashMap<>();

    /** lifetime in ticks for a tumor level: higher level, shorter life */
    private static int tumorLife(int level) { return level == 1 ? 800 : level == 2 ? 400 : 140; }

    private static boolean empressTumor(ServerPlayer p) {
        Entity e = aimedEntity(p, 25, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (!(e instanceof LivingEntity target)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true); return false;
        }
        // One tumor per player, keyed by the player's id. Placing a new one replaces the old tumor
        // and resets its level and window.
        TUMORS.put(p.m_20148_(), new Tumor(target.m_20148_()));
        ServerLevel level = p.m_284548_();
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(0.9F, 0.35F, 0.45F), 1.2F));
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.5F, 0.6F);
        p.m_5661_(Component.m_237115_("msg.cyletor.empress_on"), true);
        return true;
    }

    private static boolean empressGrow(ServerPlayer p) {
        Tumor t = TUMORS.get(p.m_20148_());
        // Growth is refused with no tumor or once its window has run out.
        if (t == null || t.window <= 0) {
            p.m_5661_(Component.m_237115_("msg.cyletor.empress_locked"), true); return false;
        }
        // next level, wrapping from 3 back to 1, with a fresh lifetime
        t.level = t.level % 3 + 1;
        // The lifetime is reset, not kept. For example, a level 2 tumor with 300 ticks left
        // becomes level 3 with 140.
        t.ticks = tumorLife(t.level);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS,
                1.2F, 0.5F + t.level * 0.2F);
        p.m_5661_(Component.m_237110_("msg.cyletor.empress_level", t.level), true);
        return true;
    }

    /** flesh cluster at the target's side, eyes and mouth from level 2, hands from level 3. */
    private static void drawTumor(ServerLevel level, LivingEntity v, int lvl) {
        double yaw = Math.toRadians(v.m_146908_());
        // These are horizontal unit vectors from the yaw. The base sits at 55% of the target's
        // height, 0.5 to the right.
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 base = new Vec3(v.m_20185_(), v.m_20186_() + v.m_20206_() * 0.55, v.m_20189_())
                .m_82549_(right.m_82490_(0.5));
        // The radius is 0.19, 0.28 and 0.37 for levels 1 to 3.
        double r = 0.10 + 0.09 * lvl;
        var flesh = new DustParticleOptions(new Vector3f(0.85F, 0.35F, 0.4F), 1.3F);
        for (int i = 0; i < 8; i++) {
            // A random angle around the circle and one between -90 and +90 degrees place 8 points
            // on a sphere of radius r.
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double b = level.f_46441_.m_188500_() * Math.PI - Math.PI / 2;
            level.m_8767_(flesh, base.f_82479_ + Math.cos(a) * Math.cos(b) * r,
                    base.f_82480_ + Math.sin(b) * r,
                    base.f_82481_ + Math.sin(a) * Math.cos(b) * r, 1, 0, 0, 0, 0);
        }
        if (lvl >= 2) { // face on the tumor: white eyes, dark mouth
            var white = new DustParticleOptions(new Vector3f(1F, 1F, 1F), 0.7F);
            var dark = new DustParticleOptions(new Vector3f(0.15F, 0F, 0.05F), 0.8F);
            // The face sits just outside the sphere on its right side.
            Vec3 face = base.m_82549_(right.m_82490_(r + 0.03));
            for (int side = -1; side <= 1; side += 2) {
                // Eyes are 0.45r to either side along fwd and 0.3r up.
                Vec3 eye = face.m_82549_(fwd.m_82490_(side * r * 0.45)).m_82520_(0, r * 0.3, 0);
                level.m_8767_(white, eye.f_82479_, eye.f_82480_, eye.f_82481_, 1, 0, 0, 0, 0);
            }
            for (int k = -2; k <= 2; k++) {
                // The mouth is five particles 0.2r apart, 0.35r below the face. The outer ones are
                // raised 0.01 per step, which curves it.
                Vec3 m = face.m_82549_(fwd.m_82490_(k * r * 0.2)).m_82520_(0, -r * 0.35 + Math.abs(k) * 0.01, 0);
                level.m_8767_(dark, m.f_82479_, m.f_82480_, m.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        if (lvl >= 3) { // two small hands waving over time
            var hand = new DustParticleOptions(new Vector3f(0.95F, 0.7F, 0.65F), 0.9F);
            for (int side = -1; side <= 1; side += 2)
                for (int k = 0; k < 4; k++) {
                    // The amplitude is 0.08, phase-shifted per finger and per side so the hands
                    // move out of step.
                    double wave = Math.sin(v.f_19797_ * 0.5 + k + side) * 0.08;
                    Vec3 hp = base.m_82549_(fwd.m_82490_(side * r * 0.8))
                            .m_82549_(right.m_82490_(r * 0.4 + k * 0.10))
                            .m_82520_(0, wave - 0.02, 0);
                    level.m_8767_(hand, hp.f_82479_, hp.f_82480_, hp.f_82481_, 1, 0, 0, 0, 0);
                }
        }
    }

}
