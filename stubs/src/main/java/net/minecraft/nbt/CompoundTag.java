// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() { this(new HashMap<>()); }

    private CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    @Override public byte m_7060_() { return 10; }

    @Override public CompoundTag m_6426_() { // copy (deep)
        Map<String, Tag> m = new HashMap<>();
        tags.forEach((k, v) -> m.put(k, v.m_6426_()));
        return new CompoundTag(m);
    }

    // ---- put ----
    @Nullable public Tag m_128365_(String key, Tag value) { // put
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }
    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.m_128266_(v)); }      // putByte
    public void m_128376_(String key, short v) { tags.put(key, ShortTag.m_129258_(v)); }    // putShort
    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }        // putInt
    public void m_128356_(String key, long v) { tags.put(key, LongTag.m_128882_(v)); }      // putLong
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }    // putFloat
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.m_128500_(v)); }  // putDouble
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }  // putString
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }       // putIntArray
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.m_128273_(v)); }   // putBoolean
    public void m_128362_(String key, UUID v) { // putUUID: four ints, as NbtUtils.createUUID
        long m = v.getMostSignificantBits(), l = v.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    // ---- query ----
    @Nullable public Tag m_128423_(String key) { return tags.get(key); } // get

    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? 0 : t.m_7060_(); } // getTagType

    public boolean m_128441_(String key) { return tags.containsKey(key); } // contains
    public boolean m_128456_() { return tags.isEmpty(); } // isEmpty
    public java.util.Set<String> m_128431_() { return tags.keySet(); } // getAllKeys
    public CompoundTag m_128391_(CompoundTag other) { // merge
        for (Map.Entry<String, Tag> e : other.tags.entrySet())
            tags.put(e.getKey(), e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine ? mine.m_128391_(c) : e.getValue().m_6426_());
        return this;
    }

    public boolean m_128425_(String key, int type) { // contains(key, type); 99 = any number
        int t = m_128435_(key);
        return t == type || (type == 99 && t >= 1 && t <= 6);
    }

    public boolean m_128403_(String key) { // hasUUID
        return tags.get(key) instanceof IntArrayTag t && t.m_128648_().length == 4;
    }

    public UUID m_128342_(String key) { // getUUID
        Tag t = tags.get(key);
        // A missing key also ends here with IllegalArgumentException, while Minecraft passes the
        // null tag on and fails with a NullPointerException.
        if (!(t instanceof IntArrayTag a) || a.m_128648_().length != 4)
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with length 4, but found " + t + ".");
        int[] i = a.m_128648_();
        return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
    }

    private NumericTag num(String key) { return m_128425_(key, 99) ? (NumericTag) tags.get(key) : null; }

    public byte m_128445_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7063_(); }     // getByte
    public short m_128448_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7053_(); }    // getShort
    public int m_128451_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7047_(); }      // getInt
    public long m_128454_(String key) { NumericTag n = num(key); return n == null ? 0L : n.m_7046_(); }    // getLong
    public float m_128457_(String key) { NumericTag n = num(key); return n == null ? 0f : n.m_7057_(); }   // getFloat
    public double m_128459_(String key) { NumericTag n = num(key); return n == null ? 0d : n.m_7061_(); }  // getDouble
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }                                  // getBoolean

    public String m_128461_(String key) { return m_128425_(key, 8) ? tags.get(key).m_7916_() : ""; }    // getString

    public int[] m_128465_(String key) { return m_128425_(key, 11) ? ((IntArrayTag) tags.get(key)).m_128648_() : new int[0]; } // getIntArray

    public CompoundTag m_128469_(String key) { return m_128425_(key, 10) ? (CompoundTag) tags.get(key) : new CompoundTag(); } // getCompound

    public ListTag m_128437_(String key, int type) { // getList: a list of that element type (or empty), else a new empty list
        if (m_128425_(key, 9)) {
            ListTag l = (ListTag) tags.get(key);
            if (l.isEmpty() || l.m_7264_() == type) return l;
        }
        return new ListTag();
    }

    public void m_128473_(String key) { tags.remove(key); } // remove

    @Override public String m_7916_() {
        StringBuilder b = new StringBuilder("{");
        for (String k : new TreeSet<>(tags.keySet())) {
            if (b.length() > 1) b.append(',');
            b.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(tags.get(k));
        }
        return b.append('}').toString();
    }

    @Override public boolean equals(Object o) { return this == o || o instanceof CompoundTag c && Objects.equals(tags, c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return m_7916_(); }
}
