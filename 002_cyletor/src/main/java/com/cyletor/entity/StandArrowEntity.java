/*
 * An arrow that handles Wolf hits itself and leaves every other hit to AbstractArrow. When
 * f_46443_ is false, it checks tameness via m_21824_, then an existing Stand via DogStand.has,
 * then a random roll. It messages the shooter if that is a ServerPlayer and finally removes the
 * arrow. Every outcome except awakening first passes a fresh arrow stack to m_19983_.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModItems;
import com.cyletor.stand.DogStand;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The Stand Arrow projectile. Hitting a tamed dog: a 60% chance to awaken its Stand.
 * On failure the arrow drops back so the shot isn't wasted.
 */
public class StandArrowEntity extends AbstractArrow {

    public StandArrowEntity(EntityType<? extends StandArrowEntity> type, Level level) {
        super(type, level);
    }

    public StandArrowEntity(EntityType<? extends StandArrowEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    @Override
    protected ItemStack m_7941_() {
        // Builds a new stack on each call, so each refund in m_5790_ hands over its own item.
        return new ItemStack(ModItems.STAND_ARROW.get());
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Wolf hits never reach super.m_5790_, so AbstractArrow's own hit handling is skipped for
        // wolves.
        if (result.m_82443_() instanceof Wolf wolf) {
            if (!m_9236_().f_46443_) {
                // Null for a shooter that is not a ServerPlayer, which skips the messages but not
                // the outcome.
                ServerPlayer shooter = (m_19749_() instanceof ServerPlayer sp) ? sp : null;
                if (!wolf.m_21824_()) {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.dog_not_tame"), true);
                    this.m_19983_(this.m_7941_());
                } else if (DogStand.has(wolf)) {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.dog_has_stand"), true);
                    this.m_19983_(this.m_7941_());
                } else if (f_19796_.m_188501_() < 0.6F) {
                    DogStand.awaken(wolf);
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.dog_stand"), false);
                } else {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.dog_stand_fail"), true);
                    this.m_19983_(this.m_7941_());
                }
                // Removal follows every outcome, so a refunded shot leaves only the stack passed
                // to m_19983_.
                this.m_146870_();
            }
            // When f_46443_ is set, a wolf hit also ends here and does nothing.
            return;
        }
        super.m_5790_(result);
    }
}
