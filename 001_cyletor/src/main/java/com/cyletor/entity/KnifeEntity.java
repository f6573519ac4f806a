/*
 * Defines an arrow-based knife with two synced values, the stop-time budget and the accelerated
 * flag, which are registered in m_8097_ and read or changed through the accessors. A thrower
 * passes the damage and the accelerated choice to the constructor. setThrownByHand must be called
 * afterwards, because the constructor always sets Pickup.CREATIVE_ONLY. Each update counts life,
 * draws a trail and applies the two timeouts. A hit on a living entity deals damage, plays a
 * sound, hands over the knife item when pickup is allowed, and discards the entity. Damage and the
 * accelerated flag are saved, but the stop budget and life are not.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCombat;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A thrown knife that flies like an arrow. A hand-thrown knife can be picked back up
 * once it has struck; others vanish after lying in the ground for five seconds. An
 * accelerated knife flies without gravity, leaves a particle trail and vanishes if it
 * has hit nothing after three seconds. Each knife carries a synced budget of
 * stop-time ticks.
 */
public class KnifeEntity extends AbstractArrow {
    /** Stop-time ticks this knife has left to spend. */
    private static final EntityDataAccessor<Integer> STOP_BUDGET = SynchedEntityData.m_135353_(KnifeEntity.class, EntityDataSerializers.f_135028_);
    /** Whether this knife was thrown accelerated (no gravity, particle trail, short life in flight). */
    private static final EntityDataAccessor<Boolean> ACCELERATED = SynchedEntityData.m_135353_(KnifeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * This default is used only by the type-only constructor, until saved data is read back.
     */
    private float knifeDamage = 4.0F;
    /**
     * Counted on server and client alike and never saved, so a reloaded accelerated knife gets a
     * fresh 60 updates.
     */
    private int life;

    public KnifeEntity(EntityType<? extends KnifeEntity> type, Level level) { super(type, level); }

    public KnifeEntity(Level level, LivingEntity thrower, float damage, boolean accelerated) {
        super(ModEntities.KNIFE.get(), thrower, level);
        knifeDamage = damage;
        f_19804_.m_135381_(ACCELERATED, accelerated);
        if (accelerated) m_20242_(true); // straight-line flight
        f_36705_ = Pickup.CREATIVE_ONLY; // only creative players can pick it up
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both entries must be registered here before the constructor can set ACCELERATED.
        f_19804_.m_135372_(STOP_BUDGET, 0);
        f_19804_.m_135372_(ACCELERATED, false);
    }

    public int getStopBudget() { return f_19804_.m_135370_(STOP_BUDGET); }
    public void setStopBudget(int ticks) { f_19804_.m_135381_(STOP_BUDGET, ticks); }

    /** Spends one stop-time tick; false once this knife's budget is spent. */
    public boolean consumeStopBudget() {
        int b = getStopBudget();
        // Example: with a budget of 3, three calls return true and the fourth returns false,
        // leaving the budget at 0.
        if (b <= 0) return false;
        setStopBudget(b - 1);
        return true;
    }

    public boolean isAccelerated() { return f_19804_.m_135370_(ACCELERATED); }

    public void setThrownByHand() { f_36705_ = Pickup.ALLOWED; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        life++;
        if (m_9236_().f_46443_ && isAccelerated() && !f_36703_) {
            m_9236_().m_7106_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        }
        if (!m_9236_().f_46443_ && isAccelerated() && !f_36703_ && life > 60) {
            m_146870_(); // hit nothing within three seconds
        }
        // Once f_36703_ is set and f_36704_ passes 100 (five seconds), any knife not marked
        // Pickup.ALLOWED is discarded. A hand-thrown knife stays.
        if (!m_9236_().f_46443_ && f_36703_ && f_36705_ != Pickup.ALLOWED && f_36704_ > 100) m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Entity owner = m_19749_();
        if (target instanceof LivingEntity le && m_9236_() instanceof ServerLevel sl) {
            if (owner instanceof Player p) {
                // When canHit refuses, no damage is dealt, but the sound, the item hand-over and
                // the removal below still happen.
                if (StandCombat.canHit(p, le)) {
                    StandCombat.hit(p, le, StandCombat.source(sl, StandCombat.KNIFE, this, p),
                            knifeDamage, m_20184_().m_82541_().m_82490_(0.25), true);
                }
            } else {
                // A non-player or absent owner skips the canHit check, and the target is damaged
                // directly.
                le.m_6469_(StandCombat.source(sl, StandCombat.KNIFE, this, owner), knifeDamage);
            }
            // The pitch ranges from 1.1 up to just under 1.4.
            m_5496_(ModSounds.KNIFE_HIT.get(), 0.8f, 1.1f + f_19796_.m_188501_() * 0.3f);
            // A hit on a living entity always removes the knife, so the stack from m_7941_ passed
            // to m_5552_ here is how a hand-thrown knife comes back.
            if (f_36705_ == Pickup.ALLOWED) m_5552_(m_7941_(), 0.1f);
            m_146870_();
        }
    }

    @Override protected ItemStack m_7941_() { return new ItemStack(ModItems.DIO_KNIFE.get()); }
    @Override protected SoundEvent m_7239_() { return ModSounds.KNIFE_HIT.get(); }
    @Override protected float m_6882_() { return 0.8f; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("KnifeDamage", knifeDamage);
        tag.m_128379_("Accelerated", isAccelerated());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        knifeDamage = tag.m_128457_("KnifeDamage");
        f_19804_.m_135381_(ACCELERATED, tag.m_128471_("Accelerated"));
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    /** The direction the renderer aims the knife along: its current motion. */
    public Vec3 renderDirection() { return m_20184_(); }
}
