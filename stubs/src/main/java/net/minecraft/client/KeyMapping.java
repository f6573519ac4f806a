// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * A key binding with its real down state and click count. The launcher presses keys through
 * {@link #m_90835_} (click) and {@link #m_90837_} (set), as the keyboard handler does.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private final InputConstants.Key key;
    private final IKeyConflictContext keyConflictContext;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String description, IKeyConflictContext keyConflictContext, InputConstants.Type inputType,
                      int keyCode, String category) {
        this.name = description;
        this.key = inputType.m_84895_(keyCode);
        this.keyConflictContext = keyConflictContext;
        synchronized (ALL) {
            ALL.put(description, this);
            MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    // click: one more click on every mapping bound to the key
    public static void m_90835_(InputConstants.Key key) {
        synchronized (ALL) {
            for (KeyMapping k : MAP.getOrDefault(key, List.of())) k.clickCount++;
        }
    }

    // set: the down state of every mapping bound to the key
    public static void m_90837_(InputConstants.Key key, boolean down) {
        InputConstants.setDown(key, down);
        synchronized (ALL) {
            for (KeyMapping k : MAP.getOrDefault(key, List.of())) k.m_7249_(down);
        }
    }

    // releaseAll
    public static void m_90847_() {
        synchronized (ALL) {
            for (KeyMapping k : ALL.values()) k.m_90866_();
        }
    }

    // isDown (Forge: only while its conflict context is active)
    public boolean m_90857_() {
        return isDown && keyConflictContext.isActive();
    }

    // consumeClick
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // release
    private void m_90866_() {
        clickCount = 0;
        m_7249_(false);
    }

    // setDown
    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    // getName
    public String m_90860_() {
        return name;
    }

    // getTranslatedKeyMessage
    public Component m_90863_() {
        return key.m_84875_();
    }

    // Forge
    public InputConstants.Key getKey() {
        return key;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
