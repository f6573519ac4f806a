// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** The attribute instances of one entity, made from its supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        supplier.values.forEach((a, v) -> instances.put(a, new AttributeInstance(a, v)));
    }

    @Nullable public AttributeInstance m_22146_(Attribute a) { return instances.get(a); } // getInstance
    public boolean m_22171_(Attribute a) { return instances.containsKey(a); } // hasAttribute
    public double m_22181_(Attribute a) { AttributeInstance i = instances.get(a); return i != null ? i.m_22115_() : a.m_22082_(); } // getValue
    public double m_22185_(Attribute a) { AttributeInstance i = instances.get(a); return i != null ? i.m_22135_() : a.m_22082_(); } // getBaseValue
}
