/*
 * A KnifeEntity variant that swaps the item, damage and hit sound and adds particle effects.
 * m_8119_ adds a green dust trail when f_46443_ is set. m_6532_ sends a larger burst from a
 * ServerLevel before KnifeEntity's impact handling runs.
 */
package com.cyletor.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import org.joml.Vector3f;

/** Emerald projectile: thrown like a knife, 3.5 damage, emerald sparkle trail. */
public class EmeraldEntity extends KnifeEntity {

    public EmeraldEntity(EntityType<? extends KnifeEntity> type, Level level) { super(type, level); }

    public EmeraldEntity(EntityType<? extends KnifeEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // Adds two dust particles per call, each shifted on every axis by (m_188500_() - 0.5)
            // * 0.2. A draw of 0.75 gives +0.05, and a draw of 0.25 gives -0.05.
            for (int i = 0; i < 2; i++) {
                m_9236_().m_7106_(new DustParticleOptions(new Vector3f(0.2f, 1.0f, 0.45f), 1.0f),
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.2,
                        m_20186_() + (f_19796_.m_188500_() - 0.5) * 0.2,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.2, 0, 0, 0);
            }
            // One f_123748_ particle at the exact position, added after the jittered dust.
            m_9236_().m_7106_(ParticleTypes.f_123748_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // The burst goes out before super.m_6532_, because KnifeEntity.m_6532_ ends by calling
        // m_146870_ when f_46443_ is false.
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_(), m_20189_(), 12, 0.25, 0.25, 0.25, 0.1);
            sl.m_8767_(new DustParticleOptions(new Vector3f(0.2f, 1.0f, 0.45f), 1.6f), m_20185_(), m_20186_(),
                    m_20189_(), 10, 0.3, 0.3, 0.3, 0.15);
        }
        super.m_6532_(result);
    }

    @Override
    protected Item m_7881_() { return Items.f_42616_; }

    @Override
    protected float damage() { return 3.5F; }

    @Override
    protected SoundEvent hitSound() { return SoundEvents.f_144243_; }
}
