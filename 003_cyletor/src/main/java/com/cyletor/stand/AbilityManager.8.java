package com.cyletor.stand;
import com.cyletor.entity.JojoNpc;
import com.cyletor.registry.ModEntities;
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
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public final class AbilityManager {

    public static boolean abilityDamage = false;

    // ---------- Lovers ----------

    private static final class Host {
        final UUID entity;
        int ticks = 600; // 30s
        Host(UUID entity) { this.entity = entity; }
    }

    private static final Map<UUID, Host> HOSTS = new HashMap<>();
    private static boolean reflecting = false;

    private static boolean loversAttach(ServerPlayer p) {
        Entity e = aimedEntity(p, 25, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (!(e instanceof LivingEntity le)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        // One host per player: casting again replaces the previous link and restarts its 600
        // ticks.
        HOSTS.put(p.m_20148_(), new Host(le.m_20148_()));
        ServerLevel level = p.m_284548_();
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), le.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(1.0F, 0.3F, 0.45F), 1.2F));
        level.m_8767_(ParticleTypes.f_123750_, le.m_20185_(), le.m_20186_() + le.m_20206_() + 0.3,
                le.m_20189_(), 8, 0.3, 0.2, 0.3, 0);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 1.5F, 0.7F);
        p.m_5661_(Component.m_237110_("msg.cyletor.lovers_on", le.m_7755_()), true);
        return true;
    }

    @SubscribeEvent
    public static void onLoversHurt(LivingHurtEvent event) {
        // The flag is true only while the host is being damaged below, so a hurt event raised by
        // that call returns here at once instead of being reflected again.
        if (reflecting) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        Host h = HOSTS.get(victim.m_20148_());
        if (h == null) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == victim) return;
        // The host is looked up in the victim's current level, so a host in another dimension is
        // not found and nothing is reflected.
        Entity he = victim.m_284548_().m_8791_(h.entity);
        if (!(he instanceof LivingEntity host) || !host.m_6084_() || host == attacker) return;
        // The victim takes nothing and the host takes double through the same source, so a 5-point
        // hit becomes 10 on the host. A host that is itself the attacker is let through unchanged
        // above, so it cannot bounce its own hit back.
        event.setCanceled(true);
        reflecting = true;
        try {
            host.m_6469_(event.getSource(), event.getAmount() * 2.0F);
        } finally {
            reflecting = false;
        }
        ServerLevel level = victim.m_284548_();
        Vec3 c = host.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_123750_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 6, 0.3, 0.3, 0.3, 0);
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.2F, 0.3F), 1.5F),
                c.f_82479_, c.f_82480_, c.f_82481_, 15, 0.3, 0.4, 0.3, 0.1);
        level.m_5594_(null, host.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 1.0F, 1.8F);
    }

    private static void tickLovers(MinecraftServer server) {
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (UUID id : new ArrayList<>(HOSTS.keySet())) {
            Host h = HOSTS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            Entity he = owner == null ? null : owner.m_284548_().m_8791_(h.entity);
            // The count drops before the expiry check, so a fresh link lasts 600 ticks. It also
            // ends when the owner is offline, or when the host is dead or missing from the owner's
            // level.
            h.ticks--;
            if (owner == null || he == null || !he.m_6084_() || h.ticks <= 0) {
                HOSTS.remove(id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.35F, 0.5F), 0.7F),
                    he.m_20185_(), he.m_20186_() + he.m_20206_() + 0.15, he.m_20189_(), 1, 0.12, 0.04, 0.12, 0);
            // One extra particle every 15 ticks on top of the dust shown each tick.
            if (h.ticks % 15 == 0) {
                level.m_8767_(ParticleTypes.f_123750_, he.m_20185_(), he.m_20186_() + he.m_20206_() + 0.4,
                        he.m_20189_(), 1, 0.2, 0.1, 0.2, 0);
            }
        }
    }

    // ---------- Sun ----------

    private static final DustParticleOptions SUN_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.6F, 0.05F), 1.6F);

    /** A rotating orb of sun particles above the user. */
    private static void sunOrb(ServerLevel level, ServerPlayer p) {
        double cy = p.m_20186_() + 2.7 + Math.sin(p.f_19797_ * 0.1) * 0.1;
        for (int i = 0; i < 6; i++) {
            // Six particles 60 degrees apart, spinning at 0.2 radians per tick, while the whole
            // ring bobs by 0.1.
            double a = p.f_19797_ * 0.2 + i * Math.PI / 3.0;
            level.m_8767_(SUN_DUST, p.m_20185_() + Math.cos(a) * 0.35, cy + Math.sin(a * 2) * 0.1,
                    p.m_20189_() + Math.sin(a) * 0.35, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), cy, p.m_20189_(), 1, 0.05, 0.05, 0.05, 0);
    }

    /** Delayed beams on every nearby enemy (counts down, then burns). */
    private static final class SunBeam {
        final UUID owner;
        final ResourceKey<Level> dim;
        final List<UUID> targets = new ArrayList<>();
        int ticks = 14;
        SunBeam(UUID owner, ResourceKey<Level> dim) { this.owner = owner; this.dim = dim; }
    }

    private static final List<SunBeam> BEAMS = new ArrayList<>();

    private static boolean sunBeams(ServerPlayer p) {
        List<LivingEntity> list = enemiesAround(p, 5);
        // With nobody in range no beam is queued and the cast reports failure.
        if (list.isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        SunBeam b = new SunBeam(p.m_20148_(), p.m_284548_().m_46472_());
        for (LivingEntity e : list) {
            b.targets.add(e.m_20148_());
        }
        BEAMS.add(b);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11739_,
                SoundSource.PLAYERS, 2.0F, 1.5F);
        return true;
    }

    /** Burning beam column: dense flame + sun particles in a vertical stack. */
    private static void sunColumn(ServerLevel level, double x, double y, double z, int height) {
        for (int k = 0; k < height; k++) {
            level.m_8767_(ParticleTypes.f_123810_, x, y + k, z, 2, 0.12, 0, 0.12, 0);
            if (k % 2 == 0) level.m_8767_(ParticleTypes.f_123744_, x, y + k, z, 1, 0.2, 0, 0.2, 0.01);
        }
    }

    private static void tickBeams(MinecraftServer server) {
        Iterator<SunBeam> it = BEAMS.iterator();
        while (it.hasNext()) {
            SunBeam b = it.next();
            ServerLevel level = server.m_129880_(b.dim);
            ServerPlayer owner = server.m_6846_().m_11259_(b.owner);
            if (level == null) { it.remove(); continue; }
            // The count reaches 0 on the 14th tick: 13 ticks of rings, then one strike, then the
            // entry is removed. A missing level drops the beam without striking.
            b.ticks--;
            for (UUID id : b.targets) {
                Entity e = level.m_8791_(id);
                // Targets that died or left the level are skipped. No new targets join after
                // casting.
                if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
                if (b.ticks > 0) {
                    // Charging ring around the target.
                    for (int i = 0; i < 10; i++) {
                        // Ten points 36 degrees apart, turning as the count falls.
                        double a = i * Math.PI / 5.0 + b.ticks * 0.3;
                        level.m_8767_(SUN_DUST, le.m_20185_() + Math.cos(a) * 0.9, le.m_20186_() + 0.1,
                                le.m_20189_() + Math.sin(a) * 0.9, 1, 0, 0, 0, 0);
                    }
                } else {
                    sunColumn(level, le.m_20185_(), le.m_20186_(), le.m_20189_(), 24);
                    level.m_8767_(ParticleTypes.f_123813_, le.m_20185_(), le.m_20186_() + 0.5,
                            le.m_20189_(), 1, 0.2, 0.2, 0.2, 0);
                    // abilityDamage is true only for the duration of the damage call, and finally
                    // clears it even if that call throws.
                    abilityDamage = true;
                    try {
                        le.f_19802_ = 0;
                        // With the owner offline the hit is still dealt, through the source that
                        // names no player.
                        le.m_6469_(owner != null ? level.m_269111_().m_269075_(owner)
                                : level.m_269111_().m_269425_(), 7.0F);
                    } finally {
                        abilityDamage = false;
                    }
                    le.m_20254_(4);
                    level.m_5594_(null, le.m_20183_(), SoundEvents.f_11874_,
                            SoundSource.PLAYERS, 1.5F, 0.6F);
                    level.m_5594_(null, le.m_20183_(), SoundEvents.f_11913_,
                            SoundSource.PLAYERS, 0.8F, 1.5F);
                }
            }
            if (b.ticks <= 0) it.remove();
        }
    }

    /** A sun hovering over an area: damage ramps up the longer a target stays inside. */
    private static final class Heat {
        final UUID owner;
        final ResourceKey<Level> dim;
        final Vec3 center;
        int ticks = 600; // 30s
        final Map<UUID, Integer> exposure = new HashMap<>();
        Heat(UUID owner, ResourceKey<Level> dim, Vec3 center) {
            this.owner = owner; this.dim = dim; this.center = center;
        }
    }

    private static final List<Heat> HEATS = new ArrayList<>();

    /**
     * The area stays at the cast position, and this cast never fails.
     */
    private static boolean sunHeat(ServerPlayer p) {
        HEATS.add(new Heat(p.m_20148_(), p.m_284548_().m_46472_(), p.m_20182_()));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11936_,
                SoundSource.PLAYERS, 2.0F, 0.5F);
        p.m_5661_(Component.m_237115_("msg.cyletor.sun_heat"), true);
        return true;
    }

    private static void tickHeats(MinecraftServer server) {
        Iterator<Heat> it = HEATS.iterator();
        while (it.hasNext()) {
            Heat h = it.next();
            ServerLevel level = server.m_129880_(h.dim);
            // The count drops before the test, so elapsed runs from 1 to 599 and the area is
            // removed when it would reach 600.
            if (level == null || --h.ticks <= 0) { it.remove(); continue; }
            ServerPlayer owner = server.m_6846_().m_11259_(h.owner);
            int elapsed = 600 - h.ticks;
            double progress = elapsed / 600.0;
            Vec3 c = h.center;

            // Rising embers across the area, more of them as time goes on.
            int n = 3 + (int) (progress * 20);
            // n grows from 3 at the start to 13 halfway and 22 near the end.
            for (int i = 0; i < n; i++) {
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                // The square root spreads embers evenly over the disc of radius 10 instead of
                // bunching them near the centre.
                double r = Math.sqrt(level.f_46441_.m_188500_()) * 10;
                level.m_8767_(i % 3 == 0 ? ParticleTypes.f_123744_ : SUN_DUST,
                        c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 0.2 + level.f_46441_.m_188500_() * 2,
                        c.f_82481_ + Math.sin(a) * r, 1, 0, 0.02, 0, 0);
            }
            // Warning ring at the edge of the area.
            if (elapsed % 4 == 0) {
                // 24 points 15 degrees apart on radius 10, the same radius the damage check uses.
                for (int i = 0; i < 24; i++) {
                    double a = i * Math.PI / 12.0;
                    level.m_8767_(SUN_DUST, c.f_82479_ + Math.cos(a) * 10, c.f_82480_ + 0.2,
                            c.f_82481_ + Math.sin(a) * 10, 1, 0, 0, 0, 0);
                }
            }
            // The sun hovering above.
            level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 14, c.f_82481_, 6, 0.6, 0.6, 0.6, 0);
            level.m_8767_(SUN_DUST, c.f_82479_, c.f_82480_ + 14, c.f_82481_, 6, 0.8, 0.8, 0.8, 0);

            // Damage rounds land at elapsed 100, 120 and so on up to 580, 25 rounds in all.
            if (elapsed < 100 || elapsed % 20 != 0) continue; // grace-period buildup, then tick 1/s

            // One AABB query for the whole area.
            AABB box = new AABB(c.f_82479_ - 10, c.f_82480_ - 4, c.f_82481_ - 10,
                    c.f_82479_ + 10, c.f_82480_ + 8, c.f_82481_ + 10);

            // Burn whoever is standing in the area.
            List<LivingEntity> inside = level.m_6443_(LivingEntity.class, box,
                    x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                            && (owner == null || !isOwnPet(owner, x))
                            && x.m_20182_().m_82554_(c) <= 10);
            // Ids hit this round. Anyone absent from it loses their count below, so stepping out
            // and back in restarts the ramp at 0.85.
            Set<UUID> ids = new HashSet<>();
            for (LivingEntity e : inside) {
                ids.add(e.m_20148_());
                int sec = h.exposure.merge(e.m_20148_(), 1, Integer::sum);
                // sec counts damage rounds in a row inside the area. A count of 1 gives 0.85 and 8
                // gives 4.0 and also sets fire. From 17 on the cap of 8 holds.
                float dmg = Math.min(8.0F, 0.4F + sec * 0.45F); // ramps up, capped at 8
                e.f_19802_ = 0;
                e.m_6469_(level.m_269111_().m_269425_(), dmg);
                if (sec >= 8) e.m_20254_(3);
                level.m_8767_(ParticleTypes.f_123744_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                        e.m_20189_(), 4 + sec, 0.3, 0.4, 0.3, 0.02);
            }
            h.exposure.keySet().removeIf(u -> !ids.contains(u)); // leaving the area resets the ramp
        }
    }

    /** A delayed beam of sunlight striking the aimed block. */
    private static final class SunRay {
        final UUID owner;
        final ResourceKey<Level> dim;
        final Vec3 pos;
        int ticks = 30; // 1.5s charge-up as the warning
        SunRay(UUID owner, ResourceKey<Level> dim, Vec3 pos) {
            this.owner = owner; this.dim = dim; this.pos = pos;
        }
    }

    private static final List<SunRay> RAYS = new ArrayList<>();

    private static boolean sunRay(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        Vec3 end = start.m_82549_(p.m_20154_().m_82490_(60));
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        // The ray strikes where the 60-block line first meets a block. A miss queues nothing.
        RAYS.add(new SunRay(p.m_20148_(), level.m_46472_(), hit.m_82450_()));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 2.0F, 1.8F);
        return true;
    }

    private static void tickRays(MinecraftServer server) {
        Iterator<SunRay> it = RAYS.iterator();
        while (it.hasNext()) {
            SunRay r = it.next();
            ServerLevel level = server.m_129880_(r.dim);
            if (level == null) { it.remove(); continue; }
            // Thirty ticks give 29 ticks of warning. The strike happens once, when the count hits
            // 0, and the ray is removed at the end of that pass.
            r.ticks--;
            Vec3 c = r.pos;
            if (r.ticks > 0) {
                // Widening ring around the impact point + motes high above it.
                double rad = 3.0 * (1.0 - r.ticks / 30.0) + 0.5;
                // The ring widens as the count falls: 0.6 at 29, 2.0 at 15 and 3.4 at 1, ending
                // near the 3.5 half-width of the blast box.
                for (int i = 0; i < 16; i++) {
                    double a = i * Math.PI / 8.0 + r.ticks * 0.2;
                    level.m_8767_(SUN_DUST, c.f_82479_ + Math.cos(a) * rad, c.f_82480_ + 0.15,
                            c.f_82481_ + Math.sin(a) * rad, 1, 0, 0, 0, 0);
                }
                level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 40, c.f_82481_, 4, 0.5, 0.5, 0.5, 0);
                continue;
            }
            ServerPlayer owner = server.m_6846_().m_11259_(r.owner);
            // FIRE.
            sunColumn(level, c.f_82479_, c.f_82480_, c.f_82481_, 46);
            for (int k = 0; k < 46; k += 3) {
                level.m_8767_(SUN_DUST, c.f_82479_, c.f_82480_ + k, c.f_82481_, 3, 0.35, 0, 0.35, 0);
            }
            // Impact effects.
            level.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 30, 1.5, 0.3, 1.5, 0.2);
            level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 3.0F, 0.7F);
            level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_12090_,
                    SoundSource.PLAYERS, 2.0F, 1.4F);
            // Damage everything in the blast zone.
            abilityDamage = true;
            // Same rule as for beams: the flag is set only around the damage calls and cleared
            // even if one throws.
            try {
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new AABB(c.f_82479_ - 3.5, c.f_82480_ - 2, c.f_82481_ - 3.5,
                                c.f_82479_ + 3.5, c.f_82480_ + 4, c.f_82481_ + 3.5),
                        x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                                && (owner == null || !isOwnPet(owner, x)))) {
                    e.f_19802_ = 0;
                    e.m_6469_(owner != null ? level.m_269111_().m_269075_(owner)
                            : level.m_269111_().m_269425_(), 14.0F);
                    e.m_20254_(8);
                }
            } finally {
                abilityDamage = false;
            }
            // Set fire on the ground within a radius of 3 blocks.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // Keeps only columns inside a circle of radius 3, which is 29 of the 49 in the
                    // square.
                    if (dx * dx + dz * dz > 9) continue;
                    BlockPos col = BlockPos.m_274561_(c.f_82479_ + dx, c.f_82480_, c.f_82481_ + dz);
                    for (int dy = 2; dy >= -2; dy--) {
                        BlockPos pos = col.m_6630_(dy);
                        if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_()
                                && level.m_8055_(pos.m_7495_()).m_280296_()) {
                            level.m_7731_(pos, BaseFireBlock.m_49245_(level, pos), 11);
                            break; // topmost free spot of this column
                        }
                    }
                }
            }
            it.remove();
        }
    }

    // ---------- Genie ----------

    /** Spawns the genie in front of the player. */
    private static boolean spawnGenie(ServerPlayer p) {
        // Place it three blocks in front of the player, facing them.
        Vec3 look = p.m_20154_();
        Vec3 fwd = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking almost straight up or down leaves a near-zero flat vector that cannot be
        // normalised, so +z is used instead.
        fwd = fwd.m_82556_() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : fwd.m_82541_();
        ServerLevel level = p.m_284548_();
        JojoNpc genie = ModEntities.GENIE.get()
                .m_20615_(level);
        // Returns before any effect or message when the entity could not be created.
        if (genie == null) {
            return false;
        }
        genie.m_7678_(p.m_20185_() + fwd.f_82479_ * 3.0D, p.m_20186_(), p.m_20189_() + fwd.f_82481_ * 3.0D,
                p.m_146908_() + 180.0F, 0.0F);
        genie.setGenieOwner(p.m_20148_());
        level.m_7967_(genie);
        // Materialize effect.
        level.m_8767_(ParticleTypes.f_123810_, genie.m_20185_(),
                genie.m_20186_() + 1.0D, genie.m_20189_(), 40, 0.5D, 0.9D, 0.5D, 0.1D);
        level.m_8767_(ParticleTypes.f_123747_, genie.m_20185_(), genie.m_20186_() + 1.0D,
                genie.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(),
                SoundSource.PLAYERS, 1.5F, 0.5F);
        p.m_5661_(Component.m_237115_("msg.cyletor.genie_spawned"), true);
        return true;
    }

    // ---------- Dream ----------

    private record DreamOrigin(ResourceKey<Level> dim, Vec3 pos, float yaw, float pitch) {}

    /** One active dream, with the recorded origin of each victim. */
    private static final class Dream {
        final UUID owner;
        int ticks = 600;
        long hopUntil = 0L;
        final Map<UUID, DreamOrigin> origins = new HashMap<>();
        Dream(UUID owner) { this.owner = owner; }
    }

    private static final Map<UUID, Dream> DREAMS = new HashMap<>();
    private static final Set<UUID> DREAM_TP = new HashSet<>();

    /** Teleports the player while its UUID is held in DREAM_TP. */
    private static void dreamTeleport(ServerPlayer p, ServerLevel level, double x, double y, double z,
                                      float yaw, float pitch) {
        // The id is held only during the teleport. finally removes it even if the teleport throws,
        // and also removes an id that was already present before the call.
        DREAM_TP.add(p.m_20148_());
        try {
            p.m_8999_(level, x, y, z, yaw, pitch);
        } finally {
            DREAM_TP.remove(p.m_20148_());
        }
    }

}
