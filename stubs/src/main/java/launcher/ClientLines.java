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
        com.mojang.blaze3d.platform.InputConstants.Key key;
        try {
            key = com.mojang.blaze3d.platform.InputConstants.m_84851_("key.keyboard." + name.toLowerCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (KeyMapping k : ClientStart.KEYS) if (k.getKey().equals(key)) return k;
        return null;
    }

    static boolean run(Game game, String[] a) { return false; }

    static void frame(Game game) {}
}
