// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid kind (water/lava, each as source and flowing, plus empty). Its states are shared instances. */
public class Fluid {
    private final String name;
    private final boolean source;
    private final Supplier<Fluid> family; // the source fluid of the same kind
    private final Supplier<Fluid> flowing; // the flowing fluid of the same kind
    private final Supplier<Block> legacyBlock;
    private final Map<Integer, FluidState> states = new HashMap<>();

    Fluid(String name, boolean source, Supplier<Fluid> family, Supplier<Fluid> flowing, Supplier<Block> legacyBlock) {
        this.name = name;
        this.source = source;
        this.family = family;
        this.flowing = flowing;
        this.legacyBlock = legacyBlock;
    }

    FluidState state(int amount, boolean falling) {
        return states.computeIfAbsent(amount * 2 + (falling ? 1 : 0), k -> new FluidState(this, amount, falling));
    }

    public FluidState m_76145_() { return state(this == Fluids.f_76191_ ? 0 : 8, false); } // defaultFluidState
    public FluidState m_75953_(int amount, boolean falling) { return flowing.get().state(amount, falling); } // getFlowing
    public FluidState m_76068_(boolean falling) { return family.get().state(8, falling); } // getSource
    public boolean m_6212_(Fluid other) { return family.get() == other.family.get(); } // isSame
    public boolean m_205067_(TagKey<Fluid> tag) { return FluidTags.contains(tag, this); } // is(TagKey)

    boolean isSource() { return source; }

    BlockState legacy(FluidState state) {
        Block b = legacyBlock.get();
        if (this == Fluids.f_76191_) return b.m_49966_();
        int level = state.m_76170_() ? 0 : state.falling() ? 8 : 8 - state.m_76186_();
        return b.m_49966_().m_61124_(net.minecraft.world.level.block.LiquidBlock.f_54688_, level);
    }

    @Override public String toString() { return "minecraft:" + name; }
}
