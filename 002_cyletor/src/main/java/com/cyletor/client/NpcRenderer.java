/*
 * Draws a JojoNpc with a HumanoidModel baked from ModelLayers.f_171223_ and picks between two
 * fixed textures by the NPC's role field.
 */
package com.cyletor.client;

import com.cyletor.entity.JojoNpc;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the merchant / Hamon teacher NPC with a humanoid model and a
 * texture chosen by the NPC's role.
 */
public class NpcRenderer extends HumanoidMobRenderer<JojoNpc, HumanoidModel<JojoNpc>> {

    /**
     * Both locations are built once and shared by every NPC this renderer draws, so switching
     * roles costs no new object.
     */
    private static final ResourceLocation MERCHANT = new ResourceLocation("cyletor", "textures/entity/merchant.png");
    private static final ResourceLocation TEACHER = new ResourceLocation("cyletor", "textures/entity/hamon_master.png");

    public NpcRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171223_)), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(JojoNpc entity) {
        // Only MERCHANT maps to the merchant texture; every other role, including a null role,
        // falls through to TEACHER.
        return entity.role == JojoNpc.Role.MERCHANT ? MERCHANT : TEACHER;
    }
}
