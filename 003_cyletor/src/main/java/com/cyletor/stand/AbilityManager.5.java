package com.cyletor.stand;

import com.cyletor.entity.BulletEntity;
import com.cyletor.entity.StandArrowEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

/** Per-type special abilities and their server-side state. */
public final class AbilityManager {
    private static final List<TimeStop> STOPS = new ArrayList<>();

    private static final class TimeStop {
        final UUID owner;
        final ResourceKey<Level> dimension;
        int ticksLeft;
        boolean bind;
        int style;
        final Map<UUID, Saved> frozen = new HashMap<>();

        TimeStop(UUID owner, ResourceKey<Level> dimension, int ticksLeft) {
            this.owner = owner;
            this.dimension = dimension;
            this.ticksLeft = ticksLeft;
        }
    }

    private static final Map<UUID, GasJob> GASJOBS = new HashMap<>();

    private static final Map<UUID, Host> HOSTS = new HashMap<>();

    private static final Map<UUID, Dream> DREAMS = new HashMap<>();
    private static final Set<UUID> DREAM_TP = new HashSet<>();

    private static final Map<UUID, Integer> WATER_ARMOR = new HashMap<>();

    private static final Map<UUID, Integer> SWORD_FORM = new HashMap<>();

    private static final Map<UUID, CreamState> CREAM = new HashMap<>();

    /** Moves the victim's Stand onto a disc in the owner's hands. */
    private static void completeSteal(ServerLevel level, ServerPlayer owner, ServerPlayer victim) {
        StandType type = StandData.getStand(victim);
        // A player without a Stand yields nothing, and no disc is created.
        if (type == null) return;
        // The Stand is dismissed before the data is cleared, and the change is synced to the
        // victim before the disc is handed over.
        StandManager.unsummon(victim);
        StandData.setStand(victim, null);
        StandData.sync(victim);
        giveDisc(owner, type);
        level.m_8767_(ParticleTypes.f_123747_, victim.m_20185_(), victim.m_20188_(), victim.m_20189_(), 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123810_, victim.m_20185_(), victim.m_20188_(), victim.m_20189_(), 40, 0.5, 0.5,
            0.5, 0.2);
        level.m_5594_(null, victim.m_20183_(), ModSounds.TIME_STOP_END.get(), SoundSource.PLAYERS, 1.5f, 1.4f);
        owner.m_5661_(Component.m_237110_("msg.cyletor.steal_done", type.displayName()), false);
        victim.m_5661_(Component.m_237115_("msg.cyletor.stolen"), false);
    }

    private static final class MemDisc {
        final UUID target;
        int ticks = 200;

        MemDisc(UUID target) {
            this.target = target;
        }
    }

    private static final Map<UUID, MemDisc> MEMDISCS = new HashMap<>();

    private static boolean startMemoryDisc(ServerPlayer p, StandEntity stand) {
        // The range is 15 blocks. Targets that fail validTarget or belong to the caster are
        // ignored.
        Entity e = aimedEntity(p, 15, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity le) {
            MEMDISCS.put(p.m_20148_(), new MemDisc(le.m_20148_()));
            // This first 200-tick effect matches the disc's own 200-tick lifetime.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 5));
            p.m_284548_().m_5594_(null, p.m_20183_(),
                ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1.2f, 0.7f);
            pose(stand, 4, 20);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickMemoryDiscs(MinecraftServer server) {
        // The keys are copied first because finished entries are removed inside the loop. Removing
        // through the live key set while iterating it would throw ConcurrentModificationException.
        for (java.util.UUID id : new java.util.ArrayList<>(MEMDISCS.keySet())) {
            MemDisc m = MEMDISCS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // The target is looked up only in the owner's current level, so a target in another
            // dimension ends the job on the next tick.
            Entity te = owner == null ? null : owner.m_284548_().m_8791_(m.target);
            LivingEntity t = te instanceof LivingEntity le ? le : null;
            // The counter drops before the end check, so a new disc (200) stays active for 199
            // ticks after the tick it was started.
            m.ticks--;
            if (owner == null || t == null || !t.m_6084_() || m.ticks <= 0) {
                MEMDISCS.remove(id);
                continue;
            }
            // A 40-tick effect is reapplied every 20 ticks, so each one overlaps the last and the
            // effect never lapses while the disc is active.
            if (m.ticks % 20 == 0)
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 5));
            discAnim(owner.m_284548_(), t, 1.0, new Vector3f(0.5f, 0.7f, 1.0f));
        }
    }

    private static boolean discSelf(ServerPlayer p) {
        StandType t = StandData.getStand(p);
        if (t == null) return false;
        StandManager.unsummon(p);
        // The data is cleared without a sync call here, unlike completeSteal.
        StandData.setStand(p, null);
        giveDisc(p, t);
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20188_(), p.m_20189_(), 30, 0.4, 0.4, 0.4, 0.15);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1.2f, 1.2f);
        p.m_5661_(Component.m_237115_("msg.cyletor.disc_self"), true);
        return true;
    }

    private static void shootArrow(ServerPlayer p) {
        net.minecraft.world.item.Item arrowItem = ModItems.STAND_ARROW.get();
        // While the cooldown set at the end of this method is running, the call does nothing: no
        // message, no arrow used.
        if (p.m_36335_().m_41519_(arrowItem)) return;
        boolean creative = p.m_150110_().f_35937_;
        ItemStack found = null;
        for (ItemStack s : p.m_150109_().f_35974_) {
            // Only the first matching stack is used, and one item is taken from it.
            if (s.m_150930_(arrowItem)) { found = s; break; }
        }
        // Creative players may shoot with no arrow carried, and an arrow they do carry is not
        // consumed.
        if (found == null && !creative) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_arrow"), true);
            return;
        }
        if (found != null && !creative) found.m_41774_(1);
        Level level = p.m_9236_();
        StandArrowEntity arrow = new StandArrowEntity(ModEntities.ARROW_SHOT.get(), p, level);
        arrow.m_37251_(p, p.m_146909_(), p.m_146908_(), 0.0f, 2.8f, 0.4f);
        level.m_7967_(arrow);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0f, 1.0f);
        p.m_36335_().m_41524_(arrowItem, 20);
    }

    private static void activateHamon(ServerPlayer p) {
        if (!StandData.hasHamon(p)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_hamon"), true);
            return;
        }
        // Activating while already active is a silent no-op, so the timers are not restarted.
        if (StandData.hamonActive(p)) return;
        if (!StandData.hamonReady(p)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.hamon_cd"), true);
            return;
        }
        StandData.startHamon(p, 180 * 20, 60 * 20); // 3 minutes and 1 minute, in ticks
        StandData.setHamonFlag(p, true);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), ModSounds.HAMON_HIT.get(), SoundSource.PLAYERS, 1.5f, 0.8f);
        level.m_8767_(ParticleTypes.f_175830_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.6, 0.9, 0.6, 0.3);
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 1, 0, 0, 0, 0);
        p.m_5661_(Component.m_237115_("msg.cyletor.hamon_on"), true);
        StandData.sync(p);
    }

    private static final class BarnJob {
        final UUID target;
        int ticks = 80;

        BarnJob(UUID target) {
            this.target = target;
        }
    }

    private static final Map<UUID, BarnJob> BARNACLES = new HashMap<>();

    /** Scatters shell particles around the entity's sides. */
    private static void barnacleCluster(ServerLevel level, Entity e, int count) {
        BlockParticleOption shell = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50379_.m_49966_());
        for (int i = 0; i < count; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // The radius is 0.55 of the entity's width, just beyond half its width, so the shell
            // sits on the outside of the body.
            double r = e.m_20205_() * 0.55;
            level.m_8767_(shell, e.m_20185_() + Math.cos(a) * r,
                e.m_20186_() + level.f_46441_.m_188500_() * e.m_20206_(), e.m_20189_() + Math.sin(a) * r, 1, 0.05,
                0.05, 0.05, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123795_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 2, 0.3,
            0.4, 0.3, 0.02);
    }

    private static void barnacleEffects(ServerLevel level, Entity e) {
        barnacleCluster(level, e, 10);
        // This uses the entity's own tick counter, so the sound plays once per 20 of its ticks
        // rather than on every call.
        if (e.f_19797_ % 20 == 0)
            level.m_5594_(null, e.m_20183_(), SoundEvents.f_12534_, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    private static boolean startBarnacles(ServerPlayer p, StandEntity stand) {
        // This reaches further than the memory disc: 25 blocks.
        Entity e = aimedEntity(p, 25, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            BARNACLES.put(p.m_20148_(), new BarnJob(target.m_20148_()));
            // The initial 90-tick effect bridges the gap until the job's 20-tick refresh takes
            // over.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 3));
            ServerLevel level = p.m_284548_();
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11767_, SoundSource.PLAYERS, 1.2f, 1.2f);
            line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(0.2f, 0.5f, 0.9f), 1.3f));
            pose(stand, 4, 20);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickBarnacles(MinecraftServer server) {
        // The keys are copied because jobs are removed while looping, as with the memory discs.
        for (UUID id : new ArrayList<>(BARNACLES.keySet())) {
            BarnJob b = BARNACLES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            Entity te = owner == null ? null : owner.m_284548_().m_8791_(b.target);
            LivingEntity t = te instanceof LivingEntity le ? le : null;
            // The end check runs before the countdown. A job whose owner or target has gone is
            // dropped without binding anything.
            if (owner == null || t == null || !t.m_6084_()) {
                BARNACLES.remove(id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            b.ticks--;
            // The shell grows denser as the timer runs out.
            barnacleCluster(level, t, 1 + (int) ((1.0 - b.ticks / 80.0) * 8.0));
            // A 30-tick effect is refreshed every 20 ticks, so coverage stays continuous.
            if (b.ticks % 20 == 0)
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3));
            if (b.ticks <= 0) {
                // Fully covered: bind the target in place.
                TimeStop ts = new TimeStop(id, level.m_46472_(), 100);
                ts.bind = true;
                ts.style = 1;
                freeze(ts, t);
                STOPS.add(ts);
                level.m_5594_(null, t.m_20183_(), SoundEvents.f_12001_, SoundSource.PLAYERS, 1.2f, 0.8f);
                level.m_8767_(ParticleTypes.f_123772_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5,
                    t.m_20189_(), 30, 0.5, 0.6, 0.5, 0.1);
                BARNACLES.remove(id);
            }
        }
    }

    private static final class Arena {
        final UUID owner;
        final ResourceKey<Level> dim;
        final Vec3 center;
        int ticks = 200;
        final List<BlockPos> water = new ArrayList<>();

        Arena(UUID owner, ResourceKey<Level> dim, Vec3 center) {
            this.owner = owner;
            this.dim = dim;
            this.center = center;
        }
    }

    private static final List<Arena> ARENAS = new ArrayList<>();

    /** Floods the air around the player with water for a while. */
    private static boolean startVortex(ServerPlayer p, StandEntity stand) {
        ServerLevel level = p.m_284548_();
        Arena a = new Arena(p.m_20148_(), level.m_46472_(), p.m_20182_());
        BlockPos o = p.m_20183_();
        // The x and z ranges run from -10 to 9, and y from -1 to 4. That is 20 × 20 × 6 = 2400
        // positions at most. Only positions that pass both checks are recorded, so a restore
        // touches nothing that was already there.
        for (int dx = -10; dx < 10; dx++) {
            for (int dz = -10; dz < 10; dz++) {
                for (int dy = -1; dy <= 4; dy++) {
                    BlockPos pos = o.m_7918_(dx, dy, dz);
                    if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_()) {
                        level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3);
                        a.water.add(pos);
                    }
                }
            }
        }
        ARENAS.add(a);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 240, 0, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 240, 0, false, false, true));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11778_, SoundSource.PLAYERS, 2.0f, 0.6f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11767_, SoundSource.PLAYERS, 2.0f, 0.7f);
        level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 200, 6.0, 2.0, 6.0, 0.3);
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 1, 0, 0, 0, 0);
        pose(stand, 2, 40);
        p.m_5661_(Component.m_237115_("msg.cyletor.vortex"), true);
        return true;
    }

    /** Removes the water the arena placed, where it is still a source block. */
    private static void restoreArena(MinecraftServer server, Arena a) {
        ServerLevel level = server.m_129880_(a.dim);
        if (level == null) return;
        for (BlockPos pos : a.water) {
            if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(Blocks.f_49990_) && level.m_6425_(pos).m_76170_())
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        level.m_5594_(null, BlockPos.m_274446_(a.center), SoundEvents.f_11917_, SoundSource.PLAYERS, 2.0f, 0.6f);
    }

    private static void tickArenas(MinecraftServer server) {
        Iterator<Arena> it = ARENAS.iterator();
        while (it.hasNext()) {
            Arena a = it.next();
            ServerLevel level = server.m_129880_(a.dim);
            // If the arena's dimension can no longer be resolved, the arena is dropped and its
            // recorded blocks are left untouched.
            if (level == null) {
                it.remove();
                continue;
            }
            // The arena runs for 200 ticks. The two player effects last 240 ticks, so they outlive
            // the water by 40 ticks.
            a.ticks--;
            if (a.ticks <= 0) {
                restoreArena(server, a);
                it.remove();
                continue;
            }
            Vec3 c = a.center;
            // The spiral turns 0.25 radians per tick. One tick after the start, t = 0.25.
            double t = (200 - a.ticks) * 0.25;
            ItemParticleOption scale = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42695_));
            // Three spiral arms widening upwards.
            for (int arm = 0; arm < 3; arm++) {
                for (int k = 0; k < 14; k++) {
                    double h = k * 0.4;
                    // The offset of 2.094 is about 2π/3, which spaces the three arms 120° apart.
                    // Each step up twists the arm by a further 0.8 × h.
                    double ang = t + arm * 2.094 + h * 0.8;
                    // The height h runs from 0 to 5.2, so the radius widens from 2.0 to 2.0 + 5.2
                    // × 1.3 = 8.76.
                    double r = 2.0 + h * 1.3;
                    level.m_8767_(scale, c.f_82479_ + Math.cos(ang) * r, c.f_82480_ + h, c.f_82481_ + Math.sin(ang) * r,
                        1, 0, 0, 0, 0);
                }
            }
            if (a.ticks % 4 == 0)
                level.m_8767_(ParticleTypes.f_123774_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 12, 8.0, 1.5, 8.0, 0.1);
            if (a.ticks % 20 == 0)
                level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11768_, SoundSource.PLAYERS, 2.0f, 0.8f);
            ServerPlayer owner = server.m_6846_().m_11259_(a.owner);
            // The box spans ±10 blocks horizontally and from 1 below to 6 above the stored center,
            // which is the player's exact position at cast time.
            AABB box = new AABB(c.f_82479_ - 10.0, c.f_82480_ - 1.0, c.f_82481_ - 10.0, c.f_82479_ + 10.0,
                c.f_82480_ + 6.0, c.f_82481_ + 10.0);
            boolean hitTick = a.ticks % 10 == 0;
            // The owner may be offline, and then null. In that case only the owner check is
            // skipped, and the owner's pets are no longer excluded.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                    && (owner == null || !isOwnPet(owner, x)))) {
                // Swirl around the center while being drawn slightly inwards.
                Vec3 to = c.m_82546_(e.m_20182_());
                // (-z, x) is perpendicular to the horizontal offset, which gives the circular
                // push. The small y term adds lift before the vector is normalised and scaled to
                // 0.35.
                Vec3 tangent = new Vec3(-to.f_82481_, 0.05, to.f_82479_).m_82541_().m_82490_(0.35);
                // Each tick, current velocity is halved before the swirl is added, along with 2%
                // of the offset to the center. An entity 10 blocks out gets a 0.2 inward pull.
                e.m_20256_(e.m_20184_().m_82490_(0.5).m_82549_(tangent).m_82549_(to.m_82490_(0.02)));
                e.f_19864_ = true;
                if (hitTick) {
                    e.f_19802_ = 0;
                    // This deals 2 damage every 10 ticks. The damage is credited to the owner only
                    // while the owner is online.
                    e.m_6469_(owner != null ? level.m_269111_().m_269075_(owner) : level.m_269111_().m_269425_(), 2.0f);
                    level.m_8767_(scale, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 10, 0.3, 0.4,
                        0.3, 0.15);
                }
            }
        }
    }

    private record Stamp(UUID id, long time) {}

    private static final Map<UUID, Stamp> LAST_HIT_BY = new HashMap<>();
    private static final Map<UUID, Stamp> LAST_HIT = new HashMap<>();

    /** Remembers who last hit each player and whom each player last hit. */
    @SubscribeEvent
    public static void onTrackHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim
            && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != victim) {
            // The time comes from the victim's level. homingTarget compares it with the game time
            // of the player's own level.
            LAST_HIT_BY.put(victim.m_20148_(), new Stamp(attacker.m_20148_(), victim.m_9236_().m_46467_()));
        }
        // This is recorded for any entity a player hurts, not only players, and self-damage is
        // excluded.
        if (event.getSource().m_7639_() instanceof ServerPlayer p && event.getEntity() != p) {
            LAST_HIT.put(p.m_20148_(), new Stamp(event.getEntity().m_20148_(), p.m_9236_().m_46467_()));
        }
    }

    public static void cleanup(ServerPlayer p) {
        // Players in DREAM_TP keep all their ability state, so nothing below runs for them.
        if (DREAM_TP.contains(p.m_20148_())) return;
        MinecraftServer server = p.m_20194_();
        endSession(server, p.m_20148_());
        endDisguise(server, p.m_20148_());
        GASJOBS.remove(p.m_20148_());
        HOSTS.remove(p.m_20148_());
        WATER_ARMOR.remove(p.m_20148_());
        SWORD_FORM.remove(p.m_20148_());
        // creamEnd and endDream run only when an entry exists. The plain map removals above are
        // harmless on absent keys.
        if (CREAM.containsKey(p.m_20148_())) creamEnd(p);
        if (DREAMS.containsKey(p.m_20148_())) endDream(server, p.m_20148_());
    }

    /** The most recent combat partner within the last minute, if still alive and near. */
    private static LivingEntity homingTarget(ServerPlayer p) {
        Stamp a = LAST_HIT_BY.get(p.m_20148_());
        Stamp b = LAST_HIT.get(p.m_20148_());
        // Whichever stamp is newer wins, and on a tie the player's last attacker is preferred.
        Stamp best = a == null ? b : b == null ? a : a.time() >= b.time() ? a : b;
        // 1200 ticks is one minute at 20 ticks per second.
        if (best != null && p.m_9236_().m_46467_() - best.time() <= 1200L) {
            Entity e = p.m_284548_().m_8791_(best.id());
            // The candidate must still resolve in the player's level, pass the liveness check, and
            // be under 64 blocks away, otherwise there is no target.
            return e instanceof LivingEntity le && le.m_6084_() && le.m_20270_(p) < 64.0f ? le : null;
        }
        return null;
    }

    /** Fires a bullet that homes on the latest combat partner, if there is one. */
    private static void fireBullet(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        com.cyletor.entity.BulletEntity b = new com.cyletor.entity.BulletEntity(
            com.cyletor.registry.ModEntities.BULLET.get(), p, level);
        b.m_37446_(new ItemStack(net.minecraft.world.item.Items.f_42749_));
        LivingEntity ht = homingTarget(p);
        // Without a combat partner the bullet is fired unguided.
        if (ht != null) b.setHoming(ht.m_20148_());
        b.m_37251_(p, p.m_146909_(), p.m_146908_(), 0f, 2.4f, 1.5f);
        level.m_7967_(b);
        // Muzzle flash.
        net.minecraft.world.phys.Vec3 mz = p.m_146892_()
            .m_82549_(p.m_20154_().m_82490_(0.8)).m_82520_(0, -0.3, 0);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123744_,
            mz.f_82479_, mz.f_82480_, mz.f_82481_, 3, 0.05, 0.05, 0.05, 0.02);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_,
            mz.f_82479_, mz.f_82480_, mz.f_82481_, 3, 0.05, 0.05, 0.05, 0.02);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11847_,
            SoundSource.PLAYERS, 1.0f, 1.7f);
        p.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
    }

}
