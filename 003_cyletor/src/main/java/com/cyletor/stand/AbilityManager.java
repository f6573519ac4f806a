/*
 * Runs stand abilities on the server. `use` turns a key index into one Ability of the player's
 * StandType, checks cooldowns and blocking states, and calls a start method; only a true result
 * starts the cooldown. Start methods either act at once or store a job in one of the static maps
 * (keyed by owner UUID) or lists. `onServerTick` then advances those jobs once per server tick in
 * a fixed order, dropping each one when its counter runs out or its owner or target is gone.
 * Freezes, binds and stuns share the TimeStop list and mark entities with jojo_frozen flags so the
 * original AI and gravity can be restored. Forge event handlers add reflection, redirection,
 * revival and traps, while `cleanup` and `onServerStopping` tear state down.
 */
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
import com.cyletor.network.ModNetwork;
import com.cyletor.network.TimeStopPacket;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.network.PacketDistributor;
import com.cyletor.entity.EmeraldEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.TamableAnimal;
import com.cyletor.entity.BulletEntity;
import com.cyletor.entity.StandArrowEntity;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import com.cyletor.network.CameraPacket;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import com.cyletor.entity.WheelCarEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import com.cyletor.entity.JojoNpc;
import net.minecraft.world.level.block.BaseFireBlock;
import com.cyletor.registry.ModDimensions;
import java.util.LinkedHashMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.level.BlockEvent;
import com.cyletor.entity.ChipEntity;
import net.minecraft.ChatFormatting;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * Server-side execution of stand abilities.
 *
 * All ability state lives in static collections shared by every player and keyed by owner UUID, so
 * each owner has at most one puppet and one shield.
 * Per-type special abilities and their server-side state.
 *
 * Per-stand ability system.
 *
 * Control session:
 *  - Stand-entity control (Ebony Devil / Judgement): the camera switches to the
 *    stand (server-to-client camera packet) and movement comes from a
 *    client-sent input packet.
 *  - Body control: the player drives an aimed victim player.
 *
 * A session ends when its duration runs out, when the owner dies or stops
 * riding the anchor, or when the controlled entity is gone. One session per
 * owner, server-authoritative.
 */
public final class AbilityManager {

    /** Laufender Zeitstopp mit den eingefrorenen Entitäten. */
    // ---------------------------------------------------------------------
    // Time Stop
    // ---------------------------------------------------------------------
    private static final class TimeStop {
        /**
         * Looked up again on every tick by `tickTimeStops`. Once this player is offline or dead,
         * the stop ends and every entity in `frozen` is released, even if time remains.
         */
        final UUID owner;
        /**
         * Frozen entities are looked up only in this level. An entity that leaves it is neither
         * held nor restored by this stop, so its jojo_frozen flags stay until `restoreIfStale`
         * sees that no stop lists it any more.
         */
        final ResourceKey<Level> dimension;
        /**
         * Decremented before the checks in `tickTimeStops`, so a value of 80 gives 79 ticks of
         * hold and effects and ends on the 80th call.
         */
        int ticksLeft;
        /**
         * A bind skips the per-second clock sound and the end sound, and sends no TimeStopPacket
         * at start or end. `bindEffects` draws its particles instead of the full-stop visuals.
         */
        boolean bind;   // single-target hold instead of a full time stop
        /**
         * The default 0 selects the fire helix in `bindEffects`, which also burns the held entity
         * every 20 ticks; styles 1 to 3 only draw their own particles.
         */
        int style;   // 1 = barnacle, 2 = dream, 3 = ice (bind only)
        /** id -> saved state of the frozen entities */
        final Map<UUID, Saved> frozen = new HashMap<>();

        /**
         * The frozen map starts empty; callers fill it through `freeze` before adding the stop to
         * STOPS.
         */
        TimeStop(UUID owner, ResourceKey<Level> dimension, int ticksLeft) {
            this.owner = owner;
            this.dimension = dimension;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * One pending barnacle job per owner. A second `startBarnacles` replaces the first job's
     * entry, so the earlier target is no longer tracked and never reaches the bind stage.
     */
    private static final Map<UUID, BarnJob> BARNACLES = new HashMap<>();

    /** Wasserrüstung je Spieler: verbleibende Ticks. */
    private static final Map<UUID, Integer> WATER_ARMOR = new HashMap<>();

    /**
     * A key here means the player is inside Cream. `use` refuses the BARRAGE slot for them,
     * `onCreamAttack` cancels their melee attacks, and `tickCream` renews flight effects and, in
     * ball mode, erases blocks.
     */
    private static final Map<UUID, CreamState> CREAM = new HashMap<>();
    /** True while ability code is dealing damage. */
    /** Set while ability damage is being dealt. */
    /** Set while an ability applies its own damage to a target. */
    /** Set while an ability deals damage. */
    // Set while an ability deals damage, so damage handlers can tell it apart.
    /** Gesetzt, solange eine Fähigkeit Schaden austeilt. */
    public static boolean abilityDamage = false;
    /**
     * With the interval of 4 and the counter decremented first, hits fall on remaining ticks 56,
     * 52 ... 4 and 0: fifteen hits, the last one the finisher.
     */
    private static final int BARRAGE_TICKS = 60;
    /**
     * Unarmored Silver Chariot uses an interval of 2 instead, giving thirty hits on remaining
     * ticks 58, 56 ... 0 over the same 60 ticks.
     */
    private static final int BARRAGE_INTERVAL = 4;
    /**
     * Half-width of the box searched by `startTimeStop`. The owner's box is grown by 48 on every
     * side, so the area is a cube and its corners reach further than 48 blocks.
     */
    private static final double FREEZE_RADIUS = 48.0;
    // All live barrage flurries and grapples, keyed by owner UUID.
    private static final Map<UUID, Barrage> BARRAGES = new HashMap<>();
    /**
     * Keyed by owner, so a new grapple replaces a running one. `tickBodyless` also reads this map
     * and BARRAGES to stretch the hand spirals forward while attacking.
     */
    private static final Map<UUID, Grapple> GRAPPLES = new HashMap<>();
    /**
     * A list rather than a map: one owner can run a time stop, a bind, a barnacle hold and a dream
     * stun at once. `isFrozen` scans all of them; only `tickTimeStops` and `onServerStopping`
     * remove entries.
     */
    private static final List<TimeStop> STOPS = new ArrayList<>();

    private AbilityManager() {
    }

    /**
     * Entry point for an ability key. Index 4 fires a stand arrow and 6 starts Hamon, both without
     * needing a stand. Index 3 toggles the stand, and Death Thirteen routes every index to
     * `deathThirteen`. Index 5 is Hanged Man's ghost, or otherwise becomes ability slot 3. Only a
     * start method returning true begins the slot's cooldown.
     */
    public static void use(ServerPlayer p, int index) {
        // Runs before every other branch, so a possessed player can use nothing at all, not even
        // the arrow or Hamon.
        if (AnubisCurse.isPossessed(p)) {
            return;
        }
        // The arrow and Hamon keys are handled before the stand lookup, so they work for players
        // without a stand and never touch stand cooldowns.
        if (index == 4) {
            shootArrow(p);
            return;
        }
        if (index == 6) {
            activateHamon(p);
            return;
        }
        // A missing stand stops here for every remaining index and shows no_stand.
        StandType type = StandData.getStand(p);
        if (type == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_stand"), true);
            return;
        }
        // Index 3 itself never reaches the ability array; only index 5 is later remapped to slot
        // 3.
        if (index == 3) {
            StandManager.toggle(p);
            return;
        }
        // Death Thirteen manages its own slots and cooldowns in `deathThirteen`, which is why the
        // DREAM_* cases in the switch below are never reached through this path.
        if (type == StandType.DEATH_THIRTEEN) {
            deathThirteen(p, index);
            return;
        }
        // The Hanged Man ghost costs no cooldown and is not in the ability array. `hangedGhost`
        // checks for a running session itself.
        if (index == 5 && type == StandType.HANGED_MAN) {
            hangedGhost(p);
            return;
        }
        // For every other stand, key 5 uses the fourth ability if the type has one; the bounds
        // check below drops it otherwise.
        if (index == 5) {
            index = 3;
        }
        // Rejects negative slots, slots above 3, and slots beyond `type.abilities`, e.g. slot 3 on
        // a type with three abilities.
        if (index < 0 || index > 3 || index >= type.abilities.length) {
            return;
        }
        Ability ability = type.abilities[index];
        // While Geb's water armor runs, only the water-armor ability itself can be used, and that
        // use switches the armor off.
        if (type == StandType.GEB && WATER_ARMOR.containsKey(p.m_20148_()) && ability != Ability.WATER_ARMOR) {
            p.m_5661_(Component.m_237115_("msg.cyletor.water_armor_busy"), true);
            return;
        }
        // Cream blocks only its BARRAGE slot here; CREAM_FLY and CREAM_BALL still run, so they can
        // toggle the state.
        if (type == StandType.CREAM && CREAM.containsKey(p.m_20148_())
                && ability == Ability.BARRAGE) {
            p.m_5661_(Component.m_237115_("msg.cyletor.cream_no_attack"), true);
            return;
        }
        // The message converts ticks to seconds with one decimal, e.g. 30 remaining ticks shows
        // 1.5.
        if (!StandData.ready(p, index)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, index) / 20.0)), true);
            return;
        }
        // `StandManager.summon` is called before the switch so every start method gets the stand.
        // It may still be null, which `pose` and `swing` tolerate and `beetleAttack`,
        // `beetleFrenzy`, `behindStrike` and `startStandControl` treat as failure.
        StandEntity stand = StandManager.summon(p);
        // Each branch reports whether the ability took effect. The DREAM_* entries always give
        // false, because Death Thirteen never gets this far.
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
            // Strike: 12 damage with horizontal knock 0.6, so the target leaves at 0.6 sideways
            // and 0.35 + 0.6 * 0.15 = 0.44 upward.
            case GEB_STRIKE -> gebHit(p, 12.0f, 0.6);
            // Push: 4 damage with knock 2.6, giving 2.6 sideways and 0.35 + 2.6 * 0.15 = 0.74
            // upward.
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
            case DREAM_ENTER, DREAM_STUN, DREAM_JUMP, DREAM_EXIT -> false;
            case SCALE_VORTEX -> startVortex(p, stand);
        };
        // The cooldown starts only on success, so a missed aim or a refused state leaves the slot
        // ready to try again.
        if (ok) {
            int cooldown = ability.cooldownTicks;
            // Checked after the ability ran, so `toggleArmor`'s new state already counts.
            // Switching Silver Chariot's armor off halves the cooldown of that same toggle, e.g.
            // 100 ticks becomes 50.
            if (type == StandType.SILVER_CHARIOT && !StandData.isArmored(p)) {
                cooldown /= 2;
            }
            StandData.startCooldown(p, index, cooldown);
            StandData.sync(p);
        }
    }

    /**
     * Shared target test for most hits and aims. It accepts living, alive entities other than the
     * owner for which m_5833_ is false and that are not player clones. A stand qualifies only when
     * `getVis()` is 1 and it has no owner or an owner other than this player.
     */
    private static boolean validTarget(ServerPlayer owner, Entity e) {
        // An ownerless stand passes, because the empty Optional maps to `orElse(false)` and is
        // then negated.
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
        // Points are 0.4 blocks (1/2.5) apart. A 10-block line gives 25 steps and 26 points. Lines
        // longer than 40 blocks are capped at 100 steps and so stop 40 blocks from `from`.
        Vec3 diff = to.m_82546_(from);
        double len = diff.m_82553_();
        // Prevents dividing by a near-zero length when normalising; such a line draws nothing.
        if (len < 0.01) {
            return;
        }
        Vec3 dir = diff.m_82490_(1.0 / len);
        // The cap keeps one call at no more than 101 particle packets however long the line is.
        int steps = (int) Math.min(len * 2.5, 100.0);
        for (int i = 0; i <= steps; i++) {
            Vec3 pt = from.m_82549_(dir.m_82490_(i / 2.5));
            level.m_8767_(particle, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Null-tolerant wrapper, since `use` may pass a null stand and many start methods forward it
     * unchecked.
     */
    private static void pose(StandEntity stand, int state, int ticks) {
        if (stand != null) {
            stand.pose(state, ticks);
        }
    }

    /**
     * Same null guard as `pose`, for the stand's swing.
     */
    private static void swing(StandEntity stand) {
        if (stand != null) {
            stand.m_6674_(InteractionHand.MAIN_HAND);
        }
    }

    /**
     * One flurry per owner. `type` decides the hit and sound style, and `interval` sets how many
     * remaining ticks separate hits.
     */
    private static final class Barrage {
        final StandType type;
        final int interval;
        /**
         * Starts at 60 and is decremented before the hit test in `tickBarrages`.
         */
        int ticksLeft = BARRAGE_TICKS;

        Barrage(StandType type, int interval) {
            this.type = type;
            this.interval = interval;
        }
    }

    /**
     * Replaces any running barrage of the owner with a fresh 60-tick one. It always returns true,
     * so the cooldown starts even with nothing in reach. Hermit Purple's cry is pitched down to
     * 0.85.
     */
    private static boolean startBarrage(ServerPlayer p, StandType type, StandEntity stand) {
        BARRAGES.put(p.m_20148_(),
                new Barrage(type, type == StandType.SILVER_CHARIOT && !StandData.isArmored(p) ? 2 : BARRAGE_INTERVAL));
        pose(stand, 1, 10);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_START.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        level.m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_CRY.get(), SoundSource.PLAYERS, 1.2f,
                type == StandType.HERMIT_PURPLE ? 0.85f : 1.0f);
        return true;
    }

    /**
     * An owner who is offline or dead removes the flurry at once, with no finisher. Otherwise one
     * hit fires whenever the remaining count is a multiple of the interval, and the `<= 0` test
     * makes the last tick a finisher whatever the interval. Emperor fires a bullet instead of
     * punching.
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
                // The pose is refreshed for 5 ticks on every tick, so the stand stays in it for as
                // long as the flurry lasts.
                pose(stand, 1, 5);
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

    /**
     * Hits every valid target in front of the source. The box is the source's box stretched 4.5
     * blocks along the look and grown by 1. A target then passes if the dot product of the look
     * and the direction to its centre exceeds 0.55 (within about 57 degrees) and it is at most 5
     * blocks away.
     */
    private static void barrageHit(ServerPlayer owner, StandType type, StandEntity stand, boolean finisher) {
        ServerLevel level = owner.m_284548_();
        // During a kind-0 control session the remote stand is the origin, so the flurry lands
        // where the stand is rather than around the player.
        Entity src = barrageSource(owner);
        Vec3 eye = src.m_146892_();
        Vec3 look = src.m_20154_();
        // Stretching by the look vector makes the box cover both the source and the reach in front
        // of it. The cone and distance filters then trim it.
        AABB box = src.m_20191_().m_82369_(look.m_82490_(4.5)).m_82400_(1.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                e -> validTarget(owner, e) && look.m_82526_(e.m_20191_().m_82399_().m_82546_(eye).m_82541_()) > 0.55
                && e.m_20270_(src) <= 5.0);
        swing(stand);
        // These stands have no body, so the player's own hands swing. The hand alternates with the
        // parity of the owner's f_19797_ counter.
        if (type == StandType.HERMIT_PURPLE || type == StandType.YELLOW_TEMPERANCE || type == StandType.STRENGTH
                || type == StandType.TENORE_SAX) {
            owner.m_21011_(owner.f_19797_ % 2 == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        }
        // The impact sound plays only when something is in reach; the swing happens either way.
        if (!targets.isEmpty()) {
            level.m_5594_(null, owner.m_20183_(), barrageSound(type, finisher), SoundSource.PLAYERS,
                    finisher ? 1.6f : 0.9f, 0.9f + level.f_46441_.m_188501_() * 0.3f);
        }
        // Raised around the whole damage loop and cleared in `finally`, so an exception from one
        // target's hurt handling still lowers the flag for other handlers.
        abilityDamage = true;
        try {
            for (LivingEntity target : targets) {
                // The file's own comments treat f_19802_ as the hurt cooldown. Clearing it makes
                // hits 2 or 4 ticks apart all land.
                target.f_19802_ = 0;
                // `baseDamage` times 3 on the finisher. An armored Silver Chariot with
                // barrageDamage 3 deals 6 per hit and 18 on the last.
                float damage = baseDamage(owner, type) * (finisher ? 3.0f : 1.0f);
                target.m_6469_(level.m_269111_().m_269075_(owner), damage);
                if (type == StandType.MAGICIANS_RED) {
                    target.m_20254_(2);
                } else if (type == StandType.HERMIT_PURPLE || type == StandType.YELLOW_TEMPERANCE
                        || type == StandType.STRENGTH || type == StandType.TENORE_SAX) {
                    vineLine(level, owner, target);
                }
                // The finisher replaces the velocity with 1.3 along the look and 0.55 upward.
                // Normal hits set a small 0.12 push with no vertical part, cancelling any upward
                // motion.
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

    /**
     * Traces 16 blocks from the eyes and shortens the ray at the first block hit, so entities
     * behind walls are not reached. The first valid entity along the ray takes 8 damage and a
     * knockback of 0.9 built from the negated look. The line is drawn and true returned whether or
     * not anything was hit.
     */
    private static boolean fingerStretch(ServerPlayer p, StandEntity stand) {
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(16.0));
        // Fluids are ignored by the block trace, so the finger passes through water.
        BlockHitResult block = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        // The entity search box is the ray segment's bounds grown by 1, and `validTarget` filters
        // the candidates.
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
            // Called outside the abilityDamage window; only the damage itself is flagged.
            target.m_147240_(0.9, -look.f_82479_, -look.f_82481_);
            level.m_8767_(ParticleTypes.f_123797_, end.f_82479_, end.f_82480_, end.f_82481_, 15, 0.3, 0.3, 0.3, 0.2);
        }
        // The line starts 0.8 blocks ahead of the eyes and 0.25 lower, and ends at the entity hit
        // or the block or full range point.
        Vec3 from = start.m_82549_(look.m_82490_(0.8)).m_82520_(0.0, -0.25, 0.0);
        line(level, from, end, new DustParticleOptions(new Vector3f(0.55f, 0.35f, 0.95f), 1.3f));
        level.m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
        pose(stand, 3, 14);
        swing(stand);
        return true;
    }

    /**
     * Spawns three knives with yaw offsets of -6, 0 and +6 degrees, speed 2.4 and inaccuracy 0.3.
     * It never fails, so the cooldown always starts.
     */
    private static boolean throwKnives(ServerPlayer p, StandEntity stand) {
        Level level = p.m_9236_();
        // three knives fanned out 6 degrees apart
        for (int i = -1; i <= 1; i++) {
            KnifeEntity knife = new KnifeEntity(ModEntities.KNIFE.get(), p, level);
            knife.m_37446_(new ItemStack(ModItems.KNIFE.get()));
            // Uses the player's pitch and yaw at throw time; the roll argument is 0.
            knife.m_37251_(p, p.m_146909_(), p.m_146908_() + i * 6.0f, 0.0f, 2.4f, 0.3f);
            level.m_7967_(knife);
        }
        level.m_5594_(null, p.m_20183_(), ModSounds.KNIFE_THROW.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
        pose(stand, 4, 12);
        swing(stand);
        return true;
    }

    /**
     * `target` is a fixed world point where the ray met a block, not an entity, so moving entities
     * cannot be grappled.
     */
    private static final class Grapple {
        final Vec3 target;
        /**
         * Caps the pull at 50 ticks; `tickGrapples` decrements it before testing.
         */
        int ticks = 50;

        Grapple(Vec3 target) {
            this.target = target;
        }
    }

    /**
     * Only a block hit within 40 blocks anchors the grapple. A miss reports no_target and returns
     * false, so no cooldown starts.
     */
    private static boolean startGrapple(ServerPlayer p, StandEntity stand) {
        Vec3 start = p.m_146892_();
        Vec3 end = start.m_82549_(p.m_20154_().m_82490_(40.0));
        BlockHitResult hit = p.m_284548_()
                .m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Fluids are not hit, so aiming at open water over nothing misses.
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
     * Each tick points the owner's velocity straight at the anchor from their body centre. Speed
     * is 0.5 + dist * 0.1, capped at 1.4: 30 blocks out it is capped, and 3 blocks out it is 0.8.
     * An offline or dead owner removes the grapple with no release push.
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
                // Decremented before the test, so the pull runs at most 49 ticks.
                g.ticks--;
                // keep pulling until close, timed out or sneaking
                if (!(dist < 2.0) && g.ticks > 0 && !owner.m_6144_()) {
                    Vec3 dir = to.m_82541_();
                    // The velocity is set, not added, so gravity and earlier momentum are
                    // overridden every tick of the pull.
                    owner.m_20256_(dir.m_82490_(Math.min(1.4, 0.5 + dist * 0.1)));
                    owner.f_19864_ = true;
                    // f_19789_ is zeroed here, the same way `tickCream` does it to avoid fall
                    // damage.
                    owner.f_19789_ = 0.0f;
                    pose(StandManager.get(owner), 5, 5);
                    line(owner.m_284548_(), center, g.target,
                            new DustParticleOptions(new Vector3f(0.55f, 0.2f, 0.8f), 1.0f));
                    continue;
                }
                // On release the owner keeps a 0.6 push toward the anchor plus 0.2 upward. At the
                // anchor itself the direction is undefined, so only the lift is applied.
                Vec3 keep = dist > 0.001 ? to.m_82541_().m_82490_(0.6) : Vec3.f_82478_;
                owner.m_20334_(keep.f_82479_, keep.f_82480_ + 0.2, keep.f_82481_);
                owner.f_19864_ = true;
                owner.f_19789_ = 0.0f;
                it.remove();
                continue;
            }
            it.remove();
        }
    }


    /**
     * Holds the controlled mob and the AI and gravity flags to give back when control ends.
     */
    private static final class Puppet {
        final UUID target; final boolean noAi; final boolean noGravity;
        /**
         * 200 ticks is ten seconds at 20 ticks per second; attackCd spaces the puppet's attacks 12
         * ticks apart.
         */
        int ticks = 200; int attackCd = 0;
        Puppet(UUID target, boolean noAi, boolean noGravity) {
            this.target = target; this.noAi = noAi; this.noGravity = noGravity;
        }
    }

    /**
     * One puppet per owner. `isFrozen` also counts puppet targets as frozen, so `restoreIfStale`
     * leaves their flags alone while control lasts.
     */
    private static final Map<UUID, Puppet> PUPPETS = new HashMap<>();

    // Pulls the aimed entity towards the player.
    private static boolean pullTarget(ServerPlayer p, StandEntity stand) {
        // Pulls the first entity on the aim line, up to 30 blocks and stopped by blocks.
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(30));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (blockHit.m_6662_() != HitResult.Type.MISS) end = blockHit.m_82450_();
        // Unlike `validTarget`, this filter accepts any alive entity for which m_6087_ is true,
        // not only living ones, but still no stands and no entities for which m_5833_ is true.
        var hit = ProjectileUtil.m_37304_(level, p, eye, end,
                new AABB(eye, end).m_82400_(1), e -> e != p && e.m_6084_() && e.m_6087_()
                        && !(e instanceof StandEntity) && !e.m_5833_());
        if (hit == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        Entity target = hit.m_82443_();
        Vec3 dir = p.m_20182_().m_82546_(target.m_20182_());
        double dist = dir.m_82553_();
        if (dist > 0.001) {
            // The target's velocity is set toward the player's feet with speed 0.6 + dist * 0.14,
            // capped at 2.4, plus 0.3 lift. At 10 blocks that is 2.0; from about 13 blocks on it
            // is capped.
            Vec3 pull = dir.m_82541_().m_82490_(Math.min(2.4, 0.6 + dist * 0.14)).m_82520_(0, 0.3, 0);
            target.m_20256_(pull);
            target.f_19864_ = true;
        }
        line(level, eye.m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(0.55f, 0.2f, 0.8f), 1.2f));
        level.m_5594_(null, p.m_20183_(), ModSounds.VINE_ZAP.get(),
                SoundSource.PLAYERS, 1.2f, 1.0f);
        pose(stand, 5, 15);
        swing(stand);
        return true;
    }

    /**
     * Snapshot per frozen entity: the AI and gravity flags to restore, and the position frozen
     * players are snapped back to.
     */
    private record Saved(boolean noAi, boolean noGravity, Vec3 pos) {}


    /**
     * Decides what a full time stop catches. Caught: living entities, projectiles not owned by the
     * stopper, primed TNT, dropped items and falling blocks. Never caught: the owner, any stand,
     * and entities for which m_5833_ is true.
     */
    private static boolean shouldFreeze(ServerPlayer owner, Entity e) {
        if (e == owner || e instanceof StandEntity || e.m_5833_()) return false;
        // The owner's own projectiles keep flying; enemy projectiles freeze.
        if (e instanceof Projectile pr && pr.m_19749_() == owner) return false;
        // Entities of other kinds, such as boats or minecarts, are left moving.
        return e instanceof LivingEntity
                || e instanceof Projectile
                || e instanceof PrimedTnt
                || e instanceof ItemEntity
                || e instanceof FallingBlockEntity;
    }

    /**
     * Fails for stands whose type has no time-stop duration. The actual length comes from
     * `StandData.timeStopTicks(p)`, not from the type. Entities are captured once at the start;
     * anything entering the area later keeps moving.
     */
    private static boolean startTimeStop(ServerPlayer p, StandType type, StandEntity stand) {
        // Returning false here means no cooldown, no sound and no packets.
        if (type.timeStopTicks <= 0) return false;
        // `dur` is used both as the TimeStop counter and as the value sent in both packets, so
        // client and server share one length.
        int dur = StandData.timeStopTicks(p);
        ServerLevel level = p.m_284548_();
        TimeStop ts = new TimeStop(p.m_20148_(), level.m_46472_(), dur);
        // The search box is the owner's box grown by FREEZE_RADIUS, and `shouldFreeze` filters it.
        for (Entity e : level.m_6249_(p, p.m_20191_().m_82400_(FREEZE_RADIUS), other -> shouldFreeze(p, other))) {
            freeze(ts, e);
        }
        STOPS.add(ts);
        pose(stand, 2, dur);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_CRY.get(),
                SoundSource.PLAYERS, 1.5f, 0.8f);
        level.m_5594_(null, p.m_20183_(), ModSounds.TIME_STOP_START.get(),
                SoundSource.PLAYERS, 3.0f, 1.0f);
        // Only frozen entities that are online players get the victim packet TimeStopPacket(2,
        // dur); mobs and items need none.
        for (UUID id : ts.frozen.keySet()) {
            ServerPlayer victim = level.m_7654_().m_6846_().m_11259_(id);
            if (victim != null) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> victim),
                        new TimeStopPacket(2, dur));
            }
        }
        // The stopper gets TimeStopPacket(1, dur), which differs from the victims' first value.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new TimeStopPacket(1, dur));
        p.m_5661_(Component.m_237115_("msg.cyletor.timestop." + type.id), true);
        return true;
    }

    /**
     * Order matters: `savedFlag` reads the old flags before this method writes new ones. An entity
     * already held by another stop or a puppet therefore keeps its true original values instead of
     * the frozen ones. The flags also go into persistent data, so they outlive the map entry and
     * `restoreIfStale` can use them.
     */
    private static void freeze(TimeStop ts, Entity e) {
        // The pattern variable `m` is bound only when `e` is a Mob; for other entities the current
        // value is false.
        boolean noAi = savedFlag(e, "jojo_frozen_noai", e instanceof Mob m && m.m_21525_());
        Saved saved = new Saved(noAi, savedFlag(e, "jojo_frozen_nograv", e.m_20068_()), e.m_20182_());
        ts.frozen.put(e.m_20148_(), saved);
        // jojo_frozen is what `savedFlag` and `restoreIfStale` test to know the entity is held.
        e.getPersistentData().m_128379_("jojo_frozen", true);
        e.getPersistentData().m_128379_("jojo_frozen_noai", noAi);
        e.getPersistentData().m_128379_("jojo_frozen_nograv", saved.noGravity());
        if (e instanceof Mob m) {
            m.m_21557_(true);
            m.m_21573_().m_26573_();
        }
        // Gravity is turned off and velocity zeroed once here; `tickTimeStops` keeps zeroing
        // velocity every tick afterwards.
        e.m_20242_(true);
        e.m_20256_(Vec3.f_82478_);
        e.f_19864_ = true;
    }

    /** The flag saved by an earlier hold if the entity is already held, else its current value. */
    private static boolean savedFlag(Entity e, String key, boolean current) {
        // Persistent data rather than the map is consulted, so the saved value is found even when
        // a different stop or puppet did the first freeze.
        CompoundTag pd = e.getPersistentData();
        // Example: a mob with AI on is frozen by a time stop, saving false and then switching the
        // AI flag on. A later bind on it sees jojo_frozen, saves false again instead of the
        // current true, and so restores the real state.
        return pd.m_128471_("jojo_frozen") ? pd.m_128471_(key) : current;
    }

    /**
     * Restores AI only for mobs and gravity for every entity, then removes all three keys so a
     * later `savedFlag` call treats the entity as unheld.
     */
    private static void unfreeze(Entity e, boolean noAi, boolean noGravity) {
        // Non-mobs have no AI flag, so only gravity is restored for items, projectiles and
        // players.
        if (e instanceof Mob m) m.m_21557_(noAi);
        e.m_20242_(noGravity);
        e.getPersistentData().m_128473_("jojo_frozen");
        e.getPersistentData().m_128473_("jojo_frozen_noai");
        e.getPersistentData().m_128473_("jojo_frozen_nograv");
    }

    /**
     * For each stop: count down, and end it when the owner is gone or dead or time is up.
     * Otherwise draw bind effects, or tick the clock once a second for a full stop. Then zero each
     * frozen entity's velocity and pull back frozen players who drifted more than 0.05 blocks
     * (squared 0.0025).
     */
    private static void tickTimeStops(MinecraftServer server) {
        Iterator<TimeStop> it = STOPS.iterator();
        while (it.hasNext()) {
            TimeStop ts = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(ts.owner);
            ts.ticksLeft--;
            // `endTimeStop` gets the possibly null owner; it then skips the owner's sound and
            // packet but still restores every frozen entity.
            if (owner == null || !owner.m_6084_() || ts.ticksLeft <= 0) {
                endTimeStop(server, ts, owner);
                it.remove();
                continue;
            }
            ServerLevel level = server.m_129880_(ts.dimension);
            // If the stop's level is not loaded, the stop keeps counting down and holds nothing on
            // this tick.
            if (level == null) continue;
            if (ts.bind) bindEffects(level, ts);
            // With ticksLeft decremented first, the clock sounds when 20, 40, ... ticks remain,
            // once a second.
            if (!ts.bind && ts.ticksLeft % 20 == 0) {
                level.m_5594_(null, owner.m_20183_(), ModSounds.CLOCK_TICK.get(),
                        SoundSource.PLAYERS, 0.8f, 1.0f);
            }
            // Iterates the saved map directly; nothing is added or removed from it during a tick.
            for (Map.Entry<UUID, Saved> en : ts.frozen.entrySet()) {
                Entity e = level.m_8791_(en.getKey());
                // Missing or removed entities are skipped but stay in `frozen`, so they are
                // restored at the end if they are found again.
                if (e == null || e.m_213877_()) continue;
                e.m_20256_(Vec3.f_82478_);
                // Snap frozen players back to their saved position.
                if (e instanceof ServerPlayer sp
                        && sp.m_20182_().m_82557_(en.getValue().pos()) > 0.0025) {
                    Vec3 pos = en.getValue().pos();
                    // Players are repositioned through f_8906_ with their own current yaw and
                    // pitch, so only their position is forced back to the saved point.
                    sp.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, sp.m_146908_(), sp.m_146909_());
                }
            }
        }
    }

    /**
     * Restores every frozen entity found in the stop's level. It then sends TimeStopPacket(0, 0)
     * to frozen players and the owner, except for binds, which never sent a start packet. `frozen`
     * is cleared last, so `isFrozen` stops reporting these ids even while the stop object is still
     * in STOPS during `onServerStopping`.
     */
    private static void endTimeStop(MinecraftServer server, TimeStop ts, ServerPlayer owner) {
        ServerLevel level = server.m_129880_(ts.dimension);
        if (level != null) {
            for (Map.Entry<UUID, Saved> en : ts.frozen.entrySet()) {
                Entity e = level.m_8791_(en.getKey());
                if (e != null) unfreeze(e, en.getValue().noAi(), en.getValue().noGravity());
            }
            // A null owner, as in `onServerStopping`, skips the end sound.
            if (owner != null && !ts.bind) {
                level.m_5594_(null, owner.m_20183_(), ModSounds.TIME_STOP_END.get(),
                        SoundSource.PLAYERS, 3.0f, 1.0f);
            }
        }
        // An empty set for binds skips the player loop without a separate branch.
        for (UUID id : ts.bind ? Set.<UUID>of() : ts.frozen.keySet()) {
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            if (sp != null) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new TimeStopPacket(0, 0));
            }
        }
        if (owner != null && !ts.bind) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner),
                    new TimeStopPacket(0, 0));
        }
        // Clearing also matters because `tickTimeStops` removes the stop right after, and
        // `onServerStopping` iterates STOPS without removing anything.
        ts.frozen.clear();
    }

    /**
     * Linear scan over every stop and every puppet; the id counts as frozen if any of them holds
     * it.
     */
    public static boolean isFrozen(UUID id) {
        for (TimeStop ts : STOPS) {
            if (ts.frozen.containsKey(id)) return true;
        }
        for (Puppet pp : PUPPETS.values()) {
            if (pp.target.equals(id)) return true;
        }
        return false;
    }

    // Clears freeze flags left on an entity that no active stop or puppet still holds.
    public static void restoreIfStale(Entity e) {
        // Does nothing when the entity's level has f_46443_ set; only the other side restores
        // flags.
        if (e.m_9236_().f_46443_) return;
        // Example: a mob held by a stop whose level was unloaded when the stop ended keeps
        // jojo_frozen. The first call after that restores its saved AI and gravity flags.
        if (e.getPersistentData().m_128471_("jojo_frozen") && !isFrozen(e.m_20148_())) {
            unfreeze(e, e.getPersistentData().m_128471_("jojo_frozen_noai"),
                    e.getPersistentData().m_128471_("jojo_frozen_nograv"));
        }
    }

    /**
     * A moving ankh. `pos` advances by `dir`, a horizontal unit vector, every tick for up to 28
     * ticks, so the cross travels at most 28 blocks.
     */
    private static final class FireCross {
        final UUID owner;
        Vec3 pos;
        final Vec3 dir;
        /**
         * Decremented before the impact test, so the cross bursts on the tick it reaches 0 even in
         * open air.
         */
        int ticks = 28;
        /**
         * Victims already damaged by this cross; they are excluded from later overlap checks so
         * each is hit once.
         */
        final Set<UUID> hit = new HashSet<>();

        FireCross(UUID owner, Vec3 pos, Vec3 dir) { this.owner = owner; this.pos = pos; this.dir = dir; }
    }

    private static final List<FireCross> CROSSES = new ArrayList<>();

    /**
     * Looking straight up or down leaves no horizontal direction, so the ability fails with no
     * cooldown. Otherwise the cross starts 2 blocks ahead of the player's feet and 0.3 up.
     */
    private static boolean startFireCross(ServerPlayer p, StandEntity stand) {
        Vec3 look = p.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        // 0.0001 is the squared length threshold, i.e. a horizontal look component under 0.01.
        if (dir.m_82556_() < 0.0001) return false;
        dir = dir.m_82541_();
        // The cross stores only the owner's UUID; damage is credited to the owner only while they
        // are online.
        CROSSES.add(new FireCross(p.m_20148_(),
                p.m_20182_().m_82549_(dir.m_82490_(2.0)).m_82520_(0, 0.3, 0), dir));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 2.0f, 0.6f);
        pose(stand, 5, 25);
        return true;
    }

    /**
     * Places one flame particle at local coordinates (u, v), with u along `right` and v upward,
     * both scaled by `sc`, from `base`. The ankh's shape is drawn purely from these calls.
     */
    private static void ankh(ServerLevel level, Vec3 base, Vec3 right, double u, double v, double sc) {
        level.m_8767_(ParticleTypes.f_123744_,
                base.f_82479_ + right.f_82479_ * u * sc, base.f_82480_ + v * sc, base.f_82481_ + right.f_82481_ * u * sc,
                1, 0.02, 0.02, 0.02, 0);
    }

    /**
     * `finisher` only affects the default punch sound; Hermit Purple, Silver Chariot and Strength
     * use one sound for every hit.
     */
    private static SoundEvent barrageSound(StandType type, boolean finisher) {
        return switch (type) {
            case HERMIT_PURPLE -> ModSounds.VINE_ZAP.get();
            case SILVER_CHARIOT -> ModSounds.KNIFE_HIT.get();
            case STRENGTH -> SoundEvents.f_11744_;
            default -> finisher ? ModSounds.PUNCH_FINAL.get() : ModSounds.PUNCH.get();
        };
    }

    /**
     * Particle counts grow on the finisher, e.g. Magician's Red uses 25 flame particles instead of
     * 6 and adds two more. Types without a case get something only on the finisher.
     */
    private static void impactEffects(ServerLevel level, StandType type, Vec3 c, boolean finisher) {
        switch (type) {
            case HERMIT_PURPLE -> level.m_8767_(new DustParticleOptions(
                    new Vector3f(0.55f, 0.2f, 0.8f), 1.4f),
                    c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 18 : 5, 0.3, 0.3, 0.3, 0.1);
            case SILVER_CHARIOT -> {
                level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_,
                        1, 0.2, 0.2, 0.2, 0);
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_,
                        finisher ? 15 : 4, 0.3, 0.3, 0.3, 0.2);
            }
            case MAGICIANS_RED -> {
                level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_,
                        finisher ? 25 : 6, 0.3, 0.3, 0.3, 0.12);
                if (finisher) level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_,
                        2, 0.3, 0.3, 0.3, 0);
            }
            case HIEROPHANT_GREEN -> level.m_8767_(new DustParticleOptions(
                    new Vector3f(0.2f, 1.0f, 0.45f), 1.3f),
                    c.f_82479_, c.f_82480_, c.f_82481_, finisher ? 20 : 5, 0.3, 0.3, 0.3, 0.1);
            default -> {
                if (finisher) level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_,
                        1, 0.2, 0.2, 0.2, 0);
            }
        }
    }

    /**
     * The colour follows the owner's current stand, not the barrage's type: gold for Yellow
     * Temperance, grey for Strength and Tenore Sax, purple otherwise. The line starts one block
     * above the owner's feet and ends at the target's box centre.
     */
    private static void vineLine(ServerLevel level, ServerPlayer owner, LivingEntity target) {
        Vec3 from = owner.m_20182_().m_82520_(0, 1, 0);
        StandType st = StandData.getStand(owner);
        // A new Vector3f is created per call because DustParticleOptions takes the colour by
        // reference.
        Vector3f col = st == StandType.YELLOW_TEMPERANCE ? new Vector3f(1.0f, 0.88f, 0.10f)
                : (st == StandType.STRENGTH || st == StandType.TENORE_SAX)
                        ? new Vector3f(0.6f, 0.6f, 0.68f) : new Vector3f(0.55f, 0.2f, 0.8f);
        line(level, from, target.m_20191_().m_82399_(), new DustParticleOptions(col, 1.1f));
    }

    /**
     * Shared aiming helper. A ray from the eyes up to `range` is cut at the first block hit. The
     * first entity matching `filter` in the segment's box grown by 1 is returned, or null if none.
     * The block trace ignores fluids.
     */
    private static Entity aimedEntity(ServerPlayer p, double range, Predicate<Entity> filter) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        BlockHitResult block = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Cutting the ray here keeps the entity search from reaching through walls.
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        var hit = ProjectileUtil.m_37304_(level, p, eye, end,
                new AABB(eye, end).m_82400_(1), filter);
        return hit == null ? null : hit.m_82443_();
    }

    /**
     * A bind is a single-entity TimeStop with `bind` set and style 0, lasting 80 ticks. It shares
     * the freeze and restore path, and `bindEffects` draws the fire helix and burns the target
     * once a second. Aim range is 25 blocks.
     */
    private static boolean startBind(ServerPlayer p, StandEntity stand) {
        Entity target = aimedEntity(p, 25, e -> validTarget(p, e));
        if (target == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        ServerLevel level = p.m_284548_();
        // Created with the owner's UUID, so the bind ends early if the owner leaves or dies.
        TimeStop ts = new TimeStop(p.m_20148_(), level.m_46472_(), 80);
        ts.bind = true;
        freeze(ts, target);
        STOPS.add(ts);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 1.2f, 0.7f);
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(1.0f, 0.4f, 0.1f), 1.3f));
        pose(stand, 5, 20);
        return true;
    }

    /**
     * Style selects the visuals. For style 0, every other tick six flame points wrap the body at
     * heights i/6 of its height, with an angle of `ticksLeft * 0.5` plus 3 radians per block of
     * height. Only style 0 burns the target and plays a sound every 20 ticks.
     */
    private static void bindEffects(ServerLevel level, TimeStop ts) {
        for (UUID id : ts.frozen.keySet()) {
            Entity e = level.m_8791_(id);
            if (e == null || e.m_213877_()) continue;
            // Barnacle, dream and ice styles draw only their own particles and skip the fire and
            // burning below.
            if (ts.style == 1) { barnacleEffects(level, e); continue; }
            if (ts.style == 2) { dreamStunEffects(level, e); continue; }
            if (ts.style == 3) { iceStunEffects(level, e); continue; }
            // `ticksLeft` drives the animation, so the helix turns as the hold counts down.
            if (ts.ticksLeft % 2 == 0) {
                // Helix wrapping the held entity.
                double ang = ts.ticksLeft * 0.5;
                for (int i = 0; i < 6; i++) {
                    double h = i * e.m_20206_() / 6.0;
                    double a = ang + h * 3;
                    level.m_8767_(ParticleTypes.f_123744_,
                            e.m_20185_() + Math.cos(a) * 0.6, e.m_20186_() + h, e.m_20189_() + Math.sin(a) * 0.6,
                            1, 0, 0, 0, 0);
                }
            }
            level.m_8767_(ParticleTypes.f_123745_, e.m_20185_(),
                    e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 1, 0.4, e.m_20206_() * 0.4, 0.4, 0.01);
            // Every 6 ticks an extra particle rises above the head.
            if (ts.ticksLeft % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123756_, e.m_20185_(), e.m_20186_() + e.m_20206_(),
                        e.m_20189_(), 1, 0.3, 0.1, 0.3, 0);
            }
            // The burn length of 2 is reapplied every 20 ticks, so the fire lasts for the whole
            // hold.
            if (ts.ticksLeft % 20 == 0) {
                e.m_20254_(2);
                level.m_5594_(null, e.m_20183_(), SoundEvents.f_11936_,
                        SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }


    // ---------------------------- FIRE CROSSES ----------------------------




    private static void tickFireCrosses(net.minecraft.server.MinecraftServer server) {
        // Each tick moves every cross one step. It bursts if time ran out or if the block state
        // one above `pos` reports m_280296_. Otherwise the ankh is drawn, and each valid entity in
        // a box 3.2 wide and 4.1 tall is damaged once.
        Iterator<FireCross> it = CROSSES.iterator();
        while (it.hasNext()) {
            FireCross c = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(c.owner);
            // An offline owner removes the cross with no burst.
            if (owner == null) { it.remove(); continue; }
            ServerLevel level = owner.m_284548_();
            c.ticks--;
            c.pos = c.pos.m_82549_(c.dir);
            // Tested one block above the travel height, so the cross can slide over a one-block
            // step but stops at a wall.
            BlockPos bp = BlockPos.m_274561_(c.pos.f_82479_, c.pos.f_82480_ + 1, c.pos.f_82481_);
            // Time-out and collision share the same burst of particles and sound before removal.
            if (c.ticks <= 0 || level.m_8055_(bp).m_280296_()) {
                // burst on dissipate/impact
                level.m_8767_(ParticleTypes.f_123756_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_,
                        30, 1.0, 1.0, 1.0, 0.15);
                level.m_8767_(ParticleTypes.f_123813_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_, 3, 0.8, 0.8, 0.8, 0.0);
                level.m_8767_(ParticleTypes.f_123755_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_, 15, 0.8, 0.8, 0.8, 0.05);
                level.m_5594_(null, BlockPos.m_274446_(c.pos), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 1.3f);
                it.remove();
                continue;
            }
            // draw the ankh burning in place
            Vec3 right = new Vec3(-c.dir.f_82481_, 0, c.dir.f_82479_);
            // With this scale the stem reaches 1.6 * 1.3 ≈ 2.1, the crossbar spans ±1.05 * 1.3 ≈
            // ±1.4, and the loop top sits at 2.9 * 1.3 ≈ 3.8 blocks.
            double sc = 1.3;
            // Eleven points from v = 0 to 1.6 make the stem.
            for (int i = 0; i <= 10; i++) ankh(level, c.pos, right, 0, i * 0.16, sc);      // stem
            for (int i = -7; i <= 7; i++) ankh(level, c.pos, right, i * 0.15, 1.6, sc);    // crossbar
            for (int k = 0; k < 18; k++) {                                                   // loop
                double a = k * Math.PI * 2 / 18;
                ankh(level, c.pos, right, Math.cos(a) * 0.6, 2.3 + Math.sin(a) * 0.6, sc);
            }
            // trailing particles
            level.m_8767_(ParticleTypes.f_123755_, c.pos.f_82479_ - c.dir.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_ - c.dir.f_82481_,
                    2, 0.4, 1.0, 0.4, 0.01);
            level.m_8767_(ParticleTypes.f_123745_, c.pos.f_82479_, c.pos.f_82480_ + 1.7, c.pos.f_82481_, 3, 0.2, 0.2, 0.2, 0.02);
            if (c.ticks % 4 == 0)
                level.m_5594_(null, BlockPos.m_274446_(c.pos), SoundEvents.f_11936_, SoundSource.PLAYERS, 1.5f, 0.8f);

            // The box spans ±1.6 horizontally and from 0.5 below to 3.6 above `pos`; it is not
            // rotated with the cross.
            AABB box = new AABB(c.pos.f_82479_ - 1.6, c.pos.f_82480_ - 0.5, c.pos.f_82481_ - 1.6,
                    c.pos.f_82479_ + 1.6, c.pos.f_82480_ + 3.6, c.pos.f_82481_ + 1.6);
            abilityDamage = true;
            try {
                // The filter combines `validTarget` with the per-cross hit set, so victims struck
                // on earlier ticks are skipped.
                for (LivingEntity victim : level.m_6443_(LivingEntity.class, box,
                        t -> validTarget(owner, t) && !c.hit.contains(t.m_20148_()))) {
                    // Recorded before the damage call, so a victim that stays inside on later
                    // ticks is not hit again by this cross.
                    c.hit.add(victim.m_20148_());
                    victim.f_19802_ = 0;
                    victim.m_6469_(level.m_269111_().m_269075_(owner), 9f);
                    victim.m_20254_(6);                 // the cross burns on contact
                    Vec3 vc = victim.m_20191_().m_82399_();
                    level.m_8767_(ParticleTypes.f_123813_, vc.f_82479_, vc.f_82480_, vc.f_82481_, 2, 0.3, 0.3, 0.3, 0);
                    level.m_8767_(ParticleTypes.f_123744_, vc.f_82479_, vc.f_82480_, vc.f_82481_, 25, 0.5, 0.6, 0.5, 0.15);
                    level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.4f);
                    // Launch along the cross's direction at 0.8 with 0.4 lift, replacing the
                    // victim's velocity.
                    victim.m_20334_(c.dir.f_82479_ * 0.8, 0.4, c.dir.f_82481_ * 0.8);
                    victim.f_19864_ = true;
                }
            } finally {
                abilityDamage = false;
            }
        }
    }

    // ---------------------------- EMERALD SPLASH ----------------------------

    private static boolean emeraldSplash(ServerPlayer p, StandEntity stand) {
        // Fires sixteen emerald projectiles at speed 2.6 with random spread. It always succeeds.
        Level level = p.m_9236_();
        // Each emerald gets its own random pitch and yaw offset, so the burst differs on every
        // cast.
        for (int i = 0; i < 16; i++) {
            EmeraldEntity em = new EmeraldEntity(ModEntities.EMERALD.get(), p, level);
            em.m_37446_(new ItemStack(Items.f_42616_));
            // Pitch offset is within ±7 degrees and yaw within ±10 degrees of the player's aim.
            em.m_37251_(p, p.m_146909_() + (p.m_217043_().m_188501_() - 0.5f) * 14,
                    p.m_146908_() + (p.m_217043_().m_188501_() - 0.5f) * 20, 0, 2.6f, 0.4f);
            level.m_7967_(em);
        }
        level.m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(), SoundSource.PLAYERS, 1.2f, 1.4f);
        pose(stand, 1, 10);
        swing(stand);
        return true;
    }

    // ---------------------------- CONTROL ----------------------------



    private static boolean startControl(ServerPlayer p, StandEntity stand) {
        // Only mobs qualify, up to 30 blocks; aiming at a non-mob reports mobs_only with no
        // cooldown.
        Entity t = aimedEntity(p, 30, e -> e instanceof Mob && e.m_6084_() && !(e instanceof StandEntity));
        if (!(t instanceof Mob m)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.mobs_only"), true);
            return false;
        }
        // Ends the owner's previous puppet first, so its mob gets its flags back before a new one
        // is taken.
        endPuppet(p.m_20194_(), p.m_20148_());
        // The mob's flags are captured here, before m_21557_(true) below changes them, so that unfreeze can
        // restore them later. The same values are also written into the mob's persistent data.
        boolean noAi = savedFlag(m, "jojo_frozen_noai", m.m_21525_());
        boolean noGrav = savedFlag(m, "jojo_frozen_nograv", m.m_20068_());
        // Stored before the flags change, so the Puppet holds the values `endPuppet` must restore.
        PUPPETS.put(p.m_20148_(), new Puppet(m.m_20148_(), noAi, noGrav));
        CompoundTag nbt = m.getPersistentData();
        nbt.m_128379_("jojo_frozen", true);
        nbt.m_128379_("jojo_frozen_noai", noAi);
        nbt.m_128379_("jojo_frozen_nograv", noGrav);
        // After this the mob does nothing on its own; `tickPuppets` drives its velocity and
        // rotation instead.
        m.m_21557_(true);
        // The file elsewhere clears a mob's target with m_6710_(null); here that is combined with
        // stopping navigation, so the mob has no goal left.
        m.m_6710_(null);
        m.m_21573_().m_26573_();
        ServerLevel level = p.m_284548_();
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), m.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(0.2f, 0.9f, 0.45f), 1.3f));
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.0f, 1.5f);
        // The stand holds pose 5 for 200 ticks, matching the puppet's duration.
        pose(stand, 5, 200);
        return true;
    }

    /**
     * Removes the entry first, then searches every loaded level for the mob and restores the flags
     * captured when control began. With a null server the entry is gone but the mob keeps its
     * jojo_frozen flags, which `restoreIfStale` can clear later.
     */
    private static void endPuppet(net.minecraft.server.MinecraftServer server, UUID owner) {
        Puppet pp = PUPPETS.remove(owner);
        // Also covers calls for owners who never had a puppet, as `startControl` does before every
        // new one.
        if (pp == null || server == null) return;
        // The mob may be in any level by now, so every level is searched.
        for (ServerLevel l : server.m_129785_()) {
            Entity e = l.m_8791_(pp.target);
            if (e != null) {
                unfreeze(e, pp.noAi, pp.noGravity);
            }
        }
    }

    /**
     * Iterates a copy of the keys, because `endPuppet` removes entries inside the loop. The mob is
     * looked up only in the owner's current level, so one in another level ends control.
     */
    private static void tickPuppets(net.minecraft.server.MinecraftServer server) {
        // Copying the key set avoids modifying PUPPETS while iterating it.
        for (UUID ownerId : new ArrayList<>(PUPPETS.keySet())) {
            Puppet pp = PUPPETS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            Entity t = owner == null ? null : owner.m_284548_().m_8791_(pp.target);
            Mob m = t instanceof Mob mob ? mob : null;
            pp.ticks--;
            // `ticks` is decremented before the check, so 200 gives 199 ticks of control.
            if (owner == null || !owner.m_6084_() || m == null || !m.m_6084_() || pp.ticks <= 0) {
                endPuppet(server, ownerId);   // unfreezes + clears UUID
                continue;
            }
            // The mob copies the owner's horizontal velocity, so it moves as the owner walks.
            Vec3 od = owner.m_20184_();   // the body still walks
            double y = m.m_20184_().f_82480_;
            // When the owner rises faster than 0.3 per tick and the mob is on the ground, the mob
            // gets a vertical speed of 0.42. Otherwise it keeps its own vertical speed.
            if (od.f_82480_ > 0.3 && m.m_20096_()) y = 0.42;        // jump/scaffold on demand
            m.m_20334_(od.f_82479_, y, od.f_82481_);
            m.m_146922_(owner.m_146908_());
            m.f_20883_ = owner.m_146908_();
            m.m_5616_(owner.m_6080_());
            m.m_146926_(owner.m_146909_());
            ServerLevel level = owner.m_284548_();
            // when the owner swings, the puppet attacks whatever is nearest to it
            if (pp.attackCd > 0) pp.attackCd--;
            else if (owner.f_20911_) {
                // The victim is the living entity nearest the mob, other than the mob, the owner
                // or a stand, within the mob's box grown by 2.5, chosen by squared distance.
                LivingEntity victim = null;
                double best = Double.MAX_VALUE;
                for (LivingEntity c : level.m_6443_(LivingEntity.class,
                        m.m_20191_().m_82400_(2.5),
                        c -> c != m && c != owner && !(c instanceof StandEntity) && c.m_6084_())) {
                    double d = c.m_20280_(m);
                    if (d < best) { best = d; victim = c; }
                }
                if (victim != null) {
                    // A mob with the f_22281_ attribute uses its own attack on the victim; others
                    // deal a flat 3 from a source built from the mob itself.
                    if (m.m_21204_().m_22171_(Attributes.f_22281_))
                        m.m_7327_(victim);          // the puppet's own melee attack
                    else victim.m_6469_(level.m_269111_().m_269333_(m), 3f);
                    m.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                    // A 12-tick pause starts only after an actual attack; a swing with nobody near
                    // costs nothing.
                    pp.attackCd = 12;
                }
            }
            // Refreshed for 5 ticks each tick, so the stand keeps pose 5 while control lasts.
            pose(StandManager.get(owner), 5, 5);
            // The tether line is drawn every other tick; the mob's particles are drawn every tick.
            if (pp.ticks % 2 == 0)
                line(level, owner.m_146892_().m_82520_(0, -0.3, 0), m.m_20191_().m_82399_(),
                        new DustParticleOptions(new Vector3f(0.2f, 0.9f, 0.45f), 1.0f));
            level.m_8767_(ParticleTypes.f_123748_, m.m_20185_(), m.m_20186_() + m.m_20206_() * 0.5, m.m_20189_(),
                    2, 0.4, m.m_20206_() * 0.4, 0.4, 0);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.2f, 1.0f, 0.45f), 1.2f),
                    m.m_20185_(), m.m_20186_() + m.m_20206_() + 0.3, m.m_20189_(), 2, 0.2, 0.1, 0.2, 0);
        }
    }

    // ---------------------------- ARMOR ----------------------------

    private static boolean toggleArmor(ServerPlayer p, StandEntity stand) {
        // Always succeeds. The flag is read and inverted, so two uses return to the starting
        // state.
        boolean wasArmored = StandData.isArmored(p);
        // The armored flag also drives `baseDamage` (×2 armored, ×0.7 bare), the barrage interval,
        // the halved cooldown in `use`, and whether `afterimages` may run.
        StandData.setArmored(p, !wasArmored);
        // A null stand still flips the stored flag; only the visuals need the entity.
        if (stand != null) {
            stand.setArmoredFlag(!wasArmored);
            // a burst of particles where the armor unfolds/folds
            ServerLevel level = p.m_284548_();
            level.m_8767_(ParticleTypes.f_123797_, stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(),
                    30, 0.5, 0.8, 0.5, 0.2);
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42416_)),
                    stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(), 40, 0.5, 0.8, 0.5, 0.25);
            level.m_8767_(ParticleTypes.f_123747_, stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(), 1, 0, 0, 0, 0);
        }
        p.m_284548_().m_5594_(null, p.m_20183_(),
                wasArmored ? SoundEvents.f_11668_ : SoundEvents.f_11677_,
                SoundSource.PLAYERS, 1.0f, 1.2f);
        p.m_5661_(Component.m_237115_(wasArmored ? "msg.cyletor.armor_off" : "msg.cyletor.armor_on"), true);
        pose(stand, 4, 8);
        return true;
    }

    // ---------------------------- SILVER CHARIOT: AFTERIMAGES ----------------------------

    private static final class Shield {
        /**
         * Counted down in `tickShields`; the shield ends when it reaches 0.
         */
        int ticks = 200; // 10s
        /**
         * UUIDs of the five orbiting Silver Chariot copies; `endShield` searches every loaded
         * level to remove them.
         */
        final List<UUID> clones = new ArrayList<>();
    }

    /**
     * A key here turns on damage reflection in `onShieldHurt` for that player.
     */
    private static final Map<UUID, Shield> SHIELDS = new HashMap<>();

    /**
     * Needs Silver Chariot unarmored. It replaces any previous shield, spawning five StandEntity
     * copies owned by the player in orbit slots 0 to 4 at the player's position and yaw.
     */
    private static boolean afterimages(ServerPlayer p, StandEntity stand) {
        // The armored state blocks afterimages, so the player must toggle armor off first.
        if (StandData.isArmored(p)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.need_unarmored"), true);
            return false;
        }
        // Clears the old shield and its clones before spawning, so repeated use never stacks more
        // than five copies.
        endShield(p.m_20194_(), p.m_20148_());
        ServerLevel level = p.m_284548_();
        Shield sh = new Shield();
        // Each copy gets orbit index i; its movement is left to StandEntity.
        for (int i = 0; i < 5; i++) {
            StandEntity clone = new StandEntity(ModEntities.STAND.get(), level);
            clone.setOwner(p);
            clone.setStandType(StandType.SILVER_CHARIOT);
            clone.setArmoredFlag(false);
            clone.setOrbit(i);
            clone.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);
            level.m_7967_(clone);
            sh.clones.add(clone.m_20148_());
        }
        SHIELDS.put(p.m_20148_(), sh);
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                60, 1.5, 0.8, 1.5, 0.1);
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 1, 0, 0, 0, 0);
        level.m_5594_(null, p.m_20183_(),
                ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.5f, 1.3f);
        p.m_5661_(Component.m_237115_("msg.cyletor.afterimages"), true);
        return true;
    }

    /**
     * Removes the map entry first, so reflection stops even when the server is null and the clones
     * cannot be found.
     */
    private static void endShield(net.minecraft.server.MinecraftServer server, UUID owner) {
        // After this call `onShieldHurt` no longer finds the player in SHIELDS.
        Shield sh = SHIELDS.remove(owner);
        // A null server leaves the clone entities in the world; only the reflection state is gone.
        if (sh == null || server == null) return;
        // For each clone UUID every level is searched, since the copies may have followed into
        // another dimension.
        for (UUID id : sh.clones)
            for (ServerLevel l : server.m_129785_()) {
                Entity e = l.m_8791_(id);
                if (e != null) {
                    e.m_146870_();
                }
            }
    }

    /**
     * A copy of the keys is iterated, because `endShield` removes entries during the loop.
     */
    private static void tickShields(net.minecraft.server.MinecraftServer server) {
        for (UUID ownerId : new ArrayList<>(SHIELDS.keySet())) {
            Shield sh = SHIELDS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // Decremented before the test, so 200 gives 199 ticks of shield.
            sh.ticks--;
            // dead/offline owner OR expired duration both end the shield
            if (owner == null || !owner.m_6084_() || sh.ticks <= 0)
                endShield(server, ownerId);
        }
    }

    /** Reflection hit guard: prevents reflected damage from re-triggering itself. */
    private static boolean reflecting = false;

    /**
     * When a shielded player is hurt by a living attacker other than themselves, the attacker
     * takes twice the damage, e.g. a 5-point hit returns 10. The reflecting flag keeps the
     * reflected hit from starting another round, here or in `onLoversHurt`.
     */
    @SubscribeEvent
    public static void onShieldHurt(LivingHurtEvent event) {
        // A reflected hit on another shielded player returns here, so two shielded players cannot
        // bounce damage back and forth forever.
        if (reflecting) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!SHIELDS.containsKey(victim.m_20148_())) return;
        // Damage with no living source, such as falling or fire, is never reflected.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == victim) return;
        // Raised before the counter-hit and lowered in `finally`, so an exception cannot leave
        // reflection switched off for good.
        reflecting = true;
        try {
            // The counter-hit uses a source built from the shielded player with m_269374_, not the
            // original source.
            attacker.m_6469_(victim.m_9236_().m_269111_().m_269374_(victim), event.getAmount() * 2f);
            if (victim.m_9236_() instanceof ServerLevel sl) {
                Vec3 ac = attacker.m_20191_().m_82399_();
                sl.m_8767_(ParticleTypes.f_123797_, ac.f_82479_, ac.f_82480_, ac.f_82481_, 25, 0.4, 0.5, 0.4, 0.3);
                sl.m_8767_(ParticleTypes.f_123766_, ac.f_82479_, ac.f_82480_, ac.f_82481_, 3, 0.4, 0.3, 0.4, 0);
                sl.m_5594_(null, attacker.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8f, 1.6f);
            }
        } finally {
            reflecting = false;
        }
        // the original hit still lands; only the reflection is added
    }






    /**
     * One memory-disc drain per owner; a new cast replaces the previous target.
     */
    private static final Map<UUID, MemDisc> MEMDISCS = new HashMap<>();


    /**
     * Vortex state: the positions turned to water are listed so `restoreArena` can undo exactly
     * those.
     */
    private static final class Arena {
        final UUID owner; final ResourceKey<Level> dim;
        /**
         * `center` is the player's position at cast time; 200 ticks is ten seconds.
         */
        final Vec3 center; int ticks = 200;
        /**
         * Only positions that were air and got water are recorded.
         */
        final List<BlockPos> water = new ArrayList<>();
        Arena(UUID owner, ResourceKey<Level> dim, Vec3 center) {
            this.owner = owner; this.dim = dim; this.center = center;
        }
    }
    /**
     * A list, so one owner can run several vortexes at once.
     */
    private static final List<Arena> ARENAS = new ArrayList<>();

    /**
     * One control session per owner; `barrageSource`, `hangedGhost` and `setInput` all read it.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * Owner to the one mob currently converted; `tickMinions` steers it and `isMinion` treats it
     * as friendly.
     */
    private static final Map<UUID, Conv> CONVERTS = new HashMap<>();

    /**
     * Owner to the active disguise; a key means the player is hidden and followed by a copy.
     */
    private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

    /**
     * One goo per owner; a new lash replaces the target.
     */
    private static final Map<UUID, Goo> GOOS = new HashMap<>();

    /**
     * One pending behind-strike per owner.
     */
    private static final Map<UUID, Strike> STRIKES = new HashMap<>();

    /**
     * Owners still spraying gasoline; marking happens in `tickGas`.
     */
    private static final Map<UUID, GasJob> GASJOBS = new HashMap<>();
    /** Marked target → owner who sprayed it. */
    private static final Map<UUID, UUID> GASOLINED = new HashMap<>();
    /**
     * Kept beside GASOLINED and removed together with it, so both maps always hold the same
     * victims.
     */
    private static final Map<UUID, Long> GAS_EXPIRY = new HashMap<>(); // victim → game time

    /**
     * Lovers: owner to the entity that takes the owner's damage, read by `onLoversHurt`.
     */
    private static final Map<UUID, Host> HOSTS = new HashMap<>();

    /**
     * Beams, heats and rays are lists, so one owner can have several active at once.
     */
    private static final List<SunBeam> BEAMS = new ArrayList<>();

    /**
     * Each Heat carries its own centre and exposure counts.
     */
    private static final List<Heat> HEATS = new ArrayList<>();

    /**
     * Pending sun rays, each striking a fixed point after its charge.
     */
    private static final List<SunRay> RAYS = new ArrayList<>();

    /**
     * Keyed by the dreamer who created the dream; victims appear only in its origins map.
     */
    private static final Map<UUID, Dream> DREAMS = new HashMap<>();


    /**
     * One ship per owner; `startShip` ends the previous one first.
     */
    private static final Map<UUID, Ship> SHIPS = new HashMap<>();

    // ---------- PRIESTESS: sword form ----------
    private static final Map<UUID, Integer> SWORD_FORM = new HashMap<>();

    /**
     * Owner to the block type chosen with `priestessBlock`, consumed by the next placement of that
     * same block.
     */
    private static final Map<UUID, Pending> PENDING_TRAP = new HashMap<>();
    /**
     * Armed traps from all owners in one list.
     */
    private static final List<Trap> TRAPS = new ArrayList<>();

    /**
     * One pending rewind per owner; a new one replaces the old snapshot.
     */
    private static final Map<UUID, Rewind> REWINDS = new HashMap<>();

    /**
     * Sockets are a list, so an owner can place several.
     */
    private static final List<Socket> SOCKETS = new ArrayList<>();
    /**
     * Keyed by the magnetized entity, not the owner; each Magnet records its owner.
     */
    private static final Map<UUID, Magnet> MAGNETS = new HashMap<>();

    /**
     * One tumor per owner.
     */
    private static final Map<UUID, Tumor> TUMORS = new HashMap<>();

    /**
     * Pending chip conversions, one per owner.
     */
    private static final Map<UUID, Chipping> CHIPPING = new HashMap<>();

    /**
     * Pending doll captures, one per owner.
     */
    private static final Map<UUID, Dolling> DOLLING = new HashMap<>();

    /**
     * One doll soul per owner; `atumSoul` discards the previous body.
     */
    private static final Map<UUID, Soul> SOULS = new HashMap<>();


    /**
     * Teardown for server stop. Puppets, shields, sessions, disguises, dreams and ships go through
     * their end methods, so flags, entities, teams and blocks are restored. The remaining maps are
     * simply cleared.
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
        // Cream is ended only for online players, because `creamEnd` needs the player object to
        // restore flight; the map is cleared afterwards anyway.
        for (UUID id : new ArrayList<>(CREAM.keySet())) {
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            if (sp != null) creamEnd(sp);
        }
        CREAM.clear(); BEAMS.clear(); HEATS.clear(); RAYS.clear();
        // Arenas put their water back before the list is cleared.
        for (Arena a : ARENAS) restoreArena(server, a);
        ARENAS.clear();
    }

    /**
     * Barrage damage per hit before the finisher multiplier in `barrageHit`.
     */
    private static float baseDamage(ServerPlayer owner, StandType type) {
        float d = type.barrageDamage;
        // Example: barrageDamage 3 gives 6 for armored Silver Chariot and 2.1 unarmored; other
        // types use the value unchanged.
        if (type == StandType.SILVER_CHARIOT) d *= StandData.isArmored(owner) ? 2.0F : 0.7F;
        return d;
    }

    /**
     * True for a TamableAnimal whose m_21830_ check passes for this player; used across the file
     * to spare the owner's pets.
     */
    private static boolean isOwnPet(ServerPlayer p, Entity e) {
        return e instanceof TamableAnimal ta && ta.m_21830_(p);
    }

    private static List<LivingEntity> enemiesAround(ServerPlayer p, double radius) {
        // Grows the player's box by `radius`, then keeps valid non-pet targets whose distance is
        // at most `radius`, trimming the box's corners to a sphere.
        return p.m_284548_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(radius),
                e -> validTarget(p, e) && !isOwnPet(p, e) && e.m_20270_(p) <= radius);
    }

    /** Ring of dust that moves out from the victim's face as progress grows. */
    private static void discAnim(ServerLevel level, LivingEntity e, double progress, Vector3f color) {
        // The centre is offset along (sin yaw, -cos yaw) by 0.05 + 0.45 * progress, so 0.275 at
        // progress 0.5 and 0.5 at 1, and sits 0.05 below eye height.
        double yaw = Math.toRadians(e.m_146908_());
        double bx = Math.sin(yaw), bz = -Math.cos(yaw), rx = Math.cos(yaw), rz = Math.sin(yaw);
        // Callers pass stillness progress from 0 to 1; the memory disc always passes 1.
        double out = 0.05 + 0.45 * progress;
        double cx = e.m_20185_() + bx * out, cy = e.m_20188_() - 0.05, cz = e.m_20189_() + bz * out;
        DustParticleOptions dust = new DustParticleOptions(color, 1.0F);
        // Twenty points of radius 0.38 span the sideways axis (cos yaw, sin yaw) and the vertical,
        // so the ring turns with the victim's yaw.
        for (int i = 0; i < 20; i++) {
            double a = i * Math.PI * 2 / 20;
            level.m_8767_(dust, cx + rx * Math.cos(a) * 0.38, cy + Math.sin(a) * 0.38,
                    cz + rz * Math.cos(a) * 0.38, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 1, 0.05, 0.05, 0.05, 0);
    }

    /**
     * Looks up the disc item for the type in ModItems.DISCS.
     */
    private static void giveDisc(ServerPlayer p, StandType type) {
        ItemStack disc = new ItemStack(ModItems.DISCS.get(type).get());
        // If the first call reports failure, the stack is passed to m_36176_ instead.
        if (!p.m_150109_().m_36054_(disc)) p.m_36176_(disc, false);
    }

    /** Per-tick visuals for bodyless Stands; owners that no longer qualify are dropped. */
    private static void tickBodyless(MinecraftServer server) {
        // Iterates `StandManager.bodylessOwners` and drops owners who are offline, dead, without a
        // stand, or whose stand is no longer bodyless.
        for (UUID id : StandManager.bodylessOwners()) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // `StandData.getStand` is called twice in this condition and again below; each call
            // reads the current value.
            if (p == null || !p.m_6084_() || StandData.getStand(p) == null
                    || !StandManager.isBodyless(StandData.getStand(p))) { StandManager.dropBodyless(id); continue; }
            // Visuals run only on even ticks of the player's own counter, halving the particle
            // rate.
            if (p.f_19797_ % 2 != 0) continue;
            StandType vt = StandData.getStand(p);
            // Emperor is bodyless but draws nothing.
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
            // Khnum and Empress stay without any particles.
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
            // Yellow Temperance uses the gold `gooTrail`, stretched forward while its barrage
            // runs.
            if (vt == StandType.YELLOW_TEMPERANCE) { gooTrail(p.m_284548_(), p, BARRAGES.containsKey(id)); continue; }
            // Purple/green spirals at both hands, stretched forward while attacking.
            ServerLevel level = p.m_284548_();
            // Any other bodyless type falls through to the purple and green hand spirals.
            double yaw = Math.toRadians(p.m_146908_());
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
            // Attacking means a barrage or a grapple is running for this owner.
            boolean attacking = BARRAGES.containsKey(id) || GRAPPLES.containsKey(id);
            // `side` takes -1 and +1, placing the two hands 0.4 to either side and 0.3 ahead.
            for (int side = -1; side <= 1; side += 2) {
                double hx = p.m_20185_() + rx * 0.4 * side + fx * 0.3, hz = p.m_20189_() + rz * 0.4 * side + fz * 0.3;
                for (int i = 0; i < 3; i++) {
                    // Each of the three points has its own phase (tick * 0.5 + i * 2.1 + side) and
                    // climbs within a 0.6-block band that wraps.
                    double t = p.f_19797_ * 0.5 + i * 2.1 + side;
                    Vector3f c = (i % 2 == 0) ? new Vector3f(0.55F, 0.2F, 0.8F)
                            : new Vector3f(0.3F, 0.85F, 0.3F);
                    level.m_8767_(new DustParticleOptions(c, 1.0F),
                            hx + Math.cos(t) * 0.15, p.m_20186_() + 0.75 + (p.f_19797_ * 0.04 + i * 0.27) % 0.6,
                            hz + Math.sin(t) * 0.15, 1, 0, 0, 0, 0);
                }
                // While attacking, six more points reach 0.5 to 3.5 blocks forward from each hand
                // with a sideways wobble of ±0.2.
                if (attacking) {
                    for (int k = 0; k < 6; k++) {
                        // len steps by 0.6: 0.5, 1.1, 1.7, 2.3, 2.9, 3.5.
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

    /**
     * Tower of Gray job. Kind 0 is the barrage slot (60 ticks, a hit every 4). Kind 1 comes from
     * BEETLE_SIT (200 ticks, a hit and slowness every 10). Kind 2 is the frenzy (80 ticks, every
     * other tick).
     */
    private static final class BeetleJob {
        /**
         * Only the value 2 is tested by name; 0 and 1 are told apart in `tickBeetles`.
         */
        final int kind; // 2 = frenzy over all nearby enemies
        final UUID target;
        /**
         * `idx` rotates through the enemy list in frenzy mode; the other kinds leave it at 0.
         */
        int ticks; int idx;
        BeetleJob(int kind, UUID target, int ticks) { this.kind = kind; this.target = target; this.ticks = ticks; }
    }
    /**
     * One job per owner; starting another replaces the running one.
     */
    private static final Map<UUID, BeetleJob> BEETLES = new HashMap<>();

    /** Picks the aimed enemy, or else the nearest one within 15 blocks, and starts a beetle job on it. */
    private static boolean beetleAttack(ServerPlayer p, StandEntity stand, int kind) {
        // A null stand fails before aiming, with no message and no cooldown.
        if (stand == null) return false;
        LivingEntity t = null;
        // The aimed enemy within 30 blocks wins; the nearest search below runs only when nothing
        // is aimed.
        Entity aimed = aimedEntity(p, 30, e -> validTarget(p, e) && !isOwnPet(p, e));
        if (aimed instanceof LivingEntity le) t = le;
        if (t == null) {
            // Compared against squared distances, so 225 limits the fallback to 15 blocks.
            double best = 225;
            for (LivingEntity e : enemiesAround(p, 15)) {
                double d = e.m_20280_(p);
                if (d < best) { best = d; t = e; }
            }
        }
        if (t == null) { p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true); return false; }
        // Kind 0 lasts 60 ticks, any other kind 200; a new job replaces the owner's current one.
        BEETLES.put(p.m_20148_(), new BeetleJob(kind, t.m_20148_(), kind == 0 ? 60 : 200));
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(),
                SoundSource.PLAYERS, 1.2F, 1.6F);
        return true;
    }

    /**
     * Only checks that an enemy exists within 20 blocks; `tickBeetles` picks targets afresh every
     * other tick.
     */
    private static boolean beetleFrenzy(ServerPlayer p, StandEntity stand) {
        if (stand == null) return false;
        if (enemiesAround(p, 20).isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        // No fixed target: the list is rebuilt each time the frenzy strikes.
        BEETLES.put(p.m_20148_(), new BeetleJob(2, null, 80));
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.BARRAGE_START.get(),
                SoundSource.PLAYERS, 1.2F, 1.5F);
        return true;
    }

    /**
     * Damages, sparks and swings the stand. With `tether`, a line from the stand to the target
     * marks the hit; only the frenzy asks for it.
     */
    private static void beetleHit(ServerLevel level, ServerPlayer owner, StandEntity stand,
                                  LivingEntity t, float dmg, boolean tether) {
        // The stand's hit is flagged as ability damage while the hurt call runs.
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
        // The line starts 0.3 above the stand's feet.
        if (tether) line(level, stand.m_20182_().m_82520_(0, 0.3, 0), c,
                new DustParticleOptions(new Vector3f(0.25F, 0.1F, 0.35F), 1.0F));
        stand.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * Jobs end when the owner is gone or dead or has no summoned stand, when time is up, or when
     * the target or enemy list is gone. All of these except the first clear the stand's focus.
     */
    private static void tickBeetles(MinecraftServer server) {
        for (UUID id : new ArrayList<>(BEETLES.keySet())) {
            BeetleJob j = BEETLES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            StandEntity stand = owner == null ? null : StandManager.get(owner);
            // Here the stand may be null, so the focus cannot be cleared; the entry is just
            // removed.
            if (owner == null || !owner.m_6084_() || stand == null) { BEETLES.remove(id); continue; }
            ServerLevel level = owner.m_284548_();
            j.ticks--;
            boolean done = j.ticks <= 0;
            // Frenzy branch: the stand is focused with no target and keeps its attack pose.
            if (j.kind == 2) {
                // Frenzy: every other tick, hit the next enemy in the surrounding list.
                stand.focus(null, 3, 2);
                pose(stand, 1, 4);
                // Every other remaining tick, i.e. 40 strikes over the 80-tick job.
                if (j.ticks % 2 == 0) {
                    List<LivingEntity> list = enemiesAround(owner, 20);
                    if (list.isEmpty()) done = true;
                    else {
                        // `idx` keeps growing and is taken modulo the current list size. With
                        // three enemies the strikes go 0, 1, 2, 0, ..., and the cycle adapts when
                        // the list changes.
                        LivingEntity t = list.get(j.idx++ % list.size());
                        stand.m_6027_(t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_());
                        beetleHit(level, owner, stand, t, 1.2F, true);
                    }
                }
            } else {
                Entity te = level.m_8791_(j.target);
                LivingEntity t = te instanceof LivingEntity le ? le : null;
                // A dead or missing target ends the job on this tick.
                if (t == null || !t.m_6084_()) done = true;
                else {
                    // Kind 0 and kind 1 use different focus modes for the same target.
                    stand.focus(t.m_20148_(), 5, j.kind == 0 ? 0 : 1);
                    pose(stand, 1, 5);
                    // Kind 0 strikes on multiples of 4 remaining ticks; the last one, at 0, deals
                    // double `barrageDamage`.
                    if (j.kind == 0 && j.ticks % 4 == 0) {
                        beetleHit(level, owner, stand, t,
                                StandType.TOWER_OF_GRAY.barrageDamage * (j.ticks <= 0 ? 2.0F : 1.0F), false);
                    } else if (j.kind == 1 && j.ticks % 10 == 0) {
                        beetleHit(level, owner, stand, t, 1.5F, false);
                        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
                    }
                }
            }
            if (done) { stand.clearFocus(); BEETLES.remove(id); }
        }
    }

    // ---- Stand stealing: the victim has to stand still long enough ----

    private static final class Steal {
        /**
         * `ticks` gives 300 ticks, 15 seconds, to finish the steal.
         */
        final UUID target; int ticks = 300;
        /**
         * `still` counts consecutive ticks in which the victim moved less than 0.03 blocks; `last`
         * is the previous position.
         */
        int still = 0; Vec3 last;
        Steal(UUID target, Vec3 last) { this.target = target; this.last = last; }
    }
    /**
     * One steal per owner.
     */
    private static final Map<UUID, Steal> STEALS = new HashMap<>();

    private static boolean startSteal(ServerPlayer p, StandEntity stand) {
        // Aims up to 12 blocks at another live player for whom m_5833_ is false.
        Entity e = aimedEntity(p, 12, t -> t instanceof ServerPlayer sp
                && sp != p && sp.m_6084_() && !sp.m_5833_());
        if (e instanceof ServerPlayer victim) {
            // A player without a stand fails with its own message and no cooldown.
            if (StandData.getStand(victim) == null) {
                p.m_5661_(Component.m_237115_("msg.cyletor.steal_no_stand"), true);
                return false;
            }
            // The victim's position now is the first reference for stillness.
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
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(STEALS.keySet())) {
            Steal s = STEALS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            ServerPlayer victim = server.m_6846_().m_11259_(s.target);
            // Cancels if either player is gone or dead, they are in different levels or more than
            // 16 apart, or the victim no longer has a stand.
            if (owner == null || !owner.m_6084_() || victim == null || !victim.m_6084_()
                    || victim.m_9236_() != owner.m_9236_() || owner.m_20270_(victim) > 16
                    || StandData.getStand(victim) == null) { STEALS.remove(id); continue; }
            s.ticks--;
            Vec3 pos = victim.m_20182_();
            // 0.0009 is 0.03 squared. Any larger move resets `still` to 0, so the victim must
            // stand still without a break.
            if (pos.m_82557_(s.last) < 0.0009) s.still++; else s.still = 0;
            s.last = pos;
            ServerLevel level = owner.m_284548_();
            // The disc ring moves out as `still`/100 grows, e.g. 50 still ticks show it half out.
            discAnim(level, victim, Math.min(1.0, s.still / 100.0), new Vector3f(1.0F, 1.0F, 1.0F));
            // 100 consecutive still ticks, five seconds, complete the steal.
            if (s.still >= 100) { completeSteal(level, owner, victim); STEALS.remove(id); continue; }
            // The deadline applies even if the victim was still for part of the time.
            if (s.ticks <= 0) {
                owner.m_5661_(Component.m_237115_("msg.cyletor.steal_fail"), true);
                STEALS.remove(id);
            }
        }
    }





    /**
     * Players whose teleport is driven by the dream code. `cleanup` returns early for them, so
     * state survives any call made during these teleports.
     */
    private static final Set<UUID> DREAM_TP = new HashSet<>();




    /** Moves the victim's Stand onto a disc in the owner's hands. */
    private static void completeSteal(ServerLevel level, ServerPlayer owner, ServerPlayer victim) {
        // Reads the stand again and returns if the victim has already lost it.
        StandType type = StandData.getStand(victim);
        if (type == null) return;
        // The victim's stand is unsummoned and cleared before the owner gets the disc, so
        // afterwards the stand exists only as that item.
        StandManager.unsummon(victim);
        StandData.setStand(victim, null);
        StandData.sync(victim);
        // The owner receives the disc even if their inventory is full, through `giveDisc`'s
        // fallback.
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
        /**
         * 200 ticks is ten seconds of drain.
         */
        int ticks = 200;

        MemDisc(UUID target) {
            this.target = target;
        }
    }


    private static boolean startMemoryDisc(ServerPlayer p, StandEntity stand) {
        // Aims 15 blocks at a valid non-pet target.
        Entity e = aimedEntity(p, 15, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity le) {
            MEMDISCS.put(p.m_20148_(), new MemDisc(le.m_20148_()));
            // Slowness at amplifier 5 for 200 ticks is applied at once; the tick refresh keeps it
            // going.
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
        // Ends when the owner is offline, the target is gone or dead, or 200 ticks pass.
        for (java.util.UUID id : new java.util.ArrayList<>(MEMDISCS.keySet())) {
            MemDisc m = MEMDISCS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            Entity te = owner == null ? null : owner.m_284548_().m_8791_(m.target);
            LivingEntity t = te instanceof LivingEntity le ? le : null;
            m.ticks--;
            // The owner's own death is not part of this condition; only being offline ends it.
            if (owner == null || t == null || !t.m_6084_() || m.ticks <= 0) {
                MEMDISCS.remove(id);
                continue;
            }
            // Every 20 ticks a 40-tick slowness at amplifier 5 is reapplied.
            if (m.ticks % 20 == 0)
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 5));
            discAnim(owner.m_284548_(), t, 1.0, new Vector3f(0.5f, 0.7f, 1.0f));
        }
    }

    private static boolean discSelf(ServerPlayer p) {
        // Turns the player's own stand into a disc item; it fails only when there is no stand.
        StandType t = StandData.getStand(p);
        if (t == null) return false;
        // The stand entity is removed before the data is cleared.
        StandManager.unsummon(p);
        StandData.setStand(p, null);
        giveDisc(p, t);
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20188_(), p.m_20189_(), 30, 0.4, 0.4, 0.4, 0.15);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1.2f, 1.2f);
        p.m_5661_(Component.m_237115_("msg.cyletor.disc_self"), true);
        return true;
    }

    private static void shootArrow(ServerPlayer p) {
        // Not an ability slot: this uses the stand arrow item's own cooldown rather than stand
        // cooldowns.
        net.minecraft.world.item.Item arrowItem = ModItems.STAND_ARROW.get();
        // While the item cooldown runs, the key does nothing, silently.
        if (p.m_36335_().m_41519_(arrowItem)) return;
        // `creative` skips both the arrow requirement and its consumption.
        boolean creative = p.m_150110_().f_35937_;
        ItemStack found = null;
        // Searches the main inventory list only; the first matching stack is used.
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (s.m_150930_(arrowItem)) { found = s; break; }
        }
        if (found == null && !creative) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_arrow"), true);
            return;
        }
        // Only that first stack loses one arrow.
        if (found != null && !creative) found.m_41774_(1);
        Level level = p.m_9236_();
        StandArrowEntity arrow = new StandArrowEntity(ModEntities.ARROW_SHOT.get(), p, level);
        arrow.m_37251_(p, p.m_146909_(), p.m_146908_(), 0.0f, 2.8f, 0.4f);
        level.m_7967_(arrow);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // A 20-tick item cooldown between shots.
        p.m_36335_().m_41524_(arrowItem, 20);
    }

    private static void activateHamon(ServerPlayer p) {
        // Three gates in order: no Hamon gives a message, already active returns silently, and an
        // unready Hamon gives the cooldown message.
        if (!StandData.hasHamon(p)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_hamon"), true);
            return;
        }
        // Re-pressing while active neither restarts nor extends Hamon.
        if (StandData.hamonActive(p)) return;
        if (!StandData.hamonReady(p)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.hamon_cd"), true);
            return;
        }
        // Both durations pass to `StandData.startHamon`; the flag and sync follow.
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
        /**
         * 80 ticks of growing shell before the hold.
         */
        int ticks = 80;

        BarnJob(UUID target) {
            this.target = target;
        }
    }


    /** Scatters shell particles around the entity's sides. */
    private static void barnacleCluster(ServerLevel level, Entity e, int count) {
        // Every particle uses the same block's shell look.
        BlockParticleOption shell = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50379_.m_49966_());
        for (int i = 0; i < count; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Particles sit on a circle of 0.55 times the entity's width from m_20205_, at random
            // angles and random heights over the body.
            double r = e.m_20205_() * 0.55;
            level.m_8767_(shell, e.m_20185_() + Math.cos(a) * r,
                e.m_20186_() + level.f_46441_.m_188500_() * e.m_20206_(), e.m_20189_() + Math.sin(a) * r, 1, 0.05,
                0.05, 0.05, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123795_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 2, 0.3,
            0.4, 0.3, 0.02);
    }

    private static void barnacleEffects(ServerLevel level, Entity e) {
        // Used for style-1 binds: a dense cluster of 10 every tick.
        barnacleCluster(level, e, 10);
        // The sound follows the held entity's own tick counter, not the stop's.
        if (e.f_19797_ % 20 == 0)
            level.m_5594_(null, e.m_20183_(), SoundEvents.f_12534_, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    private static boolean startBarnacles(ServerPlayer p, StandEntity stand) {
        // Aims 25 blocks at a valid non-pet target.
        Entity e = aimedEntity(p, 25, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            BARNACLES.put(p.m_20148_(), new BarnJob(target.m_20148_()));
            // Slowness at amplifier 3 for 90 ticks outlasts the 80-tick growth.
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
        // A copy of the keys, since jobs are removed during the loop.
        for (UUID id : new ArrayList<>(BARNACLES.keySet())) {
            BarnJob b = BARNACLES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            Entity te = owner == null ? null : owner.m_284548_().m_8791_(b.target);
            LivingEntity t = te instanceof LivingEntity le ? le : null;
            // The owner's death does not end the job; only going offline or the target dying does.
            if (owner == null || t == null || !t.m_6084_()) {
                BARNACLES.remove(id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            // The shell density is 1 + (1 - ticks/80) * 8: 1 particle at the start, 5 at 40 ticks
            // left and 9 at the end.
            b.ticks--;
            // The shell grows denser as the timer runs out.
            barnacleCluster(level, t, 1 + (int) ((1.0 - b.ticks / 80.0) * 8.0));
            // Every 20 ticks a 30-tick slowness at amplifier 3 is reapplied.
            if (b.ticks % 20 == 0)
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3));
            // When the count reaches 0 the target becomes a 100-tick style-1 bind owned by the
            // same player, which `tickTimeStops` ends like any other.
            if (b.ticks <= 0) {
                // Fully covered: bind the target in place.
                TimeStop ts = new TimeStop(id, level.m_46472_(), 100);
                // Being a bind, it sends no packets and plays no end sound.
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



    /** Floods the air around the player with water for a while. */
    private static boolean startVortex(ServerPlayer p, StandEntity stand) {
        // Fills air with water from -10 to +9 on x and z and -1 to +4 in height around the
        // player's block, recording each changed position. It never fails.
        ServerLevel level = p.m_284548_();
        Arena a = new Arena(p.m_20148_(), level.m_46472_(), p.m_20182_());
        BlockPos o = p.m_20183_();
        // A 20 × 20 × 6 block volume, up to 2400 blocks.
        for (int dx = -10; dx < 10; dx++) {
            for (int dz = -10; dz < 10; dz++) {
                for (int dy = -1; dy <= 4; dy++) {
                    BlockPos pos = o.m_7918_(dx, dy, dz);
                    // Unloaded positions and any non-air block are left untouched, so existing
                    // blocks are never replaced.
                    if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_()) {
                        level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3);
                        a.water.add(pos);
                    }
                }
            }
        }
        ARENAS.add(a);
        // Two effects last 240 ticks, longer than the arena's 200.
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
        // A level that is no longer loaded leaves the water in place.
        ServerLevel level = server.m_129880_(a.dim);
        if (level == null) return;
        // Only recorded positions are considered.
        for (BlockPos pos : a.water) {
            // A position turns back to air only if it is still water and the fluid check passes;
            // anything placed there since is kept.
            if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(Blocks.f_49990_) && level.m_6425_(pos).m_76170_())
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        level.m_5594_(null, BlockPos.m_274446_(a.center), SoundEvents.f_11917_, SoundSource.PLAYERS, 2.0f, 0.6f);
    }

    private static void tickArenas(MinecraftServer server) {
        // Iterator removal allows ending arenas inside the loop.
        Iterator<Arena> it = ARENAS.iterator();
        while (it.hasNext()) {
            Arena a = it.next();
            ServerLevel level = server.m_129880_(a.dim);
            // An unloaded level drops the arena without restoring its water.
            if (level == null) {
                it.remove();
                continue;
            }
            // At 0 the water is removed and the arena ends.
            a.ticks--;
            if (a.ticks <= 0) {
                restoreArena(server, a);
                it.remove();
                continue;
            }
            Vec3 c = a.center;
            // `t` grows 0.25 per tick and rotates the spirals.
            double t = (200 - a.ticks) * 0.25;
            ItemParticleOption scale = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42695_));
            // Three spiral arms widening upwards.
            for (int arm = 0; arm < 3; arm++) {
                // Three arms 2.094 radians (120 degrees) apart, with 14 points each.
                for (int k = 0; k < 14; k++) {
                    double h = k * 0.4;
                    // Each step up adds 0.8 radians of twist on top of the arm and time offsets.
                    double ang = t + arm * 2.094 + h * 0.8;
                    // The radius grows with height: the top point is 5.2 up at a radius of 2 + 5.2
                    // * 1.3 = 8.76.
                    double r = 2.0 + h * 1.3;
                    level.m_8767_(scale, c.f_82479_ + Math.cos(ang) * r, c.f_82480_ + h, c.f_82481_ + Math.sin(ang) * r,
                        1, 0, 0, 0, 0);
                }
            }
            // Every 4 ticks a wide burst fills the area.
            if (a.ticks % 4 == 0)
                level.m_8767_(ParticleTypes.f_123774_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 12, 8.0, 1.5, 8.0, 0.1);
            if (a.ticks % 20 == 0)
                level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11768_, SoundSource.PLAYERS, 2.0f, 0.8f);
            // The owner may be offline; the box filter then excludes nobody by ownership.
            ServerPlayer owner = server.m_6846_().m_11259_(a.owner);
            // The box is 20 × 7 × 20 around the centre.
            AABB box = new AABB(c.f_82479_ - 10.0, c.f_82480_ - 1.0, c.f_82481_ - 10.0, c.f_82479_ + 10.0,
                c.f_82480_ + 6.0, c.f_82481_ + 10.0);
            // Every 10 ticks the swirl also deals damage.
            boolean hitTick = a.ticks % 10 == 0;
            // Affects every living non-stand entity except the owner and, while the owner is
            // online, their pets.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                    && (owner == null || !isOwnPet(owner, x)))) {
                // Swirl around the center while being drawn slightly inwards.
                Vec3 to = c.m_82546_(e.m_20182_());
                // The horizontal tangent (-z, 0.05, x) of the vector to the centre, normalised and
                // scaled to 0.35.
                Vec3 tangent = new Vec3(-to.f_82481_, 0.05, to.f_82479_).m_82541_().m_82490_(0.35);
                // New velocity keeps half the old one, adds the tangent and adds 2% of the vector
                // to the centre. An entity 10 blocks out gets an inward pull of 0.2.
                e.m_20256_(e.m_20184_().m_82490_(0.5).m_82549_(tangent).m_82549_(to.m_82490_(0.02)));
                e.f_19864_ = true;
                // Two damage credited to the owner while online, otherwise from a source not tied
                // to anyone.
                if (hitTick) {
                    e.f_19802_ = 0;
                    e.m_6469_(owner != null ? level.m_269111_().m_269075_(owner) : level.m_269111_().m_269425_(), 2.0f);
                    level.m_8767_(scale, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 10, 0.3, 0.4,
                        0.3, 0.15);
                }
            }
        }
    }

    /**
     * Who was involved and the game time of the hit.
     */
    private record Stamp(UUID id, long time) {}

    /**
     * Victim player to their latest living attacker.
     */
    private static final Map<UUID, Stamp> LAST_HIT_BY = new HashMap<>();
    /**
     * Attacking player to the entity they last hurt.
     */
    private static final Map<UUID, Stamp> LAST_HIT = new HashMap<>();

    /** Remembers who last hit each player and whom each player last hit. */
    @SubscribeEvent
    public static void onTrackHurt(LivingHurtEvent event) {
        // Two separate records feed `homingTarget`. A player hurt by a living attacker updates
        // LAST_HIT_BY, and a player who hurt anything updates LAST_HIT. Both simply overwrite the
        // previous stamp.
        if (event.getEntity() instanceof ServerPlayer victim
            && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != victim) {
            LAST_HIT_BY.put(victim.m_20148_(), new Stamp(attacker.m_20148_(), victim.m_9236_().m_46467_()));
        }
        // Any victim counts here, mobs included; only self-damage is excluded.
        if (event.getSource().m_7639_() instanceof ServerPlayer p && event.getEntity() != p) {
            LAST_HIT.put(p.m_20148_(), new Stamp(event.getEntity().m_20148_(), p.m_9236_().m_46467_()));
        }
    }

    /**
     * Ends per-player states that should not outlive the player: session, disguise, gas spraying,
     * lovers host, water armor, sword form, Cream, and a dream they own.
     */
    public static void cleanup(ServerPlayer p) {
        // Skipped entirely during a dream teleport, so being pulled in or out keeps these states.
        if (DREAM_TP.contains(p.m_20148_())) return;
        MinecraftServer server = p.m_20194_();
        endSession(server, p.m_20148_());
        endDisguise(server, p.m_20148_());
        GASJOBS.remove(p.m_20148_());
        HOSTS.remove(p.m_20148_());
        WATER_ARMOR.remove(p.m_20148_());
        SWORD_FORM.remove(p.m_20148_());
        if (CREAM.containsKey(p.m_20148_())) creamEnd(p);
        if (DREAMS.containsKey(p.m_20148_())) endDream(server, p.m_20148_());
    }

    /** The most recent combat partner within the last minute, if still alive and near. */
    private static LivingEntity homingTarget(ServerPlayer p) {
        // Either stamp may be missing.
        Stamp a = LAST_HIT_BY.get(p.m_20148_());
        Stamp b = LAST_HIT.get(p.m_20148_());
        // The newer of the two wins; a tie goes to the attacker.
        Stamp best = a == null ? b : b == null ? a : a.time() >= b.time() ? a : b;
        // Must be at most 1200 game ticks old, one minute.
        if (best != null && p.m_9236_().m_46467_() - best.time() <= 1200L) {
            Entity e = p.m_284548_().m_8791_(best.id());
            // The entity must be in the player's current level, alive and within 64 blocks.
            return e instanceof LivingEntity le && le.m_6084_() && le.m_20270_(p) < 64.0f ? le : null;
        }
        return null;
    }

    /** Fires a bullet that homes on the latest combat partner, if there is one. */
    private static void fireBullet(ServerPlayer p) {
        // Used by Emperor barrages in place of a punch.
        ServerLevel level = p.m_284548_();
        com.cyletor.entity.BulletEntity b = new com.cyletor.entity.BulletEntity(
            com.cyletor.registry.ModEntities.BULLET.get(), p, level);
        b.m_37446_(new ItemStack(net.minecraft.world.item.Items.f_42749_));
        // Homing is set only when `homingTarget` finds someone.
        LivingEntity ht = homingTarget(p);
        if (ht != null) b.setHoming(ht.m_20148_());
        // Otherwise the bullet flies along the look at speed 2.4 and inaccuracy 1.5.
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



    // ------------------------------------------------------------------
    // Session state
    // ------------------------------------------------------------------

    private static final class Session {
        final UUID anchor;      // hidden armor stand the owner rides
        final UUID controlled;  // the stand entity or the victim player
        final int kind;         // 0 stand entity, 1 body
        final double range;     // max distance from the start position
        final Vec3 origin;
        /**
         * Pre-decremented in `tickSessions`. Judgement's Integer.MAX_VALUE would take about 1242
         * days of ticks to run out.
         */
        int ticks;
        boolean lastSwing;

        Session(UUID anchor, UUID controlled, int kind, double range, Vec3 origin, int ticks) {
            this.anchor = anchor;
            this.controlled = controlled;
            this.kind = kind;
            this.range = range;
            this.origin = origin;
            this.ticks = ticks;
        }
    }

    /**
     * Latest client input per session owner. Slots 0 and 1 hold clamped axes, slot 2 is 1 while
     * jump is held, and slot 3 latches an attack until `tickSessions` reads it.
     */
    private static final Map<UUID, float[]> INPUTS = new HashMap<>(); // forward, strafe, up, attack

    /** Client input packet: forward / strafe / up, plus whether attack was pressed. */
    public static void setInput(ServerPlayer p, float forward, float strafe, boolean jump, boolean attack) {
        // Input from players without a session is dropped, so stray packets create no entries.
        if (!SESSIONS.containsKey(p.m_20148_())) {
            return;
        }
        // Created on first input and removed in `endSession`.
        float[] in = INPUTS.computeIfAbsent(p.m_20148_(), k -> new float[4]);
        in[0] = axis(forward);
        in[1] = axis(strafe);
        in[2] = jump ? 1 : 0;
        // Attack is latched: a press sets slot 3 and only `tickSessions` clears it, so a press
        // between two ticks is not lost.
        if (attack) {
            in[3] = 1;
        }
    }

    /** A movement axis as the client's input reports it: within -1..1. */
    private static float axis(float v) {
        // NaN would spread through the movement maths, so it becomes 0.
        if (Float.isNaN(v)) {
            return 0f;
        }
        // Clamped into -1..1, e.g. 3.5 becomes 1 and -2 becomes -1; infinities clamp too.
        return Math.max(-1f, Math.min(1f, v));
    }

    private static boolean beginSession(ServerPlayer p, Entity controlled, int kind, double range, int ticks) {
        // Mounts the owner on an invisible, gravity-free armor stand at their position. The
        // controlled entity's current position is recorded as the leash origin, and a CameraPacket
        // with its id goes to the owner. Always returns true.
        ServerLevel level = p.m_284548_();
        // Invisible, gravity-free anchor the owner rides while the session lasts.
        ArmorStand anchor = new ArmorStand(level, p.m_20185_(), p.m_20186_(), p.m_20189_());
        // Three flags are set on the anchor before it is added to the level.
        anchor.m_6842_(true);
        anchor.m_20242_(true);
        anchor.m_20331_(true);
        level.m_7967_(anchor);
        // The second argument forces the mount; `tickSessions` ends the session as soon as the
        // owner is no longer riding.
        p.m_7998_(anchor, true); // force

        // Only UUIDs are stored; both entities are looked up again every tick.
        SESSIONS.put(p.m_20148_(), new Session(anchor.m_20148_(), controlled.m_20148_(),
                kind, range, controlled.m_20182_(), ticks));
        // The entity id, not the UUID, is what the client packet carries.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new CameraPacket(controlled.m_19879_()));
        return true;
    }

    private static void endSession(MinecraftServer server, UUID owner) {
        // State is removed first, so a repeated call finds nothing and returns.
        Session s = SESSIONS.remove(owner);
        // Inputs are dropped even when no session existed.
        INPUTS.remove(owner);
        if (s == null || server == null) {
            return;
        }
        // An offline owner gets no camera reset; the world cleanup below still runs.
        ServerPlayer p = server.m_6846_().m_11259_(owner);
        if (p != null) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new CameraPacket(0));
            p.m_8127_();
        }
        // Clean up anchor and stand control state wherever the entities are.
        for (ServerLevel l : server.m_129785_()) {
            // Every loaded level is searched for both the anchor and the controlled entity.
            Entity a = l.m_8791_(s.anchor);
            if (a != null) {
                a.m_146870_();
            }
            // A controlled stand is handed back by clearing its controlled flag and setting
            // f_19794_ to true; a controlled player needs no reset.
            if (l.m_8791_(s.controlled) instanceof StandEntity se) {
                se.setControlled(false);
                se.f_19794_ = true;
            }
        }
    }

    // ------------------------------------------------------------------
    // Stand control (Ebony Devil / Judgement)
    // ------------------------------------------------------------------

    private static boolean startStandControl(ServerPlayer p, StandType type, StandEntity stand) {
        // Works as a toggle: with a session running, a second use ends it and returns false, so
        // ending costs no cooldown.
        if (SESSIONS.containsKey(p.m_20148_())) {
            endSession(p.m_20194_(), p.m_20148_());
            return false;
        }
        // Without a summoned stand there is nothing to drive.
        if (stand == null) {
            return false;
        }
        // The stand is marked controlled and f_19794_ set false before the session begins.
        stand.setControlled(true);
        stand.f_19794_ = false;
        // Leash from the stand's start point: 40 for Ebony Devil, 1,000,000 for Judgement, 15 for
        // any other stand.
        double range = type == StandType.EBONY_DEVIL ? 40.0 : (type == StandType.JUDGEMENT ? 1000000.0 : 15.0);
        // 400 ticks is twenty seconds; Judgement gets no practical limit.
        int duration = type == StandType.JUDGEMENT ? Integer.MAX_VALUE : 400; // 20s
        beginSession(p, stand, 0, range, duration);
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(),
                SoundSource.PLAYERS, 1.2f, 0.6f);
        p.m_5661_(Component.m_237115_("msg.cyletor.control_stand"), true);
        return true;
    }

    /** Takes control of an aimed player's body within 15 blocks. */
    private static boolean startSwap(ServerPlayer p, StandEntity stand) {
        // Unlike stand control this does not toggle: a running session makes it fail.
        if (SESSIONS.containsKey(p.m_20148_())) {
            return false;
        }
        // Aims 15 blocks at another live player for whom m_5833_ is false.
        Entity e = aimedEntity(p, 15.0, t -> t instanceof ServerPlayer sp && sp != p
                && sp.m_6084_() && !sp.m_5833_());
        if (e instanceof ServerPlayer victim) {
            // Kind 1: the victim is driven for 200 ticks and may be walked up to 80 blocks; that
            // range is stored but only checked for kind 0.
            beginSession(p, victim, 1, 80.0, 200); // 10s
            victim.m_5661_(Component.m_237115_("msg.cyletor.swapped"), true);
            p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(),
                    SoundSource.PLAYERS, 1.2f, 0.8f);
            pose(stand, 4, 20);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.steal_no_player"), true);
        return false;
    }

    /** Hanged Man ghost: only works during a control session. */
    private static void hangedGhost(ServerPlayer p) {
        // Needs both a running session and a summoned stand.
        StandEntity st = StandManager.get(p);
        if (!SESSIONS.containsKey(p.m_20148_()) || st == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.ghost_need_control"), true);
            return;
        }
        // Costs no cooldown and can be repeated while the session lasts.
        st.ghost(120);
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(),
                SoundSource.PLAYERS, 1.0f, 1.6f);
        p.m_5661_(Component.m_237115_("msg.cyletor.ghost_on"), true);
    }

    // ------------------------------------------------------------------
    // Session driving
    // ------------------------------------------------------------------

    private static void tickSessions(MinecraftServer server) {
        // A copy of the keys, since `endSession` removes entries inside the loop.
        for (UUID id : new java.util.ArrayList<>(SESSIONS.keySet())) {
            Session s = SESSIONS.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Ends the session when the owner is gone, dead or no longer riding (m_20159_), or
            // when its ticks reach zero. The decrement happens only if the earlier tests pass.
            if (p == null || !p.m_6084_() || !p.m_20159_() || --s.ticks <= 0) {
                endSession(server, id);
                continue;
            }
            ServerLevel level = p.m_284548_();
            // The controlled entity is looked up only in the owner's level.
            Entity c = level.m_8791_(s.controlled);
            // A missing or dead controlled entity also ends the session.
            if (c == null || !c.m_6084_()) {
                endSession(server, id);
                continue;
            }
            // No input yet means all zeros: no movement and no attack.
            float[] in = INPUTS.computeIfAbsent(id, k -> new float[4]);
            float fwd = in[0];
            float strafe = in[1];
            boolean up = in[2] > 0;
            // Aim follows the owner's look direction.
            Vec3 look = p.m_20154_();
            boolean attack = in[3] > 0;
            // Read and cleared every tick, so each latched press acts once.
            in[3] = 0;

            // Kind 0: the stand moves 0.35 per tick along the full 3D look, so looking down steers
            // it down. Strafe is subtracted along `right`, and jump lifts it by 0.3.
            if (s.kind == 0 && c instanceof StandEntity se) {
                se.setControlled(true);
                se.f_19794_ = false;
                // `right` is the look turned 90 degrees in the horizontal plane and normalised.
                Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
                // Forward at full input moves 0.35 blocks per tick, seven blocks a second.
                double speed = 0.35;
                // Example: looking level with forward 1 and jump held, delta is 0.35 along the
                // look plus 0.3 upward.
                Vec3 delta = look.m_82490_(fwd * speed).m_82546_(right.m_82490_(strafe * speed))
                        .m_82520_(0, up ? 0.3 : 0, 0);
                // Leash: no moving out of range of the start position.
                if (se.m_20182_().m_82549_(delta).m_82554_(s.origin) <= s.range) {
                    // A step that would end farther than `range` from `origin` is skipped entirely
                    // rather than clipped, so the stand stops at the edge.
                    se.m_6478_(MoverType.SELF, delta);
                }
                // Velocity is zeroed after the move, so only the direct step moves the stand.
                se.m_20256_(Vec3.f_82478_);
                se.m_146922_(p.m_146908_());
                se.m_146926_(p.m_146909_());
                se.f_20883_ = p.m_146908_();
                se.f_20885_ = p.m_6080_();
                // A latched attack swings the stand and hits the nearest candidate.
                if (attack) {
                    se.m_6674_(InteractionHand.MAIN_HAND);
                    // Reach damage: entity near the fist.
                    LivingEntity best = null;
                    // Candidates lie in the stand's box stretched 3 blocks along the look and
                    // grown by 0.6, excluding the owner's anchor.
                    double bd = Double.MAX_VALUE;
                    // Candidates lie in the stand's box stretched 3 blocks along the look
                    // direction and grown by 0.6, leaving out the anchor the owner rides. Only the
                    // nearest one, by squared distance, is hit.
                    for (LivingEntity x : level.m_6443_(LivingEntity.class,
                            se.m_20191_().m_82369_(look.m_82490_(3)).m_82400_(0.6),
                            t -> t != se && !t.m_20148_().equals(s.anchor) && validTarget(p, t) && !isOwnPet(p, t))) {
                        // Nearest by squared distance to the stand.
                        double d = x.m_20280_(se);
                        if (d < bd) {
                            bd = d;
                            best = x;
                        }
                    }
                    if (best != null) {
                        // Four damage, credited to the owner.
                        abilityDamage = true;
                        try {
                            best.f_19802_ = 0;
                            best.m_6469_(level.m_269111_().m_269075_(p), 4.0f);
                        } finally {
                            abilityDamage = false;
                        }
                        Vec3 bc = best.m_20191_().m_82399_();
                        level.m_8767_(ParticleTypes.f_123797_, bc.f_82479_, bc.f_82480_, bc.f_82481_, 8, .3, .3, .3, .2);
                        level.m_5594_(null, best.m_20183_(), ModSounds.PUNCH.get(),
                                SoundSource.PLAYERS, 1f, 1f);
                    }
                }
            } else if (s.kind == 1 && c instanceof ServerPlayer victim) {
                // The victim walks like the user: horizontal W/A/S/D built from the look direction.
                Vec3 fwdH = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
                // `right` for the walk is the horizontal forward turned 90 degrees.
                Vec3 right = new Vec3(-fwdH.f_82481_, 0, fwdH.f_82479_);
                // Slower than the stand's 0.35, close to walking pace.
                double walkSpeed = 0.22;
                Vec3 delta = fwdH.m_82490_(fwd * walkSpeed).m_82546_(right.m_82490_(strafe * walkSpeed));
                // The vertical part is fixed at -0.1 on the ground and -0.5 in the air.
                victim.m_6478_(MoverType.SELF, new Vec3(delta.f_82479_, victim.m_20096_() ? -0.1 : -0.5, delta.f_82481_));
                // Fall distance tracking is zeroed each tick, as in the grapple.
                victim.f_19789_ = 0;
                // The victim's body turns with the user's camera.
                victim.f_8906_.m_9774_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        p.m_146908_(), p.m_146909_());
                // A latched attack swings the victim's arm and makes the victim itself attack the
                // nearest living non-stand in reach, the owner excluded.
                if (attack) {
                    // The arm swing happens even when no one is in reach.
                    victim.m_21011_(InteractionHand.MAIN_HAND, true);
                    LivingEntity best = null;
                    double bd = Double.MAX_VALUE;
                    // Reach box: the victim's box stretched 3 along the look and grown by 0.5.
                    for (LivingEntity x : level.m_6443_(LivingEntity.class,
                            victim.m_20191_().m_82369_(look.m_82490_(3)).m_82400_(0.5),
                            t -> t != victim && t != p && t.m_6084_() && !(t instanceof StandEntity))) {
                        double d = x.m_20280_(victim);
                        if (d < bd) {
                            bd = d;
                            best = x;
                        }
                    }
                    if (best != null) {
                        // The victim's own attack is used, so the damage comes from the victim.
                        victim.m_5706_(best); // the victim's own attack
                    }
                }
                // Every 4 ticks a puff around the driven victim.
                if (s.ticks % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, victim.m_20185_(), victim.m_20186_() + 1,
                            victim.m_20189_(), 6, .3, .6, .3, .02);
                }
            } else {
                // A controlled entity that matches neither kind ends the session.
                endSession(server, id);
            }
        }
    }

    // ------------------------------------------------------------------
    // Mob conversion
    // ------------------------------------------------------------------

    /** A converted mob and its remaining ticks. */
    private static final class Conv {
        /**
         * The mob's UUID, looked up in the owner's level on each pass.
         */
        final UUID mob;
        /**
         * Decremented by 10 once every 10 server ticks, so 200 gives 20 passes, which is 10 s.
         * 200 ticks at 20 ticks per second.
         */
        int ticks = 200; // 10 s

        /**
         * `ticks` starts at 200; `atumSoul` overrides it to 1200.
         */
        Conv(UUID mob) {
            this.mob = mob;
        }
    }


    /**
     * Converts an aimed mob within 25 blocks: its target is cleared and it
     * fights for the user for ten seconds.
     */
    private static boolean convertMob(ServerPlayer p, StandEntity stand) {
        // Aims 25 blocks at a live mob that is neither a stand nor the owner's pet.
        Entity e = aimedEntity(p, 25, t -> t instanceof net.minecraft.world.entity.Mob
                && t.m_6084_() && !(t instanceof StandEntity) && !isOwnPet(p, t));
        // Non-mobs report mobs_only with no cooldown.
        if (e instanceof net.minecraft.world.entity.Mob m) {
            // One conversion per owner; a new one replaces the old entry and no longer steers the
            // previous mob.
            CONVERTS.put(p.m_20148_(), new Conv(m.m_20148_()));
            // The mob's current target is cleared at once, before the first `tickMinions` pass.
            m.m_6710_(null);
            ServerLevel level = p.m_284548_();
            level.m_8767_(ParticleTypes.f_123746_, m.m_20185_(), m.m_20186_() + m.m_20206_(),
                    m.m_20189_(), 25, .4, .4, .4, .05);
            // Particle line from the user's eyes to the mob.
            line(level, p.m_146892_().m_82520_(0, -0.3, 0), m.m_20191_().m_82399_(),
                    new DustParticleOptions(new org.joml.Vector3f(0.35f, 0f, 0.5f), 1.3f));
            level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(),
                    SoundSource.PLAYERS, 1f, 0.5f);
            pose(stand, 4, 20);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.mobs_only"), true);
        return false;
    }

    // ------------------------------------------------------------------
    // Army of marked mobs
    // ------------------------------------------------------------------

    private static final Map<UUID, java.util.List<UUID>> ARMY = new HashMap<>();

    /** A minion is a mob in the user's army or the user's converted mob. */
    private static boolean isMinion(ServerPlayer owner, Entity e) {
        // A missing army counts as empty.
        if (ARMY.getOrDefault(owner.m_20148_(), java.util.List.of()).contains(e.m_20148_())) {
            return true;
        }
        // Also true for the single converted mob.
        Conv c = CONVERTS.get(owner.m_20148_());
        return c != null && c.mob.equals(e.m_20148_());
    }

    /**
     * The enemy of the moment: whoever hurt the user, or whoever the user hurt,
     * in the last 10 seconds, unless it is one of the user's minions.
     */
    private static LivingEntity pickEnemy(ServerPlayer owner, net.minecraft.world.entity.Mob self) {
        // The enemy of the moment, as the javadoc says. 200 ticks is those 10 seconds, measured
        // against the owner's own tick counter. A recent attacker beats a recent victim, and
        // neither may be the mob itself, the owner, a stand or a minion.
        LivingEntity attacker = owner.m_21188_();
        if (attacker != null && attacker.m_6084_() && attacker != self
                && owner.f_19797_ - owner.m_21213_() < 200
                && attacker != owner && !(attacker instanceof StandEntity)
                && !isMinion(owner, attacker)) {
            return attacker;
        }
        // Checked only when no attacker qualified.
        LivingEntity lastTarget = owner.m_21214_();
        if (lastTarget != null && lastTarget.m_6084_() && lastTarget != self
                && owner.f_19797_ - owner.m_21215_() < 200
                && lastTarget != owner && !(lastTarget instanceof StandEntity)
                && !isMinion(owner, lastTarget)) {
            return lastTarget;
        }
        return null;
    }

    /**
     * Minion AI: attack the enemy of the moment, keep a current non-minion
     * target, optionally hunt nearby enemies, otherwise follow the user
     * (teleporting when too far behind).
     */
    private static void commandMinion(ServerPlayer owner, net.minecraft.world.entity.Mob m, boolean hunt) {
        // A minion never keeps its owner as target; that target is dropped first.
        if (m.m_5448_() == owner) {
            m.m_6710_(null);
        }
        // The enemy of the moment overrides everything and ends the decision.
        LivingEntity enemy = pickEnemy(owner, m);
        if (enemy != null) {
            m.m_6710_(enemy);
            return;
        }
        // A live target that is not a minion is kept, so fights already under way continue.
        LivingEntity cur = m.m_5448_();
        if (cur != null && cur.m_6084_() && !isMinion(owner, cur)) {
            return; // it already has an enemy
        }
        // Only converted mobs hunt; army members skip straight to following.
        if (hunt) {
            // Hunt the nearest enemy within 16 blocks.
            LivingEntity best = null;
            // The nearest non-minion enemy within 16 blocks of the owner, measured by squared
            // distance to the minion.
            double bd = Double.MAX_VALUE;
            for (LivingEntity x : enemiesAround(owner, 16)) {
                if (x == m || isMinion(owner, x)) {
                    continue;
                }
                double d = x.m_20280_(m);
                if (d < bd) {
                    bd = d;
                    best = x;
                }
            }
            if (best != null) {
                m.m_6710_(best);
                return;
            }
        }
        // No enemy: the target is cleared and the minion follows.
        m.m_6710_(null);
        // Beyond 24 blocks it teleports to the owner, beyond 4 it paths there at speed 1.2, and
        // within 4 it stays idle.
        double d = m.m_20270_(owner);
        if (d > 24) {
            m.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        } else if (d > 4) {
            m.m_21573_().m_5624_(owner, 1.2);
        }
    }

    private static void tickMinions(MinecraftServer server) {
        // Runs once every 10 server ticks, by m_129921_, so `Conv.ticks` drops by 10 per pass.
        if (server.m_129921_() % 10 != 0) {
            return;
        }
        // armies
        for (UUID ownerId : new java.util.ArrayList<>(ARMY.keySet())) {
            // Armies persist while the owner is offline; nothing is pruned or commanded then.
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (owner == null) {
                continue; // owner offline: the army waits
            }
            java.util.List<UUID> list = ARMY.get(ownerId);
            // Members that are missing, dead or not found in the owner's current level are pruned
            // from the list.
            list.removeIf(id -> {
                Entity e = owner.m_284548_().m_8791_(id);
                return !(e instanceof net.minecraft.world.entity.Mob m) || !m.m_6084_();
            });
            // The list has just been pruned, so every lookup here normally finds a mob.
            for (UUID id : list) {
                Entity e = owner.m_284548_().m_8791_(id);
                if (e instanceof net.minecraft.world.entity.Mob m) {
                    commandMinion(owner, m, false);
                }
            }
        }
        // converted mobs: hunt until their time runs out
        for (UUID ownerId : new java.util.ArrayList<>(CONVERTS.keySet())) {
            // A copy of the keys, since conversions are removed inside the loop.
            Conv c = CONVERTS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // Decremented before the check, so 200 ends on the 20th pass, ten seconds.
            c.ticks -= 10;
            Entity e = owner == null ? null : owner.m_284548_().m_8791_(c.mob);
            // Ends when the owner is offline, the mob is gone or dead, or time is up.
            if (owner == null || !(e instanceof net.minecraft.world.entity.Mob m)
                    || !m.m_6084_() || c.ticks <= 0) {
                // A released mob only has its target cleared; its AI was never changed.
                if (e instanceof net.minecraft.world.entity.Mob released) {
                    released.m_6710_(null); // back to a normal mob
                }
                CONVERTS.remove(ownerId);
                continue;
            }
            commandMinion(owner, m, true);
            owner.m_284548_().m_8767_(ParticleTypes.f_123745_, m.m_20185_(),
                    m.m_20186_() + m.m_20206_() + 0.3, m.m_20189_(), 3, .2, .1, .2, .01);
        }
    }

    /**
     * Marks an aimed mob within 25 blocks as the user's (a persistent-data tag
     * on the mob). If the user kills it, it rises again in the user's army
     * (see onMarkedDeath).
     */
    private static boolean armyMark(ServerPlayer p, StandEntity stand) {
        // Fails when the army already holds 5. Marking more mobs than free slots is allowed; the
        // cap is checked again on death.
        if (ARMY.getOrDefault(p.m_20148_(), java.util.List.of()).size() >= 5) {
            p.m_5661_(Component.m_237115_("msg.cyletor.army_full"), true);
            return false;
        }
        // Aims 25 blocks at a live mob that is not a stand or the owner's pet.
        Entity e = aimedEntity(p, 25, t -> t instanceof net.minecraft.world.entity.Mob
                && t.m_6084_() && !(t instanceof StandEntity) && !isOwnPet(p, t));
        if (e instanceof net.minecraft.world.entity.Mob m) {
            // Marking only stores the owner's UUID as a string; joining happens on death.
            m.getPersistentData().m_128359_("jojo_mark", p.m_20148_().toString());
            ServerLevel level = p.m_284548_();
            level.m_8767_(ParticleTypes.f_123755_, m.m_20185_(), m.m_20186_() + m.m_20206_() * 0.5,
                    m.m_20189_(), 25, .4, .5, .4, 0.05);
            level.m_5594_(null, p.m_20183_(), ModSounds.PUNCH_FINAL.get(),
                    SoundSource.PLAYERS, 0.6f, 0.6f);
            p.m_5661_(Component.m_237115_("msg.cyletor.army_marked"), true);
            pose(stand, 4, 15);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.mobs_only"), true);
        return false;
    }

    /** Marked and killed by the user himself: the mob comes back in the user's army. */
    @SubscribeEvent
    public static void onMarkedDeath(LivingDeathEvent event) {
        // Returns for non-mobs and when the level's f_46443_ is set.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Mob m) || m.m_9236_().f_46443_) {
            return;
        }
        // An unmarked mob has no jojo_mark value and is left to die normally.
        String mark = m.getPersistentData().m_128461_("jojo_mark");
        if (mark.isEmpty()) {
            return;
        }
        // Only a kill by the very player who marked it counts, compared as UUID strings.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)
                || !killer.m_20148_().toString().equals(mark)) {
            return;
        }
        // The army is capped at 5 mobs.
        java.util.List<UUID> list = ARMY.computeIfAbsent(killer.m_20148_(), k -> new java.util.ArrayList<>());
        // A full army lets the marked mob die for good.
        if (list.size() >= 5) {
            return;
        }
        // Cancelling the death and setting health to half of max, but at least 2, revives the mob:
        // a 20-health mob comes back with 10.
        event.setCanceled(true);
        // The at-least-2 floor matters only for mobs with a maximum health below 4.
        m.m_21153_(Math.max(2f, m.m_21233_() * 0.5f));
        m.m_20095_();
        m.m_21219_();
        // Removing jojo_mark means a second death is final.
        m.getPersistentData().m_128473_("jojo_mark");
        m.getPersistentData().m_128359_("jojo_army", mark);
        // Keep it from despawning.
        m.m_21530_();
        // No target until `commandMinion` picks one.
        m.m_6710_(null); // no target until the user gets one
        // The new member is listed last; the army's size message counts it.
        list.add(m.m_20148_());
        if (m.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123746_, m.m_20185_(), m.m_20186_() + 1, m.m_20189_(), 30, .4, .6, .4, .08);
            sl.m_8767_(ParticleTypes.f_123755_, m.m_20185_(), m.m_20186_() + 0.5, m.m_20189_(), 20, .4, .4, .4, 0.05);
            sl.m_5594_(null, m.m_20183_(), ModSounds.STAND_SUMMON.get(),
                    SoundSource.PLAYERS, 1f, 0.8f);
        }
        killer.m_5661_(Component.m_237110_("msg.cyletor.army_joined", list.size()), true);
    }

    // ------------------------------------------------------------------
    // Gold particle trail
    // ------------------------------------------------------------------

    /**
     * Gold-coloured particle trail: a swirl behind the player, particles at both
     * sides, and forward streaks from the sides while attacking.
     */
    private static void gooTrail(ServerLevel level, ServerPlayer p, boolean attacking) {
        // Forward is (-sin yaw, cos yaw) and right (-cos yaw, -sin yaw).
        double yaw = Math.toRadians(p.m_146908_());
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = -Math.cos(yaw); // right
        double rz = -Math.sin(yaw);
        DustParticleOptions goo = new DustParticleOptions(
                new org.joml.Vector3f(1.0f, 0.88f, 0.10f), 1.5f);
        // Swirl one block behind the player.
        double bx = p.m_20185_() - fx * 1.0;
        // The swirl circles a point one block behind the player.
        double bz = p.m_20189_() - fz * 1.0;
        // Six points 1.05 radians apart, turning 0.3 radians per tick.
        for (int i = 0; i < 6; i++) {
            double angle = p.f_19797_ * 0.3 + i * 1.05;
            level.m_8767_(goo, bx + Math.cos(angle) * 0.35, p.m_20186_() + 0.35 + Math.sin(angle * 1.3) * 0.25,
                    bz + Math.sin(angle) * 0.35, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123780_, bx, p.m_20186_() + 0.7, bz, 1, 0.2, 0.1, 0.2, 0);
        // At both sides of the player.
        for (int side = -1; side <= 1; side += 2) {
            // Each side point sits 0.4 to the side and 0.3 ahead.
            double hx = p.m_20185_() + rx * 0.4 * side + fx * 0.3;
            double hz = p.m_20189_() + rz * 0.4 * side + fz * 0.3;
            level.m_8767_(goo, hx, p.m_20186_() + 0.9, hz, 2, 0.1, 0.15, 0.1, 0);
            if (attacking) {
                // forward streak while attacking
                for (int k = 0; k < 6; k++) {
                    // While attacking, streaks reach 0.5 to 3.0 blocks ahead.
                    double len = 0.5 + k * 0.5;
                    level.m_8767_(goo, hx + fx * len, p.m_20186_() + 1.1 + Math.sin(p.f_19797_ * 0.7 + k) * 0.15,
                            hz + fz * len, 1, 0, 0, 0, 0);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Disguise state
    // ------------------------------------------------------------------

    /** An active disguise: the clone standing in for the player and the team to restore. */
    private static final class Disguise {
        /**
         * The copy entity standing in for the player.
         */
        final UUID clone;
        /**
         * Name of the scoreboard team the player was on, or null, so `endDisguise` can put them
         * back.
         */
        final String prevTeam;
        /**
         * 6000 ticks, five minutes; mob form replaces it with Integer.MAX_VALUE.
         */
        int ticks = 20 * 60 * 5;
        /**
         * The previous swing state, so the copy swings once per new swing rather than on every
         * tick of it.
         */
        boolean lastSwing;

        Disguise(UUID clone, String prevTeam) {
            this.clone = clone;
            this.prevTeam = prevTeam;
        }
    }







    /** Toggles a disguise as the aimed entity; mob form only accepts mobs and never times out. */
    private static boolean toggleDisguise(ServerPlayer p, boolean mobForm) {
        // A second use ends the disguise and still returns true, so ending starts a cooldown too.
        if (DISGUISES.containsKey(p.m_20148_())) {
            endDisguise(p.m_20194_(), p.m_20148_());
            return true;
        }
        // Aims 25 blocks at a live entity that is not the player, a stand or a player clone. Mob
        // form also requires a Mob.
        Entity e = aimedEntity(p, 25, t ->
                        t instanceof LivingEntity && t != p && t.m_6084_()
                                && !(t instanceof StandEntity)
                                && !(t instanceof PlayerCloneEntity)
                                && (!mobForm || t instanceof Mob));
        // Players get a PlayerCloneEntity linked to them; anything else is copied as a new entity
        // of the same type.
        if (e instanceof LivingEntity target) {
            ServerLevel level = p.m_284548_();
            Entity clone;
            // The clone takes the target player's name and has m_20340_(true) set.
            if (target instanceof ServerPlayer tp) {
                PlayerCloneEntity pc = new PlayerCloneEntity(ModEntities.CLONE.get(), level);
                pc.setTargetPlayer(tp.m_20148_());
                pc.setOwnerId(p.m_20148_());
                pc.m_6593_(tp.m_7755_());
                pc.m_20340_(true);
                clone = pc;
            } else {
                // Other targets are copied as an inert mob of the same type.
                Entity c = target.m_6095_().m_20615_(level);
                // A copy that is not a Mob cannot be held still, so the disguise fails with no
                // cooldown.
                if (!(c instanceof Mob m)) {
                    p.m_5661_(Component.m_237115_("msg.cyletor.cannot_disguise"), true);
                    return false;
                }
                m.m_21557_(true); // borrowed body holds still; the carrier steers
                m.m_20331_(true);
                m.m_20225_(true);
                m.m_20242_(true);
                clone = m;
            }
            // The copy starts at the player's position and rotation, not the target's.
            clone.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
            level.m_7967_(clone);
            disguiseFx(level, p, clone, true);
            // The f_19609_ effect lasts 6000 ticks, is renewed every 100 ticks in `tickDisguises`,
            // and shows no icon.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6000, 0, false, false, false));
            // Scoreboard handling: the old team is remembered and the player moved to jojo_hidden.
            Scoreboard sb = level.m_6188_();
            // Looked up by the player's scoreboard name; null means no team.
            PlayerTeam prev = sb.m_83500_(p.m_6302_());
            // The team is created on first use and reused afterwards.
            PlayerTeam team = sb.m_83489_("jojo_hidden");
            if (team == null) {
                team = sb.m_83492_("jojo_hidden");
            }
            // The team's visibility option is set to NEVER on every use, even when the team
            // already existed.
            team.m_83346_(Team.Visibility.NEVER);
            sb.m_6546_(p.m_6302_(), team);
            // Only the team's name is stored, so a team deleted meanwhile is simply not rejoined.
            Disguise dg = new Disguise(clone.m_20148_(), prev == null ? null : prev.m_5758_());
            // Mob form never times out; only a second use or the player's absence ends it.
            if (mobForm) {
                dg.ticks = Integer.MAX_VALUE; // the mob form has no timer, only a dismissal
            }
            DISGUISES.put(p.m_20148_(), dg);
            level.m_8767_(new DustParticleOptions(
                    new Vector3f(1.0f, 0.88f, 0.1f), 1.8f),
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.5, 0.8, 0.5, 0.1);
            level.m_8767_(ParticleTypes.f_123780_,
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 20, 0.5, 0.8, 0.5, 0);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_,
                    SoundSource.PLAYERS, 1.5f, 0.7f);
            p.m_5661_(Component.m_237110_("msg.cyletor.disguised", target.m_7755_()), true);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void endDisguise(MinecraftServer server, UUID owner) {
        // Removes the entry first, so the player counts as undisguised at once.
        Disguise d = DISGUISES.remove(owner);
        if (d == null || server == null) {
            return;
        }
        // An offline player keeps their team state; only the copy is removed.
        ServerPlayer p = server.m_6846_().m_11259_(owner);
        if (p != null) {
            // The f_19609_ effect is removed along with the team change.
            p.m_21195_(MobEffects.f_19609_);
            Scoreboard sb = p.m_284548_().m_6188_();
            // The player leaves jojo_hidden if that team still exists.
            PlayerTeam hidden = sb.m_83489_("jojo_hidden");
            if (hidden != null) {
                sb.m_6519_(p.m_6302_(), hidden);
            }
            // The saved team is rejoined only if it still exists by name.
            if (d.prevTeam != null) {
                PlayerTeam prev = sb.m_83489_(d.prevTeam);
                if (prev != null) {
                    sb.m_6546_(p.m_6302_(), prev);
                }
            }
            p.m_284548_().m_8767_(new DustParticleOptions(
                    new Vector3f(1.0f, 0.88f, 0.1f), 1.8f),
                    p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.5, 0.8, 0.5, 0.1);
        }
        // The copy may be in any level, so all of them are searched.
        for (ServerLevel l : server.m_129785_()) {
            Entity c = l.m_8791_(d.clone);
            if (c != null) {
                c.m_146870_();
            }
        }
    }

    private static void tickDisguises(MinecraftServer server) {
        // A copy of the keys, since `endDisguise` removes entries inside the loop.
        for (UUID id : new ArrayList<>(DISGUISES.keySet())) {
            Disguise d = DISGUISES.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Pre-decrement: 6000 gives 5999 ticks of following.
            if (p == null || !p.m_6084_() || --d.ticks <= 0) {
                endDisguise(server, id);
                continue;
            }
            // The copy is looked up in the player's current level; after a dimension change it is
            // missing and the disguise ends.
            Entity c = p.m_284548_().m_8791_(d.clone);
            if (c == null || !c.m_6084_()) {
                endDisguise(server, id);
                continue;
            }
            // The copy is moved to the player's position and rotation every tick.
            c.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
            // Mirror head and body rotation and arm swings onto the borrowed body.
            if (c instanceof LivingEntity le) {
                // Head rotation and the f_20883_ body angle are copied too.
                le.m_5616_(p.m_6080_());
                le.f_20883_ = p.f_20883_;
                // Only the rising edge of the player's swing triggers a copy swing.
                if (p.f_20911_ && !d.lastSwing) {
                    le.m_6674_(InteractionHand.MAIN_HAND);
                }
            }
            // Saved after the comparison for the next tick.
            d.lastSwing = p.f_20911_;
            disguiseFx(p.m_284548_(), p, c, false);
            // Every 100 ticks the 6000-tick effect is renewed, so it never runs out while the
            // disguise lasts.
            if (p.f_19797_ % 100 == 0) {
                // Quiet renewal: no icon rolls across the HUD every few seconds.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6000, 0, false, false, false));
            }
        }
    }

    /** Goo that damages its target over time. */
    private static final class Goo {
        /**
         * The goo victim's UUID, looked up in the owner's level.
         */
        final UUID target;
        int ticks = 400; // 20 seconds of contact

        Goo(UUID target) {
            this.target = target;
        }
    }


    /** Reaches across up to 25 blocks and lashes goo at the aimed entity. */
    private static boolean gooDot(ServerPlayer p, StandEntity stand) {
        // Aims 25 blocks at a valid non-pet target; one goo per owner, replacing the previous one.
        Entity e = aimedEntity(p, 25, t ->
                validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            // The new entry overwrites the old one, so only the latest target keeps taking damage.
            GOOS.put(p.m_20148_(), new Goo(target.m_20148_()));
            ServerLevel level = p.m_284548_();
            line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                    new DustParticleOptions(
                            new Vector3f(1.0f, 0.88f, 0.1f), 1.5f));
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_,
                    SoundSource.PLAYERS, 1.5f, 0.5f);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickGoos(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(GOOS.keySet())) {
            Goo g = GOOS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            LivingEntity t = (owner == null ? null
                    : owner.m_284548_().m_8791_(g.target)) instanceof LivingEntity le ? le : null;
            // Pre-decrement: 400 gives ticks 399 down to 1, and 0 ends it.
            if (--g.ticks <= 0 || owner == null || t == null || !t.m_6084_()) {
                GOOS.remove(id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            level.m_8767_(new DustParticleOptions(
                    new Vector3f(1.0f, 0.88f, 0.1f), 1.4f),
                    t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(),
                    3, 0.35, t.m_20206_() * 0.35, 0.35, 0.0);
            // Every 10 ticks an extra particle above the head.
            if (g.ticks % 10 == 0) {
                level.m_8767_(ParticleTypes.f_123780_,
                        t.m_20185_(), t.m_20186_() + t.m_20206_(), t.m_20189_(), 2, 0.3, 0.1, 0.3, 0.0);
            }
            // One point of damage and a 40-tick slowness every 20 ticks: 19 hits over the 399
            // active ticks.
            if (g.ticks % 20 == 0) {
                // The source is not tied to the owner, and abilityDamage is not raised here.
                t.m_6469_(level.m_269111_().m_269425_(), 1.0f);
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
            }
        }
    }

    /** A delayed heavy hit by the stand on the aimed target, up to 30 blocks away. */
    private static final class Strike {
        /**
         * The UUID of the entity the stand will strike.
         */
        final UUID target;
        /**
         * Counts down to 0; the hit lands when it reaches 10, 15 ticks after the start.
         */
        int ticks = 25;

        Strike(UUID target) {
            this.target = target;
        }
    }


    private static boolean behindStrike(ServerPlayer p, StandEntity stand) {
        // Needs the summoned stand, since the stand itself performs the strike.
        if (stand == null) {
            return false;
        }
        // Aims 30 blocks at a valid non-pet target.
        Entity e = aimedEntity(p, 30, t ->
                validTarget(p, t) && !isOwnPet(p, t));
        if (e instanceof LivingEntity target) {
            // Replaces any pending strike of the owner.
            STRIKES.put(p.m_20148_(), new Strike(target.m_20148_()));
            p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(),
                    SoundSource.PLAYERS, 0.8f, 1.8f);
            return true;
        }
        p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
        return false;
    }

    private static void tickStrikes(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(STRIKES.keySet())) {
            Strike s = STRIKES.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            StandEntity stand = owner == null ? null : StandManager.get(owner);
            LivingEntity t = (owner == null ? null
                    : owner.m_284548_().m_8791_(s.target)) instanceof LivingEntity le ? le : null;
            // Any missing piece aborts the strike and clears the stand's focus if there is a
            // stand.
            if (owner == null || stand == null || t == null || !t.m_6084_()) {
                if (stand != null) {
                    stand.clearFocus();
                }
                STRIKES.remove(id);
                continue;
            }
            // Decremented before the checks, so the first tick leaves 24.
            s.ticks--;
            // The stand keeps focusing the target every tick until the end.
            stand.focus(t.m_20148_(), 5, 3);
            pose(stand, 1, 6);
            ServerLevel level = owner.m_284548_();
            // Exactly one hit, for 6 damage credited to the owner.
            if (s.ticks == 10) {
                // The hit lands partway through the strike.
                stand.m_6674_(InteractionHand.MAIN_HAND);
                abilityDamage = true;
                try {
                    t.f_19802_ = 0;
                    t.m_6469_(level.m_269111_().m_269075_(owner), 6.0f);
                } finally {
                    abilityDamage = false;
                }
                Vec3 c = t.m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.3, 0.4, 0.3, 0.3);
                level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.2, 0.2, 0.0);
                level.m_5594_(null, t.m_20183_(), ModSounds.PUNCH_FINAL.get(),
                        SoundSource.PLAYERS, 1.2f, 1.2f);
            }
            if (s.ticks <= 0) {
                stand.clearFocus();
                STRIKES.remove(id);
            }
        }
    }

    /** Gasoline spray: marks targets in front of the owner for a later detonation. */
    private static final class GasJob {
        /**
         * `tickGas` pre-decrements, so 30 gives 29 ticks of spraying.
         */
        int ticks = 30; // 1.5 s of spraying
    }

    /**
     * One shared colour for the spray and for the marks on victims.
     */
    private static final DustParticleOptions GAS = new DustParticleOptions(new Vector3f(0.85f, 0.65f, 0.1f), 1.3f);

    private static boolean sprayGas(ServerPlayer p) {
        // Always succeeds and restarts a running spray.
        GASJOBS.put(p.m_20148_(), new GasJob());
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11780_,
                SoundSource.PLAYERS, 1.5f, 1.4f);
        return true;
    }

    private static void tickGas(MinecraftServer server) {
        // While spraying, every valid non-pet entity in a narrow cone is marked for 900 ticks.
        // Marking again refreshes the expiry and takes ownership. Afterwards every mark is checked
        // for expiry and decorated.
        for (UUID id : new ArrayList<>(GASJOBS.keySet())) {
            GasJob j = GASJOBS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // An offline or dead owner stops spraying but keeps existing marks until the second
            // loop checks them.
            if (owner == null || !owner.m_6084_() || --j.ticks <= 0) {
                GASJOBS.remove(id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            // Spray from the front of a car when riding one, else from just below the eyes.
            Entity veh = owner.m_20202_();
            // The car's yaw is used only when riding a WheelCarEntity.
            double carYaw = veh == null ? 0 : Math.toRadians(veh.m_146908_());
            // The spray starts 1.4 blocks along the car's facing and 0.9 up when riding one, else
            // 0.3 below the eyes.
            Vec3 start = veh instanceof WheelCarEntity
                    ? veh.m_20182_().m_82520_(-Math.sin(carYaw) * 1.4, 0.9, Math.cos(carYaw) * 1.4)
                    : owner.m_146892_().m_82520_(0, -0.3, 0);
            Vec3 look = owner.m_20154_();
            // Particles scattered along the look direction, spreading wider with distance.
            for (int k = 0; k < 10; k++) {
                // Each particle sits 1 to 12 blocks out.
                double d = 1 + level.f_46441_.m_188500_() * 11.0;
                // Spread grows with distance: ±0.6 at 10 blocks.
                double spread = 0.12 * d;
                level.m_8767_(GAS,
                        start.f_82479_ + look.f_82479_ * d + (level.f_46441_.m_188500_() - 0.5) * spread,
                        start.f_82480_ + look.f_82480_ * d + (level.f_46441_.m_188500_() - 0.5) * spread,
                        start.f_82481_ + look.f_82481_ * d + (level.f_46441_.m_188500_() - 0.5) * spread,
                        1, 0, 0, 0, 0);
            }
            // Search box: the owner's box stretched 12 along the look and grown by 2.
            AABB box = owner.m_20191_()
                    .m_82369_(look.m_82490_(12)).m_82400_(2);
            // The cone needs a dot product above 0.85 from the spray start, within about 32
            // degrees, and a distance of at most 13.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box, x ->
                    validTarget(owner, x) && !isOwnPet(owner, x)
                            && look.m_82526_(x.m_20191_().m_82399_().m_82546_(start).m_82541_()) > 0.85
                            && x.m_20270_(owner) <= 13)) {
                // A mark owned by another player is taken over by this sprayer.
                GASOLINED.put(e.m_20148_(), id);
                // Expiry is in game time: 900 ticks, 45 seconds from the latest spray.
                GAS_EXPIRY.put(e.m_20148_(), level.m_46467_() + 900); // 45 s
            }
        }
        // Expire marks and keep particles on marked targets.
        for (UUID victimId : new ArrayList<>(GASOLINED.keySet())) {
            // Marks are scanned whether or not anyone is spraying now.
            UUID ownerId = GASOLINED.get(victimId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            Entity e = owner == null
                    ? null : owner.m_284548_().m_8791_(victimId);
            // Marks are dropped when the owner is offline, the victim is missing from the owner's
            // level or dead, or the game time passed the expiry.
            if (owner == null || e == null || !e.m_6084_()
                    || owner.m_9236_().m_46467_() > GAS_EXPIRY.getOrDefault(victimId, 0L)) {
                GASOLINED.remove(victimId);
                GAS_EXPIRY.remove(victimId);
                continue;
            }
            // Victim particles every 4 server ticks.
            if (server.m_129921_() % 4 == 0) {
                owner.m_284548_().m_8767_(GAS,
                        e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(),
                        2, 0.3, e.m_20206_() * 0.3, 0.3, 0.0);
            }
        }
    }

    /** Ignites every living target marked by this player's gasoline. */
    private static boolean detonate(ServerPlayer p) {
        // Consumes every mark owned by this player, even for victims now elsewhere or dead. Only
        // victims found alive in the player's level take 8 damage, burn for 8, and get a 0.5
        // upward kick.
        ServerLevel level = p.m_284548_();
        boolean any = false;
        // A copy of the keys, since marks are removed inside the loop.
        for (UUID victimId : new ArrayList<>(GASOLINED.keySet())) {
            // Marks owned by other players are left alone.
            if (!p.m_20148_().equals(GASOLINED.get(victimId))) {
                continue;
            }
            // The mark is removed before the checks, so an unreachable victim loses it too.
            Entity e = level.m_8791_(victimId);
            GASOLINED.remove(victimId);
            GAS_EXPIRY.remove(victimId);
            // Only reachable living victims count toward `any`.
            if (e instanceof LivingEntity le && le.m_6084_()) {
                any = true;
                Vec3 c = le.m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.4, 0.4, 0.4, 0.0);
                level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 0.5, 0.6, 0.5, 0.2);
                level.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 15, 0.5, 0.6, 0.5, 0.1);
                level.m_5594_(null, le.m_20183_(), SoundEvents.f_11913_,
                        SoundSource.PLAYERS, 1.5f, 1.0f);
                abilityDamage = true;
                try {
                    le.f_19802_ = 0;
                    le.m_6469_(level.m_269111_().m_269075_(p), 8.0f);
                } finally {
                    abilityDamage = false;
                }
                le.m_20254_(8);
                le.m_20256_(le.m_20184_().m_82520_(0, 0.5, 0));
                le.f_19864_ = true;
            }
        }
        // No victim hit means false, so detonating nothing costs no cooldown.
        if (!any) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_gasoline"), true);
        }
        return any;
    }

    /** Origin of a barrage: the controlled stand during a kind-0 session, else the owner. */
    private static Entity barrageSource(ServerPlayer owner) {
        // Kind 1 sessions and missing stands fall back to the owner as origin.
        Session s = SESSIONS.get(owner.m_20148_());
        return s != null && s.kind == 0 && owner.m_284548_().m_8791_(s.controlled) instanceof StandEntity se
                ? se : owner;
    }

    /** Disguise particles: a burst at the start, then a trail while it lasts. */
    private static void disguiseFx(ServerLevel level, ServerPlayer p,
                                   Entity clone, boolean start) {
        // Player clones are mapped to EntityType.f_20532_ before the type checks below.
        EntityType<?> t = clone instanceof PlayerCloneEntity ? EntityType.f_20532_ : clone.m_6095_();
        // Effects follow the player's position, not the copy's.
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        // The start burst returns early, so the walking effects do not also run on the first tick.
        if (start) {
            // Burst when the disguise starts, with extras for some entity types.
            level.m_8767_(ParticleTypes.f_123759_, x, y + 1.0, z, 40, 0.5, 0.8, 0.5, 0.08);
            level.m_8767_(ParticleTypes.f_123796_, x, y + 0.5, z, 20, 0.5, 0.3, 0.5, 0.05);
            if (t == EntityType.f_20566_) {
                level.m_8767_(ParticleTypes.f_123760_, x, y + 1.5, z, 60, 0.5, 1.0, 0.5, 0.5);
            } else if (t == EntityType.f_20551_ || t == EntityType.f_20468_) {
                level.m_8767_(ParticleTypes.f_123744_, x, y + 1.0, z, 40, 0.5, 0.8, 0.5, 0.05);
            } else if (t == EntityType.f_20495_) {
                level.m_8767_(ParticleTypes.f_123771_, x, y + 1.0, z, 40, 0.5, 0.8, 0.5, 0.05);
            } else if (t == EntityType.f_20526_) {
                level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42518_)),
                        x, y + 0.8, z, 30, 0.5, 0.5, 0.5, 0.1);
            }
            return;
        }
        // While disguised: footstep particles when moving, and periodic type-specific particles.
        if (p.f_19797_ % 4 == 0 && p.m_20184_().m_165925_() > 0.002) {
            // Footsteps appear every 4 ticks when the motion's m_165925_ exceeds 0.002 and the
            // block below is not air.
            BlockState below = level.m_8055_(p.m_20183_().m_7495_());
            if (!below.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below),
                        x, y + 0.1, z, 3, 0.2, 0.05, 0.2, 0.05);
            }
        }
        // Every 6 ticks, particles that depend on the copied entity type.
        if (p.f_19797_ % 6 == 0) {
            if (t == EntityType.f_20566_) {
                level.m_8767_(ParticleTypes.f_123760_, x, y + 1.5, z, 6, 0.4, 0.8, 0.4, 0.3);
            } else if (t == EntityType.f_20551_) {
                level.m_8767_(ParticleTypes.f_123762_, x, y + 1.0, z, 3, 0.3, 0.6, 0.3, 0.02);
                level.m_8767_(ParticleTypes.f_123744_, x, y + 1.0, z, 2, 0.3, 0.6, 0.3, 0.02);
            } else if (t == EntityType.f_20495_) {
                level.m_8767_(ParticleTypes.f_123771_, x, y + 1.5, z, 3, 0.3, 0.5, 0.3, 0.0);
            } else if (t == EntityType.f_20526_ || t == EntityType.f_20468_) {
                level.m_8767_(ParticleTypes.f_123753_, x, y + 0.3, z, 2, 0.3, 0.1, 0.3, 0.0);
            }
        }
    }

    private static final class Host {
        final UUID entity;
        /**
         * 600 ticks, thirty seconds of damage redirection.
         */
        int ticks = 600;

        Host(UUID entity) {
            this.entity = entity;
        }
    }


    // ---------- Lovers ----------



    private static boolean loversAttach(ServerPlayer p) {
        // Aims 25 blocks at a valid non-pet target.
        Entity e = aimedEntity(p, 25, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (!(e instanceof LivingEntity le)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        // One host per owner; a new one replaces the old.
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

    /**
     * While a host is attached, damage to the owner from another living attacker is cancelled and
     * dealt to the host at double, e.g. 4 becomes 8, using the same source. The host must be
     * alive, in the owner's level and not the attacker.
     */
    @SubscribeEvent
    public static void onLoversHurt(LivingHurtEvent event) {
        // The shared reflecting flag keeps this handler and `onShieldHurt` from firing on
        // redirected hits.
        if (reflecting) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // Players without a host take damage normally.
        Host h = HOSTS.get(victim.m_20148_());
        if (h == null) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == victim) return;
        Entity he = victim.m_284548_().m_8791_(h.entity);
        // A host that is gone, dead or is itself the attacker lets the hit through.
        if (!(he instanceof LivingEntity host) || !host.m_6084_() || host == attacker) return;
        // Cancelling means the owner takes nothing from this hit.
        event.setCanceled(true);
        reflecting = true;
        try {
            // The original source is reused, so the attacker is credited for the damage to the
            // host.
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
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(HOSTS.keySet())) {
            Host h = HOSTS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            Entity he = owner == null ? null : owner.m_284548_().m_8791_(h.entity);
            // Decremented before the check, so 600 gives 599 ticks.
            h.ticks--;
            // Ends when the owner is offline, the host is missing from the owner's level or dead,
            // or time runs out.
            if (owner == null || he == null || !he.m_6084_() || h.ticks <= 0) {
                HOSTS.remove(id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.35F, 0.5F), 0.7F),
                    he.m_20185_(), he.m_20186_() + he.m_20206_() + 0.15, he.m_20189_(), 1, 0.12, 0.04, 0.12, 0);
            // Every 15 ticks an extra particle above the host.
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
        // The orb centre sits 2.7 above the feet and bobs ±0.1.
        double cy = p.m_20186_() + 2.7 + Math.sin(p.f_19797_ * 0.1) * 0.1;
        for (int i = 0; i < 6; i++) {
            // Six points 60 degrees apart circle at radius 0.35, turning 0.2 radians per tick.
            double a = p.f_19797_ * 0.2 + i * Math.PI / 3.0;
            level.m_8767_(SUN_DUST, p.m_20185_() + Math.cos(a) * 0.35, cy + Math.sin(a * 2) * 0.1,
                    p.m_20189_() + Math.sin(a) * 0.35, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), cy, p.m_20189_(), 1, 0.05, 0.05, 0.05, 0);
    }

    /** Delayed beams on every nearby enemy (counts down, then burns). */
    private static final class SunBeam {
        /**
         * Owner for damage credit; it may be offline by strike time.
         */
        final UUID owner;
        final ResourceKey<Level> dim;
        final List<UUID> targets = new ArrayList<>();
        /**
         * Charge time: targets show a ring for 13 ticks and are struck on the 14th.
         */
        int ticks = 14;
        SunBeam(UUID owner, ResourceKey<Level> dim) { this.owner = owner; this.dim = dim; }
    }


    private static boolean sunBeams(ServerPlayer p) {
        // Targets are fixed at cast: every enemy within 5 blocks.
        List<LivingEntity> list = enemiesAround(p, 5);
        if (list.isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        // Later movement does not free a target; it is struck wherever it is, if still in this
        // level.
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
        // Two particles on every block of height and one flame on every second block.
        for (int k = 0; k < height; k++) {
            level.m_8767_(ParticleTypes.f_123810_, x, y + k, z, 2, 0.12, 0, 0.12, 0);
            if (k % 2 == 0) level.m_8767_(ParticleTypes.f_123744_, x, y + k, z, 1, 0.2, 0, 0.2, 0.01);
        }
    }

    private static void tickBeams(MinecraftServer server) {
        // Iterator removal lets each beam end inside the loop.
        Iterator<SunBeam> it = BEAMS.iterator();
        while (it.hasNext()) {
            SunBeam b = it.next();
            ServerLevel level = server.m_129880_(b.dim);
            ServerPlayer owner = server.m_6846_().m_11259_(b.owner);
            // An unloaded level drops the beam without striking.
            if (level == null) { it.remove(); continue; }
            // Decremented before the loop, so the strike happens when it reaches 0.
            b.ticks--;
            for (UUID id : b.targets) {
                Entity e = level.m_8791_(id);
                // Targets that died or left are skipped.
                if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
                // While charging, a ring of radius 0.9 turns 0.3 radians per tick at each target's
                // feet.
                if (b.ticks > 0) {
                    // Charging ring around the target.
                    for (int i = 0; i < 10; i++) {
                        double a = i * Math.PI / 5.0 + b.ticks * 0.3;
                        level.m_8767_(SUN_DUST, le.m_20185_() + Math.cos(a) * 0.9, le.m_20186_() + 0.1,
                                le.m_20189_() + Math.sin(a) * 0.9, 1, 0, 0, 0, 0);
                    }
                } else {
                    // A 24-block column marks the strike.
                    sunColumn(level, le.m_20185_(), le.m_20186_(), le.m_20189_(), 24);
                    level.m_8767_(ParticleTypes.f_123813_, le.m_20185_(), le.m_20186_() + 0.5,
                            le.m_20189_(), 1, 0.2, 0.2, 0.2, 0);
                    abilityDamage = true;
                    try {
                        le.f_19802_ = 0;
                        // 7 damage and a burn of 4, credited to the owner while online.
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
            // Removed after the strike tick, so each target is struck once.
            if (b.ticks <= 0) it.remove();
        }
    }

    /** A sun hovering over an area: damage ramps up the longer a target stays inside. */
    private static final class Heat {
        final UUID owner;
        final ResourceKey<Level> dim;
        final Vec3 center;
        int ticks = 600; // 30s
        /**
         * Seconds each entity has stood inside; entries vanish when the entity leaves, resetting
         * its ramp.
         */
        final Map<UUID, Integer> exposure = new HashMap<>();
        Heat(UUID owner, ResourceKey<Level> dim, Vec3 center) {
            this.owner = owner; this.dim = dim; this.center = center;
        }
    }


    private static boolean sunHeat(ServerPlayer p) {
        // Always succeeds; several heats from one player may overlap.
        HEATS.add(new Heat(p.m_20148_(), p.m_284548_().m_46472_(), p.m_20182_()));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11936_,
                SoundSource.PLAYERS, 2.0F, 0.5F);
        p.m_5661_(Component.m_237115_("msg.cyletor.sun_heat"), true);
        return true;
    }

    private static void tickHeats(MinecraftServer server) {
        // Iterator removal lets expired heats end inside the loop.
        Iterator<Heat> it = HEATS.iterator();
        while (it.hasNext()) {
            Heat h = it.next();
            ServerLevel level = server.m_129880_(h.dim);
            // Pre-decrement gives 599 ticks.
            if (level == null || --h.ticks <= 0) { it.remove(); continue; }
            ServerPlayer owner = server.m_6846_().m_11259_(h.owner);
            // `elapsed` runs from 1 to 599.
            int elapsed = 600 - h.ticks;
            // `progress` drives the ember count.
            double progress = elapsed / 600.0;
            Vec3 c = h.center;

            // Rising embers across the area, more of them as time goes on.
            int n = 3 + (int) (progress * 20);
            // Embers number 3 + 20 * progress: 3 at the start and 22 near the end.
            for (int i = 0; i < n; i++) {
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                // The square root of a uniform value spreads embers evenly over the 10-block disc
                // instead of crowding the centre.
                double r = Math.sqrt(level.f_46441_.m_188500_()) * 10;
                level.m_8767_(i % 3 == 0 ? ParticleTypes.f_123744_ : SUN_DUST,
                        c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 0.2 + level.f_46441_.m_188500_() * 2,
                        c.f_82481_ + Math.sin(a) * r, 1, 0, 0.02, 0, 0);
            }
            // Warning ring at the edge of the area.
            if (elapsed % 4 == 0) {
                // Every 4 elapsed ticks a 24-point ring marks the 10-block edge.
                for (int i = 0; i < 24; i++) {
                    double a = i * Math.PI / 12.0;
                    level.m_8767_(SUN_DUST, c.f_82479_ + Math.cos(a) * 10, c.f_82480_ + 0.2,
                            c.f_82481_ + Math.sin(a) * 10, 1, 0, 0, 0, 0);
                }
            }
            // The sun hovering above.
            level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 14, c.f_82481_, 6, 0.6, 0.6, 0.6, 0);
            level.m_8767_(SUN_DUST, c.f_82479_, c.f_82480_ + 14, c.f_82481_, 6, 0.8, 0.8, 0.8, 0);

            // Damage starts after 100 elapsed ticks and then comes every 20: elapsed 100, 120 ...
            // 580, twenty-five times in all.
            if (elapsed < 100 || elapsed % 20 != 0) continue; // grace-period buildup, then tick 1/s

            // One AABB query for the whole area.
            AABB box = new AABB(c.f_82479_ - 10, c.f_82480_ - 4, c.f_82481_ - 10,
                    c.f_82479_ + 10, c.f_82480_ + 8, c.f_82481_ + 10);

            // Burn whoever is standing in the area.
            List<LivingEntity> inside = level.m_6443_(LivingEntity.class, box,
                    x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                            && (owner == null || !isOwnPet(owner, x))
                            && x.m_20182_().m_82554_(c) <= 10);
            // Entities seen this second; anyone not in it loses their exposure count.
            Set<UUID> ids = new HashSet<>();
            for (LivingEntity e : inside) {
                ids.add(e.m_20148_());
                // The n-th consecutive second inside, counted per entity.
                int sec = h.exposure.merge(e.m_20148_(), 1, Integer::sum);
                // min(8, 0.4 + 0.45n): 0.85, 1.3, 1.75 ... reaching the cap of 8 at n = 17.
                float dmg = Math.min(8.0F, 0.4F + sec * 0.45F); // ramps up, capped at 8
                e.f_19802_ = 0;
                e.m_6469_(level.m_269111_().m_269425_(), dmg);
                // From the eighth second inside, targets also burn for 3.
                if (sec >= 8) e.m_20254_(3);
                level.m_8767_(ParticleTypes.f_123744_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                        e.m_20189_(), 4 + sec, 0.3, 0.4, 0.3, 0.02);
            }
            // Stepping out for one damage tick resets the ramp to the first second.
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


    private static boolean sunRay(ServerPlayer p) {
        // Needs a block within 60 blocks.
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        Vec3 end = start.m_82549_(p.m_20154_().m_82490_(60));
        // Fluids are ignored, so the ray passes through water to the bottom.
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // A miss fails with no cooldown.
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        // The strike lands at the hit point 30 ticks later, wherever the player is by then.
        RAYS.add(new SunRay(p.m_20148_(), level.m_46472_(), hit.m_82450_()));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 2.0F, 1.8F);
        return true;
    }

    private static void tickRays(MinecraftServer server) {
        // Iterator removal, since every ray ends after one strike.
        Iterator<SunRay> it = RAYS.iterator();
        while (it.hasNext()) {
            SunRay r = it.next();
            ServerLevel level = server.m_129880_(r.dim);
            // An unloaded level drops the ray.
            if (level == null) { it.remove(); continue; }
            r.ticks--;
            Vec3 c = r.pos;
            // While charging, a warning ring widens and motes appear 40 blocks above.
            if (r.ticks > 0) {
                // Widening ring around the impact point + motes high above it.
                double rad = 3.0 * (1.0 - r.ticks / 30.0) + 0.5;
                // Ring radius is 0.5 + 3 * (1 - ticks/30), growing from 0.6 to 3.4.
                for (int i = 0; i < 16; i++) {
                    double a = i * Math.PI / 8.0 + r.ticks * 0.2;
                    level.m_8767_(SUN_DUST, c.f_82479_ + Math.cos(a) * rad, c.f_82480_ + 0.15,
                            c.f_82481_ + Math.sin(a) * rad, 1, 0, 0, 0, 0);
                }
                level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 40, c.f_82481_, 4, 0.5, 0.5, 0.5, 0);
                continue;
            }
            // The owner is looked up only at strike time, for credit and exclusion.
            ServerPlayer owner = server.m_6846_().m_11259_(r.owner);
            // FIRE.
            sunColumn(level, c.f_82479_, c.f_82480_, c.f_82481_, 46);
            // Extra dust every third block up the 46-block column.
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
            // The blast hits everything living in a 7 × 6 × 7 box except stands, the owner and the
            // owner's pets, for 14 damage and a burn of 8.
            try {
                // The box reaches 2 below and 4 above the impact point.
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
                // Fire is placed on a radius-3 disc of columns.
                for (int dz = -3; dz <= 3; dz++) {
                    // Columns with dx² + dz² > 9 are skipped, leaving 29 columns.
                    if (dx * dx + dz * dz > 9) continue;
                    BlockPos col = BlockPos.m_274561_(c.f_82479_ + dx, c.f_82480_, c.f_82481_ + dz);
                    // Each column is searched from 2 above down to 2 below the impact height.
                    for (int dy = 2; dy >= -2; dy--) {
                        BlockPos pos = col.m_6630_(dy);
                        // The spot must be loaded and air, with a block below that reports
                        // m_280296_.
                        if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_()
                                && level.m_8055_(pos.m_7495_()).m_280296_()) {
                            // Only the first match per column gets fire, with update flags 11.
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
        // Looking straight up or down gives no horizontal direction.
        Vec3 fwd = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // In that case +Z is used instead of normalising a zero vector.
        fwd = fwd.m_82556_() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : fwd.m_82541_();
        ServerLevel level = p.m_284548_();
        // Created through the registered entity type.
        JojoNpc genie = ModEntities.GENIE.get()
                .m_20615_(level);
        // A null result fails with no cooldown.
        if (genie == null) {
            return false;
        }
        // Placed 3 blocks ahead at the player's height, yaw turned by 180 degrees so it faces back
        // at the player.
        genie.m_7678_(p.m_20185_() + fwd.f_82479_ * 3.0D, p.m_20186_(), p.m_20189_() + fwd.f_82481_ * 3.0D,
                p.m_146908_() + 180.0F, 0.0F);
        // The owner is stored on the genie; its later behaviour belongs to JojoNpc.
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

    /** Ursprungsort eines Traum-Teilnehmers. */
    private record DreamOrigin(ResourceKey<Level> dim, Vec3 pos, float yaw, float pitch) {}

    /** One active dream, with the recorded origin of each victim. */
    /** Laufender Traum eines Spielers mit den Ursprungsorten aller Teilnehmer. */
    private static final class Dream {
        /**
         * The dreamer who created the dream, also the key in DREAMS.
         */
        final UUID owner;
        /**
         * Thirty seconds; `tickDreams` pre-decrements.
         */
        int ticks = 600;
        /**
         * Game time until which other dreamers are bounced; 0 means no bouncing.
         */
        long hopUntil = 0L;
        /**
         * Every participant, the owner included, mapped to where they came from; `endDream` sends
         * each one back.
         */
        final Map<UUID, DreamOrigin> origins = new HashMap<>();
        Dream(UUID owner) { this.owner = owner; }
    }


    /** Teleports the player while its UUID is held in DREAM_TP. */
    private static void dreamTeleport(ServerPlayer p, ServerLevel level, double x, double y, double z,
                                      float yaw, float pitch) {
        // Added before the teleport and removed in `finally`, so an exception cannot leave the
        // UUID stuck in DREAM_TP.
        DREAM_TP.add(p.m_20148_());
        try {
            p.m_8999_(level, x, y, z, yaw, pitch);
        } finally {
            DREAM_TP.remove(p.m_20148_());
        }
    }






    /* ---------- Death Thirteen: Traum ---------- */



    /** Baut die Umrandung der Traum-Arena, falls sie noch nicht steht. */
    private static void buildDream(ServerLevel dream) {
        // A block at (-26, 6, 0) on the wall marks that the arena exists, so the walls are built
        // only once per dream level.
        BlockPos perimeter = new BlockPos(-26, 6, 0);
        // Checked against the same upper wall block used above height 4.
        if (dream.m_8055_(perimeter).m_60713_(Blocks.f_50375_)) return;
        // x and z both run from -26 to 25, a 52-block square.
        for (int x = -26; x <= 25; x++) {
            for (int z = -26; z <= 25; z++) {
                // Only the outer ring of the square is built; inner positions are skipped.
                if (x != -26 && x != 25 && z != -26 && z != 25) continue;
                // Walls run from height 2 to 40, with the three lowest layers (2 to 4) a different
                // block, placed with flag 2.
                for (int y = 2; y <= 40; y++) {
                    dream.m_7731_(new BlockPos(x, y, z),
                            (y <= 4 ? Blocks.f_50206_
                                    : Blocks.f_50375_).m_49966_(), 2);
                }
            }
        }
    }

    private static void deathThirteen(ServerPlayer p, int slot) {
        // Presence of a dream owned by this player decides between starting one and using its
        // abilities.
        Dream d = DREAMS.get(p.m_20148_());
        if (d == null) { // außerhalb des Traums: nur Traum erzeugen
            // Outside a dream only slot 0 works, and it opens a dream.
            if (slot != 0) {
                p.m_5661_(Component.m_237115_("msg.cyletor.dream_only"), true);
                return;
            }
            enterDream(p);
            return;
        }
        // Inside, slots 0 to 2 are the dream abilities with their own cooldowns. Slot 5 ends the
        // dream early; other slots do nothing.
        switch (slot) {
            case 0 -> dreamStrike(p);
            case 1 -> dreamStun(p, d);
            case 2 -> dreamJump(p, d);
            // Ending costs no cooldown.
            case 5 -> endDream(p.m_20194_(), p.m_20148_());
            default -> {}
        }
    }

    private static void enterDream(ServerPlayer p) {
        // Needs the dream level and at least one other sleeping player in the caster's level.
        MinecraftServer server = p.m_20194_();
        // A null server or an unloaded dream dimension reports dream_missing.
        ServerLevel dream = server == null ? null : server.m_129880_(ModDimensions.DREAM);
        if (dream == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.dream_missing"), true);
            return;
        }
        // Only sleepers in the caster's current level can be pulled.
        List<ServerPlayer> sleepers = new ArrayList<>();
        // m_5803_ selects sleeping players; the caster is excluded.
        for (ServerPlayer o : p.m_284548_().m_6907_()) {
            if (o != p && o.m_5803_()) sleepers.add(o);
        }
        // Without a sleeper nothing happens and no dream is created.
        if (sleepers.isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.need_sleeper"), true);
            return;
        }
        // The walls are ensured before anyone arrives.
        buildDream(dream);
        Dream d = new Dream(p.m_20148_());
        // Origins are recorded before any teleport, so everyone returns to where they were.
        d.origins.put(p.m_20148_(), new DreamOrigin(
                p.m_9236_().m_46472_(), p.m_20182_(), p.m_146908_(), p.m_146909_()));
        for (ServerPlayer s : sleepers) {
            d.origins.put(s.m_20148_(), new DreamOrigin(
                    s.m_9236_().m_46472_(), s.m_20182_(), s.m_146908_(), s.m_146909_()));
        }
        // Registered before the teleports, so `cleanup` and `rescueFromDream` see the dream during
        // them.
        DREAMS.put(p.m_20148_(), d);
        // The owner lands at (0.5, 2, -18.5) facing yaw 0.
        dreamTeleport(p, dream, 0.5, 2.0, -18.5, 0f, 0f);
        for (ServerPlayer s : sleepers) {
            s.m_5796_(); // Schläfer aufwecken
            // Each sleeper lands at a random point 5 to 20 blocks from the centre with a random
            // yaw.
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
        // Removed first, so `rescueFromDream` no longer sees these players as participants.
        Dream d = DREAMS.remove(ownerId);
        if (d == null || server == null) return;
        for (Map.Entry<UUID, DreamOrigin> en : d.origins.entrySet()) {
            ServerPlayer sp = server.m_6846_().m_11259_(en.getKey());
            // Only participants still alive and still inside the dream level are sent back.
            if (sp == null || !sp.m_6084_() || !sp.m_9236_().m_46472_().equals(ModDimensions.DREAM)) continue;
            DreamOrigin o = en.getValue();
            ServerLevel back = server.m_129880_(o.dim());
            // An unloaded origin level falls back to m_129783_.
            if (back == null) back = server.m_129783_();
            dreamTeleport(sp, back, o.pos().f_82479_, o.pos().f_82480_, o.pos().f_82481_,
                    o.yaw(), o.pitch());
            sp.m_5661_(Component.m_237115_("msg.cyletor.dream_end"), true);
        }
        // The owner's stand is unsummoned at the end, even if the owner was not in the dream.
        ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
        if (owner != null) StandManager.unsummon(owner);
    }

    /** Holt einen Spieler ohne laufenden Traum aus der Traumdimension zum Oberwelt-Spawn. */
    public static void rescueFromDream(ServerPlayer p) {
        // Only players currently in the dream level are touched.
        if (!p.m_9236_().m_46472_().equals(ModDimensions.DREAM)) return;
        // Players still listed in any dream's origins are left alone.
        for (Dream d : DREAMS.values()) {
            if (d.origins.containsKey(p.m_20148_())) return; // noch Teil eines laufenden Traums
        }
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        ServerLevel overworld = server.m_129783_();
        // Sent to m_220360_ of that level, offset to the block centre and one block up.
        BlockPos spawn = overworld.m_220360_();
        dreamTeleport(p, overworld, spawn.m_123341_() + 0.5, spawn.m_123342_() + 1, spawn.m_123343_() + 0.5, 0f, 0f);
    }

    /** Traumschlag: 14 Schaden, harter Rückstoß. */
    private static void dreamStrike(ServerPlayer p) {
        // Uses slot 0's cooldown directly, because `use` never reaches its cooldown code for Death
        // Thirteen.
        if (!StandData.ready(p, 0)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, 0) / 20.0)), true);
            return;
        }
        // Aims 12 blocks at a valid target.
        LivingEntity target = aimedEntity(p, 12, t -> validTarget(p, t)) instanceof LivingEntity le ? le : null;
        if (target == null) {
            // 144 is 12 squared, bounding the nearest-enemy fallback.
            double best = 12 * 12;
            for (LivingEntity e : enemiesAround(p, 12)) {
                double dd = e.m_20280_(p);
                if (dd < best) { best = dd; target = e; }
            }
        }
        // No target means no cooldown.
        if (target == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return;
        }
        ServerLevel level = p.m_284548_();
        StandEntity stand = StandManager.get(p);
        pose(stand, 1, 12);
        swing(stand);
        abilityDamage = true;
        try {
            target.f_19802_ = 0;
            target.m_6469_(level.m_269111_().m_269075_(p), 14.0F);
        } finally {
            abilityDamage = false;
        }
        Vec3 look = p.m_20154_();
        // The velocity is replaced with 1.8 along the look and 0.6 upward.
        target.m_20334_(look.f_82479_ * 1.8, 0.6, look.f_82481_ * 1.8); // harter Rückstoß
        target.f_19864_ = true;
        Vec3 c = target.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_,
                25, 0.4, 0.5, 0.4, 0.4);
        level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
        level.m_5594_(null, target.m_20183_(), ModSounds.PUNCH_FINAL.get(),
                SoundSource.PLAYERS, 1.5F, 0.9F);
        // 100 ticks, five seconds, after a hit.
        StandData.startCooldown(p, 0, 100);
        StandData.sync(p);
    }

    /** Traumstarre: friert alle anderen Träumenden 5 s lang ein. */
    private static void dreamStun(ServerPlayer p, Dream d) {
        // Freezes every other participant who is online and inside the dream, using one style-2
        // bind of 100 ticks.
        if (!StandData.ready(p, 1)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, 1) / 20.0)), true);
            return;
        }
        MinecraftServer server = p.m_20194_();
        ServerLevel level = p.m_284548_();
        // Owned by the caster, so the bind ends if the caster leaves or dies.
        TimeStop ts = new TimeStop(p.m_20148_(), level.m_46472_(), 100);
        ts.bind = true;
        ts.style = 2;
        int n = 0;
        // Participants come from `origins`, so only pulled-in players are stunned.
        for (UUID id : d.origins.keySet()) {
            if (id.equals(p.m_20148_())) continue;
            ServerPlayer o = server.m_6846_().m_11259_(id);
            if (o == null) continue;
            if (!o.m_9236_().m_46472_().equals(ModDimensions.DREAM)) continue;
            freeze(ts, o);
            n++;
        }
        // Nobody frozen means the empty stop is discarded and no cooldown starts.
        if (n == 0) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return;
        }
        STOPS.add(ts);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(),
                SoundSource.PLAYERS, 2.0F, 0.5F);
        // 400 ticks after a successful stun.
        StandData.startCooldown(p, 1, 400);
        StandData.sync(p);
    }

    /** Traumsprung: die anderen Träumenden hüpfen 10 s lang. */
    private static void dreamJump(ServerPlayer p, Dream d) {
        // Sets `hopUntil` 200 game ticks ahead; `tickDreams` does the bouncing.
        if (!StandData.ready(p, 2)) {
            p.m_5661_(Component.m_237110_("msg.cyletor.cooldown",
                    String.format("%.1f", StandData.remaining(p, 2) / 20.0)), true);
            return;
        }
        // Measured in the caster's level game time, the same clock `tickDreams` reads.
        d.hopUntil = p.m_284548_().m_46467_() + 200;
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(),
                SoundSource.PLAYERS, 2.0F, 0.5F);
        // 400 ticks after use, whether or not anyone is there to bounce.
        StandData.startCooldown(p, 2, 400);
        StandData.sync(p);
    }

    private static void dreamStunEffects(ServerLevel level, Entity e) {
        level.m_8767_(ParticleTypes.f_123758_, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.4, e.m_20189_(), 1, 0.3, 0.1, 0.3, 0);
        level.m_8767_(ParticleTypes.f_123809_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 6, 0.4, 0.6, 0.4, 0.5);
    }

    private static void tickDreams(MinecraftServer server) {
        // A copy of the keys, since `endDream` removes entries.
        for (UUID id : new ArrayList<>(DREAMS.keySet())) {
            Dream d = DREAMS.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // Ends the dream when its owner is gone, dead or outside the dream, or after 600
            // ticks; the decrement happens only if the other tests pass.
            if (owner == null || !owner.m_6084_()
                    || !owner.m_9236_().m_46472_().equals(ModDimensions.DREAM)
                    || --d.ticks <= 0) { // Besitzer weg oder Traumdauer abgelaufen → Aufwachen
                endDream(server, id);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            // Bouncing runs only until `hopUntil`.
            if (level.m_46467_() < d.hopUntil) { // Traumsprung: hüpfende Träumende
                for (UUID oid : d.origins.keySet()) {
                    if (oid.equals(id)) continue;
                    ServerPlayer o = server.m_6846_().m_11259_(oid);
                    // Only grounded participants are bounced, so each bounce starts when they
                    // land.
                    if (o == null || !o.m_6084_() || !o.m_20096_()
                            || !o.m_9236_().m_46472_().equals(ModDimensions.DREAM)) continue;
                    // Vertical speed is set to 0.82 while horizontal speed is kept.
                    o.m_20334_(o.m_20184_().f_82479_, 0.82, o.m_20184_().f_82481_);
                    o.f_19864_ = true;
                    level.m_8767_(ParticleTypes.f_123758_, o.m_20185_(), o.m_20186_() + 0.2,
                            o.m_20189_(), 4, 0.3, 0.1, 0.3, 0);
                }
            }
            // Every 20 ticks a wide pink burst 3 above the owner, spread 12 blocks sideways.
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
        // Draws a water arm from a shoulder point to `end`.
        double yaw = Math.toRadians(p.m_146908_());
        // The shoulder is 0.4 to the side of the feet at height 1.3.
        Vec3 shoulder = new Vec3(p.m_20185_() - Math.cos(yaw) * 0.4, p.m_20186_() + 1.3,
                p.m_20189_() - Math.sin(yaw) * 0.4);
        Vec3 diff = end.m_82546_(shoulder);
        double len = diff.m_82553_();
        // Ends shorter than 0.1 draw nothing.
        if (len < 0.1) return;
        Vec3 dir = diff.m_82490_(1.0 / len);
        DustParticleOptions water = new DustParticleOptions(new Vector3f(0.2F, 0.55F, 1.0F), 1.6F);
        // Points every 1/3 block, capped at 120 steps, so the arm stops 40 blocks out.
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
        // `side` is the arm's horizontal perpendicular.
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        // For a vertical arm it falls back to +X.
        side = side.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : side.m_82541_();
        // Five fingers at side offsets -2 to 2.
        for (int f = -2; f <= 2; f++) { // fünf Finger
            for (int k = 0; k < 5; k++) {
                // Each finger has five points stepping 0.16 forward and widening 0.05 apart, with
                // the middle fingers lifted 0.1.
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
        // Aims 14 blocks at a valid non-pet target, else takes the nearest enemy within 8.
        LivingEntity target = aimedEntity(p, 14, t -> validTarget(p, t) && !isOwnPet(p, t)) instanceof LivingEntity le ? le : null;
        if (target == null) {
            // 64 is 8 squared.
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
        // Knockback is horizontal, directly away from the player.
        Vec3 away = new Vec3(target.m_20185_() - p.m_20185_(), 0, target.m_20189_() - p.m_20189_());
        // If the target stands on the player's exact spot, the look vector is used.
        away = away.m_82556_() < 0.0001 ? p.m_20154_() : away.m_82541_();
        // Horizontal speed is `knock`, vertical 0.35 + 0.15 * `knock`.
        target.m_20334_(away.f_82479_ * knock, 0.35 + knock * 0.15, away.f_82481_ * knock);
        target.f_19864_ = true;
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.5F, 0.8F);
        level.m_5594_(null, target.m_20183_(), ModSounds.PUNCH.get(), SoundSource.PLAYERS, 1.2F, 0.7F);
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }


    private static boolean toggleWaterArmor(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // A non-null removal result means the armor was on; switching it off returns true, so it
        // costs a cooldown.
        if (WATER_ARMOR.remove(p.m_20148_()) != null) { // war aktiv → abschalten
            p.m_21195_(MobEffects.f_19606_);
            level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 40, 0.5, 0.8, 0.5, 0.2);
            p.m_5661_(Component.m_237115_("msg.cyletor.water_armor_off"), true);
            return true;
        }
        // 600 ticks, thirty seconds.
        WATER_ARMOR.put(p.m_20148_(), 600);
        level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 80, 0.6, 0.9, 0.6, 0.3);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11778_, SoundSource.PLAYERS, 1.5F, 1.2F);
        p.m_5661_(Component.m_237115_("msg.cyletor.water_armor_on"), true);
        return true;
    }

    private static void tickWaterArmor(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(WATER_ARMOR.keySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // The remaining value is decremented and written back below.
            int left = WATER_ARMOR.get(id) - 1;
            // Offline, dead or out of time ends the armor; the effect is removed only for online
            // players.
            if (p == null || !p.m_6084_() || left <= 0) {
                WATER_ARMOR.remove(id);
                if (p != null) {
                    p.m_21195_(MobEffects.f_19606_);
                    p.m_5661_(Component.m_237115_("msg.cyletor.water_armor_off"), true);
                }
                continue;
            }
            WATER_ARMOR.put(id, left);
            // Every 10 ticks the f_19606_ effect at amplifier 1 is renewed for 30 ticks, so it
            // never lapses while active.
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
    // ---------- ship ----------
    private static final class Ship {
        /**
         * Owner of the ship; one ship per owner.
         */
        final UUID owner;
        /**
         * The level the ship was built in; `endShip` restores blocks there.
         */
        final ResourceKey<Level> dim;
        final Map<BlockPos, BlockState> old = new LinkedHashMap<>();   // blocks the ship replaced, restored when it ends
        /**
         * 1200 ticks, one minute.
         */
        int ticks = 1200;
        /**
         * Remaining curse ticks; `shipCurse` sets 200.
         */
        int curse = 0;
        /**
         * Deck bounds are widened only by deck blocks actually placed and are used for the curse
         * box and the end position.
         */
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        /**
         * Deck height, four above the base.
         */
        int deckY;
        Ship(UUID owner, ResourceKey<Level> dim) { this.owner = owner; this.dim = dim; }
    }


    /** Setzt einen Schiffsblock und merkt sich den alten Zustand; Blöcke mit Block-Entity bleiben. */
    private static void shipPlace(ServerLevel level, Ship s, BlockPos pos, BlockState st, boolean deck) {
        // Unloaded positions and positions holding a block entity are skipped, so the ship may
        // have gaps.
        if (!level.m_46805_(pos) || level.m_7702_(pos) != null) return;
        // `putIfAbsent` keeps the first state seen, so a position written twice still restores to
        // what was there before the ship.
        s.old.putIfAbsent(pos, level.m_8055_(pos));
        level.m_7731_(pos, st, 2);
        // Only deck blocks extend the bounds.
        if (deck) {
            s.minX = Math.min(s.minX, pos.m_123341_());
            s.maxX = Math.max(s.maxX, pos.m_123341_());
            s.minZ = Math.min(s.minZ, pos.m_123343_());
            s.maxZ = Math.max(s.maxZ, pos.m_123343_());
        }
    }




    /** Position in the ship's local frame: u along the hull, v across, h up. */
    private static BlockPos shipAt(BlockPos base, int fx, int fz, int u, int v, int h) {
        // Rotates (u, v) by the forward axis. Facing +X (fx 1, fz 0), u maps to +x and v to +z;
        // facing +Z (fx 0, fz 1), u maps to +z and v to -x.
        int dx = fx * u - fz * v;
        int dz = fz * u + fx * v;
        return base.m_7918_(dx, h, dz);
    }

    private static void buildShip(ServerLevel level, Ship s, BlockPos base, int fx, int fz) {
        // The deck is at h 4 above the base.
        s.deckY = base.m_123342_() + 4;
        BlockState black = Blocks.f_50505_.m_49966_();
        BlockState red = Blocks.f_50504_.m_49966_();
        BlockState wall = Blocks.f_50542_.m_49966_();
        BlockState planks = Blocks.f_50741_.m_49966_();

        // hull: 40 long, up to 9 wide, tapering towards the far end; deck at h=4
        for (int u = 0; u < 40; u++) {
            // Half-width is 3 for u 0 to 2, 4 up to u 29, then tapers: u 30 gives 4, u 35 gives 2,
            // u 39 gives 0.
            int half = u >= 30 ? Math.max(0, 4 - ((u - 30) * 4) / 9) : (u < 3 ? 3 : 4);
            // Each hull slice runs from -half to +half across.
            for (int v = -half; v <= half; v++) {
                for (int h = 0; h <= 3; h++) {
                    shipPlace(level, s, shipAt(base, fx, fz, u, v, h), h == 0 ? red : black, false);
                }
                shipPlace(level, s, shipAt(base, fx, fz, u, v, 4), planks, true);  // deck
                // Rails run along the outer edge at h 5, with a post every 6 u at h 6.
                if (Math.abs(v) == half) {
                    shipPlace(level, s, shipAt(base, fx, fz, u, v, 5), Blocks.f_50183_.m_49966_(), false);
                    // Posts appear at u 0, 6, 12 and so on on both sides.
                    if (u % 6 == 0) shipPlace(level, s, shipAt(base, fx, fz, u, v, 6), Blocks.f_50681_.m_49966_(), false);
                }
            }
        }
        // cabin (u 8-30)
        for (int u = 8; u <= 30; u++) {
            // The cabin is 7 wide (v -3 to 3) from u 8 to 30.
            for (int v = -3; v <= 3; v++) {
                // Only edges get walls from h 5 to 8; the inside stays open.
                boolean edge = Math.abs(v) == 3 || u == 8 || u == 30;
                for (int h = 5; h <= 8; h++) {
                    if (edge) {
                        // Windows sit on the side walls at h 6 to 7 on even u.
                        boolean window = (h == 6 || h == 7) && u % 2 == 0 && Math.abs(v) == 3;
                        shipPlace(level, s, shipAt(base, fx, fz, u, v, h), window ? Blocks.f_50185_.m_49966_() : wall, false);
                    }
                }
                // A full roof at h 9 over the whole cabin footprint.
                shipPlace(level, s, shipAt(base, fx, fz, u, v, 9), wall, false);   // cabin roof
            }
        }
        // 4 solid 3x3 stacks on the cabin roof, 5 tall
        int[] masts = {12, 17, 22, 27};
        // Four 3 × 3 stacks at u 12, 17, 22 and 27, from h 10 to 14.
        for (int mu : masts) {
            for (int du = -1; du <= 1; du++) for (int dv = -1; dv <= 1; dv++)
                for (int h = 10; h <= 14; h++)
                    shipPlace(level, s, shipAt(base, fx, fz, mu + du, dv, h), h <= 12 ? red : black, false);
        }
        // Single poles at u 4 and 36 from h 5 to 14.
        for (int mu : new int[]{4, 36}) {   // poles at both ends
            for (int h = 5; h <= 14; h++) shipPlace(level, s, shipAt(base, fx, fz, mu, 0, h), Blocks.f_49999_.m_49966_(), false);
        }
    }

    private static boolean startShip(ServerPlayer p) {
        // one ship per player
        endShip(p.m_20194_(), p.m_20148_());
        // The ship's level is the player's current level.
        ServerLevel level = p.m_284548_();

        // deck centre where the player looks: first solid block ahead, else 14 blocks out
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        int fx, fz;          // forward direction
        // Forward is the dominant horizontal axis of the look, so the ship is always axis-aligned;
        // ties go to Z.
        if (Math.abs(look.f_82479_) > Math.abs(look.f_82481_)) { fx = look.f_82479_ > 0 ? 1 : -1; fz = 0; }
        else { fx = 0; fz = look.f_82481_ > 0 ? 1 : -1; }
        // The placement ray reaches 45 blocks and ignores fluids.
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(look.m_82490_(45.0)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // A block hit puts the reference point one block above it; a miss uses the block 14 ahead
        // at the player's height.
        BlockPos aimPos = hit.m_6662_() == HitResult.Type.MISS
                ? BlockPos.m_274561_(p.m_20185_() + fx * 14, p.m_20186_(), p.m_20189_() + fz * 14)
                : hit.m_82425_().m_7494_();
        BlockPos base = aimPos.m_7918_(-fx * 20, 0, -fz * 20);   // shift back so the deck centre (u=20) lands on the look point

        // Built before it is registered, so nothing reads a half-built ship.
        Ship s = new Ship(p.m_20148_(), level.m_46472_());
        buildShip(level, s, base, fx, fz);
        SHIPS.put(p.m_20148_(), s);
        // Deck centre at u 20, v 0, h 5.
        BlockPos deck = shipAt(base, fx, fz, 20, 0, 5);
        // The player is moved onto the deck centre.
        p.m_6021_(deck.m_123341_() + 0.5, deck.m_123342_(), deck.m_123343_() + 0.5);
        level.m_5594_(null, deck, SoundEvents.f_11913_, SoundSource.PLAYERS, 3.0F, 0.5F);
        level.m_5594_(null, deck, SoundEvents.f_11699_, SoundSource.PLAYERS, 3.0F, 0.5F);
        level.m_8767_(ParticleTypes.f_123796_, deck.m_123341_(), deck.m_123342_(), deck.m_123343_(), 150, 15.0, 2.0, 4.0, 0.1);
        p.m_5661_(Component.m_237115_("msg.cyletor.ship_on"), true);
        return true;
    }

    private static boolean shipCurse(ServerPlayer p) {
        // Only works with an active ship.
        Ship s = SHIPS.get(p.m_20148_());
        if (s == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_ship"), true);
            return false;
        }
        // Setting rather than adding means a second curse restarts the 200 ticks.
        s.curse = 200;
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0F, 1.5F);
        p.m_5661_(Component.m_237115_("msg.cyletor.ship_curse"), true);
        return true;
    }

    private static void endShip(MinecraftServer server, UUID owner) {
        // Removed first, so a repeated call finds nothing.
        Ship s = SHIPS.remove(owner);
        if (s == null || server == null) return;
        ServerLevel level = server.m_129880_(s.dim);
        // An unloaded level leaves the ship standing; the entry is already gone.
        if (level == null) return;
        // Restored in placement order, since `old` is a LinkedHashMap; unloaded positions are
        // skipped.
        for (Map.Entry<BlockPos, BlockState> e : s.old.entrySet()) {
            if (level.m_46805_(e.getKey())) level.m_7731_(e.getKey(), e.getValue(), 2);
        }
        // Integer division picks the middle block of the deck bounds.
        BlockPos mid = new BlockPos((s.minX + s.maxX) / 2, s.deckY, (s.minZ + s.maxZ) / 2);
        level.m_5594_(null, mid, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.6F);
        level.m_8767_(ParticleTypes.f_123796_, mid.m_123341_(), mid.m_123342_(), mid.m_123343_(), 150, 15.0, 3.0, 4.0, 0.1);
    }

    private static void tickShips(MinecraftServer server) {
        // A copy of the keys, since `endShip` removes entries.
        for (UUID id : new ArrayList<>(SHIPS.keySet())) {
            Ship s = SHIPS.get(id);
            ServerLevel level = server.m_129880_(s.dim);
            // Pre-decrement gives 1199 ticks.
            if (level == null || --s.ticks <= 0) { endShip(server, id); continue; }
            // The curse counts down independently of the ship's life.
            if (s.curse > 0) {
                s.curse--;
                ServerPlayer owner = server.m_6846_().m_11259_(id);
                // Box from one to five above the deck, over the deck bounds.
                AABB box = new AABB(s.minX, s.deckY + 1, s.minZ, s.maxX + 1, s.deckY + 5, s.maxZ + 1);
                for (int i = 0; i < 12; i++) {   // curse particles rise from the deck
                    // Particles are spread at random over the deck rectangle.
                    double px = s.minX + level.f_46441_.m_188500_() * (s.maxX - s.minX + 1);
                    double pz = s.minZ + level.f_46441_.m_188500_() * (s.maxZ - s.minZ + 1);
                    level.m_8767_(i % 2 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123762_,
                            px, s.deckY + 1.2, pz, 1, 0.1, 0.3, 0.1, 0.02);
                }
                // 2.5 damage every 20 curse ticks, 10 hits over 200 ticks, to every living
                // non-stand except the owner and the owner's pets.
                if (s.curse % 20 == 0) {
                    for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                            x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                                    && (owner == null || !isOwnPet(owner, x))))   {
                        e.f_19802_ = 0;
                        e.m_6469_(level.m_269111_().m_269425_(), 2.5F);
                        level.m_8767_(ParticleTypes.f_123746_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 6, 0.3, 0.5, 0.3, 0.05);
                    }
                    level.m_5594_(null, BlockPos.m_274561_((s.minX + s.maxX) / 2.0, s.deckY, (s.minZ + s.maxZ) / 2.0),
                            SoundEvents.f_12404_, SoundSource.PLAYERS, 2.0F, 0.7F);
                }
            }
        }
    }


    private static void revertSword(ServerPlayer p) {
        // Removes the sword item and resummons the stand; used both for a second use and for
        // time-out.
        SWORD_FORM.remove(p.m_20148_());
        // The sword is removed through StandManager.
        StandManager.removeItem(p, ModItems.PRIESTESS_SWORD.get());
        // The stand comes back as soon as the sword goes.
        StandManager.summon(p);
        p.m_284548_().m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 30, 0.5, 0.8, 0.5, 0.5);
        p.m_5661_(Component.m_237115_("msg.cyletor.sword_off"), true);
    }

    private static boolean priestessSword(ServerPlayer p) {
        // A second use reverts early and still counts as success.
        if (SWORD_FORM.containsKey(p.m_20148_())) {   // using it again reverts early
            revertSword(p);
            return true;
        }
        // The stand entity is discarded while the sword form lasts.
        StandEntity se = StandManager.get(p);
        if (se != null) se.m_146870_();

        ItemStack sw = new ItemStack(ModItems.PRIESTESS_SWORD.get());
        // The item is tagged Unbreakable in its own tag.
        sw.m_41784_().m_128379_("Unbreakable", true);
        StandManager.giveItem(p, sw);
        // 600 ticks, thirty seconds.
        SWORD_FORM.put(p.m_20148_(), 600);

        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.5, 0.8, 0.5, 0.8);
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 1, 0, 0, 0, 0);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 1.0F, 1.6F);
        p.m_5661_(Component.m_237115_("msg.cyletor.sword_on"), true);
        return true;
    }

    private static void tickSwords(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(SWORD_FORM.keySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            int left = SWORD_FORM.get(id) - 1;
            // An offline player only loses the entry; the revert runs only for online players.
            if (p == null) { SWORD_FORM.remove(id); continue; }
            // At 0 `revertSword` removes the entry itself.
            if (left <= 0) {
                revertSword(p);
                continue;
            }
            SWORD_FORM.put(id, left);
            if (left % 4 == 0) p.m_284548_().m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.3, p.m_20189_(), 2, 0.4, 0.4, 0.4, 0.3);
        }
    }

    // ---------- PRIESTESS: mimic block + trap ----------
    private record Pending(Block block, long until) {}
    /**
     * An armed trap at a placed block.
     */
    private static final class Trap {
        final ResourceKey<Level> dim;
        final BlockPos pos;
        final UUID owner;
        final Block block;
        /**
         * `expires` is in game time.
         */
        long expires;
        /**
         * `cd` is the rest after firing, 20 ticks.
         */
        int cd;
        Trap(ResourceKey<Level> dim, BlockPos pos, UUID owner, Block block, long expires) {
            this.dim = dim; this.pos = pos; this.owner = owner; this.block = block; this.expires = expires;
        }
    }

    private static boolean priestessBlock(ServerPlayer p) {
        // Aims within 8 blocks at a block that has an item form and no block entity.
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(p.m_20154_().m_82490_(8.0)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        BlockPos bp = hit.m_82425_();
        Block block = level.m_8055_(bp).m_60734_();
        Item item = block.m_5456_();
        // Blocks without an item form or with a block entity are rejected with no cooldown.
        if (item == Items.f_41852_ || level.m_7702_(bp) != null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.priestess_bad_block"), true);
            return false;
        }
        // The stand entity is discarded.
        StandEntity se = StandManager.get(p);
        if (se != null) se.m_146870_();
        ItemStack out = new ItemStack(item);
        // One item of that block is given; if the first call reports failure, it goes to m_36176_.
        if (!p.m_150109_().m_36054_(out)) p.m_36176_(out, false);

        // Waits up to 1200 game ticks for that block to be placed.
        PENDING_TRAP.put(p.m_20148_(), new Pending(block, level.m_46467_() + 1200));
        level.m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.5, 0.8, 0.5, 0.6);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.5F, 1.0F);
        p.m_5661_(Component.m_237115_("msg.cyletor.priestess_block"), true);
        return true;
    }

    /**
     * Arms a trap when a player places the block type chosen with `priestessBlock`.
     */
    @SubscribeEvent
    public static void onTrapPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !(event.getLevel() instanceof ServerLevel level)) return;
        Pending pd = PENDING_TRAP.get(p.m_20148_());
        // Only the same block type matches; other placements leave the pending entry alone.
        if (pd == null || pd.block() != event.getPlacedBlock().m_60734_()) return;
        // The entry is consumed by the first matching placement, even a late one.
        PENDING_TRAP.remove(p.m_20148_());
        // A late placement arms no trap.
        if (level.m_46467_() > pd.until()) return;
        // `m_7949_` gives the stored position; the trap lasts 12000 game ticks.
        TRAPS.add(new Trap(level.m_46472_(), event.getPos().m_7949_(), p.m_20148_(), pd.block(), level.m_46467_() + 12000));
        p.m_5661_(Component.m_237115_("msg.cyletor.priestess_armed"), true);
        level.m_8767_(ParticleTypes.f_123809_, event.getPos().m_123341_() + 0.5, event.getPos().m_123342_() + 0.5, event.getPos().m_123343_() + 0.5,
                30, 0.4, 0.4, 0.4, 0.5);
    }

    private static void tickTraps(MinecraftServer server) {
        // Iterator removal lets spent traps go inside the loop.
        Iterator<Trap> it = TRAPS.iterator();
        while (it.hasNext()) {
            Trap t = it.next();
            ServerLevel level = server.m_129880_(t.dim);
            // Traps in unloaded levels or chunks just wait.
            if (level == null || !level.m_46805_(t.pos)) continue;
            // A trap disappears when its block is changed or it expires.
            if (level.m_8055_(t.pos).m_60734_() != t.block || level.m_46467_() > t.expires) {
                it.remove();   // trigger block gone or trap expired
                continue;
            }
            // While resting it does nothing else.
            if (t.cd > 0) { t.cd--; continue; }
            ServerPlayer owner = server.m_6846_().m_11259_(t.owner);
            Vec3 c = Vec3.m_82512_(t.pos);
            // Hits every living non-stand within 3 of the block, except the owner and the owner's
            // pets.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(t.pos).m_82400_(3.0),
                    x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                            && (owner == null || !isOwnPet(owner, x)))) {
                e.f_19802_ = 0;   // reset the hurt cooldown so the hit always lands
                e.m_6469_(owner != null ? level.m_269111_().m_269075_(owner) : level.m_269111_().m_269425_(), 7.0F);
                Vec3 away = new Vec3(e.m_20185_() - c.f_82479_, 0, e.m_20189_() - c.f_82481_);
                // Outward direction from the block centre, with +Z used when standing on it.
                away = away.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : away.m_82541_();   // standing on it: never NaN the launch
                e.m_20334_(away.f_82479_ * 1.2, 0.5, away.f_82481_ * 1.2);
                e.f_19864_ = true;
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, t.block.m_49966_()),
                        c.f_82479_, c.f_82480_, c.f_82481_, 30, 0.5, 0.5, 0.5, 0.2);                          // block debris
                level.m_8767_(ParticleTypes.f_123792_, c.f_82479_, c.f_82480_ + 0.8, c.f_82481_, 3, 0.3, 0.2, 0.3, 0.0);
                level.m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 15, 0.3, 0.4, 0.3, 0.3);
                level.m_5594_(null, t.pos, SoundEvents.f_12599_, SoundSource.BLOCKS, 1.5F, 0.6F);
                level.m_5594_(null, t.pos, SoundEvents.f_12313_, SoundSource.BLOCKS, 1.0F, 0.8F);
                // The rest starts inside the loop, so one trigger still hits everyone in range
                // that tick.
                t.cd = 20;
            }
        }
    }

    // ---------- THOTH: sense + rewind ----------
    private static boolean thothSense(ServerPlayer p) {
        // All enemies within 20 blocks, highlighted for 10s.
        List<LivingEntity> list = enemiesAround(p, 20.0);
        // Nothing within 20 blocks fails with no cooldown.
        if (list.isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;   // nothing nearby
        }
        ServerLevel level = p.m_284548_();
        for (LivingEntity e : list) {
            // Each enemy gets the f_19619_ effect for 200 ticks, without particles or icon.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false, false));
            level.m_8767_(ParticleTypes.f_123809_, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.3, e.m_20189_(), 8, 0.3, 0.2, 0.3, 0.3);
        }
        // Forty points mark the 20-block radius.
        for (int i = 0; i < 40; i++) {
            double a = i * Math.PI / 20.0;
            level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.3F), 1.2F),
                    p.m_20185_() + Math.cos(a) * 20.0, p.m_20186_() + 0.2, p.m_20189_() + Math.sin(a) * 20.0, 1, 0, 0, 0, 0);
        }
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 2.0F, 0.7F);
        p.m_5661_(Component.m_237110_("msg.cyletor.thoth_sense", list.size()), true);
        return true;
    }

    /**
     * Captured at cast: position, rotation, health and, for players, food (0 for others).
     */
    private record Snap(Vec3 pos, float yaw, float pitch, float health, int food) {}
    /**
     * A pending rewind of the area around its caster.
     */
    private static final class Rewind {
        final ResourceKey<Level> dim;
        final UUID owner;
        /**
         * 80 ticks is the delay before everyone is put back.
         */
        int ticks = 80;
        /**
         * Every living non-stand, non-clone within 40 of the caster, the caster included.
         */
        final Map<UUID, Snap> snaps = new HashMap<>();
        Rewind(ResourceKey<Level> dim, UUID owner) { this.dim = dim; this.owner = owner; }
    }

    private static boolean thothRewind(ServerPlayer p) {
        // Replaces the owner's previous rewind.
        ServerLevel level = p.m_284548_();
        Rewind r = new Rewind(level.m_46472_(), p.m_20148_());
        // The box is the caster's box grown by 40.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(40.0),
                x -> x.m_6084_() && !(x instanceof StandEntity) && !(x instanceof PlayerCloneEntity)))  {
            // Food is read only from players.
            r.snaps.put(e.m_20148_(), new Snap(e.m_20182_(), e.m_146908_(), e.m_146909_(), e.m_21223_(),
                    e instanceof Player pl ? pl.m_36324_().m_38702_() : 0));
        }
        // Entries are keyed by owner, so the new snapshot replaces the old one.
        REWINDS.put(p.m_20148_(), r);
        level.m_5594_(null, p.m_20183_(), ModSounds.TIME_STOP_START.get(), SoundSource.PLAYERS, 2.0F, 1.8F);
        p.m_5661_(Component.m_237115_("msg.cyletor.thoth_rewind"), true);
        return true;
    }






    private static void tickRewinds(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(REWINDS.keySet())) {
            Rewind r = REWINDS.get(id);
            ServerLevel level = server.m_129880_(r.dim);
            // An unloaded level drops the rewind without restoring anyone.
            if (level == null) { REWINDS.remove(id); continue; }
            r.ticks--;
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // The spiral is drawn every other tick while the owner is online.
            if (owner != null && r.ticks % 2 == 0) { // rewind spiral around the bearer
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6 - r.ticks * 0.3;
                    level.m_8767_(ParticleTypes.f_123810_, owner.m_20185_() + Math.cos(a) * 1.5,
                            owner.m_20186_() + 1, owner.m_20189_() + Math.sin(a) * 1.5, 1, 0, 0, 0, 0);
                }
            }
            // At 0, each recorded entity still alive in the same level is put back.
            if (r.ticks <= 0) {
                for (var en : r.snaps.entrySet()) {
                    Entity e = level.m_8791_(en.getKey());
                    // Entities that died or left are skipped.
                    if (e == null || !e.m_6084_()) continue;
                    Snap s = en.getValue();
                    // Players are moved through f_8906_ and get their food back; other entities
                    // are moved with m_6021_ and their rotation is set.
                    if (e instanceof ServerPlayer sp) {
                        sp.f_8906_.m_9774_(s.pos().f_82479_, s.pos().f_82480_, s.pos().f_82481_,
                                s.yaw(), s.pitch());
                        sp.m_36324_().m_38705_(s.food());
                    } else {
                        e.m_6021_(s.pos().f_82479_, s.pos().f_82480_, s.pos().f_82481_);
                        e.m_146922_(s.yaw()); e.m_146926_(s.pitch());
                    }
                    e.m_20256_(Vec3.f_82478_); e.f_19864_ = true; e.m_20095_();
                    // Health is restored up to max at most, so a saved value above a lowered max
                    // is capped.
                    if (e instanceof LivingEntity le) le.m_21153_(Math.min(le.m_21233_(), s.health()));
                    level.m_8767_(ParticleTypes.f_123810_, s.pos().f_82479_,
                            s.pos().f_82480_ + 1, s.pos().f_82481_, 10, 0.3, 0.5, 0.3, 0.1);
                }
                level.m_5594_(null, owner != null ? owner.m_20183_() : net.minecraft.core.BlockPos.f_121853_, ModSounds.TIME_STOP_END.get(), SoundSource.PLAYERS, 2.0F, 1.4F);
                REWINDS.remove(id);
            }
        }
    }

    /** Entities recorded in an active rewind cannot die: the death is cancelled and
     *  they are left at 1 health until the rewind restores them. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onRewindDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        // Cheap exit when nothing is rewinding.
        if (REWINDS.isEmpty()) return;
        LivingEntity e = event.getEntity();
        for (Rewind r : REWINDS.values()) {
            // Any rewind listing the entity is enough.
            if (!r.snaps.containsKey(e.m_20148_())) continue;
            event.setCanceled(true);
            // Health is set to 1 and the death cancelled; the rewind later restores the saved
            // health.
            e.m_21153_(1.0F);
            if (e.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123810_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(),
                        10, 0.3, 0.5, 0.3, 0.1);
            return;
        }
    }

    /** Looks the entity up in every loaded level; null if none holds it. */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        // Every level is searched in order; the first match wins.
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
        // Empty stacks are never iron.
        if (st.m_41619_()) return false;
        // The registry key of the item is what gets tested.
        var key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(st.m_41720_());
        // Only the path part of the key is checked, for "iron" or "chainmail".
        return key != null && (key.m_135815_().contains("iron") || key.m_135815_().contains("chainmail"));
    }

    /**
     * A placed trigger that waits until a living entity touches it or its expiry passes.
     */
    private static final class Socket {
        /**
         * `expires` is in game time, 6000 ticks after placement.
         */
        final ResourceKey<Level> dim; final BlockPos pos; final UUID owner; final long expires;
        Socket(ResourceKey<Level> dim, BlockPos pos, UUID owner, long expires) {
            this.dim = dim; this.pos = pos; this.owner = owner; this.expires = expires;
        }
    }

    /**
     * Magnet state per magnetized entity.
     */
    private static final class Magnet {
        /**
         * `absorbed` counts iron a non-player has soaked up; `lock` is fixed once the iron count
         * reaches 10.
         */
        final UUID owner; final long until; int absorbed; Vec3 lock;
        Magnet(UUID owner, long until) { this.owner = owner; this.until = until; }
    }


    private static int ironCount(LivingEntity e, Magnet m) {
        // For players, counts iron across the f_35974_, f_35975_ and f_35976_ lists of the
        // inventory. E.g. a stack of 8 iron items plus two single ones gives 10, the hold
        // threshold.
        if (e instanceof Player pl) {
            int c = 0;
            for (ItemStack s : pl.m_150109_().f_35974_) if (isIron(s)) c += s.m_41613_();
            for (ItemStack s : pl.m_150109_().f_35975_) if (isIron(s)) c += s.m_41613_();
            for (ItemStack s : pl.m_150109_().f_35976_) if (isIron(s)) c += s.m_41613_();
            return c;
        }
        // Non-players count only what they absorbed.
        return m.absorbed; // non-players: iron items absorbed so far
    }

    private static boolean bastetSocket(ServerPlayer p) {
        // Aims within 8 blocks at a block.
        ServerLevel level = p.m_284548_();
        Vec3 start = p.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(start,
                start.m_82549_(p.m_20154_().m_82490_(8)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        BlockPos bp = hit.m_82425_();
        // Sockets are a list, so an owner can place many.
        SOCKETS.add(new Socket(level.m_46472_(), bp, p.m_20148_(), level.m_46467_() + 6000));
        Vec3 c = Vec3.m_82512_(bp);
        level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 30, 0.5, 0.5, 0.5, 0.3);
        level.m_5594_(null, bp, SoundEvents.f_12089_, SoundSource.PLAYERS, 0.6F, 2.0F);
        p.m_5661_(Component.m_237115_("msg.cyletor.bastet_socket"), true);
        return true;
    }

    private static boolean bastetCancel(ServerPlayer p) {
        // Removes the owner's sockets and magnets and strips slowness from each released entity
        // wherever it is.
        MinecraftServer server = p.m_20194_();
        // All sockets of this owner, in every level.
        SOCKETS.removeIf(s -> s.owner.equals(p.m_20148_()));
        for (UUID vid : new ArrayList<>(MAGNETS.keySet())) {
            if (!MAGNETS.get(vid).owner.equals(p.m_20148_())) continue;
            MAGNETS.remove(vid);
            // The released entity is found in any level.
            if (server != null && findEntity(server, vid) instanceof LivingEntity lv)
                lv.m_21195_(MobEffects.f_19597_);
        }
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11738_,
                SoundSource.PLAYERS, 1.0F, 1.5F);
        p.m_5661_(Component.m_237115_("msg.cyletor.bastet_cancel"), true);
        return true;
    }

    private static boolean bastetPull(ServerPlayer p) {
        // Every entity magnetized by this player is moved 2 blocks in front of them.
        MinecraftServer server = p.m_20194_();
        boolean any = false;
        // The destination is 2 blocks along the full look, but the height is the player's.
        Vec3 dest = p.m_20182_().m_82549_(p.m_20154_().m_82490_(2));
        for (UUID vid : new ArrayList<>(MAGNETS.keySet())) {
            if (!MAGNETS.get(vid).owner.equals(p.m_20148_())) continue;
            Entity e = findEntity(server, vid);
            if (e == null) continue;
            // Same level: players move through f_8906_, others through m_6021_.
            if (e.m_9236_() == p.m_9236_()) {
                if (e instanceof ServerPlayer sp)
                    sp.f_8906_.m_9774_(dest.f_82479_, p.m_20186_(), dest.f_82481_,
                            sp.m_146908_(), sp.m_146909_());
                else e.m_6021_(dest.f_82479_, p.m_20186_(), dest.f_82481_);
            } else {
                // Other levels: players are sent across with m_8999_, while other entities there
                // are skipped.
                if (!(e instanceof ServerPlayer sp)) continue;
                sp.m_8999_(p.m_284548_(), dest.f_82479_, p.m_20186_(), dest.f_82481_,
                        sp.m_146908_(), sp.m_146909_());
            }
            line(p.m_284548_(), p.m_146892_().m_82520_(0, -0.3, 0), e.m_20191_().m_82399_(),
                    new DustParticleOptions(new Vector3f(0.4F, 0.8F, 1.0F), 1.3F));
            any = true;
        }
        // With nothing magnetized, the aimed entity within 40 blocks gets a velocity of 1.8 toward
        // the player plus 0.4 lift.
        if (!any) { // nothing magnetized -> knock the aimed entity toward the player
            // Aim uses `validTarget` and excludes pets.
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
        // An explicit iterator, so a used socket can be removed inside the loop.
        for (var it = SOCKETS.iterator(); it.hasNext(); ) {
            Socket s = it.next();
            ServerLevel level = server.m_129880_(s.dim);
            // Sockets in unloaded places wait.
            if (level == null || !level.m_46805_(s.pos)) continue;
            // An expired socket, or one whose block became air, is removed.
            if (level.m_46467_() > s.expires || level.m_8055_(s.pos).m_60795_()) { it.remove(); continue; }
            Vec3 c = Vec3.m_82512_(s.pos);
            if (level.m_46467_() % 6 == 0)
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_,
                        2, 0.45, 0.45, 0.45, 0.1);
            ServerPlayer owner = server.m_6846_().m_11259_(s.owner);
            LivingEntity touched = null;
            // The first living entity touching the block box grown by 0.12 is taken, except
            // stands, the owner and the owner's pets.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(s.pos).m_82400_(0.12), x -> x.m_6084_() && !(x instanceof StandEntity)
                            && !x.m_20148_().equals(s.owner)
                            && (owner == null || !isOwnPet(owner, x)))) { touched = e; break; }
            // That entity becomes magnetized for 6000 game ticks.
            if (touched != null) {
                // Keyed by victim, so a second socket just renews the magnet.
                MAGNETS.put(touched.m_20148_(), new Magnet(s.owner, level.m_46467_() + 6000));
                level.m_8767_(ParticleTypes.f_175830_, touched.m_20185_(), touched.m_20186_() + 1,
                        touched.m_20189_(), 40, 0.5, 0.8, 0.5, 0.4);
                level.m_5594_(null, s.pos, SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8F, 1.6F);
                if (owner != null) owner.m_5661_(Component.m_237110_("msg.cyletor.bastet_hit",
                        touched.m_7755_()), true);
                // The socket is used up after one touch.
                it.remove();
            }
        }
        // maintain magnets: pull iron, count it, freeze at 10+
        for (UUID vid : new ArrayList<>(MAGNETS.keySet())) {
            // Magnets are keyed by victim and may be in any level.
            Magnet m = MAGNETS.get(vid);
            Entity ve = findEntity(server, vid);
            LivingEntity v = ve instanceof LivingEntity lv ? lv : null;
            // Dead, missing or expired magnets go, taking their slowness with them.
            if (v == null || !v.m_6084_() || v.m_9236_().m_46467_() > m.until) {
                MAGNETS.remove(vid);
                if (v != null) v.m_21195_(MobEffects.f_19597_);
                continue;
            }
            ServerLevel level = (ServerLevel) v.m_9236_();
            Vec3 c = v.m_20191_().m_82399_();
            // Iron item entities within 24 blocks are pulled toward the centre at 0.5 per tick.
            for (ItemEntity item : level.m_6443_(ItemEntity.class,
                    v.m_20191_().m_82400_(24), x -> isIron(x.m_32055_()))) {
                Vec3 to = c.m_82546_(item.m_20182_());
                double d = to.m_82553_();
                // Within 1.5 blocks a non-player absorbs the items and they vanish.
                if (!(v instanceof Player) && d < 1.5) { // non-players absorb the metal
                    m.absorbed += item.m_32055_().m_41613_();
                    item.m_146870_();
                    continue;
                }
                // Within 0.5 blocks items are left to rest.
                if (d > 0.5) { item.m_20256_(to.m_82490_(0.5 / d)); item.m_32061_(); }
            }
            // The count decides between the hold and graded slowness.
            int count = ironCount(v, m);
            // From 10 iron on, a 10-tick slowness at amplifier 10 is applied every tick.
            if (count >= 10) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 10, false, false, false));
                // The lock is set once and stays.
                if (m.lock == null) m.lock = v.m_20182_();
                // Players who move more than 0.1 blocks (squared 0.01) are snapped back.
                if (v instanceof ServerPlayer sp && sp.m_20182_().m_82557_(m.lock) > 0.01)
                    sp.f_8906_.m_9774_(m.lock.f_82479_, m.lock.f_82480_, m.lock.f_82481_,
                            sp.m_146908_(), sp.m_146909_());
            } else if (count > 0 && v.f_19797_ % 10 == 0) {
                // Below 10, every 10 ticks slowness at amplifier count/2, capped at 5; e.g. 7 iron
                // gives amplifier 3.
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30,
                        Math.min(5, count / 2), false, false, false));
            }
            if (v.f_19797_ % 4 == 0)
                level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_,
                        3 + count, 0.5, 0.7, 0.5, 0.2);
        }
    }

    // === Empress line ===========================================================
    // A tumor is attached to the aimed target. While its window is open, grow cycles
    // its level 1 -> 2 -> 3 -> 1 and resets its lifetime to that level's length.

    /** ATUM TUMOR — a tumor on a target that damages and slows it. */
    private static final class Tumor {
        /**
         * The tumor's victim, looked up in every level.
         */
        final UUID target;
        int level = 1;       // grows 1 -> 2 -> 3
        int ticks = 800;     // tumor lifetime
        int window = 80;     // 4s window to grow
        /**
         * A new tumor starts at level 1.
         */
        Tumor(UUID target) { this.target = target; }
    }


    /** lifetime in ticks for a tumor level: higher level, shorter life */
    private static int tumorLife(int level) { return level == 1 ? 800 : level == 2 ? 400 : 140; }

    private static boolean empressTumor(ServerPlayer p) {
        // Aims 25 blocks at a valid non-pet target.
        Entity e = aimedEntity(p, 25, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (!(e instanceof LivingEntity target)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true); return false;
        }
        // Replaces the owner's previous tumor, with 800 ticks of life and an 80-tick grow window.
        TUMORS.put(p.m_20148_(), new Tumor(target.m_20148_()));
        ServerLevel level = p.m_284548_();
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), target.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(0.9F, 0.35F, 0.45F), 1.2F));
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.5F, 0.6F);
        p.m_5661_(Component.m_237115_("msg.cyletor.empress_on"), true);
        return true;
    }

    private static boolean empressGrow(ServerPlayer p) {
        // The grow window only counts down; it never reopens.
        Tumor t = TUMORS.get(p.m_20148_());
        // Without a tumor or after the window closes, growing fails with no cooldown.
        if (t == null || t.window <= 0) {
            p.m_5661_(Component.m_237115_("msg.cyletor.empress_locked"), true); return false;
        }
        // next level, wrapping from 3 back to 1, with a fresh lifetime
        t.level = t.level % 3 + 1;
        // The lifetime is reset to 800, 400 or 140 ticks for the new level.
        t.ticks = tumorLife(t.level);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS,
                1.2F, 0.5F + t.level * 0.2F);
        p.m_5661_(Component.m_237110_("msg.cyletor.empress_level", t.level), true);
        return true;
    }

    /** flesh cluster at the target's side, eyes and mouth from level 2, hands from level 3. */
    private static void drawTumor(ServerLevel level, LivingEntity v, int lvl) {
        // Flesh ball centred 0.5 to the side at 55% of the body height.
        double yaw = Math.toRadians(v.m_146908_());
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        // `right` comes from the entity's yaw, so the tumor stays on one side.
        Vec3 base = new Vec3(v.m_20185_(), v.m_20186_() + v.m_20206_() * 0.55, v.m_20189_())
                .m_82549_(right.m_82490_(0.5));
        // Radius 0.1 + 0.09 * level: 0.19, 0.28, 0.37.
        double r = 0.10 + 0.09 * lvl;
        var flesh = new DustParticleOptions(new Vector3f(0.85F, 0.35F, 0.4F), 1.3F);
        // Eight random points on the ball's surface.
        for (int i = 0; i < 8; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double b = level.f_46441_.m_188500_() * Math.PI - Math.PI / 2;
            level.m_8767_(flesh, base.f_82479_ + Math.cos(a) * Math.cos(b) * r,
                    base.f_82480_ + Math.sin(b) * r,
                    base.f_82481_ + Math.sin(a) * Math.cos(b) * r, 1, 0, 0, 0, 0);
        }
        // From level 2, two eyes and a five-point mouth on the outer face.
        if (lvl >= 2) { // face on the tumor: white eyes, dark mouth
            var white = new DustParticleOptions(new Vector3f(1F, 1F, 1F), 0.7F);
            var dark = new DustParticleOptions(new Vector3f(0.15F, 0F, 0.05F), 0.8F);
            Vec3 face = base.m_82549_(right.m_82490_(r + 0.03));
            for (int side = -1; side <= 1; side += 2) {
                Vec3 eye = face.m_82549_(fwd.m_82490_(side * r * 0.45)).m_82520_(0, r * 0.3, 0);
                level.m_8767_(white, eye.f_82479_, eye.f_82480_, eye.f_82481_, 1, 0, 0, 0, 0);
            }
            for (int k = -2; k <= 2; k++) {
                Vec3 m = face.m_82549_(fwd.m_82490_(k * r * 0.2)).m_82520_(0, -r * 0.35 + Math.abs(k) * 0.01, 0);
                level.m_8767_(dark, m.f_82479_, m.f_82480_, m.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        // Level 3 adds two four-point hands that wave.
        if (lvl >= 3) { // two small hands waving over time
            var hand = new DustParticleOptions(new Vector3f(0.95F, 0.7F, 0.65F), 0.9F);
            for (int side = -1; side <= 1; side += 2)
                for (int k = 0; k < 4; k++) {
                    double wave = Math.sin(v.f_19797_ * 0.5 + k + side) * 0.08;
                    Vec3 hp = base.m_82549_(fwd.m_82490_(side * r * 0.8))
                            .m_82549_(right.m_82490_(r * 0.4 + k * 0.10))
                            .m_82520_(0, wave - 0.02, 0);
                    level.m_8767_(hand, hp.f_82479_, hp.f_82480_, hp.f_82481_, 1, 0, 0, 0, 0);
                }
        }
    }

    // ===================== THE WORLD! TIME STOP =========================



    // ================= CONVERT + ATUM TUMOR + CHIP SHOOT ================





    private static void tickTumors(MinecraftServer server) {
        // `window` and `ticks` both count down every server tick.
        for (UUID ownerId : new ArrayList<>(TUMORS.keySet())) {
            Tumor t = TUMORS.get(ownerId);
            Entity te = findEntity(server, t.target);
            LivingEntity v = te instanceof LivingEntity lv ? lv : null;
            // The window keeps counting down even after it closes.
            t.window--;
            t.ticks--;
            // Ends when the victim is missing or dead or the lifetime ran out; slowness is removed
            // then.
            if (v == null || !v.m_6084_() || t.ticks <= 0) {
                if (v != null) {
                    v.m_21195_(MobEffects.f_19597_);
                    ((ServerLevel) v.m_9236_()).m_8767_(
                            ParticleTypes.f_123759_, v.m_20185_() + 0.5, v.m_20186_() + 1.0,
                            v.m_20189_(), 15, 0.3, 0.3, 0.3, 0.05);
                }
                TUMORS.remove(ownerId);
                continue;
            }
            ServerLevel level = (ServerLevel) v.m_9236_();
            // Drawn every other tick of the victim's counter.
            if (v.f_19797_ % 2 == 0) {
                drawTumor(level, v, t.level);
            }
            // Every 10 victim ticks, slowness at amplifier 0, 2 or 4 by level.
            if (v.f_19797_ % 10 == 0) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25,
                        t.level == 1 ? 0 : t.level == 2 ? 2 : 4, false, false, false));
            }
            // Every 20 lifetime ticks, damage of 0.5, 1.5 or 3 by level.
            if (t.ticks % 20 == 0) {
                float dmg = t.level == 1 ? 0.5F : t.level == 2 ? 1.5F : 3.0F;
                v.f_19802_ = 0;
                v.m_6469_(level.m_269111_().m_269425_(), dmg);
                // Level 3 adds a second 2-point hit after clearing the hurt cooldown again: 5 per
                // second in all.
                if (t.level == 3) {
                    v.f_19802_ = 0;
                    v.m_6469_(level.m_269111_().m_269425_(), 2.0F);
                }
                level.m_8767_(ParticleTypes.f_123798_, v.m_20185_(), v.m_20186_() + 1.0,
                        v.m_20189_(), 3 + t.level * 2, 0.3, 0.4, 0.3, 0.1);
            }
        }
    }

    /** ATUM CHIP THEFT — the victim must stay still long enough to be turned into chips. */
    private static final class Chipping {
        /**
         * The chip victim's UUID.
         */
        final UUID target;
        /**
         * Three hundred ticks, fifteen seconds.
         */
        int ticks = 300;
        /**
         * Consecutive still ticks.
         */
        int still = 0;
        /**
         * The previous position.
         */
        Vec3 last;

        Chipping(UUID target, Vec3 last) {
            this.target = target;
            this.last = last;
        }
    }


    private static boolean chipConvert(ServerPlayer p, StandEntity stand) {
        // Like `startSteal`, but for any live player within 12 blocks, stand or not.
        Entity tgt = aimedEntity(p, 12, t -> t instanceof ServerPlayer sp && sp != p
                && sp.m_6084_() && !sp.m_5833_());
        if (!(tgt instanceof ServerPlayer victim)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.steal_no_player"), true);
            return false;
        }
        // The victim's position now is the first stillness reference.
        CHIPPING.put(p.m_20148_(), new Chipping(victim.m_20148_(), victim.m_20182_()));
        p.m_5661_(Component.m_237115_("msg.cyletor.chip_hint"), true);
        p.m_284548_().m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_276532_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.6F);
        pose(stand, 4, 20);
        return true;
    }

    private static void tickChipping(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(CHIPPING.keySet())) {
            Chipping c = CHIPPING.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            ServerPlayer victim = server.m_6846_().m_11259_(c.target);
            // Cancels when either player is gone or dead, they are in different levels, or more
            // than 16 apart.
            if (owner == null || !owner.m_6084_() || victim == null || !victim.m_6084_()
                    || victim.m_9236_() != owner.m_9236_()
                    || owner.m_20270_(victim) > 16) {
                CHIPPING.remove(id);
                continue;
            }
            c.ticks--;
            Vec3 pos = victim.m_20182_();
            // Same stillness rule: under 0.03 blocks moved per tick, anything more resets to 0.
            if (pos.m_82557_(c.last) < 0.0009) {
                c.still++;
            } else {
                c.still = 0;
            }
            c.last = pos;
            ServerLevel level = owner.m_284548_();
            // Progress is still/100, capped at 1.
            double progress = Math.min(1.0, c.still / 100.0);
            DustParticleOptions gold = new DustParticleOptions(new Vector3f(1f, 0.82f, 0.2f), 1.2f);
            for (int i = 0; i < 6; i++) {
                double a = victim.f_19797_ * 0.25 + i * Math.PI / 3;
                // The gold ring shrinks from radius 1.2 to 0.5 as progress grows.
                double rad = 1.2 - 0.7 * progress;
                level.m_8767_(gold, victim.m_20185_() + Math.cos(a) * rad,
                        victim.m_20186_() + 0.5 + i * 0.25, victim.m_20189_() + Math.sin(a) * rad,
                        1, 0, 0, 0, 0);
            }
            // At 100 still ticks the victim is consumed with m_6074_.
            if (c.still >= 100) {
                String name = victim.m_7755_().getString();
                // The name is read before this call.
                victim.m_6074_();
                // The owner gets 16 chips named after the victim in gold.
                ItemStack chips = new ItemStack(ModItems.CHIP.get(), 16);
                chips.m_41714_(Component.m_237113_(name).m_130940_(ChatFormatting.GOLD));
                if (!owner.m_150109_().m_36054_(chips)) {
                    owner.m_36176_(chips, false);
                }
                level.m_8767_(ParticleTypes.f_123810_, victim.m_20185_(), victim.m_20186_() + 1.0,
                        victim.m_20189_(), 40, 0.5, 0.8, 0.5, 0.2);
                level.m_5594_(null, victim.m_20183_(), net.minecraft.sounds.SoundEvents.f_144050_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.8F);
                owner.m_5661_(Component.m_237110_("msg.cyletor.chip_done", name), false);
                CHIPPING.remove(id);
            } else if (c.ticks <= 0) {
                owner.m_5661_(Component.m_237115_("msg.cyletor.steal_fail"), true);
                CHIPPING.remove(id);
            }
        }
    }

    private static boolean chipShoot(ServerPlayer p) {
        // Takes up to 4 chips from the main inventory, across stacks.
        Item chip = ModItems.CHIP.get();
        boolean creative = p.m_150110_().f_35937_;
        int got = 0;
        // Stacks are reduced in order until 4 are taken.
        for (ItemStack s : p.m_150109_().f_35974_) {
            // Once 4 are taken, later stacks are untouched.
            if (s.m_150930_(chip) && got < 4) {
                int take = Math.min(4 - got, s.m_41613_());
                s.m_41774_(take);
                got += take;
            }
        }
        // Creative players with no chips still shoot.
        if (got == 0 && !creative) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_chips"), true);
            return false;
        }
        // They shoot 4 for free; with chips, creative players still use them up.
        if (got == 0) {
            got = 4;
        }
        ServerLevel level = p.m_284548_();
        // One projectile per chip taken.
        for (int i = 0; i < got; i++) {
            ChipEntity c = new ChipEntity(ModEntities.CHIP_SHOT.get(), p, level);
            c.m_37446_(new ItemStack(chip));
            // Shots fan 5 degrees apart around the look; with 4 chips the offsets are -7.5, -2.5,
            // 2.5 and 7.5.
            c.m_37251_(p, p.m_146909_(), p.m_146908_() + (i - (got - 1) / 2.0F) * 5, 0.0F,
                    2.2F, 0.5F);
            level.m_7967_(c);
        }
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_144243_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 1.8F);
        p.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * Locks a single target in place for the given ticks. Reuses the time-stop
     * mechanic as a one-target stop, so it shares the freeze/restore machinery.
     */
    public static void stunEntity(UUID ownerId, LivingEntity target, int ticks) {
        // Client-side entities are ignored.
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Owned by `ownerId`, which need not be online; `tickTimeStops` then ends it on the next
        // tick.
        TimeStop ts = new TimeStop(ownerId, level.m_46472_(), ticks);
        ts.bind = true;
        // A style-3 bind: it sends no packets and plays no end sound.
        ts.style = 3; // ice style
        freeze(ts, target);
        STOPS.add(ts);
        level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                30, 0.4, 0.7, 0.4, 0.1);
        level.m_5594_(null, target.m_20183_(), net.minecraft.sounds.SoundEvents.f_11983_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 1.5F);
    }

    /** Snowflakes and ice particles around a stunned entity's body. */
    private static void iceStunEffects(ServerLevel level, Entity e) {
        // Particles spread over the body height.
        level.m_8767_(ParticleTypes.f_175821_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                e.m_20189_(), 3, 0.3, e.m_20206_() * 0.4, 0.3, 0.02);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
                e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(), 2, 0.3, 0.4, 0.3, 0.0);
    }

    // ================= ATUM DOLL — CAPTURE + DISGUISED SUMMON =======================

    /** A target being captured into a doll; it has to stay calm long enough. */
    private static final class Dolling {
        /**
         * The doll target's UUID.
         */
        final UUID target;
        /**
         * Three hundred ticks to finish.
         */
        int ticks = 300;
        /**
         * `calm` counts progress toward 100, rising by one each calm tick.
         */
        int calm = 0;
        /**
         * The previous position.
         */
        Vec3 last;
        /**
         * The previous distance to the owner, used for mobs.
         */
        double lastDist;

        Dolling(UUID target, Vec3 last, double lastDist) {
            this.target = target;
            this.last = last;
            this.lastDist = lastDist;
        }
    }


    private static boolean atumDoll(ServerPlayer p, StandEntity stand) {
        // Aims 14 blocks at a valid non-pet target.
        Entity tgt = aimedEntity(p, 14, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (!(tgt instanceof LivingEntity target)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        // Records the target's position and distance to the owner at cast time.
        DOLLING.put(p.m_20148_(),
                new Dolling(target.m_20148_(), target.m_20182_(), target.m_20182_().m_82554_(p.m_20182_())));
        p.m_5661_(Component.m_237115_(target instanceof ServerPlayer
                ? "msg.cyletor.doll_hint_player" : "msg.cyletor.doll_hint_mob"), true);
        p.m_284548_().m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_276532_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.5F);
        pose(stand, 4, 20);
        return true;
    }

    private static void tickDolling(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(DOLLING.keySet())) {
            Dolling d = DOLLING.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            Entity te = owner == null ? null : owner.m_284548_().m_8791_(d.target);
            LivingEntity t = te instanceof LivingEntity le ? le : null;
            // Cancels when the owner is offline or dead, the target is missing or dead, or more
            // than 16 apart.
            if (owner == null || !owner.m_6084_() || t == null || !t.m_6084_()
                    || t.m_20270_(owner) > 16) {
                DOLLING.remove(id);
                continue;
            }
            d.ticks--;
            boolean player = t instanceof ServerPlayer;
            double moved = t.m_20182_().m_82554_(d.last);
            double dist = t.m_20182_().m_82554_(owner.m_20182_());
            // players must truly stand still; mobs only must not move away from the owner
            boolean calm = player ? moved < 0.03
                    : (dist <= d.lastDist + 0.03 && moved < 0.25);
            // Players must move less than 0.03 per tick; a mob may move up to 0.25 as long as it
            // gets no more than 0.03 farther from the owner.
            if (calm) {
                d.calm++;
            } else if (player) {
                d.calm = 0;
            } else {
                // A player who moves loses all progress; a mob that moves away loses 2.
                d.calm = Math.max(0, d.calm - 2);
            }
            d.last = t.m_20182_();
            d.lastDist = dist;
            ServerLevel level = owner.m_284548_();
            double progress = Math.min(1.0, d.calm / 100.0);
            DustParticleOptions cloth = new DustParticleOptions(new Vector3f(0.85f, 0.7f, 0.45f), 1.1f);
            for (int i = 0; i < 5; i++) {
                double a = t.f_19797_ * 0.3 + i * Math.PI * 0.4;
                double rad = 1.0 - 0.6 * progress;
                level.m_8767_(cloth, t.m_20185_() + Math.cos(a) * rad, t.m_20186_() + 0.3 + i * 0.3,
                        t.m_20189_() + Math.sin(a) * rad, 1, 0, 0, 0, 0);
            }
            // At 100 calm ticks the target is consumed and the owner receives a doll.
            if (d.calm >= 100) {
                String name = t.m_7755_().getString();
                ItemStack doll = new ItemStack(ModItems.DOLL.get());
                CompoundTag tag = doll.m_41784_();
                // DollType holds "player" or the entity type's registry key.
                tag.m_128359_("DollType", player ? "player"
                        : String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(t.m_6095_())));
                tag.m_128359_("DollName", name);
                if (player) {
                    tag.m_128362_("DollPlayer", t.m_20148_());
                }
                doll.m_41714_(Component.m_237110_("item.cyletor.doll_of", name));
                // The doll carries DollName and, for players, DollPlayer.
                t.m_6074_(); // consumed
                if (!owner.m_150109_().m_36054_(doll)) {
                    owner.m_36176_(doll, false);
                }
                level.m_8767_(ParticleTypes.f_123810_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                        40, 0.4, 0.7, 0.4, 0.15);
                level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                        25, 0.4, 0.7, 0.4, 0.05);
                level.m_5594_(null, t.m_20183_(), net.minecraft.sounds.SoundEvents.f_144050_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.6F);
                owner.m_5661_(Component.m_237110_("msg.cyletor.doll_done", name), false);
                DOLLING.remove(id);
            } else if (d.ticks <= 0) {
                owner.m_5661_(Component.m_237115_("msg.cyletor.steal_fail"), true);
                DOLLING.remove(id);
            }
        }
    }

    /** A body summoned from a doll that follows and fights for its owner. */
    private static final class Soul {
        /**
         * The summoned body entity.
         */
        final UUID entity;       // the summoned player clone
        int ticks = 1200;        // how long the doll stays out
        /**
         * Attack cooldown, 15 ticks after each hit.
         */
        int cd = 0;

        Soul(UUID entity) {
            this.entity = entity;
        }
    }


    private static boolean atumSoul(ServerPlayer p) {
        // Needs a doll item with a tag in the main hand.
        ItemStack held = p.m_21205_();
        // A missing or untagged doll fails with no cooldown.
        if (!held.m_150930_(ModItems.DOLL.get()) || !held.m_41782_()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.need_doll"), true);
            return false;
        }
        CompoundTag tag = held.m_41783_();
        String type = tag.m_128461_("DollType");
        String name = tag.m_128461_("DollName");
        ServerLevel level = p.m_284548_();
        net.minecraft.world.phys.Vec3 look = p.m_20154_();
        double x = p.m_20185_() + look.f_82479_ * 2.0;
        double z = p.m_20189_() + look.f_82481_ * 2.0;
        // Player dolls spawn a PlayerCloneEntity tracked in SOULS, replacing and discarding the
        // previous soul.
        if ("player".equals(type)) {
            // resummon the dolled player as OUR clone — they roam and fight
            PlayerCloneEntity body = new PlayerCloneEntity(ModEntities.CLONE.get(), level);
            if (tag.m_128403_("DollPlayer")) {
                body.setTargetPlayer(tag.m_128342_("DollPlayer"));
            }
            body.m_6593_(Component.m_237113_(name));
            body.m_20340_(true);
            body.m_7678_(x, p.m_20186_(), z, p.m_146908_() + 180.0F, 0.0F);
            level.m_7967_(body);
            // The previous soul's body is discarded, wherever it is.
            Soul prev = SOULS.put(p.m_20148_(), new Soul(body.m_20148_()));
            if (prev != null) {
                Entity old = findEntity(p.m_20194_(), prev.entity);
                if (old != null) {
                    old.m_146870_();
                }
            }
        } else {
            // Other dolls look up the stored entity type by its key.
            net.minecraft.world.entity.EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES
                    .getValue(new net.minecraft.resources.ResourceLocation(type));
            // An unknown key gives a null type and fails.
            net.minecraft.world.entity.Entity c = entityType == null ? null : entityType.m_20615_(level);
            if (!(c instanceof net.minecraft.world.entity.Mob m)) {
                p.m_5661_(Component.m_237115_("msg.cyletor.cannot_disguise"), true);
                return false;
            }
            m.m_7678_(x, p.m_20186_(), z, p.m_146908_() + 180.0F, 0.0F);
            // The new mob is spawned facing the player.
            m.m_21530_();
            level.m_7967_(m);
            // tracked as a conversion for 1 minute
            Conv conv = new Conv(m.m_20148_());
            // Tracked as a 1200-tick conversion, replacing the owner's current one.
            conv.ticks = 1200;
            CONVERTS.put(p.m_20148_(), conv);
        }
        // The doll is used up unless the player is creative.
        if (!p.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        level.m_8767_(ParticleTypes.f_123746_, x, p.m_20186_() + 1.0, z, 40, 0.4, 0.8, 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_123747_, x, p.m_20186_() + 1.0, z, 1, 0, 0, 0, 0);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.7F);
        p.m_5661_(Component.m_237110_("msg.cyletor.doll_spirit", name), true);
        return true;
    }

    private static void tickSouls(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID ownerId : new ArrayList<>(SOULS.keySet())) {
            Soul s = SOULS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            Entity be = findEntity(server, s.entity);
            // The body is discarded when the owner is offline, the body is missing or not a clone,
            // in another level, dead, or out of time.
            if (owner == null || !(be instanceof PlayerCloneEntity body)
                    || body.m_9236_() != owner.m_9236_()
                    || !body.m_6084_() || --s.ticks <= 0) {
                if (be != null) {
                    be.m_146870_();
                }
                SOULS.remove(ownerId);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            // recent aggressor, then the player's focus
            LivingEntity enemy = null;
            // Enemy choice follows `pickEnemy` but without the minion and stand filters.
            LivingEntity attacker = owner.m_21188_();
            LivingEntity lastTarget = owner.m_21214_();
            // A recent attacker wins over a recent target.
            if (attacker != null && attacker.m_6084_() && attacker != body && owner.f_19797_ - owner.m_21213_() < 200) {
                enemy = attacker;
            } else if (lastTarget != null && lastTarget.m_6084_() && lastTarget != body && owner.f_19797_ - owner.m_21215_() < 200) {
                enemy = lastTarget;
            }
            // movement: fight toward the enemy, otherwise keep close to the owner
            Vec3 goal = enemy != null ? enemy.m_20182_() : owner.m_20182_();
            // The goal is the enemy or the owner, flattened to horizontal.
            Vec3 to = new Vec3(goal.f_82479_ - body.m_20185_(), 0.0, goal.f_82481_ - body.m_20189_());
            double len = to.m_82553_();
            // It stops at 1.6 from an enemy or 3.5 from the owner.
            double keep = enemy != null ? 1.6 : 3.5;
            // More than 24 from the owner with no enemy means a teleport to the owner.
            if (len > 24.0 && enemy == null) {
                body.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            } else if (len > keep) {
                Vec3 step = to.m_82490_(0.24 / len);
                // It jumps 0.42 when grounded and blocked (f_19862_).
                double vy = body.m_20096_() && body.f_19862_ ? 0.42 : body.m_20184_().f_82480_;
                body.m_20334_(step.f_82479_, vy, step.f_82481_);
            }
            if (len > 0.1) {
                // Yaw comes from atan2(-dx, dz) in degrees; a goal due +x gives -90.
                float yaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
                body.m_146922_(yaw);
                body.f_20883_ = yaw;
                body.f_20885_ = yaw;
            }
            // Hits for 6 within 2.4, then waits 15 ticks.
            if (s.cd > 0) {
                s.cd--;
            } else if (enemy != null && body.m_20270_(enemy) < 2.4) {
                body.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                enemy.m_6469_(level.m_269111_().m_269333_(body), 6.0F);
                level.m_8767_(ParticleTypes.f_123797_, enemy.m_20185_(), enemy.m_20186_() + 1.0,
                        enemy.m_20189_(), 8, 0.3, 0.4, 0.3, 0.2);
                s.cd = 15;
            }
            if (level.m_46467_() % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123745_, body.m_20185_(), body.m_20186_() + 1.0,
                        body.m_20189_(), 1, 0.3, 0.6, 0.3, 0.01);
            }
        }
    }

    /** G-TENORE: toggles the user's girl form flag in their persistent data. */
    private static boolean girlForm(ServerPlayer p) {
        // Flips jojo_girl in persistent data.
        CompoundTag data = p.getPersistentData();
        boolean now = !data.m_128471_("jojo_girl");
        data.m_128379_("jojo_girl", now);
        p.m_284548_().m_8767_(ParticleTypes.f_123758_, p.m_20185_(), p.m_20186_() + 2.2, p.m_20189_(),
                6, 0.4, 0.2, 0.4, 0.0);
        p.m_284548_().m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_12209_.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.5F);
        p.m_5661_(Component.m_237115_(now ? "msg.cyletor.tenore_girl_on" : "msg.cyletor.tenore_girl_off"), false);
        return true;
    }




    private static final class CreamState {
        /**
         * Remaining ticks.
         */
        int ticks;
        /**
         * Selects the rolling ball mode.
         */
        boolean ball;
        /**
         * The player's own flight state, restored on end.
         */
        boolean hadFly;
        /**
         * The player's own flying speed, restored on end.
         */
        float oldSpeed;
    }
    /**
     * Near-black dust, size 2.4.
     */
    private static final DustParticleOptions VOID = new DustParticleOptions(
            new org.joml.Vector3f(0.02f, 0.0f, 0.05f), 2.4f);

    private static void creamBegin(ServerPlayer p, boolean ball) {
        // A fresh state each time; the old one is ended first by the callers.
        CreamState c = new CreamState();
        // 600 ticks for the ball, 1200 for flight.
        c.ticks = ball ? 600 : 1200; // 30s ball, 60s flight
        c.ball = ball;
        // Saved before the flight flags are set.
        c.hadFly = p.m_150110_().f_35936_;
        c.oldSpeed = p.m_150110_().m_35942_();
        p.m_150110_().f_35936_ = true;
        p.m_150110_().f_35935_ = true;
        p.m_150110_().m_35943_(ball ? 0.09f : 0.13f);
        // m_6885_ is called after the changes.
        p.m_6885_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, false, false));
        var se = StandManager.get(p);
        // The stand entity is discarded.
        if (se != null) {
            se.m_146870_();
        }
        CREAM.put(p.m_20148_(), c);
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123765_,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.6, 0.9, 0.6, 0.1);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.5f, ball ? 0.4f : 0.8f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                ball ? "msg.cyletor.cream_ball" : "msg.cyletor.cream_fly"), true);
    }

    private static void creamEnd(ServerPlayer p) {
        // Removed first; a repeated call returns.
        CreamState c = CREAM.remove(p.m_20148_());
        if (c == null) {
            return;
        }
        // Flight flags are cleared only if the player did not have them before and is neither
        // m_7500_ nor m_5833_.
        if (!c.hadFly && !p.m_7500_() && !p.m_5833_()) {
            p.m_150110_().f_35936_ = false;
            p.m_150110_().f_35935_ = false;
        }
        // The speed is always restored.
        p.m_150110_().m_35943_(c.oldSpeed);
        p.m_6885_();
        p.m_21195_(MobEffects.f_19609_);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 0, false, false, false));
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123765_,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.6, 0.9, 0.6, 0.1);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.5f, 1.2f);
        // The stand is summoned again.
        StandManager.summon(p);
    }

    /** Fly toggle (also cancels the ball). */
    private static boolean creamFly(ServerPlayer p) {
        // Returns `c.ball` when ending, so leaving the ball through this key costs a cooldown but
        // leaving plain flight does not.
        CreamState c = CREAM.get(p.m_20148_());
        if (c != null) {
            creamEnd(p);
            return c.ball;
        }
        creamBegin(p, false);
        return true;
    }

    private static boolean creamBall(ServerPlayer p) {
        // From flight it switches straight into the ball; from the ball it ends and returns false;
        // from nothing it starts the ball.
        CreamState c = CREAM.get(p.m_20148_());
        if (c != null) {
            creamEnd(p);
            // Switching from flight into the ball returns true, so the cooldown starts.
            if (!c.ball) {
                creamBegin(p, true);
                return true;
            }
            return false;
        }
        creamBegin(p, true);
        return true;
    }

    /** Erases the blocks in a small sphere around the player's centre. */
    private static void creamErase(ServerLevel level, ServerPlayer p) {
        // The centre is the body's midpoint.
        Vec3 c = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // Offsets with a squared length over 2.6 are skipped, leaving 19 blocks: the
                    // centre, 6 faces and 12 edges.
                    if (dx * dx + dy * dy + dz * dz > 2.6) {
                        continue;
                    }
                    BlockPos pos = BlockPos.m_274561_(
                            c.f_82479_ + dx, c.f_82480_ + dy, c.f_82481_ + dz);
                    BlockState st = level.m_8055_(pos);
                    // Air and blocks with negative m_60800_ are skipped.
                    if (st.m_60795_() || st.m_60800_(level, pos) < 0) {
                        continue; // skips air and unbreakable blocks
                    }
                    // Block entities go through m_46961_ with the flag true; other blocks become
                    // air with particles.
                    if (level.m_7702_(pos) != null) {
                        level.m_46961_(pos, true); // containers pop, not vanish
                    } else {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        level.m_8767_(new BlockParticleOption(
                                        ParticleTypes.f_123794_, st),
                                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                                2, 0.3, 0.3, 0.3, 0.05);
                    }
                }
            }
        }
    }

    /** The black rolling Cream ball: a dense shifting sphere of particles. */
    private static void drawBlackSphere(ServerLevel level, ServerPlayer p) {
        // The centre is the body's midpoint.
        Vec3 c = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
        // The golden angle, about 2.4 radians.
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        int n = 70;
        for (int i = 0; i < n; i++) {
            // y steps evenly from near 1 to near -1.
            double y = 1.0 - 2.0 * (i + 0.5) / n;
            double r = Math.sqrt(1.0 - y * y);
            // The angle advances by the golden angle, turning 0.18 radians per tick.
            double th = i * golden + p.f_19797_ * 0.18;
            level.m_8767_(VOID,
                    c.f_82479_ + Math.cos(th) * r * 1.5,
                    c.f_82480_ + y * 1.5,
                    c.f_82481_ + Math.sin(th) * r * 1.5,
                    1, 0, 0, 0, 0);
        }
        // rolling equator rim
        DustParticleOptions rim = new DustParticleOptions(
                new org.joml.Vector3f(0.45f, 0.1f, 0.8f), 1.1f);
        for (int i = 0; i < 16; i++) {
            double a = p.f_19797_ * 0.35 + i * Math.PI / 8.0;
            level.m_8767_(rim,
                    c.f_82479_ + Math.cos(a) * 1.6,
                    c.f_82480_ + Math.sin(p.f_19797_ * 0.2 + i) * 0.15,
                    c.f_82481_ + Math.sin(a) * 1.6,
                    1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123765_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.7, 0.7, 0.7, 0.02);
        level.m_8767_(ParticleTypes.f_123760_, c.f_82479_, c.f_82480_, c.f_82481_, 6, 1.1, 1.1, 1.1, 0.4);
        level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.8, 0.8, 0.8, 0.02);
    }

    private static void tickCream(MinecraftServer server) {
        // A copy of the keys, since entries are removed inside the loop.
        for (UUID id : new ArrayList<>(CREAM.keySet())) {
            CreamState c = CREAM.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // An offline player just loses the entry.
            if (p == null) {
                CREAM.remove(id);
                continue;
            }
            // Death or time-out calls `creamEnd`.
            if (!p.m_6084_() || --c.ticks <= 0) {
                creamEnd(p);
                continue;
            }
            ServerLevel level = p.m_284548_();
            // The f_19609_ effect is renewed for 20 ticks every tick.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 20, 0, false, false, false));
            p.f_19789_ = 0; // no fall damage while active
            // Flight mode only shows particles every third tick.
            if (!c.ball) {
                if (p.f_19797_ % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123765_, p.m_20185_(),
                            p.m_20186_() + 1.0, p.m_20189_(), 2, 0.3, 0.5, 0.3, 0.01);
                    level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(),
                            p.m_20186_() + 0.8, p.m_20189_(), 1, 0.3, 0.3, 0.3, 0);
                }
                continue;
            }
            // Ball: the rolling void.
            if (p.f_19797_ % 2 == 0) {
                creamErase(level, p);
                drawBlackSphere(level, p);
            }
            // In ball mode, every 10 ticks.
            if (p.f_19797_ % 10 == 0) { // hits twice a second
                Vec3 center = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
                // Deals 4 to every entity inside a box 1.9 from the centre and within squared
                // distance 5, except the player, stands and pets.
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(center, center).m_82400_(1.9),
                        x -> x != p && x.m_6084_() && !(x instanceof StandEntity)
                                && !isOwnPet(p, x)
                                && x.m_20182_().m_82557_(center) <= 5.0)) {
                    e.f_19802_ = 0;
                    e.m_6469_(level.m_269111_().m_269075_(p), 4.0f);
                }
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12286_,
                        SoundSource.PLAYERS, 0.5f, 0.5f);
            }
        }
    }

    /**
     * Cancels every melee attack by a player inside Cream.
     */
    @SubscribeEvent
    public static void onCreamAttack(AttackEntityEvent event) {
        // Keyed by the attacking player.
        if (CREAM.containsKey(event.getEntity().m_20148_())) {
            event.setCanceled(true); // players inside Cream cannot attack
        }
    }

    /**
     * Advances every job each server tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only on the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The order fixes who sees whose changes within a tick. For example, `tickBarnacles` can
        // add a bind to STOPS after `tickTimeStops` ran, so that bind starts counting on the next
        // tick.
        MinecraftServer server = event.getServer();
        tickBarrages(server);
        tickGrapples(server);
        tickTimeStops(server);
        tickFireCrosses(server);
        tickPuppets(server);
        tickShields(server);
        tickBeetles(server);
        tickSteals(server);
        tickMemoryDiscs(server);
        tickBodyless(server);
        tickBarnacles(server);
        tickArenas(server);
        tickSessions(server);
        tickDisguises(server);
        tickGoos(server);
        tickStrikes(server);
        tickGas(server);
        tickMinions(server);
        tickLovers(server);
        tickBeams(server);
        tickHeats(server);
        tickRays(server);
        tickDreams(server);
        tickShips(server);
        tickTraps(server);
        tickWaterArmor(server);
        tickRewinds(server);
        tickSwords(server);
        tickBastet(server);
        tickTumors(server);
        tickChipping(server);
        tickDolling(server);
        tickSouls(server);
        tickCream(server);
    }

    /**
     * Ends every stop without an owner: no end sound and no owner packet, but frozen entities are
     * still restored and frozen players still get the end packet.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // `endTimeStop` clears each stop's map; STOPS itself is cleared after the loop.
        for (TimeStop ts : STOPS) {
            endTimeStop(server, ts, null);
        }
        STOPS.clear();
        // Extras are ended next, restoring flags, entities, teams and blocks.
        endAllExtras(server);
        BARRAGES.clear();
        GRAPPLES.clear();
        // Finally barrages and grapples are cleared and `StandManager.clear` runs.
        StandManager.clear();
    }
}
