// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/** A pool: a number of rolls, each picking one entry when the conditions pass. */
public class LootPool {
    private final float rolls;
    private final List<LootItem> entries;
    private final List<LootItemRandomChanceCondition> conditions;

    private LootPool(float rolls, List<LootItem> entries, List<LootItemRandomChanceCondition> conditions) {
        this.rolls = rolls; this.entries = entries; this.conditions = conditions;
    }

    public static Builder m_79043_() { return new Builder(); } // lootPool

    void roll(RandomSource r, List<ItemStack> out) {
        for (LootItemRandomChanceCondition c : conditions) if (!c.test(r)) return;
        if (entries.isEmpty()) return;
        // Entries are picked uniformly and rolls are truncated, where Minecraft weights entries
        // and adds bonus rolls from luck.
        for (int i = 0; i < (int) rolls; i++) out.add(entries.get(r.m_188503_(entries.size())).create());
    }

    public static class Builder {
        private float rolls = 1;
        private final List<LootItem> entries = new ArrayList<>();
        private final List<LootItemRandomChanceCondition> conditions = new ArrayList<>();

        public Builder m_165133_(ConstantValue v) { rolls = v.value(); return this; } // setRolls
        public Builder m_79076_(LootItem.Builder e) { entries.add(e.build()); return this; } // add
        public Builder m_79080_(LootItemRandomChanceCondition.Builder c) { conditions.add(c.build()); return this; } // when
        public LootPool m_79082_() { return new LootPool(rolls, entries, conditions); } // build
    }
}
