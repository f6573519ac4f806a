// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = Objects.requireNonNull(data, "Null string not allowed"); }

    public static StringTag m_129297_(String data) { return new StringTag(data); } // valueOf

    @Override public byte m_7060_() { return 8; }
    @Override public StringTag m_6426_() { return this; } // immutable
    @Override public String m_7916_() { return data; }

    /**
     * Always double-quotes; Minecraft single-quotes text whose first quote mark is a double quote:
     * a"b gives 'a"b'.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) { if (c == '"' || c == '\\') b.append('\\'); b.append(c); }
        return b.append('"').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && data.equals(t.data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return quote(data); }
}
