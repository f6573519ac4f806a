// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Keeps the registered textures (nothing is uploaded); the block atlas is always there. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private int ticks;

    public TextureManager() {
        byPath.put(TextureAtlas.f_118259_, new TextureAtlas(TextureAtlas.f_118259_));
    }

    // register
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    // getTexture
    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.get(location);
    }

    // tick (animated textures advance one frame)
    public void m_7673_() {
        ticks++;
    }

    /** Ticks run so far (not a Minecraft member). */
    public int ticks() {
        return ticks;
    }
}
