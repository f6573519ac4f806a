// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Each call returns a new tag, while Minecraft returns cached instances for small values.
     */
    public static IntTag m_128679_(int data) { return new IntTag(data); } // valueOf

    @Override public byte m_7060_() { return 3; }
    @Override public String m_7916_() { return data + ""; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return data; }
    @Override public short m_7053_() { return (short) data; }
    @Override public byte m_7063_() { return (byte) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
}
