package com.cyletor.client;

/**
 * Single mutable bag of the state the client knows about its own player: which
 * stand it has, its cooldowns, and whether it is currently controlling a body.
 * The renderer and HUD only read it.
 */
public final class ClientData {

    /** 0 = no stand, otherwise {@code ordinal + 1}. */
    public static int stand = 0;
    /** Hamon practitioner (independent of owning a stand). */
    public static boolean hamon = false;
    /** Is a vampire. */
    public static boolean vampire = false;
    /** True while the local player's camera is on a controlled body. */
    public static boolean controlling = false;

    /**
     * Indexed by ability slot 0..3. update reads four entries from remainingTicks, so that array
     * needs at least four.
     */
    private static final long[] COOLDOWN_END_MS = new long[4];
    private static long hamonEndMs = 0L;

    /** 0 none, 1 caster, otherwise frozen victim; drives the time-stop overlay. */
    public static int timeStopRole = 0;
    public static long timeStopStartMs = 0L;
    public static long timeStopEndMs = 0L;

    private ClientData() {}

    /**
     * Applies a full snapshot. {@code remainingTicks} are converted to absolute
     * client-clock times.
     */
    public static void update(int newStand, boolean newHamon, int[] remainingTicks, int hamonTicks, boolean newVampire) {
        stand = newStand;
        hamon = newHamon;
        vampire = newVampire;
        long now = System.currentTimeMillis();
        // 50 ms per tick, so 40 ticks left gives now + 2000.
        for (int i = 0; i < 4; i++) COOLDOWN_END_MS[i] = now + remainingTicks[i] * 50L;
        hamonEndMs = now + hamonTicks * 50L;
    }

    /** Starts the local time-stop visual for the given role. */
    public static void setTimeStop(int role, int ticks) {
        timeStopRole = role;
        timeStopStartMs = System.currentTimeMillis();
        timeStopEndMs = timeStopStartMs + ticks * 50L;
    }

    public static boolean qualified() { return stand > 0 || hamon || vampire; }

    /** Remaining cooldown for an ability slot, in seconds (0 when ready). */
    public static double remainingSeconds(int slot) {
        // Floating division keeps tenths (1500 ms gives 1.5). An end time already past gives 0.
        return Math.max(0, (COOLDOWN_END_MS[slot] - System.currentTimeMillis()) / 1000.0);
    }

    public static int hamonSeconds() {
        // Integer division truncates, so 1999 ms left shows as 1.
        return (int) Math.max(0, (hamonEndMs - System.currentTimeMillis()) / 1000);
    }
}
