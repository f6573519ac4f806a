package com.cyletor.client;

import com.cyletor.entity.PillarManEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * A player-style humanoid that raises its arms into a forward stance when
 * aggressive.
 */
public class PillarPlayerModel extends PlayerModel<PillarManEntity> {

    public PillarPlayerModel(ModelPart root) {
        super(root, false);
    }

    @Override
    public void m_6973_(PillarManEntity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch) {
        // The base pose is applied first so the aggressive pose below can override it. The
        // outer-layer copies come last so they pick up the final arm angles.
        super.m_6973_(entity, limbSwing, limbSwingAmount, age, headYaw, headPitch);
        // While f_102608_ is above zero the raised-arm pose is skipped, and the base animation
        // stays in place.
        if (entity.m_5912_() && this.f_102608_ <= 0f) {
            // Both arms raised forward with a slow menacing bob.
            float bob = Mth.m_14031_(age * 0.1f) * 0.05f;
            // The two arms take opposite bob offsets, so one rises by the amount the other drops.
            this.f_102811_.f_104203_ = -1.2f + bob;
            this.f_102812_.f_104203_ = -1.2f - bob;
            this.f_102811_.f_104205_ = 0.1f;
            this.f_102812_.f_104205_ = -0.1f;
        }
        // Keep the outer skin layers aligned with their base parts.
        f_102809_.m_104315_(f_102808_);
        f_103378_.m_104315_(f_102810_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
    }
}
