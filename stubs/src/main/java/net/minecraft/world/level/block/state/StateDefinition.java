// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** All states of one block: every combination of its property values, each a single shared instance. */
public class StateDefinition {
    private final Block owner;
    private final List<Property<?>> properties;
    private final List<BlockState> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();

    private StateDefinition(Block owner, List<Property<?>> properties) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            BlockState s = new BlockState(owner, c, this);
            states.add(s);
            byValues.put(c, s);
        }
    }

    public List<BlockState> m_61056_() { return states; } // getPossibleStates
    public BlockState m_61090_() { return states.get(0); } // any
    public Block m_61091_() { return owner; } // getOwner
    public Collection<Property<?>> m_61092_() { return properties; } // getProperties

    BlockState lookup(Map<Property<?>, Comparable<?>> values) { return byValues.get(values); }

    public static class Builder {
        private final Block owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(Block owner) { this.owner = owner; }

        /**
         * Adds the properties with no checks, unlike Minecraft, which throws
         * IllegalArgumentException on a duplicate or invalid property name; here a repeated
         * property gives repeated states.
         */
        public Builder m_61104_(Property<?>... props) { properties.addAll(List.of(props)); return this; } // add
        public StateDefinition m_61101_() { return new StateDefinition(owner, properties); } // create
    }
}
