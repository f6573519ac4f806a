// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
