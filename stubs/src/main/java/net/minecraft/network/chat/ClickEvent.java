// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }

    public Action m_130622_() { return action; } // getAction
    public String m_130623_() { return value; } // getValue

    @Override public boolean equals(Object o) {
        return this == o || o instanceof ClickEvent e && action == e.action && Objects.equals(value, e.value);
    }

    @Override public int hashCode() { return Objects.hash(action, value); }

    @Override public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }

    /**
     * Minecraft's actions also carry a serialized name and an allowed-from-server flag, absent
     * here.
     */
    public enum Action {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
    }
}
