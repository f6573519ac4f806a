/*
 * Carries a player's Stand id, Hamon flag, four cooldowns, remaining Hamon and vampire flag from
 * server to client, where ClientData.update stores all five.
 */
package com.cyletor.network;

import com.cyletor.client.ClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Pacchetto server→client: sincronizza i dati Stand (stato, cooldown, Hamon, vampirismo). */
public class SyncPacket {

    public final int stand;
    public final boolean hamon;
    /**
     * Only the first four entries are written, so the array must hold at least four.
     */
    public final int[] cooldowns;
    public final int hamonRemaining;
    public final boolean vampire;

    public SyncPacket(int stand, boolean hamon, int[] cooldowns, int hamonRemaining, boolean vampire) {
        this.stand = stand;
        this.hamon = hamon;
        this.cooldowns = cooldowns;
        this.hamonRemaining = hamonRemaining;
        this.vampire = vampire;
    }

    public static void encode(SyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.stand);
        buf.writeBoolean(msg.hamon);
        for (int i = 0; i < 4; i++) {
            buf.m_130130_(msg.cooldowns[i]);
        }
        buf.m_130130_(msg.hamonRemaining);
        buf.writeBoolean(msg.vampire);
    }

    /**
     * Fields are read in exactly the order encode writes them; changing one side alone misaligns
     * every later field.
     */
    public static SyncPacket decode(FriendlyByteBuf buf) {
        int stand = buf.m_130242_();
        boolean hamon = buf.readBoolean();
        int[] cd = new int[4];
        for (int i = 0; i < 4; i++) {
            cd[i] = buf.m_130242_();
        }
        int hr = buf.m_130242_();
        // The vampire flag is read inside the constructor call, after hr, which keeps it last as
        // in encode.
        return new SyncPacket(stand, hamon, cd, hr, buf.readBoolean());
    }

    public static void handle(SyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ClientData.update(msg.stand, msg.hamon, msg.cooldowns, msg.hamonRemaining, msg.vampire);
    }
}
