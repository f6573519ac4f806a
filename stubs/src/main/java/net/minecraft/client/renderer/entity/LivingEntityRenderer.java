// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_; // model
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>(); // layers

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    // addLayer
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    // getModel
    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, M>(entity, this, partialTick, pose, buffers, light))) return;
        pose.m_85836_();
        float attack = entity.f_20921_ - entity.f_20920_;
        if (attack < 0.0F) attack++;
        f_115290_.f_102608_ = entity.f_20920_ + attack * partialTick;
        // The model's young flag is left unset, unlike the game.
        f_115290_.f_102609_ = entity.m_20159_();
        float bodyRot = rotLerp(partialTick, entity.f_20884_, entity.f_20883_);
        float headRot = rotLerp(partialTick, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = headRot - bodyRot;
        float headPitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        float age = entity.f_19797_ + partialTick;
        m_7523_(entity, pose, age, bodyRot, partialTick);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        // no walk animation state here: the swing follows the horizontal speed of this tick
        double dx = entity.m_20185_() - entity.f_19854_, dz = entity.m_20189_() - entity.f_19856_;
        float limbAmount = entity.m_20159_() ? 0.0F : (float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0);
        float limbSwing = age * 0.6F * limbAmount;
        f_115290_.m_6839_(entity, limbSwing, limbAmount, partialTick);
        f_115290_.m_6973_(entity, limbSwing, limbAmount, age, netHeadYaw, headPitch);
        boolean visible = !entity.m_20145_();
        // Translucent and glowing are always false, so an invisible entity a player can still see
        // is not drawn, where the game gives it a see-through or outline type.
        RenderType type = m_7225_(entity, visible, false, false);
        if (type != null) {
            VertexConsumer vc = buffers.m_6299_(type);
            f_115290_.m_7695_(pose, vc, light, m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(pose, buffers, light, entity, limbSwing, limbAmount, partialTick, age, netHeadYaw, headPitch);
            }
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, M>(entity, this, partialTick, pose, buffers, light));
    }

    private static float rotLerp(float pt, float from, float to) {
        float d = to - from;
        while (d < -180.0F) d += 360.0F;
        while (d >= 180.0F) d -= 360.0F;
        return from + pt * d;
    }

    // getRenderType
    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = m_5478_(entity);
        return bodyVisible || translucent ? f_115290_.m_103119_(texture) : null;
    }

    // getOverlayCoords
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlayProgress),
                OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
    }

    // setupRotations
    protected void m_7523_(T entity, PoseStack pose, float ageInTicks, float bodyRot, float partialTick) {
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyRot)));
        // Only the death tilt is applied; the game also turns sleeping, spin-attacking and
        // upside-down-named entities.
        if (entity.f_20919_ > 0) {
            float f = (float) Math.sqrt((entity.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F);
            pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(Math.min(1.0F, f) * 90.0F)));
        }
    }

    // scale
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {
    }

    // shouldShowName: other players, and named living entities
    @Override
    protected boolean m_6512_(T entity) {
        Minecraft mc = Minecraft.m_91087_();
        if (entity == mc.m_91288_() || entity.m_20145_() || entity.m_20160_()) return false;
        // Team rules and the hidden-GUI setting go unchecked, and only players or named entities
        // pass, where the game admits any visible living entity other than the camera's.
        return entity instanceof Player || entity.m_8077_();
    }
}
