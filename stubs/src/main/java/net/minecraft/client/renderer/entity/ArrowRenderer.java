// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.projectile.AbstractArrow;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public abstract class ArrowRenderer<T extends AbstractArrow> extends EntityRenderer<T> {
    public ArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    // render: the two crossed shaft quads and the back cross, as the game draws them
    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        float y = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
        float x = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(y - 90.0F)));
        // The game adds a Z shake rotation here while the arrow's shake time is positive.
        pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(x)));
        pose.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(45.0F)));
        pose.m_85841_(0.05625F, 0.05625F, 0.05625F);
        pose.m_252880_(-4.0F, 0.0F, 0.0F);
        // The game uses the cutout type that culls back faces.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(m_5478_(entity)));
        Matrix4f m = pose.m_85850_().m_252922_();
        quad(vc, m, -7, -2, -2, -7, 2, 2, light);
        for (int i = 0; i < 4; i++) {
            pose.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(90.0F)));
            quad(vc, pose.m_85850_().m_252922_(), -8, -2, 0, 8, 2, 0, light);
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, int light) {
        float[][] c = {{x0, y0, z0}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z0}};
        for (float[] p : c) {
            // UVs stay at 0,0, where the game maps the arrow texture.
            vc.m_252986_(m, p[0], p[1], p[2]).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 0.0F)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        }
    }
}
