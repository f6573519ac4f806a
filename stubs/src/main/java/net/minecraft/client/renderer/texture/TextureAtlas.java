// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** An atlas that hands out one full-size sprite per name. */
public class TextureAtlas extends AbstractTexture {
    // LOCATION_BLOCKS
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    // getSprite
    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(n, 0.0F, 1.0F, 0.0F, 1.0F));
    }
}
