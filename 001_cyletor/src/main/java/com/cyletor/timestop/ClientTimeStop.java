/*
 * Keeps the client's copy of the current time stop in static fields and answers whether the local
 * viewer or a given entity is frozen. insideArea is a sphere test around the synced centre,
 * frozenPhase is a tick window on elapsed, and isFrozen combines the two with the IMMUNE set.
 * clear resets the stop itself but leaves the local player and resume fields as they are.
 */
package com.cyletor.timestop;

import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.RoadRollerEntity;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side mirror of the active Time Stop, filled from
 * {@code S2CTimeStopSync}. The frozen test mirrors
 * {@link TimeStopManager#isFrozen} on the client.
 */
public final class ClientTimeStop {

    public static boolean active;
    public static int stopperId = -1;
    public static double cx;
    public static double cy;
    public static double cz;
    /** Radius of the stopped area (mirrors the server). */
    public static float radius = 40f;
    /** Ticks since the stop began, as last synced. */
    public static int elapsed;
    /** Length of the frozen phase in ticks. */
    public static int stopTicks;
    // Local player's id and position, used by the viewer test.
    public static int localId = -1;
    public static double localX, localY, localZ;

    /** Resume countdown (-1 = none) and where it happens. */
    public static int resumeTicks = -1;
    public static double rx, ry, rz;

    /**
     * Entity ids excused from freezing, as sent in the sync; the server fills it with the stopper
     * and the users whose time in stopped time has not run out.
     */
    public static final IntOpenHashSet IMMUNE = new IntOpenHashSet();

    private ClientTimeStop() {}

    public static boolean insideArea(double x, double y, double z) {
        double dx = x - cx, dy = y - cy, dz = z - cz;
        // Compares squared distances, so no square root is taken, and a point exactly on the
        // sphere counts as inside. With radius 40 the limit is 1600, so an offset of (30, 0, 30)
        // gives 1800 and is outside.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * The viewer is locked iff they are INSIDE the stopped area and are
     * not the stopper nor immune. Outside the area you are never frozen.
     */
    public static boolean viewerFrozen() {
        // While localId is still -1 the viewer is never frozen. The test point sits 0.9 above the
        // stored local position.
        return localId != -1
                && localId != stopperId
                && !IMMUNE.contains(localId)
                && insideArea(localX, localY + 0.9, localZ);
    }

    public static boolean frozenPhase() {
        // The window is half-open: with WINDUP 14 and stopTicks 100, elapsed 14 through 113 is
        // frozen and 114 is not.
        return active && elapsed >= TimeStopManager.WINDUP
                && elapsed < TimeStopManager.WINDUP + stopTicks;
    }

    /** Frozen ticks elapsed. */
    public static int frozenTicks() {
        return elapsed - TimeStopManager.WINDUP;
    }

    /**
     * Client frozen test, mirroring {@link TimeStopManager#isFrozen}.
     * While the viewer is frozen, every entity of the client world counts
     * as frozen. If {@code applyTicks} is true, the previous position and
     * rotation are also reset to the current ones so a frozen entity does
     * not interpolate.
     */
    public static boolean isFrozen(Entity e, boolean applyTicks) {
        if (!frozenPhase()) return false;
        int id = e.m_19879_();
        // When the viewer is frozen and the entity belongs to a client world, the area, immunity,
        // knife and passenger checks are all skipped, so every entity the viewer sees stands
        // still.
        boolean blind = viewerFrozen() && e.m_9236_().f_46443_;
        if (!blind) {
            // Mirror of server isFrozen(): only entities inside the
            // stopped area freeze, so the client matches the server.
            if (!insideArea(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_()))
                return false;
            if (id == stopperId || IMMUNE.contains(id)) return false;
            if (e instanceof RoadRollerEntity) return false;
            // A knife freezes only once its stop budget is spent; this only reads the budget and
            // never spends it.
            if (e instanceof KnifeEntity k) return k.getStopBudget() <= 0;
            // Carrying an immune passenger keeps the vehicle moving.
            for (Entity p : e.m_20197_()) {
                // Only ids in the synced IMMUNE set count here, not the stand type of the
                // passenger.
                if (IMMUNE.contains(p.m_19879_())) return false;
            }
        }
        if (applyTicks) {
            e.f_19854_ = e.m_20185_(); e.f_19855_ = e.m_20186_(); e.f_19856_ = e.m_20189_();
            e.f_19790_ = e.m_20185_(); e.f_19791_ = e.m_20186_(); e.f_19792_ = e.m_20189_();
            e.f_19859_ = e.m_146908_(); e.f_19860_ = e.m_146909_();
            if (e instanceof LivingEntity l) {
                l.f_20884_ = l.f_20883_;
                l.f_20886_ = l.f_20885_;
                l.f_20920_ = l.f_20921_;
            }
        }
        return true;
    }

    public static void clear() {
        active = false;
        stopperId = -1;
        elapsed = 0;
        stopTicks = 0;
        IMMUNE.clear();
    }
}
