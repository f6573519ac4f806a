// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A unit cube with one untinted quad per face, all from one sprite. */
public class SimpleBakedModel implements BakedModel {
    private final Map<Direction, List<BakedQuad>> culledFaces = new EnumMap<>(Direction.class);
    private final TextureAtlasSprite particleIcon;

    public SimpleBakedModel(TextureAtlasSprite sprite) {
        this.particleIcon = sprite;
        for (Direction d : Direction.values()) culledFaces.put(d, List.of(new BakedQuad(-1, d, sprite)));
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return side == null ? List.of() : culledFaces.get(side);
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return particleIcon;
    }
}
