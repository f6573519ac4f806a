/*
 * Wraps HumanoidModel.setupAnim in two steps. Certain part rotations are cleared at the start,
 * then vanilla animates, then UserPoses applies the player's pose on top. translateToHand is also
 * followed by UserPoses.hand, so held items follow the pose. These fields stay on the model
 * between calls, so the reset at HEAD keeps a pose written in one call from carrying into the
 * next.
 */
package com.cyletor.mixin.client;

import com.cyletor.client.model.UserPoses;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    /** Remise à zéro du roulis. */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void cyletor$resetRolls(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                    float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        HumanoidModel<?> m = (HumanoidModel<?>) (Object) this;
        // Four values on three parts are zeroed before vanilla runs, so a value left by an earlier
        // UserPoses.apply does not survive into this call.
        m.f_102808_.f_104205_ = 0f;
        m.f_102809_.f_104205_ = 0f;
        m.f_102810_.f_104205_ = 0f;
        m.f_102810_.f_104204_ = 0f;
    }

    /** Pose de l'utilisateur appliquée après l'animation vanilla. */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void cyletor$userPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Ignorée quand ageInTicks vaut 0.
        if (entity instanceof Player p && ageInTicks != 0f) {
            // At TAIL the pose overrides vanilla's angles; non-player humanoids keep the plain
            // vanilla animation.
            UserPoses.apply((HumanoidModel<?>) (Object) this, p, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    }

    /** Ajustement de la main selon la pose. */
    @Inject(method = "translateToHand", at = @At("TAIL"))
    private void cyletor$elbow(HumanoidArm arm, PoseStack ps, CallbackInfo ci) {
        // Runs after vanilla has moved the PoseStack to the hand, so whatever UserPoses.hand does
        // is added on top of that transform, for every entity using this model.
        UserPoses.hand((HumanoidModel<?>) (Object) this, arm, ps);
    }
}
