// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

/** How one kind of synced value is written to and read from bytes. */
public interface EntityDataSerializer<T> {
    void m_6856_(FriendlyByteBuf buf, T value); // write
    T m_6709_(FriendlyByteBuf buf); // read
}
