// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

/** A tamed animal targets whatever its owner hurt last. */
public class OwnerHurtTargetGoal extends Goal {
    private final TamableAnimal animal;
    private int seen;
    public OwnerHurtTargetGoal(TamableAnimal animal) { this.animal = animal; }
    @Override public boolean m_8036_() {
        LivingEntity owner = animal.m_269323_();
        return owner != null && !animal.m_21825_() && owner.m_21214_() != null && owner.m_21214_().m_6084_() && owner.m_21215_() != seen;
    }
    @Override public void m_8056_() { LivingEntity owner = animal.m_269323_(); animal.m_6710_(owner.m_21214_()); seen = owner.m_21215_(); }
    @Override public boolean m_8045_() { return false; }
}
