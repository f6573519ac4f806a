/*
 * Builds and animates a car mesh: createLayer lays out every cuboid as a direct child of one root
 * against a 128 by 128 texture, and the constructor then looks up the four parts named wheel0 to
 * wheel3 in the baked root. Each frame, m_6973_ gives all four wheels the same spin taken from
 * limbSwing and turns only wheel0 and wheel1 by the entity's steer value; m_7695_ draws the whole
 * root. The wheel names used in createLayer and in the constructor must match for that lookup.
 */
package com.cyletor.client;

import com.cyletor.entity.WheelCarEntity;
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

/**
 * A boxy spiked car of stacked cuboids with a roll cage; the wheels spin with
 * movement and the front pair steers.
 */
public class WheelCarModel extends EntityModel<WheelCarEntity> {

    /**
     * WheelCarRenderer fetches this model's root part with this key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("cyletor", "wheel_car"), "main");

    private final ModelPart root;
    /**
     * The index follows the part names; wheel0 and wheel1 sit at z -6.5 and are the pair that
     * steers.
     */
    private final ModelPart[] wheels = new ModelPart[4];

    public WheelCarModel(ModelPart root) {
        this.root = root;
        for (int i = 0; i < 4; i++) wheels[i] = root.m_171324_("wheel" + i);
    }

    /**
     * Places a part at (x, y, z) on the root through PartPose.m_171419_; the cuboid corners given
     * in cubes are relative to that point.
     */
    private static void add(PartDefinition p, String name, CubeListBuilder cubes, float x, float y, float z) {
        p.m_171599_(name, cubes, PartPose.m_171419_(x, y, z));
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Body: low flat chassis, hood, seat, windshield, bumper, exhausts and lights.
        add(root, "chassis", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-11, -2, -9, 22, 4, 18), 0, 18, 0);
        add(root, "hood", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171481_(-8, -4, -6, 16, 4, 8), 0, 16, -4);
        add(root, "seat", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171481_(-4, -3, 0, 8, 3, 6), 0, 16, 3);
        add(root, "backrest", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171481_(-4, -6, 0, 8, 6, 2), 0, 16, 8);
        add(root, "windshield", CubeListBuilder.m_171558_().m_171514_(40, 48).m_171481_(-8, -5, -0.75f, 16, 5, 1.5f), 0, 16, -1.5f);
        add(root, "bumper", CubeListBuilder.m_171558_().m_171514_(0, 64).m_171481_(-11, -1.5f, -2, 22, 3, 2), 0, 18, -11);
        add(root, "exhaust_l", CubeListBuilder.m_171558_().m_171514_(60, 40).m_171481_(-1, -1, 0, 2, 2, 5), -4, 17, 9);
        add(root, "exhaust_r", CubeListBuilder.m_171558_().m_171514_(60, 40).m_171481_(-1, -1, 0, 2, 2, 5), 4, 17, 9);
        add(root, "light_l", CubeListBuilder.m_171558_().m_171514_(80, 40).m_171481_(-1.5f, -1.5f, -0.5f, 3, 3, 1), -6, 15.5f, -10);
        add(root, "light_r", CubeListBuilder.m_171558_().m_171514_(80, 40).m_171481_(-1.5f, -1.5f, -0.5f, 3, 3, 1), 6, 15.5f, -10);

        // Roll cage: upright posts and side rails per side, plus two top bars.
        for (int side = -1; side <= 1; side += 2) {
            // side is -1 and then 1, so each name gets -1 or 1 appended (bar_f-1, bar_f1) and the
            // part sits at x = -8 or 8.
            add(root, "bar_f" + side, CubeListBuilder.m_171558_().m_171514_(0, 48).m_171481_(-0.75f, -12, -0.75f, 1.5f, 12, 1.5f), side * 8f, 16, 0.5f);
            add(root, "bar_b" + side, CubeListBuilder.m_171558_().m_171514_(0, 48).m_171481_(-0.75f, -12, -0.75f, 1.5f, 12, 1.5f), side * 8f, 16, 9);
            add(root, "bar_s" + side, CubeListBuilder.m_171558_().m_171514_(0, 48).m_171481_(-0.75f, -0.75f, 0, 1.5f, 1.5f, 8.5f), side * 8f, 4, 0.5f);
        }
        add(root, "bar_top_f", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171481_(-8, -0.75f, -0.75f, 16, 1.5f, 1.5f), 0.0f, 4, 0.5f);
        add(root, "bar_top_b", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171481_(-8, -0.75f, -0.75f, 16, 1.5f, 1.5f), 0.0f, 4, 9);

        // Four wheels; spin and steer are applied to these parts.
        add(root, "wheel0", CubeListBuilder.m_171558_().m_171514_(60, 24).m_171481_(-2, -4, -4, 4, 8, 8), -11, 20, -6.5f);
        add(root, "wheel1", CubeListBuilder.m_171558_().m_171514_(60, 24).m_171481_(-2, -4, -4, 4, 8, 8), 11, 20, -6.5f);
        add(root, "wheel2", CubeListBuilder.m_171558_().m_171514_(60, 24).m_171481_(-2, -4, -4, 4, 8, 8), -11, 20, 6.5f);
        add(root, "wheel3", CubeListBuilder.m_171558_().m_171514_(60, 24).m_171481_(-2, -4, -4, 4, 8, 8), 11, 20, 6.5f);

        // Spikes: plain boxes.
        for (int i = 0; i < 6; i++) { // side spikes
            // For i = 0 to 5, z runs -7, -4.2, -1.4, 1.4, 4.2, 7, which spaces six spikes evenly
            // along each side.
            float z = -7 + i * 2.8f;
            // Right spikes span 0 to 5 from x 11 and left spikes span -5 to 0 from x -11, so both
            // sets extend away from the chassis.
            add(root, "spike_r" + i, CubeListBuilder.m_171558_().m_171514_(84, 0).m_171481_(0, -0.5f, -0.5f, 5, 1, 1), 11, 17.5f, z);
            add(root, "spike_l" + i, CubeListBuilder.m_171558_().m_171514_(84, 0).m_171481_(-5, -0.5f, -0.5f, 5, 1, 1), -11, 17.5f, z);
        }
        for (int i = 0; i < 5; i++) { // front and rear nose spikes
            // x runs -8.5, -4.25, 0, 4.25, 8.5; front spikes extend -5 in z from z -13 and rear
            // spikes +5 from z 9.
            float x = -8.5f + i * 4.25f;
            add(root, "spike_f" + i, CubeListBuilder.m_171558_().m_171514_(84, 0).m_171481_(-0.5f, -0.5f, -5, 1, 1, 5), x, 18, -13);
            add(root, "spike_b" + i, CubeListBuilder.m_171558_().m_171514_(84, 0).m_171481_(-0.5f, -0.5f, 0, 1, 1, 5), x, 18, 9);
        }
        // Four spikes at x -6, -2, 2, 6, each a box from -4 to 0 in y, set at y 4 on the cage top;
        // the next line repeats them at y 12, z -8.
        for (int i = 0; i < 4; i++) add(root, "spike_t" + i, CubeListBuilder.m_171558_().m_171514_(84, 0).m_171481_(-0.5f, -4, -0.5f, 1, 4, 1), -6 + i * 4, 4, 4.5f);
        for (int i = 0; i < 4; i++) add(root, "spike_h" + i, CubeListBuilder.m_171558_().m_171514_(84, 0).m_171481_(-0.5f, -4, -0.5f, 1, 4, 1), -6 + i * 4, 12, -8);
        for (int i = 0; i < 4; i++) { // axle hubs
            // i = 0 and 1 go to x -13 and i = 2 and 3 to x 13; even i sits at z -6.5 and odd i at
            // 6.5, the same four corners as the wheels. The box starts at 0 on the positive side
            // and at -4 on the negative side, so each hub extends outward.
            int side = i < 2 ? -1 : 1;
            float z = i % 2 == 0 ? -6.5f : 6.5f;
            add(root, "hub" + i, CubeListBuilder.m_171558_().m_171514_(84, 0).m_171481_(side > 0 ? 0 : -4, -0.5f, -0.5f, 4, 1, 1), side * 13f, 20, z);
        }

        // The layer is built against a texture size of 128 by 128.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_6973_(WheelCarEntity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch) {
        // Spin follows limbSwing with no wrapping, so a limbSwing of 5 gives 6.0; every wheel
        // receives the same value and they turn together.
        float spin = limbSwing * 1.2F;
        for (ModelPart wheel : wheels) wheel.f_104203_ = spin;
        // Only wheel0 and wheel1 steer; this method never sets this field on wheel2 or wheel3.
        wheels[0].f_104204_ = entity.getSteer();
        wheels[1].f_104204_ = entity.getSteer();
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        // The colour and alpha arguments go unchanged to every part under root.
        root.m_104306_(pose, buffer, packedLight, packedOverlay, r, g, b, a);
    }
}
