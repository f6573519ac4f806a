// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    // mouseClicked
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    // keyPressed
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
