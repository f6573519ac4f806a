/*
 * Carries one ability slot number from client to server as a variable-length int and, on the
 * server, passes it to AbilityManager.use for the player who sent it.
 */
package com.cyletor.network;

import com.cyletor.stand.AbilityManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Pacchetto client→server: richiede l'attivazione dell'abilità {@code slot}.
 * La decisione se l'attivazione sia valida spetta al server ({@link AbilityManager}).
 */
public class AbilityPacket {

    public final int slot;

    public AbilityPacket(int slot) {
        this.slot = slot;
    }

    public static void encode(AbilityPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slot);
    }

    public static AbilityPacket decode(FriendlyByteBuf buf) {
        return new AbilityPacket(buf.m_130242_());
    }

    public static void handle(AbilityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Packets with no sending player, or with a slot outside 0 to 6, are dropped before
        // reaching the ability code.
        if (player != null && msg.slot >= 0 && msg.slot <= 6) {
            AbilityManager.use(player, msg.slot);
        }
    }
}
