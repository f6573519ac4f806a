package com.cyletor.stand;
import com.cyletor.network.CameraPacket;
import com.cyletor.network.ModNetwork;
import com.cyletor.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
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

    /** Set while an ability deals damage. */
    public static boolean abilityDamage = false;

    // ------------------------------------------------------------------
    // Session state
    // ------------------------------------------------------------------

    private static final class Session {
        final UUID anchor;      // hidden armor stand the owner rides
        final UUID controlled;  // the stand entity or the victim player
        final int kind;         // 0 stand entity, 1 body
        final double range;     // max distance from the start position
        final Vec3 origin;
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
     * Keyed by owner UUID, so an owner has at most one session; a new put replaces the old entry
     * without its cleanup.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Keyed by owner UUID and holding four slots: forward and strafe within -1..1, and up and
     * attack as 0 or 1. The maps are not synchronized, so every access has to run on the server
     * thread.
     */
    private static final Map<UUID, float[]> INPUTS = new HashMap<>(); // forward, strafe, up, attack

    /** Client input packet: forward / strafe / up, plus whether attack was pressed. */
    public static void setInput(ServerPlayer p, float forward, float strafe, boolean jump, boolean attack) {
        // Input from an owner without a session is dropped, so no entry is ever created for
        // players who aren't controlling anything.
        if (!SESSIONS.containsKey(p.m_20148_())) {
            return;
        }
        float[] in = INPUTS.computeIfAbsent(p.m_20148_(), k -> new float[4]);
        in[0] = axis(forward);
        in[1] = axis(strafe);
        in[2] = jump ? 1 : 0;
        // Attack is only ever set here, never cleared. The flag stays latched until tickSessions
        // consumes it, so a click that arrives between ticks is not lost.
        if (attack) {
            in[3] = 1;
        }
    }

    /** A movement axis as the client's input reports it: within -1..1. */
    private static float axis(float v) {
        // NaN would pass through Math.max/min unchanged and poison every movement vector built
        // from it, so it counts as no input.
        if (Float.isNaN(v)) {
            return 0f;
        }
        return Math.max(-1f, Math.min(1f, v));
    }

    private static boolean beginSession(ServerPlayer p, Entity controlled, int kind, double range, int ticks) {
        ServerLevel level = p.m_284548_();
        // Invisible, gravity-free anchor the owner rides while the session lasts.
        ArmorStand anchor = new ArmorStand(level, p.m_20185_(), p.m_20186_(), p.m_20189_());
        anchor.m_6842_(true);
        anchor.m_20242_(true);
        anchor.m_20331_(true);
        level.m_7967_(anchor);
        p.m_7998_(anchor, true); // force

        // Origin is the controlled entity's position at the start, not the owner's. The range
        // leash is measured from there.
        SESSIONS.put(p.m_20148_(), new Session(anchor.m_20148_(), controlled.m_20148_(),
                kind, range, controlled.m_20182_(), ticks));
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new CameraPacket(controlled.m_19879_()));
        return true;
    }

    private static void endSession(MinecraftServer server, UUID owner) {
        // Both maps are cleared before the null checks, so the session is gone even when no server
        // is available for cleanup.
        Session s = SESSIONS.remove(owner);
        INPUTS.remove(owner);
        if (s == null || server == null) {
            return;
        }
        ServerPlayer p = server.m_6846_().m_11259_(owner);
        if (p != null) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new CameraPacket(0));
            p.m_8127_();
        }
        // Clean up anchor and stand control state wherever the entities are.
        for (ServerLevel l : server.m_129785_()) {
            Entity a = l.m_8791_(s.anchor);
            if (a != null) {
                a.m_146870_();
            }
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
        // Calling this while a session is running acts as a toggle. It ends the session and
        // reports false instead of starting a new one.
        if (SESSIONS.containsKey(p.m_20148_())) {
            endSession(p.m_20194_(), p.m_20148_());
            return false;
        }
        if (stand == null) {
            return false;
        }
        stand.setControlled(true);
        stand.f_19794_ = false;
        // Ebony Devil is leashed at 40 blocks, Judgement at 1,000,000, which is practically
        // unbounded, and any other type at 15.
        double range = type == StandType.EBONY_DEVIL ? 40.0 : (type == StandType.JUDGEMENT ? 1000000.0 : 15.0);
        // 400 ticks is 20 s at 20 ticks per second. Judgement's Integer.MAX_VALUE is decremented
        // once per tick, so it does not run out in any realistic play time.
        int duration = type == StandType.JUDGEMENT ? Integer.MAX_VALUE : 400; // 20s
        beginSession(p, stand, 0, range, duration);
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(),
                SoundSource.PLAYERS, 1.2f, 0.6f);
        p.m_5661_(Component.m_237115_("msg.cyletor.control_stand"), true);
        return true;
    }

    /** Takes control of an aimed player's body within 15 blocks. */
    private static boolean startSwap(ServerPlayer p, StandEntity stand) {
        // Unlike stand control, this does not toggle. An owner who already has a session simply
        // gets false.
        if (SESSIONS.containsKey(p.m_20148_())) {
            return false;
        }
        Entity e = aimedEntity(p, 15.0, t -> t instanceof ServerPlayer sp && sp != p
                && sp.m_6084_() && !sp.m_5833_());
        if (e instanceof ServerPlayer victim) {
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
        StandEntity st = StandManager.get(p);
        // Any running session is enough, whether it controls a stand entity or a body.
        if (!SESSIONS.containsKey(p.m_20148_()) || st == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.ghost_need_control"), true);
            return;
        }
        st.ghost(120);
        p.m_284548_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(),
                SoundSource.PLAYERS, 1.0f, 1.6f);
        p.m_5661_(Component.m_237115_("msg.cyletor.ghost_on"), true);
    }

    // ------------------------------------------------------------------
    // Session driving
    // ------------------------------------------------------------------

    private static void tickSessions(MinecraftServer server) {
        // The keys are iterated from a copy because endSession removes entries from SESSIONS
        // during the loop.
        for (UUID id : new java.util.ArrayList<>(SESSIONS.keySet())) {
            Session s = SESSIONS.get(id);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // The pre-decrement means a session started with N ticks ends on its Nth tick.
            if (p == null || !p.m_6084_() || !p.m_20159_() || --s.ticks <= 0) {
                endSession(server, id);
                continue;
            }
            ServerLevel level = p.m_284548_();
            Entity c = level.m_8791_(s.controlled);
            if (c == null || !c.m_6084_()) {
                endSession(server, id);
                continue;
            }
            // If no input packet has arrived yet, this creates a zeroed array, so the controlled
            // entity stays still.
            float[] in = INPUTS.computeIfAbsent(id, k -> new float[4]);
            float fwd = in[0];
            float strafe = in[1];
            boolean up = in[2] > 0;
            // Aim follows the owner's look direction.
            Vec3 look = p.m_20154_();
            boolean attack = in[3] > 0;
            // The attack latch is consumed here, so one press gives exactly one swing.
            in[3] = 0;

            if (s.kind == 0 && c instanceof StandEntity se) {
                // These flags are set again on every tick, because endSession is what resets them.
                se.setControlled(true);
                se.f_19794_ = false;
                // This is the horizontal perpendicular of the look vector. Strafe is subtracted
                // along it, so positive strafe moves the other way.
                Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
                double speed = 0.35;
                Vec3 delta = look.m_82490_(fwd * speed).m_82546_(right.m_82490_(strafe * speed))
                        .m_82520_(0, up ? 0.3 : 0, 0);
                // Leash: no moving out of range of the start position.
                if (se.m_20182_().m_82549_(delta).m_82554_(s.origin) <= s.range) {
                    se.m_6478_(MoverType.SELF, delta);
                }
                // Motion is zeroed every tick, so the stand moves only by the explicit step above
                // and never drifts.
                se.m_20256_(Vec3.f_82478_);
                se.m_146922_(p.m_146908_());
                se.m_146926_(p.m_146909_());
                se.f_20883_ = p.m_146908_();
                se.f_20885_ = p.m_6080_();
                if (attack) {
                    se.m_6674_(InteractionHand.MAIN_HAND);
                    // Reach damage: entity near the fist.
                    LivingEntity best = null;
                    double bd = Double.MAX_VALUE;
                    // Candidates lie in the stand's box stretched 3 blocks along the look
                    // direction and grown by 0.6. Only the nearest one, by squared distance, is
                    // hit.
                    for (LivingEntity x : level.m_6443_(LivingEntity.class,
                            se.m_20191_().m_82369_(look.m_82490_(3)).m_82400_(0.6),
                            t -> t != se && validTarget(p, t) && !isOwnPet(p, t))) {
                        double d = x.m_20280_(se);
                        if (d < bd) {
                            bd = d;
                            best = x;
                        }
                    }
                    if (best != null) {
                        // The flag is reset in finally, so an exception thrown inside the damage
                        // call cannot leave it stuck at true.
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
                Vec3 right = new Vec3(-fwdH.f_82481_, 0, fwdH.f_82479_);
                double s_ = 0.22;
                Vec3 delta = fwdH.m_82490_(fwd * s_).m_82546_(right.m_82490_(strafe * s_));
                // The vertical component pushes the victim down each tick: -0.1 on the ground and
                // -0.5 in the air.
                victim.m_6478_(MoverType.SELF, new Vec3(delta.f_82479_, victim.m_20096_() ? -0.1 : -0.5, delta.f_82481_));
                victim.f_19789_ = 0;
                // The victim's body turns with the user's camera.
                victim.f_8906_.m_9774_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        p.m_146908_(), p.m_146909_());
                if (attack) {
                    victim.m_21011_(InteractionHand.MAIN_HAND, true);
                    LivingEntity best = null;
                    double bd = Double.MAX_VALUE;
                    // Unlike stand control, candidates here are any live entity other than the
                    // victim, the owner and stand entities. There is no validTarget or pet check.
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
                        victim.m_5706_(best); // the victim's own attack
                    }
                }
                // Particles are spawned every 4th remaining tick, so 50 bursts over a 200-tick
                // swap.
                if (s.ticks % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, victim.m_20185_(), victim.m_20186_() + 1,
                            victim.m_20189_(), 6, .3, .6, .3, .02);
                }
            } else {
                // If the kind does not match the entity type, the session is ended instead of
                // driving the wrong kind of entity.
                endSession(server, id);
            }
        }
    }

    // ------------------------------------------------------------------
    // Mob conversion
    // ------------------------------------------------------------------

    /** A converted mob and its remaining ticks. */
    private static final class Conv {
        final UUID mob;
        /**
         * Decremented by 10 once every 10 server ticks, so 200 gives 20 passes, which is 10 s.
         */
        int ticks = 200; // 10 s

        Conv(UUID mob) {
            this.mob = mob;
        }
    }

    private static final Map<UUID, Conv> CONVERTS = new HashMap<>();

    /**
     * Converts an aimed mob within 25 blocks: its target is cleared and it
     * fights for the user for ten seconds.
     */
    private static boolean convertMob(ServerPlayer p, StandEntity stand) {
        Entity e = aimedEntity(p, 25, t -> t instanceof net.minecraft.world.entity.Mob
                && t.m_6084_() && !(t instanceof StandEntity) && !isOwnPet(p, t));
        if (e instanceof net.minecraft.world.entity.Mob m) {
            // One conversion per owner. A new conversion replaces the previous entry, and the old
            // mob is no longer tracked.
            CONVERTS.put(p.m_20148_(), new Conv(m.m_20148_()));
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
        // isMinion is checked against both the army list and the converted mob, so minions never
        // pick each other as enemies.
        if (ARMY.getOrDefault(owner.m_20148_(), java.util.List.of()).contains(e.m_20148_())) {
            return true;
        }
        Conv c = CONVERTS.get(owner.m_20148_());
        return c != null && c.mob.equals(e.m_20148_());
    }

    /**
     * The enemy of the moment: whoever hurt the user, or whoever the user hurt,
     * in the last 10 seconds, unless it is one of the user's minions.
     */
    private static LivingEntity pickEnemy(ServerPlayer owner, net.minecraft.world.entity.Mob self) {
        LivingEntity attacker = owner.m_21188_();
        if (attacker != null && attacker.m_6084_() && attacker != self
                && owner.f_19797_ - owner.m_21213_() < 200
                && attacker != owner && !(attacker instanceof StandEntity)
                && !isMinion(owner, attacker)) {
            return attacker;
        }
        LivingEntity hurtBy = owner.m_21214_();
        if (hurtBy != null && hurtBy.m_6084_() && hurtBy != self
                && owner.f_19797_ - owner.m_21215_() < 200
                && hurtBy != owner && !(hurtBy instanceof StandEntity)
                && !isMinion(owner, hurtBy)) {
            return hurtBy;
        }
        return null;
    }

    /**
     * Minion AI: attack the enemy of the moment, keep a current non-minion
     * target, optionally hunt nearby enemies, otherwise follow the user
     * (teleporting when too far behind).
     */
    private static void commandMinion(ServerPlayer owner, net.minecraft.world.entity.Mob m, boolean hunt) {
        // This runs first, so a minion that had targeted its owner lets go even when no enemy is
        // found.
        if (m.m_5448_() == owner) {
            m.m_6710_(null);
        }
        LivingEntity enemy = pickEnemy(owner, m);
        if (enemy != null) {
            m.m_6710_(enemy);
            return;
        }
        LivingEntity cur = m.m_5448_();
        if (cur != null && cur.m_6084_() && !isMinion(owner, cur)) {
            return; // it already has an enemy
        }
        if (hunt) {
            // Hunt the nearest enemy within 16 blocks.
            LivingEntity best = null;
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
        m.m_6710_(null);
        // More than 24 blocks away, the minion teleports to the owner. Between 4 and 24 it paths
        // at speed 1.2. Within 4 it stays where it is.
        double d = m.m_20270_(owner);
        if (d > 24) {
            m.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        } else if (d > 4) {
            m.m_21573_().m_5624_(owner, 1.2);
        }
    }

    private static void tickMinions(MinecraftServer server) {
        // This runs on one server tick in ten. The conversion timer below depends on that step.
        if (server.m_129921_() % 10 != 0) {
            return;
        }
        // armies
        for (UUID ownerId : new java.util.ArrayList<>(ARMY.keySet())) {
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (owner == null) {
                continue; // owner offline: the army waits
            }
            java.util.List<UUID> list = ARMY.get(ownerId);
            // Entries that are not a live mob in the owner's current level are dropped from the
            // army for good.
            list.removeIf(id -> {
                Entity e = owner.m_284548_().m_8791_(id);
                return !(e instanceof net.minecraft.world.entity.Mob m) || !m.m_6084_();
            });
            for (UUID id : list) {
                Entity e = owner.m_284548_().m_8791_(id);
                if (e instanceof net.minecraft.world.entity.Mob m) {
                    commandMinion(owner, m, false);
                }
            }
        }
        // converted mobs: hunt until their time runs out
        for (UUID ownerId : new java.util.ArrayList<>(CONVERTS.keySet())) {
            Conv c = CONVERTS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // The timer is decremented before the checks, so the last pass already releases the
            // mob.
            c.ticks -= 10;
            Entity e = owner == null ? null : owner.m_284548_().m_8791_(c.mob);
            // An offline owner releases the converted mob at once. Armies, by contrast, wait for
            // their owner.
            if (owner == null || !(e instanceof net.minecraft.world.entity.Mob m)
                    || !m.m_6084_() || c.ticks <= 0) {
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
        // The cap only counts mobs that have already risen. Marked mobs are not counted, so
        // onMarkedDeath checks the cap again.
        if (ARMY.getOrDefault(p.m_20148_(), java.util.List.of()).size() >= 5) {
            p.m_5661_(Component.m_237115_("msg.cyletor.army_full"), true);
            return false;
        }
        Entity e = aimedEntity(p, 25, t -> t instanceof net.minecraft.world.entity.Mob
                && t.m_6084_() && !(t instanceof StandEntity) && !isOwnPet(p, t));
        if (e instanceof net.minecraft.world.entity.Mob m) {
            // The mark is the owner's UUID as a string. onMarkedDeath compares it with the
            // killer's UUID string.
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
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Mob m) || m.m_9236_().f_46443_) {
            return;
        }
        String mark = m.getPersistentData().m_128461_("jojo_mark");
        // Mobs without a mark return here and die normally.
        if (mark.isEmpty()) {
            return;
        }
        // Only a kill by the player who set the mark turns the mob. Any other killer leaves a
        // normal death.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)
                || !killer.m_20148_().toString().equals(mark)) {
            return;
        }
        // The army is capped at 5 mobs.
        java.util.List<UUID> list = ARMY.computeIfAbsent(killer.m_20148_(), k -> new java.util.ArrayList<>());
        // When the army is full, the marked mob simply dies and is not raised.
        if (list.size() >= 5) {
            return;
        }
        // Cancelling the event keeps the mob alive. It returns with half its max health, but never
        // less than 2.
        event.setCanceled(true);
        m.m_21153_(Math.max(2f, m.m_21233_() * 0.5f));
        m.m_20095_();
        m.m_21219_();
        // The mark is swapped for an army tag, so a second death cannot raise the same mob again.
        m.getPersistentData().m_128473_("jojo_mark");
        m.getPersistentData().m_128359_("jojo_army", mark);
        // Keep it from despawning.
        m.m_21530_();
        m.m_6710_(null); // no target until the user gets one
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
        double yaw = Math.toRadians(p.m_146908_());
        // This is the forward vector for Minecraft yaw, where yaw 0 faces +Z. At yaw 0, forward is
        // (0, 1) in x,z and the right vector is (-1, 0).
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = -Math.cos(yaw); // right
        double rz = -Math.sin(yaw);
        DustParticleOptions goo = new DustParticleOptions(
                new org.joml.Vector3f(1.0f, 0.88f, 0.10f), 1.5f);
        // Swirl one block behind the player.
        double bx = p.m_20185_() - fx * 1.0;
        double bz = p.m_20189_() - fz * 1.0;
        for (int i = 0; i < 6; i++) {
            // Six points 1.05 rad apart add up to about 2π, so they are spread evenly around the
            // circle and rotate with the tick count.
            double angle = p.f_19797_ * 0.3 + i * 1.05;
            level.m_8767_(goo, bx + Math.cos(angle) * 0.35, p.m_20186_() + 0.35 + Math.sin(angle * 1.3) * 0.25,
                    bz + Math.sin(angle) * 0.35, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123780_, bx, p.m_20186_() + 0.7, bz, 1, 0.2, 0.1, 0.2, 0);
        // At both sides of the player.
        for (int side = -1; side <= 1; side += 2) {
            double hx = p.m_20185_() + rx * 0.4 * side + fx * 0.3;
            double hz = p.m_20189_() + rz * 0.4 * side + fz * 0.3;
            level.m_8767_(goo, hx, p.m_20186_() + 0.9, hz, 2, 0.1, 0.15, 0.1, 0);
            if (attacking) {
                // forward streak while attacking
                for (int k = 0; k < 6; k++) {
                    // Streak points run from 0.5 to 3.0 blocks ahead of each side, in steps of
                    // 0.5.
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

    private static final class Disguise {
        final UUID clone;
        final String prevTeam;
        /**
         * 20 × 60 × 5 = 6000 ticks, which is 5 minutes at 20 ticks per second.
         */
        int ticks = 20 * 60 * 5;
        boolean lastSwing;

        Disguise(UUID clone, String prevTeam) {
            this.clone = clone;
            this.prevTeam = prevTeam;
        }
    }

    private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

}
