// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes an entity type has, with their base values. */
public class AttributeSupplier {
    final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    public static Builder m_22244_() { return new Builder(); } // builder
    public double m_22245_(Attribute a) { Double v = values.get(a); if (v == null) throw new IllegalArgumentException("Can't find attribute " + a.m_22087_()); return v; } // getValue
    public boolean m_22258_(Attribute a) { return values.containsKey(a); } // hasAttribute

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22266_(Attribute a) { values.put(a, a.m_22082_()); return this; } // add
        public Builder m_22268_(Attribute a, double v) { values.put(a, v); return this; } // add
        public AttributeSupplier m_22265_() { return new AttributeSupplier(new LinkedHashMap<>(values)); } // build
    }
}
