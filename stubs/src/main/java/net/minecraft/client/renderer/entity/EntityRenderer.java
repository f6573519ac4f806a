// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_; // entityRenderDispatcher
    private final Font font;
    protected float f_114477_; // shadowRadius

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
        this.font = context.m_174028_();
    }

    // render: draws the name tag when one is shown
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (m_6512_(entity)) m_7649_(entity, entity.m_5446_(), pose, buffers, light);
    }

    // shouldShowName
    protected boolean m_6512_(T entity) {
        return entity.m_20151_() && entity.m_8077_();
    }

    // renderNameTag
    protected void m_7649_(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_252880_(0.0F, entity.m_20206_() + 0.5F, 0.0F);
        pose.m_85841_(-0.025F, -0.025F, 0.025F);
        float x = -font.m_92852_(name) / 2.0F;
        // One plain pass with no background, where the game also draws a see-through pass behind a
        // dark background.
        font.m_272077_(name, x, 0.0F, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, light);
        pose.m_85849_();
    }

    // getTextureLocation
    public abstract ResourceLocation m_5478_(T entity);

}
