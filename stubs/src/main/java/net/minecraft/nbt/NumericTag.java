// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long m_7046_();   // getAsLong
    public abstract int m_7047_();    // getAsInt
    public abstract short m_7053_();  // getAsShort
    public abstract byte m_7063_();   // getAsByte
    public abstract double m_7061_(); // getAsDouble
    public abstract float m_7057_();  // getAsFloat
    public abstract Number m_8103_(); // getAsNumber

    @Override public NumericTag m_6426_() { return this; } // immutable
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && m_8103_().equals(((NumericTag) o).m_8103_()); }
    @Override public int hashCode() { return m_8103_().hashCode(); }
    @Override public String toString() { return m_7916_(); }
}
