// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Quaternionf;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                        float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Held items are drawn at full size even for a young parent model, whereas Minecraft
        // scales them to half and shifts them then.
        boolean right = entity.m_5737_() == HumanoidArm.RIGHT;
        ItemStack left = right ? entity.m_21206_() : entity.m_21205_();
        ItemStack rightStack = right ? entity.m_21205_() : entity.m_21206_();
        renderArmWithItem(entity, rightStack, HumanoidArm.RIGHT, pose, buffers, light);
        renderArmWithItem(entity, left, HumanoidArm.LEFT, pose, buffers, light);
    }

    private void renderArmWithItem(T entity, ItemStack stack, HumanoidArm arm, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.m_41619_()) return;
        pose.m_85836_();
        // Parent models other than HumanoidModel get no hand transform here, while Minecraft
        // always applies it and requires an ArmedModel parent.
        if (m_117386_() instanceof HumanoidModel<?> model) model.m_6002_(arm, pose);
        pose.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(-90.0F)));
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0F)));
        boolean left = arm == HumanoidArm.LEFT;
        pose.m_252880_((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        itemInHandRenderer.m_269530_(entity, stack, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, pose, buffers, light);
        pose.m_85849_();
    }
}
