// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) { this.data = data; }

    /**
     * Always new; Minecraft's valueOf reuses cached tags for -128 through 1024.
     */
    public static LongTag m_128882_(long data) { return new LongTag(data); } // valueOf

    @Override public byte m_7060_() { return 4; }
    @Override public String m_7916_() { return data + "L"; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return (int) data; }
    @Override public short m_7053_() { return (short) (int) data; }
    @Override public byte m_7063_() { return (byte) (int) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
}
