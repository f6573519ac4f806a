// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

public class LightTexture {
    // pack(blockLight, skyLight)
    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }

    // block
    public static int m_109883_(int packed) {
        return packed >> 4 & 0xFFFF;
    }

    // sky
    public static int m_109894_(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
