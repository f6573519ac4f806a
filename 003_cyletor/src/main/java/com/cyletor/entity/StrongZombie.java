/*
 * Zombie subtype that changes only its attribute values and stops burning in daylight; all other
 * zombie behaviour is inherited.
 */
package com.cyletor.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/** A faster, tougher zombie with stronger attacks. */
public class StrongZombie extends Zombie {

    public StrongZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /**
     * A static method of the same name hides Zombie's builder rather than overriding it. It starts
     * from the zombie defaults and replaces three values with 0.36, 7.0 and 30.0.
     */
    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
            .m_22268_(Attributes.f_22279_, 0.36D)
            .m_22268_(Attributes.f_22281_, 7.0D)
            .m_22268_(Attributes.f_22276_, 30.0D);
    }

    @Override
    protected boolean m_5884_() {
        return false; // does not burn in daylight
    }
}
