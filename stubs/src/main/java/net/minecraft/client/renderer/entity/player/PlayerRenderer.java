// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim), 0.5F);
        // Minecraft instead adds a player-specific held-item layer plus armor, cape, elytra and
        // other layers.
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public void m_7392_(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Only crouching is set, while Minecraft also sets arm poses and skin-part visibility.
        f_115290_.f_102817_ = player.m_6144_();
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, pose, buffers, light))) return;
        super.m_7392_(player, yaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, pose, buffers, light));
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    @Override
    protected void m_7546_(AbstractClientPlayer player, PoseStack pose, float partialTick) {
        pose.m_85841_(0.9375F, 0.9375F, 0.9375F);
    }
}
