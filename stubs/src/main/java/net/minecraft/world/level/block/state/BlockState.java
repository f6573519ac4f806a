// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.registries.ForgeRegistries;

/** One state of a block (its property values). States are shared: one instance per combination. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition definition;

    BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition definition) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
        this.definition = definition;
    }

    private BlockBehaviour.Properties props() { return ((BlockBehaviour) owner).properties; }

    public Block m_60734_() { return owner; } // getBlock
    public boolean m_60713_(Block block) { return owner == block; } // is(Block)
    public boolean m_204336_(TagKey<Block> tag) { return BlockTags.contains(tag, owner); } // is(TagKey)

    public boolean m_60795_() { return props().isAir; } // isAir
    /**
     * Vanilla works this out from the state's collision shape, so an empty or small shape is not
     * solid; here only the Properties flags decide, so any block with a collision box that is
     * neither air nor liquid counts as solid, whatever its shape.
     */
    public boolean m_280296_() { return props().isSolid(); } // isSolid
    public boolean m_247087_() { return props().replaceable; } // canBeReplaced
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return props().isRedstoneConductor.m_61035_(this, level, pos); } // isRedstoneConductor
    public float m_60800_(BlockGetter level, BlockPos pos) { return props().destroyTime; } // getDestroySpeed
    public boolean m_155947_() { return owner instanceof EntityBlock; } // hasBlockEntity
    public FluidState m_60819_() { return owner.m_5888_(this); } // getFluidState
    public boolean m_60823_() { return owner.m_6724_(this); } // isRandomlyTicking
    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213898_(this, level, pos, random); } // randomTick

    public Collection<Property<?>> m_61147_() { return values.keySet(); } // getProperties
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return values.containsKey(property); } // hasProperty

    // getValue
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.m_61709_().cast(v);
    }

    // setValue: the shared state with this one property changed
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        return definition.lookup(m);
    }

    @Override
    public String toString() {
        String s = "Block{" + ForgeRegistries.BLOCKS.getKey(owner) + "}";
        if (values.isEmpty()) return s;
        return s + values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }
}
