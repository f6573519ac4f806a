/*
 * A living entity standing in for a player. It holds a synced target UUID and a plain owner UUID,
 * and forwards incoming damage to the owner when the server's player list finds that owner. It has
 * no equipment and ignores equipment writes. It writes nothing when saved and calls m_146870_ as
 * soon as saved data is read, so it never outlives a reload.
 */
package com.cyletor.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A stand-in clone of a player. Hits it takes are passed on to its owner, unless
 * the owner is the attacker. It is not saved and is removed when loaded.
 */
public class PlayerCloneEntity extends LivingEntity {

    /**
     * Synced, so getTargetPlayer works on both sides. It stays empty until setTargetPlayer is
     * called.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET =
            SynchedEntityData.m_135353_(PlayerCloneEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Neither synced nor written by m_7380_, so it exists only on the instance where setOwnerId
     * ran.
     */
    private UUID ownerId;

    public PlayerCloneEntity(EntityType<? extends PlayerCloneEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(TARGET, Optional.empty());
    }

    public void setTargetPlayer(UUID id) {
        // Optional.of throws NullPointerException for a null id, so this method cannot clear the
        // target.
        this.f_19804_.m_135381_(TARGET, Optional.of(id));
    }

    public UUID getTargetPlayer() {
        // Returns null, not an empty Optional, when no target was set.
        return this.f_19804_.m_135370_(TARGET).orElse(null);
    }

    public void setOwnerId(UUID id) {
        this.ownerId = id;
    }

    // --- Hits are redirected to the owner ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false in every other case: f_46443_ set, ownerId null, owner absent from the
        // player list, or the source's m_7639_() being the owner. The clone itself never takes the
        // hit.
        if (!m_9236_().f_46443_ && ownerId != null && m_9236_() instanceof ServerLevel sl) {
            ServerPlayer owner = sl.m_7654_().m_6846_().m_11259_(ownerId);
            // The owner's own m_6469_ result is returned as the clone's.
            if (owner != null && source.m_7639_() != owner) return owner.m_6469_(source, amount);
        }
        return false;
    }

    @Override
    public boolean m_6087_() { return true; }

    // --- No equipment, not pushable, not saved ---

    @Override
    public boolean m_6094_() { return false; }

    /**
     * Equipment queries return an empty list and an empty stack, and m_8061_ discards writes.
     */
    @Override
    public Iterable<ItemStack> m_6168_() { return List.of(); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { return ItemStack.f_41583_; }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {}

    @Override
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    @Override
    public void m_7380_(CompoundTag tag) {}

    /**
     * Any instance read from saved data removes itself at once; m_7380_ above writes nothing for
     * it.
     */
    @Override
    public void m_7378_(CompoundTag tag) { m_146870_(); }
}
