/*
 * Hooks the server's per-player send so FrozenView can hold back what a frozen player would see.
 * Every packet to a player passes through send(Packet, PacketSendListener); at its head
 * FrozenView.intercept decides, and a held or dropped packet is cancelled here. FrozenView.flush
 * replays the held ones through the same method when the stop ends.
 */
package com.cyletor.mixin;

import com.cyletor.timestop.FrozenView;

import javax.annotation.Nullable;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerMixin {
    @Shadow public ServerPlayer f_9743_; // player

    /** Held (or dropped) for a frozen player; held ones go out at resume. */
    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V",
            at = @At("HEAD"), cancellable = true)
    private void cyletor$frozenView(Packet<?> packet, @Nullable PacketSendListener listener, CallbackInfo ci) {
        if (FrozenView.intercept(f_9743_, packet, listener)) ci.cancel();
    }
}
