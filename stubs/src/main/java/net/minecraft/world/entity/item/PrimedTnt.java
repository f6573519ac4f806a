// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

/** Lit TNT: falls, then explodes when its fuse runs out. */
public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}
    public int m_32100_() { return fuse; } // getFuse
    public void m_32085_(int v) { fuse = v; } // setFuse

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        // Minecraft also slows TNT on the ground, x and z by 0.7 and y by -0.5; this stub does
        // not.
        m_20256_(m_20184_().m_82490_(0.98));
        if (--fuse <= 0) {
            m_146870_();
            if (!m_9236_().f_46443_) m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 4.0f, Level.ExplosionInteraction.TNT);
        }
    }

    @Override protected void m_7380_(CompoundTag tag) { tag.m_128376_("Fuse", (short) fuse); }
    @Override protected void m_7378_(CompoundTag tag) { fuse = tag.m_128448_("Fuse"); }
}
