/*
 * Carries an entity id from server to client, where ClientHooks.setCamera receives it.
 */
package com.cyletor.network;

import com.cyletor.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Pacchetto server→client: punta la camera sull'entità con l'id indicato. */
public class CameraPacket {

    public final int entityId;

    public CameraPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(CameraPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
    }

    public static CameraPacket decode(FriendlyByteBuf buf) {
        return new CameraPacket(buf.m_130242_());
    }

    public static void handle(CameraPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested lambda keeps the reference to ClientHooks from being resolved on a dedicated
        // server, so the call runs only on the client distribution.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.setCamera(msg.entityId));
    }
}
