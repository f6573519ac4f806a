// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import java.util.Objects;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    public Action<?> m_130820_() { return action; } // getAction

    @Nullable public <T> T m_130823_(Action<T> a) { // getValue
        return action == a ? a.type.cast(value) : null;
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof HoverEvent e && action == e.action && Objects.equals(value, e.value);
    }

    @Override public int hashCode() { return Objects.hash(action, value); }

    @Override public String toString() { return "HoverEvent{action=" + action + ", value='" + value + "'}"; }

    public static class Action<T> {
        /**
         * The only action here; Minecraft also defines show_item and show_entity.
         */
        public static final Action<Component> f_130831_ = new Action<>("show_text", Component.class); // SHOW_TEXT

        private final String name;
        private final Class<T> type;

        private Action(String name, Class<T> type) { this.name = name; this.type = type; }

        @Override public String toString() { return "<action " + name + ">"; }
    }
}
