// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.util;

public class Mth {
    private static final float[] SIN = new float[65536];

    static {
        for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
    }

    private Mth() {
    }

    // sin (table, as the game does)
    public static float m_14031_(float f) {
        return SIN[(int) (f * 10430.378F) & 65535];
    }

    // cos
    public static float m_14089_(float f) {
        return SIN[(int) (f * 10430.378F + 16384.0F) & 65535];
    }

    // floor
    public static int m_14107_(double d) {
        int i = (int) d;
        return d < i ? i - 1 : i;
    }

    // abs
    public static float m_14154_(float f) {
        return Math.abs(f);
    }

    // clamp
    public static int m_14045_(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    // clamp
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    // clamp
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    // lerp
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    // lerp
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    // rotLerp: lerp along the shorter way round, degrees
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    // wrapDegrees: into [-180, 180)
    public static float m_14177_(float f) {
        float r = f % 360.0F;
        if (r >= 180.0F) r -= 360.0F;
        if (r < -180.0F) r += 360.0F;
        return r;
    }

    // approach: moves value toward limit by at most step
    public static float m_14121_(float value, float limit, float step) {
        step = Math.abs(step);
        return value < limit ? m_14036_(value + step, value, limit) : m_14036_(value - step, limit, value);
    }

    // atan2
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    // nextInt(random, min, max), both ends included
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : random.m_188503_(max - min + 1) + min;
    }
}
