// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
    /** mobInteract of an animal tamed with food: the food is eaten and tames it one time in chance. */
    protected InteractionResult tameWith(Item food, int chance, Player p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        if (m_21824_() || !stack.m_150930_(food)) return super.m_6071_(p, hand);
        if (!p.m_150110_().f_35937_) stack.m_41774_(1);
        if (f_19796_.m_188503_(chance) == 0) { m_21828_(p); m_21573_().m_26573_(); m_6710_(null); }
        return InteractionResult.SUCCESS;
    }
    public boolean m_21825_() { return sitting; } // isOrderedToSit
    public void m_21839_(boolean v) { sitting = v; } // setOrderedToSit

    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (owner != null) tag.m_128362_("Owner", owner); tag.m_128379_("Sitting", sitting); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; sitting = tag.m_128471_("Sitting"); }
}
