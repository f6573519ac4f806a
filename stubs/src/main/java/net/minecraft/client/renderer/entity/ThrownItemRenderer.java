// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private final ItemRenderer itemRenderer;
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.itemRenderer = context.m_174025_();
        this.scale = scale;
        this.fullBright = fullBright;
    }

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        this(context, 1.0F, false);
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // With no camera set the item is always drawn; the game assumes a camera.
        if (entity.f_19797_ >= 2 || !(f_114476_.f_114358_ != null
                && f_114476_.f_114358_.m_90592_().m_20280_(entity) < 12.25D)) {
            ItemStack stack = entity instanceof ThrowableItemProjectile p ? p.m_7846_() : ItemStack.f_41583_;
            pose.m_85836_();
            pose.m_85841_(scale, scale, scale);
            // The game adds a 180-degree Y turn after this.
            if (f_114476_.f_114358_ != null) pose.m_252781_(f_114476_.f_114358_.m_253121_());
            itemRenderer.m_269128_(stack, ItemDisplayContext.GROUND, fullBright ? 15728880 : light,
                    OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TextureAtlas.f_118259_;
    }
}
