// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
