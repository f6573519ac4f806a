// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

/** Resources of the packs: here, assets/<namespace>/<path> on the classpath. */
public class ResourceManager {
    public InputStream m_215595_(ResourceLocation id) throws IOException { // open
        String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }
}
