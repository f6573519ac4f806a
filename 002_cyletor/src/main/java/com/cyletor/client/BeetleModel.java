/*
 * Defines and animates the beetle stand's model. createLayer builds the mesh, and the constructor
 * fetches the moving parts from the baked root by the same string names. Each frame, m_6973_ first
 * runs a per-part call over the whole tree. It then sets wing, mandible, head, leg and root values
 * from the age counter and the entity's state, and m_7695_ draws the root.
 */
package com.cyletor.client;

import com.cyletor.stand.BeetleStandEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class BeetleModel extends EntityModel<BeetleStandEntity> {

    /**
     * Key under which createLayer is registered, and from which BeetleRenderer bakes the model.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("cyletor", "beetle"), "main");

    private final ModelPart root, head, mandL, mandR, hookL, hookR, elytraL, elytraR, wingL, wingR;
    /**
     * Index i is leg pair i; going by the z values in createLayer, index 0 sits nearest the head.
     */
    private final ModelPart[] legsL = new ModelPart[3];
    private final ModelPart[] legsR = new ModelPart[3];
    private final ModelPart[] kneesL = new ModelPart[3];
    private final ModelPart[] kneesR = new ModelPart[3];

    public BeetleModel(ModelPart root) {
        this.root = root;
        // Each name must match one given in createLayer; hooks and knees are looked up on their
        // parent part because createLayer attaches them there.
        this.head = root.m_171324_("head");
        this.mandL = root.m_171324_("mand_l");
        this.mandR = root.m_171324_("mand_r");
        this.hookL = mandL.m_171324_("hook_l");
        this.hookR = mandR.m_171324_("hook_r");
        this.elytraL = root.m_171324_("elytra_l");
        this.elytraR = root.m_171324_("elytra_r");
        this.wingL = root.m_171324_("wing_l");
        this.wingR = root.m_171324_("wing_r");
        for (int i = 0; i < 3; i++) {
            legsL[i] = root.m_171324_("leg_l" + i);
            legsR[i] = root.m_171324_("leg_r" + i);
            kneesL[i] = legsL[i].m_171324_("knee_l" + i);
            kneesR[i] = legsR[i].m_171324_("knee_r" + i);
        }
    }

    /**
     * Left and right parts mirror each other, with equal sizes and negated x positions and angles.
     * The texture is 64 by 64.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.m_171576_();

        r.m_171599_("thorax", CubeListBuilder.m_171558_().m_171514_(0, 8)
                .m_171481_(-3.0F, -2.0F, -2.5F, 6.0F, 4.0F, 5.0F), PartPose.m_171419_(0.0F, 20.0F, -2.0F));
        r.m_171599_("abdomen", CubeListBuilder.m_171558_().m_171514_(0, 18)
                .m_171481_(-3.5F, -2.5F, 0.0F, 7.0F, 5.0F, 9.0F), PartPose.m_171419_(0.0F, 20.5F, 0.5F));
        r.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-2.0F, -1.5F, -4.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, 20.0F, -4.5F));

        PartDefinition ml = r.m_171599_("mand_l", CubeListBuilder.m_171558_().m_171514_(32, 26)
                .m_171481_(-0.5F, -0.5F, -5.0F, 1.0F, 1.0F, 5.0F), PartPose.m_171423_(1.2F, 20.3F, -8.3F, 0.0F, -0.15F, 0.0F));
        ml.m_171599_("hook_l", CubeListBuilder.m_171558_().m_171514_(32, 34)
                .m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F), PartPose.m_171423_(0.0F, 0.0F, -5.0F, 0.0F, 0.7F, 0.0F));
        PartDefinition mr = r.m_171599_("mand_r", CubeListBuilder.m_171558_().m_171514_(32, 26)
                .m_171481_(-0.5F, -0.5F, -5.0F, 1.0F, 1.0F, 5.0F), PartPose.m_171423_(-1.2F, 20.3F, -8.3F, 0.0F, 0.15F, 0.0F));
        mr.m_171599_("hook_r", CubeListBuilder.m_171558_().m_171514_(32, 34)
                .m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F), PartPose.m_171423_(0.0F, 0.0F, -5.0F, 0.0F, -0.7F, 0.0F));

        r.m_171599_("elytra_l", CubeListBuilder.m_171558_().m_171514_(0, 34)
                .m_171481_(0.0F, 0.0F, 0.0F, 4.0F, 2.0F, 9.0F), PartPose.m_171419_(0.0F, 17.8F, 0.5F));
        r.m_171599_("elytra_r", CubeListBuilder.m_171558_().m_171514_(0, 46)
                .m_171481_(-4.0F, 0.0F, 0.0F, 4.0F, 2.0F, 9.0F), PartPose.m_171419_(0.0F, 17.8F, 0.5F));
        r.m_171599_("wing_l", CubeListBuilder.m_171558_().m_171514_(32, 0)
                .m_171481_(0.0F, -0.5F, 0.0F, 6.0F, 1.0F, 10.0F), PartPose.m_171419_(1.5F, 18.2F, -1.5F));
        r.m_171599_("wing_r", CubeListBuilder.m_171558_().m_171514_(32, 12)
                .m_171481_(-6.0F, -0.5F, 0.0F, 6.0F, 1.0F, 10.0F), PartPose.m_171419_(-1.5F, 18.2F, -1.5F));

        for (int i = 0; i < 3; i++) {
            // Spaces the pairs 2.3 apart: i = 0, 1, 2 gives z = -3.2, -0.9 and 1.4.
            float z = -3.2F + i * 2.3F;
            PartDefinition ll = r.m_171599_("leg_l" + i, CubeListBuilder.m_171558_().m_171514_(32, 42)
                    .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                    PartPose.m_171423_(3.0F, 21.5F, z, 0.0F, 0.0F, -0.9F));
            // Each knee reuses the leg's cube, sits at 3.0 under the leg and takes the leg's angle
            // with the opposite sign.
            ll.m_171599_("knee_l" + i, CubeListBuilder.m_171558_().m_171514_(32, 42)
                    .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                    PartPose.m_171423_(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 0.9F));
            PartDefinition lr = r.m_171599_("leg_r" + i, CubeListBuilder.m_171558_().m_171514_(32, 42)
                    .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                    PartPose.m_171423_(-3.0F, 21.5F, z, 0.0F, 0.0F, 0.9F));
            lr.m_171599_("knee_r" + i, CubeListBuilder.m_171558_().m_171514_(32, 42)
                    .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                    PartPose.m_171423_(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, -0.9F));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(BeetleStandEntity e, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch) {
        // Runs over every part under root before anything is set; the values below come only from
        // age and state, so none carries over from the previous frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        boolean attacking = e.getState() != 0;
        float flap = Mth.m_14031_(age * 2.4f);

        root.f_104201_ = Mth.m_14031_(age * 0.18f) * 1.0f;
        // A nonzero state counts as attacking and holds the root at a fixed 0.25 instead of the
        // slow wobble.
        root.f_104203_ = attacking ? 0.25f : Mth.m_14031_(age * 0.12f) * 0.05f;

        // Right-wing values are the negations of the left ones, so the wings move as a mirrored
        // pair; at flap 0 they rest at 1.0 and -1.0.
        wingL.f_104204_ = 1.0f + flap * 0.25f;
        wingL.f_104205_ = flap * 0.7f;
        wingR.f_104204_ = -1.0f - flap * 0.25f;
        wingR.f_104205_ = -flap * 0.7f;

        elytraL.f_104205_ = -0.6f;
        elytraR.f_104205_ = 0.6f;

        // Attacking raises the mandible rate from 0.3 to 1.7 and the amplitude from 0.08 to 0.45.
        float snap = attacking ? Mth.m_14031_(age * 1.7f) * 0.45f : Mth.m_14031_(age * 0.3f) * 0.08f;
        // At snap 0 these give -0.15, 0.15, 0.7 and -0.7, the same angles createLayer set; the
        // hooks move half as far as the mandibles.
        mandL.f_104204_ = -0.15f - snap;
        mandR.f_104204_ = 0.15f + snap;
        hookL.f_104204_ = 0.7f + snap * 0.5f;
        hookR.f_104204_ = -0.7f - snap * 0.5f;
        // Degrees to radians, then halved.
        head.f_104204_ = headYaw * 0.017453292f * 0.5f;

        for (int i = 0; i < 3; i++) {
            // The i * 1.3 phase offset keeps the three pairs out of step, attacking triples the
            // rate, and the right legs take the negated sway.
            float sway = Mth.m_14031_(age * (attacking ? 0.9f : 0.3f) + i * 1.3f) * 0.35f;
            legsL[i].f_104203_ = sway;
            legsR[i].f_104203_ = -sway;
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buf, int light, int overlay, float r, float g, float b, float a) {
        // Drawing the root draws every part attached beneath it.
        root.m_104306_(pose, buf, light, overlay, r, g, b, a);
    }
}
