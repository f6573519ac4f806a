/*
 * Mirrors the acceleration state that start and stop set. tick runs once per client tick: it
 * counts elapsed ticks and schedules the clock and wind sounds. frame runs once per render frame:
 * it turns real time into game ticks at the current rate and pushes the level time forward. The
 * rate and intensity curves come from AccelMath.
 */
package com.cyletor.client;

import com.cyletor.client.fx.CameraFx;
import com.cyletor.mih.AccelMath;
import com.cyletor.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Client mirror of Made in Heaven's acceleration. While active, the client itself
 * runs the day-night cycle at the current accelerated rate, plays the clock and
 * wind sounds, and drives the camera tremble.
 */
public final class ClientAccel {

    public static boolean active;
    public static int userId = -1;
    public static int elapsed;
    public static int duration;
    public static double cloudOffset;

    // time clock
    private static double dayAccum;
    private static long lastNanos;
    private static double clockAccum;
    private static int windCooldown;

    // ticks since a reset ended the acceleration, -1 when idle
    public static int resetTicks = -1;

    static void start(int user, int el, int dur) {
        // Only a start that follows an inactive state resets the clocks. Repeated starts while
        // already running therefore update elapsed and duration without losing accumulated
        // fractions.
        boolean fresh = !active;
        active = true;
        userId = user;
        elapsed = el;
        duration = dur;
        if (fresh) {
            lastNanos = System.nanoTime();
            dayAccum = 0;
            clockAccum = 0;
        }
    }

    static void stop(boolean reset) {
        active = false;
        userId = -1;
        if (reset) {
            // tick counts this up, and when it passes 60 it returns to -1, so the reset window
            // lasts 60 ticks.
            resetTicks = 0;
            CameraFx.heavenFlash();
        }
    }

    /** Tremble strength (0..1) for the accelerating player, 0 otherwise. */
    public static float tremble(int entityId, float pt) {
        if (!active || entityId != userId) return 0;
        double t = elapsed + pt;
        // The strength ramps linearly over the first 6 ticks, so at t = 3 it is 0.5. From t = 50
        // on, it holds at 0.75.
        double up = Math.min(1.0, t / 6.0);
        double intro = t < 50 ? 1.0 : 0.75; // eases off after the intro
        return (float) (up * intro);
    }

    /**
     * Per-tick body shiver: the side alternates every tick and the magnitude
     * varies by a hash of the tick, scaled by the tremble strength.
     */
    public static double shiver(int entityId, float pt) {
        float t = tremble(entityId, pt);
        if (t <= 0) return 0;
        int k = elapsed;
        // The multiply wraps on overflow. The low 10 bits of the hashed tick then pick a magnitude
        // between 0.55 and 1.0.
        int h = k * -1640531535;
        h ^= h >>> 15;
        double mag = 0.55 + 0.45 * ((h & 1023) / 1023.0);
        double side = (k & 1) == 0 ? 1.0 : -1.0;
        return side * mag * 0.075 * t;
    }

    public static double time(float pt) {
        return elapsed + pt;
    }

    public static double rate() {
        return active ? AccelMath.rate(elapsed, duration) : 1.0;
    }

    public static double intensity(float pt) {
        return active ? AccelMath.intensity(elapsed + pt, duration) : 0.0;
    }

    public static double climax(float pt) {
        return active ? AccelMath.climax(elapsed + pt, duration) : 0.0;
    }

    public static void tick() {
        if (resetTicks >= 0 && ++resetTicks > 60) resetTicks = -1;
        if (!active) {
            // Once inactive, the offset decays each tick: 100 becomes 90, then 81.
            cloudOffset *= 0.9;
            return;
        }
        elapsed++;
        double r = rate();

        // This is the number of clock sounds per tick, capped at 8. At rate 1 it is about 0.087,
        // roughly one click every 12 ticks. At most one sound plays per tick.
        double freq = Math.min(8.0, 0.08 + r / 140.0);
        clockAccum += freq;
        if (clockAccum >= 1.0) {
            clockAccum -= 1.0;
            float pitch = (float) Math.min(2.0, 0.8 + r / 1800.0);
            ClientPackets.playLocal(ModSounds.MIH_CLOCK.get(), 0.7F, pitch);
        }
        windCooldown--;
        // windCooldown starts at 0, so the first gust plays once elapsed passes 40, then every 60
        // ticks.
        if (windCooldown <= 0 && elapsed > 40) {
            windCooldown = 60;
            ClientPackets.playLocal(ModSounds.MIH_WIND.get(),
                    (float) (0.3 + intensity(0) * 0.7), (float) (0.8 + intensity(0) * 0.5));
        }
    }

    /** Render frame: advance the day time by the accelerated rate scaled to the real frame time. */
    public static void frame() {
        long now = System.nanoTime();
        // Real time since the previous frame, counted in 50 ms ticks. lastNanos updates even while
        // inactive, so the first active frame does not see a stale gap.
        double dt = (now - lastNanos) / 50_000_000.0;
        lastNanos = now;
        if (!active) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        dt = Math.min(dt, 3.0); // hitch guard

        double r = rate();
        // Fractional ticks carry over. At rate 20 and 60 fps, dt is about 0.33, adding 6.67, so 6
        // ticks apply now and 0.67 waits.
        dayAccum += r * dt;
        long whole = (long) dayAccum;
        dayAccum -= whole;
        if (whole != 0) {
            mc.f_91073_.m_104746_(mc.f_91073_.m_46468_() + whole);
        }
        // clouds race
        cloudOffset += Math.min(r, 600.0) * 0.6 * dt;
    }

    /** Extra texture ticks so animated textures speed up with the rate. */
    public static void extraTextureTicks(TextureManager tm) {
        if (!active || texReentry) return;
        // Extra ticks per call, capped at 7. At rate 1 this adds none; at rate 121 it adds two.
        texAccum += Math.min(7.0, (rate() - 1.0) / 60.0);
        int n = (int) texAccum;
        if (n <= 0) return;
        texAccum -= n;
        // Any nested call made during the loop returns at once, so extra ticks cannot trigger more
        // extra ticks.
        texReentry = true;
        try {
            for (int i = 0; i < n; i++) tm.m_7673_();
        } finally {
            texReentry = false;
        }
    }

    private static boolean texReentry;
    private static double texAccum;

    private ClientAccel() { }
}
