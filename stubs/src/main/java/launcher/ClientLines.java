// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package launcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** The client's input lines (keys) and its frame. */
final class ClientLines {
    private ClientLines() {}

    /** A key mapping by its key (e.g. Z) or its name (e.g. key.cyletor.summon). */
    static KeyMapping mapping(Minecraft mc, String name) {
        for (KeyMapping k : ClientStart.KEYS) if (k.m_90860_().equals(name)) return k;
        int code;
        try {
            code = org.lwjgl.glfw.GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(java.util.Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        com.mojang.blaze3d.platform.InputConstants.Key key = com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM.m_84895_(code);
        for (KeyMapping k : ClientStart.KEYS) if (k.getKey().equals(key)) return k;
        return null;
    }

    static boolean run(Game game, String[] a) { return false; }

    static void frame(Game game) {}
}
