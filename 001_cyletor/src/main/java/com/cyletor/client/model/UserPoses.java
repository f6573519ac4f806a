/*
 * Layers stand poses onto a humanoid player model from eased state kept per player. apply is the
 * entry point: it decides from the ClientStandCache entry and the player's condition whether a
 * pose is on, builds a fresh target vector from idle and then skill or walk, eases the stored
 * vector towards it, and writes the result into the model parts scaled by a fade weight. The eased
 * vector lives in STATES under player.m_19879_(), so joints, lean and debug read whatever the
 * latest apply for that key left. hand reads the array apply stored in LAST for that model
 * instance, so it only sees a pose when it runs after apply in the same frame.
 */
package com.cyletor.client.model;

import com.cyletor.client.ClientStandCache;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.ClientTimeStop;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

/**
 * Stand-specific poses for the player model. Each frame this picks a target set of joint rotations
 * from the stand type (idle guard), the running stand action (skill pose) or the player's movement
 * (walk), eases towards it and blends it in on top of the vanilla animation, fading in and out by
 * weight.
 */
public final class UserPoses {

    // offsets into the pose vector: x, y, z rotation per part, then the lean, elbows and knees
    private static final int HEAD = 0, BODY = 3, RARM = 6, LARM = 9, RLEG = 12, LLEG = 15;
    /**
     * HEAD through LELB each start a group of three consecutive floats, which is what set, to and
     * blend expect. RKNEE and LKNEE are single floats at 27 and 28, and N is 29, one past LKNEE. A
     * knee index must never be passed to set or to, since they would write index 29 and past the
     * end of the array.
     */
    private static final int LEAN = 18, RELB = 21, LELB = 24, RKNEE = 27, LKNEE = 28;
    private static final int N = 29;

    /**
     * cur is the eased pose vector carried from frame to frame and weight is the fade in and out.
     * lastNanos is the System.nanoTime stamp of the previous apply and stays 0 until the first
     * one. init records whether cur has been seeded from a target yet.
     */
    private static final class State {
        final float[] cur = new float[N];
        float weight;
        long lastNanos;
        boolean init;
        boolean hidden;
    }

    /**
     * Holds one State per player.m_19879_() key, created on the first apply for that key and read
     * by joints, lean and debug.
     */
    private static final Int2ObjectOpenHashMap<State> STATES = new Int2ObjectOpenHashMap<>();
    /**
     * Per-model elbow and knee values of this frame, read by {@link #hand}.
     */
    private static final Map<HumanoidModel<?>, float[]> LAST = new WeakHashMap<>();

    // pose archetypes returned by kind()
    private static final int COMMAND = 0;
    /**
     * These codes only select a branch in skill's switch; their numeric order carries no meaning.
     */
    private static final int FAN = 1;
    private static final int OVERHAND = 2;
    private static final int FLICK = 3;
    private static final int AIM = 4;
    private static final int DASH = 5;
    private static final int FLAG = 6;
    private static final int PRESS = 7;
    private static final int FOREHEAD = 8;
    private static final int WATCH = 9;

    private UserPoses() {
    }

    /**
     * Pose the player model towards its stand pose, on top of the vanilla animation.
     */
    public static void apply(HumanoidModel<?> model, Player player, float limbSwing,
                             float limbAmount, float ageInTicks, float headYaw, float headPitch) {
        // data may be null when the cache has nothing for this key. The State is still created, so
        // a pose that is already showing can fade out.
        StandData data = ClientStandCache.get(player.m_19879_());
        State s = STATES.computeIfAbsent(player.m_19879_(), k -> new State());
        // on needs a stand that is summoned or in an action, and any of the player checks or a
        // positive model.f_102608_ turns it off. It only sets the weight's target, so a pose fades
        // away instead of cutting off when on goes false.
        boolean on = data != null && data.hasStand() && (data.summoned || data.action >= 0)
                && !player.m_5803_() && !player.m_20159_() && !player.m_21255_()
                && !player.m_6067_() && !player.m_6117_()
                && model.f_102608_ <= 0.0F && !player.m_5833_();
        long now = System.nanoTime();
        // dt is the time in seconds since the last apply for this player, passed through m_14036_
        // with bounds 0 and 0.1. The first call uses 0.05, so a long gap advances the easing by at
        // most 0.1 s.
        float dt = s.lastNanos == 0L ? 0.05F : Mth.m_14036_((now - s.lastNanos) / 1_000_000_000F, 0F, 0.1F);
        s.lastNanos = now;
        // A frozen player gets dt 0, so both the weight step (dt * 6, for example 0.3 at dt 0.05)
        // and the ease factor k below, 1 - exp(0) = 0, become zero and the pose holds exactly.
        if (ClientTimeStop.isFrozen(player, false)) dt = 0F;
        // in-and-out blend factor
        s.weight = Mth.m_14121_(s.weight, on ? 1F : 0F, dt * 6F);
        // The old entry is dropped before the early return, so hand finds nothing for this model
        // on a frame where no pose is applied.
        LAST.remove(model);
        if (s.weight <= 0.001F || data == null) {
            // Clearing init makes the next activation seed cur straight from its own target
            // instead of easing in from a stale pose.
            s.init = false;
            return;
        }
        // target joint set for this frame
        float[] tgt = new float[N];
        // pt is ageInTicks minus player.f_19797_. Adding it to data.actionTick gives the skill
        // curves a tick value that carries this frame's offset.
        float pt = ageInTicks - player.f_19797_;
        // Converts degrees to radians (0.017453292 is pi/180); the aim poses add this to the arm
        // pitch so the arm follows the view.
        float pitch = headPitch * 0.017453292F;
        // walk is limbAmount * 1.6 with bounds 0 and 1, so 0.5 gives 0.8. It gates the walk target
        // and also sets the size of the knee stride.
        float walk = Mth.m_14036_(limbAmount * 1.6F, 0F, 1F);
        // tgt starts out all zero, and idle fills the base guard first. skill and walk then blend
        // away from those values or adjust them, so at env 0 a skill target equals the idle guard.
        idle(data.type, tgt, ageInTicks);
        // acting also requires on, so a pose that is fading out after the stand is dismissed falls
        // back to the idle or walk targets.
        boolean acting = on && data.action >= 0;
        if (acting) {
            skill(data, tgt, data.actionTick + pt, pitch);
        }
        else if (walk > 0F) {
            walk(data.type, tgt, limbSwing, walk);
        }
        // On the first posed frame, cur is copied from the target so the pose does not ease in
        // from zeros.
        if (!s.init) {
            System.arraycopy(tgt, 0, s.cur, 0, N);
            s.init = true;
        }
        // ease towards the target
        float k = 1F - (float) Math.exp(-dt * (float) (acting ? 24 : 10));
        // k is the fraction of the remaining gap closed this frame. At dt 0.05 it is about 0.70
        // while acting (1 - e^-1.2) and about 0.39 otherwise (1 - e^-0.5). At the dt bound of 0.1
        // while acting it is about 0.91. k stays between 0 and 1, so cur never passes the target.
        for (int i = 0; i < N; i++) s.cur[i] += (tgt[i] - s.cur[i]) * k;
        float w = s.weight;
        // add the head on top of vanilla, blend the body and arms
        model.f_102808_.f_104203_ = model.f_102808_.f_104203_ + s.cur[HEAD] * w;
        model.f_102808_.f_104204_ = model.f_102808_.f_104204_ + s.cur[HEAD + 1] * w;
        // The first two angles above are added on top of vanilla's values scaled by w, but this
        // third one is replaced outright by the pose value times w.
        model.f_102808_.f_104205_ = s.cur[HEAD + 2] * w;
        blend(model.f_102810_, s.cur, BODY, w);
        blend(model.f_102811_, s.cur, RARM, w);
        blend(model.f_102812_, s.cur, LARM, w);
        // legs: while acting or standing the pose owns them; while walking vanilla's swing stays
        // and only the roll is eased, with the knees bent along the stride
        float rk = s.cur[RKNEE], lk = s.cur[LKNEE];
        // The 0.05 threshold is above the walk > 0 gate used for the target. For a walk value
        // between those two, the walk target is built but the pose still owns the legs.
        if (acting || walk < 0.05F) {
            blend(model.f_102813_, s.cur, RLEG, w);
            blend(model.f_102814_, s.cur, LLEG, w);
        }
        else {
            // Only the roll is mixed, and at half the weight, so at w 1 it lands halfway between
            // vanilla and the pose.
            model.f_102813_.f_104205_ = Mth.m_14179_(w * 0.5F, model.f_102813_.f_104205_, s.cur[RLEG + 2]);
            model.f_102814_.f_104205_ = Mth.m_14179_(w * 0.5F, model.f_102814_.f_104205_, s.cur[LLEG + 2]);
            float ph = limbSwing * 0.6662F;
            // rk and lk start as the eased pose knees. Each stride bend is 0.5 + 0.5 *
            // m_14031_(phase), times 0.95 * walk, with the left phase offset by 3.1415927 so the
            // two knees alternate. Math.max keeps a deeper pose bend. These values go only into
            // LAST and are not written to any part here.
            rk = Math.max(rk, (0.5F + 0.5F * Mth.m_14031_(ph + 1.2F)) * 0.95F * walk);
            lk = Math.max(lk, (0.5F + 0.5F * Mth.m_14031_(ph + 1.2F + 3.1415927F)) * 0.95F * walk);
        }
        // This line runs after every head angle is final, so m_104315_ receives this frame's head
        // values.
        model.f_102809_.m_104315_(model.f_102808_);
        // elbows and knees of this frame, for the hand placement
        float[] joints = {s.cur[RELB] * w, s.cur[RELB + 1] * w, s.cur[RELB + 2] * w,
                s.cur[LELB] * w, s.cur[LELB + 1] * w, s.cur[LELB + 2] * w, rk * w, lk * w};
        // Array layout: right elbow x, y, z at 0 to 2, left elbow at 3 to 5, then the right and
        // left knee at 6 and 7, all already scaled by w. hand depends on the 0 and 3 offsets.
        LAST.put(model, joints);
        // Only PlayerModel has the sleeve and pants layers, so a plain HumanoidModel gets just its
        // four limbs hidden.
        if (model instanceof PlayerModel<?> pm) {
            // hide the vanilla limbs and their outer layers while posed
            ModelPart rArm = model.f_102811_, lArm = model.f_102812_, rLeg = model.f_102813_, lLeg = model.f_102814_;
            lLeg.f_104207_ = false;
            rLeg.f_104207_ = false;
            lArm.f_104207_ = false;
            rArm.f_104207_ = false;
            ModelPart rArmSleeve = pm.f_103375_, lArmSleeve = pm.f_103374_, rLegPants = pm.f_103377_, lLegPants = pm.f_103376_;
            lLegPants.f_104207_ = false;
            rLegPants.f_104207_ = false;
            lArmSleeve.f_104207_ = false;
            rArmSleeve.f_104207_ = false;
        }
    }

    /**
     * The elbow and knee joints for the current frame, or null when no pose is active. Scaled by
     * weight so they ease in and out alongside the arm itself.
     */
    public static float[] joints(Player player) {
        State s = STATES.get(player.m_19879_());
        // Uses the same 0.001 cutoff as apply. apply clears init whenever it returns early, so
        // this returns null whenever the last apply for this player returned early.
        if (s == null || s.weight <= 0.001F || !s.init) return null;
        float w = s.weight;
        // Unlike the array apply stores in LAST, these knees come straight from cur, without the
        // walking stride bend, and are floored at 0.
        return new float[]{s.cur[RELB] * w, s.cur[RELB + 1] * w, s.cur[RELB + 2] * w,
                s.cur[LELB] * w, s.cur[LELB + 1] * w, s.cur[LELB + 2] * w,
                Math.max(0F, s.cur[RKNEE]) * w, Math.max(0F, s.cur[LKNEE]) * w};
    }

    /**
     * Rotate the hand by the elbow values of its arm from this frame, about a pivot 0.25 above it.
     */
    public static void hand(HumanoidModel<?> model, HumanoidArm side, PoseStack stack) {
        // Looks up the exact model instance that apply posed this frame; a missing entry leaves
        // the hand untouched.
        float[] j = LAST.get(model);
        if (j == null) return;
        // o selects the right elbow at offset 0 or the left elbow at offset 3 of apply's array.
        int o = side == HumanoidArm.RIGHT ? 0 : 3;
        // A near-zero elbow skips the whole translate, rotate and translate sequence, so nothing
        // is pushed onto the stack.
        if (Math.abs(j[o]) + Math.abs(j[o + 1]) + Math.abs(j[o + 2]) < 0.0001) return;
        stack.m_252880_(0, 0.25F, 0);
        // The x angle is passed negated, while y and z keep their sign, and rotationZYX applies
        // them in z, y, x order.
        stack.m_252781_(new Quaternionf().rotationZYX(j[o + 2], j[o + 1], -j[o]));
        stack.m_252880_(0, -0.25F, 0);
    }

    /**
     * Body lean while a pose is active, or null.
     */
    public static float[] lean(Player player) {
        State s = STATES.get(player.m_19879_());
        if (s == null || s.weight <= 0.001F || !s.init) return null;
        // The lean values are on a much larger scale than the joint slots: the targets use figures
        // such as 14 or -28. They are scaled by weight in the same way as the joints.
        return new float[]{s.cur[LEAN] * s.weight, s.cur[LEAN + 1] * s.weight, s.cur[LEAN + 2] * s.weight};
    }

    /**
     * Compact diagnostic of the live pose state of a player.
     */
    public static String debug(Player player) {
        State s = STATES.get(player.m_19879_());
        StandData data = ClientStandCache.get(player.m_19879_());
        // data is read separately from the State, so a player that has a State but no cached stand
        // shows action -9 and tick -1.
        if (s == null) return "no state";
        return String.format("action=%d tick=%d weight=%.2f rArm=%.2f rElb=%.2f lArm=%.2f lElb=%.2f",
                data == null ? -9 : data.action, data == null ? -1 : data.actionTick, s.weight,
                s.cur[RARM], s.cur[RELB], s.cur[LARM], s.cur[LELB]);
    }

    // -- pose application ----------------------------------------------------

    private static void blend(ModelPart part, float[] c, int i, float w) {
        // Each of the three rotations moves from the part's current value towards c[i..i+2] by w
        // through m_14179_. At w 0 vanilla's value stays; at w 1 the pose replaces it.
        part.f_104203_ = Mth.m_14179_(w, part.f_104203_, c[i]);
        part.f_104204_ = Mth.m_14179_(w, part.f_104204_, c[i + 1]);
        part.f_104205_ = Mth.m_14179_(w, part.f_104205_, c[i + 2]);
    }

    // -- idle poses (the resting combat guard) -------------------------------

    private static void set(float[] t, int part, float x, float y, float z) {
        // set overwrites a three-slot group, while to mixes towards its values by u and keeps the
        // current value at u 0. The skill poses use to, so their start and end fade back into the
        // idle values already in t.
        t[part] = x;
        t[part + 1] = y;
        t[part + 2] = z;
    }

    private static void to(float[] t, int part, float u, float x, float y, float z) {
        t[part] = Mth.m_14179_(u, t[part], x);
        t[part + 1] = Mth.m_14179_(u, t[part + 1], y);
        t[part + 2] = Mth.m_14179_(u, t[part + 2], z);
    }

    /**
     * The resting guard pose of each stand type, with a slow breathing motion on the arms and a
     * sway of the lean. Elbows are relative to their arm.
     */
    static void idle(StandType type, float[] t, float a) {
        // br (amplitude 0.025) is added to several arm pitches as a breathing motion. sl
        // (amplitude 0.02) becomes the lean sway, times 20 after the switch, which gives about
        // ±0.4.
        float br = Mth.m_14031_(a * 0.08F) * 0.025F;
        float sl = Mth.m_14031_(a * 0.045F) * 0.02F;
        // A stand type with no case here leaves t at all zeros apart from the lean sway.
        switch (type) {
            case THE_WORLD -> {
                // crossed forearms flared wide under the chin, elbows up, legs deep apart
                set(t, HEAD, -0.3F, 0.22F, 0.06F);
                set(t, BODY, 0F, 0.1F, 0F);
                set(t, RARM, -2.05F + br, -0.35F, 0.38F);
                set(t, RELB, 1.75F, 0F, 0F);
                set(t, LARM, 0.2F, 1.35F, -0.72F);
                set(t, LELB, 1.55F, 0F, 0F);
                set(t, RLEG, -0.1F, 0.1F, 0.12F);
                set(t, LLEG, 0.16F, -0.12F, -0.1F);
                // The knees are single slots and are set directly; cases that skip them leave the
                // knees at 0.
                t[RKNEE] = 0.12F;
                t[LKNEE] = 0.05F;
                set(t, LEAN, 7F, -2F, 14F);
            }
            case THE_WORLD_AU -> {
                // hands together just in front of the face, braced upright
                set(t, HEAD, 0.1F, -0.15F, 0.12F);
                set(t, BODY, 0F, -0.08F, 0F);
                set(t, RARM, -0.4F + br, -0.95F, 0.18F);
                set(t, RELB, 1.95F, 0F, 0F);
                set(t, LARM, -0.3F + br, 0.95F, -0.18F);
                set(t, LELB, 1.95F, 0F, 0F);
                set(t, RLEG, 0.02F, 0.1F, 0.1F);
                set(t, LLEG, -0.18F, -0.1F, -0.03F);
                t[LKNEE] = 0.3F;
                set(t, LEAN, 3F, 3F, -12F);
            }
            case MADE_IN_HEAVEN -> {
                // fighter stance: chin down, fists up in front and forward
                set(t, HEAD, 0.3F, 0F, 0F);
                set(t, RARM, -0.55F + br, -0.55F, -0.05F);
                set(t, RELB, 2.0F, 0F, 0F);
                set(t, LARM, -0.55F + br, 0.55F, 0.05F);
                set(t, LELB, 2.0F, 0F, 0F);
                set(t, RLEG, 0F, 0F, 0.03F);
                set(t, LLEG, 0F, 0F, -0.03F);
                set(t, LEAN, -2F, 0F, 0F);
            }
            case D4C -> {
                // arms up past the chest, hands near the head, elbows out wide, leaning in
                set(t, HEAD, -0.12F, 0F, 0F);
                set(t, RARM, -0.38F + br, -1.15F, 0.12F);
                set(t, RELB, 2.05F, 0F, 0F);
                set(t, LARM, 0.32F, 2.4F, -0.12F);
                set(t, LELB, 1.6F, 0F, 0F);
                set(t, RLEG, 0F, 0F, 0.06F);
                set(t, LLEG, 0F, 0F, -0.06F);
                set(t, LEAN, 4F, 0F, 0F);
            }
            case KING_CRIMSON -> {
                // chin down onto the forearms, arms crossed at chest level
                set(t, HEAD, 0.25F, 0F, 0F);
                set(t, BODY, 0.1F, 0F, 0F);
                set(t, RARM, -0.25F + br, 0.15F, 0.62F);
                set(t, RELB, 1.35F, 0F, 0F);
                set(t, LARM, -0.25F + br, -0.15F, -0.62F);
                set(t, LELB, 1.35F, 0F, 0F);
                set(t, RLEG, -0.25F, 0.1F, 0.18F);
                set(t, LLEG, 0.15F, -0.1F, -0.18F);
                t[RKNEE] = 0.45F;
                t[LKNEE] = 0.35F;
                set(t, LEAN, -7F, 0F, 16F);
            }
            case KILLER_QUEEN -> {
                // fists together forward and low, elbows bent tight, weight back, one leg lifting
                set(t, HEAD, 0.04F, -0.12F, -0.1F);
                set(t, BODY, 0F, 0.06F, 0F);
                set(t, RARM, -0.95F + br, -0.55F, 0.28F);
                set(t, RELB, 2.1F, 0F, 0F);
                set(t, LARM, -0.15F, 1.25F, -0.12F);
                set(t, LELB, 1.35F, 0F, 0F);
                set(t, RLEG, 0F, 0.05F, 0.04F);
                set(t, LLEG, 0.08F, -0.1F, -0.06F);
                t[LKNEE] = 0.12F;
                set(t, LEAN, 2F, 0F, 8F);
            }
            case WONDER_OF_U -> {
                // an open guard, arms softly out and bent in front, unarmed alert stance, leaning in
                set(t, HEAD, -0.06F, 0.18F, 0.05F);
                set(t, RARM, 0.12F, -0.95F, 0.14F);
                set(t, RELB, 0.75F, 0F, 0F);
                set(t, LARM, 0.12F, 0.95F, -0.14F);
                set(t, LELB, 0.75F, 0F, 0F);
                set(t, RLEG, 0.05F, 0.08F, 0.07F);
                set(t, LLEG, -0.1F, -0.08F, -0.05F);
                t[LKNEE] = 0.18F;
                set(t, LEAN, 3F, 0F, -8F);
            }
            case MANDOM -> {
                // reading the watch at the chest, minute-hand fist cocked in a wide stance
                set(t, HEAD, 0.48F, 0.3F, 0F);
                set(t, BODY, 0F, 0.08F, 0F);
                set(t, LARM, -0.6F + br, 1.1F, 0F);
                set(t, LELB, 1.75F, 0F, 0F);
                set(t, RARM, 0.05F, 0.1F, 0.14F);
                set(t, RELB, 0.3F, 0F, 0F);
                set(t, RLEG, 0F, 0F, 0.08F);
                set(t, LLEG, 0F, 0F, -0.08F);
                set(t, LEAN, 0F, 0F, 10F);
            }
        }
        // Applied after the switch, so every type gets the sway, including types without a case.
        t[LEAN] += sl * 20F;
    }

    // -- walk (movement when not busy) --------------------------------------

    static void walk(StandType type, float[] t, float swing, float amount) {
        // sw uses the same 0.6662 rate on the limb swing as apply's knee stride and scales with
        // amount, so it vanishes when the player stands still.
        float sw = Mth.m_14089_(swing * 0.6662F) * amount;
        // arms counter-swing about their guard while the lean and head settle
        t[RARM] += sw * 0.3F;
        // The arms move in opposite directions about their guard pitch, with unequal amplitudes of
        // 0.3 for the right and 0.2 for the left.
        t[LARM] -= sw * 0.2F;
        t[BODY + 1] += sw * 0.07F;
        t[LEAN] *= 0.6F;
        t[LEAN + 2] *= 0.5F;
        t[HEAD] *= 0.7F;
        // The knees are zeroed so that apply's stride formula alone sets the bend while walking;
        // otherwise Math.max there would keep a deeper idle knee.
        t[RKNEE] = 0F;
        t[LKNEE] = 0F;
    }

    // -- per-action skill poses ----------------------------------------------

    /**
     * Keyframe curve used for the skill poses.
     */
    private static float kf(float t, float[] tk, float[] v) {
        return StandAnimator.kf(t, tk, v, null);
    }

    static void skill(StandData data, float[] t, float tick, float pitch) {
        StandType type = data.type;
        int action = data.action;
        var sk = type.skill(action);
        // With no skill entry, the envelope uses 20 ticks. env is the smaller of tick / 3 and (dur
        // + 2 - tick) / 6, each kept to 0..1. With dur 20, tick 1.5 gives 0.5 on the rise, tick 19
        // gives (22 - 19) / 6 = 0.5 on the fall, and from tick 22 on env is 0. At full env the
        // idle roll keeps 40% of its value.
        float dur = sk == null ? 20F : sk.duration();
        // fade into the pose at the start of the action and out of it at the end
        float env = Math.min(Mth.m_14036_(tick / 3F, 0F, 1F),
                Mth.m_14036_((dur + 2F - tick) / 6F, 0F, 1F));
        // damp the idle lean roll while acting
        t[LEAN + 2] *= 1F - env * 0.6F;
        // action 5 is the ult, posed per stand
        if (action == 5) {
            // Action 5 is sent here before kind is asked, so kind's answer for action 5 is never
            // used by skill.
            ult(type, t, tick, pitch, env, dur);
            return;
        }
        // Every branch blends from the values already in t, by env or by a curve scaled by env, so
        // each pose meets the idle target at both edges of the action.
        switch (kind(type, action)) {
            // Only action 0 gets the pointing jitter.
            case COMMAND -> command(t, tick, pitch, env, action == 0);
            case FAN -> knifeFan(t, tick, env);
            case OVERHAND -> overhand(t, tick, pitch, env, 6F);
            case FLICK -> flick(t, tick, pitch, env);
            // barrage is true only for MANDOM action 0; every other AIM user holds the left arm
            // low.
            case AIM -> aim(t, tick, pitch, env, action == 0 && type == StandType.MANDOM);
            case DASH -> {
                // dash: both arms swept back, head up, knees bent
                to(t, RARM, env, 0.9F, 0F, 0.35F);
                // Both arms share a pitch and mirror their roll, and both knees bend to 0.5.
                to(t, LARM, env, 0.9F, 0F, -0.35F);
                t[RELB] = Mth.m_14179_(env, t[RELB], 0.3F);
                t[LELB] = Mth.m_14179_(env, t[LELB], 0.3F);
                to(t, HEAD, env, -0.35F, 0F, 0F);
                t[LEAN] = Mth.m_14179_(env, t[LEAN], -16F);
                t[RKNEE] = Mth.m_14179_(env, t[RKNEE], 0.5F);
                t[LKNEE] = Mth.m_14179_(env, t[LKNEE], 0.5F);
            }
            case FLAG -> {
                // both arms raised over the head
                float r = kf(tick, new float[]{0, 8, 14, 22}, new float[]{0, 1, 1, 0.2F}) * env;
                // r climbs from 0 at tick 0 to 1 at tick 8, holds until tick 14 and sinks to 0.2
                // at tick 22, times env. The arms and lean follow r instead of env.
                to(t, RARM, r, -2.8F, 0F, 0.25F);
                to(t, LARM, r, -2.8F, 0F, -0.25F);
                t[RELB] = Mth.m_14179_(r, t[RELB], 0.5F);
                t[LELB] = Mth.m_14179_(r, t[LELB], 0.5F);
                t[LEAN] = Mth.m_14179_(r, t[LEAN], 5F);
            }
            case PRESS -> {
                // arm held forward, the elbow bending in over 6 ticks and relaxing after
                float cock = tick < 6F ? Mth.m_14036_(tick / 6F, 0F, 1F) : Mth.m_14036_(1F - (tick - 6F) / 8F, 0F, 1F);
                // cock rises as tick / 6 to 1 at tick 6, then falls to 0 by tick 14. For example,
                // tick 3 gives 0.5 and an elbow target of 0.9 + 0.175 = 1.075. The arm pitch also
                // follows 0.4 of the view pitch.
                to(t, RARM, env, -1.25F + pitch * 0.4F, -0.25F, 0.1F);
                t[RELB] = Mth.m_14179_(env, t[RELB], 0.9F + 0.35F * cock);
                to(t, HEAD, env, 0.12F, 0F, 0F);
                t[LEAN] = Mth.m_14179_(env, t[LEAN], 3F);
            }
            case FOREHEAD -> {
                // hand raised to the forehead
                to(t, RARM, env, -1.95F, -0.55F, 0.18F);
                t[RELB] = Mth.m_14179_(env, t[RELB], 2.25F);
                to(t, HEAD, env, 0.1F, 0F, 0F);
            }
            case WATCH -> {
                // Mandom reads his watch
                watch(t, env);
            }
            default -> command(t, tick, pitch, env, false);
        }
    }

    /**
     * The ult pose per stand type.
     */
    private static void ult(StandType type, float[] t, float tick, float pitch, float env, float dur) {
        switch (type) {
            case THE_WORLD, THE_WORLD_AU -> {
                // arms cross up to tick 5, then open wide from tick 9 on
                float[] tk = {0, 5, 9, dur};
                // load rises to 1 at tick 5 and drops back to 0 by tick 9, while boom rises
                // between ticks 5 and 9 and holds 1 until dur. r takes the larger of the two,
                // times env, so the arms stay engaged through the crossover. cx, cy and cz mix the
                // crossed and the opened targets by these weights.
                float load = kf(tick, tk, new float[]{0, 1, 0, 0});
                float boom = kf(tick, tk, new float[]{0, 0, 1, 1});
                float r = Math.max(load, boom) * env;
                float cx = load * -0.55F + boom * -0.45F;
                float cy = load * -1.0F + boom * 0.2F;
                float cz = load * 0.1F + boom * 1.25F;
                to(t, RARM, r, cx, cy, cz);
                // The left arm mirrors the right by negating the y and z targets.
                to(t, LARM, r, cx, -cy, -cz);
                t[RELB] = Mth.m_14179_(r, t[RELB], load * 1.9F + boom * 0.45F);
                t[LELB] = Mth.m_14179_(r, t[LELB], load * 1.9F + boom * 0.45F);
                to(t, HEAD, r, load * 0.35F - boom * 0.5F, 0, 0);
                t[RKNEE] = Mth.m_14179_(r, t[RKNEE], load * 0.4F);
                t[LKNEE] = Mth.m_14179_(r, t[LKNEE], load * 0.4F);
                to(t, RLEG, r, 0, 0, 0.14F * boom);
                to(t, LLEG, r, 0, 0, -0.14F * boom);
                // The lean pitch goes from -5 while the arms are crossed to 10 once they are open,
                // and the lean roll is pulled to 0.
                t[LEAN] = Mth.m_14179_(r, t[LEAN], -5F * load + 10F * boom);
                t[LEAN + 2] = Mth.m_14179_(r, t[LEAN + 2], 0);
            }
            case MADE_IN_HEAVEN -> {
                // one arm raised straight up, the other bent across the chest, head tipped back
                to(t, RARM, env, -3.0F, 0F, 0.12F);
                t[RELB] = Mth.m_14179_(env, t[RELB], 0.15F);
                to(t, LARM, env, -0.4F, 1.15F, 0.1F);
                t[LELB] = Mth.m_14179_(env, t[LELB], 2.0F);
                to(t, HEAD, env, -0.6F, 0F, 0F);
                t[LEAN] = Mth.m_14179_(env, t[LEAN], 9F);
            }
            case D4C -> {
                // both arms spread wide, head tipped back
                to(t, RARM, env, -0.5F, 0.2F, 1.25F);
                to(t, LARM, env, -0.5F, -0.2F, -1.25F);
                t[RELB] = Mth.m_14179_(env, t[RELB], 0.3F);
                t[LELB] = Mth.m_14179_(env, t[LELB], 0.3F);
                to(t, HEAD, env, -0.4F, 0F, 0F);
                t[LEAN] = Mth.m_14179_(env, t[LEAN], 7F);
            }
            case KING_CRIMSON -> {
                // both arms out and bent, head tipped back
                to(t, RARM, env, -0.55F, 0.6F, 0.95F);
                to(t, LARM, env, -0.55F, -0.6F, -0.95F);
                t[RELB] = Mth.m_14179_(env, t[RELB], 1.1F);
                t[LELB] = Mth.m_14179_(env, t[LELB], 1.1F);
                to(t, HEAD, env, -0.25F, 0F, 0F);
                t[LEAN] = Mth.m_14179_(env, t[LEAN], 5F);
            }
            case KILLER_QUEEN -> {
                // right arm raised and bent, pressing down from tick 10 on
                float bite = Mth.m_14036_((tick - 10F) / 4F, 0F, 1F);
                // bite is 0 until tick 10 and reaches 1 at tick 14. For example, tick 12 gives
                // 0.5, an arm pitch of -1.125 and an elbow of 1.7.
                to(t, RARM, env, -1.0F - bite * 0.25F, -0.5F, 0.2F);
                t[RELB] = Mth.m_14179_(env, t[RELB], 2.0F - bite * 0.6F);
                to(t, LARM, env, -0.3F, 1.2F, -0.1F);
                t[LELB] = Mth.m_14179_(env, t[LELB], 1.4F);
                to(t, HEAD, env, 0.25F, 0F, 0F);
            }
            case WONDER_OF_U -> {
                // arms forward and wide
                to(t, RARM, env, -0.35F, -0.3F, 0.45F);
                to(t, LARM, env, -0.35F, 0.3F, -0.45F);
                t[RELB] = Mth.m_14179_(env, t[RELB], 0.6F);
                t[LELB] = Mth.m_14179_(env, t[LELB], 0.6F);
                to(t, HEAD, env, -0.1F, 0F, 0F);
            }
            case MANDOM -> {
                // the ult reads the watch
                watch(t, env);
            }
            default -> command(t, tick, pitch, env, false);
        }
    }

    /**
     * Maps a stand's action to the pose archetype it plays.
     */
    static int kind(StandType type, int action) {
        // Action 5 is handled by skill before this is called. Any action or stand type not listed
        // falls back to COMMAND.
        return switch (type) {
            case THE_WORLD -> switch (action) {
                case 2 -> FAN;
                case 3, 4 -> DASH;
                default -> COMMAND;
            };
            case THE_WORLD_AU -> switch (action) {
                case 2, 4 -> OVERHAND;
                case 3 -> FLICK;
                case 6 -> FOREHEAD;
                default -> COMMAND;
            };
            case MADE_IN_HEAVEN -> switch (action) {
                case 2 -> FAN;
                case 3, 4, 6 -> DASH;
                default -> COMMAND;
            };
            case D4C -> switch (action) {
                case 1, 2 -> FOREHEAD;
                case 4 -> FLAG;
                case 6 -> AIM;
                default -> COMMAND;
            };
            case KING_CRIMSON -> switch (action) {
                case 2 -> FOREHEAD;
                case 3 -> FLICK;
                case 4 -> DASH;
                default -> COMMAND;
            };
            case KILLER_QUEEN -> switch (action) {
                case 3 -> FLICK;
                case 4 -> PRESS;
                case 6 -> OVERHAND;
                default -> COMMAND;
            };
            case WONDER_OF_U -> switch (action) {
                case 2 -> FOREHEAD;
                case 4 -> DASH;
                default -> COMMAND;
            };
            case MANDOM -> switch (action) {
                case 3 -> WATCH;
                // For MANDOM action 0, skill also passes barrage to the AIM pose.
                case 0, 1, 2, 4, 6 -> AIM;
                default -> COMMAND;
            };
            default -> COMMAND;
        };
    }

    /**
     * Command point: the right arm points along the aim, the left is held bent at the side. A
     * barrage adds a small jitter to the pointing arm.
     */
    private static void command(float[] t, float tick, float pitch, float env, boolean burst) {
        // The jitter has amplitude 0.04, runs at 2.1 per tick and is added to the arm pitch only
        // when burst is true.
        float flick = burst ? 0.04F * Mth.m_14031_(tick * 2.1F) : 0F;
        // -1.5707964 (minus half of pi) plus the view pitch makes the pointing arm's pitch follow
        // where the head looks.
        to(t, RARM, env, -1.5707964F + pitch + flick, -0.1F, 0.05F);
        t[RELB] = Mth.m_14179_(env, t[RELB], 0.08F);
        to(t, LARM, env, 0.35F, 1.2F, -0.35F);
        t[LELB] = Mth.m_14179_(env, t[LELB], 1.3F);
        to(t, HEAD, env, 0F, 0F, 0F);
        t[LEAN] = Mth.m_14179_(env, t[LEAN], -5F);
        // The roll target of -18 overrides the damped idle roll and is on the same large lean
        // scale.
        t[LEAN + 2] = Mth.m_14179_(env, t[LEAN + 2], -18F);
        t[RKNEE] = Mth.m_14179_(env, t[RKNEE], 0.2F);
    }

    /**
     * Knife fan: the right arm drawn across the body, then swept forward and out.
     */
    private static void knifeFan(float[] t, float tick, float env) {
        float[] tk = {0, 5, 8, 10, 16};
        // Keys sit at ticks 0, 5, 8, 10 and 16. The first rx value is the current guard pitch, so
        // the sweep starts from the guard. It draws across by tick 5 (ry -0.9, elbow 1.9) and
        // opens out by tick 10 (ry 0.5, rz 1.0, elbow 0.05).
        float rx = kf(tick, tk, new float[]{t[RARM], -1.35F, -1.4F, -1.45F, -1.3F});
        float ry = kf(tick, tk, new float[]{0F, -0.9F, 0.30F, 0.50F, 0.40F});
        float rz = kf(tick, tk, new float[]{0.1F, -0.15F, 0.8F, 1.00F, 0.90F});
        float re = kf(tick, tk, new float[]{0.6F, 1.9F, 0.40F, 0.05F, 0.10F});
        to(t, RARM, env, rx, ry, rz);
        t[RELB] = Mth.m_14179_(env, t[RELB], re);
        // The lean roll swings from 25 at the draw to -28 at full extension.
        t[LEAN + 2] = Mth.m_14179_(env, t[LEAN + 2], kf(tick, tk, new float[]{0F, 25F, -20F, -28F, -20F}));
        t[LEAN] = Mth.m_14179_(env, t[LEAN], 2F);
    }

    /**
     * Overhand chop: the arm raised high overhead, driven down around the release tick.
     */
    private static void overhand(float[] t, float tick, float pitch, float env, float hit) {
        // With the hit of 6 that skill passes, the keys fall at 0, 5, 7.5 and 12. The arm is high
        // with the elbow at 1.8 at tick 5, driven down by 7.5 with 0.6 of the view pitch, and
        // settled by tick 12.
        float[] tk = {0, hit - 1, hit + 1.5F, hit + 6};
        float rx = kf(tick, tk, new float[]{t[RARM], -2.90F, -0.9F + pitch * 0.6F, -0.80F});
        float re = kf(tick, tk, new float[]{t[RELB], 1.8F, 0.10F, 0.30F});
        to(t, RARM, env, rx, -0.2F, 0.25F);
        t[RELB] = Mth.m_14179_(env, t[RELB], re);
        // The left arm has a fixed forward target, while the right arm follows the curves.
        to(t, LARM, env, -1.0F, 0.4F, -0.3F);
        t[LELB] = Mth.m_14179_(env, t[LELB], 0.4F);
        t[LEAN] = Mth.m_14179_(env, t[LEAN], kf(tick, tk, new float[]{0F, 8F, -10F, -6F}));
        t[LEAN + 2] = Mth.m_14179_(env, t[LEAN + 2], kf(tick, tk, new float[]{0F, 28F, -14F, -8F}));
        t[RKNEE] = Mth.m_14179_(env, t[RKNEE], 0.3F);
    }

    /**
     * Flick: the right arm cocked with a bent elbow, then snapped forward along the aim.
     */
    private static void flick(float[] t, float tick, float pitch, float env) {
        // Keys at 0, 4, 6 and 10: cocked with the elbow at 1.6 by tick 4, snapped nearly straight
        // with half the view pitch at tick 6, then settled by tick 10.
        float[] tk = {0, 4, 6, 10};
        float rx = kf(tick, tk, new float[]{t[RARM], -0.9F, -1.5F + pitch * 0.5F, -1.4F});
        float re = kf(tick, tk, new float[]{t[RELB], 1.6F, 0.2F, 0.3F});
        to(t, RARM, env, rx, -0.2F, 0.1F);
        t[RELB] = Mth.m_14179_(env, t[RELB], re);
        t[LEAN] = Mth.m_14179_(env, t[LEAN], -3F);
    }

    /**
     * Aim: the right arm held along the aim, recoiling once per period.
     */
    private static void aim(float[] t, float tick, float pitch, float env, boolean barrage) {
        // with fanning the left arm works over the right at the same period
        float recoil = 0F, period = barrage ? 4F : 6F;
        // There is no recoil for the first 3 ticks. After that, ph is the time elapsed in the
        // current period.
        if (tick > 3F) {
            float ph = (tick - 3F) % period;
            // Recoil climbs with ph over the first tick, then decays over 2.5 ticks and stays 0
            // for the rest of the period. With period 6, tick 3.5 gives 0.5 and tick 5 gives 1 - 1
            // / 2.5 = 0.6.
            recoil = ph < 1F ? ph : Math.max(0F, 1F - (ph - 1F) / 2.5F);
        }
        // At full recoil the arm pitch drops by 0.4 and the elbow bends by 0.45 more.
        to(t, RARM, env, -1.5707964F + pitch - recoil * 0.4F, -0.15F, 0.02F);
        t[RELB] = Mth.m_14179_(env, t[RELB], 0.05F + recoil * 0.45F);
        if (barrage) {
            // swing runs through one cycle per period between 0 and 1, which bends the left elbow
            // between 0.6 and 1.2.
            float swing = Mth.m_14031_(tick * 6.2831855F / period) * 0.5F + 0.5F;
            to(t, LARM, env, -1.35F + pitch * 0.7F, 0.75F, -0.05F);
            t[LELB] = Mth.m_14179_(env, t[LELB], 0.6F + swing * 0.6F);
        }
        else {
            to(t, LARM, env, 0.15F, 0.2F, -0.12F);
            t[LELB] = Mth.m_14179_(env, t[LELB], 0.4F);
        }
        to(t, HEAD, env, 0F, 0F, 0F);
        // The lean pitch goes from 1 at rest to 4 at full recoil.
        t[LEAN] = Mth.m_14179_(env, t[LEAN], 1F + recoil * 3F);
        t[LEAN + 2] = Mth.m_14179_(env, t[LEAN + 2], -24F);
        t[RKNEE] = Mth.m_14179_(env, t[RKNEE], 0.15F);
        t[LKNEE] = Mth.m_14179_(env, t[LKNEE], 0.25F);
    }

    /**
     * Mandom reads the watch: both arms raised and bent in front of the chest, head dipped onto it.
     */
    private static void watch(float[] t, float env) {
        // A fixed target with no dependence on tick, blended only by env; with the head dipped by
        // 0.5, both the WATCH action and MANDOM's ult play it.
        to(t, RARM, env, -0.85F, 1.05F, 0.05F);
        t[RELB] = Mth.m_14179_(env, t[RELB], 1.65F);
        to(t, LARM, env, -0.85F, -0.8F, 0.1F);
        t[LELB] = Mth.m_14179_(env, t[LELB], 1.75F);
        to(t, HEAD, env, 0.5F, 0.15F, 0F);
    }

}
