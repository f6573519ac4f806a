// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    // renderItem
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.m_41619_()) return;
        itemRenderer.m_269128_(stack, context, light, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
    }

    // renderHandsWithItems: each first-person hand after RenderHandEvent (cancellable)
    public void m_109314_(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
        float pitch = player.f_19860_ + (player.m_146909_() - player.f_19860_) * partialTick;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            // Swing and equip progress are always 0 and an empty hand draws nothing, unlike
            // Minecraft, which animates both and draws the bare arm.
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, light, partialTick, pitch, 0.0F, 0.0F, stack))) continue;
            pose.m_85836_();
            pose.m_252880_(hand == InteractionHand.MAIN_HAND ? 0.56F : -0.56F, -0.52F, -0.72F);
            m_269530_(player, stack, hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, hand != InteractionHand.MAIN_HAND, pose, buffers, light);
            pose.m_85849_();
        }
        buffers.m_109911_();
    }
}
