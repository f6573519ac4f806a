/*
 * Sends one entity's stand data to clients. Decode builds a fresh StandData and fills it through
 * read, so StandData.write and read must cover the same fields in the same order.
 * ClientPackets.standSync applies the result on the client.
 */
package com.cyletor.network;

import com.cyletor.client.ClientPackets;
import com.cyletor.stand.StandData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Serveur → clients : données de stand de l'entité {@code entityId}. */
public class S2CStandSync {

    public final int entityId;
    /**
     * Held by reference, so encode writes the state data has when encode runs, not when the
     * message was built.
     */
    public final StandData data;

    public S2CStandSync(int entityId, StandData data) {
        this.entityId = entityId;
        this.data = data;
    }

    public static void encode(S2CStandSync m, FriendlyByteBuf buf) {
        buf.m_130130_(m.entityId);
        m.data.write(buf);
    }

    public static S2CStandSync decode(FriendlyByteBuf buf) {
        // The id is read before the StandData body, matching the order in encode.
        int id = buf.m_130242_();
        StandData d = new StandData();
        d.read(buf);
        return new S2CStandSync(id, d);
    }

    public static void handle(S2CStandSync m, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPackets.standSync(m));
        ctx.get().setPacketHandled(true);
    }
}
