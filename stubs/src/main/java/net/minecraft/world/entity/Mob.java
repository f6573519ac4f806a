// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A living entity with goals, a target, navigation and equipment slots. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector(); // targetSelector
    protected int f_21364_; // xpReward
    protected PathNavigation f_21344_; // navigation
    private final JumpControl jumpControl;
    @Nullable private LivingEntity target;
    private boolean noAi, persistenceRequired, aggressive;
    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armor = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21344_ = new PathNavigation(this);
        this.jumpControl = new JumpControl(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    protected void m_8099_() {} // registerGoals

    public static AttributeSupplier.Builder m_21552_() { // createMobAttributes
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    @Nullable public LivingEntity m_5448_() { return target; } // getTarget
    @Override public void m_6710_(@Nullable LivingEntity t) { target = t; } // setTarget
    public PathNavigation m_21573_() { return f_21344_; } // getNavigation
    public JumpControl m_21569_() { return jumpControl; } // getJumpControl
    public void m_21557_(boolean v) { noAi = v; } // setNoAi
    public boolean m_21525_() { return noAi; } // isNoAi
    public void m_21530_() { persistenceRequired = true; } // setPersistenceRequired
    public boolean m_21532_() { return persistenceRequired; } // isPersistenceRequired
    public boolean m_6785_(double distSqr) { return true; } // removeWhenFarAway
    protected boolean m_6125_() { return false; } // shouldDespawnInPeaceful
    public boolean m_5912_() { return aggressive; } // isAggressive
    public void m_21561_(boolean v) { aggressive = v; } // setAggressive
    @Nullable protected SoundEvent m_7515_() { return null; } // getAmbientSound
    protected net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player p, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; } // mobInteract
    @Override public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player p, net.minecraft.world.InteractionHand hand) { return m_6071_(p, hand); } // interact

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) { // finalizeSpawn
        // Returns data untouched; the real one adds a random follow-range bonus and may make the
        // mob left-handed.
        return data;
    }

    /** Melee hit with the ATTACK_DAMAGE attribute. */
    public boolean m_7327_(Entity target) { // doHurtTarget
        // Adds no enchantment damage, knockback or fire aspect, unlike the real melee hit.
        float dmg = (float) m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), dmg);
        if (hit) m_21335_(target);
        return hit;
    }

    @Override
    protected void m_6140_() { // serverAiStep
        // Ticks no sensing, move control or look control, which the real server step also runs.
        if (noAi) { f_20902_ = f_20900_ = 0; return; }
        if (target != null && (!target.m_6084_() || target.m_9236_() != m_9236_())) target = null;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        jumpControl.m_8124_();
    }
    @Override public void m_8107_() { if (!noAi || m_9236_().f_46443_) super.m_8107_(); else { m_7023_(net.minecraft.world.phys.Vec3.f_82478_); } } // aiStep

    @Override public Iterable<ItemStack> m_6168_() { return java.util.Arrays.asList(armor); } // getArmorSlots
    @Override public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? hands[slot.m_20749_()] : armor[slot.m_20749_()];
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) hands[slot.m_20749_()] = stack; else armor[slot.m_20749_()] = stack;
    }
    /**
     * Always right here; the real main arm follows the mob's left-handed flag.
     */
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; } // getMainArm

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Hand and armor items are not saved, unlike the real Mob.
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
