/*
 * Draws a StandEntity with a StandPlayerModel plus a held-item layer, skips the whole draw based
 * on the entity's visibility value, picks the texture from the stand type and builds the render
 * type from that texture. The shadow radius is 0 and no name tag is shown.
 */
package com.cyletor.client;

import com.cyletor.stand.StandEntity;
import com.cyletor.stand.StandType;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a Stand. Visibility 2 hides it entirely; visibility 1 shows it only
 * to qualified clients.
 */
public class StandRenderer extends LivingEntityRenderer<StandEntity, StandPlayerModel> {

    public StandRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new StandPlayerModel(ctx.m_174023_(ModelLayers.f_171162_)), 0f);
        this.m_115326_(new ItemInHandLayer<StandEntity, StandPlayerModel>(this, ctx.m_234598_()));
    }

    @Override
    public void m_7392_(StandEntity entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        int vis = entity.getVis();
        // vis 2 never draws, vis 1 draws only when ClientData.qualified() is true, and any other
        // value draws normally; returning early skips the layers as well as the body.
        if (vis == 2 || (vis == 1 && !ClientData.qualified())) {
            return;
        }
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(StandEntity entity) {
        String name = entity.getStandType().id;
        // Only an unarmored Silver Chariot gets the suffix: with an id of x, the path becomes
        // textures/entity/x_unarmored.png.
        if (entity.getStandType() == StandType.SILVER_CHARIOT && !entity.isArmored()) name += "_unarmored";
        return new ResourceLocation("cyletor", "textures/entity/" + name + ".png");
    }

    @Override
    protected RenderType m_7225_(StandEntity entity, boolean visible, boolean translucent, boolean glowing) {
        // The visible, translucent and glowing flags are ignored, so every call returns the same
        // render type for the entity's texture.
        return RenderType.m_110473_(m_5478_(entity));
    }

    @Override
    protected boolean m_6512_(StandEntity entity) {
        return false; // stands never show a name tag
    }
}
