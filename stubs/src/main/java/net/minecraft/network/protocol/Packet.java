// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.protocol;

/** A message from one side of the connection to the other (in process, packets pass as objects). */
public interface Packet<T> {
}
