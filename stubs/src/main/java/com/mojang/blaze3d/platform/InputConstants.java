// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    private static final Map<String, Key> NAME_MAP = new HashMap<>();
    private static final Set<Key> DOWN = ConcurrentHashMap.newKeySet();
    // UNKNOWN
    public static final Key f_84822_;

    static {
        Type.KEYSYM.add("key.keyboard.unknown", GLFW.GLFW_KEY_UNKNOWN);
        for (char c = 'a'; c <= 'z'; c++) Type.KEYSYM.add("key.keyboard." + c, GLFW.GLFW_KEY_A + (c - 'a'));
        for (int i = 0; i <= 9; i++) {
            Type.KEYSYM.add("key.keyboard." + i, GLFW.GLFW_KEY_0 + i);
            Type.KEYSYM.add("key.keyboard.keypad." + i, GLFW.GLFW_KEY_KP_0 + i);
        }
        for (int i = 1; i <= 25; i++) Type.KEYSYM.add("key.keyboard.f" + i, GLFW.GLFW_KEY_F1 + i - 1);
        Object[] named = {
                "space", GLFW.GLFW_KEY_SPACE, "apostrophe", GLFW.GLFW_KEY_APOSTROPHE, "comma", GLFW.GLFW_KEY_COMMA,
                "minus", GLFW.GLFW_KEY_MINUS, "period", GLFW.GLFW_KEY_PERIOD, "slash", GLFW.GLFW_KEY_SLASH,
                "semicolon", GLFW.GLFW_KEY_SEMICOLON, "equal", GLFW.GLFW_KEY_EQUAL, "left.bracket", GLFW.GLFW_KEY_LEFT_BRACKET,
                "backslash", GLFW.GLFW_KEY_BACKSLASH, "right.bracket", GLFW.GLFW_KEY_RIGHT_BRACKET,
                "grave.accent", GLFW.GLFW_KEY_GRAVE_ACCENT, "escape", GLFW.GLFW_KEY_ESCAPE, "enter", GLFW.GLFW_KEY_ENTER,
                "tab", GLFW.GLFW_KEY_TAB, "backspace", GLFW.GLFW_KEY_BACKSPACE, "insert", GLFW.GLFW_KEY_INSERT,
                "delete", GLFW.GLFW_KEY_DELETE, "right", GLFW.GLFW_KEY_RIGHT, "left", GLFW.GLFW_KEY_LEFT,
                "down", GLFW.GLFW_KEY_DOWN, "up", GLFW.GLFW_KEY_UP, "page.up", GLFW.GLFW_KEY_PAGE_UP,
                "page.down", GLFW.GLFW_KEY_PAGE_DOWN, "home", GLFW.GLFW_KEY_HOME, "end", GLFW.GLFW_KEY_END,
                "caps.lock", GLFW.GLFW_KEY_CAPS_LOCK, "scroll.lock", GLFW.GLFW_KEY_SCROLL_LOCK,
                "num.lock", GLFW.GLFW_KEY_NUM_LOCK, "print.screen", GLFW.GLFW_KEY_PRINT_SCREEN, "pause", GLFW.GLFW_KEY_PAUSE,
                "left.shift", GLFW.GLFW_KEY_LEFT_SHIFT, "left.control", GLFW.GLFW_KEY_LEFT_CONTROL,
                "left.alt", GLFW.GLFW_KEY_LEFT_ALT, "left.win", GLFW.GLFW_KEY_LEFT_SUPER,
                "right.shift", GLFW.GLFW_KEY_RIGHT_SHIFT, "right.control", GLFW.GLFW_KEY_RIGHT_CONTROL,
                "right.alt", GLFW.GLFW_KEY_RIGHT_ALT, "right.win", GLFW.GLFW_KEY_RIGHT_SUPER, "menu", GLFW.GLFW_KEY_MENU,
        };
        // Keypad operator keys such as key.keyboard.keypad.add are not put in this table, unlike
        // the game's; a name like that is then parsed by getKey(name), and
        // Integer.parseInt("keypad.add") throws NumberFormatException where the game returns the
        // key.
        for (int i = 0; i < named.length; i += 2) Type.KEYSYM.add("key.keyboard." + named[i], (Integer) named[i + 1]);
        Type.MOUSE.add("key.mouse.left", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        Type.MOUSE.add("key.mouse.right", GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Type.MOUSE.add("key.mouse.middle", GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        f_84822_ = Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_UNKNOWN);
    }

    // getKey(keyCode, scanCode)
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    // getKey(name)
    public static Key m_84851_(String name) {
        Key key = NAME_MAP.get(name);
        if (key != null) return key;
        for (Type type : Type.values()) {
            if (name.startsWith(type.defaultPrefix)) {
                return type.m_84895_(Integer.parseInt(name.substring(type.defaultPrefix.length() + 1)));
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    // isKeyDown: the state last set through KeyMapping.set (the stand-in has no GLFW window)
    public static boolean m_84830_(long window, int keyCode) {
        return DOWN.contains(Type.KEYSYM.m_84895_(keyCode));
    }

    /** Records a key's pressed state (not a Minecraft member; KeyMapping.set calls it). */
    public static void setDown(Key key, boolean down) {
        if (down) DOWN.add(key);
        else DOWN.remove(key);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final Map<Integer, Key> map = new HashMap<>();
        private final String defaultPrefix;

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        private void add(String name, int value) {
            Key key = new Key(name, this, value);
            map.put(value, key);
        }

        // getOrCreate
        public Key m_84895_(int value) {
            NAME_MAP.size(); // loads InputConstants, so the key name table is made before any key
            Key k = map.get(value);
            if (k == null) map.put(value, k = new Key(defaultPrefix + "." + value, this, value));
            return k;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
            NAME_MAP.put(name, this);
        }

        // getDisplayName: printable keys show their character, the others their translation key
        public Component m_84875_() {
            String prefix = "key.keyboard.";
            if (type == Type.KEYSYM && name.startsWith(prefix)) {
                String rest = name.substring(prefix.length());
                if (rest.length() == 1) return Component.m_237113_(rest.toUpperCase(Locale.ROOT));
            }
            return Component.m_237115_(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && type == k.type && value == k.value;
        }

        @Override
        public int hashCode() {
            return 31 * type.hashCode() + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
