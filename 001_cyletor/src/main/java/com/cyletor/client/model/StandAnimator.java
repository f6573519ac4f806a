/*
 * Turns a per-frame Ctx (stand type, action index and time, global age, guard, hold and mode
 * flags, movement and look angles) into a Pose of per-bone Euler offsets plus a waist offset and
 * scale, then writes that Pose onto a ProcModel. The renderer fills a Pose with target, can blend
 * two Poses with Pose.lerp (stateKey tells it when the same pose family is still running), and
 * then calls apply. apply adds the rotations to the model parts and layers motion driven by age on
 * top. target builds the pose in a fixed order: a zeroed pose, the idle for the type, hold or
 * guard overrides, an additive movement lean, the action or mode pose, and last an additive look
 * offset. Most actions are keyframe tables read through kf with per-segment easing from ease, and
 * any bone an action leaves alone keeps the idle and lean values beneath it.
 */
package com.cyletor.client.model;

import com.cyletor.stand.StandType;

import java.util.Arrays;

import net.minecraft.util.Mth;

/**
 * Curve-driven Stand animation: time + action state -&gt; bone Euler targets -&gt; {@link ProcModel} pose.
 *
 * <p>Each keyframed segment carries an easing mode: <b>Linear</b> for holds, <b>easeInOutSine</b>
 * for rhythmic motion, <b>easeOutCubic</b> for winds and hits, <b>easeOutExpo</b> for snaps,
 * <b>easeOutBack</b> for settles with overshoot, <b>easeInCubic</b> for windups.</p>
 *
 * <p>Outputs are Euler radians added to each bone's rest rotation, plus waist translation offsets
 * and a uniform waist scale.</p>
 */
public final class StandAnimator {
    /** Bone names; bone i owns r[i * 3 .. i * 3 + 2] in a {@link Pose}. */
    public static final String[] BONES = {
            "waist", "chest", "head",
            "rightArm", "rightForearm", "rightHand",
            "leftArm", "leftForearm", "leftHand",
            "rightLeg", "rightShin", "leftLeg", "leftShin",
            "backRightLeg", "backRightShin", "backLeftLeg", "backLeftShin",
            "horseNeck", "horseHead", "tail"
    };
    /**
     * Indices into BONES, so they must follow that array's order. Bone b owns r[b*3], r[b*3+1] and
     * r[b*3+2]; for example R_FORE = 4 uses r[12..14] and TAIL = 19 uses r[57..59]. No shown pose
     * method writes the horse or tail bones, so they keep the zero that target fills in and apply
     * adds nothing to them.
     */
    static final int WAIST = 0, CHEST = 1, HEAD = 2, R_ARM = 3, R_FORE = 4, R_HAND = 5,
            L_ARM = 6, L_FORE = 7, L_HAND = 8, R_LEG = 9, R_SHIN = 10, L_LEG = 11, L_SHIN = 12,
            BR_LEG = 13, BR_SHIN = 14, BL_LEG = 15, BL_SHIN = 16, NECK = 17, HHEAD = 18, TAIL = 19;

    /** Easing modes: per-segment interpolation character. */
    static final int LIN = 0;      // constant speed (holds)
    static final int SINE = 1;     // easeInOutSine (rhythm)
    static final int OUT3 = 2;     // easeOutCubic (winds, hits)
    static final int EXPO = 3;     // easeOutExpo (snaps)
    static final int BACK = 4;     // easeOutBack (overshoot, settles)
    static final int IN3 = 5;      // easeInCubic (windups)

    /**
     * Mutable pose buffer that the animator writes in place, so callers can keep and reuse
     * instances. set overwrites one bone's three angles and add accumulates on them, so the order
     * of calls in target decides which layer wins: a later set discards the idle and lean values
     * already on that bone, while a later add stacks on them.
     */
    public static final class Pose {
        /**
         * Length is BONES.length * 3 = 60 and is fixed when the Pose is built, so every Pose
         * shares one layout and lerp and copyFrom can walk the arrays index by index.
         */
        public final float[] r = new float[BONES.length * 3];  // XYZ Euler radians per bone
        public float ox, oy, oz;                               // waist pivot offset, pixels
        /**
         * apply copies this onto the waist scale fields only when it differs from 1, so the
         * default of 1 leaves the model's scale untouched.
         */
        public float scale = 1f;                               // uniform waist scale
        /**
         * b must be a bone index from 0 to 19; any other value makes the array access throw
         * ArrayIndexOutOfBoundsException.
         */
        void set(int b, float x, float y, float z) { r[b * 3] = x; r[b * 3 + 1] = y; r[b * 3 + 2] = z; }
        void add(int b, float x, float y, float z) { r[b * 3] += x; r[b * 3 + 1] += y; r[b * 3 + 2] += z; }
        /** X rotation of bone {@code b}. */
        float x(int b) { return r[b * 3]; }
        /** Copy another pose into this one. */
        public void copyFrom(Pose o) {
            // Both poses have the same 60-entry layout, so one arraycopy of this.r.length entries
            // plus the four scalars makes this pose a full duplicate of o.
            System.arraycopy(o.r, 0, this.r, 0, this.r.length);
            this.ox = o.ox; this.oy = o.oy; this.oz = o.oz; this.scale = o.scale;
        }
        /** {@code out = a + (b − a)·t} — allocation-free blend. */
        public static void lerp(Pose a, Pose b, float t, Pose out) {
            // Each index reads a.r[i] and b.r[i] before it writes out.r[i], so out may be the same
            // object as a or b. For example a.r[i] = 0.2, b.r[i] = -0.4 and t = 0.25 give 0.2 +
            // (-0.6)(0.25) = 0.05; t = 0 returns a and t = 1 returns b.
            for (int i = 0; i < out.r.length; i++) out.r[i] = a.r[i] + (b.r[i] - a.r[i]) * t;
            // The offsets and scale are blended with the same t as the rotations, so translation
            // and scale stay in step with the bone angles during a blend.
            out.ox = net.minecraft.util.Mth.m_14179_(t, a.ox, b.ox);
            out.oy = net.minecraft.util.Mth.m_14179_(t, a.oy, b.oy);
            out.oz = net.minecraft.util.Mth.m_14179_(t, a.oz, b.oz);
            out.scale = net.minecraft.util.Mth.m_14179_(t, a.scale, b.scale);
        }
    }

    /** Per-frame animation context handed in by the renderer. */
    public static final class Ctx {
        /**
         * NONE matches no case in target's switches, so it falls to the default idleWorld and the
         * default action table.
         */
        public StandType type = StandType.NONE;
        /**
         * Any value of 0 or more sends target into the action branch and turns off the hold, guard
         * and mode poses. Values above 6 match no case, so only idle, lean and look remain.
         */
        public int action = -1;             // -1 = none, else move index
        /**
         * target adds phase to this before the action methods see it, but apply's clock hand reads
         * c.t without phase.
         */
        public float t;                     // ticks since action start
        /**
         * Drives every idle oscillation, every secondary in apply, and the trembles in flagSlam,
         * kqBitesTheDust and wouCounter, so those keep moving even while the action time is
         * frozen.
         */
        public float age;                   // global ticks (idle oscillation)
        public boolean guard, holdingTime;
        public float moveF, moveS, moveUp;  // relative movement components for lean
        /**
         * Multiplies the gear spin in apply; a value of 2 doubles the speed of both hands and
         * keeps their ratio.
         */
        public float accel = 1f;            // acceleration factor (clock-hand spin)
        public boolean epitaph;
        /**
         * Used directly as the time input of loveTrain when no action is running, so it counts
         * ticks the same way Ctx.t does.
         */
        public float loveTrain = -1f;       // D4C: Love Train progress, >=0 while active
        public float flow = -1f;            // Wonder of U: flow window, >=0 while active
        /**
         * Converted to radians with 0.017453292 (pi/180) and then clamped inside lookAt, barrage,
         * heavyPunch and impale, each with its own limit.
         */
        public float lookPitch, lookYaw;    // degrees, head look toward aim (clamped)
        /**
         * Added to t for actions only; the flow and loveTrain values go to their poses without it.
         */
        public float phase;                 // offset added to the action time
    }

    /** Discrete bucket of the action state - identical key ⇒ same pose family ⇒ time-continuous t. */
    public static int stateKey(Ctx c) {
        // The order of checks sets precedence: an action wins, then holdingTime, loveTrain, flow,
        // guard, and plain idle is 0. Adding 100 keeps action keys apart from the mode keys 0 to
        // 4; for example action 3 gives 103, and holdingTime with guard both set gives 2.
        if (c.action >= 0) return 100 + c.action;
        if (c.holdingTime) return 2;
        if (c.loveTrain >= 0) return 3;
        if (c.flow >= 0) return 4;
        if (c.guard) return 1;
        return 0;
    }

    // ---------- easing primitives ----------
    static float ease(int e, float u) {
        // Clamping here lets callers pass u below 0 or above 1, such as a time before a ramp
        // starts. Every mode returns 0 at u = 0 and 1 at u = 1.
        u = Mth.m_14036_(u, 0f, 1f);
        switch (e) {
            case LIN:
                return u;
            case OUT3:
                // Fast start and slow finish: u = 0.5 gives 1 - 0.125 = 0.875.
                return 1f - (1f - u) * (1f - u) * (1f - u);
            case EXPO:
                // The u >= 1 branch returns exactly 1, because the formula alone gives 1 - 2^-10 =
                // 0.99902 at the end and would leave a visible gap. At u = 0.5 the formula gives 1
                // - 2^-5 = 0.96875.
                return u >= 1f ? 1f : 1f - (float) Math.pow(2.0, -10f * u);
            case BACK: {
                // Returns 0 at u = 0 and 1 at u = 1, but goes above 1 in between: u = 0.5 gives 1
                // - 2.70158 * 0.125 + 1.70158 * 0.25, about 1.088. A BACK segment therefore
                // carries a bone past its target key before it settles.
                final float c1 = 1.70158f, c3 = c1 + 1f;
                return 1f + c3 * (float) Math.pow(u - 1f, 3.0) + c1 * (float) Math.pow(u - 1f, 2.0);
            }
            case IN3:
                // Slow start: u = 0.5 gives 0.125, so most of the move happens near the end of the
                // segment.
                return u * u * u;
            default:
                // Handles SINE and any unknown mode code. The curve is symmetric and gives 0.5 at
                // u = 0.5.
                return -(Mth.m_14089_((float) Math.PI * u) - 1f) / 2f; // SINE easeInOutSine
        }
    }

    /** Symmetric sine ease in/out. */
    public static float easeInOut(float u) { return ease(SINE, u); }

    /** Keyframe interpolation between adjacent times with per-segment easing (e absent ⇒ SINE). */
    static float kf(float t, float[] T, float[] V, int[] e) {
        // Preconditions: T is ascending, V has the same length as T, and e is null or the same
        // length. The segment from T[i-1] to T[i] uses easing e[i]. Before the first key the
        // result is V[0]; after the last key the loop falls through and returns V[V.length - 1],
        // so an action stays on its final values until the caller ends it.
        if (t <= T[0]) return V[0];
        for (int i = 1; i < T.length; i++) {
            if (t <= T[i]) {
                // Fraction through the current segment. For heavyPunch's T = {0, 8, 10.5, 12, 16,
                // 24} at t = 9.25, the loop stops at i = 2 and u = 1.25 / 2.5 = 0.5.
                float u = (t - T[i - 1]) / (T[i] - T[i - 1]);
                // Continuing that example, E[2] is EXPO, so the eased fraction is 0.96875 and the
                // R_ARM X key pair 0.80 to -1.78 gives 0.80 - 2.58 * 0.96875, about -1.699.
                return Mth.m_14179_(ease(e == null ? SINE : e[i], u), V[i - 1], V[i]);
            }
        }
        return V[V.length - 1];
    }

    /**
     * Uses floor, so negative inputs also land in [0, 1): frac(2.3) = 0.3 and frac(-0.25) = 0.75.
     */
    static float frac(float v) { return v - (float) Math.floor(v); }

    // =====================================================================
    // Entry point: fill {@code p} from the current context.
    // =====================================================================
    public static void target(Ctx c, Pose p) {
        // Clearing first lets one reused Pose be rebuilt from scratch each frame. Any bone that no
        // layer writes ends at 0, which apply adds to the part as no change.
        p.oz = 0; p.oy = 0; p.ox = 0; p.scale = 1f;
        Arrays.fill(p.r, 0f);
        // MANDOM returns with the pose all zero, so it gets no lean, action or look offsets; its
        // motion comes from the part checks in apply.
        if (c.type == StandType.MANDOM) return; // procedural secondaries only, in apply()
        // Each idle writes its bones with set over the zeroed pose; the default case covers
        // THE_WORLD-style types and NONE.
        switch (c.type) {
            case MADE_IN_HEAVEN: idleMih(c, p); break;
            case D4C: idleD4C(c, p); break;
            case KING_CRIMSON: idleKC(c, p); break;
            case WONDER_OF_U: idleWou(c, p); break;
            case KILLER_QUEEN: idleKQ(c, p); break;
            case THE_WORLD_AU: idleAu(c, p); break;
            default: idleWorld(c, p); break;
        }
        // Both overrides need action < 0. guard runs after holdTime and sets every bone holdTime
        // sets (arms, forearms, chest, head), so when both flags are true the guard pose fully
        // replaces the hold pose.
        if (c.holdingTime && c.action < 0) holdTime(c, p);
        if (c.guard && c.action < 0) guard(c, p);
        // The lean is added after idle and overrides but before the action. Actions write mostly
        // with set, so the lean survives only on bones the action leaves alone, such as the legs
        // during wouCalamity.
        movementLean(c, p);
        // Every action method below receives this sum, not c.t.
        float t = c.t + c.phase;
        if (c.action >= 0) {
            switch (c.type) {
                case MADE_IN_HEAVEN:
                    switch (c.action) {
                        case 0: barrage(c, p, t, 2.15f, true); break;
                        case 1: heavensChop(p, t); break;
                        case 2: sideThrow(p, t); break;
                        case 3: afterimageDash(p, t); break;
                        case 4: heavensStride(p, t); break;
                        case 5: accelerate(p, t); break;
                        case 6: mihAssault(c, p, t); break;
                        default: break;
                    }
                    break;
                case D4C:
                    switch (c.action) {
                        case 0: barrage(c, p, t, 2.6f, false); break;
                        case 1: dimensionHop(p, t); break;
                        case 2: parallelSelf(p, t); break;
                        case 3: mengerReach(p, t); break;
                        case 4: flagSlam(c, p, t); break;
                        case 5: loveTrain(c, p, t); break;
                        case 6: d4cRevolver(p, t); break;
                        default: break;
                    }
                    break;
                case KING_CRIMSON:
                    switch (c.action) {
                        // The hand yaw is added after barrage has written R_HAND and L_HAND, so it
                        // stacks on barrage's values and turns the two hands in opposite
                        // directions.
                        case 0: barrage(c, p, t, 2.4f, false); p.add(R_HAND, 0, 1.3f, 0); p.add(L_HAND, 0, -1.3f, 0); break;
                        case 1: impale(c, p, t); break;
                        case 2: epitaph(c, p, t); break;
                        case 3: bloodFlick(p, t); break;
                        // Shifting by 7 ticks holds blink's first keys for the first 7 ticks, and
                        // the 10-tick blink then plays from t = 7 to t = 17.
                        case 4: blink(p, Math.max(0f, t - 7f)); break;
                        case 5: erasure(c, p, t); break;
                        case 6: kcUppercut(p, t); break;
                        default: break;
                    }
                    break;
                case KILLER_QUEEN:
                    switch (c.action) {
                        case 0: barrage(c, p, t, 2.5f, false); break;
                        case 1: kqTouch(p, t); break;
                        case 2: kqLaunch(p, t); break;
                        case 3: kqFlick(p, t); break;
                        case 4: kqDetonate(p, t); break;
                        case 5: kqBitesTheDust(c, p, t); break;
                        case 6: kqAirBomb(p, t); break;
                        default: break;
                    }
                    break;
                case WONDER_OF_U:
                    switch (c.action) {
                        case 0: barrage(c, p, t, 2.6f, false); break;
                        case 1: wouCalamity(p, t); break;
                        case 2: wouPursuit(p, t); break;
                        case 3: wouShards(p, t); break;
                        case 4: wouVanish(p, t); break;
                        case 5: wouCounter(c, p, t); break;
                        case 6: wouHook(p, t); break;
                        default: break;
                    }
                    break;
                case THE_WORLD_AU:
                    switch (c.action) {
                        case 0: barrage(c, p, t, 2.8f, false); break;
                        case 1: auCutDown(p, t); break;
                        case 2: auSkewer(p, t); break;
                        case 3: auMatches(p, t); break;
                        case 4: auJerrycan(p, t); break;
                        case 5: auTimeStop(p, t); break;
                        case 6: auIWillWin(p, t); break;
                        default: break;
                    }
                    break;
                default:
                    switch (c.action) {
                        case 0: barrage(c, p, t, 2.9f, false); break;
                        case 1: heavyPunch(c, p, t); break;
                        case 2: knifeFan(p, t); break;
                        case 3: roadRoller(p, t); break;
                        case 4: blink(p, t); break;
                        case 5: zaWarudo(p, t); break;
                        case 6: twSpaceRipper(p, t); break;
                        default: break;
                    }
                    break;
            }
        } else if (c.type == StandType.WONDER_OF_U && c.flow >= 0) {
            // The mode poses are checked only when no action runs, and each belongs to one type.
            // They use the mode value itself as time (c.flow, c.loveTrain) instead of c.t + phase.
            wouFlow(c, p, c.flow);
        } else if (c.type == StandType.D4C && c.loveTrain >= 0) {
            loveTrain(c, p, c.loveTrain);
        } else if (c.type == StandType.KING_CRIMSON && c.epitaph) {
            // epitaphHold uses a fixed blend instead of a time, so the pose stays put as long as
            // c.epitaph remains set.
            epitaphHold(c, p);
        }
        // Run last and additive, so head and chest follow the aim on top of any idle, mode or
        // action pose.
        lookAt(c, p);
    }

    /**
     * Apply the pose to the model, then layer the per-model procedural secondaries:
     * <ul>
     *   <li>clock gears: spin scales with the acceleration factor, minute and hour hands keep their ratio;</li>
     *   <li>Mandom: tendrils drift around their rest angles, the head sways, and the clock hand is shown
     *       and spun only while the rewind action runs;</li>
     *   <li>crest plumes sway; ears drag back with forward motion; cat ears twitch periodically.</li>
     * </ul>
     */
    public static void apply(ProcModel m, Pose p, Ctx c) {
        // The Pose values are offsets, so the parts are reset first and then everything below is
        // added with += or, for some secondaries, assigned outright.
        m.resetPose();
        for (int i = 0; i < BONES.length; i++) {
            // Bones that the model lacks are skipped, so one 20-bone Pose layout serves every
            // model, and horse or tail values only matter where such parts exist.
            if (!m.has(BONES[i])) continue;
            net.minecraft.client.model.geom.ModelPart part = m.part(BONES[i]);
            part.f_104203_ += p.r[i * 3];
            part.f_104204_ += p.r[i * 3 + 1];
            part.f_104205_ += p.r[i * 3 + 2];
        }
        // The translation offsets go onto f_104200_, f_104201_ and f_104202_ of the waist part in
        // the Pose's pixel units, after the rotations have already been added.
        net.minecraft.client.model.geom.ModelPart waist = m.part("waist");
        waist.f_104200_ += p.ox;
        waist.f_104201_ += p.oy;
        waist.f_104202_ += p.oz;
        // Written only when the pose asks for a scale other than 1, so a normal pose leaves the
        // waist's scale fields as resetPose left them.
        if (p.scale != 1f) {
            waist.f_233555_ = p.scale;
            waist.f_233554_ = p.scale;
            waist.f_233553_ = p.scale;
        }

        float a = c.age;
        // === Clock gears ===
        if (m.has("clockMinute")) {
            // Both hands are assigned from the same spin, minute at 6 times and hour at 0.5 times,
            // so their ratio is 12:1 at any accel. For age 100 and accel 1, spin is 3.5, minute is
            // 21 and hour is 1.75.
            float spin = a * 0.035f * c.accel;          // same gear ratio at every speed
            m.part("clockMinute").f_104204_ = spin * 6f;
            m.part("clockHour").f_104204_ = spin * 0.5f;
        }
        // === Mandom secondaries: tendrils, head sway, clock hand ===
        if (m.has("clockHand")) {
            // Tendril drift on top of the rest angle.
            for (int i = 0; i < 12 && m.has("tendril" + i); i++) {
                // The loop stops at index 12 or at the first missing tendril. Each index has its
                // own phase offset, i * 1.3 and i * 0.7, so neighbouring tendrils do not move
                // together.
                net.minecraft.client.model.geom.ModelPart td = m.part("tendril" + i);
                td.f_104203_ += Mth.m_14031_(a * 0.06f + i * 1.3f) * 0.025f;
                td.f_104205_ += Mth.m_14031_(a * 0.05f + i * 0.7f) * 0.02f;
            }
            // Calm head-shake so the face doesn't sit rigid between actions.
            m.part("mandomHead").f_104204_ += Mth.m_14031_(a * 0.03f) * 0.12f;
            m.part("mandomHead").f_104203_ += Mth.m_14031_(a * 0.041f) * 0.05f;

            // The clock hand is only visible during the rewind action and spins ever faster.
            net.minecraft.client.model.geom.ModelPart hand = m.part("clockHand");
            // Checks only the action index; f_104207_ is written every frame, so the hand goes
            // back to hidden as soon as the action changes from 5.
            boolean rewinding = c.action == 5;
            hand.f_104207_ = rewinding;
            if (rewinding) {
                float tt = c.t;
                // The angle grows with the square of the time, so the spin speeds up: tt = 10
                // gives -(1.2 + 1.5) = -2.7 and tt = 20 gives -(4.8 + 3.0) = -7.8. It uses c.t
                // without phase.
                hand.f_104205_ = -(tt * tt * 0.012f + tt * 0.15f);
                // Grows from 0.2 to full size over the first 6 ticks.
                float u = Mth.m_14036_(tt / 6f, 0f, 1f);
                // For example tt = 3 gives u = 0.5 and scale 0.6; from tt = 6 onward the scale is
                // 1.
                float s = 0.2f + 0.8f * u;
                hand.f_233555_ = s; hand.f_233554_ = s; hand.f_233553_ = s;
            }
        }
        // === Crest plume sway ===
        if (m.has("plumeR0")) {
            for (int i = 0; i < 3; i++) {         // 3 tufts per side
                // The right and left tuft with the same index get the same dip, and each tuft
                // index shifts the phase by i, so the three tufts on a side move in a wave.
                float dip = Mth.m_14031_(a * 0.11f + i) * 0.08f;
                m.part("plumeR" + i).f_104203_ += dip;
                m.part("plumeL" + i).f_104203_ += dip;
            }
        }
        if (m.has("earR")) {
            // Ears drag back with forward motion, on top of an idle sway.
            float fold = Mth.m_14036_(c.moveF * 4f, -0.6f, 0.9f);
            for (int s = -1; s <= 1; s += 2) {
                String n = s < 0 ? "R" : "L";
                // The left ear runs 1.3 radians of phase behind the right, and multiplying the
                // roll by s mirrors it between the sides.
                float ph = s < 0 ? 0f : 1.3f;
                m.part("ear" + n).f_104203_ += Mth.m_14031_(a * 0.07f + ph) * 0.06f + fold * 0.35f;
                m.part("ear" + n).f_104205_ += Mth.m_14031_(a * 0.05f + ph) * 0.04f * s;
                m.part("earTip" + n).f_104203_ += Mth.m_14031_(a * 0.07f + ph - 0.9f) * 0.12f + fold * 0.3f;
            }
        }
        if (m.has("catEarR")) {
            // POINTED EARS: alert twitches every ~90 ticks, each ear on its own phase.
            for (int s = -1; s <= 1; s += 2) {
                // Each ear twitches during the first 6 ticks of every 90-tick cycle. The right ear
                // starts when age is a multiple of 90 (0, 90, ...) and the left when age + 37 is
                // (53, 143, ...). At age 40 the cycles are 40 and 77, so neither ear moves.
                float cyc = (a + (s < 0 ? 0 : 37)) % 90f;
                // The twitch rises from 0 and returns to 0 across the 6-tick window; multiplying
                // by s rolls the two ears in opposite directions.
                float tw = cyc < 6f ? Mth.m_14031_(cyc / 6f * (float) Math.PI) * 0.35f : 0f;
                m.part(s < 0 ? "catEarR" : "catEarL").f_104205_ += tw * s;
            }
        }
    }

    // =====================================================================
    // Idles
    // =====================================================================
    private static void idleWorld(Ctx c, Pose p) {
        // All idles use set over the zeroed pose. The shared sway ties waist yaw, an opposite
        // chest yaw and head roll together so the upper body counter-rotates, and phase offsets
        // such as +0.6 and +1.4 keep the limbs from moving in lockstep. oy gives a vertical bob of
        // up to 0.35 pixels.
        float a = c.age;
        float sway = Mth.m_14031_(a * 0.045f);
        p.set(WAIST, 0.03f * Mth.m_14031_(a * 0.050f), 0.06f * sway, 0.025f * Mth.m_14031_(a * 0.037f));
        p.set(CHEST, 0.04f + 0.035f * Mth.m_14031_(a * 0.09f), -0.04f * sway, 0.0f);
        p.set(HEAD, 0.06f, 0.06f * Mth.m_14031_(a * 0.027f), -0.02f * sway);
        p.set(R_ARM, -0.10f + 0.05f * Mth.m_14031_(a * 0.07f + 0.6f), 0.05f, 0.34f + 0.03f * Mth.m_14031_(a * 0.09f));
        p.set(R_FORE, -0.30f + 0.06f * Mth.m_14031_(a * 0.07f + 1.4f), 0.0f, 0.0f);
        p.set(R_HAND, 0.10f, 0.0f, 0.05f);
        p.set(L_ARM, 0.04f + 0.05f * Mth.m_14031_(a * 0.07f + 2.1f), -0.05f, -0.38f - 0.03f * Mth.m_14031_(a * 0.09f + 1.0f));
        p.set(L_FORE, -0.38f + 0.06f * Mth.m_14031_(a * 0.07f + 2.9f), 0.0f, 0.0f);
        p.set(L_HAND, 0.10f, 0.0f, -0.05f);
        p.set(R_LEG, -0.12f + 0.04f * Mth.m_14031_(a * 0.060f), 0.08f, 0.07f);
        p.set(R_SHIN, 0.20f + 0.05f * Mth.m_14031_(a * 0.060f + 0.9f), 0, 0);
        p.set(L_LEG, 0.06f - 0.04f * Mth.m_14031_(a * 0.060f + 1.1f), -0.06f, -0.06f);
        p.set(L_SHIN, 0.12f + 0.04f * Mth.m_14031_(a * 0.060f + 2.0f), 0, 0);
        p.oy = Mth.m_14031_(a * 0.080f) * 0.35f;
    }

    /**
     * Holds the right leg raised and bent (R_LEG -0.95, R_SHIN 1.05) and the right arm lifted
     * (-0.95), each with a small oscillation. L_HAND is not set and stays 0, and the bob is larger
     * at 0.45 pixels.
     */
    private static void idleMih(Ctx c, Pose p) {
        float a = c.age;
        p.set(WAIST, 0.03f * Mth.m_14031_(a * 0.040f), 0.05f * Mth.m_14031_(a * 0.023f), 0.03f * Mth.m_14031_(a * 0.031f));
        p.set(CHEST, -0.06f + 0.03f * Mth.m_14031_(a * 0.075f), 0.04f * Mth.m_14031_(a * 0.030f), 0.0f);
        p.set(HEAD, 0.06f, 0.08f * Mth.m_14031_(a * 0.020f), 0.04f);
        p.set(R_ARM, -0.95f + 0.05f * Mth.m_14031_(a * 0.060f), 0.15f, 0.20f);
        p.set(R_FORE, -0.75f + 0.06f * Mth.m_14031_(a * 0.060f + 1.1f), 0.0f, 0.0f);
        p.set(R_HAND, 0.20f, 0, 0);
        p.set(L_ARM, -0.25f + 0.05f * Mth.m_14031_(a * 0.060f + 2.0f), -0.10f, -0.16f);
        p.set(L_FORE, -0.35f + 0.05f * Mth.m_14031_(a * 0.060f + 3.0f), 0.0f, 0.0f);
        p.set(R_LEG, -0.95f + 0.05f * Mth.m_14031_(a * 0.050f), 0.08f, 0.05f);
        p.set(R_SHIN, 1.05f + 0.05f * Mth.m_14031_(a * 0.050f + 0.7f), 0, 0);
        p.set(L_LEG, 0.15f - 0.04f * Mth.m_14031_(a * 0.050f + 1.3f), -0.05f, -0.04f);
        p.set(L_SHIN, 0.15f + 0.04f * Mth.m_14031_(a * 0.050f + 2.0f), 0, 0);
        p.oy = Mth.m_14031_(a * 0.065f) * 0.45f;
    }

    /**
     * Keeps the right hand yawed by 0.30 and the chest leaning back at -0.10. Both shins are
     * constants, so only the thighs oscillate in the legs.
     */
    private static void idleD4C(Ctx c, Pose p) {
        float a = c.age;
        p.set(WAIST, 0.025f * Mth.m_14031_(a * 0.045f), 0.05f * Mth.m_14031_(a * 0.025f), 0.02f * Mth.m_14031_(a * 0.035f));
        p.set(CHEST, -0.10f + 0.03f * Mth.m_14031_(a * 0.080f), 0.06f, 0.0f);
        p.set(HEAD, -0.05f, -0.06f + 0.05f * Mth.m_14031_(a * 0.022f), 0.03f);
        p.set(R_ARM, -0.48f + 0.04f * Mth.m_14031_(a * 0.060f), 0.18f, 0.22f);
        p.set(R_FORE, -0.75f + 0.05f * Mth.m_14031_(a * 0.060f + 1.2f), 0.0f, 0.0f);
        p.set(R_HAND, 0.15f, 0.30f, 0.0f);
        p.set(L_ARM, 0.06f + 0.04f * Mth.m_14031_(a * 0.060f + 2.0f), -0.05f, -0.18f);
        p.set(L_FORE, -0.22f + 0.05f * Mth.m_14031_(a * 0.060f + 2.8f), 0.0f, 0.0f);
        p.set(R_LEG, 0.04f + 0.03f * Mth.m_14031_(a * 0.050f), 0.04f, 0.04f);
        p.set(R_SHIN, 0.10f, 0, 0);
        p.set(L_LEG, -0.14f - 0.03f * Mth.m_14031_(a * 0.050f + 1.1f), -0.05f, -0.03f);
        p.set(L_SHIN, 0.22f, 0, 0);
        p.oy = Mth.m_14031_(a * 0.070f) * 0.35f;
    }

    /**
     * The hands are held at ±1.10 yaw for the whole idle, and the chest leans forward from 0.18
     * with the breathe term; barrage for this type adds its own ±1.3 hand yaw on top.
     */
    private static void idleKC(Ctx c, Pose p) {
        float a = c.age;
        float breathe = Mth.m_14031_(a * 0.085f);
        p.set(WAIST, 0.06f + 0.02f * Mth.m_14031_(a * 0.050f), 0.12f, 0.02f * Mth.m_14031_(a * 0.035f));
        p.set(CHEST, 0.18f + 0.03f * breathe, -0.10f, 0.0f);
        p.set(HEAD, 0.08f, -0.05f + 0.05f * Mth.m_14031_(a * 0.024f), 0.0f);
        p.set(R_ARM, -0.72f + 0.05f * Mth.m_14031_(a * 0.060f), 0.20f, 0.12f);
        p.set(R_FORE, -0.88f + 0.05f * Mth.m_14031_(a * 0.060f + 1.2f), 0.0f, 0.0f);
        p.set(R_HAND, 0.20f, 1.10f, 0.0f);
        p.set(L_ARM, 0.35f + 0.04f * Mth.m_14031_(a * 0.060f + 2.0f), -0.05f, -0.14f);
        p.set(L_FORE, -0.42f + 0.05f * Mth.m_14031_(a * 0.060f + 2.8f), 0.0f, 0.0f);
        p.set(L_HAND, 0.10f, -1.10f, 0.0f);
        p.set(R_LEG, -0.55f + 0.04f * Mth.m_14031_(a * 0.050f), 0.05f, 0.03f);
        p.set(R_SHIN, 0.50f + 0.04f * Mth.m_14031_(a * 0.050f + 0.6f), 0, 0);
        p.set(L_LEG, 0.45f - 0.04f * Mth.m_14031_(a * 0.050f + 1.1f), -0.05f, -0.03f);
        p.set(L_SHIN, 0.45f, 0, 0);
        p.oy = Mth.m_14031_(a * 0.070f) * 0.30f;
    }

    /**
     * The constant waist yaw of 0.28 is countered by chest yaw -0.14 and head yaw -0.20, and the
     * left forearm stays folded near -1.45.
     */
    private static void idleAu(Ctx c, Pose p) {
        float a = c.age;
        float breathe = Mth.m_14031_(a * 0.080f);
        float sway = Mth.m_14031_(a * 0.043f);
        p.set(WAIST, 0.02f + 0.02f * sway, 0.28f, 0.03f * Mth.m_14031_(a * 0.031f)); // contrapposto
        p.set(CHEST, 0.06f + 0.03f * breathe, -0.14f, 0.02f);
        p.set(HEAD, -0.06f + 0.02f * breathe, -0.20f + 0.05f * Mth.m_14031_(a * 0.022f), 0.10f);
        p.set(R_ARM, 0.05f + 0.04f * Mth.m_14031_(a * 0.060f), 0.10f, 0.16f);
        p.set(R_FORE, -0.40f + 0.04f * Mth.m_14031_(a * 0.060f + 0.9f), 0.0f, 0.0f);
        p.set(R_HAND, 0.10f, 0.20f, 0.0f);
        p.set(L_ARM, -0.55f + 0.05f * Mth.m_14031_(a * 0.060f + 1.6f), 0.38f, -0.12f);
        p.set(L_FORE, -1.45f + 0.05f * Mth.m_14031_(a * 0.060f + 2.2f), 0.0f, 0.0f);
        p.set(L_HAND, 0.35f, 0.0f, 0.0f);
        p.set(R_LEG, 0.28f + 0.03f * sway, 0.05f, 0.05f);
        p.set(R_SHIN, 0.18f, 0, 0);
        p.set(L_LEG, -0.38f + 0.04f * Mth.m_14031_(a * 0.050f + 0.5f), -0.08f, -0.05f);
        p.set(L_SHIN, 0.50f, 0, 0);
        p.oy = Mth.m_14031_(a * 0.070f) * 0.30f;
    }

    /**
     * The arm values are constants, so only waist, chest, head and bob move. L_HAND and both shins
     * are not set and stay 0.
     */
    private static void idleWou(Ctx c, Pose p) {
        float a = c.age;
        float br = Mth.m_14031_(a * 0.060f) * 0.02f;
        p.set(WAIST, 0.0f, 0.05f * Mth.m_14031_(a * 0.020f), 0.0f);
        p.set(CHEST, -0.04f + br, 0.0f, 0.0f);
        p.set(HEAD, 0.08f, 0.15f * Mth.m_14031_(a * 0.017f), 0.03f);
        // Arms crossed over the chest.
        p.set(R_ARM, -0.30f, 0.05f, 0.16f);
        p.set(R_FORE, -0.35f, 0, 0);
        p.set(R_HAND, 0.15f, 0, 0);
        p.set(L_ARM, 0.42f, 0.35f, -0.08f);
        p.set(L_FORE, -1.15f, 0, 0);
        p.set(R_LEG, 0.0f, 0, 0.04f);
        p.set(L_LEG, 0.0f, 0, -0.04f);
        p.oy = Mth.m_14031_(a * 0.050f) * 0.25f;
    }

    // =====================================================================
    // Actions
    // =====================================================================

    // ---------- shared ----------
    private static void holdTime(Ctx c, Pose p) {
        // Overwrites only arms, forearms, chest and head, so the hands, waist and legs keep the
        // idle values. The chest keeps a small age-driven motion.
        float a = c.age;
        p.set(R_ARM, -0.95f, -0.72f, 0.05f);
        p.set(R_FORE, -1.55f, 0, 0);
        p.set(L_ARM, -0.82f, 0.72f, -0.05f);
        p.set(L_FORE, -1.50f, 0, 0);
        p.set(CHEST, -0.14f + 0.02f * Mth.m_14031_(a * 0.060f), 0, 0);
        p.set(HEAD, 0.20f, 0, 0);
    }

    /**
     * One tremble value shakes the chest and both forearms, with the sign flipped on the left
     * forearm so they move against each other. Hands, legs and shins are all set here too, so
     * nothing of the idle shows below the lean and look layers.
     */
    private static void guard(Ctx c, Pose p) {
        float tremble = Mth.m_14031_(c.age * 0.70f) * 0.015f;
        p.set(WAIST, 0.12f, 0, 0);                      // crouch + lean
        p.set(CHEST, 0.24f + tremble, 0, 0);
        p.set(HEAD, 0.20f, 0, 0);
        p.set(R_ARM, -1.42f, -0.62f, 0.08f);            // elbows wide, hands up
        p.set(R_FORE, -1.30f + tremble, 0, 0);
        p.set(R_HAND, 0.20f, 0, 0);
        p.set(L_ARM, -1.30f, 0.62f, -0.08f);
        p.set(L_FORE, -1.36f - tremble, 0, 0);
        p.set(L_HAND, 0.20f, 0, 0);
        p.set(R_LEG, -0.65f, 0.08f, 0.05f);             // loaded stance
        p.set(R_SHIN, 1.15f, 0, 0);
        p.set(L_LEG, -0.30f, -0.05f, -0.05f);
        p.set(L_SHIN, 0.85f, 0, 0);
    }

    /** Additive movement lean, relative to the body facing. */
    private static void movementLean(Ctx c, Pose p) {
        // Multiplying by 3.2 and holding to ±1 means moveF of 0.3125 or more gives the full lean.
        // For moveF = 0.2, f = 0.64: waist X gains 0.179, R_LEG 0.352, L_LEG 0.416 and the head
        // -0.096.
        float f = Mth.m_14036_(c.moveF * 3.2f, -1f, 1f); // forward component, normalized
        float s = Mth.m_14036_(c.moveS * 3.2f, -1f, 1f); // strafe component
        // Skips the adds when the combined movement is tiny, so a standing pose gets no lean at
        // all.
        if (Math.abs(f) + Math.abs(s) < 0.01f) return;
        p.add(WAIST, f * 0.28f, 0, -s * 0.22f);
        p.add(CHEST, f * 0.12f, 0, -s * 0.08f);
        // Legs swing with the forward component.
        p.add(R_LEG, f * 0.55f, 0, 0);
        p.add(L_LEG, f * 0.65f, 0, 0);
        p.add(R_SHIN, f * 0.25f, 0, 0);
        p.add(L_SHIN, f * 0.30f, 0, 0);
        // Arms follow the lean, head counters it.
        p.add(R_ARM, f * 0.35f, 0, s * 0.15f);
        p.add(L_ARM, f * 0.35f, 0, s * 0.15f);
        p.add(HEAD, -f * 0.15f, 0, 0);
    }

    private static void lookAt(Ctx c, Pose p) {
        // Pitch is held to ±1 radian and yaw to ±0.8. For a 90 degree yaw, 1.5708 is held to 0.8,
        // so the head gains 0.56 and the chest 0.16; a 45 degree pitch adds 0.432 to the head and
        // 0.094 to the chest.
        float pitch = Mth.m_14036_(c.lookPitch * 0.017453292f, -1f, 1f);
        float yaw = Mth.m_14036_(c.lookYaw * 0.017453292f, -0.80f, 0.80f);
        p.add(HEAD, pitch * 0.55f, yaw * 0.7f, 0.0f);
        p.add(CHEST, pitch * 0.12f, yaw * 0.20f, 0.0f);
    }

    // ---------- generic ----------
    private static float punchExtension(float ph) {
        // Fast extension -> short hold -> retraction.
        if (ph < 0.40f) return ease(OUT3, ph / 0.40f);
        // Phase 0 to 0.40 extends with OUT3, 0.40 to 0.52 holds at 1, and 0.52 to 1 retracts with
        // SINE. For example ph = 0.2 gives 0.875, ph = 0.45 gives 1, and ph = 0.76 gives 1 - 0.5 =
        // 0.5.
        if (ph < 0.52f) return 1f;
        return 1f - ease(SINE, (ph - 0.52f) / 0.48f);
    }

    /** Alternating two-arm barrage; {@code period} is ticks per punch cycle, the left arm runs half a
     *  cycle behind the right. The torso twists with the blows. */
    static void barrage(Ctx c, Pose p, float t, float period, boolean mih) {
        // The aim is held to ±0.9 radian and added to both arms' X, chest and head, so the blows
        // follow where the player looks.
        float aim = Mth.m_14036_(c.lookPitch * 0.017453292f, -0.9f, 0.9f);
        // With the default period 2.9 and t = 1.45, the right phase is 0.5 (holding, eR = 1) and
        // the left phase is frac(1.0) = 0 (eL = 0), so one arm is out while the other is back.
        float eR = punchExtension(frac(t / period));
        float eL = punchExtension(frac(t / period + 0.5f));
        // Lane jitter: each blow strikes at a slightly different angle.
        float laneR = Mth.m_14031_(t * 1.7f) * 0.12f, laneL = Mth.m_14089_(t * 1.3f) * 0.12f;
        p.set(R_ARM, Mth.m_14179_(eR, -0.80f, -1.64f) + aim + laneR, Mth.m_14179_(eR, 0.62f, 0.04f),
                0.28f * Mth.m_14031_(eR * (float) Math.PI));
        p.set(R_FORE, Mth.m_14179_(eR, -1.95f, -0.06f), 0, 0);
        p.set(R_HAND, Mth.m_14179_(eR, 0.35f, 0.0f), 0, 0);
        p.set(L_ARM, Mth.m_14179_(eL, -0.80f, -1.64f) + aim + laneL, -Mth.m_14179_(eL, 0.62f, 0.04f),
                -0.28f * Mth.m_14031_(eL * (float) Math.PI));
        p.set(L_FORE, Mth.m_14179_(eL, -1.95f, -0.06f), 0, 0);
        p.set(L_HAND, Mth.m_14179_(eL, 0.35f, 0.0f), 0, 0);
        // Body into the blows: twist + lean.
        float twist = eR - eL;
        p.set(CHEST, 0.20f + aim * 0.25f, twist * (mih ? 0.24f : 0.34f), twist * 0.04f);
        p.set(WAIST, 0.14f, -twist * 0.12f, 0f);
        p.set(HEAD, -0.02f + aim * 0.35f, -twist * 0.28f, 0f);
        // Braced stance, knees flexing with the blows.
        p.set(R_LEG, 0.42f + 0.10f * Mth.m_14031_(t * 0.9f), 0.05f, 0.10f);
        p.set(R_SHIN, 0.75f, 0, 0);
        p.set(L_LEG, 0.70f + 0.10f * Mth.m_14031_(t * 0.9f + 1.5f), -0.05f, -0.10f);
        p.set(L_SHIN, 0.85f, 0, 0);
        // The root sits 1.5 pixels forward in z throughout the barrage and oscillates around that
        // by 0.4.
        p.oz = -1.5f + Mth.m_14031_(t * 2.2f) * 0.4f;   // thrown forward
        p.oy = Mth.m_14031_(t * 3.1f) * 0.25f;           // footwork bob
    }

    static void heavyPunch(Ctx c, Pose p, float t) {
        // Wind-up: arm cocked back, body coiling away; then snap forward into the strike, hold, recover.
        final float[] T  = {0, 8,    10.5f, 12,   16,   24};
        final int[]   E  = {LIN, SINE, EXPO,  BACK, LIN,  SINE};
        // For a 30 degree look pitch (0.5236 rad) at t = 9.25, the ramp factor is 0.5 and R_ARM X
        // gains about 0.262; before t = 8 the factor is 0, so the wind-up ignores the aim.
        float aim = Mth.m_14036_(c.lookPitch * 0.017453292f, -0.8f, 0.8f)
                * Mth.m_14036_((t - 8f) / 2.5f, 0f, 1f); // aim follows look pitch once the strike starts
        p.set(R_ARM, kf(t, T, new float[]{-0.38f, 0.80f, -1.78f, -1.62f, -1.58f, -0.38f}, E) + aim,
                kf(t, T, new float[]{0.28f, 0.50f, 0.02f, -0.06f, 0.0f, 0.28f}, E),
                kf(t, T, new float[]{0.24f, 0.35f, 0.05f, 0.00f, 0.0f, 0.24f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-1.30f, -2.15f, -0.12f, 0.00f, -0.05f, -1.30f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.15f, 0.40f, -0.10f, 0.00f, 0.0f, 0.15f}, E), 0, 0);
        // Off arm counter-swings.
        p.set(L_ARM, kf(t, T, new float[]{0.08f, -1.15f, 0.30f, 0.45f, 0.40f, 0.08f}, E),
                kf(t, T, new float[]{-0.08f, -0.45f, -0.10f, 0.00f, 0.0f, -0.08f}, E), -0.14f);
        p.set(L_FORE, kf(t, T, new float[]{-0.48f, -1.75f, -0.70f, -0.55f, -0.55f, -0.48f}, E), 0, 0);
        // Body winds up away from the target, then drives forward.
        p.set(CHEST, kf(t, T, new float[]{-0.07f, -0.20f, 0.24f, 0.30f, 0.26f, -0.07f}, E),
                kf(t, T, new float[]{0.0f, 0.80f, -0.50f, -0.58f, -0.50f, 0.0f}, E), 0f);
        p.set(WAIST, kf(t, T, new float[]{0.0f, -0.05f, 0.15f, 0.18f, 0.15f, 0.0f}, E),
                kf(t, T, new float[]{0.0f, 0.32f, -0.26f, -0.32f, -0.26f, 0.0f}, E), 0f);
        p.set(HEAD, kf(t, T, new float[]{0.10f, 0.00f, 0.12f, 0.15f, 0.12f, 0.10f}, E),
                kf(t, T, new float[]{0.0f, -0.62f, 0.38f, 0.45f, 0.38f, 0.0f}, E), 0f);
        // Stance loads for the strike, then recovers.
        p.set(R_LEG, kf(t, T, new float[]{-0.30f, 0.35f, 0.75f, 0.82f, 0.75f, -0.30f}, E), 0, 0.07f);
        p.set(R_SHIN, kf(t, T, new float[]{0.62f, 0.90f, 0.40f, 0.35f, 0.40f, 0.62f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{0.14f, -0.60f, -0.85f, -0.90f, -0.80f, 0.14f}, E), 0, 0);
        p.set(L_SHIN, kf(t, T, new float[]{0.32f, 1.10f, 0.55f, 0.50f, 0.55f, 0.32f}, E), 0, 0);
        // Root: cocked back, snap forward at impact, recover.
        p.oz = kf(t, T, new float[]{0, 2.5f, -3.2f, -3.8f, -3.2f, 0}, E);
        p.oy = kf(t, T, new float[]{0, 0.6f, -0.3f, -0.3f, 0, 0}, E);
    }

    static void knifeFan(Pose p, float t) {
        // Arms swing wide, then sweep forward and across.
        final float[] T = {0, 6, 8, 9.5f, 13, 16};
        final int[]   E = {LIN, SINE, EXPO, BACK, LIN, SINE};
        // The arm yaw keys are mirrored in sign between sides (right 1.00 then -0.55, left -1.00
        // then 0.55), so both arms open outward and then cross inward together.
        p.set(R_ARM, kf(t, T, new float[]{-0.38f, -1.35f, -1.50f, -1.42f, -1.38f, -0.38f}, E),
                kf(t, T, new float[]{0.28f, 1.00f, -0.55f, -0.80f, -0.75f, 0.28f}, E),
                kf(t, T, new float[]{0.24f, 0.00f, 0.25f, 0.30f, 0.25f, 0.24f}, E));
        p.set(L_ARM, kf(t, T, new float[]{0.08f, -1.35f, -1.50f, -1.42f, -1.38f, 0.08f}, E),
                kf(t, T, new float[]{-0.08f, -1.00f, 0.55f, 0.80f, 0.75f, -0.08f}, E),
                kf(t, T, new float[]{-0.14f, 0.00f, -0.25f, -0.30f, -0.25f, -0.14f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-1.30f, -1.55f, -0.25f, 0.0f, 0.0f, -1.30f}, E), 0, 0);
        p.set(L_FORE, kf(t, T, new float[]{-0.48f, -1.55f, -0.25f, 0.0f, 0.0f, -0.48f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.15f, 0.50f, -0.20f, -0.30f, -0.20f, 0.15f}, E), 0, 0);
        p.set(L_HAND, kf(t, T, new float[]{0.10f, 0.50f, -0.20f, -0.30f, -0.20f, 0.10f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{-0.07f, 0.28f, -0.15f, -0.22f, -0.18f, -0.07f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.10f, 0.30f, -0.05f, -0.10f, -0.05f, 0.10f}, E), 0, 0);
        p.oy = kf(t, T, new float[]{0f, 0.8f, -0.6f, -0.8f, -0.4f, 0f}, E);
    }

    static void roadRoller(Pose p, float t) {
        // Two phases: a 14-tick keyframed raise and drop, then hammer blows for as long as the
        // action lasts.
        if (t < 14f) {
            // Arms raised overhead, then brought down.
            final float[] T = {0, 9, 11.5f, 14};
            final int[]   E = {LIN, SINE, EXPO, OUT3};
            p.set(R_ARM, kf(t, T, new float[]{-0.38f, -3.00f, -0.60f, -0.75f}, E), 0.15f,
                    kf(t, T, new float[]{0.24f, -0.15f, 0.10f, 0.10f}, E));
            p.set(L_ARM, kf(t, T, new float[]{0.08f, -3.00f, -0.60f, -0.75f}, E), -0.15f,
                    kf(t, T, new float[]{-0.14f, 0.15f, -0.10f, -0.10f}, E));
            p.set(R_FORE, kf(t, T, new float[]{-1.30f, -0.45f, -0.10f, -0.20f}, E), 0, 0);
            p.set(L_FORE, kf(t, T, new float[]{-0.48f, -0.45f, -0.10f, -0.20f}, E), 0, 0);
            p.set(CHEST, kf(t, T, new float[]{-0.07f, -0.40f, 0.50f, 0.42f}, E), 0, 0);
            p.set(HEAD, kf(t, T, new float[]{0.10f, -0.55f, 0.30f, 0.25f}, E), 0, 0);
            p.set(R_LEG, kf(t, T, new float[]{-0.30f, -0.95f, -0.20f, -0.30f}, E), 0, 0.10f);
            p.set(R_SHIN, kf(t, T, new float[]{0.62f, 1.45f, 0.40f, 0.60f}, E), 0, 0);
            p.set(L_LEG, kf(t, T, new float[]{0.14f, -0.70f, 0.10f, 0.0f}, E), 0, -0.10f);
            p.set(L_SHIN, kf(t, T, new float[]{0.32f, 1.20f, 0.30f, 0.50f}, E), 0, 0);
            return;
        }
        // Then alternating hammer blows.
        float ph = (t - 14f) / 3.0f;
        // The hammer cycle is 3 ticks and the extension is inverted, so 1 means raised. At t =
        // 15.5, ph = 0.5: the right arm is mid-hold (eR = 0, X -0.70) while the left is at phase 0
        // (eL = 1, X -2.85, raised).
        float eR = 1f - punchExtension(frac(ph));
        float eL = 1f - punchExtension(frac(ph + 0.5f));
        p.set(R_ARM, Mth.m_14179_(eR, -0.70f, -2.85f), 0.25f, 0.10f);
        p.set(L_ARM, Mth.m_14179_(eL, -0.70f, -2.85f), -0.25f, -0.10f);
        p.set(R_FORE, Mth.m_14179_(eR, -0.15f, -1.00f), 0, 0);
        p.set(L_FORE, Mth.m_14179_(eL, -0.15f, -1.00f), 0, 0);
        // The chest leans more when both arms are raised together, by ±0.06 around 0.42, and yaws
        // toward the raised arm through eR - eL.
        p.set(CHEST, 0.42f + (eR + eL - 1f) * 0.06f, (eR - eL) * 0.25f, 0f);
        p.set(WAIST, 0.30f, 0, 0);
        p.set(HEAD, -0.55f, 0, 0);
        p.set(R_LEG, -0.50f, 0, 0.12f);
        p.set(R_SHIN, 0.90f, 0, 0);
        p.set(L_LEG, -0.20f, 0, -0.12f);
        p.set(L_SHIN, 0.60f, 0, 0);
    }

    static void blink(Pose p, float t) {
        // Crouch and spring: the body lurches, then darts forward and returns.
        final float[] T = {0, 2.5f, 5, 10};
        final int[]   E = {LIN, OUT3, EXPO, SINE};
        p.set(CHEST, kf(t, T, new float[]{-0.07f, 0.55f, 0.15f, -0.07f}, E), 0, 0);
        p.set(R_ARM, kf(t, T, new float[]{-0.38f, 0.70f, -0.50f, -0.38f}, E), 0, kf(t, T, new float[]{0.24f, 0.80f, 0.30f, 0.24f}, E));
        p.set(L_ARM, kf(t, T, new float[]{0.08f, 0.70f, -0.50f, 0.08f}, E), 0, kf(t, T, new float[]{-0.14f, -0.80f, -0.30f, -0.14f}, E));
        p.set(R_LEG, kf(t, T, new float[]{-0.30f, -1.00f, 0.40f, -0.30f}, E), 0, 0);
        p.set(R_SHIN, kf(t, T, new float[]{0.62f, 1.60f, 0.50f, 0.62f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{0.14f, -0.60f, 0.70f, 0.14f}, E), 0, 0);
        p.set(L_SHIN, kf(t, T, new float[]{0.32f, 1.30f, 0.40f, 0.32f}, E), 0, 0);
        p.oz = kf(t, T, new float[]{0, 2.0f, -4.0f, 0f}, E);
    }

    static void zaWarudo(Pose p, float t) {
        // Pose shapes: 0 ready, 1 wind-up, 2 arms flung open, 3 hold, 4 release.
        final float[] T = {0, 3.5f, 7, 13, 18};
        final int[]   E = {LIN, OUT3, BACK, LIN, SINE};
        // Tremble during the hold.
        float tremble = (t > 7f && t < 13f) ? Mth.m_14031_(t * 3.7f) * 0.025f : 0f;
        float spread = kf(t, T, new float[]{0.24f, -0.10f, 1.38f, 1.30f, 0.55f}, E);
        p.set(R_ARM, kf(t, T, new float[]{-0.38f, -1.15f, -0.50f, -0.45f, -0.60f}, E),
                kf(t, T, new float[]{0.28f, 0.95f, 0.05f, 0.00f, 0.00f}, E), spread + tremble);
        p.set(L_ARM, kf(t, T, new float[]{0.08f, -1.15f, -0.50f, -0.45f, -0.60f}, E),
                kf(t, T, new float[]{-0.08f, -0.95f, -0.05f, 0.00f, 0.00f}, E), -spread - tremble);
        p.set(R_FORE, kf(t, T, new float[]{-1.30f, -1.90f, -0.35f, -0.45f, -0.90f}, E), 0, 0);
        p.set(L_FORE, kf(t, T, new float[]{-0.48f, -1.90f, -0.35f, -0.45f, -0.90f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.15f, 0.50f, -0.30f, -0.25f, 0.00f}, E), 0, 0);
        p.set(L_HAND, kf(t, T, new float[]{0.10f, 0.50f, -0.30f, -0.25f, 0.00f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{-0.07f, 0.42f, -0.42f, -0.36f, -0.12f}, E) + tremble, 0, 0);
        p.set(WAIST, kf(t, T, new float[]{0, 0.20f, -0.18f, -0.15f, 0.0f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.10f, 0.45f, -0.62f, -0.50f, 0.05f}, E), 0, 0);
        float legs = kf(t, T, new float[]{0, -0.05f, 0.38f, 0.34f, 0.12f}, E);
        p.set(R_LEG, kf(t, T, new float[]{-0.30f, -0.60f, 0.05f, 0.05f, -0.20f}, E), 0, 0.07f + legs);
        p.set(R_SHIN, kf(t, T, new float[]{0.62f, 1.20f, 0.15f, 0.15f, 0.45f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{0.14f, -0.40f, 0.05f, 0.05f, 0.10f}, E), 0, -0.06f - legs);
        p.set(L_SHIN, kf(t, T, new float[]{0.32f, 1.00f, 0.15f, 0.15f, 0.30f}, E), 0, 0);
        // The scale dips to 0.96 during the wind-up, swells to 1.12 when the arms open, and ends
        // at 1.02 rather than 1, since kf holds the last key after 18 ticks.
        p.scale = kf(t, T, new float[]{1f, 0.96f, 1.12f, 1.10f, 1.02f}, E);
        p.oy = kf(t, T, new float[]{0f, 1.0f, -2.5f, -2.2f, -0.5f}, E);
    }

    // ---------- Made in Heaven ----------
    static void heavensChop(Pose p, float t) {
        // Arm raised high, then a downward chop across the body.
        final float[] T = {0, 5, 7, 9.5f, 12, 16};
        // Segments: SINE raise to 5, EXPO chop to 7, BACK overshoot to 9.5, LIN hold to 12, SINE
        // return to 16. R_HAND yaw climbs from 0.40 to 1.50 during the chop.
        final int[]   E = {LIN, SINE, EXPO, BACK, LIN, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-0.18f, -2.95f, -0.90f, -0.45f, -0.50f, -0.18f}, E),
                kf(t, T, new float[]{0.10f, 0.30f, -0.40f, -0.70f, -0.65f, 0.10f}, E),
                kf(t, T, new float[]{0.42f, 0.35f, -0.35f, -0.55f, -0.50f, 0.42f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-0.65f, -0.30f, -0.05f, 0.00f, -0.10f, -0.65f}, E), 0, 0);
        p.set(R_HAND, 0, kf(t, T, new float[]{0.40f, 1.40f, 1.50f, 1.50f, 1.40f, 0.40f}, E), 0);
        p.set(L_ARM, kf(t, T, new float[]{-0.12f, -1.10f, 0.20f, 0.45f, 0.40f, -0.12f}, E), 0.30f, -0.42f);
        p.set(L_FORE, kf(t, T, new float[]{-0.55f, -1.50f, -0.60f, -0.40f, -0.45f, -0.55f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{-0.10f, -0.30f, 0.30f, 0.42f, 0.36f, -0.10f}, E),
                kf(t, T, new float[]{0.0f, 0.55f, -0.45f, -0.65f, -0.55f, 0.0f}, E), 0f);
        p.set(WAIST, kf(t, T, new float[]{0.0f, -0.10f, 0.15f, 0.22f, 0.18f, 0.0f}, E),
                kf(t, T, new float[]{0.0f, 0.25f, -0.20f, -0.30f, -0.25f, 0.0f}, E), 0f);
        p.set(HEAD, kf(t, T, new float[]{0.04f, -0.25f, 0.25f, 0.30f, 0.25f, 0.04f}, E),
                kf(t, T, new float[]{0.0f, -0.40f, 0.30f, 0.45f, 0.35f, 0.0f}, E), 0f);
        p.set(R_LEG, kf(t, T, new float[]{-0.55f, -0.20f, 0.60f, 0.70f, 0.60f, -0.55f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{0.08f, -0.70f, -0.60f, -0.65f, -0.55f, 0.08f}, E), 0, 0);
        p.oz = kf(t, T, new float[]{0, 1.5f, -2.5f, -3.0f, -2.5f, 0}, E);
        p.oy = kf(t, T, new float[]{0, -1.2f, 0.4f, 0.5f, 0.3f, 0}, E);
    }

    static void sideThrow(Pose p, float t) {
        // Arm wound out to the side, then slung across.
        final float[] T = {0, 3, 4.2f, 6, 10};
        // Short 10-tick throw: SINE wind-out to 3, EXPO sling to 4.2, BACK settle to 6, SINE back
        // to the first keys at 10.
        final int[]   E = {LIN, SINE, EXPO, BACK, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-0.18f, -0.60f, -1.45f, -1.50f, -0.18f}, E),
                kf(t, T, new float[]{0.10f, 1.05f, -0.45f, -0.70f, 0.10f}, E),
                kf(t, T, new float[]{0.42f, 1.15f, 0.30f, 0.20f, 0.42f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-0.65f, -1.30f, -0.10f, 0.00f, -0.65f}, E), 0, 0);
        p.set(L_ARM, kf(t, T, new float[]{-0.12f, -1.20f, 0.30f, 0.40f, -0.12f}, E), 0, -0.42f);
        p.set(CHEST, kf(t, T, new float[]{-0.10f, 0.00f, 0.15f, 0.20f, -0.10f}, E),
                kf(t, T, new float[]{0.0f, 0.65f, -0.40f, -0.55f, 0.0f}, E), 0f);
        p.set(HEAD, 0.04f, kf(t, T, new float[]{0.0f, -0.45f, 0.30f, 0.40f, 0.0f}, E), 0f);
    }

    static void afterimageDash(Pose p, float t) {
        // Tuck, then a forward-leaning dash with arms swept back.
        final float[] T = {0, 1.5f, 3, 9, 12};
        // The waist pitches forward by about 1.0 during the dash from 3 to 9 ticks while the head
        // pitches back by about -0.9, so the head stays level with the lean.
        final int[]   E = {LIN, OUT3, EXPO, LIN, SINE};
        p.set(WAIST, kf(t, T, new float[]{0.0f, -0.20f, 1.05f, 1.00f, 0.0f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{-0.06f, 0.30f, 0.15f, 0.15f, -0.06f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.06f, 0.20f, -0.95f, -0.90f, 0.06f}, E), 0, 0);
        p.set(R_ARM, kf(t, T, new float[]{-0.95f, -1.20f, 0.90f, 0.85f, -0.95f}, E), 0,
                kf(t, T, new float[]{0.20f, 0.20f, 0.35f, 0.35f, 0.20f}, E));
        p.set(L_ARM, kf(t, T, new float[]{-0.25f, -1.20f, 0.90f, 0.85f, -0.25f}, E), 0,
                kf(t, T, new float[]{-0.16f, -0.20f, -0.35f, -0.35f, -0.16f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-0.75f, -1.40f, -0.10f, -0.10f, -0.75f}, E), 0, 0);
        p.set(L_FORE, kf(t, T, new float[]{-0.35f, -1.40f, -0.10f, -0.10f, -0.35f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{-0.95f, -0.90f, 0.25f, 0.30f, -0.95f}, E), 0, 0.05f);
        p.set(R_SHIN, kf(t, T, new float[]{1.05f, 1.50f, 0.10f, 0.10f, 1.05f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{0.15f, -0.60f, 0.35f, 0.40f, 0.15f}, E), 0, -0.05f);
        p.set(L_SHIN, kf(t, T, new float[]{0.15f, 1.30f, 0.20f, 0.20f, 0.15f}, E), 0, 0);
        // Legs flutter while dashing.
        float flutter = (t > 3f && t < 9f) ? Mth.m_14031_(t * 4.0f) * 0.04f : 0f;
        p.add(R_LEG, flutter, 0, 0);
        p.add(L_LEG, -flutter, 0, 0);
    }

    static void heavensStride(Pose p, float t) {
        // Arms spread while the body makes one full turn.
        final float[] T = {0, 3, 9, 12};
        final int[]   E = {LIN, OUT3, SINE, SINE};
        float spread = kf(t, T, new float[]{0.20f, 1.15f, 1.15f, 0.20f}, E);
        p.set(R_ARM, -0.25f, 0, spread);
        p.set(L_ARM, -0.25f, 0, -spread);
        p.set(R_FORE, kf(t, T, new float[]{-0.75f, -0.15f, -0.15f, -0.75f}, E), 0, 0);
        p.set(L_FORE, kf(t, T, new float[]{-0.35f, -0.15f, -0.15f, -0.35f}, E), 0, 0);
        // The waist yaw runs from 0 to 2 pi (6.2831855) over 12 ticks with SINE easing, one full
        // turn; at t = 6 it is pi. A turn of 2 pi faces the same way as 0, so there is no jump at
        // the end.
        p.set(WAIST, 0, ease(SINE, Mth.m_14036_(t / 12f, 0f, 1f)) * 6.2831855f, 0);
        p.set(HEAD, kf(t, T, new float[]{0.06f, -0.45f, -0.40f, 0.06f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{-0.95f, 0.0f, 0.0f, -0.95f}, E), 0, 0);
        p.set(R_SHIN, kf(t, T, new float[]{1.05f, 0.10f, 0.10f, 1.05f}, E), 0, 0);
        p.set(L_LEG, 0.05f, 0, 0);
        p.set(L_SHIN, 0.10f, 0, 0);
        p.oy = kf(t, T, new float[]{0, -3.0f, -3.0f, 0}, E);
    }

    static void accelerate(Pose p, float t) {
        // Crouch, then right arm thrust skyward and held with a tremble.
        final float[] T = {0, 7, 14, 32, 40};
        final int[]   E = {LIN, SINE, BACK, LIN, SINE};
        // The tremble shows only strictly between 14 and 32 ticks, while the arm is held up, and
        // it shakes R_ARM X and chest X together.
        float tremble = (t > 14f && t < 32f) ? Mth.m_14031_(t * 2.3f) * 0.02f : 0f;
        p.set(R_ARM, kf(t, T, new float[]{-0.95f, -0.90f, -3.05f, -3.00f, -0.95f}, E) + tremble, 0,
                kf(t, T, new float[]{0.20f, 0.20f, -0.12f, -0.10f, 0.20f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-0.75f, -1.60f, -0.05f, -0.05f, -0.75f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.20f, 0.30f, -0.20f, -0.20f, 0.20f}, E), 0, 0);
        p.set(L_ARM, kf(t, T, new float[]{-0.25f, -0.90f, 0.25f, 0.20f, -0.25f}, E), 0,
                kf(t, T, new float[]{-0.16f, 0.20f, -0.75f, -0.70f, -0.16f}, E));
        p.set(L_FORE, kf(t, T, new float[]{-0.35f, -1.60f, -0.20f, -0.20f, -0.35f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{-0.06f, 0.35f, -0.28f, -0.25f, -0.06f}, E) + tremble, 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.06f, 0.40f, -0.70f, -0.65f, 0.06f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{-0.95f, -0.80f, 0.08f, 0.10f, -0.95f}, E), 0, 0.03f);
        p.set(R_SHIN, kf(t, T, new float[]{1.05f, 1.40f, 0.12f, 0.12f, 1.05f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{0.15f, -0.60f, 0.12f, 0.12f, 0.15f}, E), 0, -0.03f);
        p.set(L_SHIN, kf(t, T, new float[]{0.15f, 1.20f, 0.10f, 0.10f, 0.15f}, E), 0, 0);
        p.oy = kf(t, T, new float[]{0, 1.2f, -4.0f, -4.5f, 0}, E);
        p.scale = kf(t, T, new float[]{1f, 0.97f, 1.10f, 1.10f, 1f}, E);
    }

    // ---------- D4C ----------
    static void dimensionHop(Pose p, float t) {
        // Phases: 0 rest, 7 curl, 10 held curl, 13 burst open, 18 settling, 24 rest.
        final float[] T = {0, 7, 10, 13, 18, 24};
        final int[]   E = {LIN, SINE, IN3, BACK, LIN, SINE};
        // k     = tucked curl
        // burst = arms flung out on reappearing
        float k = kf(t, T, new float[]{0, 1, 1, 0, 0, 0}, E);
        // k is the curl weight and burst the open weight; they are never both high at once, since
        // k is 1 from 7 to 10 and burst peaks at 13. At t = 10 the scale is 0.88 and oy 2.5; at t
        // = 13 the scale is 1.06 and oy -1.5.
        float burst = kf(t, T, new float[]{0, 0, 0, 1, 0.8f, 0}, E);
        p.set(R_ARM, -0.48f * (1 - k - burst) - 1.25f * k - 0.60f * burst, 0.18f * (1 - k) + 0.95f * k, 0.22f * (1 - burst) + 1.20f * burst);
        p.set(L_ARM, 0.06f * (1 - k - burst) - 1.25f * k - 0.60f * burst, -0.05f * (1 - k) - 0.95f * k, -0.18f * (1 - burst) - 1.20f * burst);
        p.set(R_FORE, -0.75f * (1 - k) - 1.60f * k + 0.30f * burst, 0, 0);
        p.set(L_FORE, -0.22f * (1 - k) - 1.60f * k + 0.30f * burst, 0, 0);
        p.set(CHEST, -0.10f + 0.35f * k - 0.30f * burst, 0, 0);
        p.set(HEAD, -0.05f + 0.40f * k - 0.35f * burst, 0, 0);
        p.set(R_LEG, 0.04f - 0.50f * k, 0, 0.04f + 0.25f * burst); // wide stance on the burst
        p.set(R_SHIN, 0.10f + 0.90f * k, 0, 0);
        p.set(L_LEG, -0.14f - 0.40f * k, 0, -0.03f - 0.25f * burst);
        p.set(L_SHIN, 0.22f + 0.80f * k, 0, 0);
        p.scale = 1f - 0.12f * k + 0.06f * burst;                  // shrink while curled
        p.oy = 2.5f * k - 1.5f * burst;
    }

    static void parallelSelf(Pose p, float t) {
        // Arms open wide and hands turn, then return.
        final float[] T = {0, 5, 10, 15, 20};
        final int[]   E = {LIN, SINE, BACK, LIN, SINE};
        // The key at 5 ticks dips k to -0.2, which first pulls the arms inward (R_ARM Z 0.22 -
        // 0.18 = 0.04) before BACK opens them past k = 1.
        float k = kf(t, T, new float[]{0, -0.2f, 1, 1, 0}, E); // 0 = rest, 1 = fully open
        p.set(R_ARM, -0.48f - 0.40f * k, 0.18f - 0.10f * k, 0.22f + 0.90f * k);
        p.set(L_ARM, 0.06f - 0.50f * k, -0.05f + 0.10f * k, -0.18f - 0.95f * k);
        p.set(R_FORE, -0.75f + 0.55f * k, 0, 0);
        p.set(L_FORE, -0.22f + 0.05f * k, 0, 0);
        p.set(R_HAND, 0.15f, 0.30f - 1.20f * k, 0);
        p.set(L_HAND, 0f, 1.20f * k, 0);
        p.set(CHEST, -0.10f - 0.25f * k, 0, 0);
        p.set(HEAD, -0.05f - 0.25f * k, 0, 0);
        p.oy = -1.5f * k;
    }

    static void mengerReach(Pose p, float t) {
        // Wind up, thrust the right arm forward, hold, recover; the left arm braces.
        final float[] T = {0, 4, 7, 10, 14, 18};
        final int[]   E = {LIN, SINE, EXPO, BACK, LIN, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-0.48f, 0.40f, -1.65f, -1.55f, -1.50f, -0.48f}, E),
                kf(t, T, new float[]{0.18f, 0.30f, 0.00f, 0.05f, 0.05f, 0.18f}, E),
                kf(t, T, new float[]{0.22f, 0.30f, 0.05f, 0.00f, 0.00f, 0.22f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-0.75f, -1.70f, -0.05f, -0.20f, -0.25f, -0.75f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.15f, 0.40f, -0.50f, 0.60f, 0.70f, 0.15f}, E), 0, 0);
        p.set(L_ARM, kf(t, T, new float[]{0.06f, -0.60f, 0.40f, 0.35f, 0.30f, 0.06f}, E), 0, -0.25f); // brace
        p.set(CHEST, kf(t, T, new float[]{-0.10f, -0.20f, 0.25f, 0.20f, 0.15f, -0.10f}, E),
                kf(t, T, new float[]{0.0f, 0.50f, -0.35f, -0.30f, -0.25f, 0.0f}, E), 0f);
        p.set(HEAD, kf(t, T, new float[]{-0.05f, 0.00f, 0.15f, 0.20f, 0.15f, -0.05f}, E),
                kf(t, T, new float[]{0.0f, -0.40f, 0.25f, 0.20f, 0.20f, 0.0f}, E), 0f);
        p.oz = kf(t, T, new float[]{0f, 1.5f, -3.0f, -3.0f, -2.5f, 0f}, E);
    }

    static void flagSlam(Ctx c, Pose p, float t) {
        // Both arms raised overhead, then slammed down and held with a slight tremble.
        final float[] T = {0, 2.5f, 6, 9, 14, 22};
        final int[]   E = {LIN, SINE, OUT3, EXPO, SINE, SINE};
        // The hold tremble uses c.age, not the action time, and runs only strictly between 9 and
        // 14 ticks. It is added to the right arm and subtracted from the left.
        float hold = (t > 9f && t < 14f) ? Mth.m_14031_(c.age * 2.1f) * 0.015f : 0f;
        float armX = kf(t, T, new float[]{-0.48f, -1.30f, -3.00f, -0.95f, -1.00f, -0.48f}, E);
        float armZ = kf(t, T, new float[]{0.10f, 0.30f, 0.32f, 0.40f, 0.38f, 0.10f}, E);
        float fore = kf(t, T, new float[]{-0.60f, -0.90f, -0.45f, -0.10f, -0.15f, -0.60f}, E);
        p.set(R_ARM, armX + hold, 0, armZ);
        p.set(L_ARM, armX - hold, 0, -armZ);
        p.set(R_FORE, fore, 0, 0);
        p.set(L_FORE, fore, 0, 0);
        float grab = kf(t, T, new float[]{0f, 0.20f, 0.45f, -0.20f, -0.10f, 0f}, E);
        p.set(R_HAND, grab, 0, 0);
        p.set(L_HAND, grab, 0, 0);
        p.set(CHEST, kf(t, T, new float[]{-0.10f, -0.05f, -0.45f, 0.62f, 0.50f, -0.10f}, E), 0, 0);
        p.set(WAIST, kf(t, T, new float[]{0f, 0.05f, -0.20f, 0.32f, 0.25f, 0f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{-0.05f, 0.10f, -0.40f, 0.35f, 0.30f, -0.05f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{0.04f, 0.10f, 0.25f, -0.85f, -0.75f, 0.04f}, E), 0, 0.06f);
        p.set(R_SHIN, kf(t, T, new float[]{0.10f, 0.20f, 0.15f, 1.15f, 1.00f, 0.10f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{-0.14f, -0.20f, -0.10f, 0.50f, 0.45f, -0.14f}, E), 0, -0.06f);
        p.set(L_SHIN, kf(t, T, new float[]{0.22f, 0.30f, 0.20f, 0.75f, 0.65f, 0.22f}, E), 0, 0);
        p.oy = kf(t, T, new float[]{0f, 0.3f, -1.6f, 2.6f, 2.2f, 0f}, E);
    }

    static void loveTrain(Ctx c, Pose p, float t) {
        // Short dip, then the right arm rises overhead and the body lifts.
        final float[] T = {0, 5, 13, 20};
        final int[]   E = {LIN, SINE, OUT3, SINE};
        // The raw curve dips to -0.25 at 5 ticks and overshoots to 1.08 at 13. k keeps it within 0
        // to 1 for the pose blend, while crouch turns the dip into its own weight: at t = 5,
        // crouch = 0.25 * 4 = 1.
        float k = Mth.m_14036_(kf(t, T, new float[]{0, -0.25f, 1.08f, 1.0f}, E), 0f, 1f);
        float a = c.age;
        // Idle sway survives inside the pose (reduced amplitude).
        float sway = Mth.m_14031_(a * 0.070f), breathe = Mth.m_14031_(a * 0.110f);
        // crouch is non-zero only while the curve is below 0. At crouch = 1 it adds 0.08 to chest
        // X, -0.2 to both legs, 0.3 to both shins and 1 pixel to oy.
        float crouch = Math.max(0f, -kf(t, T, new float[]{0, -0.25f, 1.08f, 1.0f}, E)) * 4f; // dip before rising
        p.set(R_ARM, Mth.m_14179_(k, -0.48f, -2.75f) + 0.05f * breathe, Mth.m_14179_(k, 0.0f, -0.25f), Mth.m_14179_(k, 0.10f, 0.32f) + 0.04f * sway);
        p.set(R_FORE, Mth.m_14179_(k, -0.75f, -0.25f), 0, 0);
        p.set(R_HAND, Mth.m_14179_(k, 0.0f, -0.60f), 0, 0);
        p.set(L_ARM, Mth.m_14179_(k, 0.06f, -1.05f), Mth.m_14179_(k, 0.0f, 0.75f), Mth.m_14179_(k, -0.10f, 0.15f));
        p.set(L_FORE, Mth.m_14179_(k, -0.22f, -1.55f), 0, 0);
        p.set(L_HAND, 0.0f, Mth.m_14179_(k, 0.0f, -0.40f), 0);
        p.set(CHEST, Mth.m_14179_(k, -0.10f, -0.32f) + 0.03f * breathe + crouch * 0.08f, 0.06f * sway, 0f);
        p.set(WAIST, Mth.m_14179_(k, 0.0f, -0.08f), 0.18f * sway * k, 0f);  // weight-transfer counter-rock
        p.set(HEAD, Mth.m_14179_(k, -0.05f, -0.62f), -0.10f * sway, 0.05f * sway);
        p.set(R_LEG, Mth.m_14179_(k, 0.04f, -0.55f) + 0.04f * breathe + crouch * -0.2f, 0, 0.05f);
        p.set(R_SHIN, Mth.m_14179_(k, 0.10f, 1.05f) + crouch * 0.3f, 0, 0);
        p.set(L_LEG, Mth.m_14179_(k, -0.14f, 0.12f) - 0.03f * breathe + crouch * -0.2f, 0, -0.04f);
        p.set(L_SHIN, Mth.m_14179_(k, 0.22f, 0.35f) + crouch * 0.3f, 0, 0);
        p.oy = -4.5f * k + crouch + Mth.m_14031_(a * 0.090f) * 0.5f * k;
    }

    static void d4cRevolver(Pose p, float t) {
        // Aim the right arm, with a recoil kick at each shot.
        float in = ease(OUT3, Mth.m_14036_(t / 3f, 0f, 1f))
                * (1f - ease(SINE, Mth.m_14036_((t - 16f) / 4f, 0f, 1f)));
        float kick = 0f;
        // Shots at 4, 9 and 14 ticks each decay as exp(-1.3u) for 4 ticks, and the largest kick
        // wins: at t = 4 the kick is 1 (R_ARM X -0.35), and at t = 5 it is about 0.27.
        for (float s : new float[]{4f, 9f, 14f}) {
            float u = t - s;
            if (u >= 0f && u < 4f) kick = Math.max(kick, (float) Math.exp(-u * 1.3f));
        }
        p.set(R_ARM, Mth.m_14179_(in, -0.48f, -1.55f) - kick * 0.35f, Mth.m_14179_(in, 0.18f, 0.05f), 0.05f);
        p.set(R_FORE, Mth.m_14179_(in, -0.75f, -0.05f) - kick * 0.20f, 0, 0);
        p.set(R_HAND, -kick * 0.40f, 0, 0);
        p.set(L_ARM, Mth.m_14179_(in, 0.06f, -0.30f), 0, -0.25f);
        p.set(CHEST, Mth.m_14179_(in, -0.10f, -0.05f) - kick * 0.06f, Mth.m_14179_(in, 0.0f, 0.30f), 0f);
        p.set(HEAD, -0.05f, Mth.m_14179_(in, 0.0f, -0.25f), 0f);
    }

    // =====================================================================
    // Killer Queen
    // =====================================================================
    private static void idleKQ(Ctx c, Pose p) {
        // Holds the left arm high (-2.10) with the forearm folded (-1.75), and the left leg
        // forward and bent (-0.85, 1.25). The right hand keeps a yaw of 0.40, and the small
        // oscillations ride on those values.
        float a = c.age;
        float breathe = Mth.m_14031_(a * 0.080f), sway = Mth.m_14031_(a * 0.045f);
        // Striding stance, leaning forward, left arm raised high.
        p.set(WAIST, 0.05f + 0.02f * sway, -0.20f, 0.04f * Mth.m_14031_(a * 0.033f));
        p.set(CHEST, 0.12f + 0.03f * breathe, 0.22f, -0.04f);
        p.set(HEAD, 0.05f + 0.02f * breathe, -0.18f + 0.06f * Mth.m_14031_(a * 0.021f), 0.08f);
        p.set(L_ARM, -2.10f + 0.05f * Mth.m_14031_(a * 0.060f + 1.0f), 0.35f, -0.35f);
        p.set(L_FORE, -1.75f + 0.05f * Mth.m_14031_(a * 0.060f + 1.8f), 0, 0);
        p.set(L_HAND, 0.15f, 0, 0);
        p.set(R_ARM, -0.62f + 0.04f * Mth.m_14031_(a * 0.060f), -0.45f, 0.20f);
        p.set(R_FORE, -1.20f + 0.05f * Mth.m_14031_(a * 0.060f + 0.7f), 0, 0);
        p.set(R_HAND, 0.10f, 0.40f, 0);
        p.set(R_LEG, 0.30f + 0.03f * sway, 0.05f, 0.06f);
        p.set(R_SHIN, 0.20f, 0, 0);
        p.set(L_LEG, -0.85f + 0.05f * Mth.m_14031_(a * 0.050f + 0.4f), -0.10f, -0.06f);
        p.set(L_SHIN, 1.25f + 0.05f * Mth.m_14031_(a * 0.050f + 1.0f), 0, 0);
        p.oy = Mth.m_14031_(a * 0.070f) * 0.35f;
    }

    /** Reach out and touch, then withdraw. */
    static void kqTouch(Pose p, float t) {
        // The keys start and end on idleKQ's base values (R_ARM -0.62, L_ARM -2.10, L_LEG -0.85),
        // so the touch blends in and out of that idle without a jump in those bones.
        final float[] T = {0, 4, 6.5f, 9, 14};
        final int[]   E = {LIN, SINE, OUT3, SINE, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-0.62f, 0.20f, -1.55f, -1.50f, -0.62f}, E),
                kf(t, T, new float[]{-0.45f, -0.30f, 0.00f, 0.00f, -0.45f}, E), 0.05f);
        p.set(R_FORE, kf(t, T, new float[]{-1.20f, -1.60f, -0.05f, -0.10f, -1.20f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.10f, 0.40f, -0.25f, -0.20f, 0.10f}, E), 0, 0);
        p.set(L_ARM, kf(t, T, new float[]{-2.10f, -1.60f, -1.00f, -1.10f, -2.10f}, E), 0.35f, -0.35f);
        p.set(L_FORE, kf(t, T, new float[]{-1.75f, -1.90f, -1.50f, -1.50f, -1.75f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.12f, 0, 0.30f, 0.28f, 0.12f}, E),
                kf(t, T, new float[]{0.22f, 0.35f, -0.15f, -0.10f, 0.22f}, E), 0);
        p.set(HEAD, kf(t, T, new float[]{0.05f, -0.05f, 0.20f, 0.20f, 0.05f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{-0.85f, -0.60f, 0.35f, 0.30f, -0.85f}, E), 0, -0.06f);
        p.set(L_SHIN, kf(t, T, new float[]{1.25f, 1.00f, 0.30f, 0.30f, 1.25f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{0.30f, 0.30f, -0.15f, -0.10f, 0.30f}, E), 0, 0.06f);
    }

    /** Crouch, spring up and throw with the left arm. */
    static void kqLaunch(Pose p, float t) {
        // oy raises the root by 4 to 4.5 pixels from 5 to 12 ticks while the right leg tucks
        // (-1.0, shin 1.8); the EXPO segment to 9 is the throw.
        final float[] T = {0, 5, 9, 12, 18};
        final int[]   E = {LIN, SINE, EXPO, SINE, SINE};
        p.set(L_ARM, kf(t, T, new float[]{-2.10f, -0.20f, -0.75f, -0.70f, -2.10f}, E),
                kf(t, T, new float[]{0.35f, 0.40f, 0.10f, 0.10f, 0.35f}, E), -0.30f);
        p.set(L_FORE, kf(t, T, new float[]{-1.75f, -0.40f, 0.0f, -0.10f, -1.75f}, E), 0, 0);
        p.set(L_HAND, kf(t, T, new float[]{0.15f, 0.60f, -0.40f, -0.30f, 0.15f}, E), 0, 0);
        p.set(R_ARM, kf(t, T, new float[]{-0.62f, 0.40f, 0.55f, 0.50f, -0.62f}, E), -0.20f, 0.30f);
        p.set(R_FORE, kf(t, T, new float[]{-1.20f, -0.50f, -0.30f, -0.30f, -1.20f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.12f, 0.55f, 0.75f, 0.70f, 0.12f}, E),
                kf(t, T, new float[]{0.22f, 0.40f, -0.10f, 0, 0.22f}, E), 0);
        p.set(WAIST, kf(t, T, new float[]{0.05f, 0.30f, 0.35f, 0.30f, 0.05f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.05f, -0.20f, -0.35f, -0.30f, 0.05f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{0.30f, -0.90f, -1.00f, -0.95f, 0.30f}, E), 0, 0.12f);
        p.set(R_SHIN, kf(t, T, new float[]{0.20f, 1.70f, 1.80f, 1.70f, 0.20f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{-0.85f, 0.35f, 0.45f, 0.40f, -0.85f}, E), 0, -0.10f);
        p.set(L_SHIN, kf(t, T, new float[]{1.25f, 1.30f, 1.40f, 1.30f, 1.25f}, E), 0, 0);
        p.oy = kf(t, T, new float[]{0, 4, 4.5f, 4, 0}, E);
    }

    /** Quick wrist-flick throw. */
    static void kqFlick(Pose p, float t) {
        // Only the right arm, chest and head are written, so the legs keep the idle and lean
        // values during the flick.
        final float[] T = {0, 3, 5, 7, 12};
        final int[]   E = {LIN, SINE, EXPO, BACK, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-0.62f, -0.40f, -1.65f, -1.55f, -0.62f}, E),
                kf(t, T, new float[]{-0.45f, -0.80f, 0.10f, 0.10f, -0.45f}, E), 0.10f);
        p.set(R_FORE, kf(t, T, new float[]{-1.20f, -1.90f, -0.15f, -0.20f, -1.20f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.10f, 0.70f, -0.50f, -0.30f, 0.10f}, E), 0, 0);
        p.set(CHEST, 0.12f, kf(t, T, new float[]{0.22f, 0.55f, -0.30f, -0.25f, 0.22f}, E), 0);
        p.set(HEAD, 0.05f, kf(t, T, new float[]{-0.18f, -0.40f, 0.15f, 0.10f, -0.18f}, E), 0);
    }

    /** Right hand raised, a sharp press at the snap, then settle. */
    static void kqDetonate(Pose p, float t) {
        // Seven keys with a short EXPO press from 5.5 to 6.3 ticks, where R_HAND X jumps from
        // -0.35 to 0.35, then a BACK settle to 7.
        final float[] T = {0, 3.5f, 5.5f, 6.3f, 7.0f, 11, 16};
        final int[]   E = {LIN, OUT3, SINE, EXPO, BACK, SINE, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-0.62f, -1.20f, -1.25f, -1.25f, -1.25f, -1.20f, -0.62f}, E), -0.55f, 0.15f);
        p.set(R_FORE, kf(t, T, new float[]{-1.20f, -1.15f, -1.20f, -1.20f, -1.20f, -1.15f, -1.20f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.10f, -0.30f, -0.35f, 0.35f, 0.15f, 0.00f, 0.10f}, E),
                kf(t, T, new float[]{0.40f, 0.90f, 0.90f, 0.70f, 0.80f, 0.80f, 0.40f}, E), 0);
        p.set(L_ARM, kf(t, T, new float[]{-2.10f, -0.30f, -0.30f, -0.30f, -0.30f, -0.35f, -2.10f}, E), 0.20f, -0.20f);
        p.set(L_FORE, kf(t, T, new float[]{-1.75f, -0.60f, -0.60f, -0.60f, -0.60f, -0.60f, -1.75f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.12f, -0.05f, -0.05f, 0.0f, -0.10f, -0.08f, 0.12f}, E), 0.15f, 0);
        p.set(HEAD, kf(t, T, new float[]{0.05f, 0.25f, 0.28f, 0.28f, -0.05f, 0.0f, 0.05f}, E), -0.15f, 0);
        p.set(L_LEG, -0.20f, 0, -0.06f);
        p.set(L_SHIN, 0.30f, 0, 0);
        p.set(R_LEG, 0.20f, 0, 0.06f);
    }

    /** Hands drawn in with a tremble, then flung open. */
    static void kqBitesTheDust(Ctx c, Pose p, float t) {
        final float[] T = {0, 6, 11, 14, 22, 30};
        final int[]   E = {LIN, SINE, SINE, EXPO, BACK, SINE};
        // 0-6 draw in; 6-11 tremble; 11-14 burst open
        float tremble = (t > 6f && t < 11f) ? Mth.m_14031_(c.age * 3.1f) * 0.030f : 0f;
        // press peaks at 1.25 at 14 ticks, giving R_ARM Z 0.10 + 1.125 = 1.225, and is held at 0.5
        // after 30 ticks (Z 0.55), since kf keeps the last key. It also widens the legs' roll.
        float press = kf(t, T, new float[]{0, -0.10f, -0.20f, 1.25f, 1.10f, 0.50f}, E);
        p.set(R_ARM, kf(t, T, new float[]{-0.62f, -1.50f, -1.55f, -0.60f, -0.70f, -0.90f}, E) + tremble,
                kf(t, T, new float[]{-0.45f, -0.90f, -0.95f, 0.00f, 0.0f, -0.30f}, E), 0.10f + 0.90f * press);
        p.set(L_ARM, kf(t, T, new float[]{-2.10f, -1.50f, -1.55f, -0.60f, -0.70f, -0.90f}, E) - tremble,
                kf(t, T, new float[]{0.35f, 0.90f, 0.95f, 0.00f, 0.0f, 0.30f}, E), -0.10f - 0.90f * press);
        p.set(R_FORE, kf(t, T, new float[]{-1.20f, -1.90f, -2.00f, -0.20f, -0.30f, -1.00f}, E), 0, 0);
        p.set(L_FORE, kf(t, T, new float[]{-1.75f, -1.90f, -2.00f, -0.20f, -0.30f, -1.00f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.10f, 0.30f, 0.30f, -0.60f, -0.50f, 0.10f}, E), 0, 0);
        p.set(L_HAND, kf(t, T, new float[]{0.15f, 0.30f, 0.30f, -0.60f, -0.50f, 0.15f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.12f, 0.35f, 0.40f, -0.40f, -0.35f, 0.05f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.05f, 0.40f, 0.45f, -0.55f, -0.45f, 0.10f}, E), 0, 0);
        p.set(WAIST, kf(t, T, new float[]{0.05f, 0.20f, 0.22f, -0.15f, -0.12f, 0f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{0.30f, -0.40f, -0.45f, 0.10f, 0.10f, 0.15f}, E), 0, 0.08f + press * 0.10f);
        p.set(R_SHIN, kf(t, T, new float[]{0.20f, 0.90f, 1.00f, 0.10f, 0.10f, 0.20f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{-0.85f, -0.40f, -0.45f, 0.05f, 0.05f, -0.10f}, E), 0, -0.08f - press * 0.10f);
        p.set(L_SHIN, kf(t, T, new float[]{1.25f, 0.90f, 1.00f, 0.10f, 0.10f, 0.30f}, E), 0, 0);
        p.oy = kf(t, T, new float[]{0f, 2.5f, 3.0f, -2.0f, -1.5f, 0f}, E);
    }

    // ---------- Wonder of U ----------
    static void wouCalamity(Pose p, float t) {
        // E is null here and in the other Wonder of U actions, so every segment uses SINE easing.
        final float[] T = {0, 6, 10, 16, 20};
        p.set(R_ARM, kf(t, T, new float[]{-0.30f, -2.90f, -1.50f, -1.45f, -0.30f}, null), 0,
                kf(t, T, new float[]{0.16f, 0.25f, 0.05f, 0.05f, 0.16f}, null));
        p.set(R_FORE, kf(t, T, new float[]{-0.35f, -0.20f, 0.0f, 0.0f, -0.35f}, null), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.08f, -0.30f, 0.15f, 0.15f, 0.08f}, null), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{-0.04f, -0.20f, 0.12f, 0.10f, -0.04f}, null), 0, 0);
    }

    static void wouPursuit(Pose p, float t) {
        // Only R_ARM, R_FORE and HEAD are written, so the crossed-arm idle stays on the left arm.
        final float[] T = {0, 5, 7, 14};
        p.set(R_ARM, kf(t, T, new float[]{-0.30f, -0.90f, -0.15f, -0.30f}, null), 0, 0.16f);
        p.set(R_FORE, kf(t, T, new float[]{-0.35f, -0.80f, -0.10f, -0.35f}, null), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.08f, 0.30f, 0.35f, 0.08f}, null), 0, 0);
    }

    static void wouShards(Pose p, float t) {
        // The arm's X stays at -1.45 while its yaw sweeps from 1.00 to -0.90 and the chest yaw
        // follows, so the arm sweeps sideways at shoulder height.
        final float[] T = {0, 4, 8, 16};
        p.set(R_ARM, -1.45f, kf(t, T, new float[]{0.0f, 1.00f, -0.90f, 0.0f}, null),
                kf(t, T, new float[]{0.16f, 0.40f, 0.30f, 0.16f}, null));
        p.set(R_FORE, -0.10f, 0, 0);
        p.set(CHEST, 0, kf(t, T, new float[]{0.0f, 0.35f, -0.35f, 0.0f}, null), 0);
    }

    static void wouVanish(Pose p, float t) {
        // Three keys; after 4 ticks the left arm stays raised at -2.50 until the action ends.
        final float[] T = {0, 4, 10};
        p.set(L_ARM, kf(t, T, new float[]{0.42f, -2.50f, -2.50f}, null), kf(t, T, new float[]{0.35f, -0.40f, -0.40f}, null),
                -0.20f);
        p.set(L_FORE, kf(t, T, new float[]{-1.15f, -1.70f, -1.70f}, null), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.08f, 0.35f, 0.40f}, null), 0, 0);
    }

    static void wouCounter(Ctx c, Pose p, float t) {
        // Right arm rises over the first 6 ticks, with a slow bob.
        float u = Mth.m_14036_(t / 6f, 0f, 1f);
        float b = Mth.m_14031_(c.age * 0.1f) * 0.03f;
        p.set(R_ARM, Mth.m_14179_(u, -0.30f, -2.45f) + b, 0.20f * u, Mth.m_14179_(u, 0.16f, 0.45f));
        p.set(R_FORE, Mth.m_14179_(u, -0.35f, -0.55f), 0, 0);
        p.set(R_HAND, 0, 0, 0.60f * u);
        p.set(L_ARM, Mth.m_14179_(u, 0.42f, -0.50f), 0, -0.30f * u);
        p.set(L_FORE, Mth.m_14179_(u, -1.15f, -0.90f), 0, 0);
        p.set(HEAD, Mth.m_14179_(u, 0.08f, 0.25f), 0, 0);
        p.set(CHEST, 0.08f * u, -0.20f * u, 0);
    }

    static void wouHook(Pose p, float t) {
        // Six keys alternate the arm's X between -1.60, -0.70 and -2.70, giving two swings within
        // 18 ticks.
        final float[] T = {0, 4, 7, 10, 13, 18};
        p.set(R_ARM, kf(t, T, new float[]{-0.30f, -1.60f, -0.70f, -2.70f, -0.90f, -0.30f}, null), 0, 0.16f);
        p.set(R_FORE, kf(t, T, new float[]{-0.35f, 0.0f, -1.40f, -0.30f, 0.0f, -0.35f}, null), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.0f, 0.20f, -0.15f, -0.20f, 0.30f, 0.0f}, null), 0, 0);
    }

    static void wouFlow(Ctx c, Pose p, float u) {
        // For the first 60 ticks the flow window reuses the counter pose, so it looks the same as
        // action 5.
        if (u < 60f) {
            wouCounter(c, p, u);
            return;
        }
        // After 60 ticks the arm lowers over 8 ticks; the head dips between 160 and 190.
        float k = Mth.m_14036_((u - 60f) / 8f, 0f, 1f);
        p.set(R_ARM, Mth.m_14179_(k, -2.45f, -1.50f), 0, Mth.m_14179_(k, 0.45f, 0.05f));
        p.set(R_FORE, Mth.m_14179_(k, -0.55f, 0.0f), 0, 0);
        p.set(L_ARM, 0.42f, 0.35f, -0.08f);
        p.set(L_FORE, -1.15f, 0, 0);
        // The head pitch switches at the bounds with no blend, since both comparisons are strict.
        p.set(HEAD, u > 160f && u < 190f ? -0.35f : 0.12f, 0, 0);
    }

    // ---------- The World (alternate) ----------
    static void auCutDown(Pose p, float t) {
        // Long overhead wind-up, then a downward cut.
        final float[] T = {0, 10, 13, 14.2f, 18, 26};
        // The wind-up has two SINE segments over 13 ticks, followed by an EXPO cut lasting only
        // 1.2 ticks, where R_ARM X goes from -3.05 to -0.55.
        final int[]   E = {LIN, SINE, SINE, EXPO, SINE, SINE};
        p.set(R_ARM, kf(t, T, new float[]{0.05f, -2.85f, -3.05f, -0.55f, -0.60f, 0.05f}, E),
                kf(t, T, new float[]{0.10f, 0.15f, 0.20f, 0.0f, 0.0f, 0.10f}, E),
                kf(t, T, new float[]{0.16f, 0.10f, 0.12f, 0.0f, 0.0f, 0.16f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-0.40f, -0.50f, -0.70f, 0.0f, -0.10f, -0.40f}, E), 0, 0);
        p.set(R_HAND, 0, kf(t, T, new float[]{0.20f, 1.20f, 1.30f, 1.40f, 1.30f, 0.20f}, E), 0);
        p.set(CHEST, kf(t, T, new float[]{0.06f, -0.30f, -0.38f, 0.55f, 0.48f, 0.06f}, E), -0.10f, 0);
        p.set(WAIST, kf(t, T, new float[]{0.02f, -0.12f, -0.15f, 0.28f, 0.22f, 0.02f}, E), 0.20f, 0);
        p.set(HEAD, kf(t, T, new float[]{0.08f, -0.15f, -0.20f, 0.30f, 0.25f, 0.08f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{0.28f, 0.20f, 0.20f, -0.60f, -0.55f, 0.28f}, E), 0, 0.05f);
        p.set(R_SHIN, kf(t, T, new float[]{0.18f, 0.20f, 0.20f, 0.80f, 0.75f, 0.18f}, E), 0, 0);
        p.oy = kf(t, T, new float[]{0, -1.0f, -1.2f, 2.4f, 2.0f, 0}, E);
    }

    static void auSkewer(Pose p, float t) {
        // Quick left-arm thrust.
        final float[] T = {0, 2, 4, 6, 9};
        final int[]   E = {LIN, SINE, EXPO, SINE, SINE};
        p.set(L_ARM, kf(t, T, new float[]{-0.55f, -2.10f, -1.35f, -1.30f, -0.55f}, E),
                kf(t, T, new float[]{0.38f, 0.50f, -0.10f, 0.0f, 0.38f}, E), -0.12f);
        p.set(L_FORE, kf(t, T, new float[]{-1.45f, -1.60f, -0.10f, -0.20f, -1.45f}, E), 0, 0);
        p.set(L_HAND, kf(t, T, new float[]{0.35f, 0.90f, -0.50f, -0.30f, 0.35f}, E), 0, 0);
        p.set(CHEST, 0.06f, kf(t, T, new float[]{-0.14f, -0.45f, 0.30f, 0.25f, -0.14f}, E), 0);
    }

    static void auMatches(Pose p, float t) {
        // Right arm swept out, then across the body.
        final float[] T = {0, 3, 6, 8, 16};
        final int[]   E = {LIN, SINE, EXPO, SINE, SINE};
        p.set(R_ARM, kf(t, T, new float[]{0.05f, -1.40f, -1.50f, -1.45f, 0.05f}, E),
                kf(t, T, new float[]{0.10f, 0.95f, -0.85f, -0.90f, 0.10f}, E), 0.10f);
        p.set(R_FORE, kf(t, T, new float[]{-0.40f, -1.20f, -0.10f, -0.15f, -0.40f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.10f, 0.60f, -0.40f, -0.30f, 0.10f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.06f, -0.15f, 0.10f, 0.10f, 0.06f}, E),
                kf(t, T, new float[]{-0.14f, 0.50f, -0.45f, -0.40f, -0.14f}, E), 0);
        p.set(L_ARM, -0.55f, 0.38f, -0.12f);
        p.set(L_FORE, -1.45f, 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{0.28f, -0.50f, -0.60f, -0.50f, 0.28f}, E), 0, 0.05f);
        p.set(R_SHIN, kf(t, T, new float[]{0.18f, 1.00f, 1.10f, 1.00f, 0.18f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{-0.38f, -0.20f, -0.20f, -0.20f, -0.38f}, E), 0, 0);
        p.set(L_SHIN, kf(t, T, new float[]{0.50f, 1.10f, 1.20f, 1.10f, 0.50f}, E), 0, 0);
    }

    static void auJerrycan(Pose p, float t) {
        // Underarm swing back, then an overhead heave.
        final float[] T = {0, 4, 7, 10, 16};
        final int[]   E = {LIN, SINE, OUT3, SINE, SINE};
        p.set(R_ARM, kf(t, T, new float[]{0.05f, 0.75f, -1.95f, -1.80f, 0.05f}, E), 0.10f, 0.12f);
        p.set(R_FORE, kf(t, T, new float[]{-0.40f, -0.10f, -0.30f, -0.30f, -0.40f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.06f, 0.35f, -0.25f, -0.20f, 0.06f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.08f, 0.20f, -0.30f, -0.25f, 0.08f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{0.28f, 0.45f, -0.30f, -0.25f, 0.28f}, E), 0, 0.05f);
    }

    static void auTimeStop(Pose p, float t) {
        // Raised right arm during the lead-in, then the shared time-stop pose.
        float lead = 25f;
        // After 25 lead ticks the time-stop pose restarts from its own time 0, so zaWarudo sees t
        // - 25.
        if (t >= lead) {
            zaWarudo(p, t - lead);
            return;
        }
        // OUT3 over 6 ticks: at t = 3 the fraction 0.5 eases to 0.875 and R_ARM X is 0.05 - 2.40 *
        // 0.875 = -2.05.
        float k = ease(OUT3, Mth.m_14036_(t / 6f, 0f, 1f));
        p.set(R_ARM, Mth.m_14179_(k, 0.05f, -2.35f), Mth.m_14179_(k, 0.10f, -0.55f), 0.10f);
        p.set(R_FORE, Mth.m_14179_(k, -0.40f, -1.95f), 0, 0);
        p.set(R_HAND, Mth.m_14179_(k, 0.10f, 0.40f), 0, 0);
        p.set(L_ARM, -0.55f, 0.38f, -0.12f);
        p.set(L_FORE, -1.45f, 0, 0);
        p.set(HEAD, Mth.m_14179_(k, 0.08f, 0.32f), -0.15f, 0);
        p.set(CHEST, Mth.m_14179_(k, 0.06f, 0.18f), 0, 0);
        p.set(R_LEG, 0.28f, 0, 0.05f);
        p.set(L_LEG, -0.38f, 0, -0.05f);
        p.set(L_SHIN, 0.50f, 0, 0);
    }

    static void auIWillWin(Pose p, float t) {
        // Starts like the time stop, then leaps into a downward strike.
        if (t < 6f) {
            // For t < 6 this shows auTimeStop's lead-in, which reaches k = 1 at exactly 6 ticks.
            auTimeStop(p, t);
            return;
        }
        // The first keys at t = 6 match auTimeStop's values at k = 1 for R_ARM (-2.35, -0.55),
        // R_FORE (-1.95), CHEST (0.18) and HEAD (0.32), so those bones continue without a jump.
        final float[] T = {6, 8, 10.5f, 13, 20};
        final int[]   E = {LIN, OUT3, EXPO, SINE, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-2.35f, -3.00f, -0.45f, -0.50f, 0.05f}, E),
                kf(t, T, new float[]{-0.55f, 0.10f, 0.0f, 0.0f, 0.10f}, E), 0.10f);
        p.set(R_FORE, kf(t, T, new float[]{-1.95f, -0.40f, 0.0f, -0.10f, -0.40f}, E), 0, 0);
        p.set(R_HAND, 0, kf(t, T, new float[]{0.0f, 1.20f, 1.40f, 1.30f, 0.20f}, E), 0);
        p.set(CHEST, kf(t, T, new float[]{0.18f, -0.35f, 0.60f, 0.50f, 0.06f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.32f, -0.20f, 0.35f, 0.30f, 0.08f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{0.28f, -0.90f, -0.70f, -0.60f, 0.28f}, E), 0, 0.05f);
        p.set(R_SHIN, kf(t, T, new float[]{0.18f, 1.60f, 1.00f, 0.90f, 0.18f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{-0.38f, -0.60f, 0.30f, 0.30f, -0.38f}, E), 0, -0.05f);
        p.set(L_SHIN, kf(t, T, new float[]{0.50f, 1.40f, 0.60f, 0.60f, 0.50f}, E), 0, 0);
        p.oy = kf(t, T, new float[]{0, -4.0f, 3.0f, 2.5f, 0}, E);
    }

    // ---------- The World ----------
    static void twSpaceRipper(Pose p, float t) {
        // Both hands raised to the face, held, then released after 14 ticks.
        float k = ease(OUT3, Mth.m_14036_(t / 4f, 0f, 1f))
                * (1f - ease(SINE, Mth.m_14036_((t - 14f) / 4f, 0f, 1f)));
        // k rises with OUT3 over 4 ticks and falls with SINE from 14 to 18: t = 2 gives 0.875 and
        // t = 16 gives 0.5.
        p.set(R_ARM, Mth.m_14179_(k, -0.38f, -0.95f), Mth.m_14179_(k, 0.28f, -0.72f), 0.05f);
        p.set(R_FORE, Mth.m_14179_(k, -1.30f, -1.55f), 0, 0);
        p.set(L_ARM, Mth.m_14179_(k, 0.08f, -0.82f), Mth.m_14179_(k, -0.08f, 0.72f), -0.05f);
        p.set(L_FORE, Mth.m_14179_(k, -0.48f, -1.50f), 0, 0);
        p.set(HEAD, Mth.m_14179_(k, 0.10f, 0.35f), 0, 0);
        p.set(CHEST, Mth.m_14179_(k, -0.07f, 0.12f), 0, 0);
    }

    // ---------- Made in Heaven ----------
    static void mihAssault(Ctx c, Pose p, float t) {
        // Faster barrage with the whole body swinging side to side.
        barrage(c, p, t, 1.7f, true);
        // The waist yaw swing is added after barrage set the waist yaw, so it stacks on the twist
        // term.
        p.add(WAIST, 0, Mth.m_14031_(t * 1.9f) * 0.6f, 0);
    }

    // =====================================================================
    // King Crimson
    // =====================================================================

    /** Wind up, thrust the right hand forward, hold with a tremble, recover. */
    static void impale(Ctx c, Pose p, float t) {
        final float[] T = {0, 6, 9, 10.5f, 15, 20};
        final int[]   E = {LIN, SINE, EXPO, BACK, LIN, SINE};
        // The aim ramps in over 6 to 9 ticks: at t = 7.5 the factor is 0.5, and before 6 the
        // wind-up ignores the look pitch.
        float aim = Mth.m_14036_(c.lookPitch * 0.017453292f, -0.80f, 0.80f)
                * Mth.m_14036_((t - 6f) / 3.0f, 0f, 1f);   // aim blends in over the thrust
        // The tremble uses the action time, not age, and runs only strictly between 10.5 and 15
        // ticks.
        float tremble = (t > 10.5f && t < 15f) ? Mth.m_14031_(t * 5.0f) * 0.030f : 0f; // tremble while held
        p.set(R_ARM, kf(t, T, new float[]{-0.72f, 0.95f, -1.70f, -1.60f, -1.58f, -0.72f}, E) + aim + tremble,
                kf(t, T, new float[]{0.20f, 0.45f, 0.00f, -0.05f, -0.05f, 0.20f}, E), 0.05f);
        p.set(R_FORE, kf(t, T, new float[]{-0.88f, -1.60f, 0.0f, 0.0f, 0.0f, -0.88f}, E), 0, 0);
        p.set(R_HAND, 0.0f, kf(t, T, new float[]{1.10f, 1.50f, 1.50f, 1.50f, 1.50f, 1.10f}, E), 0); // wrist turned out
        p.set(L_ARM, kf(t, T, new float[]{0.35f, -1.00f, 0.45f, 0.50f, 0.45f, 0.35f}, E), 0, -0.20f);
        p.set(L_FORE, kf(t, T, new float[]{-0.42f, -1.40f, -0.50f, -0.45f, -0.45f, -0.42f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.18f, -0.10f, 0.35f, 0.40f, 0.35f, 0.18f}, E),
                kf(t, T, new float[]{-0.10f, 0.75f, -0.55f, -0.60f, -0.50f, -0.10f}, E), 0);
        // Body steps into the thrust (hips twist).
        p.set(WAIST, kf(t, T, new float[]{0.06f, -0.05f, 0.20f, 0.22f, 0.20f, 0.06f}, E),
                kf(t, T, new float[]{0.12f, 0.35f, -0.25f, -0.30f, -0.25f, 0.12f}, E), 0);
        p.set(HEAD, kf(t, T, new float[]{0.08f, 0, 0.10f, 0.15f, 0.10f, 0.08f}, E),
                kf(t, T, new float[]{0.0f, -0.60f, 0.40f, 0.45f, 0.40f, 0.0f}, E), 0);
        p.set(R_LEG, kf(t, T, new float[]{-0.55f, 0.30f, 0.80f, 0.85f, 0.80f, -0.55f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{0.45f, -0.60f, -0.95f, -1.00f, -0.90f, 0.45f}, E), 0, 0);
        p.set(L_SHIN, kf(t, T, new float[]{0.45f, 1.10f, 0.50f, 0.45f, 0.50f, 0.45f}, E), 0, 0);
        // The root moves up to 5.5 pixels forward, more than heavyPunch's 3.8, and comes back at
        // 20 ticks.
        p.oz = kf(t, T, new float[]{0, 2.5f, -5.0f, -5.5f, -5.0f, 0f}, E);
    }

    /** Epitaph: ease into the raised-arm pose. */
    static void epitaph(Ctx c, Pose p, float t) {
        // BACK overshoots: at t = 4 the eased value is about 1.088, so R_ARM X reaches -0.72 -
        // 1.53 * 1.088, about -2.38, past the -2.25 end value, before it settles at 8 ticks.
        float u = ease(BACK, Mth.m_14036_(t / 8f, 0f, 1f));
        epitaphPose(c, p, u);
    }

    /**
     * A fixed blend of 0.55 gives R_ARM X -0.72 - 1.53 * 0.55, about -1.56, partway between the
     * idle and the raised arm.
     */
    private static void epitaphHold(Ctx c, Pose p) { epitaphPose(c, p, 0.55f); }

    private static void epitaphPose(Ctx c, Pose p, float u) {
        p.set(R_ARM, Mth.m_14179_(u, -0.72f, -2.25f), Mth.m_14179_(u, 0.20f, 0.45f), 0.10f);
        p.set(R_FORE, Mth.m_14179_(u, -0.88f, -1.55f), 0, 0);
        p.set(R_HAND, 0, 1.20f, 0);
        p.set(HEAD, Mth.m_14179_(u, 0.08f, 0.35f), -0.10f * u, 0);
        p.set(CHEST, Mth.m_14179_(u, 0.18f, 0.28f), 0, 0);
        // Added rather than set, so the left arm keeps the idle, lean or action roll beneath it
        // and only turns outward by 0.30 times u.
        p.add(L_ARM, 0, 0, -0.30f * u);
    }

    /** Flick: wind the arm across, then whip it out and recover. */
    static void bloodFlick(Pose p, float t) {
        // Only the right arm, chest and head are written; the chest pitch stays at idleKC's base
        // of 0.18 while its yaw swings.
        final float[] T = {0, 4, 6, 8, 14};
        final int[]   E = {LIN, SINE, EXPO, BACK, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-0.72f, -0.30f, -1.50f, -1.45f, -0.72f}, E),
                kf(t, T, new float[]{0.20f, 1.10f, -0.60f, -0.75f, 0.20f}, E),
                kf(t, T, new float[]{0.12f, 0.90f, 0.20f, 0.15f, 0.12f}, E));
        p.set(R_FORE, kf(t, T, new float[]{-0.88f, -1.60f, -0.10f, 0.0f, -0.88f}, E), 0, 0);
        p.set(R_HAND, kf(t, T, new float[]{0.20f, 0.80f, -0.60f, -0.70f, 0.20f}, E), 0, 0);
        p.set(CHEST, 0.18f, kf(t, T, new float[]{-0.10f, 0.55f, -0.45f, -0.50f, -0.10f}, E), 0);
        p.set(HEAD, 0.08f, kf(t, T, new float[]{0.0f, -0.40f, 0.30f, 0.35f, 0.0f}, E), 0);
    }

    /** Arms spread wide and held with a tremble, then partly closed. */
    static void erasure(Ctx c, Pose p, float t) {
        final float[] T = {0, 5, 10, 18, 24};
        final int[]   E = {LIN, OUT3, BACK, LIN, SINE};
        // k dips to -0.15 at 5 ticks, opens to 1 with BACK by 10, holds to 18, then drops to 0.4
        // and stays there after 24, leaving the scale at 1.032 and oy at -1.0.
        float k = kf(t, T, new float[]{0, -0.15f, 1.0f, 1.0f, 0.4f}, E); // 1 = fully open
        float tremble = (t > 10f && t < 18f) ? Mth.m_14031_(t * 3.3f) * 0.025f : 0f;
        p.set(R_ARM, -0.72f * (1 - k) + 0.25f * k, 0.20f * (1 - k), 0.12f + 0.75f * k + tremble);
        p.set(L_ARM, 0.35f * (1 - k) + 0.25f * k, -0.05f * (1 - k), -0.14f - 0.75f * k - tremble);
        p.set(R_FORE, -0.88f * (1 - k) - 0.30f * k, 0, 0);
        p.set(L_FORE, -0.42f * (1 - k) - 0.30f * k, 0, 0);
        p.set(R_HAND, 0, 1.10f, 0.30f * k);
        p.set(L_HAND, 0, -1.10f, -0.30f * k);
        p.set(CHEST, 0.18f - 0.55f * k, 0, 0);
        p.set(HEAD, 0.08f - 0.60f * k, 0, 0);
        p.set(R_LEG, -0.55f * (1 - k), 0, 0.03f + 0.25f * k);
        p.set(L_LEG, 0.45f * (1 - k), 0, -0.03f - 0.25f * k);
        p.set(R_SHIN, 0.50f * (1 - k) + 0.10f, 0, 0);
        p.set(L_SHIN, 0.45f * (1 - k) + 0.10f, 0, 0);
        p.scale = 1f + 0.08f * k; // grows slightly while open
        p.oy = -2.5f * k;
    }

    /** Crouch, rising right-arm strike, left arm follows, then drop back. */
    static void kcUppercut(Pose p, float t) {
        // Seven keys: a crouch to 5, an EXPO right-arm strike to 8, the left arm joining by 12,
        // both held near -3.00 at 15, and an EXPO drop at 17.5 where oy goes from -4.0 to 2.0.
        final float[] T = {0, 5, 8, 12, 15, 17.5f, 24};
        final int[]   E = {LIN, SINE, EXPO, SINE, SINE, EXPO, SINE};
        p.set(R_ARM, kf(t, T, new float[]{-0.72f, 0.50f, -2.70f, -2.60f, -3.00f, -0.9f, -0.72f}, E), 0.10f, 0.05f);
        p.set(R_FORE, kf(t, T, new float[]{-0.88f, -1.80f, -0.40f, -0.50f, -0.60f, -0.2f, -0.88f}, E), 0, 0);
        p.set(L_ARM, kf(t, T, new float[]{0.35f, 0.40f, 0.3f, -2.40f, -3.00f, -0.9f, 0.35f}, E), -0.10f, -0.05f);
        p.set(L_FORE, kf(t, T, new float[]{-0.42f, -0.60f, -0.5f, -0.60f, -0.60f, -0.2f, -0.42f}, E), 0, 0);
        p.set(CHEST, kf(t, T, new float[]{0.18f, 0.55f, -0.35f, -0.30f, -0.40f, 0.6f, 0.18f}, E), 0, 0);
        p.set(HEAD, kf(t, T, new float[]{0.08f, 0.20f, -0.50f, -0.60f, -0.60f, 0.4f, 0.08f}, E), 0, 0);
        p.set(R_LEG, kf(t, T, new float[]{-0.55f, -1.10f, 0.10f, 0.10f, 0.0f, -0.6f, -0.55f}, E), 0, 0.08f);
        p.set(R_SHIN, kf(t, T, new float[]{0.50f, 1.90f, 0.20f, 0.20f, 0.20f, 0.9f, 0.50f}, E), 0, 0);
        p.set(L_LEG, kf(t, T, new float[]{0.45f, -0.50f, 0.30f, 0.30f, 0.20f, 0.4f, 0.45f}, E), 0, -0.08f);
        p.set(L_SHIN, kf(t, T, new float[]{0.45f, 1.60f, 0.30f, 0.30f, 0.30f, 0.7f, 0.45f}, E), 0, 0);
        p.oy = kf(t, T, new float[]{0f, 4.5f, -3.0f, -4.0f, -4.0f, 2.0f, 0f}, E);
    }

    /** Both arms sweep open, then return. */
    static void kqAirBomb(Pose p, float t) {
        final float[] T = {0, 4, 7, 10, 14};
        final int[]   E = {LIN, SINE, OUT3, SINE, SINE};
        // open weights every bone from its idleKQ base toward the open pose: at open = 1 the left
        // arm X is -2.10 + 1.90 = -0.20 and the chest pitch 0.12 - 0.40 = -0.28.
        float open = kf(t, T, new float[]{0, 0.30f, 1.0f, 1.0f, 0.0f}, E);
        p.set(R_ARM, -0.62f + 0.30f * open, -0.45f + 0.30f * open, 0.20f + 1.0f * open);
        p.set(L_ARM, -2.10f + 1.90f * open, 0.35f - 0.30f * open, -0.35f - 0.85f * open);
        p.set(R_FORE, -1.20f + 0.90f * open, 0, 0);
        p.set(L_FORE, -1.75f + 1.40f * open, 0, 0);
        p.set(CHEST, 0.12f - 0.40f * open, 0, 0);
        p.set(HEAD, 0.05f - 0.30f * open, 0, 0);
        p.oy = -1.5f * open;
    }

    /** Road roller prop: drum and wheels spin until it has landed. */
    public static void roadRoller(ProcModel m, float age, boolean landed) {
        // Resets first, and after landing nothing is written, so the drum and wheels stop in their
        // reset pose instead of keeping their last angle. Before that the wheels turn at 0.45
        // times age and the drum at 0.35 times age.
        m.resetPose();
        if (!landed) {
            m.part("drum").f_104203_ = age * 0.35f;
            m.part("wheelL").f_104203_ = age * 0.45f;
            m.part("wheelR").f_104203_ = age * 0.45f;
        }
    }

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private StandAnimator() {}
}
