/*
 * Keeps client-side camera effect state in static fields: a decaying shake amount plus a set of
 * per-effect tick counters. Trigger methods start a counter at 0 or set a count. tick() advances
 * every counter once per client tick. angles() and fov() read that state inside viewport events to
 * jitter the view angles and scale the field of view. A counter of -1 means idle, and an effect
 * only ends if tick() keeps running.
 */
package com.cyletor.client.fx;

import com.cyletor.JojoConfig;
import com.cyletor.client.ClientAccel;
import com.cyletor.timestop.ClientTimeStop;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraftforge.client.event.ViewportEvent;

/**
 * Client-only camera FX driver: screen shake, FOV pulses and tick counters for
 * short-lived screen effects.
 */
public final class CameraFx {

    /**
     * shakePrev holds the value from before the latest tick(), so angles() can blend between the
     * two by partial tick.
     */
    private static float shake, shakePrev;
    private static final Random RND = new Random();

    /** &gt;=0: ticks into the brief blink FOV pop. */
    public static int blinkTicks = -1;
    /** &gt;=0: ticks into the heaven flash. */
    public static int heavenTicks = -1;
    /** &gt;=0: ticks remaining of the blood overlay. */
    public static int bloodTicks = -1;
    /**
     * Starting length of the current blood countdown; blood() never lets it drop below 1.
     */
    public static int bloodTotal = 1;
    /** &gt;=0: ticks into the shatter frame. */
    public static int shatterTicks = -1;
    /** &gt;=0: ticks into the time-skip frame. */
    public static int skipTicks = -1;
    /** &gt;0: ticks left of the armed state. */
    public static int btdArmed = 0;
    /** &gt;=0: ticks into the flash. */
    public static int btdFlash = -1;
    /** &gt;=0: ticks into the rewind scene. */
    public static int rewindTicks = -1;
    /**
     * tick() keeps the rewind counter alive for 8 ticks past this length.
     */
    public static int rewindLen = 70;
    /** &gt;=0: ticks into the mandom frame. */
    public static int mandomTicks = -1;
    /**
     * As with rewindLen, the mandom counter runs 8 ticks past this length before resetting to -1.
     */
    public static int mandomLen = 62;
    /** Entity id of the mandom user (-1 = none). */
    public static int mandomUser = -1;

    public static void blood(int ticks) {
        bloodTicks = ticks;
        // A zero or negative count still stores 1 here, while bloodTicks keeps the raw value; a
        // negative value means the overlay is already idle.
        bloodTotal = Math.max(1, ticks);
    }

    public static void shatter() {
        shatterTicks = 0;
        shake(1.2F);
    }

    public static void timeSkip() {
        skipTicks = 0;
    }

    public static void shake(float power) {
        if (!JojoConfig.SCREEN_SHAKE.get()) return;
        // Shake accumulates and is capped at 3, so 2.5 + 1.2 gives 3.0. With the config off, calls
        // are ignored, but any existing shake still decays in tick().
        shake = Math.min(3.0F, shake + power);
    }

    public static void blink() {
        blinkTicks = 0;
    }

    public static void heavenFlash() {
        heavenTicks = 0;
    }

    public static void tick() {
        shakePrev = shake;
        // Shake decays by 18% per tick, so 1.2 becomes 0.984, then 0.807. Snapping it to 0 below
        // 0.01 lets angles() return early instead of jittering forever by tiny amounts.
        shake *= 0.82F;
        if (shake < 0.01F) shake = 0F;
        // Each counter is incremented before the compare, so blink holds the values 0 to 10 and
        // resets to -1 on the eleventh tick.
        if (blinkTicks >= 0 && ++blinkTicks > 10) blinkTicks = -1;
        if (heavenTicks >= 0 && ++heavenTicks > 60) heavenTicks = -1;
        // Blood counts down instead of up and stops once it passes 0 to -1.
        if (bloodTicks >= 0) bloodTicks--;
        if (shatterTicks >= 0 && ++shatterTicks > 26) shatterTicks = -1;
        if (skipTicks >= 0 && ++skipTicks > 10) skipTicks = -1;
        // btdArmed idles at 0, not -1, and just counts down.
        if (btdArmed > 0) btdArmed--;
        if (btdFlash >= 0 && ++btdFlash > 16) btdFlash = -1;
        if (rewindTicks >= 0 && ++rewindTicks > rewindLen + 8) rewindTicks = -1;
        if (mandomTicks >= 0 && ++mandomTicks > mandomLen + 8) mandomTicks = -1;
    }

    public static void angles(ViewportEvent.ComputeCameraAngles e) {
        float s = Mth.m_14179_((float) e.getPartialTick(), shakePrev, shake);
        if (s <= 0) return;
        // For example, s = 1.2 gives amp 2.64, so yaw and pitch move by up to ±1.32 degrees and
        // roll by up to ±0.79. A new random offset is drawn every frame.
        float amp = s * 2.2F;
        e.setYaw(e.getYaw() + (RND.nextFloat() - 0.5F) * amp);
        e.setPitch(e.getPitch() + (RND.nextFloat() - 0.5F) * amp);
        e.setRoll(e.getRoll() + (RND.nextFloat() - 0.5F) * amp * 0.6F);
    }

    public static void fov(ViewportEvent.ComputeFov e) {
        double fov = e.getFOV();
        float pt = (float) e.getPartialTick();
        // The time-stop pulse covers frozenTicks from -2 to 13. u = (f + pt + 2) / 16 runs 0 to 1
        // over those 16 ticks, and the sine hump widens the FOV by up to 18% at f = 6.
        if (ClientTimeStop.active && ClientTimeStop.elapsed >= 12) {
            int f = ClientTimeStop.frozenTicks();
            if (f >= -2 && f < 14) {
                float u = Mth.m_14036_((f + pt + 2F) / 16F, 0F, 1F);
                fov *= 1D + 0.18D * Math.sin(u * Math.PI);
            }
        }
        if (ClientAccel.active) {
            // The factors multiply, so the time-stop, acceleration and blink effects stack on top
            // of each other.
            fov *= 1D + 0.07D * ClientAccel.intensity(pt) + 0.08D * ClientAccel.climax(pt);
        }
        if (blinkTicks >= 0) {
            // The blink narrows the FOV, by up to 12% at blinkTicks 5, and returns to normal by
            // tick 10.
            fov *= 1D - 0.12D * Math.sin(Mth.m_14036_((blinkTicks + pt) / 10F, 0F, 1F) * Math.PI);
        }
        e.setFOV(fov);
    }

    private CameraFx() {}
}
