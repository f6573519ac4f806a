// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A container that may carry a loot table id and seed (kept and saved; the stand-in rolls no loot). */
public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    @Nullable protected ResourceLocation f_59605_; // lootTable
    protected long f_59606_; // lootTableSeed

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    // setLootTable on the container at pos, seeded from random
    public static void m_222766_(BlockGetter level, RandomSource random, BlockPos pos, ResourceLocation table) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity c) c.m_59626_(table, ((long) random.m_188502_() << 32) ^ (random.m_188502_() & 0xFFFFFFFFL));
    }

    public void m_59626_(ResourceLocation table, long seed) { f_59605_ = table; f_59606_ = seed; } // setLootTable

    protected boolean m_59631_(CompoundTag tag) { // tryLoadLootTable
        if (!tag.m_128425_("LootTable", 8)) return false;
        f_59605_ = new ResourceLocation(tag.m_128461_("LootTable"));
        f_59606_ = tag.m_128454_("LootTableSeed");
        return true;
    }

    protected boolean m_59634_(CompoundTag tag) { // trySaveLootTable
        if (f_59605_ == null) return false;
        tag.m_128359_("LootTable", f_59605_.toString());
        if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
        return true;
    }
}
