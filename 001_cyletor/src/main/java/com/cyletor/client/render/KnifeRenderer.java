/*
 * Draws the knife entity as a fixed-context item render of one dio knife ItemStack. The pose is
 * turned by the entity's interpolated yaw and pitch, then tilted and scaled, inside its own push
 * and pop.
 */
package com.cyletor.client.render;

import com.cyletor.entity.KnifeEntity;
import com.cyletor.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

/** Renders the {@link KnifeEntity} as the dio knife item, pointed along its flight. */
public class KnifeRenderer extends EntityRenderer<KnifeEntity> {
    private final ItemRenderer items;
    /**
     * This is created on the first render and reused after that, so one stack serves every knife
     * this renderer draws.
     */
    private net.minecraft.world.item.ItemStack stack;

    public KnifeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.m_174025_();
    }

    @Override
    public void m_7392_(KnifeEntity e, float yaw, float pt, PoseStack m, MultiBufferSource buf, int light) {
        if (this.stack == null) this.stack = new net.minecraft.world.item.ItemStack(ModItems.DIO_KNIFE.get());
        m.m_85836_();
        // point along flight: yaw about world Y, then pitch.
        m.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(Mth.m_14179_(pt, e.f_19859_, e.m_146908_()) - 90.0F));
        m.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(Mth.m_14179_(pt, e.f_19860_, e.m_146909_())));
        // tilt the blade, then size it as a thrown knife.
        m.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(-45.0F));
        m.m_85841_(0.85F, 0.85F, 0.85F);
        this.items.m_269128_(this.stack, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_, m, buf,
                e.m_9236_(), e.m_19879_());
        m.m_85849_();
        // This is called after m_85849_, so the base renderer sees the pose stack as it was passed
        // in, without the knife's rotations and 0.85 scale.
        super.m_7392_(e, yaw, pt, m, buf, light);
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(KnifeEntity e) {
        return net.minecraft.client.renderer.texture.TextureAtlas.f_118259_;
    }
}
