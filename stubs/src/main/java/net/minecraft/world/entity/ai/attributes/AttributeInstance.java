// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.attributes;

/** One attribute of one entity: its base value. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }

    public Attribute m_22099_() { return attribute; } // getAttribute
    public double m_22115_() { return attribute.m_6740_(baseValue); } // getValue
    public double m_22135_() { return baseValue; } // getBaseValue
    public void m_22100_(double v) { baseValue = v; } // setBaseValue
}
