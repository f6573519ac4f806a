// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Not a Minecraft class: what one frame drew, for the launcher to inspect. Vertex consumers and
 * Font report here. GameRenderer starts each frame with {@link #reset()} and names the part being
 * drawn with {@link #section(String)}: "level" (entities, name tags, effects), "hud" (the overlays),
 * "screen" (the open screen).
 */
public final class FrameRecorder {
    private static int vertices;
    private static final Map<String, Integer> byType = new LinkedHashMap<>();
    private static final List<String[]> strings = new ArrayList<>();
    private static String section = "level";

    private FrameRecorder() {}

    public static synchronized void reset() {
        vertices = 0;
        byType.clear();
        strings.clear();
        section = "level";
    }

    public static synchronized void section(String name) {
        section = name;
    }

    public static synchronized void vertex(String renderType) {
        vertices++;
        byType.merge(renderType, 1, Integer::sum);
    }

    public static synchronized void string(String s) {
        strings.add(new String[] {section, s});
    }

    public static synchronized int vertexCount() {
        return vertices;
    }

    /** Vertex counts per render type (e.g. "entity_translucent[cyletor:dynamic/the_world]", "gui"). */
    public static synchronized Map<String, Integer> verticesByType() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(byType));
    }

    /** Every string drawn this frame, in order. */
    public static synchronized List<String> strings() {
        List<String> out = new ArrayList<>();
        for (String[] s : strings) out.add(s[1]);
        return out;
    }

    /** The strings drawn in one section ("level", "hud" or "screen"). */
    public static synchronized List<String> strings(String section) {
        List<String> out = new ArrayList<>();
        for (String[] s : strings) if (s[0].equals(section)) out.add(s[1]);
        return out;
    }
}
