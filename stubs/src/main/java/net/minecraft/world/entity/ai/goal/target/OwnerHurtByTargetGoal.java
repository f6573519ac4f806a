// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

/** A tamed animal targets whoever hurt its owner last. */
public class OwnerHurtByTargetGoal extends Goal {
    private final TamableAnimal animal;
    private int seen;
    public OwnerHurtByTargetGoal(TamableAnimal animal) { this.animal = animal; }
    @Override public boolean m_8036_() {
        LivingEntity owner = animal.m_269323_();
        return owner != null && !animal.m_21825_() && owner.m_21188_() != null && owner.m_21188_().m_6084_() && owner.m_21213_() != seen;
    }
    @Override public void m_8056_() { LivingEntity owner = animal.m_269323_(); animal.m_6710_(owner.m_21188_()); seen = owner.m_21213_(); }
    @Override public boolean m_8045_() { return false; }
}
