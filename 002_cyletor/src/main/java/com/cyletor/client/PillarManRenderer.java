/*
 * Draws a PillarManEntity with a PillarPlayerModel baked from ModelLayers.f_171162_ and builds the
 * texture path from the entity's variant.
 */
package com.cyletor.client;

import com.cyletor.entity.PillarManEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Pillar Man model; the texture is picked by the entity's variant. */
public class PillarManRenderer extends MobRenderer<PillarManEntity, PillarPlayerModel> {

    public PillarManRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PillarPlayerModel(ctx.m_174023_(ModelLayers.f_171162_)), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(PillarManEntity entity) {
        // A new location is made on every call; if getVariant() returns 2 the path is
        // textures/entity/pillar_man_2.png, so each variant value needs a matching file.
        return new ResourceLocation("cyletor", "textures/entity/pillar_man_" + entity.getVariant() + ".png");
    }
}
