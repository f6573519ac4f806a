// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** A loot table: its pools, each rolled when the table is used. */
public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public void addPool(LootPool pool) { pools.add(pool); }
    public List<LootPool> pools() { return pools; }

    public List<ItemStack> roll(RandomSource r) {
        List<ItemStack> out = new ArrayList<>();
        for (LootPool p : pools) p.roll(r, out);
        return out;
    }
}
