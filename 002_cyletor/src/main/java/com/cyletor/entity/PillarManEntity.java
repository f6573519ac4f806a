/*
 * A hostile melee mob with four variants held in a synced integer. m_6518_ picks a variant at
 * random and applies it through setVariant, which overwrites four base attributes and resets
 * m_21153_. m_7380_ and m_7378_ store the variant under the "Variant" key. In combat, m_7327_ adds
 * fire or an effect for variants 2 and 3, and m_6710_ roars when a target is taken while none was
 * set.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The four Pillar Men bosses, one entity class, four variants.
 * Fast, mobile melee fighters with unique traits.
 */
public class PillarManEntity extends Monster {

    public static final int VARIANTS = 4;

    /**
     * Starts at 0 in m_8097_, so every instance reads variant 0 until setVariant or m_7378_
     * changes it.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(PillarManEntity.class, EntityDataSerializers.f_135028_);

    public PillarManEntity(EntityType<? extends PillarManEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 40;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base values. setVariant replaces f_22276_, f_22281_, f_22279_ and f_22278_, while
        // f_22284_ stays 6.0 and f_22277_ stays 32.0 for every variant.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22281_, 10.0)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(VARIANT, 0);
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(VARIANT);
    }

    /** Sets the variant and re-applies its attributes. */
    public void setVariant(int variant) {
        // floorMod maps any int into 0..3: 5 becomes 1 and -1 becomes 3, so the switch sees no
        // other value.
        variant = Math.floorMod(variant, VARIANTS);
        this.f_19804_.m_135381_(VARIANT, variant);
        double hp, dmg, speed, kb;
        switch (variant) {
            case 0 -> { hp = 100.0; dmg = 13.0; speed = 0.27;  kb = 0.95; } // tanky brute
            case 1 -> { hp = 65.0;  dmg = 9.0;  speed = 0.38;  kb = 0.5;  } // fast, fragile
            case 2 -> { hp = 75.0;  dmg = 10.0; speed = 0.32;  kb = 0.65; } // sets foes on fire
            // After floorMod, only variant 3 reaches the default branch.
            default -> { hp = 80.0; dmg = 12.0; speed = 0.34;  kb = 0.7;  } // afflicts foes with an effect
        }
        this.m_21051_(Attributes.f_22276_).m_22100_(hp);
        this.m_21051_(Attributes.f_22281_).m_22100_(dmg);
        this.m_21051_(Attributes.f_22279_).m_22100_(speed);
        this.m_21051_(Attributes.f_22278_).m_22100_(kb);
        // m_21153_ gets the same hp written to f_22276_, for example 100 for variant 0 instead of
        // the 70 from createAttributes.
        this.m_21153_((float) hp);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // The draw is bounded by VARIANTS and goes through setVariant, so the attributes match the
        // variant from spawn. The superclass result is returned unchanged.
        setVariant(this.f_19796_.m_188503_(VARIANTS));
        return result;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stored as read from getVariant. m_7378_ applies floorMod again on read.
        tag.m_128405_("Variant", getVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The key is optional; without it the variant stays at 0 from m_8097_. A stored 6 reads
        // back as 2. Only the synced value is written here, because setVariant is not called.
        if (tag.m_128441_("Variant")) this.f_19804_.m_135381_(VARIANT, Math.floorMod(tag.m_128451_("Variant"), VARIANTS));
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.25, false));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // Extras apply only when super reported a hit on a LivingEntity. Variants 0 and 1 add
        // nothing.
        if (hit && target instanceof LivingEntity living) {
            if (getVariant() == 2) living.m_20254_(5); // sets the target on fire
            else if (getVariant() == 3) living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 0)); // 4-second effect
        }
        return hit;
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Read before super.m_6710_, so it reflects m_5448_ before this call. Switching from one
        // target to another, or passing null, gives false and no roar.
        boolean newlyAggro = target != null && this.m_5448_() == null;
        super.m_6710_(target);
        // Pitch is 0.9 plus 0.2 times m_188501_(). A draw of 0.5 gives 1.0.
        if (newlyAggro && !m_9236_().f_46443_)
            m_5496_(ModSounds.PILLAR_ROAR.get(), 2.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
    }

    @Override
    protected SoundEvent m_7515_() {
        return ModSounds.PILLAR_AMBIENT.get();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.PILLAR_HURT.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return ModSounds.PILLAR_DEATH.get();
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }
}
