/*
 * Projectile fired as the Stand Arrow. On the server, hitting a parrot or a wolf never deals arrow
 * damage. Instead it tries to awaken that animal's Stand by random chance, but only if the animal
 * is tamed and lacks one. Failures hand the arrow item back, and the projectile is removed. Hits
 * on anything else use normal arrow handling.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModItems;
import com.cyletor.stand.DogStand;
import com.cyletor.stand.ParrotStand;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class StandArrowEntity extends AbstractArrow {

    public StandArrowEntity(EntityType<? extends StandArrowEntity> type, Level level) {
        super(type, level);
    }

    public StandArrowEntity(EntityType<? extends StandArrowEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    @Override
    protected ItemStack m_7941_() {
        // Used both as the pickup item and as the stack dropped back when an awakening attempt
        // fails.
        return new ItemStack(ModItems.STAND_ARROW.get());
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (result.m_82443_() instanceof Parrot parrot) {
            if (!this.m_9236_().f_46443_) {
                // Shooters that are not server players, or a missing owner, give null, so feedback
                // messages are skipped but the attempt still happens.
                ServerPlayer shooter = this.m_19749_() instanceof ServerPlayer sp ? sp : null;
                if (!parrot.m_21824_()) {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.parrot_not_tame"), true);
                    // Refusals drop a fresh arrow item, so the player keeps it.
                    this.m_19983_(m_7941_());
                } else if (ParrotStand.has(parrot)) {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.parrot_has_stand"), true);
                    this.m_19983_(m_7941_());
                } else if (this.f_19796_.m_188501_() < 0.4F) {
                    ParrotStand.awaken(parrot);
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.parrot_stand"), false);
                } else {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.parrot_stand_fail"), true);
                    this.m_19983_(m_7941_());
                }
                // Removed in every branch, so an arrow that hits a parrot never sticks or bounces.
                this.m_146870_();
            }
            // Returns on the client as well, so the base arrow hit never runs for parrots on
            // either side.
            return;
        }
        if (result.m_82443_() instanceof Wolf wolf) {
            if (!this.m_9236_().f_46443_) {
                ServerPlayer shooter = this.m_19749_() instanceof ServerPlayer sp ? sp : null;
                if (!wolf.m_21824_()) {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.dog_not_tame"), true);
                    this.m_19983_(m_7941_());
                } else if (DogStand.has(wolf)) {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.dog_has_stand"), true);
                    this.m_19983_(m_7941_());
                } else if (this.f_19796_.m_188501_() < 0.6F) { // dogs awaken more often than parrots
                    DogStand.awaken(wolf);
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.dog_stand"), false);
                } else {
                    if (shooter != null) shooter.m_5661_(Component.m_237115_("msg.cyletor.dog_stand_fail"), true);
                    this.m_19983_(m_7941_());
                }
                this.m_146870_();
            }
            return;
        }
        // Anything that is not a parrot or wolf takes the normal arrow hit.
        super.m_5790_(result);
    }
}
