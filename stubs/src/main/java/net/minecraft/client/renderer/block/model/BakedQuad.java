// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;

    /**
     * Unlike the game's quad, this one holds no vertex data or shade flag.
     */
    public BakedQuad(int tintIndex, Direction direction, TextureAtlasSprite sprite) {
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
    }

    // getSprite
    public TextureAtlasSprite m_173410_() {
        return sprite;
    }

    // isTinted
    public boolean m_111304_() {
        return tintIndex != -1;
    }

    // getTintIndex
    public int m_111305_() {
        return tintIndex;
    }
}
