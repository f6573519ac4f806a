/*
 * Plays the local sound and camera beats of a time stop around the state held in ClientTimeStop.
 * onStart and onResume run at the edges of a stop, while tick runs every client tick, advancing
 * the resume timer and elapsed counter and, during the frozen phase, holding the day time and
 * scheduling the ticking and resume sounds. Whether the stopper's stand is The World AU changes
 * which lines play and when.
 */
package com.cyletor.client;

import com.cyletor.client.fx.CameraFx;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.ClientTimeStop;
import com.cyletor.timestop.TimeStopManager;

import net.minecraft.client.Minecraft;

/** Local time-stop presentation: stop and resume sounds, camera shakes, the held sky
 *  and the ticking heard while time is frozen. */
public final class ClientTimeStopFx {

    private static long frozenDayTime = -1L;
    private static final int SOUND_LEAD = 1;
    public static final int EXPAND = 23;
    public static final int COLLAPSE = 15;
    public static boolean lastAu;

    public static boolean au() {
        // AU is decided from the cached stand of ClientTimeStop.stopperId; with no data for that
        // id it reports false.
        StandData d = ClientStandCache.get(ClientTimeStop.stopperId);
        return d != null && d.type == StandType.THE_WORLD_AU;
    }

    static void onStart(int elapsed) {
        // The AU stop line plays only when the start is seen early enough.
        if (au() && elapsed <= -16) {
            ClientPackets.playLocal(ModSounds.TWAU_TIME_STOP.get(), 1f, 1f);
        }
        // Both resets make the next frozen phase capture a fresh day time and cancel any resume
        // timer still running.
        frozenDayTime = -1L;
        ClientTimeStop.resumeTicks = -1;
    }

    /** Elapsed jumped from {@code from} to {@code to}: the beats tick would have played in between. */
    static void catchUp(int from, int to) {
        Minecraft mc = Minecraft.m_91087_();
        if (!ClientTimeStop.active || mc.f_91073_ == null) { return; }
        lastAu = au();
        for (int e = from + 1; e <= to; e++) { beat(mc, e); }
    }

    /**
     * Starts the local resume beat when time flows again: the resume timer, the resume
     * position taken from the current one, and a camera shake.
     */
    static void onResume(boolean wasFrozen) {
        if (wasFrozen) {
            // From 0, tick counts it up and returns it to -1 once it passes 24, so the resume beat
            // lasts 25 ticks.
            ClientTimeStop.resumeTicks = 0;
            ClientTimeStop.rx = ClientTimeStop.cx;
            ClientTimeStop.ry = ClientTimeStop.cy;
            ClientTimeStop.rz = ClientTimeStop.cz;
            CameraFx.shake(0.8f);
        }
        frozenDayTime = -1L;
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (ClientTimeStop.resumeTicks >= 0) {
            ClientTimeStop.resumeTicks++;
            if (ClientTimeStop.resumeTicks > 24) {
                ClientTimeStop.resumeTicks = -1;
            }
        }
        if (!ClientTimeStop.active || mc.f_91073_ == null) { return; }
        // lastAu is refreshed only while a stop is active, so after one ends it keeps that stop's
        // value.
        lastAu = au();
        ClientTimeStop.elapsed++;
        beat(mc, ClientTimeStop.elapsed);
    }

    /** The sounds, shake and held sky of the tick whose elapsed count is e. */
    private static void beat(Minecraft mc, int e) {
        // The stop line plays one tick before the shake.
        if (e == TimeStopManager.WINDUP - 1 && !au()) {
            ClientPackets.playLocal(ModSounds.TW_TIME_STOP.get(), 1f, 1f);
        }
        if (e == TimeStopManager.WINDUP) {
            CameraFx.shake(1.2f);
        }
        int f = e - TimeStopManager.WINDUP;
        if (f >= 0 && f < ClientTimeStop.stopTicks) {
            // Hold the sky at the time of day the freeze began.
            if (frozenDayTime < 0) { frozenDayTime = mc.f_91073_.m_46468_(); }
            mc.f_91073_.m_104746_(frozenDayTime);
            // The ticking stops a little before the resume sound, which plays resumeLead ticks
            // before the stop ends.
            boolean isAu = au();
            int resumeLead = isAu ? 26 : 52;
            // For a non-AU stop of 200 ticks resumeLead is 52, ticks play at f = 10, 20, up to 140
            // (under 144) alternating pitch 1 and 0.84, and the resume sound plays at f = 148.
            if (f > 0 && f % 10 == 0 && f < ClientTimeStop.stopTicks - resumeLead - 4) {
                boolean tock = (f / 10) % 2 == 0;
                ClientPackets.playLocal(ModSounds.TIMESTOP_TICK.get(), 0.3f, tock ? 0.84f : 1f);
            }
            if (f == ClientTimeStop.stopTicks - resumeLead) {
                ClientPackets.playLocal(
                        au() ? ModSounds.TWAU_TIME_RESUME.get()
                                : ModSounds.TIMESTOP_RESUME.get(), 1f, 1f);
            }
        }
    }

    private ClientTimeStopFx() { }
}
