// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in runs client and integrated server in one process, as singleplayer does. */
    public static final Dist dist = Dist.CLIENT;
}
