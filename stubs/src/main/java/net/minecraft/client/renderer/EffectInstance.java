// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.joml.Matrix4f;

/**
 * A shader program read from shaders/program/<name>.json with the uniforms it declares; its vertex and fragment sources
 * are read but no GLSL is compiled, and the uniforms keep what is set on them.
 */
public class EffectInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public EffectInstance(ResourceManager resources, String name) throws IOException {
        this.name = name;
        ResourceLocation id = new ResourceLocation(name);
        JsonObject json;
        try (InputStream in = resources.m_215595_(new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        readSource(resources, json.get("vertex").getAsString(), ".vsh");
        readSource(resources, json.get("fragment").getAsString(), ".fsh");
        if (json.has("uniforms")) {
            for (JsonElement u : json.getAsJsonArray("uniforms")) {
                JsonObject o = u.getAsJsonObject();
                String uniform = o.get("name").getAsString();
                Uniform created = new Uniform(uniform);
                setValues(created, o.getAsJsonArray("values"));
                uniforms.put(uniform, created);
            }
        }
    }

    private static void readSource(ResourceManager resources, String source, String extension) throws IOException {
        ResourceLocation id = new ResourceLocation(source);
        try (InputStream in = resources.m_215595_(new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + extension))) {
            in.readAllBytes();
        }
    }

    /** Sets a uniform from values as a program or post chain json gives them (not a Minecraft member). */
    static void setValues(AbstractUniform uniform, JsonArray values) {
        float[] v = new float[values.size()];
        for (int i = 0; i < v.length; i++) v[i] = values.get(i).getAsFloat();
        switch (v.length) {
            case 1 -> uniform.m_5985_(v[0]);
            case 2 -> uniform.m_7971_(v[0], v[1]);
            case 3 -> uniform.m_5889_(v[0], v[1], v[2]);
            case 16 -> uniform.m_5679_(new Matrix4f().set(v));
            default -> { }
        }
    }

    // getUniform
    public Uniform m_108952_(String uniform) {
        return uniforms.get(uniform);
    }

    // safeGetUniform: a name the program does not declare gets a uniform that keeps nothing
    public AbstractUniform m_108960_(String uniform) {
        Uniform declared = uniforms.get(uniform);
        return declared != null ? declared : DUMMY_UNIFORM;
    }

    @Override
    public void close() {
    }
}
