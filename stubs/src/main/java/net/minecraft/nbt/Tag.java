// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_(); // getId

    Tag m_6426_(); // copy

    String m_7916_(); // getAsString (SNBT)
}
