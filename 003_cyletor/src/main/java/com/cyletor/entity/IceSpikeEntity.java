package com.cyletor.entity;

import com.cyletor.stand.ParrotStand;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** Ice spike thrown by a parrot's Stand: flies without gravity, leaves a frost trail and
 *  reports living targets it hits back to the parrot's Stand. */
public class IceSpikeEntity extends KnifeEntity {

    public IceSpikeEntity(EntityType<? extends KnifeEntity> type, Level level) {
        super(type, level);
    }

    public IceSpikeEntity(EntityType<? extends KnifeEntity> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42695_;
    }
    @Override
    protected float damage() {
        return 2.5F;
    }

    @Override
    protected SoundEvent hitSound() {
        return SoundEvents.f_11983_;
    }

    @Override
    protected float m_7139_() {
        return 0.0F; // no gravity; the ice just flies
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // frost trail while flying
        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(ParticleTypes.f_175821_,
                m_20185_(), m_20186_(), m_20189_(), 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * The inherited hit handling runs before ParrotStand.onSpikeHit, so the Stand is told after
     * the hit. Only a Parrot thrower and a living target are reported. Spikes from any other
     * owner, or hitting non-living entities, get the inherited handling alone.
     */
    @Override
    protected void m_5790_(EntityHitResult r) {
        super.m_5790_(r);
        if (!m_9236_().f_46443_ && m_19749_() instanceof Parrot thrower
            && r.m_82443_() instanceof LivingEntity target) {
            ParrotStand.onSpikeHit(thrower, target);
        }
    }
}
