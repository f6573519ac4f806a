// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network;

public interface PacketSendListener {
    default void m_243097_() {} // onSuccess
}
