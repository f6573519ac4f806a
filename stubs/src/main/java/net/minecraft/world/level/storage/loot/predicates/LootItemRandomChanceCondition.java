// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

/** Passes with the given probability. */
public class LootItemRandomChanceCondition {
    private final float probability;

    private LootItemRandomChanceCondition(float p) { probability = p; }

    public boolean test(RandomSource r) { return r.m_188501_() < probability; }
    public static Builder m_81927_(float p) { return new Builder(p); } // randomChance

    public static class Builder {
        private final float p;
        Builder(float p) { this.p = p; }
        public LootItemRandomChanceCondition build() { return new LootItemRandomChanceCondition(p); }
    }
}
