/*
 * Freezes client-side visuals during the time-stop's frozen phase. The renderer's tick and rain
 * tick are skipped. Rain is drawn with partial tick 0, and frozen entities are drawn with partial
 * tick 1 so they do not drift between ticks. Cloud rendering reads the tick counter through a
 * redirect that adds ClientAccel's offset. The entity hook calls renderEntity again itself,
 * guarded by a static flag.
 */
package com.cyletor.mixin.client;

import com.cyletor.client.ClientAccel;
import com.cyletor.timestop.ClientTimeStop;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    /**
     * True only while the hook calls renderEntity again, so the nested call falls through to
     * vanilla instead of recursing; being static, it is shared by all LevelRenderer instances.
     */
    @Unique private static boolean cyletor$reentry;

    @Shadow private int f_109477_; // ticks

    @Shadow protected abstract void m_109517_(Entity e, double cx, double cy, double cz, float partialTick, PoseStack pose, MultiBufferSource buffers);

    /**
     * En phase figée, une entité gelée est rendue avec partialTick = 1 (sans interpolation) ;
     * les autres restent interpolées.
     */
    @Inject(method = "renderEntity", at = @At("HEAD"), cancellable = true)
    private void cyletor$frozenPartialTick(Entity entity, double camX, double camY, double camZ, float partialTick,
                                           PoseStack pose, MultiBufferSource buffers, CallbackInfo ci) {
        // The reentry flag and the partialTick == 1 test both stop recursion, and the cheap phase
        // check runs before the per-entity isFrozen lookup. Example: a frozen entity reached at
        // 0.4 is redrawn once at 1, and the 0.4 call is cancelled.
        if (cyletor$reentry || partialTick == 1f || !ClientTimeStop.frozenPhase()) return;
        if (!ClientTimeStop.isFrozen(entity, false)) return;
        cyletor$reentry = true;
        // The finally block clears the flag even if rendering throws; otherwise the hook would
        // keep returning early and later frozen entities would be drawn interpolated.
        try { m_109517_(entity, camX, camY, camZ, 1f, pose, buffers); }
        finally { cyletor$reentry = false; }
        // Cancelled only after the redraw, so the entity is drawn exactly once per call.
        ci.cancel();
    }

    /** Phase figée : le tick du rendu du niveau est coupé. */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void cyletor$freezeTicks(CallbackInfo ci) {
        if (ClientTimeStop.frozenPhase()) ci.cancel();
    }

    /** Pluie côté client : tick coupé en phase figée. */
    @Inject(method = "tickRain", at = @At("HEAD"), cancellable = true)
    private void cyletor$freezeRainTick(Camera camera, CallbackInfo ci) {
        if (ClientTimeStop.frozenPhase()) ci.cancel();
    }

    /** Pluie figée : partial tick à 0 en phase figée. */
    @ModifyVariable(method = "renderSnowAndRain",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float cyletor$freezeRainPartial(float partialTick) {
        // With tickRain also skipped, a fixed partial tick of 0 keeps drawn rain from shifting
        // from frame to frame.
        return ClientTimeStop.frozenPhase() ? 0f : partialTick;
    }

    /** Nuages : ticks décalés par l'accélération client. */
    @Redirect(method = "renderClouds",
            at = @At(value = "FIELD", target = "Lnet/minecraft/client/renderer/LevelRenderer;ticks:I", opcode = 180),
            require = 0)
    private int cyletor$cloudTicks(LevelRenderer self) {
        // The (int) cast truncates toward zero, so 2.9 adds 2 and -2.9 adds -2; require = 0 lets
        // the mixin apply even if no matching field read is found in renderClouds.
        return f_109477_ + (int) ClientAccel.cloudOffset;
    }
}
