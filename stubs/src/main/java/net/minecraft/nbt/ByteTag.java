// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Each call returns a new tag, while Minecraft returns one cached instance per byte value.
     */
    public static ByteTag m_128266_(byte data) { return new ByteTag(data); } // valueOf
    public static ByteTag m_128273_(boolean data) { return new ByteTag((byte) (data ? 1 : 0)); } // valueOf

    @Override public byte m_7060_() { return 1; }
    @Override public String m_7916_() { return data + "b"; }
    @Override public long m_7046_() { return data; }
    @Override public int m_7047_() { return data; }
    @Override public short m_7053_() { return data; }
    @Override public byte m_7063_() { return data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return data; }
    @Override public Number m_8103_() { return data; }
}
