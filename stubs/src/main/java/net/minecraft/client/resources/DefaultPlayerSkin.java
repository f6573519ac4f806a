// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final ResourceLocation[] SKINS = new ResourceLocation[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = new ResourceLocation("textures/entity/player/slim/" + NAMES[i] + ".png");
            SKINS[NAMES.length + i] = new ResourceLocation("textures/entity/player/wide/" + NAMES[i] + ".png");
        }
    }

    // getDefaultSkin: Steve
    public static ResourceLocation m_118626_() {
        return SKINS[NAMES.length + 6];
    }

    // getDefaultSkin(UUID)
    public static ResourceLocation m_118627_(UUID uuid) {
        return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
    }

    // getSkinModelName(UUID): "slim" or "default"
    public static String m_118629_(UUID uuid) {
        return Math.floorMod(uuid.hashCode(), SKINS.length) < NAMES.length ? "slim" : "default";
    }
}
