// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /**
     * Each call returns a new tag, while Minecraft reuses one shared instance for 0.0F.
     */
    public static FloatTag m_128566_(float data) { return new FloatTag(data); } // valueOf

    @Override public byte m_7060_() { return 5; }
    @Override public String m_7916_() { return data + "f"; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return (int) Math.floor(data); }
    @Override public short m_7053_() { return (short) (int) Math.floor(data); }
    @Override public byte m_7063_() { return (byte) (int) Math.floor(data); }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
}
