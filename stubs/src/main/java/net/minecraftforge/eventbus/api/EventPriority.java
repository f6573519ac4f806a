// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.eventbus.api;

/** Listener order: HIGHEST first, LOWEST last. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
