// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    // getQuads
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    // getParticleIcon
    TextureAtlasSprite m_6160_();

    // Forge getQuads
    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        return m_213637_(state, side, random);
    }

    // Forge getParticleIcon
    default TextureAtlasSprite getParticleIcon(ModelData data) {
        return m_6160_();
    }
}
