/*
 * Draws the road roller from one procedural model shared by all instances, built on the first
 * render. StandAnimator poses the model every frame, and then the pose stack adds either an
 * airborne wobble or a landed sequence of squash, bounces, periodic presses and heat shudder.
 * Finally the model is tinted red by overheat and drawn. landedTicks below zero means the roller
 * is still airborne.
 */
package com.cyletor.client.render;

import com.cyletor.client.model.ProcModel;
import com.cyletor.client.model.StandAnimator;
import com.cyletor.client.model.StandModels;
import com.cyletor.entity.RoadRollerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Renders the {@link RoadRollerEntity}: a wobbling model while airborne; after
 *  landing it squashes, bounces, pulses periodically and shudders and glows hotter
 *  as it overheats. */
public class RoadRollerRenderer extends EntityRenderer<RoadRollerEntity> {
    /**
     * This is static, so every roller shares it. That is why it is re-posed right before each
     * draw.
     */
    private static ProcModel model;

    public RoadRollerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The shadow radius.
        this.f_114477_ = 2.4F;
    }

    @Override
    public void m_7392_(RoadRollerEntity e, float yaw, float pt, PoseStack m, MultiBufferSource buf, int light) {
        if (model == null) { model = StandModels.roadRoller(); model.build(); }
        int landed = e.landedTicks();
        float age = e.f_19797_ + pt;
        float s = 2.3F;
        // The model is posed before drawing because the shared model keeps whatever pose it was
        // given last.
        StandAnimator.roadRoller(model, age, landed >= 0);

        m.m_85836_();
        // Uses the current yaw directly, without blending by pt.
        m.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - e.m_146908_()));
        if (landed < 0) {
            // AIRBORNE — lurching wobble about a pivot 1.4 blocks up.
            m.m_85837_(0.0D, 1.4D, 0.0D);
            m.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-18.0F + net.minecraft.util.Mth.m_14031_(age * 0.25F) * 7.0F));
            m.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(net.minecraft.util.Mth.m_14031_(age * 0.17F) * 5.0F));
            m.m_85837_(0.0D, -1.4D, 0.0D);
        } else {
            // LANDED — squash on impact, then a large and a small bounce.
            float l = landed + pt;
            float squash = 1.0F, lift = 0.0F;
            // The squash bottoms out at 0.8 when l = 2.5. The first lift peaks at 0.35 blocks at l
            // = 9.5, the second at 0.08 at l = 17, and after l = 20 there is no lift.
            if (l < 5.0F) squash = 1.0F - 0.20F * net.minecraft.util.Mth.m_14031_(l / 5.0F * (float) Math.PI);
            else if (l < 14.0F) lift = 0.35F * net.minecraft.util.Mth.m_14031_((l - 5.0F) / 9.0F * (float) Math.PI);
            else if (l < 20.0F) lift = 0.08F * net.minecraft.util.Mth.m_14031_((l - 14.0F) / 6.0F * (float) Math.PI);
            // short press pulse every 3 ticks between ticks 10 and 91.
            if (l >= 10.0F && l <= 91.0F) {
                // ph runs from 0 to just below 1 within each 3-tick cycle. The press is 0.93 at ph
                // = 0 and has almost faded, about 0.9965, by ph = 0.5.
                float ph = ((l - 10.0F) % 3.0F) / 3.0F;
                squash *= 1.0F - 0.07F * (float) Math.exp(-ph * 6.0F);
            }
            // shudder and tilt grow with the overheat.
            float heat = e.overheat(pt);
            // With heat 0.5 the shudder reaches 0.065 blocks.
            float jitter = 0.02F + heat * 0.09F;
            float sx = net.minecraft.util.Mth.m_14031_(age * 3.1F) * jitter;
            float sz = net.minecraft.util.Mth.m_14089_(age * 2.7F) * jitter;
            m.m_252880_(sx, lift, sz);
            m.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(net.minecraft.util.Mth.m_14031_(age * 4.3F) * heat * 3.0F));
            // X and Z widen as Y squashes: at squash 0.8 both widen to 1.09.
            m.m_85841_(1.0F + (1.0F - squash) * 0.45F, squash, 1.0F + (1.0F - squash) * 0.45F);
        }
        // Negating X and Y flips the model's axes. The next translate happens after this scale, so
        // it is in model units: −0.0625 × −2.3 lifts the model 0.14375 blocks.
        m.m_85841_(-s, -s, s);
        m.m_252880_(0.0F, -0.0625F, 0.0F);

        // tint toward red with the overheat, with a flicker underneath.
        float hot = e.overheat(pt) * (0.55F + 0.45F * net.minecraft.util.Mth.m_14031_(age * 0.9F));
        float g = 1.0F - hot * 0.55F, b = 1.0F - hot * 0.70F;
        com.mojang.blaze3d.vertex.VertexConsumer vc =
            buf.m_6299_(RenderType.m_110458_(model.texture()));
        model.bakedRoot().m_104306_(m, vc, light, OverlayTexture.f_118083_, 1.0F, g, b, 1.0F);
        m.m_85849_();
        super.m_7392_(e, yaw, pt, m, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(RoadRollerEntity e) {
        // Before the first render has built the model, this falls back to a plain white texture.
        return model != null ? model.texture() : new ResourceLocation("textures/misc/white.png");
    }
}
