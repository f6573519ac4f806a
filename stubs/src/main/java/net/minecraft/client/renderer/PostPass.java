// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    private final RenderTarget inTarget;
    private final RenderTarget outTarget;
    private final Map<String, IntSupplier> auxAssets = new LinkedHashMap<>();

    public PostPass(ResourceManager resources, String name, RenderTarget inTarget, RenderTarget outTarget) throws IOException {
        this.effect = new EffectInstance(resources, name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    // addAuxAsset
    public void m_110069_(String name, IntSupplier textureId, int width, int height) {
        auxAssets.put(name, textureId);
    }

    // process: the sampler ids are read as the game binds them; nothing is drawn
    public void m_110065_(float partialTick) {
        for (IntSupplier id : auxAssets.values()) id.getAsInt();
    }

    // getEffect
    public EffectInstance m_110074_() {
        return effect;
    }

    @Override
    public void close() {
        effect.close();
    }
}
