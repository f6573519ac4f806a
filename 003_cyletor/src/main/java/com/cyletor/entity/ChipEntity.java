/*
 * Chip projectile that reuses the knife projectile's flight and hit handling and changes only
 * three things: the item it is tied to (the registered chip item), a fixed damage value and the
 * sound played on a hit.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModItems;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * A thrown chip: a knife-like projectile that deals 6 damage.
 */
public class ChipEntity extends KnifeEntity {

    public ChipEntity(EntityType<? extends KnifeEntity> type, Level level) {
        super(type, level);
    }

    public ChipEntity(EntityType<? extends KnifeEntity> type, LivingEntity owner, Level level) {
        super(type, owner, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.CHIP.get();
    }

    @Override
    protected float damage() {
        // Constant, so every chip hit asks for the same 6.0 whatever the projectile's speed or
        // target.
        return 6.0F;
    }

    @Override
    protected SoundEvent hitSound() {
        return SoundEvents.f_144245_;
    }
}
