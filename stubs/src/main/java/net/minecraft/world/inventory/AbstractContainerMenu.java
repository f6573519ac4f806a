// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.inventory;

/** The open container of a player; changes reach the client at once in this stand-in. */
public class AbstractContainerMenu {
    public void m_38946_() {} // broadcastChanges
}
