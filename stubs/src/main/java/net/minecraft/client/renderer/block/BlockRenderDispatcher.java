// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;

/** Blocks are plain unit cubes with one sprite each ("<ns>:block/<id>"). */
public class BlockRenderDispatcher {
    // the six faces of a unit cube: x, y, z, u, v per corner
    private static final float[][][] CUBE = {
            {{0, 0, 0, 0, 0}, {1, 0, 0, 1, 0}, {1, 0, 1, 1, 1}, {0, 0, 1, 0, 1}},
            {{0, 1, 0, 0, 0}, {0, 1, 1, 0, 1}, {1, 1, 1, 1, 1}, {1, 1, 0, 1, 0}},
            {{0, 0, 0, 1, 1}, {0, 1, 0, 1, 0}, {1, 1, 0, 0, 0}, {1, 0, 0, 0, 1}},
            {{0, 0, 1, 0, 1}, {1, 0, 1, 1, 1}, {1, 1, 1, 1, 0}, {0, 1, 1, 0, 0}},
            {{0, 0, 0, 0, 1}, {0, 0, 1, 1, 1}, {0, 1, 1, 1, 0}, {0, 1, 0, 0, 0}},
            {{1, 0, 0, 1, 1}, {1, 1, 0, 1, 0}, {1, 1, 1, 0, 0}, {1, 0, 1, 0, 1}},
    };
    // getBlockModel
    public BakedModel m_110910_(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        ResourceLocation sprite = id == null ? new ResourceLocation("missingno")
                : new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_());
        // A new one-sprite model is built on each call, where the game looks the state up in its
        // block model shaper.
        return new SimpleBakedModel(((TextureAtlas) Minecraft.m_91087_().m_91097_().m_118506_(TextureAtlas.f_118259_)).m_118316_(sprite));
    }

    // Forge renderSingleBlock: the six faces of the block's cube
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                  ModelData data, RenderType renderType) {
        // Only air is skipped, where the game decides by the block's render shape.
        if (state.m_60795_()) return;
        VertexConsumer vc = buffers.m_6299_(renderType != null ? renderType : RenderType.m_110458_(TextureAtlas.f_118259_));
        Matrix4f m = pose.m_85850_().m_252922_();
        // Faces get white, one up normal and no tint, unlike the game.
        for (float[][] face : CUBE) {
            for (float[] p : face) {
                vc.m_252986_(m, p[0], p[1], p[2]).m_6122_(255, 255, 255, 255).m_7421_(p[3], p[4])
                        .m_86008_(overlay).m_85969_(light).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
            }
        }
    }
}
