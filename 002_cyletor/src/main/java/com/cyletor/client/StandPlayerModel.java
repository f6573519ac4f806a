/*
 * Poses a player-shaped StandEntity each frame from the stand's numeric state, its type and the
 * time spent in that state, then draws it with alpha scaled by 0.88. Posing starts from the
 * parent's default animation; the switch then overwrites only the rotations it names for states 1
 * to 5, and any other state keeps the default pose apart from Silver Chariot's ready arm.
 * syncOverlay copies each base part onto its outer layer, so it has to run after all posing.
 */
package com.cyletor.client;

import com.cyletor.stand.StandEntity;
import com.cyletor.stand.StandType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * A player-style humanoid model posed according to the stand's state and
 * drawn slightly translucent.
 */
public class StandPlayerModel extends PlayerModel<StandEntity> {

    public StandPlayerModel(ModelPart root) {
        super(root, false);
    }

    @Override
    public void m_6973_(StandEntity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, age, headYaw, headPitch);

        // t is the time in the current state, taken from the entity with this frame's age; only
        // cases 2 and 4 time their poses by it.
        float t = entity.getStateAge(age);
        // Silver Chariot gets its own pose in state 1 and in the default case; every other stand
        // type shares the remaining poses.
        boolean chariot = entity.getStandType() == StandType.SILVER_CHARIOT;

        switch (entity.getState()) {
            case 1 -> {
                if (chariot) {
                    // Rapier thrusts: jab one at a time, left arm swept back.
                    float phase = age * (entity.isArmored() ? 2.0f : 3.4f);
                    this.f_102810_.f_104203_ = 0.1f;
                    this.f_102810_.f_104204_ = -0.25f;
                    this.f_102811_.f_104203_ = -1.5f + Mth.m_14031_(phase * 0.5f) * 0.08f;
                    this.f_102811_.f_104204_ = -0.25f;
                    this.f_102811_.f_104205_ = 0.0f;
                    // The absolute value is negated before scaling, so this field only ranges from
                    // 0 down to -4.5 and never moves the other way.
                    this.f_102811_.f_104202_ = -Math.abs(Mth.m_14031_(phase)) * 4.5f; // lunge forward
                    this.f_102812_.f_104203_ = 0.5f;
                    this.f_102812_.f_104205_ = -0.5f;
                    this.f_102813_.f_104203_ = -0.4f;
                    this.f_102814_.f_104203_ = 0.4f;
                } else {
                    // Rapid alternating punches with both fists.
                    float phase = age * 2.5f;
                    this.f_102810_.f_104203_ = 0.2f;
                    this.f_102811_.f_104203_ = -1.5f + Mth.m_14031_(phase) * 0.5f;
                    // The 3.1415927 phase offset puts the second arm out of step with the first,
                    // so the fists alternate rather than moving together.
                    this.f_102812_.f_104203_ = -1.5f + Mth.m_14031_(phase + 3.1415927f) * 0.5f;
                    this.f_102811_.f_104205_ = 0.0f;
                    this.f_102812_.f_104205_ = 0.0f;
                    this.f_102811_.f_104204_ = -0.1f;
                    this.f_102812_.f_104204_ = 0.1f;
                }
            }
            case 2 -> {
                // ramp is t / 8 capped at 1, so t = 4 gives 0.5 and any t of 8 or more gives 1;
                // m_14179_ blends each rotation by it between 0 and the listed target.
                float ramp = Math.min(1.0f, t / 8.0f);
                this.f_102811_.f_104203_ = Mth.m_14179_(ramp, 0.0f, -1.65f);
                this.f_102812_.f_104203_ = Mth.m_14179_(ramp, 0.0f, -0.9f);
                this.f_102812_.f_104204_ = Mth.m_14179_(ramp, 0.0f, -0.7f);
            }
            case 3 -> {
                this.f_102811_.f_104203_ = -1.57f;
                this.f_102812_.f_104203_ = 0.2f;
                this.f_102810_.f_104203_ = 0.15f;
            }
            case 4 -> {
                // While t is below 4 the arm holds -2.6, then it drops to -1.5 and stays there for
                // the rest of the state.
                this.f_102811_.f_104203_ = t < 4.0f ? -2.6f : -1.5f;
                this.f_102812_.f_104203_ = 0.3f;
            }
            case 5 -> {
                this.f_102811_.f_104203_ = -1.45f;
                this.f_102812_.f_104203_ = -1.45f;
            }
            default -> {
                if (chariot) {
                    // Weapon arm held at the ready.
                    this.f_102811_.f_104203_ = -0.9f;
                    this.f_102811_.f_104204_ = -0.2f;
                }
            }
        }

        // Must come last so the overlay parts copy the final pose rather than the parent's.
        syncOverlay();
    }

    private void syncOverlay() {
        f_102809_.m_104315_(f_102808_);
        f_103378_.m_104315_(f_102810_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        // Stands render translucent.
        super.m_7695_(pose, buffer, packedLight, packedOverlay, r, g, b, a * 0.88f);
    }
}
