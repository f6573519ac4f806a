/*
 * Cancels the client level's animateTick while ClientTimeStop reports the frozen phase, so its
 * ambient block animation stops; outside that phase vanilla runs unchanged.
 */
package com.cyletor.mixin.client;

import com.cyletor.timestop.ClientTimeStop;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Ambiance client gelée : pas d'animation d'ambiance des blocs en phase figée. */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

    @Inject(method = "animateTick", at = @At("HEAD"), cancellable = true)
    private void cyletor$freezeAmbient(int x, int y, int z, CallbackInfo ci) {
        if (ClientTimeStop.frozenPhase()) ci.cancel();
    }
}
