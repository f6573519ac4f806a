// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** A named block state property with a fixed, ordered set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String m_61708_() { return name; } // getName
    public Class<T> m_61709_() { return clazz; } // getValueClass
    public abstract Collection<T> m_6908_(); // getPossibleValues
    public abstract String m_6940_(T value); // getName(value)

    @Override public String toString() { return name + m_6908_(); }
}
