package com.cyletor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Tiny client-only camera helpers, kept in their own class so that code which
 * may also load on a dedicated server does not reference client-only classes
 * directly.
 */
public final class ClientHooks {

    private ClientHooks() {}

    /** Entity the client should attach its camera to, pending resolution. */
    private static int pending = 0;

    /**
     * Points the local camera at the entity with the given id, waiting for it to
     * appear in the level if needed. Pass {@code 0} to release.
     */
    public static void setCamera(int entityId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Set before the entity is found, so movement input is routed as soon as control starts.
        ClientData.controlling = entityId > 0;
        if (entityId <= 0) {
            pending = 0;
            mc.m_91118_(mc.f_91074_);
            return;
        }
        // Resolve now if the entity already exists; otherwise retry on later ticks.
        pending = entityId;
        tick();
    }

    /** Re-points the camera once the pending entity exists in the level. */
    public static void tick() {
        // Called on every client tick end. There is nothing to do once the camera is resolved or
        // released.
        if (pending <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level or player the request is dropped, not retried.
        if (mc.f_91073_ == null || mc.f_91074_ == null) { pending = 0; return; }
        Entity e = mc.f_91073_.m_6815_(pending);
        if (e != null) {
            mc.m_91118_(e);
            pending = 0; // camera now lives on the entity
        }
    }
}
