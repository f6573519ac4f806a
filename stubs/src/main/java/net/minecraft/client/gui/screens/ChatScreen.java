// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
        // Unlike the game, no edit box shows it.
        this.initial = initial;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public String toString() {
        return "ChatScreen{" + initial + "}";
    }
}
