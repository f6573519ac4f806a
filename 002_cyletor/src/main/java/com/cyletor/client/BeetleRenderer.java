/*
 * Renders the beetle stand with BeetleModel, baked from the layer registered under
 * BeetleModel.LAYER, and uses one fixed texture for every entity.
 */
package com.cyletor.client;

import com.cyletor.stand.BeetleStandEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class BeetleRenderer extends LivingEntityRenderer<BeetleStandEntity, BeetleModel> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("cyletor", "textures/entity/tower_of_gray.png");

    public BeetleRenderer(EntityRendererProvider.Context ctx) {
        // The baked root passed here comes from the same layer key that the model class defines
        // and registers.
        super(ctx, new BeetleModel(ctx.m_174023_(BeetleModel.LAYER)), 0f);
    }

    @Override
    public ResourceLocation m_5478_(BeetleStandEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BeetleStandEntity entity, PoseStack pose, float partialTick) {
        // Equal factors on all three axes enlarge the beetle 1.4 times without distorting its
        // proportions.
        pose.m_85841_(1.4f, 1.4f, 1.4f);
    }

    @Override
    protected boolean m_6512_(BeetleStandEntity entity) {
        return false;
    }
}
