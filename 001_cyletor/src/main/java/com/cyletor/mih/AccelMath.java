/*
 * Maps a tick count within a session to a rate multiplier, an intensity and a climax factor, all
 * as pure functions sharing the INTRO and CLIMAX boundaries. The three phases of rate join without
 * jumps: it is 4 at tick INTRO, 1104 at duration minus CLIMAX and 5304 once the climax finishes.
 */
package com.cyletor.mih;

/**
 * Pure math of Made in Heaven's universal acceleration curve. Times are in
 * ticks; D is the session duration.
 *   0 .. INTRO            : gentle ramp (rate 1 → 4)
 *   INTRO .. D-CLIMAX     : power-curve climb (rate 4 → 1104)
 *   D-CLIMAX .. D         : quadratic climax (rate 1104 → 5304)
 */
public final class AccelMath {
    public static final int INTRO = 40;   // 2 s gentle ramp
    public static final int CLIMAX = 70;  // 3.5 s climax

    private AccelMath() {}

    /** Accelerated rate multiplier at tick t of a session lasting duration ticks. */
    public static double rate(double t, int duration) {
        if (t < INTRO) {
            return 1.0 + 3.0 * (t / INTRO);
        }
        double accelEnd = duration - CLIMAX;
        if (t < accelEnd) {
            // u runs from 0 to 1 across the climb, and the exponent 2.3 keeps the early part slow;
            // for example, u = 0.5 gives about 4 + 1100 × 0.203 ≈ 227.
            double u = (t - INTRO) / (accelEnd - INTRO);
            return 4.0 + 1100.0 * Math.pow(u, 2.3);
        }
        // v is clamped at 1, so past the duration the rate stays at 5304.
        double v = Math.min(1.0, (t - accelEnd) / (double) CLIMAX);
        return 1104.0 + 4200.0 * v * v;
    }

    /** 0..1 intensity: 0 during the intro, rising linearly to 1 at the climax. */
    public static double intensity(double t, int duration) {
        if (t < INTRO) {
            return 0.0;
        }
        double accelEnd = duration - CLIMAX;
        if (t >= accelEnd) {
            return 1.0;
        }
        return (t - INTRO) / (accelEnd - INTRO);
    }

    /** 0..1 climax factor (only in the last CLIMAX ticks). */
    public static double climax(double t, int duration) {
        double accelEnd = duration - CLIMAX;
        if (t < accelEnd) {
            return 0.0;
        }
        return Math.min(1.0, (t - accelEnd) / (double) CLIMAX);
    }
}
