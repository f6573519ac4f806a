/*
 * Builds a standalone model of eight two-cube limbs for each arm width, once, and draws it over a
 * player each frame. The render method reads a joint array for the player and picks the cached
 * model for this layer's arm width. It then hands each limb to draw, together with the matching
 * limb of the parent model and its bend angles. draw changes the shared cached parts in place, so
 * each call must set every angle it relies on before rendering.
 */
package com.cyletor.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.player.PlayerModelPart;

/**
 * Draws the "jointed limbs" over the player's arms and legs. Each limb is two cubes (upper + lower),
 * with the lower part rotated at the joint. The joint angles come from {@code UserPoses}; nothing is
 * drawn while the player has none or is invisible.
 *
 * <p>The upper parts copy the pose of the parent {@code PlayerModel}'s limbs before rendering.
 */
public class JointedLimbsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Built lazily by parts() and shared by every instance of this layer, so all players with the
     * same arm width render through the same mutable parts.
     */
    private static ModelPart wide;
    private static ModelPart slim;

    /**
     * Fixed at construction; chooses between the slim and wide cached models.
     */
    private final boolean slimArms;

    public JointedLimbsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                             boolean slimArms) {
        super(parent);
        this.slimArms = slimArms;
    }

    private static ModelPart build(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        CubeDeformation none = CubeDeformation.f_171458_;
        CubeDeformation over = new CubeDeformation(0.25F);
        // Slim arms are one unit narrower and start one unit further right: wide spans x -3 to 1,
        // slim -2 to 1, so both end at x 1.
        int aw = slim ? 3 : 4;
        float rx = slim ? -2.0F : -3.0F;

        // Each limb = upper cube + a "lower" part pivoted 6 units below the top of the upper cube.
        limb(root, "rightArm", 40, 16, rx, -2.0F, aw, none);
        limb(root, "rightSleeve", 40, 32, rx, -2.0F, aw, over);
        limb(root, "leftArm", 32, 48, -1.0F, -2.0F, aw, none);
        limb(root, "leftSleeve", 48, 48, -1.0F, -2.0F, aw, over);
        limb(root, "rightLeg", 0, 16, -2.0F, 0.0F, 4, none);
        limb(root, "rightPants", 0, 32, -2.0F, 0.0F, 4, over);
        limb(root, "leftLeg", 16, 48, -2.0F, 0.0F, 4, none);
        limb(root, "leftPants", 0, 48, -2.0F, 0.0F, 4, over);

        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    /**
     * The upper cube is 7 tall from y0; the child "lower" is pivoted at y0 + 6, its 6-tall cube
     * starts at that pivot, and its texture starts 6 rows below (u, v). For an arm (y0 -2) the
     * upper spans -2 to 5 and the lower 4 to 10, so they overlap by one unit at the joint; for a
     * leg they span 0 to 7 and 6 to 12.
     */
    private static void limb(PartDefinition root, String name, int u, int v, float x0, float y0, int w,
                             CubeDeformation def) {
        PartDefinition upper = root.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(u, v).m_171488_(x0, y0, -2.0F, w, 7.0F, 4.0F, def),
                PartPose.f_171404_);
        upper.m_171599_("lower",
                CubeListBuilder.m_171558_().m_171514_(u, v + 6).m_171488_(x0, 0.0F, -2.0F, w, 6.0F, 4.0F, def),
                PartPose.m_171419_(0.0F, y0 + 6.0F, 0.0F));
    }

    private ModelPart parts() {
        if (slimArms) {
            if (slim == null) slim = build(true);
            return slim;
        }
        if (wide == null) wide = build(false);
        return wide;
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer p,
                        float limbSwing, float limbAmount, float pt, float age, float headYaw, float headPitch) {
        // Indices up to 7 are read: 0–2 are the right arm's X, Y, Z bends, 3–5 the left arm's, 6
        // the right leg's X and 7 the left leg's X.
        float[] joints = UserPoses.joints(p);
        if (joints == null || p.m_20145_()) return;

        PlayerModel<AbstractClientPlayer> model = this.m_117386_();
        ModelPart root = parts();
        int overlay = LivingEntityRenderer.m_115338_(p, 0.0F);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(p.m_108560_()));

        // Arm X bends are negated; legs only bend on X.
        draw(ps, vc, light, overlay, root.m_171324_("rightArm"), model.f_102811_, -joints[0], joints[1], joints[2], true);
        draw(ps, vc, light, overlay, root.m_171324_("leftArm"), model.f_102812_, -joints[3], joints[4], joints[5], true);
        draw(ps, vc, light, overlay, root.m_171324_("rightLeg"), model.f_102813_, joints[6], 0.0F, 0.0F, true);
        draw(ps, vc, light, overlay, root.m_171324_("leftLeg"), model.f_102814_, joints[7], 0.0F, 0.0F, true);

        // Sleeve/pants overlays are drawn only where the player's skin settings show them.
        draw(ps, vc, light, overlay, root.m_171324_("rightSleeve"), model.f_102811_, -joints[0], joints[1], joints[2],
                p.m_36170_(PlayerModelPart.RIGHT_SLEEVE));
        // Each overlay reuses the angles of the limb beneath it, so the bent sleeve or trouser leg
        // stays aligned with the bent limb.
        draw(ps, vc, light, overlay, root.m_171324_("leftSleeve"), model.f_102812_, -joints[3], joints[4], joints[5],
                p.m_36170_(PlayerModelPart.LEFT_SLEEVE));
        draw(ps, vc, light, overlay, root.m_171324_("rightPants"), model.f_102813_, joints[6], 0.0F, 0.0F,
                p.m_36170_(PlayerModelPart.RIGHT_PANTS_LEG));
        draw(ps, vc, light, overlay, root.m_171324_("leftPants"), model.f_102814_, joints[7], 0.0F, 0.0F,
                p.m_36170_(PlayerModelPart.LEFT_PANTS_LEG));
    }

    /**
     * Returns before touching any part when show is false, so a hidden overlay keeps whatever pose
     * and angles it was last given.
     */
    private static void draw(PoseStack ps, VertexConsumer vc, int light, int overlay, ModelPart upper, ModelPart from,
                             float bendX, float bendY, float bendZ, boolean show) {
        if (!show) return;
        // The parent limb is passed in before the bend is applied, so the upper cube follows that
        // limb and the lower cube bends relative to it.
        upper.m_104315_(from);
        upper.f_104207_ = true;
        // All three angles of the lower part are written on every call because the part is shared
        // across players and frames; leaving one unset would carry over the previous player's
        // bend.
        ModelPart lower = upper.m_171324_("lower");
        lower.f_104203_ = bendX;
        lower.f_104204_ = bendY;
        lower.f_104205_ = bendZ;
        upper.m_104306_(ps, vc, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
