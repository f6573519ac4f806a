/*
 * A thrown projectile that damages living entities it hits and removes itself on impact, or once
 * f_19797_ passes 100. Subclasses change only the numbers, through damage(), hitSound(), m_7881_
 * and m_7139_. The hit, impact and removal logic stays here: m_5790_ deals damage and plays the
 * sound, and m_6532_ removes the entity.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class KnifeEntity extends ThrowableItemProjectile {

    public KnifeEntity(EntityType<? extends KnifeEntity> type, Level level) {
        super(type, level);
    }

    public KnifeEntity(EntityType<? extends KnifeEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    /** Damage dealt on hit (variants override). */
    protected float damage() { return 5.0F; }

    /**
     * Played by m_5790_ after the damage call. BulletEntity and EmeraldEntity replace it.
     */
    protected SoundEvent hitSound() { return ModSounds.KNIFE_HIT.get(); }

    @Override
    protected Item m_7881_() {
        return ModItems.KNIFE.get();
    }

    @Override
    protected float m_7139_() {
        return 0.012F; // slight arc
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        if (!m_9236_().f_46443_ && target instanceof LivingEntity living) {
            living.f_19802_ = 0; // no i-frame invulnerability
            // The amount comes from the overridable damage(): 5.0 here and 3.5 for the bullet and
            // emerald. The source is built from this projectile and m_19749_().
            living.m_6469_(m_269291_().m_269390_(this, m_19749_()), damage());
            m_5496_(hitSound(), 1.0F, 1.0F);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // super.m_6532_ runs before m_146870_, so the superclass logic and overrides such as
        // EmeraldEntity's run before removal.
        super.m_6532_(result);
        if (!m_9236_().f_46443_) this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Once f_19797_ exceeds 100 the projectile is removed even without a hit.
        if (!m_9236_().f_46443_ && this.f_19797_ > 100) this.m_146870_();
    }
}
