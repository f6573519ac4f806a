/*
 * A KnifeEntity variant that swaps the item, damage, sound and m_7139_ value, and adds steering
 * toward a stored UUID. Each m_8119_ call runs KnifeEntity's step first. It then either adds a
 * trail particle, or in a ServerLevel bends the velocity toward a living entity once f_19797_
 * passes 3.
 */
package com.cyletor.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Bullet: flies straight (no gravity), 3.5 damage, homes on a target. */
public class BulletEntity extends KnifeEntity {

    /**
     * UUID of the entity to steer toward. Null means no steering, and it is set only through
     * setHoming.
     */
    private UUID homing;

    public BulletEntity(EntityType<? extends KnifeEntity> type, Level level) { super(type, level); }

    public BulletEntity(EntityType<? extends KnifeEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    public void setHoming(UUID id) { this.homing = id; }

    @Override
    protected Item m_7881_() { return Items.f_42749_; }

    @Override
    protected float damage() { return 3.5F; }

    @Override
    protected SoundEvent hitSound() { return SoundEvents.f_11685_; }

    @Override
    protected float m_7139_() { return 0.0F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // When f_46443_ is set, only the trail particle is added and the method returns, so
        // steering runs solely on the ServerLevel side.
        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            return;
        }
        if (homing != null && this.f_19797_ > 3 && m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(homing) instanceof LivingEntity target && target.m_6084_()) {
            Vec3 toward = target.m_20191_().m_82399_().m_82546_(m_20182_());
            Vec3 desired = toward.m_82541_().m_82490_(2.6);
            // Keeps 20% of the current velocity and adds 80% of a 2.6-long vector aimed at the
            // target. For example, a current (0,0,1.5) and a desired (2.6,0,0) give (2.08,0,0.3).
            Vec3 v = m_20184_().m_82490_(0.2).m_82549_(desired.m_82490_(0.8));
            m_20256_(v);
            // 4 is the first counter value that passes the >3 check, so the burst and sound play
            // once, on the first steering step.
            if (this.f_19797_ == 4) {
                sl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 10, 0.1, 0.1, 0.1, 0.3);
                sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), 6, 0.1, 0.1, 0.1, 0.2);
                sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11669_, SoundSource.PLAYERS, 0.3F, 2.0F);
            }
        }
    }
}
