// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** A loot entry giving one stack of an item. */
public class LootItem {
    private final ItemLike item;

    private LootItem(ItemLike item) { this.item = item; }

    public ItemStack create() { return new ItemStack(item); }
    public static Builder m_79579_(ItemLike item) { return new Builder(item); } // lootTableItem

    public static class Builder {
        private final ItemLike item;
        Builder(ItemLike item) { this.item = item; }
        public LootItem build() { return new LootItem(item); }
    }
}
