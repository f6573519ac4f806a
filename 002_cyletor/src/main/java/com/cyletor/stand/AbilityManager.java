/*
 * Turns ability key presses into stand effects on the server and keeps the lasting ones running
 * from one tick handler. use checks the slot, the owner's stand type and the per-slot cooldown,
 * calls the matching handler, and starts the cooldown only when that handler returns true.
 * Handlers whose effect outlives one tick store a small state object in a static map or list keyed
 * by the owner's UUID, and onServerTick walks those stores in a fixed order, dropping entries once
 * their owner is gone, their target is lost or their counter runs out, each method with its own
 * mix of those checks. Time stops, binds and puppets write the same three persistent-data markers
 * on the held entity, so whichever holder ends last, or restoreIfStale, can put its AI and gravity
 * back. onServerStopping ends the stores that changed entities, cameras, teams or blocks before
 * the server goes down.
 */
package com.cyletor.stand;

import com.cyletor.entity.BulletEntity;
import com.cyletor.entity.EmeraldEntity;
import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.network.ModNetwork;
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
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Executes the stand abilities and drives the server tick loop that powers every
 * sustained effect (barrages, grapples, time stops). Ability slots are mapped to the owner's
 * stand-type ability table, and each use is gated by a per-slot cooldown stored on the player.
 */
public final class AbilityManager {

    /** True while an ability is dealing damage. */
    public static boolean abilityDamage = false;

    /**
     * Holds only static state and static methods; the private constructor keeps it from being
     * instantiated.
     */
    private AbilityManager() {}

    // ------------------------------------------------------------------
    // Dispatch
    // ------------------------------------------------------------------

    /** Entry point for an ability key press. */
    public static void use(ServerPlayer p, int slot) {
        // Arrow (slot 4) and Hamon (slot 6) are handled before the stand lookup, so a player with
        // no stand can still use them, and neither goes through the per-slot cooldown below.
        if (slot == 4) { shootArrow(p); return; }
        if (slot == 6) { activateHamon(p); return; }
        StandType type = StandData.getStand(p);
        // Every remaining slot needs a stand, so a stand-less player gets a message and nothing
        // else happens.
        if (type == null) { p.m_5661_(Component.m_237115_("msg.cyletor.no_stand"), true); return; }
        // Slot 3 never reaches the ability table: it toggles the stand in or out with no cooldown,
        // which is why ability index 3 is reachable only through the remapped extra key just
        // below.
        if (slot == 3) { StandManager.toggle(p); return; }
        // Hanged Man's extra key is ghost mode, which has no cooldown and needs an active control
        // session (see hangedGhost).
        if (slot == 5 && type == StandType.HANGED_MAN) { hangedGhost(p); return; }
        // After the remap, key 5 shares slot 3's cooldown and uses abilities[3]; for a stand with
        // only three abilities the bounds check below turns the press into a silent no-op.
        if (slot == 5) { slot = 3; } // other stands treat the extra key as the fourth ability

        // Rejects out-of-range slots and tables shorter than the slot; e.g. slot 2 on a stand with
        // two abilities returns here without a message.
        if (slot < 0 || slot > 3 || slot >= type.abilities.length) return;
        Ability ability = type.abilities[slot];

        // Cooldowns are counted in ticks; the remaining count is shown in seconds with one
        // decimal, so 30 ticks left reads as 1.5.
        if (!StandData.ready(p, slot)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, slot) / 20.0)), true);
            return;
        }

        // The stand is summoned before the handler runs, even if the handler then fails; the pose
        // and swing helpers ignore a null stand, and handlers that need the body check it for null
        // and fail.
        StandEntity stand = StandManager.summon(p);
        // Each handler returns true only when the ability took effect; a false return (no target,
        // wrong state, toggling stand control off) leaves the cooldown untouched so the player can
        // retry at once.
        boolean used = switch (ability) {
            case BARRAGE -> type == StandType.TOWER_OF_GRAY
                    ? beetleAttack(p, stand, 0) : startBarrage(p, type, stand); // beetle swarm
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
            case DISGUISE -> toggleDisguise(p);
            case GOO_DOT -> gooDot(p, stand);
            case BEHIND_STRIKE -> behindStrike(p, stand);
            case GASOLINE -> sprayGas(p);
            case DETONATE -> detonate(p);
            case BODY_SWAP -> startSwap(p, stand);
            case ARMY_MARK -> armyMark(p, stand);
            case SCALE_VORTEX -> startVortex(p, stand);
        };
        // The cooldown is computed after the handler ran, so a handler that changes state is
        // measured in the new state: toggling Silver Chariot's armor off leaves it unarmored, and
        // that toggle's own cooldown is halved.
        if (used) {
            int cd = ability.cooldownTicks;
            // Silver Chariot halves all cooldowns outside its armor.
            if (type == StandType.SILVER_CHARIOT && !StandData.isArmored(p)) cd /= 2;
            // Halving uses integer division and rounds down: 100 ticks become 50, 15 become 7.
            StandData.startCooldown(p, slot, cd);
            // The new cooldown is synced only after it is stored; discSelf also depends on this
            // call, because it clears the stand without syncing itself.
            StandData.sync(p);
        }
    }

    // ------------------------------------------------------------------
    // Shared helpers
    // ------------------------------------------------------------------

    /** Living entity the owner's abilities may hit (never the owner, clones, or the owner's own stand). */
    private static boolean validTarget(ServerPlayer owner, Entity e) {
        // Rejects the owner, anything that is not a LivingEntity, dead entities and spectators in
        // one test; whatever survives falls through to the clone and stand rules.
        if (e == owner || !(e instanceof LivingEntity) || !e.m_6084_() || e.m_5833_()) return false;
        if (e instanceof PlayerCloneEntity) return false;
        if (e instanceof StandEntity se) {
            // Only visible stands can be hit, and never one belonging to the owner.
            return se.getVis() == 1 && !se.getOwnerId().map(owner.m_20148_()::equals).orElse(false);
        }
        // Everything else that passes, tamed pets included, is a target here; callers that must
        // spare pets add isOwnPet themselves.
        return true;
    }

    /** Dust particles along a segment — cheap stand-cable rendering. */
    private static void line(ServerLevel level, Vec3 from, Vec3 to, DustParticleOptions particle) {
        // Points are spaced 0.4 blocks apart (2.5 per block) along the unit direction; e.g. a
        // 10-block segment gives 25 steps and 26 particles, the last landing exactly on the end.
        Vec3 diff = to.m_82546_(from);
        double len = diff.m_82553_();
        // Skips near-zero segments, which would otherwise be normalised by dividing by a length
        // close to zero.
        if (len < 0.01) return;
        Vec3 dir = diff.m_82490_(1.0 / len);
        // The step count is capped at 100, so only the first 40 blocks of a longer segment are
        // drawn.
        int steps = (int) Math.min(len * 2.5, 100);
        for (int i = 0; i <= steps; i++) {
            Vec3 pt = from.m_82549_(dir.m_82490_(i / 2.5));
            // One particle per point with zero spread and speed, sent through the server level so
            // nearby clients see it.
            level.m_8767_(particle, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** Pose drivers accept a null stand and no-op. */
    private static void pose(StandEntity stand, int state, int ticks) {
        // Lets every caller pass the possibly-null stand from StandManager without its own check;
        // what each state number and tick count means is decided in StandEntity.pose.
        if (stand != null) stand.pose(state, ticks);
    }

    /** Main-hand swing on the stand, if there is one. */
    private static void swing(StandEntity stand) {
        if (stand != null) stand.m_6674_(InteractionHand.MAIN_HAND);
    }

    /** First entity along the player's view within {@code range}, stopped by blocks. */
    private static Entity aimedEntity(ServerPlayer p, double range, Predicate<Entity> filter) {
        // The block ray runs first and pulls the end point in to the first collider hit, so
        // entities behind walls are never returned; fluids do not stop the ray.
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        Vec3 end = start.m_82549_(p.m_20154_().m_82490_(range));
        BlockHitResult block = level.m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        // The entity sweep covers the start-to-end box grown by one block and keeps only what the
        // filter accepts; null means nothing matched.
        EntityHitResult hit = ProjectileUtil.m_37304_(level, p, start, end,
                new AABB(start, end).m_82400_(1.0), filter);
        return hit == null ? null : hit.m_82443_();
    }

    // ------------------------------------------------------------------
    // Barrage
    // ------------------------------------------------------------------

    private static final int BARRAGE_TICKS = 60;     // three seconds
    /**
     * With the counter decremented before the check, hits land at 56, 52 ... 4 and 0 ticks left,
     * which is the fifteen blows; unarmored Silver Chariot uses an interval of 2 instead, giving
     * thirty.
     */
    private static final int BARRAGE_INTERVAL = 4;   // fifteen blows

    /**
     * Per-owner barrage state: the stand type fixed at start, the hit interval, and a countdown
     * from BARRAGE_TICKS.
     */
    private static final class Barrage {
        final StandType type;
        final int interval;
        int ticksLeft = BARRAGE_TICKS;
        Barrage(StandType type, int interval) { this.type = type; this.interval = interval; }
    }

    /**
     * One barrage per player UUID; starting a new one replaces the entry and restarts the
     * countdown.
     */
    private static final Map<UUID, Barrage> BARRAGES = new HashMap<>();

    private static boolean startBarrage(ServerPlayer p, StandType type, StandEntity stand) {
        // The interval is fixed when the barrage starts, so toggling armor mid-barrage does not
        // change its rate.
        BARRAGES.put(p.m_20148_(), new Barrage(type,
                type == StandType.SILVER_CHARIOT && !StandData.isArmored(p) ? 2 : BARRAGE_INTERVAL));
        pose(stand, 1, 10);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_START.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        // The cry is pitched down to 0.85 for Hermit Purple; every other stand uses pitch 1.0.
        level.m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_CRY.get(), SoundSource.PLAYERS, 1.2F,
                type == StandType.HERMIT_PURPLE ? 0.85F : 1.0F);
        // Always succeeds, so the cooldown starts at once even though the hits arrive over the
        // next 60 ticks.
        return true;
    }

    /**
     * Walks with an explicit iterator so finished barrages can be removed during the walk.
     */
    private static void tickBarrages(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Barrage>> it = BARRAGES.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(en.getKey());
            Barrage b = en.getValue();
            // An offline or dead owner ends the barrage silently, with no finisher.
            if (owner == null || !owner.m_6084_()) { it.remove(); continue; }
            // Decrementing first means 59 is the first value checked on the tick after the start.
            b.ticksLeft--;
            // Keep the stand in its barrage stance while the barrage runs.
            StandEntity stand = StandManager.get(owner);
            // The pose is refreshed for only 5 ticks at a time, so the stance lapses shortly after
            // the barrage is removed.
            pose(stand, 1, 5);
            // The finisher fires on the tick that reaches zero whatever the interval; with
            // interval 4 or 2 zero is already a regular slot, so the last blow becomes the
            // finisher rather than an extra one.
            if (b.ticksLeft % b.interval == 0 || b.ticksLeft <= 0) {
                // The Emperor fires bullets instead of punching.
                if (b.type == StandType.EMPEROR) fireBullet(owner);
                else barrageHit(owner, b.type, stand, b.ticksLeft <= 0);
            }
            // Removed on the finisher's tick, so it cannot run past zero.
            if (b.ticksLeft <= 0) it.remove();
        }
    }

    /**
     * Targets are gathered fresh for each blow from a box stretched 4.5 blocks along the look
     * vector and grown by one, then trimmed to a forward cone and a five-block reach.
     */
    private static void barrageHit(ServerPlayer owner, StandType type, StandEntity stand, boolean finisher) {
        ServerLevel level = owner.m_284548_();
        Vec3 eye = owner.m_146892_();
        Vec3 look = owner.m_20154_();
        AABB box = owner.m_20191_().m_82369_(look.m_82490_(4.5)).m_82400_(1.0);
        // The cone test is the dot product of the look vector with the unit vector from the eye to
        // the target's centre; above 0.55 means within about 57 degrees of straight ahead, and the
        // distance check caps reach at 5 blocks.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box, e -> validTarget(owner, e)
                && look.m_82526_(e.m_20191_().m_82399_().m_82546_(eye).m_82541_()) > 0.55
                && e.m_20270_(owner) <= 5.0);

        // The stand swings; vine and goo users swing their own arms as well.
        swing(stand);
        if (type == StandType.HERMIT_PURPLE || type == StandType.YELLOW_TEMPERANCE) {
            // Alternates hands by the owner's tick count parity, one arm swing per blow.
            owner.m_21011_(owner.f_19797_ % 2 == 0 ? net.minecraft.world.InteractionHand.MAIN_HAND
                    : net.minecraft.world.InteractionHand.OFF_HAND, true);
        }
        // The hit sound plays only when at least one target is in reach, so empty blows are
        // silent; volume rises to 1.6 for the finisher and pitch is randomised between 0.9 and
        // 1.2.
        if (!targets.isEmpty()) {
            level.m_5594_(null, owner.m_20183_(), barrageSound(type, finisher),
                    SoundSource.PLAYERS, finisher ? 1.6F : 0.9F, 0.9F + level.f_46441_.m_188501_() * 0.3F);
        }
        // abilityDamage brackets the whole target loop and is cleared in finally, so an exception
        // from a hurt call cannot leave it set.
        abilityDamage = true;
        try {
            for (LivingEntity target : targets) {
                // Resetting the invulnerability counter lets every blow land even though they come
                // faster than the normal post-hit immunity.
                target.f_19802_ = 0;
                // Damage per target is the stand's base damage, tripled on the finisher; e.g. a
                // base of 2 deals 2 per blow and 6 on the last one.
                float damage = baseDamage(owner, type) * (finisher ? 3.0F : 1.0F);
                target.m_6469_(level.m_269111_().m_269075_(owner), damage);
                // Magician's Red sets the target alight for two seconds; vine and goo users
                // instead draw a strand from owner to target.
                if (type == StandType.MAGICIANS_RED) target.m_20254_(2); else if (type == StandType.HERMIT_PURPLE || type == StandType.YELLOW_TEMPERANCE) vineLine(level, owner, target);
                if (finisher) {
                    // The finisher launches the target at 1.3 times the horizontal look direction
                    // with 0.55 upward; ordinary blows only nudge it 0.12 horizontally with no
                    // lift.
                    target.m_20334_(look.f_82479_ * 1.3, 0.55, look.f_82481_ * 1.3);
                } else {
                    target.m_20334_(look.f_82479_ * 0.12, 0.0, look.f_82481_ * 0.12);
                }
                // Marks the velocity change to be sent to clients, which matters for players,
                // whose movement is client-driven.
                target.f_19864_ = true;
                Vec3 c = target.m_20191_().m_82399_();
                // Hit particles scale with the blow, 12 on the finisher and 3 otherwise, followed
                // by the stand's own burst.
                level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 12 : 3, 0.3, 0.3, 0.3, 0.15);
                impactEffects(level, type, c, finisher);
            }
        } finally { abilityDamage = false; }
    }

    /** Hit sound per stand: vines zap, Silver Chariot's rapier clinks, everyone else punches. */
    private static SoundEvent barrageSound(StandType type, boolean finisher) {
        // The finisher flag only changes the default punch sound; the vine and rapier sounds are
        // the same for every blow.
        return switch (type) {
            case HERMIT_PURPLE -> ModSounds.VINE_ZAP.get();
            case SILVER_CHARIOT -> ModSounds.KNIFE_HIT.get();
            default -> finisher ? ModSounds.PUNCH_FINAL.get() : ModSounds.PUNCH.get();
        };
    }

    /** Barrage impact effects — the stand's own element bursts at the target. */
    private static void impactEffects(ServerLevel level, StandType type, Vec3 c, boolean finisher) {
        // Each listed stand bursts its own particles with a larger count on the finisher; any
        // other stand gets a single extra particle, and only on the finisher.
        switch (type) {
            case MAGICIANS_RED -> {
                level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 25 : 6, 0.3, 0.3, 0.3, 0.12);
                if (finisher) level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.3, 0.3, 0.3, 0);
            }
            case SILVER_CHARIOT -> {
                level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.2, 0.2, 0.2, 0);
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 15 : 4, 0.3, 0.3, 0.3, 0.2);
            }
            // Dust colour is an RGB vector in the 0 to 1 range plus a size; this purple is the
            // same one the vine strands and cables use.
            case HERMIT_PURPLE -> level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(0.55F, 0.2F, 0.8F), 1.4F),
                    c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 18 : 5, 0.3, 0.3, 0.3, 0.1);
            case HIEROPHANT_GREEN -> level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(0.2F, 1.0F, 0.45F), 1.3F),
                    c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 20 : 5, 0.3, 0.3, 0.3, 0.1);
            default -> {
                if (finisher) level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.2, 0.2, 0.2, 0);
            }
        }
    }

    /** Vine (or goo, for Yellow Temperance) strand from the owner to the target. */
    private static void vineLine(ServerLevel level, ServerPlayer owner, LivingEntity target) {
        // The strand starts one block above the owner's feet, and its colour follows the owner's
        // current stand, not the type recorded in the barrage.
        Vec3 from = owner.m_20182_().m_82520_(0, 1.0, 0);
        boolean goo = StandData.getStand(owner) == StandType.YELLOW_TEMPERANCE;
        line(level, from, target.m_20191_().m_82399_(), new DustParticleOptions(goo
                ? new org.joml.Vector3f(1.0F, 0.88F, 0.1F) : new org.joml.Vector3f(0.55F, 0.2F, 0.8F), 1.1F));
    }

    // ------------------------------------------------------------------
    // Finger Stretch — long reach strike
    // ------------------------------------------------------------------

    private static boolean fingerStretch(ServerPlayer p, StandEntity stand) {
        // A single 16-block strike using the same block-then-entity ray as aimedEntity, inlined
        // because the exact hit point is needed to end the drawn finger.
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(16));
        BlockHitResult block = level.m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();

        EntityHitResult hit = ProjectileUtil.m_37304_(level, p, start, end,
                new AABB(start, end).m_82400_(1.0), e -> validTarget(p, e));
        // On a hit the drawn line stops where the ray met the target; on a miss it runs to the
        // wall or to full range.
        if (hit != null) {
            end = hit.m_82450_();
            // validTarget admits only LivingEntity instances, so the cast holds for any hit.
            LivingEntity target = (LivingEntity) hit.m_82443_();
            abilityDamage = true;
            try {
                target.f_19802_ = 0;
                // A fixed 8 damage, credited to the player through a player-attack source.
                target.m_6469_(level.m_269111_().m_269075_(p), 8.0F);
            } finally { abilityDamage = false; }
            // Knockback is applied after abilityDamage is cleared, with strength 0.9 and the
            // negated look components as direction arguments.
            target.m_147240_(0.9, -look.f_82479_, -look.f_82481_);
            level.m_8767_(ParticleTypes.f_123797_, end.f_82479_, end.f_82480_, end.f_82481_, 15, 0.3, 0.3, 0.3, 0.2);
        }
        // The finger starts 0.8 blocks ahead of the eye and 0.25 below it; the line, sound, pose
        // and swing play whether or not anything was hit.
        Vec3 from = start.m_82549_(look.m_82490_(0.8)).m_82520_(0, -0.25, 0);
        line(level, from, end, new DustParticleOptions(new org.joml.Vector3f(0.55F, 0.35F, 0.95F), 1.3F));
        level.m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
        pose(stand, 3, 14);
        swing(stand);
        // Returns true on a miss too, so a whiffed finger still starts the cooldown.
        return true;
    }

    // ------------------------------------------------------------------
    // Knives — three thrown in a spread
    // ------------------------------------------------------------------

    private static boolean throwKnives(ServerPlayer p, StandEntity stand) {
        Level level = p.m_9236_();
        // Three knives at yaw offsets of -6, 0 and +6 degrees from the player's facing, with the
        // same pitch, speed 2.4 and 0.3 spread.
        for (int i = -1; i <= 1; i++) {
            KnifeEntity knife = new KnifeEntity(ModEntities.KNIFE.get(), p, level);
            knife.m_37446_(new ItemStack(ModItems.KNIFE.get()));
            knife.m_37251_(p, p.m_146909_(), p.m_146908_() + i * 6.0F, 0.0F, 2.4F, 0.3F);
            level.m_7967_(knife);
        }
        level.m_5594_(null, p.m_20183_(), ModSounds.KNIFE_THROW.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
        pose(stand, 4, 12);
        swing(stand);
        return true;
    }

    // ------------------------------------------------------------------
    // Grapple — carries the player toward the aimed block
    // ------------------------------------------------------------------

    private static final class Grapple {
        /**
         * The target is the block-hit point fixed at launch and does not move afterwards; ticks
         * caps one pull at 50 ticks.
         */
        final Vec3 target;
        int ticks = 50;
        Grapple(Vec3 target) { this.target = target; }
    }

    /**
     * One grapple per player; a new launch replaces the old target and resets the 50-tick budget.
     */
    private static final Map<UUID, Grapple> GRAPPLES = new HashMap<>();

    private static boolean startGrapple(ServerPlayer p, StandEntity stand) {
        // Casts up to 40 blocks and only a block hit counts, entities are ignored; a miss returns
        // false, so no cooldown is spent.
        Vec3 start = p.m_146892_();
        Vec3 end = start.m_82549_(p.m_20154_().m_82490_(40));
        BlockHitResult hit = p.m_284548_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        GRAPPLES.put(p.m_20148_(), new Grapple(hit.m_82450_()));
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.GRAPPLE.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
        pose(stand, 5, 20);
        swing(stand);
        return true;
    }

    /**
     * Each tick steers the owner's velocity straight at the fixed target from the middle of the
     * body, then draws the cable.
     */
    private static void tickGrapples(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Grapple>> it = GRAPPLES.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(en.getKey());
            Grapple g = en.getValue();
            if (owner == null || !owner.m_6084_()) { it.remove(); continue; }
            // Measured from half the owner's height, so the 2-block release distance is from the
            // body centre, not the feet.
            Vec3 center = owner.m_20182_().m_82520_(0, owner.m_20206_() / 2.0, 0);
            Vec3 to = g.target.m_82546_(center);
            double dist = to.m_82553_();
            g.ticks--;
            // Three ways out: within 2 blocks of the target, the 50-tick budget used up, or the
            // owner's m_6144_ check returning true.
            if (dist < 2.0 || g.ticks <= 0 || owner.m_6144_()) {
                // Keep a little of the pull and a small hop on release.
                Vec3 keep = dist > 0.001 ? to.m_82541_().m_82490_(0.6) : Vec3.f_82478_;
                owner.m_20334_(keep.f_82479_, keep.f_82480_ + 0.2, keep.f_82481_);
                owner.f_19864_ = true;
                // Clearing the fall distance on release, and on every pulled tick below, keeps the
                // ride from adding up as fall damage.
                owner.f_19789_ = 0.0F;
                it.remove();
                continue;
            }
            Vec3 dir = to.m_82541_();
            // Speed grows with distance and is capped: 0.5 plus 0.1 per block, so 5 blocks away
            // gives 1.0 per tick and 9 or more blocks gives the 1.4 cap.
            owner.m_20256_(dir.m_82490_(Math.min(1.4, 0.5 + dist * 0.1)));
            owner.f_19864_ = true;
            owner.f_19789_ = 0;
            StandEntity stand = StandManager.get(owner);
            pose(stand, 5, 5);
            // The cable is redrawn every tick from the body centre to the fixed target.
            line(owner.m_284548_(), center, g.target, new DustParticleOptions(new org.joml.Vector3f(0.55F, 0.2F, 0.8F), 1.0F));
        }
    }

    // ------------------------------------------------------------------
    // Pull — drag the aimed entity to the player
    // ------------------------------------------------------------------

    private static boolean pullTarget(ServerPlayer p, StandEntity stand) {
        // Up to 30 blocks, stopped by blocks; it uses its own filter instead of validTarget, so
        // non-living entities and the owner's pets can be pulled too.
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(30));
        BlockHitResult block = level.m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();

        EntityHitResult hit = ProjectileUtil.m_37304_(level, p, start, end,
                new AABB(start, end).m_82400_(1.0),
                e -> e != p && e.m_6084_() && e.m_6087_() && !(e instanceof StandEntity) && !e.m_5833_());
        // No target returns false, so no cooldown.
        if (hit == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        Entity target = hit.m_82443_();
        // The pull is a single velocity kick, not a sustained drag: from the target's feet toward
        // the player's, at 0.6 plus 0.14 per block up to 2.4, plus 0.3 lift; e.g. 10 blocks away
        // gives 2.0.
        Vec3 diff = p.m_20182_().m_82546_(target.m_20182_());
        double dist = diff.m_82553_();
        // Skips the kick when the target is already on top of the player, where the direction
        // would be undefined.
        if (dist > 1.0E-3) {
            Vec3 v = diff.m_82541_().m_82490_(Math.min(2.4, 0.6 + dist * 0.14)).m_82520_(0, 0.3, 0);
            target.m_20256_(v);
            target.f_19864_ = true;
        }
        line(level, start.m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new org.joml.Vector3f(0.55F, 0.2F, 0.8F), 1.2F));
        level.m_5594_(null, p.m_20183_(), ModSounds.VINE_ZAP.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
        pose(stand, 5, 15);
        swing(stand);
        return true;
    }

    /** Pre-time-stop state captured for exact reversal. */
    private record Saved(boolean noAi, boolean noGravity, Vec3 pos) {}

    // ------------------------------------------------------------------
    // Time stop: everything around freezes solid
    // ------------------------------------------------------------------

    private static final class TimeStop {
        /**
         * The owner is looked up each tick; a failed lookup ends the stop.
         */
        final UUID owner;
        /**
         * The level is looked up from this key each tick, so held entities are found in the stop's
         * level even if the owner has moved to another.
         */
        final ResourceKey<Level> dimension;
        int ticksLeft;
        boolean bind;   // single-target bind: own effects, no clock sound or overlay packets
        int style;      // bind render: 0 = fire, 1 = barnacles
        /**
         * Held entity UUID to the state to put back; filled by freeze and cleared when the stop
         * ends.
         */
        final Map<UUID, Saved> frozen = new HashMap<>();
        TimeStop(UUID owner, ResourceKey<Level> dimension, int ticksLeft) {
            this.owner = owner; this.dimension = dimension; this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Applied as a box inflation on every side of the owner's box, so the frozen region is a cube
     * about 96 blocks across, not a sphere.
     */
    private static final double FREEZE_RADIUS = 48.0;
    /**
     * Full time stops and binds share this list, and several entries may hold the same entity at
     * once.
     */
    private static final List<TimeStop> STOPS = new ArrayList<>();

    /**
     * Leaves the owner, every stand, spectators and the owner's own projectiles moving; of the
     * rest only living entities, projectiles, primed TNT, dropped items and falling blocks are
     * held.
     */
    private static boolean shouldFreeze(ServerPlayer owner, Entity e) {
        if (e == owner || e instanceof StandEntity || e.m_5833_()) return false;
        // The owner's projectiles are exempt, so shots the owner fires during the stop are not
        // held, while everyone else's are.
        if (e instanceof net.minecraft.world.entity.projectile.Projectile p && p.m_19749_() == owner) return false;
        return e instanceof LivingEntity
                || e instanceof net.minecraft.world.entity.projectile.Projectile
                || e instanceof net.minecraft.world.entity.item.PrimedTnt
                || e instanceof net.minecraft.world.entity.item.ItemEntity
                || e instanceof net.minecraft.world.entity.item.FallingBlockEntity;
    }

    /**
     * Fails for stand types with no time-stop duration; the actual length comes from
     * StandData.timeStopTicks for this player, not the type's own field.
     */
    private static boolean startTimeStop(ServerPlayer p, StandType type, StandEntity stand) {
        if (type.timeStopTicks <= 0) return false;
        int dur = StandData.timeStopTicks(p);
        ServerLevel level = p.m_284548_();
        TimeStop ts = new TimeStop(p.m_20148_(), level.m_46472_(), dur);
        // Entities are captured once, at start; anything entering the cube later is not held.
        for (Entity e : level.m_6249_(p, p.m_20191_().m_82400_(FREEZE_RADIUS),
                e -> shouldFreeze(p, e))) {
            freeze(ts, e);
        }
        STOPS.add(ts);
        // The stand holds its time-stop pose for the whole duration.
        pose(stand, 2, dur);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_CRY.get(), SoundSource.PLAYERS, 1.5F, 0.8F);
        level.m_5594_(null, p.m_20183_(), ModSounds.TIME_STOP_START.get(), SoundSource.PLAYERS, 3.0F, 1.0F);
        // Frozen players get the victim overlay, the owner gets the time-stopper overlay.
        for (UUID id : ts.frozen.keySet()) {
            ServerPlayer victim = level.m_7654_().m_6846_().m_11259_(id);
            if (victim != null) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> victim),
                    new com.cyletor.network.TimeStopPacket(2, dur));
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new com.cyletor.network.TimeStopPacket(1, dur));
        // The message key is built from the stand type's id, one key per time-stopping stand.
        p.m_5661_(Component.m_237115_("msg.cyletor.timestop." + type.id), true);
        return true;
    }

    /**
     * Records the entity's prior state in the stop and persists markers, then holds it in place.
     * The same entity may be held by several stops; the last one to end restores it.
     */
    private static void freeze(TimeStop ts, Entity e) {
        // Markers go into the entity's persistent data, which is saved with the entity, so they
        // outlast the in-memory maps here.
        var d = e.getPersistentData();
        boolean held = d.m_128471_("jojo_frozen");
        // If another holder already set the markers, the original flags are read from them rather
        // than from the entity, which that holder has already changed: a mob with AI on frozen by
        // stop A then stop B gets noAi false from the marker instead of the true A set, so
        // whichever ends last restores working AI.
        boolean noAi = held ? d.m_128471_("jojo_frozen_noai") : (e instanceof Mob m && m.m_21525_());
        Saved saved = new Saved(noAi, held ? d.m_128471_("jojo_frozen_nograv") : e.m_20068_(), e.m_20182_());
        // put overwrites an earlier record of the same entity in this stop.
        ts.frozen.put(e.m_20148_(), saved);
        // Persisted markers let restoreIfStale undo the freeze if no active effect holds the entity anymore.
        d.m_128379_("jojo_frozen", true);
        d.m_128379_("jojo_frozen_noai", noAi);
        d.m_128379_("jojo_frozen_nograv", saved.noGravity());
        // Mobs lose AI and have their current path stopped; every held entity loses gravity and
        // has its velocity zeroed, which tickTimeStops repeats each tick.
        if (e instanceof Mob mob) { mob.m_21557_(true); mob.m_21573_().m_26573_(); }
        e.m_20242_(true);
        e.m_20256_(Vec3.f_82478_);
        e.f_19864_ = true;
    }

    /**
     * Restores AI only on mobs, restores gravity on anything, and removes all three markers so
     * restoreIfStale skips the entity afterwards.
     */
    private static void unfreeze(Entity e, boolean noAi, boolean noGravity) {
        if (e instanceof Mob m) m.m_21557_(noAi);
        e.m_20242_(noGravity);
        e.getPersistentData().m_128473_("jojo_frozen");
        e.getPersistentData().m_128473_("jojo_frozen_noai");
        e.getPersistentData().m_128473_("jojo_frozen_nograv");
    }

    /**
     * Counts every stop and bind down one per tick and ends it at zero or when its owner is
     * offline or dead.
     */
    private static void tickTimeStops(MinecraftServer server) {
        Iterator<TimeStop> it = STOPS.iterator();
        while (it.hasNext()) {
            TimeStop ts = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(ts.owner);
            ts.ticksLeft--;
            boolean over = owner == null || !owner.m_6084_() || ts.ticksLeft <= 0;
            if (over) {
                // endTimeStop runs while this stop is still in STOPS; heldElsewhere skips it by
                // identity, and the iterator removes it only afterwards.
                endTimeStop(server, ts, owner);
                it.remove();
                continue;
            }
            ServerLevel level = server.m_129880_(ts.dimension);
            // A missing level skips this tick's effects, but the countdown already ran, so the
            // stop still ends on time.
            if (level == null) continue;
            if (ts.bind) bindEffects(level, ts);
            // Full stops tick a clock sound once a second; binds stay silent here and draw their
            // own effects.
            if (!ts.bind && ts.ticksLeft % 20 == 0) level.m_5594_(null, owner.m_20183_(),
                    ModSounds.CLOCK_TICK.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
            for (var en : ts.frozen.entrySet()) {
                Entity e = level.m_8791_(en.getKey());
                // Held entities that are missing or removed are skipped but stay in the map until
                // the stop ends.
                if (e == null || e.m_213877_()) continue;
                // Velocity is zeroed every tick, undoing anything that pushed a held entity since
                // the last tick.
                e.m_20256_(Vec3.f_82478_);
                // Players move client-side; teleport them back to where they were frozen.
                if (e instanceof ServerPlayer sp && sp.m_20182_().m_82557_(en.getValue().pos()) > 0.05 * 0.05) {
                    Vec3 pos = en.getValue().pos();
                    // The teleport goes through the player's connection and keeps their current
                    // view angles, so only their position snaps back.
                    sp.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, sp.m_146908_(), sp.m_146909_());
                }
            }
        }
    }

    /**
     * Ends one stop: restores each held entity unless another stop or a puppet still holds it,
     * then resets overlays for full stops.
     */
    private static void endTimeStop(MinecraftServer server, TimeStop ts, ServerPlayer owner) {
        ServerLevel level = server.m_129880_(ts.dimension);
        if (level != null) {
            for (var en : ts.frozen.entrySet()) {
                Entity e = level.m_8791_(en.getKey());
                // An entity still held elsewhere keeps its markers and flags; the remaining holder
                // restores it later with the original values it copied from those markers.
                if (e != null && !heldElsewhere(ts, en.getKey())) unfreeze(e, en.getValue().noAi(), en.getValue().noGravity());
            }
            // The end sound needs both the level and the owner; at shutdown the owner is passed as
            // null, so the stop ends silently.
            if (owner != null && !ts.bind) level.m_5594_(null, owner.m_20183_(), ModSounds.TIME_STOP_END.get(), SoundSource.PLAYERS, 3.0F, 1.0F);
        }
        // Overlay reset packets (mode 0) go to every held player and to the owner, for full stops
        // only, since binds never sent an overlay.
        if (!ts.bind) {
            for (java.util.UUID id : ts.frozen.keySet()) {
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p != null) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new com.cyletor.network.TimeStopPacket(0, 0));
            }
            if (owner != null) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner), new com.cyletor.network.TimeStopPacket(0, 0));
        }
        // Clearing the map means a later heldElsewhere check no longer sees this stop, so during a
        // sweep over STOPS a shared entity is restored by the next stop that ends.
        ts.frozen.clear();
    }

    /**
     * Same test as isFrozen but ignoring the stop being ended; puppets count too, since
     * startControl writes the same markers.
     */
    private static boolean heldElsewhere(TimeStop ts, UUID id) {
        for (TimeStop o : STOPS) if (o != ts && o.frozen.containsKey(id)) return true;
        for (Puppet pp : PUPPETS.values()) if (pp.target.equals(id)) return true;
        return false;
    }

    /** Is the entity currently held by any time stop, bind or puppet control? */
    public static boolean isFrozen(UUID id) {
        // A linear scan over in-memory stops and puppets; the persisted markers are not consulted.
        for (TimeStop ts : STOPS) if (ts.frozen.containsKey(id)) return true;
        for (Puppet pp : PUPPETS.values()) if (pp.target.equals(id)) return true;
        return false;
    }

    /** Unfreezes an entity that still carries a frozen marker but is no longer held by any active effect. */
    public static void restoreIfStale(net.minecraft.world.entity.Entity e) {
        // Returns early on the client side; the maps isFrozen reads are kept on the server.
        if (e.m_9236_().f_46443_) return;
        // A marker with no active holder is undone using the marker values, since no in-memory
        // record of the entity remains.
        if (e.getPersistentData().m_128471_("jojo_frozen") && !isFrozen(e.m_20148_())) {
            unfreeze(e, e.getPersistentData().m_128471_("jojo_frozen_noai"),
                    e.getPersistentData().m_128471_("jojo_frozen_nograv"));
        }
    }

    /**
     * For Silver Chariot a type base of 2 becomes 4 armored or 1.4 unarmored; every other stand
     * uses its type value unchanged.
     */
    private static float baseDamage(ServerPlayer owner, StandType type) {
        float d = type.barrageDamage;
        // Silver Chariot hits harder with its armor on and weaker without it.
        if (type == StandType.SILVER_CHARIOT) d *= StandData.isArmored(owner) ? 2.0F : 0.7F;
        return d;
    }

    /**
     * True only for tamable animals whose owner check accepts p; other mobs are never treated as
     * pets here.
     */
    private static boolean isOwnPet(ServerPlayer p, Entity e) {
        return e instanceof net.minecraft.world.entity.TamableAnimal t && t.m_21830_(p);
    }

    /**
     * The box is a cube of the given half-width and the distance check trims it to a sphere,
     * dropping corner entities up to about 1.7 times the radius away.
     */
    private static List<LivingEntity> enemiesAround(ServerPlayer p, double radius) {
        return p.m_284548_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(radius),
                e -> validTarget(p, e) && !isOwnPet(p, e) && e.m_20270_(p) <= radius);
    }

    /** Shared animation: a ring of dust drawn out in front of the entity's face as progress grows. */
    private static void discAnim(ServerLevel level, LivingEntity e, double progress, org.joml.Vector3f color) {
        // Builds a horizontal axis pair from the yaw and draws a 20-point ring of radius 0.38 in
        // the vertical plane across the first axis.
        double yaw = Math.toRadians(e.m_146908_());
        double bx = Math.sin(yaw), bz = -Math.cos(yaw);   // horizontal facing
        double rx = Math.cos(yaw), rz = Math.sin(yaw);    // horizontal right
        // The ring centre moves out along the first axis from 0.05 blocks at progress 0 to 0.5 at
        // progress 1; e.g. progress 0.5 puts it 0.275 out.
        double out = 0.05 + 0.45 * progress;
        double cx = e.m_20185_() + bx * out, cy = e.m_20188_() - 0.05, cz = e.m_20189_() + bz * out;
        DustParticleOptions dust = new DustParticleOptions(color, 1.0F);
        // Point i sits at i times 18 degrees; the cosine runs along the second horizontal axis and
        // the sine runs up.
        for (int i = 0; i < 20; i++) {
            double a = i * Math.PI * 2 / 20;
            level.m_8767_(dust, cx + rx * Math.cos(a) * 0.38, cy + Math.sin(a) * 0.38,
                    cz + rz * Math.cos(a) * 0.38, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 1, 0.05, 0.05, 0.05, 0.0);
    }

    /**
     * Uses the disc item registered for this stand type; if the inventory add does not take it,
     * the stack is dropped at the player instead.
     */
    private static void giveDisc(ServerPlayer p, StandType type) {
        ItemStack disc = new ItemStack(com.cyletor.registry.ModItems.DISCS.get(type).get());
        if (!p.m_150109_().m_36054_(disc)) p.m_36176_(disc, false);
    }

    // ------------------------------------------------------------------
    // Vines — passive render while a bodyless stand is summoned
    // ------------------------------------------------------------------

    /** Owner-side vine strands + attack lashes, driven off the server clock. */
    private static void tickVines(MinecraftServer server) {
        // Walks the players StandManager lists as vine owners; any who are offline, dead,
        // stand-less or no longer on a bodyless stand are dropped from that list.
        for (UUID id : StandManager.vineOwners()) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null || !p.m_6084_() || StandData.getStand(p) == null
                    || !com.cyletor.stand.StandManager.isBodyless(StandData.getStand(p))) {
                StandManager.dropVines(id);
                continue;
            }
            // Draws on even ticks of the player's own tick count only.
            if (p.f_19797_ % 2 != 0) continue;
            StandType vt = StandData.getStand(p);
            if (vt == StandType.EMPEROR) continue;           // bullet-only: no vines
            // Yellow Temperance draws goo instead of vines, whipping forward only while a barrage
            // runs.
            if (vt == StandType.YELLOW_TEMPERANCE) { gooTrail(p.m_284548_(), p, BARRAGES.containsKey(id)); continue; }
            ServerLevel level = p.m_284548_();
            double yaw = Math.toRadians(p.m_146908_());
            // Forward and right horizontal unit vectors from the yaw; each hand point sits 0.4 to
            // one side and 0.3 forward of the feet.
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
            // Lashes show while a barrage or grapple is active; those tick earlier in the same
            // server tick, so one that just finished no longer counts.
            boolean attacking = BARRAGES.containsKey(id) || GRAPPLES.containsKey(id);
            for (int side = -1; side <= 1; side += 2) {
                double hx = p.m_20185_() + rx * 0.4 * side + fx * 0.3;
                double hz = p.m_20189_() + rz * 0.4 * side + fz * 0.3;
                for (int i = 0; i < 3; i++) {
                    // Each hand gets three particles circling at 0.15 radius, alternating purple
                    // and green by index and bobbing between 0.75 and 1.35 above the feet.
                    double t = p.f_19797_ * 0.5 + i * 2.1 + side;
                    org.joml.Vector3f c = i % 2 == 0 ? new org.joml.Vector3f(0.55F, 0.2F, 0.8F)
                            : new org.joml.Vector3f(0.3F, 0.85F, 0.3F);
                    level.m_8767_(new DustParticleOptions(c, 1.0F), hx + Math.cos(t) * 0.15,
                            p.m_20186_() + 0.75 + ((p.f_19797_ * 0.04 + i * 0.27) % 0.6),
                            hz + Math.sin(t) * 0.15, 1, 0, 0, 0, 0);
                }
                if (attacking) {
                    for (int k = 0; k < 6; k++) {
                        // Lash points sit 0.5 to 3.5 blocks ahead in 0.6 steps, wobbling up to 0.2
                        // sideways and 0.15 vertically around 1.1 above the feet.
                        double len = 0.5 + k * 0.6;
                        double wob = Math.sin(p.f_19797_ * 0.7 + k) * 0.2;
                        org.joml.Vector3f c = k % 2 == 0 ? new org.joml.Vector3f(0.55F, 0.2F, 0.8F)
                                : new org.joml.Vector3f(0.3F, 0.85F, 0.3F);
                        level.m_8767_(new DustParticleOptions(c, 1.1F), hx + fx * len + rx * wob,
                                p.m_20186_() + 1.1 + Math.cos(p.f_19797_ * 0.6 + k) * 0.15,
                                hz + fz * len + rz * wob, 1, 0, 0, 0, 0);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Beetles — Tower of Gray's attacks
    // ------------------------------------------------------------------

    private static final class BeetleJob {
        final int kind; // 0 = focused barrage, 1 = slowing sit, 2 = frenzy
        final UUID target; // null for frenzy, which cycles through nearby enemies
        /**
         * Remaining ticks, counted down once per server tick.
         */
        int ticks;
        /**
         * Round-robin cursor for the frenzy; it only grows, and the modulo maps it onto whatever
         * enemy list is current.
         */
        int idx;
        BeetleJob(int kind, UUID target, int ticks) { this.kind = kind; this.target = target; this.ticks = ticks; }
    }

    /**
     * One beetle job per player; starting any kind replaces the current one.
     */
    private static final Map<UUID, BeetleJob> BEETLES = new HashMap<>();

    /** kind 0 = rapid barrage on one target, kind 1 = slow hits that keep the target slowed. */
    private static boolean beetleAttack(ServerPlayer p, StandEntity stand, int kind) {
        // Beetle attacks need a summoned stand and fail before any target search without one, so
        // no cooldown is spent.
        if (stand == null) return false;
        LivingEntity t = null;
        Entity aimed = aimedEntity(p, 30, e -> validTarget(p, e) && !isOwnPet(p, e));
        if (aimed instanceof LivingEntity le) t = le;
        if (t == null) { // fall back to the nearest enemy around you if you're not on target
            // The fallback picks the nearest enemy by squared distance, seeded with 225 (15
            // squared) so nothing beyond 15 blocks can win.
            double best = 15.0 * 15.0;
            for (LivingEntity e : enemiesAround(p, 15)) {
                double d = e.m_20280_(p);
                if (d < best) { best = d; t = e; }
            }
        }
        if (t == null) { p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true); return false; }
        // The focused barrage lasts 60 ticks and the slowing sit 200.
        BEETLES.put(p.m_20148_(), new BeetleJob(kind, t.m_20148_(), kind == 0 ? 60 : 200));
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(), SoundSource.PLAYERS, 1.2F, 1.6F);
        return true;
    }

    /** Frenzy: the stand darts between every enemy in range. */
    private static boolean beetleFrenzy(ServerPlayer p, StandEntity stand) {
        // The frenzy starts only if at least one enemy is within 20 blocks, and lasts 80 ticks.
        if (stand == null) return false;
        if (enemiesAround(p, 20).isEmpty()) { p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true); return false; }
        BEETLES.put(p.m_20148_(), new BeetleJob(2, null, 80));
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_START.get(), SoundSource.PLAYERS, 1.2F, 1.5F);
        return true;
    }

    /**
     * Shared hit for every beetle kind: damage credited to the owner, then particles, sound, an
     * optional strand from the stand, and a stand swing.
     */
    private static void beetleHit(ServerLevel level, ServerPlayer owner, StandEntity stand,
                                  LivingEntity t, float dmg, boolean scatter) {
        abilityDamage = true;
        try {
            t.f_19802_ = 0; // ignore invulnerability frames between rapid hits
            t.m_6469_(level.m_269111_().m_269075_(owner), dmg);
        } finally { abilityDamage = false; }
        Vec3 c = t.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 4, 0.25, 0.25, 0.25, 0.15);
        level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(0.2F, 0.1F, 0.3F), 1.3F),
                c.f_82479_, c.f_82480_, c.f_82481_, 5, 0.3, 0.3, 0.3, 0.05);
        level.m_5594_(null, t.m_20183_(), ModSounds.PUNCH.get(), SoundSource.PLAYERS, 0.6F, 1.6F);
        // Only the frenzy passes scatter, drawing a strand from the stand to each target as it
        // darts around.
        if (scatter) line(level, stand.m_20182_().m_82520_(0, 0.3, 0), c, new DustParticleOptions(new org.joml.Vector3f(0.25F, 0.1F, 0.35F), 1.0F));
        stand.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    private static void tickBeetles(MinecraftServer server) {
        // Iterates a copy of the keys because jobs are removed during the walk.
        for (UUID id : new ArrayList<>(BEETLES.keySet())) {
            BeetleJob j = BEETLES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            StandEntity stand = owner == null ? null : StandManager.get(owner);
            // A job needs its owner online and alive and a summoned stand on every tick; otherwise
            // it is dropped here.
            if (owner == null || !owner.m_6084_() || stand == null) { BEETLES.remove(id); continue; }
            ServerLevel level = owner.m_284548_();
            // Counting down first means kind 0 hits at 56, 52 ... 4 and 0 ticks left, fifteen hits
            // with the last doubled, and kind 1 hits at 190, 180 ... 0, twenty times.
            j.ticks--;
            boolean done = j.ticks <= 0;
            if (j.kind == 2) {
                // Frenzy: the stand darts between enemies on its own.
                stand.focus(null, 3, 2);
                pose(stand, 1, 4);
                // Frenzy hits on even ticks, cycling through the current list: with three enemies
                // and idx at 5 the next is index 2, then 0. That is up to 40 hits of 1.2 over 80
                // ticks.
                if (j.ticks % 2 == 0) {
                    var list = enemiesAround(owner, 20);
                    // An empty list ends the frenzy early.
                    if (list.isEmpty()) done = true;
                    else {
                        LivingEntity t = list.get(j.idx++ % list.size());
                        // The stand is moved to the target, 60 percent up its height, before each
                        // hit.
                        stand.m_6027_(t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_());
                        beetleHit(level, owner, stand, t, 1.2F, true);
                    }
                }
            } else {
                LivingEntity t = level.m_8791_(j.target) instanceof LivingEntity le ? le : null;
                // A vanished or dead target ends the job on this tick.
                if (t == null || !t.m_6084_()) { done = true; }
                else {
                    // Focus mode 0 for the barrage and 1 for the sit; StandEntity decides what
                    // those modes do.
                    stand.focus(t.m_20148_(), 5, j.kind == 0 ? 0 : 1);
                    pose(stand, 1, 5);
                    if (j.kind == 0 && j.ticks % 4 == 0) beetleHit(level, owner, stand, t,
                            StandType.TOWER_OF_GRAY.barrageDamage * (j.ticks <= 0 ? 2.0F : 1.0F), false);
                    else if (j.kind == 1 && j.ticks % 10 == 0) {
                        // Each sit hit re-applies a 30-tick slow, longer than the 10-tick gap, so
                        // the target stays slowed for the whole job.
                        beetleHit(level, owner, stand, t, 1.5F, false);
                        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1)); // they sit and sap
                    }
                }
            }
            // Clearing focus returns the stand to its normal behaviour when the job ends.
            if (done) { stand.clearFocus(); BEETLES.remove(id); }
        }
    }

    // ------------------------------------------------------------------
    // Stand Steal — the victim must stand still while the disc comes out
    // ------------------------------------------------------------------

    private static final class Steal {
        final UUID target;
        /**
         * Overall limit of 300 ticks for the whole attempt.
         */
        int ticks = 300;
        /**
         * Consecutive ticks the victim has stayed put; any move resets it.
         */
        int still = 0;
        /**
         * Victim position on the previous tick, compared with the current one.
         */
        Vec3 last;
        Steal(UUID target, Vec3 last) { this.target = target; this.last = last; }
    }

    /**
     * One steal per thief; a new attempt replaces the old one.
     */
    private static final Map<UUID, Steal> STEALS = new HashMap<>();

    private static boolean startSteal(ServerPlayer p, StandEntity stand) {
        // Aim at a living, non-spectator player
        Entity e = aimedEntity(p, 12, t -> t instanceof ServerPlayer sp && sp != p && sp.m_6084_() && !sp.m_5833_());
        if (e instanceof ServerPlayer victim) {
            // A victim with no stand fails with its own message and no cooldown.
            if (StandData.getStand(victim) == null) {
                p.m_5661_(Component.m_237115_("msg.cyletor.steal_no_stand"), true);
                return false;
            }
            // The victim's starting position seeds the stillness check, so standing still from the
            // first tick counts.
            STEALS.put(p.m_20148_(), new Steal(victim.m_20148_(), victim.m_20182_()));
            p.m_5661_(Component.m_237115_("msg.cyletor.steal_hint"), true);
            p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 0.6F);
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
            // Cancelled without a message when either player leaves or dies, they are in different
            // levels, they drift more than 16 blocks apart, or the victim no longer has a stand.
            if (owner == null || !owner.m_6084_() || victim == null
                    || !victim.m_6084_() || victim.m_9236_() != owner.m_9236_()
                    || owner.m_20270_(victim) > 16 || StandData.getStand(victim) == null) {
                STEALS.remove(id);
                continue;
            }
            s.ticks--;
            Vec3 pos = victim.m_20182_();
            // Stillness means moving under 0.03 blocks in a tick (squared compare). 100 straight
            // still ticks are needed inside the 300-tick window; a step at tick 250 resets the
            // count, and the 50 ticks left can no longer reach 100.
            if (pos.m_82557_(s.last) < 0.03 * 0.03) s.still++;
            else s.still = 0;
            s.last = pos;
            ServerLevel level = owner.m_284548_();
            // The ring's progress mirrors the stillness count; e.g. 50 still ticks draws it
            // halfway out.
            discAnim(level, victim, Math.min(1.0, s.still / 100.0),
                    new org.joml.Vector3f(1.0F, 1.0F, 1.0F));
            // Success is tested before the timeout, so reaching 100 on the final tick still
            // counts.
            if (s.still >= 100) { completeSteal(level, owner, victim); STEALS.remove(id); }
            else if (s.ticks <= 0) { owner.m_5661_(Component.m_237115_("msg.cyletor.steal_fail"), true); STEALS.remove(id); }
        }
    }

    /**
     * Rechecks the victim's stand, then dismisses it, clears and syncs the victim's stand data,
     * and hands the thief a disc of that type.
     */
    private static void completeSteal(ServerLevel level, ServerPlayer owner, ServerPlayer victim) {
        StandType type = StandData.getStand(victim);
        if (type == null) return;
        // Unsummoned while the type is still set, before the data is cleared.
        StandManager.unsummon(victim);
        StandData.setStand(victim, null);
        StandData.sync(victim);
        giveDisc(owner, type);
        level.m_8767_(ParticleTypes.f_123747_, victim.m_20185_(), victim.m_20188_(), victim.m_20189_(), 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123810_, victim.m_20185_(), victim.m_20188_(), victim.m_20189_(), 40, 0.5, 0.5, 0.5, 0.2);
        level.m_5594_(null, victim.m_20183_(), ModSounds.TIME_STOP_END.get(), SoundSource.PLAYERS, 1.5F, 1.4F);
        // Both players' messages are sent with the overlay flag false, unlike the other feedback
        // messages here; the thief's names the stolen stand.
        owner.m_5661_(Component.m_237110_("msg.cyletor.steal_done", type.displayName()), false);
        victim.m_5661_(Component.m_237115_("msg.cyletor.stolen"), false);
    }

    // ------------------------------------------------------------------
    // Memory Disc — the target is held heavily slowed
    // ------------------------------------------------------------------

    private static final class MemDisc {
        final UUID target;
        /**
         * A 200-tick hold.
         */
        int ticks = 200;
        MemDisc(UUID target) { this.target = target; }
    }

    /**
     * One held target per player; a new disc replaces it, and the old target keeps only the slow
     * already applied.
     */
    private static final Map<UUID, MemDisc> MEMDISCS = new HashMap<>();

    private static boolean startMemoryDisc(ServerPlayer p, StandEntity stand) {
        // Aims 15 blocks at a valid, non-pet living target.
        Entity e = aimedEntity(p, 15, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            MEMDISCS.put(p.m_20148_(), new MemDisc(target.m_20148_()));
            // Amplifier 5 for the full 200 ticks at once, so the target stays slowed even if the
            // tick job ends early.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 5));
            p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1.2F, 0.7F);
            pose(stand, 4, 20);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickMemoryDiscs(MinecraftServer server) {
        for (UUID id : new ArrayList<>(MEMDISCS.keySet())) {
            MemDisc m = MEMDISCS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // The target is looked up in the owner's current level, so either one changing level
            // ends the hold.
            LivingEntity t = owner == null ? null : (owner.m_284548_().m_8791_(m.target) instanceof LivingEntity le ? le : null);
            m.ticks--;
            // The countdown runs before the checks, so the animation plays for at most 199 ticks.
            if (owner == null || t == null || !t.m_6084_() || m.ticks <= 0) { MEMDISCS.remove(id); continue; }
            // Once a second a 40-tick slow at amplifier 5 is re-applied, overlapping the next
            // refresh.
            if (m.ticks % 20 == 0) t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 5));
            discAnim(owner.m_284548_(), t, 1.0, new org.joml.Vector3f(0.5F, 0.7F, 1.0F));
        }
    }

    /**
     * Turns the player's own stand into a disc. It does not sync; use syncs after this returns
     * true, together with a cooldown on the slot of the stand just removed.
     */
    private static boolean discSelf(ServerPlayer p) {
        StandType t = StandData.getStand(p);
        if (t == null) return false;
        // Dismissed before the stand data is cleared, the same order as completeSteal.
        StandManager.unsummon(p);
        StandData.setStand(p, null);
        giveDisc(p, t);
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20188_(), p.m_20189_(), 30, 0.4, 0.4, 0.4, 0.15);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1.2F, 1.2F);
        p.m_5661_(Component.m_237115_("msg.cyletor.disc_self"), true);
        return true;
    }

    // ------------------------------------------------------------------
    // Stand Arrow and Hamon
    // ------------------------------------------------------------------

    private static void shootArrow(ServerPlayer p) {
        // Gated by the item's own cooldown, set to 20 ticks after each shot, not by the stand
        // cooldowns.
        var arrowItem = com.cyletor.registry.ModItems.STAND_ARROW.get();
        if (p.m_36335_().m_41519_(arrowItem)) return;
        boolean creative = p.m_150110_().f_35937_;
        ItemStack found = null;
        // Finds the first stand arrow in the main inventory list; creative players shoot whether
        // or not one is found and never use it up.
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (s.m_150930_(arrowItem)) { found = s; break; }
        }
        if (found == null && !creative) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_arrow"), true);
            return;
        }
        // One arrow is taken from that stack before the shot is spawned.
        if (found != null && !creative) found.m_41774_(1);
        Level level = p.m_9236_();
        com.cyletor.entity.StandArrowEntity arrow =
                new com.cyletor.entity.StandArrowEntity(com.cyletor.registry.ModEntities.ARROW_SHOT.get(), p, level);
        // Fired along the player's pitch and yaw at speed 2.8 with 0.4 spread.
        arrow.m_37251_(p, p.m_146909_(), p.m_146908_(), 0.0F, 2.8F, 0.4F);
        level.m_7967_(arrow);
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0F, 1.0F);
        p.m_36335_().m_41524_(arrowItem, 20);
    }

    /**
     * Three gates in order: the player must have Hamon, it must not already be active (a silent
     * return), and it must be off its own cooldown.
     */
    private static void activateHamon(ServerPlayer p) {
        if (!StandData.hasHamon(p)) { p.m_5661_(Component.m_237115_("msg.cyletor.no_hamon"), true); return; }
        if (StandData.hamonActive(p)) return;
        if (!StandData.hamonReady(p)) { p.m_5661_(Component.m_237115_("msg.cyletor.hamon_cd"), true); return; }
        // StandData.startHamon receives 3 × 1200 and 60 × 20; the flag and sync that follow
        // publish the new state.
        StandData.startHamon(p, 3 * 1200, 60 * 20);
        StandData.setHamonFlag(p, true);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), ModSounds.HAMON_HIT.get(), SoundSource.PLAYERS, 1.5F, 0.8F);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, p.m_20185_(),
                p.m_20186_() + 1.0, p.m_20189_(), 60, 0.6, 0.9, 0.6, 0.3);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, p.m_20185_(),
                p.m_20186_() + 1.0, p.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        p.m_5661_(Component.m_237115_("msg.cyletor.hamon_on"), true);
        StandData.sync(p);
    }

    // ------------------------------------------------------------------
    // Barnacles — a growing cluster that ends in a bind
    // ------------------------------------------------------------------

    private static final class BarnJob {
        final UUID target;
        /**
         * Growth lasts 80 ticks before the target is bound.
         */
        int ticks = 80;
        BarnJob(UUID target) { this.target = target; }
    }

    /**
     * One growth per player; a new one replaces it, and the old target keeps only what was already
     * applied.
     */
    private static final Map<UUID, BarnJob> BARNACLES = new HashMap<>();

    /**
     * Shell particles at random angles on a ring of 0.55 times the entity's width and random
     * heights over its body, plus two particles at mid-height.
     */
    private static void barnacleCluster(ServerLevel level, Entity e, int count) {
        net.minecraft.core.particles.BlockParticleOption shell = new net.minecraft.core.particles.BlockParticleOption(
                net.minecraft.core.particles.ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_50379_.m_49966_());
        for (int i = 0; i < count; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double r = e.m_20205_() * 0.55;
            level.m_8767_(shell, e.m_20185_() + Math.cos(a) * r,
                    e.m_20186_() + level.f_46441_.m_188500_() * e.m_20206_(), e.m_20189_() + Math.sin(a) * r, 1, 0.05, 0.05, 0.05, 0);
        }
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123795_, e.m_20185_(),
                e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 2, 0.3, 0.4, 0.3, 0.02);
    }

    /** Bind-phase render for bind style 1: the full cluster plus a periodic sound. */
    private static void barnacleEffects(ServerLevel level, Entity e) {
        // Ten shells per tick plus a sound once a second by the entity's own tick count.
        barnacleCluster(level, e, 10);
        if (e.f_19797_ % 20 == 0) level.m_5594_(null, e.m_20183_(), net.minecraft.sounds.SoundEvents.f_12534_,
                SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    private static boolean startBarnacles(ServerPlayer p, StandEntity stand) {
        // A 25-block aim at a valid, non-pet living target; the first slow of 90 ticks at
        // amplifier 3 covers the whole growth.
        Entity e = aimedEntity(p, 25, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            BARNACLES.put(p.m_20148_(), new BarnJob(target.m_20148_()));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 3));
            ServerLevel level = p.m_284548_();
            level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11767_, SoundSource.PLAYERS, 1.2F, 1.2F);
            line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                    new DustParticleOptions(new org.joml.Vector3f(0.2F, 0.5F, 0.9F), 1.3F));
            pose(stand, 4, 20);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickBarnacles(MinecraftServer server) {
        for (UUID id : new ArrayList<>(BARNACLES.keySet())) {
            BarnJob b = BARNACLES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // The target is looked up in the owner's current level; if it is missing or dead the
            // growth is dropped with no bind.
            LivingEntity t = owner == null ? null : (owner.m_284548_().m_8791_(b.target) instanceof LivingEntity le ? le : null);
            if (owner == null || t == null || !t.m_6084_()) { BARNACLES.remove(id); continue; }
            ServerLevel level = owner.m_284548_();
            b.ticks--;
            // The cluster grows from 1 to 9 shells as the countdown falls: 79 left gives 1, 40
            // gives 5, 0 gives 9.
            barnacleCluster(level, t, 1 + (int) ((1.0 - b.ticks / 80.0) * 8));
            if (b.ticks % 20 == 0) t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3)); // they can't dodge the growth
            if (b.ticks <= 0) {
                // Fully grown — the target is bound like a fire bind, drawn as barnacles (style 1).
                TimeStop ts = new TimeStop(id, level.m_46472_(), 100);
                ts.bind = true;
                ts.style = 1;
                freeze(ts, t);
                STOPS.add(ts);
                level.m_5594_(null, t.m_20183_(), net.minecraft.sounds.SoundEvents.f_12001_, SoundSource.PLAYERS, 1.2F, 0.8F);
                level.m_8767_(ParticleTypes.f_123772_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5,
                        t.m_20189_(), 30, 0.5, 0.6, 0.5, 0.1);
                BARNACLES.remove(id);
            }
        }
    }

    // ------------------------------------------------------------------
    // Scale vortex — a temporary water arena
    // ------------------------------------------------------------------

    private static final class Arena {
        final UUID owner;
        final ResourceKey<Level> dim;
        final Vec3 center;
        int ticks = 200; // 10 sec
        /**
         * Every cell this arena turned to water; only these are reverted.
         */
        final List<BlockPos> water = new ArrayList<>();
        Arena(UUID owner, ResourceKey<Level> dim, Vec3 center) {
            this.owner = owner; this.dim = dim; this.center = center;
        }
    }

    /**
     * A list, not a map, so a player may have several arenas running at once.
     */
    private static final List<Arena> ARENAS = new ArrayList<>();

    /** Fills the air around the player with water and spins everything inside the arena. */
    private static boolean startVortex(ServerPlayer p, StandEntity stand) {
        ServerLevel level = p.m_284548_();
        Arena a = new Arena(p.m_20148_(), level.m_46472_(), p.m_20182_());
        BlockPos o = p.m_20183_();
        // dx and dz run from -10 to 9 and dy from -1 to 4, a 20 by 20 by 6 volume of up to 2400
        // cells around the player's block.
        for (int dx = -10; dx < 10; dx++) for (int dz = -10; dz < 10; dz++)
            for (int dy = -1; dy <= 4; dy++) {
                BlockPos pos = o.m_7918_(dx, dy, dz);
                // Only loaded air cells are filled, so existing blocks and fluids are left alone.
                if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_()) {
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_49990_.m_49966_(), 3);
                    a.water.add(pos);
                }
            }
        ARENAS.add(a);
        // Two 240-tick effects with particles hidden and the icon shown, outlasting the 200-tick
        // arena.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 240, 0, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 240, 0, false, false, true));
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11778_, SoundSource.PLAYERS, 2.0F, 0.6F);
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11767_, SoundSource.PLAYERS, 2.0F, 0.7F);
        level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 200, 6.0, 2.0, 6.0, 0.3);
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        // The stand holds pose 2 for 40 ticks, the same state a time stop uses.
        pose(stand, 2, 40);
        p.m_5661_(Component.m_237115_("msg.cyletor.vortex"), true);
        return true;
    }

    /**
     * Reverts a recorded cell to air only if it is still loaded, still water and still a source,
     * so a cell the player has since changed is left as it is.
     */
    private static void restoreArena(MinecraftServer server, Arena a) {
        ServerLevel level = server.m_129880_(a.dim);
        if (level == null) return;
        for (BlockPos pos : a.water) {
            if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_49990_)
                    && level.m_6425_(pos).m_76170_()) {
                level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            }
        }
        // The closing sound plays at the centre even when no cell needed reverting.
        level.m_5594_(null, BlockPos.m_274446_(a.center), net.minecraft.sounds.SoundEvents.f_11917_, SoundSource.PLAYERS, 2.0F, 0.6F);
    }

    private static void tickArenas(MinecraftServer server) {
        Iterator<Arena> it = ARENAS.iterator();
        while (it.hasNext()) {
            Arena a = it.next();
            ServerLevel level = server.m_129880_(a.dim);
            // An arena whose level is missing is dropped without reverting its water.
            if (level == null) { it.remove(); continue; }
            a.ticks--;
            // Only the arena's timer ends it; there is no owner check, so it runs its full time
            // even if the owner leaves.
            if (a.ticks <= 0) { restoreArena(server, a); it.remove(); continue; }
            Vec3 c = a.center;
            // The spiral's phase advances 0.25 radians per tick since the start.
            double t = (200 - a.ticks) * 0.25;
            net.minecraft.core.particles.ItemParticleOption scale = new net.minecraft.core.particles.ItemParticleOption(
                    ParticleTypes.f_123752_, new ItemStack(net.minecraft.world.item.Items.f_42695_));
            // Three arms 2.094 radians (a third of a turn) apart, each of 14 points rising 0.4
            // blocks at a time; radius grows from 2 at the bottom to about 8.8 at the top, 5.2 up.
            for (int arm = 0; arm < 3; arm++) {
                for (int k = 0; k < 14; k++) {
                    double h = k * 0.4;
                    double ang = t + arm * 2.094 + h * 0.8;
                    double r = 2.0 + h * 1.3;
                    level.m_8767_(scale, c.f_82479_ + Math.cos(ang) * r, c.f_82480_ + h,
                            c.f_82481_ + Math.sin(ang) * r, 1, 0, 0, 0, 0);
                }
            }
            if (a.ticks % 4 == 0) level.m_8767_(ParticleTypes.f_123774_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 12, 8.0, 1.5, 8.0, 0.1);
            if (a.ticks % 20 == 0) level.m_5594_(null, BlockPos.m_274446_(c), net.minecraft.sounds.SoundEvents.f_11768_,
                    SoundSource.PLAYERS, 2.0F, 0.8F);
            ServerPlayer owner = server.m_6846_().m_11259_(a.owner);
            // Entities in a 20 by 7 by 20 box around the centre are caught; stands, the owner and,
            // while the owner is online, the owner's pets are spared.
            AABB box = new AABB(c.f_82479_ - 10, c.f_82480_ - 1, c.f_82481_ - 10,
                    c.f_82479_ + 10, c.f_82480_ + 6, c.f_82481_ + 10);
            boolean hitTick = a.ticks % 10 == 0;
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                            && (owner == null || !isOwnPet(owner, x)))) {
                // Tangential current + soft centripetal draw toward the funnel axis
                Vec3 to = c.m_82546_(e.m_20182_());
                // The tangent (-z, 0.05, x) is perpendicular to the horizontal offset toward the
                // centre with a slight lift, normalised to 0.35.
                Vec3 tangent = new Vec3(-to.f_82481_, 0.05, to.f_82479_).m_82541_().m_82490_(0.35);
                // New velocity is half the old one plus the 0.35 swirl plus 2 percent of the
                // offset to the centre; e.g. 8 blocks out the draw adds 0.16 per tick.
                e.m_20256_(e.m_20184_().m_82490_(0.5).m_82549_(tangent).m_82549_(to.m_82490_(0.02)));
                e.f_19864_ = true;
                // Every 10 ticks caught entities take 2 damage, at most 19 times per arena (190
                // down to 10 left); it is credited to the owner only while they are online,
                // otherwise a different source not built from a player is used.
                if (hitTick) {
                    e.f_19802_ = 0;
                    e.m_6469_(owner != null ? level.m_269111_().m_269075_(owner)
                            : level.m_269111_().m_269425_(), 2.0F);
                    level.m_8767_(scale, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                            e.m_20189_(), 10, 0.3, 0.4, 0.3, 0.15);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Hit tracking — homing targets for The Emperor's bullets
    // ------------------------------------------------------------------

    /** Who was hit, and when. */
    private record Stamp(UUID id, long time) {}

    /**
     * Player UUID to the last living attacker that hurt them, with the game time of the hit.
     */
    private static final Map<UUID, Stamp> LAST_HIT_BY = new HashMap<>();
    /**
     * Player UUID to the last entity they hurt, with the game time of the hit.
     */
    private static final Map<UUID, Stamp> LAST_HIT = new HashMap<>();

    /**
     * Feeds homingTarget: for players, records who last hurt them and whom they last hurt.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onTrackHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // Self-inflicted hits are skipped, and only server players are tracked as victims.
        if (event.getEntity() instanceof ServerPlayer victim
                && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != victim) {
            LAST_HIT_BY.put(victim.m_20148_(), new Stamp(attacker.m_20148_(), victim.m_9236_().m_46467_()));
        }
        // Any entity a player damages is recorded, living or not, as long as it is not that
        // player.
        if (event.getSource().m_7639_() instanceof ServerPlayer p && event.getEntity() != p) {
            LAST_HIT.put(p.m_20148_(), new Stamp(event.getEntity().m_20148_(), p.m_9236_().m_46467_()));
        }
    }

    /** Ends this player's control session, disguise and gas spray. */
    public static void cleanup(ServerPlayer p) {
        // Ends only this player's session, disguise and gas spray; the other jobs end through
        // their own tick checks.
        MinecraftServer server = p.m_20194_();
        endSession(server, p.m_20148_());
        endDisguise(server, p.m_20148_());
        // The spray job is just removed; targets it already soaked stay marked until they expire.
        GASJOBS.remove(p.m_20148_());
    }

    private static LivingEntity homingTarget(ServerPlayer p) {
        Stamp a = LAST_HIT_BY.get(p.m_20148_());
        Stamp b = LAST_HIT.get(p.m_20148_());
        // Takes the newer of the two stamps, preferring the being-hit stamp on a tie; either one
        // may be missing.
        Stamp best = a == null ? b : b == null ? a : (a.time() >= b.time() ? a : b);
        // Stamps older than 1200 ticks of game time are ignored.
        if (best == null || p.m_9236_().m_46467_() - best.time() > 60L * 20L) return null; // 60s freshness
        Entity e = p.m_284548_().m_8791_(best.id());
        // The entity must be in the player's level, alive and under 64 blocks away, or the bullet
        // flies without homing.
        return e instanceof LivingEntity le && le.m_6084_() && le.m_20270_(p) < 64.0F ? le : null;
    }

    /** The Emperor's barrage: one bullet per shot, homing on the most recent combatant. */
    private static void fireBullet(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // Called once per barrage blow in place of barrageHit, so an Emperor barrage fires fifteen
        // bullets.
        BulletEntity bullet = new BulletEntity((EntityType<BulletEntity>) com.cyletor.registry.ModEntities.BULLET.get(), p, level);
        bullet.m_37446_(new ItemStack(net.minecraft.world.item.Items.f_42749_));
        LivingEntity t = homingTarget(p);
        if (t != null) bullet.setHoming(t.m_20148_());
        // Homing is set before launch; speed 2.4 with a wide 1.5 spread.
        bullet.m_37251_(p, p.m_146909_(), p.m_146908_(), 0.0F, 2.4F, 1.5F);
        level.m_7967_(bullet);
        // Muzzle effects at 0.8 blocks ahead of the eye and 0.3 below it.
        Vec3 muzzle = p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.8)).m_82520_(0, -0.3, 0);
        level.m_8767_(ParticleTypes.f_123744_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 3, 0.05, 0.05, 0.05, 0.02);
        level.m_8767_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 3, 0.05, 0.05, 0.05, 0.02);
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11847_, SoundSource.PLAYERS, 1.0F, 1.7F);
        // Swings the player's own main arm rather than a stand's.
        p.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
    }

    // ------------------------------------------------------------------
    // Control sessions (player rides a hidden anchor, camera follows the controlled entity)
    // ------------------------------------------------------------------

    /** kind 0: control the stand; kind 1: control another player's body. */
    private static final class Session {
        /**
         * anchor is the seat entity, controlled the piloted stand or player, origin the controlled
         * entity's position at start (the leash centre for kind 0), ticks the time left.
         */
        final UUID anchor; final UUID controlled; final int kind; final double range; final Vec3 origin; int ticks; boolean lastSwing;
        Session(UUID anchor, UUID controlled, int kind, double range, Vec3 origin, int ticks) {
            this.anchor = anchor; this.controlled = controlled; this.kind = kind; this.range = range;
            this.origin = origin; this.ticks = ticks;
        }
    }
    /**
     * One session per controlling player; stand control toggles off on reuse and body swap refuses
     * a second one.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /** Latest input reported by each controller: {forward, strafe, jump, attackEdge}. */
    private static final Map<UUID, float[]> INPUTS = new HashMap<>();

    /** Direct-input channel from the pilot's client — {forward, strafe, jump, attackEdge}. */
    public static void setInput(ServerPlayer p, float forward, float strafe, boolean jump, boolean attack) {
        // Input from a player with no session is dropped.
        if (!SESSIONS.containsKey(p.m_20148_())) return;
        float[] in = INPUTS.computeIfAbsent(p.m_20148_(), k -> new float[4]);
        // Movement and jump are overwritten by each report; the attack slot is only ever set here
        // and is cleared by tickSessions after use, so a click between two ticks is not lost.
        in[0] = forward; in[1] = strafe; in[2] = jump ? 1 : 0;
        if (attack) in[3] = 1;
    }

    /** Seat the player on an invisible anchor, point their camera at {@code controlled} and start a session. */
    private static boolean beginSession(ServerPlayer p, Entity controlled, int kind, double range, int ticks) {
        // Spawns the anchor at the player's feet, seats the player on it with force, records the
        // session with the controlled entity's position as origin, then sends the controlled
        // entity's id for the camera.
        ServerLevel level = p.m_284548_();
        net.minecraft.world.entity.decoration.ArmorStand anchor = new net.minecraft.world.entity.decoration.ArmorStand(
                level, p.m_20185_(), p.m_20186_(), p.m_20189_());
        // These three flags make the anchor the invisible seat, unaffected by gravity and by hits.
        anchor.m_6842_(true); anchor.m_20242_(true); anchor.m_20331_(true);
        level.m_7967_(anchor);
        p.m_7998_(anchor, true);
        SESSIONS.put(p.m_20148_(), new Session(anchor.m_20148_(), controlled.m_20148_(), kind,
                range, controlled.m_20182_(), ticks));
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new com.cyletor.network.CameraPacket(controlled.m_19879_()));
        // Always returns true; both callers ignore the result.
        return true;
    }

    private static void endSession(MinecraftServer server, UUID owner) {
        // Removing the session and input first makes a second call for the same player a no-op.
        Session s = SESSIONS.remove(owner);
        INPUTS.remove(owner);
        if (s == null || server == null) return;
        ServerPlayer p = server.m_6846_().m_11259_(owner);
        if (p != null) {
            // A camera packet with id 0 hands the view back before the player dismounts.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new com.cyletor.network.CameraPacket(0));
            p.m_8127_(); // dismount from the anchor
        }
        // Searches every level: the anchor is discarded and a piloted stand is released.
        for (ServerLevel l : server.m_129785_()) {
            Entity a = l.m_8791_(s.anchor);
            if (a != null) a.m_146870_();
            // f_19794_ goes back to true on release; startStandControl and tickSessions set it
            // false while piloting.
            if (l.m_8791_(s.controlled) instanceof StandEntity se) { se.setControlled(false); se.f_19794_ = true; }
        }
    }

    /** Stand Control: pilot the stand body (15 block leash, 40 for Ebony Devil). Using it again ends it. */
    private static boolean startStandControl(ServerPlayer p, StandType type, StandEntity stand) {
        // Using stand control during any session ends it and returns false, so ending costs no
        // cooldown.
        if (SESSIONS.containsKey(p.m_20148_())) { endSession(p.m_20194_(), p.m_20148_()); return false; } // toggle off
        if (stand == null) return false;
        stand.setControlled(true);
        stand.f_19794_ = false;
        // The leash is 40 blocks for Ebony Devil and 15 otherwise, around the stand's position at
        // start; the session lasts 400 ticks.
        double range = type == StandType.EBONY_DEVIL ? 40 : 15;
        beginSession(p, stand, 0, range, 20 * 20);
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.2F, 0.6F);
        p.m_5661_(Component.m_237115_("msg.cyletor.control_stand"), true);
        return true;
    }

    /** Body swap: take control of an aimed player within 15 blocks for 10 seconds. */
    private static boolean startSwap(ServerPlayer p, StandEntity stand) {
        // No swap while any session runs, stand control included.
        if (SESSIONS.containsKey(p.m_20148_())) return false;
        Entity e = aimedEntity(p, 15, t -> t instanceof ServerPlayer sp && sp != p && sp.m_6084_() && !sp.m_5833_());
        if (!(e instanceof ServerPlayer victim)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.steal_no_player"), true);
            return false;
        }
        // A 200-tick session of kind 1; the range 80 is stored with it.
        beginSession(p, victim, 1, 80, 10 * 20);
        victim.m_5661_(Component.m_237115_("msg.cyletor.swapped"), true);
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1.2F, 0.8F);
        pose(stand, 4, 20);
        return true;
    }

    /** Hanged Man's extra key while controlling the stand: ghost mode for 6 seconds. */
    private static void hangedGhost(ServerPlayer p) {
        // Needs a session of either kind and a summoned stand; the ghost call lasts 120 ticks.
        StandEntity st = StandManager.get(p);
        if (!SESSIONS.containsKey(p.m_20148_()) || st == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.ghost_need_control"), true);
            return;
        }
        st.ghost(6 * 20);
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1.0F, 1.6F);
        p.m_5661_(Component.m_237115_("msg.cyletor.ghost_on"), true);
    }

    /**
     * Per tick and per session: validate, read the latest input, then move and maybe attack with
     * the controlled entity.
     */
    private static void tickSessions(MinecraftServer server) {
        for (UUID id : new ArrayList<>(SESSIONS.keySet())) {
            Session s = SESSIONS.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Ends when the player is gone, dead or no longer riding, or when the pre-decremented
            // timer reaches zero.
            if (p == null || !p.m_6084_() || !p.m_20159_() || --s.ticks <= 0) { endSession(server, id); continue; }
            ServerLevel level = p.m_284548_();
            Entity c = level.m_8791_(s.controlled);
            // The controlled entity is looked up in the player's level, so both must share it.
            if (c == null || !c.m_6084_()) { endSession(server, id); continue; }
            // A zero input is used until the client first reports, so the controlled entity stands
            // still.
            float[] in = INPUTS.computeIfAbsent(id, k -> new float[4]);
            float zza = in[0], xxa = in[1];
            boolean jumpKey = in[2] > 0;
            Vec3 look = p.m_20154_();

            if (s.kind == 0 && c instanceof StandEntity se) { // stand control: a piloted fighter
                se.setControlled(true);
                se.f_19794_ = false;
                // right is the look vector turned a quarter around the vertical and normalised;
                // delta is 0.35 times forward input along the full look minus 0.35 times strafe
                // along right, plus 0.3 up while jump is held.
                Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
                double speed = 0.35;
                Vec3 delta = look.m_82490_(zza * speed).m_82546_(right.m_82490_(xxa * speed))
                        .m_82520_(0, jumpKey ? 0.3 : 0, 0);
                // A move that would end beyond the leash is rejected whole, not clipped: with
                // range 15 and the stand 14.8 from the origin, a 0.35 step outward would reach
                // 15.15 and is dropped.
                if (se.m_20182_().m_82549_(delta).m_82554_(s.origin) <= s.range) {
                    se.m_6478_(net.minecraft.world.entity.MoverType.SELF, delta);
                }
                // Velocity is zeroed after the move, so the stand does not drift between inputs.
                se.m_20256_(Vec3.f_82478_);
                // The stand's yaw, pitch, body and head follow the controller's view.
                se.m_146922_(p.m_146908_());
                se.m_146926_(p.m_146909_());
                se.f_20883_ = p.m_146908_();
                se.f_20885_ = p.m_6080_();
                // Reading and clearing the latched attack slot gives at most one swing per tick.
                boolean swingStart = in[3] > 0;
                in[3] = 0;
                if (swingStart) {
                    se.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                    // Reach from point-blank out to three blocks ahead.
                    LivingEntity best = null;
                    double bd = Double.MAX_VALUE;
                    // Targets come from the stand's body stretched three blocks along the look and
                    // grown by 0.6, filtered like other abilities; the nearest by squared distance
                    // wins.
                    for (LivingEntity x : level.m_6443_(LivingEntity.class,
                            se.m_20191_().m_82369_(look.m_82490_(3.0)).m_82400_(0.6),
                            t -> t != se && validTarget(p, t) && !isOwnPet(p, t))) {
                        double d = x.m_20280_(se);
                        if (d < bd) { bd = d; best = x; }
                    }
                    if (best != null) {
                        abilityDamage = true;
                        try {
                            best.f_19802_ = 0;
                            // 4 damage credited to the controlling player, not to the stand.
                            best.m_6469_(level.m_269111_().m_269075_(p), 4.0F);
                        } finally { abilityDamage = false; }
                        Vec3 bc = best.m_20191_().m_82399_();
                        level.m_8767_(ParticleTypes.f_123797_, bc.f_82479_, bc.f_82480_, bc.f_82481_, 8, 0.3, 0.3, 0.3, 0.2);
                        level.m_5594_(null, best.m_20183_(), ModSounds.PUNCH.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                    }
                }
            } else if (s.kind == 1 && c instanceof ServerPlayer victim) { // body swap
                // Movement is flattened to the horizontal look direction at 0.22 per tick.
                Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
                Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
                Vec3 delta = fwd.m_82490_(zza * 0.22).m_82546_(right.m_82490_(xxa * 0.22));
                // The vertical step is -0.1 on the ground and -0.5 in the air, so the victim can
                // never be moved upward.
                victim.m_6478_(net.minecraft.world.entity.MoverType.SELF,
                        new Vec3(delta.f_82479_, victim.m_20096_() ? -0.1 : -0.5, delta.f_82481_)); // controlled fall
                victim.f_19789_ = 0;
                // The victim is teleported to their own position with the controller's view
                // angles, which turns their view to match.
                victim.f_8906_.m_9774_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        p.m_146908_(), p.m_146909_());
                boolean swingStart = in[3] > 0;
                in[3] = 0;
                if (swingStart) {
                    victim.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
                    LivingEntity best = null;
                    double bd = Double.MAX_VALUE;
                    for (LivingEntity x : level.m_6443_(LivingEntity.class,
                            victim.m_20191_().m_82369_(look.m_82490_(3.0)).m_82400_(0.5),
                            t -> t != victim && t != p && t.m_6084_() && !(t instanceof StandEntity))) {
                        double d = x.m_20280_(victim);
                        if (d < bd) { bd = d; best = x; }
                    }
                    if (best != null) victim.m_5706_(best); // real melee, with the victim's own stats
                }
                // Particles every 4 ticks of remaining time mark the controlled body.
                if (s.ticks % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, victim.m_20185_(), victim.m_20186_() + 1.0,
                            victim.m_20189_(), 6, 0.3, 0.6, 0.3, 0.02);
                }
            } else {
                // A controlled entity that does not match the session's kind ends the session.
                endSession(server, id);
            }
        }
    }

    // ------------------------------------------------------------------
    // Convert — a mob fights for the owner for a while
    // ------------------------------------------------------------------

    private static final class Conv {
        /**
         * 200 ticks, taken down 10 at a time by each half-second pass of tickMinions.
         */
        final UUID mob; int ticks = 200;
        Conv(UUID mob) { this.mob = mob; }
    }
    private static final Map<UUID, Conv> CONVERTS = new HashMap<>(); // owner -> captive

    /**
     * Any living non-stand mob within 25 blocks that is not the owner's pet; a new conversion
     * replaces the previous captive, which keeps whatever target it had.
     */
    private static boolean convertMob(ServerPlayer p, StandEntity stand) {
        Entity e = aimedEntity(p, 25, t -> t instanceof Mob && t.m_6084_()
                && !(t instanceof StandEntity) && !isOwnPet(p, t));
        if (e instanceof Mob m) {
            CONVERTS.put(p.m_20148_(), new Conv(m.m_20148_()));
            // Its current target is cleared at once; tickMinions assigns a new one on its next
            // pass.
            m.m_6710_(null);
            ServerLevel level = p.m_284548_();
            level.m_8767_(ParticleTypes.f_123746_, m.m_20185_(), m.m_20186_() + m.m_20206_(), m.m_20189_(), 25, 0.4, 0.4, 0.4, 0.05);
            line(level, p.m_146892_().m_82520_(0, -0.3, 0), m.m_20191_().m_82399_(),
                    new DustParticleOptions(new org.joml.Vector3f(0.35F, 0.0F, 0.5F), 1.3F));
            level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 0.5F);
            pose(stand, 4, 20);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.mobs_only"), true);
        return false;
    }

    // ------------------------------------------------------------------
    // Minion army — marked mobs killed by their marker join the owner (see onMarkedDeath)
    // ------------------------------------------------------------------

    private static final Map<UUID, java.util.List<UUID>> ARMY = new java.util.HashMap<>();

    /**
     * Army members and the current converted mob count as minions; pickEnemy and the hunt skip
     * minions so they do not fight each other.
     */
    private static boolean isMinion(ServerPlayer owner, Entity e) {
        if (ARMY.getOrDefault(owner.m_20148_(), java.util.List.of()).contains(e.m_20148_())) return true;
        Conv c = CONVERTS.get(owner.m_20148_());
        return c != null && c.mob.equals(e.m_20148_());
    }

    /** Whoever recently hurt the owner, or was hurt by the owner, if alive and not a minion. */
    private static LivingEntity pickEnemy(ServerPlayer owner, Mob self) {
        // Tries the owner's last attacker first, then the entity the owner last hurt, each only
        // within 200 ticks by the owner's tick count and only if alive, not this mob, not the
        // owner, not a stand and not another minion.
        LivingEntity a = owner.m_21188_();
        if (a != null && a.m_6084_() && a != self && owner.f_19797_ - owner.m_21213_() < 200
                && a != owner && !(a instanceof StandEntity) && !isMinion(owner, a)) return a;
        LivingEntity b = owner.m_21214_();
        if (b != null && b.m_6084_() && b != self && owner.f_19797_ - owner.m_21215_() < 200
                && b != owner && !(b instanceof StandEntity) && !isMinion(owner, b)) return b;
        return null;
    }

    /** Points a minion at the owner's enemy, optionally hunts the nearest foe, otherwise follows the owner. */
    private static void commandMinion(ServerPlayer owner, Mob m, boolean hunt) {
        if (m.m_5448_() == owner) m.m_6710_(null); // never target the owner
        LivingEntity enemy = pickEnemy(owner, m);
        // A recent enemy of the owner overrides any current target.
        if (enemy != null) { m.m_6710_(enemy); return; }
        LivingEntity cur = m.m_5448_(); // keep a live target unless it is a fellow minion
        // A live current target that is not a fellow minion is kept.
        if (cur != null && cur.m_6084_() && !isMinion(owner, cur)) return;
        // Only converted mobs hunt: the enemy within 16 blocks of the owner that is nearest to the
        // minion itself.
        if (hunt) {
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            for (LivingEntity x : enemiesAround(owner, 16))
                if (x != m && !isMinion(owner, x)) {
                    double d = x.m_20280_(m);
                    if (d < bd) { bd = d; best = x; }
                }
            if (best != null) { m.m_6710_(best); return; }
        }
        m.m_6710_(null);                   // no enemy: return to the owner
        double d = m.m_20270_(owner);
        // Beyond 24 blocks the mob is teleported to the owner; between 4 and 24 it paths there at
        // speed 1.2; within 4 it is left where it is.
        if (d > 24) m.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        else if (d > 4) m.m_21573_().m_5624_(owner, 1.2);
    }

    /** Every half-second: command army members and converted mobs, dropping the dead and expired. */
    private static void tickMinions(MinecraftServer server) {
        // Runs on every 10th server tick only, so the counts below move in half-second steps.
        if (server.m_129921_() % 10 != 0) return;
        for (UUID ownerId : new ArrayList<>(ARMY.keySet())) {
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (owner == null) continue; // keep the army while the owner is away
            java.util.List<UUID> list = ARMY.get(ownerId);
            // Members not found as living mobs in the owner's current level are removed for good,
            // including ones that are only in another level at the time.
            list.removeIf(uid -> {
                Entity found = owner.m_284548_().m_8791_(uid);
                return !(found instanceof Mob mm) || !mm.m_6084_();
            });
            for (UUID id : list) if (owner.m_284548_().m_8791_(id) instanceof Mob m) commandMinion(owner, m, false);
        }
        for (UUID ownerId : new ArrayList<>(CONVERTS.keySet())) {
            Conv c = CONVERTS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // Taking 10 per pass makes the 200-tick budget last 20 passes.
            c.ticks -= 10;
            Entity e = owner == null ? null : owner.m_284548_().m_8791_(c.mob);
            if (owner == null || !(e instanceof Mob m) || !m.m_6084_() || c.ticks <= 0) {
                if (e instanceof Mob released) released.m_6710_(null); // conversion over: drop its target
                CONVERTS.remove(ownerId);
                continue;
            }
            commandMinion(owner, m, true);
            owner.m_284548_().m_8767_(ParticleTypes.f_123745_, m.m_20185_(),
                    m.m_20186_() + m.m_20206_() + 0.3, m.m_20189_(), 3, 0.2, 0.1, 0.2, 0.01);
        }
    }

    /** Mark a mob: if the owner kills it, it joins the army instead of dying. */
    private static boolean armyMark(ServerPlayer p, StandEntity stand) {
        // Refuses once the army has 5 members; pending marks on living mobs are not counted.
        if (ARMY.getOrDefault(p.m_20148_(), java.util.List.of()).size() >= 5) {
            p.m_5661_(Component.m_237115_("msg.cyletor.army_full"), true);
            return false;
        }
        Entity e = aimedEntity(p, 25, t -> t instanceof Mob && t.m_6084_()
                && !(t instanceof StandEntity) && !isOwnPet(p, t));
        if (e instanceof Mob m) {
            // The mark is the player's UUID as text in the mob's persistent data; a later mark by
            // another player overwrites it. Nothing else happens until the mob dies.
            m.getPersistentData().m_128359_("jojo_mark", p.m_20148_().toString());
            ServerLevel level = p.m_284548_();
            level.m_8767_(ParticleTypes.f_123755_, m.m_20185_(), m.m_20186_() + m.m_20206_() * 0.5, m.m_20189_(),
                    25, 0.4, 0.5, 0.4, 0.05);
            level.m_5594_(null, p.m_20183_(), ModSounds.PUNCH_FINAL.get(), SoundSource.PLAYERS, 0.6F, 0.6F);
            p.m_5661_(Component.m_237115_("msg.cyletor.army_marked"), true);
            pose(stand, 4, 15);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.mobs_only"), true);
        return false;
    }

    /** A marked mob killed by the player who marked it is revived into that player's army. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onMarkedDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        // Only server-side mob deaths are considered.
        if (!(event.getEntity() instanceof Mob m) || m.m_9236_().f_46443_) return;
        String mark = m.getPersistentData().m_128461_("jojo_mark");
        // A missing mark reads as an empty string and ends the check.
        if (mark.isEmpty()) return;
        // The killing source's causing entity must be the marking player, matched by UUID text.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)
                || !killer.m_20148_().toString().equals(mark)) return;
        // The owner's list is created on the first revival; the cap is checked again because
        // several marks can be pending: with 4 members and two marked mobs, the first kill fills
        // the army and the second mob dies normally.
        java.util.List<UUID> list = ARMY.computeIfAbsent(killer.m_20148_(), k -> new java.util.ArrayList<>());
        if (list.size() >= 5) return; // army full: the mob dies normally
        event.setCanceled(true); // revived instead of dying
        // Health becomes half the maximum but at least 2: a mob with a maximum of 20 returns at
        // 10, one with 3 at 2.
        m.m_21153_(Math.max(2.0F, m.m_21233_() * 0.5F));
        m.m_20095_();
        m.m_21219_(); // clear fire and all effects
        m.getPersistentData().m_128473_("jojo_mark");
        // The mark is swapped for an army tag holding the same owner UUID text.
        m.getPersistentData().m_128359_("jojo_army", mark);
        m.m_21530_(); // never despawns
        m.m_6710_(null); // the tick pass commands it from here
        list.add(m.m_20148_());
        if (m.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123746_, m.m_20185_(), m.m_20186_() + 1.0, m.m_20189_(), 30, 0.4, 0.6, 0.4, 0.08);
            sl.m_8767_(ParticleTypes.f_123755_, m.m_20185_(), m.m_20186_() + 0.5, m.m_20189_(), 20, 0.4, 0.4, 0.4, 0.05);
            sl.m_5594_(null, m.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        // The message carries the new army size.
        killer.m_5661_(Component.m_237110_("msg.cyletor.army_joined", list.size()), true);
    }

    // ------------------------------------------------------------------
    // Goo — Yellow Temperance
    // ------------------------------------------------------------------

    /** Goo trailing behind the player and around the hands; whips out forward when attacking. */
    private static void gooTrail(ServerLevel level, ServerPlayer p, boolean attacking) {
        // Uses the same forward and right vectors as the vines: a six-particle blob one block
        // behind the player, goo at both hand points, and six-point whips 0.5 to 3.0 blocks ahead
        // while attacking.
        double yaw = Math.toRadians(p.m_146908_());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        var goo = new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.88F, 0.1F), 1.5F);
        // blob behind the player
        double bx = p.m_20185_() - fx * 1.0, bz = p.m_20189_() - fz * 1.0;
        for (int i = 0; i < 6; i++) {
            double a = p.f_19797_ * 0.3 + i * 1.05;
            level.m_8767_(goo, bx + Math.cos(a) * 0.35, p.m_20186_() + 0.35 + Math.sin(a * 1.3) * 0.25,
                    bz + Math.sin(a) * 0.35, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123780_, bx, p.m_20186_() + 0.7, bz, 1, 0.2, 0.1, 0.2, 0);
        for (int side = -1; side <= 1; side += 2) {
            double hx = p.m_20185_() + rx * 0.4 * side + fx * 0.3;
            double hz = p.m_20189_() + rz * 0.4 * side + fz * 0.3;
            level.m_8767_(goo, hx, p.m_20186_() + 0.9, hz, 2, 0.1, 0.15, 0.1, 0);
            if (attacking) for (int k = 0; k < 6; k++) { // whips flung out on the strike
                double len = 0.5 + k * 0.5;
                level.m_8767_(goo, hx + fx * len, p.m_20186_() + 1.1 + Math.sin(p.f_19797_ * 0.7 + k) * 0.15,
                        hz + fz * len, 1, 0, 0, 0, 0);
            }
        }
    }

    // ------------------------------------------------------------------
    // Disguise — the player hides inside a copy of the aimed entity
    // ------------------------------------------------------------------

    private static final class Disguise {
        /**
         * clone is the spawned copy, prevTeam the scoreboard team name to return to (null if
         * none), ticks a 6000-tick limit, lastSwing the player's swing flag on the previous tick.
         */
        final UUID clone; final String prevTeam; int ticks = 20 * 300; boolean lastSwing;
        Disguise(UUID clone, String prevTeam) { this.clone = clone; this.prevTeam = prevTeam; }
    }
    /**
     * One disguise per player.
     */
    private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

    /** Toggle: off while disguised, otherwise mimic whatever you're looking at (5 minutes). */
    private static boolean toggleDisguise(ServerPlayer p) {
        // Using it while disguised ends the disguise and returns true, so ending does start a
        // cooldown.
        if (DISGUISES.containsKey(p.m_20148_())) { endDisguise(p.m_20194_(), p.m_20148_()); return true; }
        // Any other living entity within 25 blocks can be copied, except stands and player clones.
        Entity e = aimedEntity(p, 25, t -> t instanceof LivingEntity && t != p && t.m_6084_()
                && !(t instanceof StandEntity) && !(t instanceof PlayerCloneEntity));
        if (!(e instanceof LivingEntity target)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        ServerLevel level = p.m_284548_();
        Entity clone;
        // Players are copied with a PlayerCloneEntity that points at them and shows their name;
        // anything else gets a fresh entity of the target's type, with none of the target's own
        // state copied.
        if (target instanceof ServerPlayer tp) {
            PlayerCloneEntity pc = new PlayerCloneEntity(
                    (EntityType<PlayerCloneEntity>) com.cyletor.registry.ModEntities.CLONE.get(), level);
            pc.setTargetPlayer(tp.m_20148_());
            pc.setOwnerId(p.m_20148_());
            pc.m_6593_(tp.m_7755_());
            pc.m_20340_(true); // show the copied name
            clone = pc;
        } else {
            Entity c = target.m_6095_().m_20615_(level);
            if (!(c instanceof Mob m)) { // only mobs can be copied
                p.m_5661_(Component.m_237115_("msg.cyletor.cannot_disguise"), true);
                return false;
            }
            m.m_21557_(true);   // inert disguise body
            m.m_20331_(true);
            m.m_20225_(true);
            m.m_20242_(true);
            clone = m;
        }
        // The copy is placed at the player with their rotation, then spawned.
        clone.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
        level.m_7967_(clone);
        // A 6000-tick invisibility with particles and icon hidden.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 20 * 300, 0, false, false, false));
        // Move into a team whose name tags are never shown, remembering the previous team.
        var sb = level.m_6188_();
        // The previous team is read before the player is moved, so endDisguise can return them to
        // it.
        var prev = sb.m_83500_(p.m_6302_());
        var team = sb.m_83489_("jojo_hidden");
        // The hidden team is created on first use, and its name-tag visibility is set to NEVER on
        // every use.
        if (team == null) team = sb.m_83492_("jojo_hidden");
        team.m_83346_(net.minecraft.world.scores.Team.Visibility.NEVER);
        sb.m_6546_(p.m_6302_(), team);
        // The previous team is kept by name, so endDisguise rejoins it only if a team of that name
        // still exists.
        DISGUISES.put(p.m_20148_(), new Disguise(clone.m_20148_(), prev == null ? null : prev.m_5758_()));
        level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.88F, 0.1F), 1.8F),
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.5, 0.8, 0.5, 0.1);
        level.m_8767_(ParticleTypes.f_123780_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 20, 0.5, 0.8, 0.5, 0);
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_12388_, SoundSource.PLAYERS, 1.5F, 0.7F);
        p.m_5661_(Component.m_237110_("msg.cyletor.disguised", target.m_7755_()), true);
        return true;
    }

    private static void endDisguise(MinecraftServer server, UUID owner) {
        // Removing the entry first makes repeated calls do nothing; player-side cleanup runs only
        // if they are online, while the copy is searched for and discarded in every level.
        Disguise d = DISGUISES.remove(owner);
        if (d == null || server == null) return;
        ServerPlayer p = server.m_6846_().m_11259_(owner);
        if (p != null) {
            p.m_21195_(MobEffects.f_19609_);
            var sb = p.m_284548_().m_6188_();
            var hidden = sb.m_83489_("jojo_hidden");
            if (hidden != null) sb.m_6519_(p.m_6302_(), hidden); // out of the hidden team
            if (d.prevTeam != null) {
                var prev = sb.m_83489_(d.prevTeam);
                // A team removed in the meantime is skipped, leaving the player outside any team.
                if (prev != null) sb.m_6546_(p.m_6302_(), prev);
            }
            p.m_284548_().m_8767_(new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.88F, 0.1F), 1.8F),
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.5, 0.8, 0.5, 0.1);
        }
        for (ServerLevel l : server.m_129785_()) {
            Entity c = l.m_8791_(d.clone);
            if (c != null) c.m_146870_();
        }
    }

    /**
     * Each tick moves the copy onto the player and mirrors them; the disguise ends after 6000
     * ticks, on death or logout, or when the copy is gone.
     */
    private static void tickDisguises(MinecraftServer server) {
        for (UUID id : new ArrayList<>(DISGUISES.keySet())) {
            Disguise d = DISGUISES.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null || !p.m_6084_() || --d.ticks <= 0) { endDisguise(server, id); continue; }
            Entity c = p.m_284548_().m_8791_(d.clone);
            if (c == null || !c.m_6084_()) { endDisguise(server, id); continue; }
            c.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
            if (c instanceof LivingEntity le) { // mirror the player's head, body and swings
                le.m_5616_(p.m_6080_());
                le.f_20883_ = p.f_20883_;
                // Swings are copied on the rising edge only: the copy swings once when the
                // player's flag turns true, not on every tick it stays true.
                if (p.f_20911_ && !d.lastSwing) le.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            }
            // The flag is stored every tick, whatever kind the copy is, so the edge check stays in
            // step.
            d.lastSwing = p.f_20911_;
            if (p.f_19797_ % 100 == 0) // keep invisibility topped up
                p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 20 * 300, 0, false, false, false));
        }
    }

    // ------------------------------------------------------------------
    // Goo damage over time
    // ------------------------------------------------------------------

    private static final class Goo {
        final UUID target; int ticks = 400; // 20s
        Goo(UUID target) { this.target = target; }
    }
    /**
     * One goo target per player; a new one replaces it.
     */
    private static final Map<UUID, Goo> GOOS = new HashMap<>();

    /**
     * A 25-block aim at a valid, non-pet target; nothing else happens until tickGoos runs.
     */
    private static boolean gooDot(ServerPlayer p, StandEntity stand) {
        Entity e = aimedEntity(p, 25, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            GOOS.put(p.m_20148_(), new Goo(target.m_20148_()));
            ServerLevel level = p.m_284548_();
            line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                    new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.88F, 0.1F), 1.5F));
            level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_12388_, SoundSource.PLAYERS, 1.5F, 0.5F);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickGoos(MinecraftServer server) {
        for (UUID id : new ArrayList<>(GOOS.keySet())) {
            Goo g = GOOS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            LivingEntity t = owner == null ? null : (owner.m_284548_().m_8791_(g.target) instanceof LivingEntity le ? le : null);
            // Counting down first means damage lands at 380, 360 ... 20 ticks left, 19 times in
            // all, and the job ends at 0 with no hit.
            g.ticks--;
            if (owner == null || t == null || !t.m_6084_() || g.ticks <= 0) { GOOS.remove(id); continue; }
            ServerLevel level = owner.m_284548_();
            level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.88F, 0.1F), 1.4F),
                    t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 3, 0.35, t.m_20206_() * 0.35, 0.35, 0);
            if (g.ticks % 10 == 0) level.m_8767_(ParticleTypes.f_123780_, t.m_20185_(), t.m_20186_() + t.m_20206_(), t.m_20189_(), 2, 0.3, 0.1, 0.3, 0);
            if (g.ticks % 20 == 0) { // once a second: damage and slowness
                // 1 damage from a source not built from the owner, outside the abilityDamage
                // bracket, plus a 40-tick slow that overlaps the next second.
                t.m_6469_(level.m_269111_().m_269425_(), 1.0F);
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
            }
        }
    }

    // ------------------------------------------------------------------
    // Behind strike — the stand stalks the target, then hits once
    // ------------------------------------------------------------------

    private static final class Strike {
        final UUID target; int ticks = 25; // the hit lands when 10 ticks remain
        Strike(UUID target) { this.target = target; }
    }
    /**
     * One strike per player.
     */
    private static final Map<UUID, Strike> STRIKES = new HashMap<>();

    private static boolean behindStrike(ServerPlayer p, StandEntity stand) {
        // Needs a summoned stand.
        if (stand == null) return false;
        Entity e = aimedEntity(p, 30, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            STRIKES.put(p.m_20148_(), new Strike(target.m_20148_()));
            p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 0.8F, 1.8F);
            return true; // pose is driven per-tick by the stalk itself
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickStrikes(MinecraftServer server) {
        for (UUID id : new ArrayList<>(STRIKES.keySet())) {
            Strike s = STRIKES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            StandEntity stand = owner == null ? null : StandManager.get(owner);
            LivingEntity t = owner == null ? null : (owner.m_284548_().m_8791_(s.target) instanceof LivingEntity le ? le : null);
            // Losing the owner, stand or target cancels the strike, releasing the stand's focus if
            // there is a stand.
            if (owner == null || stand == null || t == null || !t.m_6084_()) {
                if (stand != null) stand.clearFocus();
                STRIKES.remove(id);
                continue;
            }
            // Counted down first: the blow lands on the 15th tick (10 left), and the stand keeps
            // stalking for 10 more until 0.
            s.ticks--;
            // Focus mode 3 and a short pose are refreshed each tick, keeping the stand on the
            // target while stalking.
            stand.focus(t.m_20148_(), 5, 3);
            pose(stand, 1, 6);
            ServerLevel level = owner.m_284548_();
            if (s.ticks == 10) { // the blow
                stand.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                abilityDamage = true;
                try {
                    t.f_19802_ = 0;
                    // A single 6 damage credited to the owner.
                    t.m_6469_(level.m_269111_().m_269075_(owner), 6.0F);
                } finally { abilityDamage = false; }
                Vec3 c = t.m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.3, 0.4, 0.3, 0.3);
                level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.2, 0.2, 0);
                level.m_5594_(null, t.m_20183_(), ModSounds.PUNCH_FINAL.get(), SoundSource.PLAYERS, 1.2F, 1.2F);
            }
            if (s.ticks <= 0) { stand.clearFocus(); STRIKES.remove(id); }
        }
    }

    // ------------------------------------------------------------------
    // Gasoline — spray targets, then detonate them
    // ------------------------------------------------------------------

    private static final class GasJob { int ticks = 30; } // 1.5s spray
    /**
     * Sprayer UUID to the active spray; GasJob holds only a 30-tick timer.
     */
    private static final Map<UUID, GasJob> GASJOBS = new HashMap<>();
    private static final Map<UUID, UUID> GASOLINED = new HashMap<>();  // victim -> owner
    private static final Map<UUID, Long> GAS_EXPIRY = new HashMap<>(); // victim -> expiry tick
    /**
     * Shared dust style for the spray and for the tells on soaked targets.
     */
    private static final DustParticleOptions GAS = new DustParticleOptions(new org.joml.Vector3f(0.85F, 0.65F, 0.1F), 1.3F);

    /**
     * Always succeeds and replaces any spray in progress, restarting its timer; soaking happens in
     * tickGas.
     */
    private static boolean sprayGas(ServerPlayer p) {
        GASJOBS.put(p.m_20148_(), new GasJob());
        p.m_284548_().m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11780_, SoundSource.PLAYERS, 1.5F, 1.4F);
        return true;
    }

    private static void tickGas(MinecraftServer server) {
        for (UUID id : new ArrayList<>(GASJOBS.keySet())) {
            GasJob j = GASJOBS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // The pre-decrement gives 29 spraying ticks; logging out or dying stops the spray.
            if (owner == null || !owner.m_6084_() || --j.ticks <= 0) { GASJOBS.remove(id); continue; }
            ServerLevel level = owner.m_284548_();
            // Spray from the player's hands — or from the back of the car when driving one.
            Entity veh = owner.m_20202_();
            // When riding a WheelCarEntity the spray starts 1.4 blocks behind the car along its
            // yaw and 0.9 up, otherwise 0.3 below the player's eye; the direction is the player's
            // look either way.
            double cy = veh == null ? 0 : Math.toRadians(veh.m_146908_());
            Vec3 start = veh instanceof com.cyletor.entity.WheelCarEntity
                    ? veh.m_20182_().m_82520_(-Math.sin(cy) * 1.4, 0.9, Math.cos(cy) * 1.4)
                    : owner.m_146892_().m_82520_(0, -0.3, 0);
            Vec3 look = owner.m_20154_();
            for (int k = 0; k < 10; k++) { // a widening cone
                // Ten particles per tick at random distances of 1 to 12 blocks along the look,
                // jittered by up to half of 0.12 times that distance on each axis, so the cone
                // widens with range.
                double d = 1 + level.f_46441_.m_188500_() * 11;
                double spread = 0.12 * d;
                level.m_8767_(GAS, start.f_82479_ + look.f_82479_ * d + (level.f_46441_.m_188500_() - 0.5) * spread,
                        start.f_82480_ + look.f_82480_ * d + (level.f_46441_.m_188500_() - 0.5) * spread,
                        start.f_82481_ + look.f_82481_ * d + (level.f_46441_.m_188500_() - 0.5) * spread, 1, 0, 0, 0, 0);
            }
            // The candidate box is the player's body stretched 12 blocks along the look and grown
            // by 2.
            AABB box = owner.m_20191_().m_82369_(look.m_82490_(12)).m_82400_(2.0);
            // Kept if valid, not a pet, within about 32 degrees of the look as seen from the spray
            // start (dot above 0.85) and within 13 blocks of the player.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    x -> validTarget(owner, x) && !isOwnPet(owner, x)
                            && look.m_82526_(x.m_20191_().m_82399_().m_82546_(start).m_82541_()) > 0.85
                            && x.m_20270_(owner) <= 13)) {
                // Re-soaking a target moves it to the newest sprayer and renews its expiry.
                GASOLINED.put(e.m_20148_(), id);
                GAS_EXPIRY.put(e.m_20148_(), level.m_46467_() + 15 * 60); // gas goes stale after 45s
            }
        }
        // Faint tells on the soaked (expired or missing ones drop out)
        for (UUID victimId : new ArrayList<>(GASOLINED.keySet())) {
            // This pass runs every tick even with no spray active, dropping soaked targets whose
            // sprayer is offline, that cannot be found alive in the sprayer's level, or whose
            // expiry has passed.
            UUID ownerId = GASOLINED.get(victimId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            Entity e = owner == null ? null : owner.m_284548_().m_8791_(victimId);
            // A missing expiry reads as 0, which any game time exceeds, so such an entry is
            // dropped at once.
            if (owner == null || e == null || !e.m_6084_() || owner.m_9236_().m_46467_() > GAS_EXPIRY.getOrDefault(victimId, 0L)) {
                GASOLINED.remove(victimId); GAS_EXPIRY.remove(victimId); continue;
            }
            // Tells are drawn every 4th server tick.
            if (server.m_129921_() % 4 == 0) owner.m_284548_().m_8767_(GAS, e.m_20185_(),
                    e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 2, 0.3, e.m_20206_() * 0.3, 0.3, 0);
        }
    }

    /**
     * Ignites only targets soaked by this player and found in the player's current level; each
     * such entry is removed whether or not it still resolves to a living target.
     */
    private static boolean detonate(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        boolean any = false;
        for (UUID victimId : new ArrayList<>(GASOLINED.keySet())) {
            if (!p.m_20148_().equals(GASOLINED.get(victimId))) continue;
            Entity e = level.m_8791_(victimId);
            GASOLINED.remove(victimId);
            GAS_EXPIRY.remove(victimId);
            if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
            // any turns true on the first real hit; with none, the player is told and false spares
            // the cooldown.
            any = true;
            Vec3 c = le.m_20191_().m_82399_();
            level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.4, 0.4, 0.4, 0);
            level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 0.5, 0.6, 0.5, 0.2);
            level.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 15, 0.5, 0.6, 0.5, 0.1);
            level.m_5594_(null, le.m_20183_(), net.minecraft.sounds.SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5F, 1.0F);
            abilityDamage = true;
            try {
                le.f_19802_ = 0;
                // 8 damage credited to the player, then fire and 0.5 upward added to the current
                // velocity.
                le.m_6469_(level.m_269111_().m_269075_(p), 8.0F);
            } finally { abilityDamage = false; }
            le.m_20254_(8); // eight seconds on fire
            le.m_20256_(le.m_20184_().m_82520_(0, 0.5, 0)); // the blast throws them upward
            le.f_19864_ = true;
        }
        if (!any) p.m_5661_(Component.m_237115_("msg.cyletor.no_gasoline"), true);
        return any;
    }

    // ------------------------------------------------------------------
    // Server tick — sustains everything above
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick in the END phase; other phases return at once.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Order matters: barrages and grapples tick before tickVines, which reads them for lashes,
        // and tickTimeStops before tickBarnacles, so a bind created by barnacles starts counting
        // on the next tick.
        tickBarrages(server);
        tickGrapples(server);
        tickTimeStops(server);
        tickFireCrosses(server);
        // Puppets tick after stops; both write the same markers, and whichever ends last does the
        // restore.
        tickPuppets(server);
        tickShields(server);
        tickBeetles(server);
        tickSteals(server);
        tickMemoryDiscs(server);
        tickVines(server);
        tickBarnacles(server);
        tickArenas(server);
        tickSessions(server);
        tickDisguises(server);
        tickGoos(server);
        tickStrikes(server);
        tickGas(server);
        tickMinions(server);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Every stop is ended with no owner, which silences the end sound but still resets
        // overlays for held players.
        MinecraftServer server = event.getServer();
        // Fully thaw: a frozen entity must not survive the server shutting down.
        for (TimeStop ts : STOPS) endTimeStop(server, ts, null);
        // Stops are ended while all remain listed: an entity held by two stops is skipped by the
        // first and restored by the second, since the first's map was cleared. One also held by a
        // puppet stays held until endAllExtras ends the puppet, which restores it because STOPS is
        // empty by then.
        STOPS.clear();
        // Send every controller back to their own body (and camera) before state vanishes.
        endAllExtras(server);
        // Barrages and grapples leave nothing in the world, so clearing their maps is enough;
        // StandManager then clears its own state.
        BARRAGES.clear();
        GRAPPLES.clear();
        StandManager.clear();
    }

    // ------------------------------------------------------------------
    // Fire bind — the target is held and burns
    // ------------------------------------------------------------------

    private static boolean startBind(ServerPlayer p, StandEntity stand) {
        // Any valid target within 25 blocks; pets are not spared here since isOwnPet is not
        // checked.
        Entity target = aimedEntity(p, 25, e -> validTarget(p, e));
        if (target == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        ServerLevel level = p.m_284548_();
        // An 80-tick bind: a TimeStop flagged bind, style 0 (fire), holding this one entity
        // through the same freeze time stops use.
        TimeStop ts = new TimeStop(p.m_20148_(), level.m_46472_(), 80);
        ts.bind = true;
        freeze(ts, target);
        STOPS.add(ts);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2F, 0.7F);
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.4F, 0.1F), 1.3F));
        pose(stand, 5, 20);
        return true;
    }

    /** Per-tick bind visuals: spiralling flames that set the target alight every second, or barnacles for style 1. */
    private static void bindEffects(ServerLevel level, TimeStop ts) {
        // Draws for each held entity still present; style 1 hands over to barnacleEffects
        // entirely.
        for (UUID id : ts.frozen.keySet()) {
            Entity e = level.m_8791_(id);
            if (e == null || e.m_213877_()) continue;
            if (ts.style == 1) { barnacleEffects(level, e); continue; }
            // On even ticks six flames at radius 0.6 spiral up the body, the angle rising 3
            // radians per block of height and 0.5 per tick.
            if (ts.ticksLeft % 2 == 0) {
                double ang = ts.ticksLeft * 0.5;
                for (int i = 0; i < 6; i++) {
                    double h = i * e.m_20206_() / 6.0;
                    double a = ang + h * 3.0;
                    level.m_8767_(ParticleTypes.f_123744_, e.m_20185_() + Math.cos(a) * 0.6, e.m_20186_() + h,
                            e.m_20189_() + Math.sin(a) * 0.6, 1, 0, 0, 0, 0);
                }
            }
            level.m_8767_(ParticleTypes.f_123745_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 1,
                    0.4, e.m_20206_() * 0.4, 0.4, 0.01);
            if (ts.ticksLeft % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123756_, e.m_20185_(), e.m_20186_() + e.m_20206_(), e.m_20189_(), 1,
                        0.3, 0.1, 0.3, 0);
            }
            // Once a second the target is set alight for 2 seconds, so it stays burning for the
            // whole 80-tick bind.
            if (ts.ticksLeft % 20 == 0) {
                e.m_20254_(2);
                level.m_5594_(null, e.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    // ------------------------------------------------------------------
    // Fire cross — a flaming ankh that marches forward
    // ------------------------------------------------------------------

    /** A marching ankh; each entity is hit at most once. */
    private static final class FireCross {
        final UUID owner;
        /**
         * The current base point, advanced by dir every tick.
         */
        Vec3 pos;
        /**
         * Horizontal unit direction, so the cross moves one block per tick.
         */
        final Vec3 dir;
        /**
         * A 28-tick life: 27 ticks of travel and drawing, then the burst on the 28th.
         */
        int ticks = 28;
        /**
         * UUIDs already hit, so each entity is damaged once per cross.
         */
        final Set<UUID> hit = new HashSet<>();
        FireCross(UUID owner, Vec3 pos, Vec3 dir) { this.owner = owner; this.pos = pos; this.dir = dir; }
    }

    /**
     * A list, so one player can have several crosses in flight.
     */
    private static final List<FireCross> CROSSES = new ArrayList<>();

    private static boolean startFireCross(ServerPlayer p, StandEntity stand) {
        Vec3 look = p.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking almost straight up or down leaves no horizontal direction (squared length under
        // 1e-4), so the cast fails without a cooldown.
        if (dir.m_82556_() < 1.0E-4) return false;
        dir = dir.m_82541_();
        // The ankh spawns 2 blocks ahead of you and marches forward one block per tick.
        CROSSES.add(new FireCross(p.m_20148_(), p.m_20182_().m_82549_(dir.m_82490_(2.0)).m_82520_(0, 0.3, 0), dir));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 2.0F, 0.6F);
        pose(stand, 5, 25);
        return true;
    }

    /** A flame particle at local cross coordinates (u across, v up). */
    private static void ankh(ServerLevel level, Vec3 base, Vec3 right, double u, double v, double sc) {
        // u is measured along the right vector and v straight up, both scaled by sc, so the ankh
        // always faces along its travel direction.
        level.m_8767_(ParticleTypes.f_123744_, base.f_82479_ + right.f_82479_ * u * sc,
                base.f_82480_ + v * sc, base.f_82481_ + right.f_82481_ * u * sc, 1, 0.02, 0.02, 0.02, 0);
    }

    private static void tickFireCrosses(MinecraftServer server) {
        Iterator<FireCross> it = CROSSES.iterator();
        while (it.hasNext()) {
            FireCross c = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(c.owner);
            // Only a missing owner ends a cross early; it keeps marching if the owner dies.
            if (owner == null) { it.remove(); continue; }
            ServerLevel level = owner.m_284548_();
            c.ticks--;
            c.pos = c.pos.m_82549_(c.dir);
            // The solid check samples the block one above the base point, so a block only at the
            // base height does not stop the cross.
            BlockPos bp = BlockPos.m_274561_(c.pos.f_82479_, c.pos.f_82480_ + 1.0, c.pos.f_82481_);
            // Ends when its time runs out or it runs into a solid block.
            if (c.ticks <= 0 || level.m_8055_(bp).m_280296_()) {
                // burst where it dies
                level.m_8767_(ParticleTypes.f_123756_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_, 30, 1.0, 1.0, 1.0, 0.15);
                level.m_8767_(ParticleTypes.f_123813_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_, 3, 0.8, 0.8, 0.8, 0);
                level.m_8767_(ParticleTypes.f_123755_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_, 15, 0.8, 0.8, 0.8, 0.05);
                level.m_5594_(null, BlockPos.m_274446_(c.pos), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 1.3F);
                it.remove();
                continue;
            }
            Vec3 right = new Vec3(-c.dir.f_82481_, 0, c.dir.f_82479_);
            double sc = 1.3;
            // With sc 1.3 the stem runs from 0 to about 2.1 up, the crossbar spans about ±1.4 at
            // 2.1 up, and the loop is centred 3.0 up with radius 0.78.
            for (int i = 0; i <= 10; i++) ankh(level, c.pos, right, 0, i * 0.16, sc); // vertical
            for (int i = -7; i <= 7; i++) ankh(level, c.pos, right, i * 0.15, 1.6, sc); // crossbar
            for (int k = 0; k < 18; k++) { // top loop
                double a = k * Math.PI * 2 / 18;
                ankh(level, c.pos, right, Math.cos(a) * 0.6, 2.3 + Math.sin(a) * 0.6, sc);
            }
            level.m_8767_(ParticleTypes.f_123755_, c.pos.f_82479_ - c.dir.f_82479_, c.pos.f_82480_ + 1.5,
                    c.pos.f_82481_ - c.dir.f_82481_, 2, 0.4, 1.0, 0.4, 0.01); // trailing smoke
            level.m_8767_(ParticleTypes.f_123745_, c.pos.f_82479_, c.pos.f_82480_ + 1.7, c.pos.f_82481_, 3, 0.2, 0.2, 0.2, 0.02);
            // A crackle every 4 ticks.
            if (c.ticks % 4 == 0) level.m_5594_(null, BlockPos.m_274446_(c.pos), SoundEvents.f_11936_, SoundSource.PLAYERS, 1.5F, 0.8F);
            // Burn everything the ankh touches — each target once.
            AABB box = new AABB(c.pos.f_82479_ - 1.6, c.pos.f_82480_ - 0.5, c.pos.f_82481_ - 1.6,
                    c.pos.f_82479_ + 1.6, c.pos.f_82480_ + 3.6, c.pos.f_82481_ + 1.6);
            // The hit box is 3.2 blocks square and runs from 0.5 below to 3.6 above the base;
            // abilityDamage spans the whole loop.
            abilityDamage = true;
            try {
                for (LivingEntity victim : level.m_6443_(LivingEntity.class, box,
                        t -> validTarget(owner, t) && !c.hit.contains(t.m_20148_()))) {
                    c.hit.add(victim.m_20148_());
                    victim.f_19802_ = 0;
                    // 9 damage, 6 seconds of fire, and a push of 0.8 along the march plus 0.4 up.
                    victim.m_6469_(level.m_269111_().m_269075_(owner), 9.0F);
                    victim.m_20254_(6);
                    Vec3 vc = victim.m_20191_().m_82399_();
                    level.m_8767_(ParticleTypes.f_123813_, vc.f_82479_, vc.f_82480_, vc.f_82481_, 2, 0.3, 0.3, 0.3, 0);
                    level.m_8767_(ParticleTypes.f_123744_, vc.f_82479_, vc.f_82480_, vc.f_82481_, 25, 0.5, 0.6, 0.5, 0.15);
                    level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.4F);
                    victim.m_20334_(c.dir.f_82479_ * 0.8, 0.4, c.dir.f_82481_ * 0.8);
                    victim.f_19864_ = true;
                }
            } finally { abilityDamage = false; }
        }
    }

    // ------------------------------------------------------------------
    // Emerald Splash — sixteen emeralds in a wide spread
    // ------------------------------------------------------------------

    private static boolean emeraldSplash(ServerPlayer p, StandEntity stand) {
        Level level = p.m_9236_();
        // Each emerald gets its own random pitch offset within ±7 degrees and yaw within ±10, at
        // speed 2.6 with 0.4 spread.
        for (int i = 0; i < 16; i++) { // a spread too wide to dodge
            EmeraldEntity em = new EmeraldEntity(ModEntities.EMERALD.get(), p, level);
            em.m_37446_(new ItemStack(Items.f_42616_));
            em.m_37251_(p, p.m_146909_() + (p.m_217043_().m_188501_() - 0.5F) * 14.0F,
                    p.m_146908_() + (p.m_217043_().m_188501_() - 0.5F) * 20.0F, 0.0F, 2.6F, 0.4F);
            level.m_7967_(em);
        }
        level.m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(), SoundSource.PLAYERS, 1.2F, 1.4F);
        pose(stand, 1, 10);
        swing(stand);
        return true;
    }

    // ------------------------------------------------------------------
    // Control — puppet a mob with the owner's movement
    // ------------------------------------------------------------------

    private static final class Puppet {
        /**
         * The mob's original AI and gravity flags, kept for the restore, and a 200-tick budget.
         */
        final UUID target; final boolean noAi; final boolean noGravity; int ticks = 200; // 10s
        /**
         * Ticks left before the puppet may attack again; set to 12 after each attack.
         */
        int attackCd = 0;
        Puppet(UUID target, boolean noAi, boolean noGravity) { this.target = target; this.noAi = noAi; this.noGravity = noGravity; }
    }
    private static final Map<UUID, Puppet> PUPPETS = new HashMap<>(); // player -> puppet

    private static boolean startControl(ServerPlayer p, StandEntity stand) {
        // Any living non-stand mob within 30 blocks; unlike most abilities the owner's pets are
        // not skipped.
        Entity t = aimedEntity(p, 30, e -> e instanceof Mob && e.m_6084_() && !(e instanceof StandEntity));
        if (!(t instanceof Mob m)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.mobs_only"), true);
            return false;
        }
        // An earlier puppet is released first; if it is the same mob and nothing else holds it, it
        // is restored here, and the marker check below then reads the restored flags.
        endPuppet(p.m_20194_(), p.m_20148_());
        var cd = m.getPersistentData();
        boolean held = cd.m_128471_("jojo_frozen");
        // As in freeze, an entity already held takes its original flags from the markers.
        boolean noAi = held ? cd.m_128471_("jojo_frozen_noai") : m.m_21525_();
        boolean noGrav = held ? cd.m_128471_("jojo_frozen_nograv") : m.m_20068_();
        PUPPETS.put(p.m_20148_(), new Puppet(m.m_20148_(), noAi, noGrav));
        // Same markers as a freeze, so a stale puppet is restored by restoreIfStale.
        cd.m_128379_("jojo_frozen", true);
        cd.m_128379_("jojo_frozen_noai", noAi);
        cd.m_128379_("jojo_frozen_nograv", noGrav);
        // Only AI is switched off; gravity is recorded but left as it is, so the puppet can still
        // fall and jump.
        m.m_21557_(true);
        m.m_6710_(null);
        m.m_21573_().m_26573_();
        ServerLevel level = p.m_284548_();
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), m.m_20191_().m_82399_(),
                new DustParticleOptions(new org.joml.Vector3f(0.2F, 0.9F, 0.45F), 1.3F));
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 1.5F);
        // The stand pose lasts 200 ticks, the puppet's full time.
        pose(stand, 5, 20 * 10);
        return true;
    }

    private static void endPuppet(MinecraftServer server, UUID owner) {
        // Removing the entry first means isFrozen below no longer counts this puppet; the mob is
        // restored in whichever level has it, unless a stop or another puppet still holds it.
        Puppet pp = PUPPETS.remove(owner);
        if (pp == null || server == null) return;
        for (ServerLevel l : server.m_129785_()) {
            Entity e = l.m_8791_(pp.target);
            if (e != null && !isFrozen(pp.target)) unfreeze(e, pp.noAi, pp.noGravity); // let it go
        }
    }

    private static void tickPuppets(MinecraftServer server) {
        for (UUID ownerId : new ArrayList<>(PUPPETS.keySet())) {
            Puppet pp = PUPPETS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // The mob must be in the owner's current level.
            Mob m = owner == null ? null : (owner.m_284548_().m_8791_(pp.target) instanceof Mob mob ? mob : null);
            pp.ticks--;
            if (owner == null || !owner.m_6084_() || m == null || !m.m_6084_() || pp.ticks <= 0) {
                endPuppet(server, ownerId);
                continue;
            }
            // The puppet copies the owner's horizontal motion and jumps when the owner does.
            Vec3 od = owner.m_20184_();
            double y = m.m_20184_().f_82480_;
            // Horizontal velocity is copied from the owner; the mob keeps its own vertical
            // velocity, except that an owner rising faster than 0.3 makes a grounded puppet jump
            // at 0.42.
            if (od.f_82480_ > 0.3 && m.m_20096_()) y = 0.42;
            m.m_20334_(od.f_82479_, y, od.f_82481_);
            // Yaw, body, head and pitch all follow the owner.
            m.m_146922_(owner.m_146908_());
            m.f_20883_ = owner.m_146908_();        // body + head together
            m.m_5616_(owner.m_6080_());
            m.m_146926_(owner.m_146909_());
            ServerLevel level = owner.m_284548_();
            // When the owner swings, the puppet attacks the nearest entity: a real attack if it has
            // attack damage, otherwise a fixed mob hit.
            if (pp.attackCd > 0) {
                pp.attackCd--;
            } else if (owner.f_20911_) {
                LivingEntity victim = null;
                double best = Double.MAX_VALUE;
                // The nearest living entity in the mob's box grown by 2.5, other than the mob, the
                // owner and stands; the owner's pets are not excluded.
                for (LivingEntity c : level.m_6443_(LivingEntity.class, m.m_20191_().m_82400_(2.5),
                        e -> e != m && e != owner && !(e instanceof StandEntity) && e.m_6084_())) {
                    double d = c.m_20280_(m);
                    if (d < best) { best = d; victim = c; }
                }
                if (victim != null) {
                    var atk = m.m_21204_();
                    if (atk.m_22171_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_)) {
                        m.m_7327_(victim);
                    } else {
                        victim.m_6469_(level.m_269111_().m_269333_(m), 3.0F);
                    }
                    m.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                    // The cooldown is set only when a victim was found, so a swing with nobody
                    // near costs nothing.
                    pp.attackCd = 12;
                }
            }
            StandEntity stand = StandManager.get(owner);
            pose(stand, 5, 5);
            // The link line is redrawn every other tick.
            if (pp.ticks % 2 == 0) line(level, owner.m_146892_().m_82520_(0, -0.3, 0), m.m_20191_().m_82399_(),
                    new DustParticleOptions(new org.joml.Vector3f(0.2F, 0.9F, 0.45F), 1.0F));
            level.m_8767_(ParticleTypes.f_123748_, m.m_20185_(), m.m_20186_() + m.m_20206_() * 0.5, m.m_20189_(),
                    2, 0.4, m.m_20206_() * 0.4, 0.4, 0);
            // Green marker above its head.
            level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(0.2F, 1.0F, 0.45F), 1.2F),
                    m.m_20185_(), m.m_20186_() + m.m_20206_() + 0.3, m.m_20189_(), 2, 0.2, 0.1, 0.2, 0);
        }
    }

    // ------------------------------------------------------------------
    // Armored mode — Silver Chariot toggle
    // ------------------------------------------------------------------

    private static boolean toggleArmor(ServerPlayer p, StandEntity stand) {
        // Flips the stored armor state and mirrors it onto the stand if one is out; the cooldown
        // computed in use then reads the new state.
        boolean wasArmored = StandData.isArmored(p);
        StandData.setArmored(p, !wasArmored);
        if (stand != null) {
            stand.setArmoredFlag(!wasArmored);
            ServerLevel level = p.m_284548_();
            // Transformation burst around the stand.
            level.m_8767_(ParticleTypes.f_123797_, stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(),
                    30, 0.5, 0.8, 0.5, 0.2);
            level.m_8767_(new net.minecraft.core.particles.ItemParticleOption(ParticleTypes.f_123752_,
                    new ItemStack(Items.f_42416_)), stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(),
                    40, 0.5, 0.8, 0.5, 0.25);
            level.m_8767_(ParticleTypes.f_123747_, stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(),
                    1, 0, 0, 0, 0);
        }
        // The sound is chosen from the old state.
        p.m_284548_().m_5594_(null, p.m_20183_(), wasArmored ? SoundEvents.f_11668_ : SoundEvents.f_11677_,
                SoundSource.PLAYERS, 1.0F, 1.2F);
        p.m_5661_(Component.m_237115_(wasArmored ? "msg.cyletor.armor_off" : "msg.cyletor.armor_on"), true);
        pose(stand, 4, 8);
        // Always succeeds, even with no stand out.
        return true;
    }

    // ------------------------------------------------------------------
    // Afterimages — Silver Chariot clones that reflect hits
    // ------------------------------------------------------------------

    private static final class Shield {
        int ticks = 200; // 10s
        /**
         * UUIDs of the five clones, discarded when the shield ends.
         */
        final List<UUID> clones = new ArrayList<>();
    }
    /**
     * One shield per player; its presence is what onShieldHurt checks.
     */
    private static final Map<UUID, Shield> SHIELDS = new HashMap<>();
    private static boolean reflecting = false; // re-entrancy guard for the hurt hook

    private static boolean afterimages(ServerPlayer p, StandEntity stand) {
        if (StandData.isArmored(p)) { // only without armor
            p.m_5661_(Component.m_237115_("msg.cyletor.need_unarmored"), true);
            return false;
        }
        endShield(p.m_20194_(), p.m_20148_()); // refresh: remove the old clones first
        ServerLevel level = p.m_284548_();
        Shield sh = new Shield();
        // Five Silver Chariot stand entities owned by the player, unarmored, with orbit slots 0 to
        // 4, spawned at the player's position.
        for (int i = 0; i < 5; i++) {
            StandEntity clone = new StandEntity(ModEntities.STAND.get(), level);
            clone.setOwner(p);
            clone.setStandType(StandType.SILVER_CHARIOT);
            clone.setArmoredFlag(false);
            clone.setOrbit(i);
            clone.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
            level.m_7967_(clone);
            sh.clones.add(clone.m_20148_());
        }
        SHIELDS.put(p.m_20148_(), sh);
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                60, 1.5, 0.8, 1.5, 0.1);
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 1, 0, 0, 0, 0);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.5F, 1.3F);
        p.m_5661_(Component.m_237115_("msg.cyletor.afterimages"), true);
        return true;
    }

    private static void endShield(MinecraftServer server, UUID owner) {
        // Removing the entry first makes repeated calls do nothing; each clone is searched for in
        // every level and discarded.
        Shield sh = SHIELDS.remove(owner);
        if (sh == null || server == null) return;
        for (UUID id : sh.clones) {
            for (ServerLevel l : server.m_129785_()) {
                Entity e = l.m_8791_(id);
                if (e != null) e.m_146870_();
            }
        }
    }

    private static void tickShields(MinecraftServer server) {
        for (UUID ownerId : new ArrayList<>(SHIELDS.keySet())) {
            Shield sh = SHIELDS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // Counts down every tick and ends on timeout, death or logout; this method does not
            // move the clones.
            sh.ticks--;
            if (owner == null || !owner.m_6084_() || sh.ticks <= 0) {
                endShield(server, ownerId);
            }
        }
    }

    /** The reflection itself: hits on a shielded player are answered on the attacker. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onShieldHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // The guard stops reflected damage from being reflected again, e.g. when the attacker is
        // shielded too.
        if (reflecting) return;
        if (!(event.getEntity() instanceof ServerPlayer victim) || !SHIELDS.containsKey(victim.m_20148_())) return;
        // Only hits whose causing entity is living and not the victim are reflected.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == victim) return;
        // The victim's own damage is left as it is, while the attacker takes twice the incoming
        // amount from a source built from the victim; e.g. a 5 hit sends 10 back.
        reflecting = true;
        try {
            // The attacker takes double the damage back.
            attacker.m_6469_(victim.m_9236_().m_269111_().m_269374_(victim), event.getAmount() * 2.0F);
            if (victim.m_9236_() instanceof ServerLevel sl) {
                var ac = attacker.m_20191_().m_82399_();
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, ac.f_82479_, ac.f_82480_, ac.f_82481_, 25, 0.4, 0.5, 0.4, 0.3);
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_, ac.f_82479_, ac.f_82480_, ac.f_82481_, 3, 0.4, 0.3, 0.4, 0);
                sl.m_5594_(null, attacker.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8F, 1.6F);
            }
        } finally { reflecting = false; }
    }

    /** Remove all ability extras owned by / attached to players (used on stopping). */
    private static void endAllExtras(MinecraftServer server) {
        // Puppets go first so their mobs are restored, then shields so their clones are discarded.
        for (UUID id : new ArrayList<>(PUPPETS.keySet())) endPuppet(server, id);
        for (UUID id : new ArrayList<>(SHIELDS.keySet())) endShield(server, id);
        CROSSES.clear();
        BEETLES.clear();
        STEALS.clear();
        MEMDISCS.clear();
        BARNACLES.clear();
        // Sessions and disguises are ended one by one so cameras, seats, teams and copies are
        // undone; stores that changed nothing in the world are simply cleared.
        for (UUID id : new ArrayList<>(SESSIONS.keySet())) endSession(server, id);
        for (UUID id : new ArrayList<>(DISGUISES.keySet())) endDisguise(server, id);
        GOOS.clear();
        STRIKES.clear();
        GASJOBS.clear();
        GASOLINED.clear();
        GAS_EXPIRY.clear();
        CONVERTS.clear(); // the army map is kept
        for (Arena a : ARENAS) restoreArena(server, a); // every water cell put back
        ARENAS.clear();
    }
}
