// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

/** Draws an item as one flat quad from the block atlas (no item models in the stand-in). */
public class ItemRenderer {
    // renderStatic
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        Matrix4f m = pose.m_85850_().m_252922_();
        float[][] c = {{-0.25F, -0.25F, 0, 0, 1}, {0.25F, -0.25F, 0, 1, 1}, {0.25F, 0.25F, 0, 1, 0}, {-0.25F, 0.25F, 0, 0, 0}};
        for (float[] p : c) {
            vc.m_252986_(m, p[0], p[1], p[2]).m_6122_(255, 255, 255, 255).m_7421_(p[3], p[4])
                    .m_86008_(overlay).m_85969_(light).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        }
    }
}
