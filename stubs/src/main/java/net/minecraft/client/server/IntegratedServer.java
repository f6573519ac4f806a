// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The server a singleplayer client runs in its own process. */
public class IntegratedServer extends MinecraftServer {
}
