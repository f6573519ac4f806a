// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() { return range; }

    public String getText() { return text; }

    /**
     * Ignores case, unlike Brigadier's compareTo, which is case-sensitive and leaves
     * case-insensitive order to a separate compareToIgnoreCase.
     */
    @Override public int compareTo(Suggestion o) { return text.compareToIgnoreCase(o.text); }

    @Override public String toString() { return text; }
}
