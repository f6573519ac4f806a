// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type; // element type, 0 while empty

    public ListTag() { this(new ArrayList<>(), (byte) 0); }

    private ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    @Override public byte m_7060_() { return 9; }

    public byte m_7264_() { return type; } // getElementType

    @Override public ListTag m_6426_() { // copy (deep)
        List<Tag> l = new ArrayList<>(list.size());
        for (Tag t : list) l.add(t.m_6426_());
        return new ListTag(l, type);
    }

    private boolean accepts(Tag t) {
        if (t.m_7060_() == 0) return false;
        if (type == 0) { type = t.m_7060_(); return true; }
        return type == t.m_7060_();
    }

    private UnsupportedOperationException wrongType(Tag t) {
        return new UnsupportedOperationException(String.format(Locale.ROOT, "Trying to add tag of type %d to list of %d", t.m_7060_(), type));
    }

    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public Tag set(int i, Tag t) {
        Tag old = list.get(i);
        // Minecraft does not reset the type here, so replacing the only element with a tag of
        // another type throws there but succeeds in this stub.
        if (list.size() == 1) type = 0; // replacing the only element may change the type
        if (!accepts(t)) { type = old.m_7060_(); throw wrongType(t); }
        return list.set(i, t);
    }
    @Override public void add(int i, Tag t) { if (!accepts(t)) throw wrongType(t); list.add(i, t); }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = 0; return t; }
    @Override public void clear() { list.clear(); type = 0; }

    public CompoundTag m_128728_(int i) { // getCompound
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public double m_128772_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag t ? t.m_7061_() : 0d; } // getDouble
    public String m_128778_(int i) { // getString
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t.m_7060_() == 8 ? t.m_7916_() : t.toString();
    }

    @Override public String m_7916_() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return this == o || o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return m_7916_(); }
}
