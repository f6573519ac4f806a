/*
 * Draws the bomb from one static procedural model built on the first render. The model faces the
 * interpolated yaw and adds a side rattle, a hop and a forward rock, all scaled by horizontal
 * speed, so a still entity sits motionless.
 */
package com.cyletor.client.render;

import com.cyletor.client.model.ProcModel;
import com.cyletor.client.model.StandModels;
import com.cyletor.entity.SheerHeartAttackEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Renders the {@link SheerHeartAttackEntity} model facing its yaw, with a small
 *  rattle and rocking that scale with its horizontal speed. */
public class SheerHeartAttackRenderer extends EntityRenderer<SheerHeartAttackEntity> {
    /**
     * This is shared by every instance and built on first use, so m_5478_ must handle it still
     * being null.
     */
    private static ProcModel model;

    public SheerHeartAttackRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.35F;   // shadow radius
    }

    @Override
    public void m_7392_(SheerHeartAttackEntity e, float yaw, float pt, PoseStack m, MultiBufferSource buf, int light) {
        if (model == null) { model = StandModels.sheerHeartAttack(); model.build(); }
        float age = e.f_19797_ + pt;
        double speed = e.m_20184_().m_165924_();

        m.m_85836_();
        // Unlike the road roller, this blends the old and current yaw by pt.
        m.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - net.minecraft.util.Mth.m_14189_(pt, e.f_19859_, e.m_146908_())));
        // rattle scaled by horizontal speed.
        float rattle = (float) Math.min(1.0D, speed * 4.0D);
        m.m_252880_(
            net.minecraft.util.Mth.m_14031_(age * 2.7F) * 0.012F * rattle,
            Math.abs(net.minecraft.util.Mth.m_14031_(age * 1.9F)) * 0.03F * rattle,
            0.0F);
        m.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(net.minecraft.util.Mth.m_14031_(age * 0.9F) * 3.0F * rattle));

        float s = 1.1F;
        m.m_85841_(-s, -s, s);
        // This translate comes after the scale, so it works in model units: −1.501 × −1.1 raises
        // the model by 1.6511 blocks.
        m.m_252880_(0.0F, -1.501F, 0.0F);
        com.mojang.blaze3d.vertex.VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(model.texture()));
        model.bakedRoot().m_104306_(m, vc, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        m.m_85849_();
        super.m_7392_(e, yaw, pt, m, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(SheerHeartAttackEntity e) {
        // Falls back to a plain white texture until the first render has built the model.
        return model != null ? model.texture() : new ResourceLocation("textures/misc/white.png");
    }
}
