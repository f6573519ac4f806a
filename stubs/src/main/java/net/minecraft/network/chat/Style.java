// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import javax.annotation.Nullable;
import java.util.Objects;

/** Immutable text style; null members are inherited from the parent style. */
public class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null); // EMPTY

    /**
     * Color is kept as a plain RGB integer, and there are no insertion or font members, while
     * Minecraft's Style holds a TextColor and has both.
     */
    @Nullable private final Integer color; // rgb
    @Nullable private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    @Nullable private final ClickEvent clickEvent;
    @Nullable private final HoverEvent hoverEvent;

    private Style(@Nullable Integer color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                  @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable ClickEvent click, @Nullable HoverEvent hover) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    @Nullable public ClickEvent m_131182_() { return clickEvent; } // getClickEvent
    @Nullable public HoverEvent m_131186_() { return hoverEvent; } // getHoverEvent

    public Style m_131140_(@Nullable ChatFormatting f) { // withColor(ChatFormatting)
        return new Style(f == null ? null : f.m_126665_(), bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_178520_(int rgb) { // withColor(int)
        return new Style(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131136_(@Nullable Boolean b) { // withBold
        return new Style(color, b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131142_(@Nullable ClickEvent e) { // withClickEvent
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent);
    }

    public Style m_131144_(@Nullable HoverEvent e) { // withHoverEvent
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e);
    }

    public Style m_131157_(ChatFormatting f) { // applyFormat
        return m_131152_(f);
    }

    public Style m_131152_(ChatFormatting... formats) { // applyFormats
        Integer c = color;
        Boolean b = bold, i = italic, u = underlined, s = strikethrough, o = obfuscated;
        for (ChatFormatting f : formats) {
            switch (f) {
                case OBFUSCATED -> o = true;
                case BOLD -> b = true;
                case STRIKETHROUGH -> s = true;
                case UNDERLINE -> u = true;
                case ITALIC -> i = true;
                case RESET -> { return f_131099_; }
                default -> c = f.m_126665_();
            }
        }
        return new Style(c, b, i, u, s, o, clickEvent, hoverEvent);
    }

    public Style m_131146_(Style parent) { // applyTo: this style over the parent's
        if (this == f_131099_) return parent;
        if (parent == f_131099_) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    @Override public boolean equals(Object o) {
        // An unset flag and a false flag count as different here, unlike Minecraft, whose equals
        // compares the resolved flags, so a null bold equals a false bold there.
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Colors always print as six hex digits here, while Minecraft prints a named legacy color
        // by its name.
        if (color != null) sb.append("color=").append(String.format("#%06X", color)).append(',');
        if (bold != null) sb.append("bold=").append(bold).append(',');
        if (italic != null) sb.append("italic=").append(italic).append(',');
        if (underlined != null) sb.append("underlined=").append(underlined).append(',');
        if (strikethrough != null) sb.append("strikethrough=").append(strikethrough).append(',');
        if (obfuscated != null) sb.append("obfuscated=").append(obfuscated).append(',');
        if (clickEvent != null) sb.append("clickEvent=").append(clickEvent).append(',');
        if (hoverEvent != null) sb.append("hoverEvent=").append(hoverEvent).append(',');
        if (sb.length() > 1) sb.setLength(sb.length() - 1);
        return sb.append('}').toString();
    }
}
