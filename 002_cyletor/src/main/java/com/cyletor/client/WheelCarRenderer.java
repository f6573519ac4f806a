/*
 * Draws a WheelCarEntity with a WheelCarModel baked from WheelCarModel.LAYER and one fixed
 * texture, and shows no name tag; the shadow argument is 1.0f, where the other renderers pass
 * 0.5f.
 */
package com.cyletor.client;

import com.cyletor.entity.WheelCarEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class WheelCarRenderer extends LivingEntityRenderer<WheelCarEntity, WheelCarModel> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("cyletor", "textures/entity/wheel_of_fortune_car.png");

    public WheelCarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new WheelCarModel(ctx.m_174023_(WheelCarModel.LAYER)), 1.0f);
    }

    @Override
    public ResourceLocation m_5478_(WheelCarEntity entity) {
        return TEXTURE;
    }

    @Override
    protected boolean m_6512_(WheelCarEntity entity) {
        // Returns false for every car, so the name tag is never drawn whatever the entity's state.
        return false;
    }
}
