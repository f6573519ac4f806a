// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An animal a player can tame: it keeps its owner's UUID. */
public abstract class TamableAnimal extends PathfinderMob {
    @Nullable private UUID owner;
    private boolean sitting;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return owner != null; } // isTame
    @Nullable public UUID m_21805_() { return owner; } // getOwnerUUID
    public void m_21816_(@Nullable UUID id) { owner = id; } // setOwnerUUID
    public void m_21828_(Player p) { owner = p.m_20148_(); } // tame
    @Nullable public LivingEntity m_269323_() { // getOwner
        if (owner == null) return null;
        return m_9236_().m_46003_(owner);
    }
    public boolean m_21830_(@Nullable LivingEntity e) { return e != null && e == m_269323_(); } // isOwnedBy
    public boolean m_21825_() { return sitting; } // isOrderedToSit
    public void m_21839_(boolean v) { sitting = v; } // setOrderedToSit

    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (owner != null) tag.m_128362_("Owner", owner); tag.m_128379_("Sitting", sitting); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; sitting = tag.m_128471_("Sitting"); }
}
