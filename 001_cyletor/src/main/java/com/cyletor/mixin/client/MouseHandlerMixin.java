/*
 * Locks the local player's view while that player is frozen during the time-stop's frozen phase.
 * turnPlayer is cancelled and the two accumulated mouse-delta fields are cleared, so motion made
 * during the freeze is dropped rather than kept for a later turnPlayer call.
 */
package com.cyletor.mixin.client;

import com.cyletor.timestop.ClientTimeStop;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Verrou de caméra : quand le joueur local est gelé en phase figée, les deltas de souris
 * accumulés sont jetés et turnPlayer est annulé.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    @Shadow private double f_91516_; // accumulatedDX
    @Shadow private double f_91517_; // accumulatedDY

    @Inject(method = "turnPlayer",
            at = @At("HEAD"), cancellable = true)
    private void cyletor$lockCamera(CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        // When f_91074_ is null, the hook does nothing and vanilla turnPlayer runs.
        if (mc.f_91074_ == null) return;
        if (ClientTimeStop.frozenPhase()
                && ClientTimeStop.isFrozen(mc.f_91074_, false)) {
            f_91516_ = 0d; f_91517_ = 0d;
            ci.cancel();
        }
    }

}
