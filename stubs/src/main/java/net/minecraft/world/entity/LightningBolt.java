// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A bolt: unless visual only, strikes the entities under it on its first tick; it lasts a few ticks. */
public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}
    public void m_20874_(boolean v) { visualOnly = v; } // setVisualOnly

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ == 1 && !visualOnly && m_9236_() instanceof ServerLevel sl)
            for (Entity e : sl.m_45933_(this, m_20191_().m_82377_(3, 6, 3))) e.m_8038_(sl, this);
        if (--life < 0) m_146870_();
    }

    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}
}
