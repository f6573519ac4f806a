// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A literal text or a translation key with arguments, plus a style and appended siblings. */
public class MutableComponent implements Component {
    static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    @Nullable private final String text; // literal contents, or null when translatable
    @Nullable private final String key; // translation key
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? NO_ARGS : args;
    }

    @Override public String getString() { // the plain text, translations resolved and arguments substituted
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return sb.toString();
    }

    private void appendTo(StringBuilder sb) {
        if (text != null) sb.append(text);
        else translate(sb);
        for (Component c : siblings) {
            if (c instanceof MutableComponent m) m.appendTo(sb);
            else sb.append(c.getString());
        }
    }

    // Minecraft's TranslatableContents: %s and %n$s take arguments, %% is a percent sign; any other
    // placeholder, a stray % or a missing argument leaves the translated text as it is.
    private void translate(StringBuilder out) {
        String template = Language.m_128107_().m_6834_(key);
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int next = 0, end = 0;
        while (m.find(end)) {
            String before = template.substring(end, m.start());
            String placeholder = m.group();
            String type = m.group(2);
            if (before.indexOf('%') >= 0) { out.append(template); return; }
            sb.append(before);
            if ("%".equals(type) && "%%".equals(placeholder)) {
                sb.append('%');
            } else if ("s".equals(type)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) { out.append(template); return; }
                Object arg = args[index];
                sb.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            } else {
                out.append(template);
                return;
            }
            end = m.end();
        }
        String rest = template.substring(end);
        if (rest.indexOf('%') >= 0) { out.append(template); return; }
        out.append(sb).append(rest);
    }

    @Override public Style m_7383_() { return style; } // getStyle

    @Override public List<Component> m_7360_() { return siblings; } // getSiblings

    @Override public MutableComponent m_6881_() { // copy
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    public MutableComponent m_6270_(Style s) { style = s; return this; } // setStyle

    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); } // append(String)

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; } // append

    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); } // withStyle(UnaryOperator)

    public MutableComponent m_130948_(Style s) { return m_6270_(s.m_131146_(style)); } // withStyle(Style)

    public MutableComponent m_130944_(ChatFormatting... f) { return m_6270_(style.m_131152_(f)); } // withStyle(ChatFormatting...)

    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); } // withStyle(ChatFormatting)

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && siblings.equals(c.siblings) && style.equals(c.style);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings, style); }

    /**
     * Minecraft puts style and siblings inside one bracket pair, as [style=..., siblings=...],
     * where this writes two separate pairs; it also prints an empty component as empty, while this
     * prints literal{}.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder(text != null ? "literal{" + text + "}"
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}");
        if (!style.equals(Style.f_131099_)) sb.append("[style=").append(style).append(']');
        if (!siblings.isEmpty()) sb.append("[siblings=").append(siblings).append(']');
        return sb.toString();
    }
}
