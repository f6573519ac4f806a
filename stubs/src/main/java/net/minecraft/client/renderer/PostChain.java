// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A post-effect chain read from its json through the resource manager; each pass reads its program, and passes draw nothing. */
public class PostChain implements AutoCloseable {
    private final RenderTarget screenTarget;
    private final List<PostPass> f_110009_ = new ArrayList<>(); // passes
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();
    private int screenWidth;
    private int screenHeight;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation location)
            throws IOException, JsonSyntaxException {
        this.screenTarget = screenTarget;
        this.screenWidth = screenTarget.f_83915_;
        this.screenHeight = screenTarget.f_83916_;
        try (InputStream in = resources.m_215595_(location)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("targets")) {
                for (JsonElement t : json.getAsJsonArray("targets")) {
                    String target = t.isJsonObject() ? t.getAsJsonObject().get("name").getAsString() : t.getAsString();
                    // Every custom target takes the screen size and any width or height in the
                    // target object is ignored, unlike Minecraft, which uses them.
                    customRenderTargets.put(target, new TextureTarget(screenWidth, screenHeight, true, false));
                }
            }
            if (json.has("passes")) {
                for (JsonElement p : json.getAsJsonArray("passes")) parsePass(resources, p.getAsJsonObject());
            }
        }
    }

    private RenderTarget target(String name) {
        RenderTarget target = "minecraft:main".equals(name) ? screenTarget : customRenderTargets.get(name);
        // An unknown or absent target throws an unchecked JsonSyntaxException, unlike Minecraft,
        // which throws ChainedJsonException, an IOException.
        if (target == null) throw new JsonSyntaxException("Render target " + name + " does not exist");
        return target;
    }

    private void parsePass(ResourceManager resources, JsonObject json) throws IOException {
        PostPass pass = new PostPass(resources, json.get("name").getAsString(),
                target(json.has("intarget") ? json.get("intarget").getAsString() : null),
                target(json.has("outtarget") ? json.get("outtarget").getAsString() : null));
        f_110009_.add(pass);
        if (json.has("uniforms")) {
            for (JsonElement u : json.getAsJsonArray("uniforms")) {
                JsonObject o = u.getAsJsonObject();
                // An undeclared uniform name is dropped silently through the safe getter, unlike
                // Minecraft, which fails the chain with a missing uniform error.
                EffectInstance.setValues(pass.m_110074_().m_108960_(o.get("name").getAsString()), o.getAsJsonArray("values"));
            }
        }
    }

    // resize
    public void m_110025_(int width, int height) {
        this.screenWidth = screenTarget.f_83915_;
        this.screenHeight = screenTarget.f_83916_;
        for (RenderTarget t : customRenderTargets.values()) t.m_83941_(width, height, false);
    }

    // process
    public void m_110023_(float partialTick) {
        for (PostPass pass : f_110009_) pass.m_110065_(partialTick);
    }

    @Override
    public void close() {
        for (PostPass pass : f_110009_) pass.close();
    }
}
