/*
 * Replaces the camera's position and angles with the current cutscene shot once vanilla setup has
 * finished, so the shot wins over whatever the focused entity produced. When
 * CutsceneCamera.current returns null, the vanilla camera is left untouched.
 */
package com.cyletor.mixin.client;

import com.cyletor.client.fx.CutsceneCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Plan cinéma. À la fin de setup on remplace position/angles de la caméra par le plan courant.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow private boolean f_90560_; // detached
    @Shadow protected abstract void m_90581_(Vec3 pos);
    @Shadow protected abstract void m_90572_(float yaw, float pitch);

    @Inject(method = "setup",
            at = @At("TAIL"))
    private void cyletor$cutscene(BlockGetter level, Entity focused, boolean firstPerson,
                                  boolean thirdPersonReverse, float partialTicks, CallbackInfo ci) {
        CutsceneCamera.Shot s = CutsceneCamera.current(partialTicks);
        if (s == null) return;
        // Injected at TAIL, these writes override vanilla only for this frame; the next setup call
        // recomputes everything before this hook runs again.
        f_90560_ = true;         // caméra détachée : le corps du joueur est rendu
        m_90581_(s.pos());
        m_90572_(s.yaw(), s.pitch());
    }
}
