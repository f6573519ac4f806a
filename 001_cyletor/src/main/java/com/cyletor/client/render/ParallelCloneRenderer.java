/*
 * Draws the clone with a player model and picks a skin texture from the owner UUID through the
 * client's player info. The fallbacks are one default skin when there is no owner or no m_91403_
 * result, and a UUID-based default when the owner has no player info.
 */
package com.cyletor.client.render;

import com.cyletor.entity.ParallelCloneEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;

/**
 * Renders the {@link ParallelCloneEntity} as a player model wearing its owner's skin,
 * falling back to the default skin when the owner is unknown.
 */
public class ParallelCloneRenderer extends HumanoidMobRenderer<ParallelCloneEntity, PlayerModel<ParallelCloneEntity>> {

    public ParallelCloneRenderer(EntityRendererProvider.Context ctx) {
        // 0.5F is the shadow radius passed to the humanoid renderer.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5F);
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(ParallelCloneEntity e) {
        java.util.UUID owner = e.getOwnerId();
        // Both checks must pass before the lookup below, because it calls into the m_91403_
        // result.
        if (owner == null || net.minecraft.client.Minecraft.m_91087_().m_91403_() == null) {
            return DefaultPlayerSkin.m_118626_();
        }
        net.minecraft.client.multiplayer.PlayerInfo info =
            net.minecraft.client.Minecraft.m_91087_().m_91403_().m_104949_(owner);
        // When an owner is known but missing from the player info, the UUID is still used to
        // choose a default skin.
        return info != null ? info.m_105337_() : DefaultPlayerSkin.m_118627_(owner);
    }

    @Override
    public void m_7392_(ParallelCloneEntity e, float yaw, float pt, com.mojang.blaze3d.vertex.PoseStack m,
                        net.minecraft.client.renderer.MultiBufferSource buf, int light) {
        super.m_7392_(e, yaw, pt, m, buf, light);
    }
}
