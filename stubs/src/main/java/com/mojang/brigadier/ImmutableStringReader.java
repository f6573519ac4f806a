// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
