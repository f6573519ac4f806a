/*
 * Keeps, per entity id, the latest synced StandData and a Visual record of how that stand is
 * currently drawn. put stores new data and starts the summon effect on a real summon edge; tick
 * runs once per client tick, counting down the synced timers locally, easing fade and forward
 * factors, aging timers, building motion trails and dropping entries whose entity is gone.
 * Renderers and the HUD read through get, local, localType and visual, and clear empties both maps
 * together.
 */
package com.cyletor.client;

import com.cyletor.client.model.StandAnimator;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.ClientTimeStop;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Client-side mirror of every tracked entity's stand, used for rendering, the HUD and
 *  visual FX. */
public final class ClientStandCache {

    /**
     * Synced stand state keyed by entity id; put replaces whole objects, while tick decrements
     * their cooldown and timer fields in place.
     */
    private static final Int2ObjectOpenHashMap<StandData> DATA = new Int2ObjectOpenHashMap<>();

    /** Presentation state tracked per observed entity. */
    public static final class Visual {
        public float alpha;          // summon fade 0..1
        /**
         * prevAlpha and prevForward hold the previous tick's values, so a renderer can blend
         * between previous and current with the partial tick.
         */
        public float prevAlpha;
        public float forward;        // eased forward-anchor factor (punch readiness)
        public float prevForward;
        public float age;
        public int trailTicks;
        /**
         * trail and trailYaw move in lockstep, every add or remove touching both, so index i in
         * one matches index i in the other; they hold at most six entries.
         */
        public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
        public final ArrayDeque<Float> trailYaw = new ArrayDeque<>();
        /**
         * While non-negative it counts up each unfrozen tick and returns to -1 after passing 50,
         * so a flash started at 0 lasts 51 ticks; shoutKind is not read here.
         */
        public int shoutTicks = -1;         // voice-line flash timer
        public int shoutKind;
        /** Ticks since the summon while the one-shot summon FX runs; it stops after 16 ticks.
         *  -1 = no active summon FX. */
        public int summonFx = -1;
        /** True when this summon should run the full summon burst. Set only by a genuine
         *  off→on summon transition. */
        public boolean summonBurst;
        // Appearance position, smoothed toward the owner.
        public boolean placed;
        public double sx, sy, sz, vx, vy, vz;
        public float syaw;
        public long lastNanos;
        /** Cache key for the last procedural-pose application. */
        public int stateKey = Integer.MIN_VALUE;
        public float stateStart;
        public final StandAnimator.Pose shown = new StandAnimator.Pose();
        public final StandAnimator.Pose from = new StandAnimator.Pose();
        public final StandAnimator.Pose target = new StandAnimator.Pose();
        /** Scratch pose kept apart from {@link #target}. */
        public final StandAnimator.Pose ghost = new StandAnimator.Pose();
    }

    /**
     * Visual records per entity id, created lazily by visual() and removed together with DATA
     * entries in tick and clear.
     */
    private static final Int2ObjectOpenHashMap<Visual> VISUALS =
            new Int2ObjectOpenHashMap<>();

    public static StandData get(int entityId) { return DATA.get(entityId); }

    public static StandData local() {
        Minecraft mc = Minecraft.m_91087_();
        // Null both when the checked field is null and when no data is stored for its id.
        return mc.f_91074_ == null ? null : DATA.get(mc.f_91074_.m_19879_());
    }

    public static StandType localType() {
        StandData d = local();
        return d == null ? StandType.NONE : d.type;
    }

    public static Visual visual(int entityId) {
        // Creates a record on first request, so callers never get null; a record made for an id
        // with no DATA entry is not removed by tick and stays until clear().
        return VISUALS.computeIfAbsent(entityId, k -> new Visual());
    }

    public static void put(int entityId, StandData d) {
        StandData old = DATA.put(entityId, d);
        // A genuine false→true summon edge on The World, The World AU or Wonder of U starts a
        // fresh one-shot summon FX; plain re-syncs don't.
        if (old != null && d.summoned && !old.summoned && (d.type == StandType.THE_WORLD
                || d.type == StandType.THE_WORLD_AU || d.type == StandType.WONDER_OF_U)) {
            Visual v = visual(entityId);
            // alpha jumps straight to 1, skipping the fade-in, and placed=false makes the smoothed
            // position start over.
            v.alpha = v.prevAlpha = 1f;
            v.summonFx = 0;
            v.summonBurst = true;
            v.placed = false;
        }
    }

    public static Int2ObjectOpenHashMap<StandData> all() { return DATA; }

    public static void clear() { DATA.clear(); VISUALS.clear(); }

    /** Presentation ticking: fade toward summon state, ease the forward factor, tick down
     *  cooldowns and timers, age the summon FX and update trails.
     *  Skipped for entities that are frozen by a time stop. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) { return; }
        // fastIterator with it.remove() lets entries be dropped mid-loop without a
        // concurrent-modification error; the matching Visual is removed alongside.
        var it = DATA.int2ObjectEntrySet().fastIterator();
        while (it.hasNext()) {
            Int2ObjectMap.Entry<StandData> e = it.next();
            Entity ent = mc.f_91073_.m_6815_(e.getIntKey());
            if (ent == null) {
                // Entity gone: drop its data, except for the local player's own stand.
                if (e.getIntKey() != (mc.f_91074_ != null ? mc.f_91074_.m_19879_() : -2)) {
                    it.remove();
                    VISUALS.remove(e.getIntKey());
                }
                continue;
            }
            StandData d = e.getValue();
            Visual v = visual(e.getIntKey());
            // prev values are copied before the frozen check, so a frozen stand has prev equal to
            // current and renders motionless; its timers, fade and trail also pause.
            boolean frozen = ClientTimeStop.isFrozen(ent, false);
            v.prevAlpha = v.alpha;
            v.prevForward = v.forward;
            if (frozen) { continue; }
            // Seven cooldown slots, the same count as KeyBindings.SKILLS, each dropping by one per
            // tick and stopping at zero.
            for (int i = 0; i < StandType.SLOTS; i++) {
                if (d.cooldowns[i] > 0) { d.cooldowns[i]--; }
            }
            if (d.buffTicks > 0) { d.buffTicks--; }
            if (d.ultTicks > 0) { d.ultTicks--; }
            // Let the stand action play out its length, then free the slot client-side.
            if (d.action >= 0) {
                d.actionTick++;
                StandType.Skill s = d.type.skill(d.action);
                // Cleared ten ticks past the skill's duration: with duration 20, action resets to
                // -1 on the tick actionTick becomes 31. An action index with no Skill is never
                // cleared here.
                if (s != null && d.actionTick > s.duration() + 10) {
                    d.action = -1;
                }
            }
            v.age++;
            float targetAlpha = d.summoned ? 1f : 0f;
            // Snap once close so the fade fully settles.
            v.alpha += (targetAlpha - v.alpha) * (d.summoned ? 0.28f : 0.35f);
            if (Math.abs(targetAlpha - v.alpha) < 0.01f) { v.alpha = targetAlpha; }
            float tf = forwardTarget(d, ent);
            // Same kind of easing at 0.4 per tick toward forwardTarget, but with no snap, so
            // forward only approaches the target.
            v.forward += (tf - v.forward) * 0.4f;
            if (v.shoutTicks >= 0) { v.shoutTicks++; }
            if (v.shoutTicks > 50) { v.shoutTicks = -1; }
            // One-shot summon FX timer — advance, then stop.
            if (v.summonFx >= 0 && ++v.summonFx > 16) { v.summonFx = -1; }
            // Trails run while trailTicks remain, while a buff lasts, or while ClientAccel is
            // active for this entity.
            boolean trailing = v.trailTicks > 0 || d.buffTicks > 0
                    || (ClientAccel.active && ClientAccel.userId == ent.m_19879_());
            if (v.trailTicks > 0) { v.trailTicks--; }
            if (trailing) {
                v.trail.addFirst(ent.m_20182_());
                v.trailYaw.addFirst(ent instanceof LivingEntity le ? le.f_20883_ : ent.m_146908_());
                // Newest position goes first and past six entries the oldest is trimmed; once
                // trailing ends one entry is dropped per tick, so a full trail empties over six
                // ticks.
                while (v.trail.size() > 6) { v.trail.removeLast(); v.trailYaw.removeLast(); }
            } else if (!v.trail.isEmpty()) {
                v.trail.removeLast();
                v.trailYaw.removeLast();
            }
        }
    }

    /**
     * Picks how far forward the stand should sit: 0 when unsummoned, a per-stand value for each
     * action index during an action (D4C action 4 gives 0.9, any unlisted index or stand gives 0),
     * and otherwise the idle value on the last line.
     */
    static float forwardTarget(StandData d, Entity owner) {
        if (!d.summoned) { return 0f; }
        if (d.action >= 0) {
            return switch (d.type) {
                case THE_WORLD_AU -> switch (d.action) {
                    case 0, 1, 6 -> 1f; case 2 -> 0.5f; case 3, 4 -> 0.4f; default -> 0f; };
                case THE_WORLD -> switch (d.action) {
                    case 0, 1 -> 1f; case 2 -> 0.55f; case 3 -> 0.35f; default -> 0f; };
                case WONDER_OF_U -> switch (d.action) {
                    case 0, 1, 6 -> 1f; case 3 -> 0.6f; case 5 -> 0.3f; default -> 0f; };
                case D4C -> switch (d.action) {
                    case 0 -> 1f; case 4 -> 0.9f; case 6 -> 0.5f; default -> 0f; };
                case MADE_IN_HEAVEN -> switch (d.action) {
                    case 0, 1, 6 -> 1f; case 2 -> 0.5f; case 3 -> 0.25f; default -> 0f; };
                case KING_CRIMSON -> switch (d.action) {
                    case 0, 1, 6 -> 1f; case 3 -> 0.6f; default -> 0f; };
                case KILLER_QUEEN -> switch (d.action) {
                    case 0 -> 1f; case 1 -> 0.85f; case 2, 3, 6 -> 0.5f; default -> 0f; };
                default -> 0f;
            };
        }
        return owner.m_6144_() ? 0.75f : 0f;  // crouch tucks the stand in — guarded idle
    }

    private ClientStandCache() { }
}
