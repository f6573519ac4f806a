// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** Vanilla's humanoid pose: head look, walk swing, attack swing, crouch, idle arm bob. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_; // head
    public final ModelPart f_102809_; // hat
    public final ModelPart f_102810_; // body
    public final ModelPart f_102811_; // rightArm
    public final ModelPart f_102812_; // leftArm
    public final ModelPart f_102813_; // rightLeg
    public final ModelPart f_102814_; // leftLeg
    public boolean f_102817_; // crouching

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::m_110458_);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    // createMesh
    public static MeshDefinition m_170681_(CubeDeformation cd, float y) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4, -8, -4, 8, 8, 8, cd), PartPose.m_171419_(0, y, 0));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4, -8, -4, 8, 8, 8, cd.m_171469_(0.5F)), PartPose.m_171419_(0, y, 0));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4, 0, -2, 8, 12, 4, cd), PartPose.m_171419_(0, y, 0));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3, -2, -2, 4, 12, 4, cd), PartPose.m_171419_(-5, 2 + y, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171555_(true).m_171488_(-1, -2, -2, 4, 12, 4, cd), PartPose.m_171419_(5, 2 + y, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2, 0, -2, 4, 12, 4, cd), PartPose.m_171419_(-1.9F, 12 + y, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171555_(true).m_171488_(-2, 0, -2, 4, 12, 4, cd), PartPose.m_171419_(1.9F, 12 + y, 0));
        return mesh;
    }

    protected Iterable<ModelPart> headParts() {
        return List.of(f_102808_);
    }

    protected Iterable<ModelPart> bodyParts() {
        return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        // Parts always draw at full size; the game's humanoid model shrinks and shifts the head
        // and body when it is young.
        for (ModelPart p : headParts()) p.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        for (ModelPart p : bodyParts()) p.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }

    // setupAnim
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float pi = (float) Math.PI;
        f_102808_.f_104204_ = netHeadYaw * (pi / 180F);
        // Pitch always follows headPitch here, and limbs never slow their swing; the game
        // overrides head pitch while fall-flying or swimming and damps limb swing during
        // fall-flying.
        f_102808_.f_104203_ = headPitch * (pi / 180F);
        f_102810_.f_104204_ = 0.0F;
        f_102811_.f_104202_ = 0.0F;
        f_102811_.f_104200_ = -5.0F;
        f_102812_.f_104202_ = 0.0F;
        f_102812_.f_104200_ = 5.0F;
        f_102811_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + pi) * 2.0F * limbSwingAmount * 0.5F;
        f_102812_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        f_102811_.f_104205_ = 0.0F;
        f_102812_.f_104205_ = 0.0F;
        f_102813_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + pi) * 1.4F * limbSwingAmount;
        f_102813_.f_104204_ = 0.0F;
        f_102814_.f_104204_ = 0.0F;
        f_102813_.f_104205_ = 0.0F;
        f_102814_.f_104205_ = 0.0F;
        if (f_102609_) {
            f_102811_.f_104203_ += -pi / 5F;
            f_102812_.f_104203_ += -pi / 5F;
            f_102813_.f_104203_ = -1.4137167F;
            f_102813_.f_104204_ = pi / 10F;
            f_102813_.f_104205_ = 0.07853982F;
            f_102814_.f_104203_ = -1.4137167F;
            f_102814_.f_104204_ = -pi / 10F;
            f_102814_.f_104205_ = -0.07853982F;
        }
        f_102811_.f_104204_ = 0.0F;
        f_102812_.f_104204_ = 0.0F;
        // No held-item arm poses (bow, crossbow, spyglass, blocking and the like) are applied
        // before the swing, unlike the game.
        setupAttackAnimation(entity);
        if (f_102817_) {
            f_102810_.f_104203_ = 0.5F;
            f_102811_.f_104203_ += 0.4F;
            f_102812_.f_104203_ += 0.4F;
            f_102813_.f_104202_ = 4.2F;
            f_102814_.f_104202_ = 4.2F;
            f_102813_.f_104201_ = 12.2F;
            f_102814_.f_104201_ = 12.2F;
            f_102808_.f_104201_ = 4.2F;
            f_102810_.f_104201_ = 3.2F;
            f_102812_.f_104201_ = 5.2F;
            f_102811_.f_104201_ = 5.2F;
        } else {
            f_102810_.f_104203_ = 0.0F;
            f_102813_.f_104202_ = 0.1F;
            f_102814_.f_104202_ = 0.1F;
            f_102813_.f_104201_ = 12.0F;
            f_102814_.f_104201_ = 12.0F;
            f_102808_.f_104201_ = 0.0F;
            f_102810_.f_104201_ = 0.0F;
            f_102812_.f_104201_ = 2.0F;
            f_102811_.f_104201_ = 2.0F;
        }
        // The game skips this bob for an arm aiming a spyglass and then blends the pose toward
        // swimming; neither happens here.
        bob(f_102811_, ageInTicks, 1.0F);
        bob(f_102812_, ageInTicks, -1.0F);
        f_102809_.m_104315_(f_102808_);
    }

    private void setupAttackAnimation(T entity) {
        if (f_102608_ <= 0.0F) return;
        HumanoidArm arm = entity.m_5737_();
        ModelPart part = m_102851_(arm);
        float pi = (float) Math.PI;
        f_102810_.f_104204_ = (float) Math.sin(Math.sqrt(f_102608_) * (pi * 2F)) * 0.2F;
        if (arm == HumanoidArm.LEFT) f_102810_.f_104204_ *= -1.0F;
        f_102811_.f_104202_ = (float) Math.sin(f_102810_.f_104204_) * 5.0F;
        f_102811_.f_104200_ = -(float) Math.cos(f_102810_.f_104204_) * 5.0F;
        f_102812_.f_104202_ = -(float) Math.sin(f_102810_.f_104204_) * 5.0F;
        f_102812_.f_104200_ = (float) Math.cos(f_102810_.f_104204_) * 5.0F;
        f_102811_.f_104204_ += f_102810_.f_104204_;
        f_102812_.f_104204_ += f_102810_.f_104204_;
        f_102812_.f_104203_ += f_102810_.f_104204_;
        float f = 1.0F - f_102608_;
        f *= f;
        f *= f;
        f = 1.0F - f;
        float f1 = (float) Math.sin(f * pi);
        float f2 = (float) Math.sin(f_102608_ * pi) * -(f_102808_.f_104203_ - 0.7F) * 0.75F;
        part.f_104203_ -= f1 * 1.2F + f2;
        part.f_104204_ += f_102810_.f_104204_ * 2.0F;
        part.f_104205_ += (float) Math.sin(f_102608_ * pi) * -0.4F;
    }

    private static void bob(ModelPart part, float age, float k) {
        part.f_104205_ += k * ((float) Math.cos(age * 0.09F) * 0.05F + 0.05F);
        part.f_104203_ += k * (float) Math.sin(age * 0.067F) * 0.05F;
    }

    // getArm
    protected ModelPart m_102851_(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? f_102812_ : f_102811_;
    }

    // translateToHand
    public void m_6002_(HumanoidArm arm, PoseStack pose) {
        m_102851_(arm).m_104299_(pose);
    }
}
