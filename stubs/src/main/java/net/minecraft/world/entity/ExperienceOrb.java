// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}
    public int m_20801_() { return value; } // getValue
    /**
     * Saves only Value, unlike the real orb, which also saves Health, Age and Count.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128376_("Value", (short) value); }
    @Override protected void m_7378_(CompoundTag tag) { value = tag.m_128448_("Value"); }
}
