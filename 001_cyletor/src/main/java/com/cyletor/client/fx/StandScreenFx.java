/*
 * Adds screen-space effects for stand abilities by running one post-processing chain over the main
 * render target after the level has been drawn. captureDepth runs first, at the AFTER_WEATHER
 * stage. It copies the scene depth and stores the projection and view matrices. afterLevel then
 * calls compute, which reads the shared client state of ClientTimeStop, ClientAccel, CameraFx,
 * CutsceneCamera and the stand cache and merges every active effect into one P record. afterLevel
 * turns the effect centre into view and screen coordinates and pushes every field as a uniform to
 * the chain's first pass. The chain is built on the first frame that needs it and is then reused.
 */
package com.cyletor.client.fx;

import com.cyletor.JojoConfig;
import com.cyletor.CyleTor;
import com.cyletor.client.ClientAccel;
import com.cyletor.client.ClientStandCache;
import com.cyletor.client.ClientTimeStopFx;
import com.cyletor.mixin.client.PostChainAccessor;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.ClientTimeStop;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Renders the stand screen-space effects through a post-processing chain
 * ({@code shaders/post/stand_fx.json}): time stop and resume, acceleration and its reset,
 * and the short one-shot effects driven by {@link CameraFx}, all through the same pass with
 * different uniform values.
 *
 * Everything is gated by {@link JojoConfig#SCREEN_EFFECTS}; when it is off (or nothing is
 * active) the chain is not even created. If the shader fails to load the effects are disabled
 * until {@link #reset()}.
 */
public final class StandScreenFx {
    private StandScreenFx() {}

    /**
     * Built lazily by the first afterLevel that has something to draw. It stays null while failed
     * is set, and reset() closes it and clears it so that the next frame rebuilds it.
     */
    private static PostChain chain;
    /**
     * Set when building the chain throws. While it is set, captureDepth and afterLevel both return
     * at once, so the load is never retried until reset() clears the flag.
     */
    private static boolean failed;

    /** Copy of the scene depth taken at the AFTER_WEATHER stage. */
    private static TextureTarget depthCopy;
    /**
     * The three matrices are overwritten by captureDepth and read by afterLevel. On a frame
     * without a new capture they still hold the values from the last capture.
     */
    private static final Matrix4f INV_PROJ = new Matrix4f();
    private static final Matrix4f PROJ = new Matrix4f();
    private static final Matrix4f VIEW = new Matrix4f();
    /**
     * True only between a successful copy in captureDepth and the next AFTER_WEATHER event.
     * afterLevel reads it to decide whether the depth-based sphere and ink effects may run.
     */
    private static boolean captured;

    /**
     * The size the chain was last set up for. It is compared with the main target every frame so
     * that the chain is re-sized only when the window size really changes.
     */
    private static int lastW = -1;
    private static int lastH = -1;
    /**
     * Base time for the FxTime uniform, fixed when the class loads.
     */
    private static final long START = System.nanoTime();

    /**
     * Only the chain and the failure flag are dropped here; the depth copy is kept and reused. The
     * next frame that wants an effect builds the chain again from its JSON definition.
     */
    public static void reset() {
        if (chain != null) chain.close();
        chain = null;
        failed = false;
    }

    /**
     * Gate for both captureDepth and afterLevel. Any condition that compute reacts to must also
     * appear here, or afterLevel returns before compute runs and that effect is never drawn. A
     * tick counter of 0 still counts as active; -1 means idle.
     */
    private static boolean wantsEffect() {
        return JojoConfig.SCREEN_EFFECTS.get()
                && (ClientTimeStop.active || ClientTimeStop.resumeTicks >= 0
                    || ClientAccel.active || ClientAccel.resetTicks >= 0
                    || CameraFx.blinkTicks >= 0 || CameraFx.heavenTicks >= 0
                    || CameraFx.shatterTicks >= 0 || CameraFx.skipTicks >= 0
                    || CameraFx.btdFlash >= 0
                    || CameraFx.rewindTicks >= 0 || CameraFx.btdArmed > 0
                    || CameraFx.mandomTicks >= 0
                    || CutsceneCamera.kind() == 7 // cutscene kind 7
                    || standStateFx());     // King Crimson / Love Train states
    }

    /** Snapshots the scene depth and the camera matrices at the AFTER_WEATHER stage. */
    public static void captureDepth(RenderLevelStageEvent e) {
        // The handler can be called for every render stage, so all other stages return at once
        // without changing captured.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        // Cleared first, so that an early return below leaves the frame marked as having no fresh
        // depth.
        captured = false;
        if (!wantsEffect() || failed) return;

        Minecraft mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        // The copy is created on first use with the main target's size and stencil setting. On
        // later frames it is only rebuilt when the main target's width or height has changed, so
        // both textures always have the same dimensions.
        if (depthCopy == null) {
            depthCopy = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
            if (main.isStencilEnabled()) depthCopy.enableStencil();
        } else if (depthCopy.f_83915_ != main.f_83915_ || depthCopy.f_83916_ != main.f_83916_) {
            depthCopy.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
        }
        // Copies the main target's contents into depthCopy at this stage, after weather and before
        // the frame is finished.
        depthCopy.m_83945_(main);
        // Bind the main target as the draw buffer again for the rest of level rendering.
        main.m_83947_(false);

        // The projection is kept both as is and inverted. The inverse goes to the shader, as
        // InvProjMat, to rebuild view-space positions from depth. The forward matrix is used in
        // afterLevel to project the centre onto the screen.
        PROJ.set(e.getProjectionMatrix());
        INV_PROJ.set(e.getProjectionMatrix()).invert();
        VIEW.set(e.getPoseStack().m_85850_().m_252922_());
        captured = true;
    }

    /**
     * Runs once per frame after the level is drawn. pt is the partial tick and is passed on to
     * every time curve in compute.
     */
    public static void afterLevel(float pt) {
        if (!wantsEffect() || failed) return;
        P p = compute(pt);
        // compute can still find nothing to draw even when wantsEffect passed. In that case the
        // chain is neither created nor run.
        if (!p.any) return;

        Minecraft mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();

        // The chain is set up once, then sized to the main target. The sampler is bound at the
        // same time, so a failure in any of these steps leaves chain null and sets failed.
        if (chain == null) {
            try {
                chain = new PostChain(mc.m_91097_(), mc.m_91098_(), main,
                        CyleTor.id("shaders/post/stand_fx.json"));
                chain.m_110025_(main.f_83915_, main.f_83916_);
                lastW = main.f_83915_;
                lastH = main.f_83916_;
                // Feed the depth snapshot to the first pass; the supplier is read every frame.
                List<PostPass> passes = ((PostChainAccessor) chain).cyletor$getPasses();
                // The lambda reads depthCopy each time it is called, so a copy that captureDepth
                // later rebuilds or resizes is picked up without binding it again. It falls back
                // to the main target's own texture while no copy exists.
                passes.get(0).m_110069_("DepthSampler", () ->
                        depthCopy != null ? depthCopy.m_83980_() : main.m_83980_(),
                        main.f_83915_, main.f_83916_);
            } catch (Exception ex) {
                CyleTor.LOG.error("Could not load stand screen effects, disabling them", ex);
                // Dropping the half-built chain here stops later frames from using it; the failed
                // flag then makes every later frame skip the effects.
                failed = true;
                chain = null;
                return;
            }
        }

        // The chain is re-sized and lastW/lastH updated only when the main target's width or
        // height differs from the stored values.
        if (main.f_83915_ != lastW || main.f_83916_ != lastH) {
            chain.m_110025_(main.f_83915_, main.f_83916_);
            lastW = main.f_83915_;
            lastH = main.f_83916_;
        }

        // No fresh depth snapshot this frame: disable the depth-sampling effects rather than
        // sample a stale texture.
        if (!captured || depthCopy == null) {
            // These two are the only effects turned off when depth is missing. Every other uniform
            // still takes the values compute produced.
            p.sphere = 0f;
            p.ink = 0f;
        }

        // The centre is expressed relative to the camera before the view matrix is applied,
        // because VIEW holds only the rotation part of the captured pose and not the camera
        // translation.
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // World-space centre, converted to view space for the shader's reconstruction.
        Vector4f c = new Vector4f((float) (p.cx - cam.f_82479_), (float) (p.cy - cam.f_82480_), (float) (p.cz - cam.f_82481_), 1f);
        // With w = 1, c now holds the view-space centre. It is sent as Center, and a copy of it is
        // projected below.
        VIEW.transform(c);
        float csx = 0.5f, csy = 0.5f;
        if (!p.screenCenter) {
            Vector4f clip = new Vector4f(c);
            PROJ.transform(clip);
            // A clip w of 0.05 or less means the centre is at or behind the camera plane. Dividing
            // by w there would flip or blow up the screen position, so a fixed off-screen point is
            // used instead.
            if (clip.w > 0.05f) {
                // Clip space is divided by w and mapped from -1..1 to 0..1. For example, x/w = 0.2
                // gives 0.2 × 0.5 + 0.5 = 0.6. The result may go slightly off screen, down to -0.5
                // or up to 1.5.
                csx = Mth.m_14036_(clip.x / clip.w * 0.5f + 0.5f, -0.5f, 1.5f);
                csy = Mth.m_14036_(clip.y / clip.w * 0.5f + 0.5f, -0.5f, 1.5f);
            } else {
                csx = 0.5f;
                csy = -0.3f; // behind the camera: off screen
            }
        }

        // Push all uniforms into the first pass.
        PostPass pass = ((PostChainAccessor) chain).cyletor$getPasses().get(0);
        // All uniforms go to the first pass only; later passes in the chain get none of these
        // values.
        EffectInstance fx = pass.m_110074_();
        // Uniforms are looked up by name every frame, so each string must match a uniform declared
        // by the first pass's shader program.
        fx.m_108960_("InvProjMat").m_5679_(INV_PROJ);
        fx.m_108960_("Center").m_5889_(c.x, c.y, c.z);
        fx.m_108960_("CenterScreen").m_7971_(csx, csy);
        fx.m_108960_("SphereRadius").m_5985_(p.radius);
        fx.m_108960_("SphereActive").m_5985_(p.sphere);
        fx.m_108960_("InsideInvert").m_5985_(p.inInv);
        fx.m_108960_("InsideDesat").m_5985_(p.inDes);
        fx.m_108960_("OutsideInvert").m_5985_(p.outInv);
        fx.m_108960_("OutsideDesat").m_5985_(p.outDes);
        fx.m_108960_("RimGlow").m_5985_(p.rim);
        fx.m_108960_("Distort").m_5985_(p.distort);
        fx.m_108960_("HueShift").m_5985_(p.hue);
        fx.m_108960_("Tint").m_5889_(p.tr, p.tg, p.tb);
        fx.m_108960_("Vignette").m_5985_(p.vignette);
        fx.m_108960_("RadialBlur").m_5985_(p.blur);
        fx.m_108960_("Chroma").m_5985_(p.chroma);
        fx.m_108960_("WhiteOut").m_5985_(p.white);
        fx.m_108960_("Ripple").m_5985_(p.ripple);
        fx.m_108960_("ShockPhase").m_5985_(p.shockPhase);
        fx.m_108960_("ShockStrength").m_5985_(p.shock);
        fx.m_108960_("InkLines").m_5985_(p.ink);
        fx.m_108960_("Grain").m_5985_(p.grain);
        fx.m_108960_("SpeedLines").m_5985_(p.speed);
        fx.m_108960_("Bloom").m_5985_(p.bloom);
        fx.m_108960_("Erase").m_5985_(p.erase);
        fx.m_108960_("Shatter").m_5985_(p.shatter);
        fx.m_108960_("EpitaphFrame").m_5985_(p.epitaph);
        fx.m_108960_("PinkGlow").m_5985_(p.pink);
        fx.m_108960_("Tape").m_5985_(p.tape);
        fx.m_108960_("RimColor").m_5889_(p.rr, p.rg, p.rb);
        fx.m_108960_("ClockDial").m_5985_(p.clock);
        fx.m_108960_("ClockHand").m_5985_(p.clockAngle);
        fx.m_108960_("ClockRadius").m_5985_(p.clockRadius);
        // Seconds since START, wrapped at 1000. This keeps the float small enough to keep
        // precision for animated noise over long sessions.
        fx.m_108960_("FxTime").m_5985_((System.nanoTime() - START) / 1_000_000_000f % 1000.0f);

        // Blending and depth testing are turned off and the texture matrix is reset before the
        // chain draws. This stops state left over from level rendering from being applied to the
        // full-screen passes.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();
        // After the chain has drawn, the main target is bound again for the rest of the frame,
        // just as captureDepth does after its copy.
        chain.m_110023_(pt);
        main.m_83947_(true);
    }

    /** Uniform state for one frame. */
    private static final class P {
        /**
         * Set by every effect section that is active. afterLevel skips the whole chain when none
         * of them set it.
         */
        boolean any;
        float radius;
        float sphere;
        float inInv, inDes, outInv, outDes, rim, distort, hue, vignette, blur, chroma, white,
                ripple, shockPhase, shock, ink, grain, speed, bloom, erase, shatter,
                epitaph, pink, tape;
        /**
         * Rim colour, dial state and dial radius keep these defaults unless the Mandom branch
         * replaces them. A tint of 1,1,1 leaves colours unchanged.
         */
        float rr = 1f, rg = 0.9f, rb = 0.62f, clock, clockAngle, clockRadius = 0.3f; // warm gold rim default
        float tr = 1f, tg = 1f, tb = 1f;
        double cx, cy, cz; // world-space sphere centre
        boolean screenCenter; // anchor radial effects at screen centre
    }

    /**
     * Cubic ease-out: the result rises quickly and flattens near 1. For example, 0.5 gives 1 −
     * 0.125 = 0.875. easeIn is the quadratic opposite, so 0.5 gives 0.25. Both limit their input
     * to 0..1 first.
     */
    private static float easeOut(float u) { u = Mth.m_14036_(u, 0f, 1f); return 1f - (1f - u) * (1f - u) * (1f - u); }
    private static float easeIn(float u) { u = Mth.m_14036_(u, 0f, 1f); return u * u; }

    /**
     * Sections run in a fixed order and build up in one P. Most intensities are merged with
     * Math.max, so the stronger effect wins. Tint, screenCenter, shockPhase and some direct
     * assignments are simply overwritten, so a later section replaces what an earlier one set.
     */
    private static P compute(float pt) {
        P p = new P();
        // The grey level used for the world outside the sphere while time is stopped. Resume
        // starts from the same value, so the colour returns without a jump.
        float stopDesat = 0.88f;
        Minecraft mc = Minecraft.m_91087_();

        // --- Active time stop: the inverted sphere around the stopper ---
        if (ClientTimeStop.active) {
            p.any = true;
            p.cx = ClientTimeStop.cx; p.cy = ClientTimeStop.cy; p.cz = ClientTimeStop.cz;
            // Re-anchor to the stopper's live position when the entity is known.
            Entity stopper = mc.f_91073_ == null ? null
                    : mc.f_91073_.m_6815_(ClientTimeStop.stopperId);
            // If the stopper entity cannot be found, the centre stays at the stored coordinates.
            // If it is found, the centre follows its interpolated position raised by 1.1 on the y
            // axis.
            if (stopper != null) {
                Vec3 sp = stopper.m_20318_(pt).m_82520_(0.0, 1.1, 0.0);
                p.cx = sp.f_82479_; p.cy = sp.f_82480_; p.cz = sp.f_82481_;
            }

            // e counts ticks since the stop began; f shifts the count so that the burst starts at
            // f = 0. The phases are: build-up while e < 14, burst for f in 0..23, collapse for f
            // in 23..38, then sustain.
            float e = ClientTimeStop.elapsed + pt;
            float f = e - 14f;
            p.tr = 0.95f; p.tg = 0.86f; p.tb = 1.10f; // time-stop tint

            if (f < 0f) {                 // Build-up
                // Example: at e = 7, u = 0.5, so ripple = 0.95, outDes = 0.0875 and vignette =
                // 0.25.
                float u = Mth.m_14036_(e / 14f, 0f, 1f);
                p.ripple = 0.4f + u * 1.1f;
                p.outDes = 0.35f * u * u;
                p.vignette = 0.5f * u;
                p.chroma = 0.003f * u * u;
            } else if (f < 23f) {         // Burst: the sphere expands to the stop radius
                // Example with a stop radius of 31.5: at f = 11.5, ex = 0.5 and easeOut gives
                // 0.875, so radius = 1.5 + 0.875 × 30 = 27.75. The sphere reaches the full radius
                // at f = 23.
                float ex = f / 23f;
                p.sphere = 1f;
                p.radius = 1.5f + easeOut(ex) * (ClientTimeStop.radius - 1.5f);
                p.inInv = 1f; p.inDes = 0.12f;
                p.hue = 0.7f * Mth.m_14031_(f * 0.35f);
                // For the first 3 ticks of the burst the outside flashes inverted, fading linearly
                // from 1 to 0. The shock ring fades over the first 8 ticks.
                p.outInv = (f < 3f) ? 1f - f / 3f : 0f;
                p.outDes = 0.3f;
                p.rim = 1.35f; p.distort = 1.2f;
                p.shock = (f < 8f) ? 1f - f / 8f : 0f;
                p.shockPhase = easeOut(f / 8f) * 1.4f;
                p.chroma = 0.012f * (1f - ex);
                p.ripple = 1.2f * (1f - ex);
                p.vignette = 0.55f;
            } else if (f < 38f) {         // The sphere collapses while ink fades in
                // u runs from 0 to 1 over 15 ticks. The radius shrinks with easeIn, so it falls
                // slowly at first and reaches 0 at f = 38, while ink and grain reach their sustain
                // values.
                float u = (f - 23f) / 15f;
                p.sphere = 1f;
                p.radius = ClientTimeStop.radius * (1f - easeIn(u));
                p.inInv = 1f; p.inDes = 0.12f;
                p.hue = 0.7f + u * 0.6f;
                p.outDes = stopDesat;
                p.rim = 1f; p.distort = 0.9f;
                p.ink = 0.75f * u;
                p.grain = 0.045f * u;
                p.vignette = 0.55f;
            } else {                      // Sustain, with a heartbeat vignette
                float left = ClientTimeStop.stopTicks - f;
                // The beat repeats every 20 ticks. It has a sharp pulse at beat 0 (heart = 1,
                // vignette 0.62) and a weaker second pulse that starts after 3.5 ticks.
                float beat = f % 20f;
                float heart = (float) (Math.exp(-beat * 0.9) + 0.6 * Math.exp(-Math.max(0f, beat - 3.5f) * 1.1) * (beat > 3.5f ? 1 : 0));
                p.outDes = stopDesat;
                p.inDes = stopDesat;
                p.ink = 0.75f;
                p.grain = 0.045f;
                p.vignette = 0.5f + 0.12f * heart;
                p.chroma = 0.0012f;
                if (left < 14f) {        // nearing the end of the stop
                    // left counts down to the end of the stop. During its last 14 ticks, s rises
                    // from 0 to 1, adding ripple and more chroma as the stop ends.
                    float s = 1f - left / 14f;
                    p.ripple = s * 1.3f;
                    p.chroma = 0.0012f + 0.008f * s * s;
                }
            }
            // Alternate palette: gold tint, no hue shift, no inside inversion, weaker outside inversion.
            if (ClientTimeStopFx.au()) {
                p.tr = 1.34f; p.tg = 1.10f; p.tb = 0.40f;
                p.hue = 0.0f;
                // Inside inversion is swapped for strong desaturation only where inversion was on,
                // so build-up and sustain keep their own inside values.
                if (p.inInv > 0f) { p.inInv = 0f; p.inDes = Math.max(p.inDes, 0.75f); }
                p.outInv *= 0.4f;
            }
        }
        // --- Resume: the sphere springs out from the resume point as the world regains colour ---
        else if (ClientTimeStop.resumeTicks >= 0) {
            p.any = true;
            // r counts ticks since time resumed. The centre uses the separate resume coordinates,
            // not the stopper's position.
            float r = ClientTimeStop.resumeTicks + pt;
            p.cx = ClientTimeStop.rx; p.cy = ClientTimeStop.ry; p.cz = ClientTimeStop.rz;
            p.sphere = 1f;
            // The sphere grows from 0 to 1.5 beyond the stop radius over 18 ticks, so it is wider
            // than the radius used while time was stopped.
            p.radius = easeOut(r / 18f) * (ClientTimeStop.radius + 1.5f);
            p.inDes = 0f;
            // The outside stays fully grey until r = 14, then regains colour over 10 ticks.
            // Example: at r = 19, easeIn(0.5) = 0.25, so outDes = 0.88 × 0.75 = 0.66.
            p.outDes = stopDesat * (1f - easeIn(Mth.m_14036_((r - 14f) / 10f, 0f, 1f)));
            p.tr = 0.95f; p.tg = 0.86f; p.tb = 1.10f;
            if (ClientTimeStopFx.lastAu) { p.tr = 1.34f; p.tg = 1.10f; p.tb = 0.40f; } // alternate palette
            // ink, grain, rim glow and distortion clear over the first second
            p.ink = 0.75f * (1f - Mth.m_14036_(r / 20f, 0f, 1f));
            p.grain = 0.04f * (1f - Mth.m_14036_(r / 20f, 0f, 1f));
            p.rim = 0.9f * (1f - Mth.m_14036_(r / 22f, 0f, 1f));
            p.distort = 1f * (1f - Mth.m_14036_(r / 22f, 0f, 1f));
            p.shock = (r < 6f) ? 1f - r / 6f : 0f;
            p.shockPhase = easeOut(r / 6f) * 1.2f;
            p.chroma = 0.008f * (1f - Mth.m_14036_(r / 10f, 0f, 1f));
            p.vignette = 0.45f * (1f - Mth.m_14036_(r / 24f, 0f, 1f));
        }

        // --- Blink: a short inverted flash, plus a centred shockwave outside a time stop ---
        if (CameraFx.blinkTicks >= 0) {
            p.any = true;
            float b = CameraFx.blinkTicks + pt;
            if (b < 2f) p.outInv = Math.max(p.outInv, 1f - b / 2f);
            p.outDes = Math.max(p.outDes, 0.8f * (1f - b / 10f));
            p.vignette = Math.max(p.vignette, 0.4f * (1f - b / 10f));
            p.chroma = Math.max(p.chroma, 0.008f * (1f - b / 10f));
            // While time is stopped, the centre stays on the sphere instead of moving to screen
            // centre, and the shock ring is left to the time-stop section.
            if (!ClientTimeStop.active) {
                p.screenCenter = true;
                p.shock = Math.max(p.shock, b < 5f ? 1f - b / 5f : 0f);
                p.shockPhase = easeOut(b / 5f) * 1.1f;
            }
        }
        // --- Acceleration: tempo-driven pulses, climaxing in a whiteout ---
        if (ClientAccel.active) {
            p.any = true;
            // The first 40 ticks of t are an opening; after that, shock pulses repeat with a
            // period set by the rate. intensity and climax scale blur, bloom, chroma, vignette and
            // the whiteout.
            p.screenCenter = !ClientTimeStop.active; // anchor the warp at screen centre
            double t = ClientAccel.time(pt);
            float in = (float) ClientAccel.intensity(pt);
            float cl = (float) ClientAccel.climax(pt);
            if (t < 40.0) {
                // Opening: a ripple that swells and settles, with a shock pulse late in it.
                float u = (float) (t / 40.0);
                p.ripple = 0.55f * Mth.m_14031_(u * 3.1415927f);
                p.chroma = 0.0025f * u;
                p.shock = (u > 0.55f && u < 0.85f) ? (1f - (u - 0.55f) / 0.3f) : 0f;
                p.shockPhase = easeOut((u - 0.55f) / 0.3f) * 1.4f;
            } else {
                // A faint shockwave per beat; the period shortens as the rate rises.
                double rate = ClientAccel.rate();
                // Example: a rate of 400 gives 24000 / 400 / 3 = 20 ticks per pulse. The period is
                // kept between 3 and 40, so a rate of 1 or less uses 40.
                float period = (float) Mth.m_14008_((24000.0 / Math.max(rate, 1.0)) / 3.0, 3.0, 40.0);
                float ph = (float) ((t % period) / period);
                p.shock = 0.14f * in * (1f - ph);
                p.shockPhase = ph * 1.5f;
                p.ripple = 0.06f * in;
            }
            p.blur = 0.008f * in + 0.03f * cl;
            p.chroma = Math.max(p.chroma, 0.0012f * in + 0.004f * cl);
            p.speed = 0.0f;
            // The vignette fades as climax rises, and bloom and whiteout take over near the peak.
            p.bloom = 0.18f * in + 0.8f * cl;
            p.outDes = Math.max(p.outDes, 0.08f * in);
            p.tr = 0.93f; p.tg = 1.0f; p.tb = 1.12f;
            p.vignette = Math.max(p.vignette, 0.15f * in * (1f - cl));
            // Whiteout rising with the climax.
            p.white = cl * cl * 0.92f;
        }
        // --- Reset afterglow: full white, then a fading bloom ---
        if (ClientAccel.resetTicks >= 0) {
            p.any = true;
            float r = ClientAccel.resetTicks + pt;
            // Fully white for 10 ticks, then fading linearly to 0 at r = 60. Example: at r = 35,
            // white = 1 − 25/50 = 0.5. Bloom fades linearly over the whole 60 ticks.
            p.white = Math.max(p.white, r < 10f ? 1f : (1f - (r - 10f) / 50f));
            p.bloom = Math.max(p.bloom, 1f - r / 60f);
        }
        // --- Over Heaven: a white flash that fades out ---
        if (CameraFx.heavenTicks >= 0) {
            p.any = true;
            float h = CameraFx.heavenTicks + pt;
            // Ramps up to full white over 6 ticks, then fades out over 54 ticks, reaching 0 at h =
            // 60.
            p.white = Math.max(p.white, h < 6f ? h / 6f : 1f - (h - 6f) / 54f);
        }
        // --- King Crimson: erase while the ultimate runs, Epitaph frame while the buff runs ---
        StandData me = ClientStandCache.local();
        if (me != null && me.type == StandType.KING_CRIMSON) {
            if (me.ultTicks > 0) {
                p.any = true;
                float left = me.ultTicks - pt;
                // ultTicks counts down. Erase fades in while the count drops from 335 to 325 and
                // fades out over the last 8 ticks. Example: left = 330 gives in = 0.5; ripple is
                // strongest at the start and gone once in reaches 1.
                float in = Mth.m_14036_((335f - left) / 10f, 0f, 1f);
                float out = Mth.m_14036_(left / 8f, 0f, 1f);
                p.erase = Math.min(in, out);
                p.chroma = Math.max(p.chroma, 0.004f * p.erase);
                p.ripple = Math.max(p.ripple, 0.5f * (1f - in));
                p.screenCenter = true;
            }
            if (me.buffTicks > 0) {
                p.any = true;
                // buffTicks also counts down. The frame fades in over the first 6 ticks below 160
                // and out over the last 10 ticks.
                p.epitaph = Math.min(1f, (me.buffTicks - pt) / 10f)
                        * Math.min(1f, (160 - me.buffTicks + pt) / 6f);
            }
        }
        // --- BTD armed: a light vignette and tint outside time stop and acceleration ---
        if (CameraFx.btdArmed > 0 && !ClientTimeStop.active && !ClientAccel.active) {
            p.any = true;
            // The vignette is merged with max, but the tint is assigned, so any later section that
            // sets a tint replaces this one.
            p.vignette = Math.max(p.vignette, 0.22f);
            p.tr = 1.03f; p.tg = 0.95f; p.tb = 1.04f;
        }
        // --- BTD strike: a centred chroma + shock burst ---
        if (CameraFx.btdFlash >= 0) {
            p.any = true;
            // k goes from 0 to 1 over 16 ticks, and the shock strength falls linearly from 1 as k
            // rises.
            float k = (CameraFx.btdFlash + pt) / 16f;
            p.screenCenter = true;
            p.shock = Math.max(p.shock, 1f - k);
            p.shockPhase = easeOut(k) * 1.3f;
            p.chroma = Math.max(p.chroma, 0.01f * (1f - k));
        }
        // --- Rewind: tinted, grainy, rippling screen with repeating shock pulses and a whiteout at the end ---
        if (CameraFx.rewindTicks >= 0) {
            p.any = true;
            float rt = CameraFx.rewindTicks + pt;
            // u is the fraction of rewindLen that has passed. The envelope k rises over the first
            // 6 ticks and falls over 8 ticks past rewindLen, so the effect ends at rewindLen + 8.
            float u = Mth.m_14036_(rt / CameraFx.rewindLen, 0f, 1f);
            float in = Mth.m_14036_(rt / 6f, 0f, 1f);
            float out = Mth.m_14036_((CameraFx.rewindLen + 8 - rt) / 8f, 0f, 1f);
            float k = Math.min(in, out);
            p.screenCenter = true;
            p.outDes = Math.max(p.outDes, 0.65f * k);
            p.tr = 1.06f; p.tg = 0.80f; p.tb = 1.12f;
            p.grain = Math.max(p.grain, 0.08f * k);
            p.ink = Math.max(p.ink, 0.35f * k);
            p.vignette = Math.max(p.vignette, 0.5f * k);
            p.ripple = Math.max(p.ripple, 0.9f * k);
            p.chroma = Math.max(p.chroma, (0.006f + 0.008f * Mth.m_14154_(Mth.m_14031_(rt * 0.9f))) * k);
            // The shock builds up over each 10-tick cycle, while shockPhase goes from 1.4 down to
            // 0, so the ring moves inward instead of outward.
            float ph = (rt % 10f) / 10f;
            p.shock = Math.max(p.shock, 0.7f * ph * k);
            p.shockPhase = (1f - ph) * 1.4f;
            // Example with rewindLen = 100 at rt = 100: u = 1 and out = 1, so white = 0.85. It
            // then fades with out over the next 8 ticks.
            if (u > 0.92f) p.white = Math.max(p.white, (u - 0.92f) / 0.08f * 0.85f * out); // arrival whiteout
        }
        // --- Mandom: a red zone with a backward-winding clock dial around the user ---
        if (CameraFx.mandomTicks >= 0) {
            p.any = true;
            float rt = CameraFx.mandomTicks + pt;
            float L = CameraFx.mandomLen;
            Entity ringo = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(CameraFx.mandomUser);
            // When L is below 30, L − 14 is below 16, so the held window below would never happen.
            // Short runs, and runs whose user entity cannot be found, get only the flat tape
            // flash.
            if (L < 30f || ringo == null) {
                // Short or unanchored: a quick red tape flash.
                float k = Math.min(Mth.m_14036_(rt / 3f, 0f, 1f), Mth.m_14036_((L + 4 - rt) / 4f, 0f, 1f));
                p.tape = Math.max(p.tape, 0.6f * k);
                p.chroma = Math.max(p.chroma, 0.008f * k);
                p.outDes = Math.max(p.outDes, 0.5f * k);
                p.tr = 1.3f; p.tg = 0.55f; p.tb = 0.55f; // warning red
                p.vignette = Math.max(p.vignette, 0.5f * k);
            } else {
                Vec3 c = ringo.m_20318_(pt).m_82520_(0.0, 1.1, 0.0);
                // screenCenter is set only when the user is the local player and the option check
                // returns true. Otherwise the zone stays on the user's position.
                if (ringo == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) p.screenCenter = true;
                // de is easeOut of du written out in full, so the hand moves quickly at first and
                // slows near the end of L.
                float du = Mth.m_14036_(rt / L, 0f, 1f), de = 1f - (1f - du) * (1f - du) * (1f - du);
                p.clock = Math.min(Mth.m_14036_(rt / 6f, 0f, 1f), Mth.m_14036_((L + 4 - rt) / 8f, 0f, 1f));
                // As de goes from 0 to 1, the hand turns from 0 to −19.477875; the negative sign
                // makes it wind backward.
                p.clockAngle = -de * 19.477875f; // the hand winds backward
                p.clockRadius = 0.26f + 0.06f * easeOut(Mth.m_14036_(rt / 10f, 0f, 1f)); // dial grows at the start
                p.cx = c.f_82479_; p.cy = c.f_82480_; p.cz = c.f_82481_;
                // Red tint and rim.
                p.tr = 1.55f; p.tg = 0.38f; p.tb = 0.42f;
                p.rr = 1f; p.rg = 0.22f; p.rb = 0.28f;
                if (rt < 4f) { // the opening flash
                    p.outInv = 1f - rt / 4f;
                    p.shock = 1f - rt / 4f;
                    p.shockPhase = easeOut(rt / 4f) * 1.2f;
                    p.chroma = 0.012f;
                }
                if (rt >= 2f && rt < 16f) { // the zone sweeps out
                    float u = (rt - 2f) / 14f;
                    p.sphere = 1f;
                    // Example: at rt = 9, u = 0.5, so radius = 1.5 + 0.875 × 92 = 82. At u = 1 it
                    // reaches 93.5, the radius used while the zone is held.
                    p.radius = 1.5f + easeOut(u) * 92f;
                    p.inDes = 0.88f;
                    p.inInv = u < 0.25f ? (1f - u / 0.25f) : 0f;
                    p.hue = 2.6f;
                    p.rim = 1.4f;
                    p.distort = 1.2f;
                    p.chroma = Math.max(p.chroma, 0.01f * (1f - u));
                    p.vignette = 0.55f;
                } else if (rt >= 16f && rt < L - 14f) { // held
                    float f = rt - 16f;
                    p.sphere = 1f;
                    // Held at the radius the sweep ended on. Shock pulses repeat every 9 ticks
                    // and, as in rewind, move inward.
                    p.radius = 93.5f;
                    p.inDes = 0.88f; p.outDes = 0.88f;
                    p.ink = 0.6f; p.grain = 0.05f;
                    p.rim = 0.6f;
                    float ph = (f % 9f) / 9f; // periodic shock pulse
                    p.shock = 0.55f; p.shockPhase = (1f - ph) * 1.4f;
                    p.ripple = 0.8f;
                    p.tape = 0.22f;
                    p.chroma = 0.003f + 0.004f * Mth.m_14154_(Mth.m_14031_(f * 0.7f));
                    p.vignette = 0.5f + 0.1f * Mth.m_14031_(f * 0.5f);
                } else if (rt >= L - 14f && rt < L) { // collapse back
                    float u = (rt - (L - 14f)) / 14f;
                    p.sphere = 1f;
                    // The radius shrinks from 93.5 to 0 with easeIn over the last 14 ticks, and
                    // outside desaturation is turned off during the collapse.
                    p.radius = 93.5f * (1f - easeIn(u));
                    p.inDes = 0.88f;
                    p.outDes = 0f;
                    p.ink = 0.6f * (1f - u);
                    p.rim = 1.2f;
                    p.distort = 1f;
                    p.vignette = 0.5f * (1f - u);
                }
                // White flash around the end, decaying over 6 ticks either side.
                if (rt >= L - 2f)
                    p.white = Math.max(p.white, Math.max(0f, 1f - Math.abs(rt - L) / 6f) * 0.85f);
            }
        }
        // --- Cutscene kind 7: timed colour grading, flashes and bloom ---
        if (CutsceneCamera.kind() == 7) {
            // t is the cutscene time. The windows below may overlap, and later ones overwrite the
            // tint and several direct assignments of earlier ones.
            float t = CutsceneCamera.time(pt);
            p.any = true;
            p.vignette = Math.max(p.vignette, 0.35f);
            if (t < 60f) { p.ink = 0.55f; p.grain = 0.04f; p.outDes = 0.3f; p.tr = 1.05f; p.tg = 0.98f; p.tb = 0.9f; }
            if (t >= 40f && t < 50f) { // red pulse peaking at 45
                float k = 1f - Math.abs(t - 45f) / 5f;
                p.outDes = Math.max(p.outDes, 0.7f * k); p.tr = 1.5f; p.tg = 0.55f; p.tb = 0.5f;
                p.chroma = Math.max(p.chroma, 0.01f * k); p.blur = Math.max(p.blur, 0.4f * k);
            }
            // From 180 to 194 the white flash overlaps this window and the next one. It peaks at
            // 0.55 at t = 187.
            if (t >= 152f && t < 190f) { p.outDes = 0.82f; p.tr = 1.3f; p.tg = 1.02f; p.tb = 0.68f; p.speed = 0.15f; p.grain = 0.05f; }
            if (t >= 180f && t < 194f) p.white = Math.max(p.white, 0.55f * (1f - Math.abs(t - 187f) / 7f));
            if (t >= 190f && t < 232f) { p.vignette = 0.9f; p.outDes = 0.7f; p.tr = 0.72f; p.tg = 0.56f; p.tb = 0.42f; p.grain = 0.06f; }
            if (t >= 249f && t < 263f) { // white bloom fading out
                float k = 1f - (t - 249f) / 14f; p.white = Math.max(p.white, 0.7f * k); p.bloom = Math.max(p.bloom, 1.2f * k);
            }
            if (t >= 309f && t < 321f) p.white = Math.max(p.white, 0.85f * (1f - (t - 309f) / 12f));
        }

        // --- Love Train: pink glow for the D4C user and players within 16 blocks ---
        float pink = loveTrainGlow(pt);
        if (pink > 0f) {
            p.any = true;
            p.pink = pink;
        }

        // --- Shatter: fades out over 26 ticks ---
        if (CameraFx.shatterTicks >= 0) {
            p.any = true;
            // Falls linearly from 1 to 0 over 26 ticks.
            p.shatter = 1f - (CameraFx.shatterTicks + pt) / 26f;
        }

        // --- Skip: centred chroma split, shockwave and a brief erase ---
        if (CameraFx.skipTicks >= 0) {
            p.any = true;
            float k = CameraFx.skipTicks + pt;
            p.screenCenter = true;
            p.chroma = Math.max(p.chroma, 0.012f * (1f - k / 10f));
            p.shock = Math.max(p.shock, k < 5f ? 1f - k / 5f : 0f);
            p.shockPhase = easeOut(k / 5f) * 1.2f;
            // A brief erase starting at 0.6 and gone after 4 ticks. It is merged with max, so King
            // Crimson's erase is kept if it is stronger.
            p.erase = Math.max(p.erase, 0.6f * Math.max(0f, 1f - k / 4f));
        }

        // Several sections combine white values and a cutscene flash can add to them, so the value
        // is limited to 0..1 before it reaches the shader.
        p.white = Mth.m_14036_(p.white, 0f, 1f);
        return p;
    }

    /** Is a King Crimson ultimate/buff or a Love Train glow active? */
    private static boolean standStateFx() {
        // Must match the King Crimson and Love Train conditions in compute, so that wantsEffect
        // lets those frames through.
        StandData me = ClientStandCache.local();
        if (me != null && me.type == StandType.KING_CRIMSON
                && (me.ultTicks > 0 || me.buffTicks > 0)) return true;
        // pt is 0 here because only a result above zero matters. With pt = 0, the fade term is
        // positive whenever some D4C ultTicks is positive.
        return loveTrainGlow(0f) > 0f;
    }

    /** Pink glow 0..1: 1 for the D4C user, up to 0.6 for others, fading to 0 at 16 blocks. */
    private static float loveTrainGlow(float pt) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return 0f;
        // The strongest glow over all players is used, so the result does not add up across
        // several D4C users.
        float best = 0f;
        for (AbstractClientPlayer pl : mc.f_91073_.m_6907_()) {
            StandData d = ClientStandCache.get(pl.m_19879_());
            if (d == null || d.type != StandType.D4C || d.ultTicks <= 0) continue;
            // The glow fades out over the last 20 ticks of the ultimate. Example: ultTicks = 10
            // gives fade = 0.5.
            float fade = Math.min(1f, d.ultTicks / 20f);
            double dist = pl.m_20270_(mc.f_91074_);
            // The user always gets 1. Others get 0.6 at zero distance, falling linearly to 0 at 16
            // blocks. Example: at 8 blocks with fade 1, s = 0.5 × 0.6 = 0.3.
            float s = (pl == mc.f_91074_) ? 1f : (float) Math.max(0, 1 - dist / 16.0) * 0.6f;
            best = Math.max(best, s * fade);
        }
        return best;
    }
}
