package com.cyletor.stand;
import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Server-side execution of stand abilities.
 */
public final class AbilityManager {

    /**
     * One running time stop, tied to its owner and dimension. frozen holds per-entity saved state
     * keyed by UUID.
     */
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

    private static final Map<UUID, BarnJob> BARNACLES = new HashMap<>();

    private static final Map<UUID, Integer> WATER_ARMOR = new HashMap<>();

    private static final Map<UUID, CreamState> CREAM = new HashMap<>();
    /** True while ability code is dealing damage. */
    public static boolean abilityDamage = false;
    private static final int BARRAGE_TICKS = 60;
    private static final int BARRAGE_INTERVAL = 4;
    private static final double FREEZE_RADIUS = 48.0;
    private static final Map<UUID, Barrage> BARRAGES = new HashMap<>();
    private static final Map<UUID, Grapple> GRAPPLES = new HashMap<>();
    private static final List<TimeStop> STOPS = new ArrayList<>();

    private AbilityManager() {
    }

    public static void use(ServerPlayer p, int index) {
        if (AnubisCurse.isPossessed(p)) {
            return;
        }
        // Indices 4 and 6 work without a stand. That is why they are handled before the stand
        // lookup.
        if (index == 4) {
            shootArrow(p);
            return;
        }
        if (index == 6) {
            activateHamon(p);
            return;
        }
        StandType type = StandData.getStand(p);
        if (type == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_stand"), true);
            return;
        }
        if (index == 3) {
            StandManager.toggle(p);
            return;
        }
        if (type == StandType.DEATH_THIRTEEN) {
            deathThirteen(p, index);
            return;
        }
        if (index == 5 && type == StandType.HANGED_MAN) {
            hangedGhost(p);
            return;
        }
        // Index 5 falls back to the fourth ability for every stand except Hanged Man.
        if (index == 5) {
            index = 3;
        }
        // Ability slots are limited to 0–3 and to the abilities this stand has. Anything else is
        // ignored without a message.
        if (index < 0 || index > 3 || index >= type.abilities.length) {
            return;
        }
        Ability ability = type.abilities[index];
        // While Geb's water armor is active, only the water armor ability itself can be used.
        if (type == StandType.GEB && WATER_ARMOR.containsKey(p.m_20148_()) && ability != Ability.WATER_ARMOR) {
            p.m_5661_(Component.m_237115_("msg.cyletor.water_armor_busy"), true);
            return;
        }
        if (type == StandType.CREAM && CREAM.containsKey(p.m_20148_())
                && ability == Ability.BARRAGE) {
            p.m_5661_(Component.m_237115_("msg.cyletor.cream_no_attack"), true);
            return;
        }
        // Cooldowns are kept in ticks; dividing by 20 shows seconds, so 50 remaining ticks display
        // as "2.5".
        if (!StandData.ready(p, index)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, index) / 20.0)), true);
            return;
        }
        // The stand is summoned before the ability runs. The pose and swing helpers tolerate a
        // null stand.
        StandEntity stand = StandManager.summon(p);
        boolean ok = switch (ability) {
            case BARRAGE ->
                    type == StandType.TOWER_OF_GRAY ? beetleAttack(p, stand, 0) : startBarrage(p, type, stand);
            case TIME_STOP -> startTimeStop(p, type, stand);
            case FINGER -> fingerStretch(p, stand);
            case KNIVES -> throwKnives(p, stand);
            case GRAPPLE -> startGrapple(p, stand);
            case PULL -> pullTarget(p, stand);
            case FIRE_BIND -> startBind(p, stand);
            case FIRE_CROSS -> startFireCross(p, stand);
            case EMERALD_SPLASH -> emeraldSplash(p, stand);
            case CONTROL -> startControl(p, stand);
            case ARMOR -> toggleArmor(p, stand);
            case AFTERIMAGES -> afterimages(p, stand);
            case BEETLE_SIT -> beetleAttack(p, stand, 1);
            case BEETLE_FRENZY -> beetleFrenzy(p, stand);
            case STEAL_STAND -> startSteal(p, stand);
            case MEMORY_DISC -> startMemoryDisc(p, stand);
            case DISC_SELF -> discSelf(p);
            case BARNACLES -> startBarnacles(p, stand);
            case CONTROL_STAND -> startStandControl(p, type, stand);
            case CONVERT -> convertMob(p, stand);
            case DISGUISE -> toggleDisguise(p, false);
            case MOB_FORM -> toggleDisguise(p, true);
            case GOO_DOT -> gooDot(p, stand);
            case BEHIND_STRIKE -> behindStrike(p, stand);
            case GASOLINE -> sprayGas(p);
            case DETONATE -> detonate(p);
            case BODY_SWAP -> startSwap(p, stand);
            case ARMY_MARK -> armyMark(p, stand);
            case LOVERS_ATTACH -> loversAttach(p);
            case SUN_BEAMS -> sunBeams(p);
            case SUN_HEAT -> sunHeat(p);
            case SUN_RAY -> sunRay(p);
            case GENIE -> spawnGenie(p);
            case SHIP -> startShip(p);
            case SHIP_CURSE -> shipCurse(p);
            case PRIESTESS_SWORD -> priestessSword(p);
            case PRIESTESS_BLOCK -> priestessBlock(p);
            case GEB_STRIKE -> gebHit(p, 12.0f, 0.6);
            case GEB_PUSH -> gebHit(p, 4.0f, 2.6);
            case WATER_ARMOR -> toggleWaterArmor(p);
            case THOTH_SENSE -> thothSense(p);
            case THOTH_REWIND -> thothRewind(p);
            case BASTET_SOCKET -> bastetSocket(p);
            case BASTET_CANCEL -> bastetCancel(p);
            case BASTET_PULL -> bastetPull(p);
            case EMPRESS_TUMOR -> empressTumor(p);
            case EMPRESS_GROW -> empressGrow(p);
            case CHIP_CONVERT -> chipConvert(p, stand);
            case CHIP_SHOOT -> chipShoot(p);
            case ATUM_DOLL -> atumDoll(p, stand);
            case ATUM_SOUL -> atumSoul(p);
            case GIRL_FORM -> girlForm(p);
            case CREAM_FLY -> creamFly(p);
            case CREAM_BALL -> creamBall(p);
            // The dream abilities do nothing here and return false, so no cooldown starts for
            // them.
            case DREAM_ENTER, DREAM_STUN, DREAM_JUMP, DREAM_EXIT -> false;
            case SCALE_VORTEX -> startVortex(p, stand);
        };
        // A cooldown starts only when the ability reports success. Failed attempts, such as a
        // grapple with nothing in range, can be retried at once.
        if (ok) {
            int cooldown = ability.cooldownTicks;
            // Unarmored Silver Chariot gets half the cooldown, for example 40 ticks become 20. The
            // division rounds down for odd values.
            if (type == StandType.SILVER_CHARIOT && !StandData.isArmored(p)) {
                cooldown /= 2;
            }
            StandData.startCooldown(p, index, cooldown);
            StandData.sync(p);
        }
    }

    /**
     * Excludes the owner, player clones and non-living entities. Stands count only if visible and
     * owned by someone else.
     */
    private static boolean validTarget(ServerPlayer owner, Entity e) {
        if (e != owner && e instanceof LivingEntity && e.m_6084_() && !e.m_5833_() && !(e instanceof PlayerCloneEntity)) {
            if (e instanceof StandEntity se) {
                // only visible stands that belong to someone else
                return se.getVis() == 1
                        && !se.getOwnerId().map(id -> id.equals(owner.m_20148_())).orElse(false);
            }
            return true;
        }
        return false;
    }

    /** Draws a particle line between two points, at most 100 steps. */
    private static void line(ServerLevel level, Vec3 from, Vec3 to, DustParticleOptions particle) {
        Vec3 diff = to.m_82546_(from);
        double len = diff.m_82553_();
        if (len < 0.01) {
            return;
        }
        Vec3 dir = diff.m_82490_(1.0 / len);
        // Points are 0.4 blocks apart (2.5 per block), so a 10-block line gives 25 steps and 26
        // points. The 100-step cap means lines longer than 40 blocks stop short of the end point.
        int steps = (int) Math.min(len * 2.5, 100.0);
        for (int i = 0; i <= steps; i++) {
            Vec3 pt = from.m_82549_(dir.m_82490_(i / 2.5));
            level.m_8767_(particle, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Does nothing when the stand is null, so callers need not check.
     */
    private static void pose(StandEntity stand, int state, int ticks) {
        if (stand != null) {
            stand.pose(state, ticks);
        }
    }

    private static void swing(StandEntity stand) {
        if (stand != null) {
            stand.m_6674_(InteractionHand.MAIN_HAND);
        }
    }

    private static final class Barrage {
        final StandType type;
        final int interval;
        int ticksLeft = 60;

        Barrage(StandType type, int interval) {
            this.type = type;
            this.interval = interval;
        }
    }

    /**
     * Starting a barrage replaces any barrage already running for this player. Unarmored Silver
     * Chariot hits every 2 ticks instead of every 4.
     */
    private static boolean startBarrage(ServerPlayer p, StandType type, StandEntity stand) {
        BARRAGES.put(p.m_20148_(),
                new Barrage(type, type == StandType.SILVER_CHARIOT && !StandData.isArmored(p) ? 2 : 4));
        pose(stand, 1, 10);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_START.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        level.m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_CRY.get(), SoundSource.PLAYERS, 1.2f,
                type == StandType.HERMIT_PURPLE ? 0.85f : 1.0f);
        return true;
    }

    /**
     * Entries are dropped as soon as their owner is not found on the server or fails the m_6084_
     * check, so a barrage never outlives its owner.
     */
    private static void tickBarrages(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Barrage>> it = BARRAGES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Barrage> en = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(en.getKey());
            Barrage b = en.getValue();
            if (owner != null && owner.m_6084_()) {
                b.ticksLeft--;
                StandEntity stand = StandManager.get(owner);
                pose(stand, 1, 5);
                // Hits land when ticksLeft is a multiple of interval, and always on the last tick.
                // With 60 ticks and interval 4 that is 15 hits (56, 52, … 0); with interval 2 it
                // is 30 hits. The tick at 0 is the finisher.
                if (b.ticksLeft % b.interval == 0 || b.ticksLeft <= 0) {
                    if (b.type == StandType.EMPEROR) {
                        fireBullet(owner);
                    } else {
                        barrageHit(owner, b.type, stand, b.ticksLeft <= 0);
                    }
                }
                if (b.ticksLeft <= 0) {
                    it.remove();
                }
                continue;
            }
            it.remove();
        }
    }

    private static void barrageHit(ServerPlayer owner, StandType type, StandEntity stand, boolean finisher) {
        ServerLevel level = owner.m_284548_();
        Entity src = barrageSource(owner);
        Vec3 eye = src.m_146892_();
        Vec3 look = src.m_20154_();
        // The search box is the source's box stretched 4.5 blocks along the look direction and
        // widened by 1 on every side.
        AABB box = src.m_20191_().m_82369_(look.m_82490_(4.5)).m_82400_(1.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                e -> validTarget(owner, e) && look.m_82526_(e.m_20191_().m_82399_().m_82546_(eye).m_82541_()) > 0.55
                && e.m_20270_(src) <= 5.0);
        swing(stand);
        if (type == StandType.HERMIT_PURPLE || type == StandType.YELLOW_TEMPERANCE || type == StandType.STRENGTH
                || type == StandType.TENORE_SAX) {
            // Vine-style stands alternate the owner's hands by tick parity, so consecutive hits
            // swing different arms.
            owner.m_21011_(owner.f_19797_ % 2 == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        }
        if (!targets.isEmpty()) {
            level.m_5594_(null, owner.m_20183_(), barrageSound(type, finisher), SoundSource.PLAYERS,
                    finisher ? 1.6f : 0.9f, 0.9f + level.f_46441_.m_188501_() * 0.3f);
        }
        // This static flag is set only for the duration of the damage calls. The finally block
        // clears it even if a damage call throws.
        abilityDamage = true;
        try {
            for (LivingEntity target : targets) {
                target.f_19802_ = 0;
                // The finisher deals three times the base damage and launches the target, while
                // normal hits only nudge it.
                float damage = baseDamage(owner, type) * (finisher ? 3.0f : 1.0f);
                target.m_6469_(level.m_269111_().m_269075_(owner), damage);
                if (type == StandType.MAGICIANS_RED) {
                    target.m_20254_(2);
                } else if (type == StandType.HERMIT_PURPLE || type == StandType.YELLOW_TEMPERANCE
                        || type == StandType.STRENGTH || type == StandType.TENORE_SAX) {
                    vineLine(level, owner, target);
                }
                if (finisher) {
                    target.m_20334_(look.f_82479_ * 1.3, 0.55, look.f_82481_ * 1.3);
                } else {
                    target.m_20334_(look.f_82479_ * 0.12, 0.0, look.f_82481_ * 0.12);
                }
                target.f_19864_ = true;
                Vec3 c = target.m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 12 : 3, 0.3, 0.3,
                        0.3, 0.15);
                impactEffects(level, type, c, finisher);
            }
        } finally {
            abilityDamage = false;
        }
    }

    private static boolean fingerStretch(ServerPlayer p, StandEntity stand) {
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        Vec3 look = p.m_20154_();
        // The finger reaches 16 blocks but is cut short at the first block hit. Entities are
        // searched only up to that point.
        Vec3 end = start.m_82549_(look.m_82490_(16.0));
        BlockHitResult block = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        EntityHitResult hit = ProjectileUtil.m_37304_(level, p, start, end, new AABB(start, end).m_82400_(1.0),
                e -> validTarget(p, e));
        if (hit != null) {
            end = hit.m_82450_();
            LivingEntity target = (LivingEntity) hit.m_82443_();
            abilityDamage = true;
            try {
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269075_(p), 8.0f);
            } finally {
                abilityDamage = false;
            }
            target.m_147240_(0.9, -look.f_82479_, -look.f_82481_);
            level.m_8767_(ParticleTypes.f_123797_, end.f_82479_, end.f_82480_, end.f_82481_, 15, 0.3, 0.3, 0.3, 0.2);
        }
        // The particle line starts 0.8 blocks ahead of the eye and slightly lower, and ends at the
        // hit point or the reach limit.
        Vec3 from = start.m_82549_(look.m_82490_(0.8)).m_82520_(0.0, -0.25, 0.0);
        line(level, from, end, new DustParticleOptions(new Vector3f(0.55f, 0.35f, 0.95f), 1.3f));
        level.m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
        pose(stand, 3, 14);
        swing(stand);
        return true;
    }

    private static boolean throwKnives(ServerPlayer p, StandEntity stand) {
        Level level = p.m_9236_();
        // three knives fanned out 6 degrees apart
        for (int i = -1; i <= 1; i++) {
            KnifeEntity knife = new KnifeEntity(ModEntities.KNIFE.get(), p, level);
            knife.m_37446_(new ItemStack(ModItems.KNIFE.get()));
            knife.m_37251_(p, p.m_146909_(), p.m_146908_() + i * 6.0f, 0.0f, 2.4f, 0.3f);
            level.m_7967_(knife);
        }
        level.m_5594_(null, p.m_20183_(), ModSounds.KNIFE_THROW.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
        pose(stand, 4, 12);
        swing(stand);
        return true;
    }

    private static final class Grapple {
        final Vec3 target;
        int ticks = 50;

        Grapple(Vec3 target) {
            this.target = target;
        }
    }

    /**
     * The grapple anchors on a block up to 40 blocks away. Nothing is stored when no block is hit.
     */
    private static boolean startGrapple(ServerPlayer p, StandEntity stand) {
        Vec3 start = p.m_146892_();
        Vec3 end = start.m_82549_(p.m_20154_().m_82490_(40.0));
        BlockHitResult hit = p.m_284548_()
                .m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        GRAPPLES.put(p.m_20148_(), new Grapple(hit.m_82450_()));
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.GRAPPLE.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
        pose(stand, 5, 20);
        swing(stand);
        return true;
    }

    /**
     * Each grapple pulls for at most 50 ticks. It ends early when within 2 blocks of the anchor or
     * when the owner sneaks.
     */
    private static void tickGrapples(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Grapple>> it = GRAPPLES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Grapple> en = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(en.getKey());
            Grapple g = en.getValue();
            if (owner != null && owner.m_6084_()) {
                Vec3 center = owner.m_20182_().m_82520_(0.0, owner.m_20206_() / 2.0, 0.0);
                Vec3 to = g.target.m_82546_(center);
                double dist = to.m_82553_();
                g.ticks--;
                // keep pulling until close, timed out or sneaking
                if (!(dist < 2.0) && g.ticks > 0 && !owner.m_6144_()) {
                    Vec3 dir = to.m_82541_();
                    // Speed grows with distance and is capped. At dist 5 it is 0.5 + 0.5 = 1.0;
                    // from dist 9 onward it stays at 1.4.
                    owner.m_20256_(dir.m_82490_(Math.min(1.4, 0.5 + dist * 0.1)));
                    owner.f_19864_ = true;
                    owner.f_19789_ = 0.0f;
                    StandEntity stand = StandManager.get(owner);
                    pose(stand, 5, 5);
                    line(owner.m_284548_(), center, g.target,
                            new DustParticleOptions(new Vector3f(0.55f, 0.2f, 0.8f), 1.0f));
                    continue;
                }
                // The 0.001 guard avoids normalizing a zero vector when the player stands right on
                // the target. The push is then just 0.2 upward.
                Vec3 keep = dist > 0.001 ? to.m_82541_().m_82490_(0.6) : Vec3.f_82478_;
                // On release the owner keeps a small push toward the anchor plus a lift of 0.2.
                owner.m_20334_(keep.f_82479_, keep.f_82480_ + 0.2, keep.f_82481_);
                owner.f_19864_ = true;
                owner.f_19789_ = 0.0f;
                it.remove();
                continue;
            }
            it.remove();
        }
    }
}
