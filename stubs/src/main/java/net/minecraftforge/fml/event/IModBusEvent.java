// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.fml.event;

/** Marker of the events posted on a mod's own bus. */
public interface IModBusEvent {}
