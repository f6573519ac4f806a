/*
 * Gives a PlayerCloneEntity the skin of the player whose UUID it carries by looking that UUID up
 * in the client connection's player info, and uses DefaultPlayerSkin otherwise; the model is a
 * PlayerModel baked from ModelLayers.f_171162_.
 */
package com.cyletor.client;

import com.cyletor.entity.PlayerCloneEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the clone wearing the skin of the player whose UUID it carries,
 * falling back to the default skin when that player is unknown.
 */
public class PlayerCloneRenderer extends LivingEntityRenderer<PlayerCloneEntity, PlayerModel<PlayerCloneEntity>> {

    public PlayerCloneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(PlayerCloneEntity entity) {
        UUID id = entity.getTargetPlayer();
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        // All three checks must pass: a clone with no target UUID, no current connection, or a
        // UUID that the connection does not list falls through to the default skin. The lookup on
        // the next line is a second call to m_104949_, reached only after the first returned
        // non-null.
        if (id != null && conn != null && conn.m_104949_(id) != null) {
            return conn.m_104949_(id).m_105337_();
        }
        return DefaultPlayerSkin.m_118626_();
    }
}
