// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

public interface Component extends Message {
    Style m_7383_(); // getStyle

    List<Component> m_7360_(); // getSiblings

    MutableComponent m_6881_(); // copy

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, MutableComponent.NO_ARGS); } // literal

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, MutableComponent.NO_ARGS); } // translatable

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); } // translatable

    static MutableComponent m_237119_() { return new MutableComponent("", null, MutableComponent.NO_ARGS); } // empty
}
