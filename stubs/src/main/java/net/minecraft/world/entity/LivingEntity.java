// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** An entity with health, attributes, effects, hands and a simple walking physics. */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    protected boolean f_20890_; // dead
    public int f_20916_, f_20917_; // hurtTime, hurtDuration
    public int f_20919_; // deathTime
    public float f_20883_, f_20884_; // yBodyRot, yBodyRotO
    public float f_20885_, f_20886_; // yHeadRot, yHeadRotO
    public float f_20900_, f_20901_, f_20902_; // xxa, yya, zza
    public boolean f_20911_; // swinging
    public int f_20913_; // swingTime
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND; // swingingArm
    public float f_20920_, f_20921_; // oAttackAnim, attackAnim
    protected boolean f_20899_; // jumping
    protected float f_20898_; // lastHurt
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    protected Player f_20888_; // lastHurtByPlayer
    protected int f_20889_; // lastHurtByPlayerTime
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean sleeping, fallFlying;
    private float absorption;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier sup = DefaultAttributes.m_22297_(type);
        this.attributes = new AttributeMap(sup != null ? sup : m_21183_().m_22265_());
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    /**
     * Defines no synched data, unlike the real LivingEntity, which tracks health and living flags
     * for clients.
     */
    @Override protected void m_8097_() {}

    public static AttributeSupplier.Builder m_21183_() { // createLivingAttributes
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ---- health ----
    public float m_21223_() { return health; } // getHealth
    public void m_21153_(float v) { health = Mth.m_14036_(v, 0.0f, m_21233_()); } // setHealth
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth
    public void m_5634_(float v) { if (m_21223_() > 0) m_21153_(m_21223_() + v); } // heal
    public boolean m_21224_() { return m_21223_() <= 0; } // isDeadOrDying
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0; } // isAlive
    public float m_6103_() { return absorption; } // getAbsorptionAmount
    public void m_7911_(float v) { absorption = Math.max(0, v); } // setAbsorptionAmount
    public int m_21230_() { return Mth.m_14107_(m_21133_(Attributes.f_22284_)); } // getArmorValue

    // ---- attributes ----
    public AttributeMap m_21204_() { return attributes; } // getAttributes
    @Nullable public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); } // getAttribute
    public double m_21133_(Attribute a) { return attributes.m_22181_(a); } // getAttributeValue
    public double m_21172_(Attribute a) { return attributes.m_22185_(a); } // getAttributeBaseValue
    public float m_6113_() { return (float) m_21133_(Attributes.f_22279_); } // getSpeed
    public MobType m_6336_() { return MobType.f_21640_; } // getMobType

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); } // getActiveEffects
    public Map<MobEffect, MobEffectInstance> m_21221_() { return activeEffects; } // getActiveEffectsMap
    public boolean m_21023_(MobEffect e) { return activeEffects.containsKey(e); } // hasEffect
    @Nullable public MobEffectInstance m_21124_(MobEffect e) { return activeEffects.get(e); } // getEffect
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); } // addEffect
    /**
     * Skips the canBeAffected check, posts no effect events and adds no attribute modifiers,
     * unlike the real method; it also stores a copy rather than the given instance.
     */
    public boolean m_147207_(MobEffectInstance inst, @Nullable Entity source) { // addEffect
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        if (old == null) { activeEffects.put(inst.m_19544_(), new MobEffectInstance(inst)); return true; }
        return old.m_19558_(inst);
    }
    public void m_147215_(MobEffectInstance inst, @Nullable Entity source) { activeEffects.put(inst.m_19544_(), inst); } // forceAddEffect
    public boolean m_21195_(MobEffect e) { return activeEffects.remove(e) != null; } // removeEffect
    public boolean m_21219_() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; } // removeAllEffects
    /**
     * Accepts every effect; the real check refuses Regeneration and Poison on undead mobs.
     */
    public boolean m_7301_(MobEffectInstance inst) { return true; } // canBeAffected
    protected void m_21217_() { // tickEffects
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (!inst.m_19552_(this, () -> {})) activeEffects.remove(inst.m_19544_());
        }
    }

    // ---- hands / equipment ----
    public abstract Iterable<ItemStack> m_6168_(); // getArmorSlots
    public abstract ItemStack m_6844_(EquipmentSlot slot); // getItemBySlot
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack); // setItemSlot
    public abstract HumanoidArm m_5737_(); // getMainArm
    public ItemStack m_21120_(InteractionHand hand) { // getItemInHand
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) { // setItemInHand
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); } // getOffhandItem
    public boolean m_21093_(java.util.function.Predicate<ItemStack> p) { return p.test(m_21205_()) || p.test(m_21206_()); } // isHolding
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); } // swing
    public void m_21011_(InteractionHand hand, boolean update) { // swing
        // Ignores update and sends no animation packet, unlike the real swing, which shows the
        // swing to tracking players.
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) { f_20913_ = -1; f_20911_ = true; f_20912_ = hand; }
    }
    protected void m_21203_() { // updateSwingTime
        // Swing length is fixed at six ticks; the real duration changes with Haste and Mining
        // Fatigue.
        if (f_20911_) { if (++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; } } else f_20913_ = 0;
        f_20921_ = f_20913_ / 6.0f;
    }

    // ---- using items ----
    public boolean m_6117_() { return !useItem.m_41619_(); } // isUsingItem
    public ItemStack m_21211_() { return useItem; } // getUseItem
    public int m_21212_() { return useItemRemaining; } // getUseItemRemainingTicks
    public int m_21252_() { return m_6117_() ? useItem.m_41779_() - useItemRemaining : 0; } // getTicksUsingItem
    public InteractionHand m_7655_() { return usedHand; } // getUsedItemHand
    public void m_6672_(InteractionHand hand) { // startUsingItem
        ItemStack s = m_21120_(hand);
        if (s.m_41619_() || m_6117_()) return;
        useItem = s; usedHand = hand;
        useItemRemaining = s.m_41779_();
    }
    public void m_5810_() { // stopUsingItem
        if (!useItem.m_41619_()) useItem.m_41674_(m_9236_(), this, useItemRemaining);
        m_21253_();
    }
    public void m_21253_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; } // releaseUsingItem/clear
    private void updateUsingItem() {
        if (!m_6117_()) return;
        // Needs the very same stack object; the real check compares items, so a replaced stack of
        // the same item keeps the use going there.
        if (m_21120_(usedHand) != useItem) { m_21253_(); return; }
        useItem.m_41731_(m_9236_(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && !m_9236_().f_46443_) {
            ItemStack result = useItem.m_41671_(m_9236_(), this);
            m_21008_(usedHand, result);
            m_21253_();
        }
    }

    // ---- states ----
    public boolean m_5803_() { return sleeping; } // isSleeping
    public void m_5796_() { sleeping = false; } // stopSleeping
    public void m_5802_(net.minecraft.core.BlockPos pos) { sleeping = true; m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5); } // startSleeping
    /**
     * Nothing sets fallFlying, so this is always false here; the real value comes from a synched
     * flag.
     */
    public boolean m_21255_() { return fallFlying; } // isFallFlying
    public void m_6862_(boolean v) { f_20899_ = v; } // setJumping
    public boolean m_6779_(LivingEntity target) { return true; } // canAttack
    public boolean m_21532_() { return true; } // attackable
    public boolean m_142582_(Entity e) { // hasLineOfSight
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(m_146892_(), e.m_146892_(),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this)).m_6662_()
                == net.minecraft.world.phys.HitResult.Type.MISS;
    }
    @Override public boolean m_6087_() { return !m_213877_(); } // isPickable
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); } // isPushable
    @Override public float m_6080_() { return f_20885_; } // getYHeadRot
    @Override public void m_5616_(float v) { f_20885_ = v; } // setYHeadRot
    @Override public void m_5618_(float v) { f_20883_ = v; } // setYBodyRot

    // ---- combat memory ----
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; } // getLastHurtByMob
    public void m_6703_(@Nullable LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = f_19797_; } // setLastHurtByMob
    public int m_21213_() { return lastHurtByMobTimestamp; } // getLastHurtByMobTimestamp
    @Nullable public LivingEntity m_21214_() { return lastHurtMob; } // getLastHurtMob
    public void m_21335_(Entity e) { lastHurtMob = e instanceof LivingEntity l ? l : null; lastHurtMobTimestamp = f_19797_; } // setLastHurtMob
    public int m_21215_() { return lastHurtMobTimestamp; } // getLastHurtMobTimestamp
    public void m_6710_(@Nullable LivingEntity target) {} // setTarget (Mob)

    // ---- damage ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        // Omits shield blocking, hurt sounds and the totem check that the real method runs before
        // death.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        if (m_5803_()) m_5796_();
        boolean full = true;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.f_268738_)) {
            if (amount <= f_20898_) return false;
            m_6475_(source, amount - f_20898_);
            f_20898_ = amount;
            full = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity l) m_6703_(l);
        if (attacker instanceof Player p) { f_20888_ = p; f_20889_ = 100; }
        if (full) {
            f_19864_ = true;
            Entity direct = source.m_7640_();
            if (direct != null && !source.m_269533_(DamageTypeTags.f_268415_)) {
                double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
                if (dx * dx + dz * dz < 1.0E-4) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
                m_147240_(0.4, dx, dz);
            }
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) { // actuallyHurt
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        // Armor cuts a flat min(armor, 20)/25, with no toughness, protection enchantments or armor
        // wear; the real formula lowers effective armor as damage grows, so 10 armor against 8
        // damage gives 4.8 here but about 6.08 there.
        if (!source.m_269533_(DamageTypeTags.f_268490_)) amount = amount * (1 - Math.min(20, m_21230_()) / 25.0f);
        MobEffectInstance res = m_21124_(MobEffects.f_19606_);
        if (res != null && !source.m_269533_(DamageTypeTags.f_268738_)) amount = Math.max(amount * (1 - (res.m_19564_() + 1) * 0.2f), 0);
        float absorbed = Math.min(amount, absorption);
        absorption -= absorbed;
        amount -= absorbed;
        LivingDamageEvent dmg = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(dmg)) return;
        amount = dmg.getAmount();
        if (amount > 0) m_21153_(m_21223_() - amount);
    }

    public void m_147240_(double strength, double x, double z) { // knockback
        // Posts no LivingKnockBackEvent, unlike Forge, where listeners may change or cancel
        // knockback.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        f_19864_ = true;
        Vec3 d = m_20184_();
        Vec3 k = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        m_20334_(d.f_82479_ / 2 - k.f_82479_, m_20096_() ? Math.min(0.4, d.f_82480_ / 2 + strength) : d.f_82480_, d.f_82481_ / 2 - k.f_82481_);
    }

    public void m_6667_(DamageSource source) { // die
        // Drops no loot or experience and sends no death message, unlike the real method.
        if (m_213877_() || f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        f_20890_ = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity l) l.m_5993_(this, 0, source);
    }
    public void m_5993_(Entity killed, int score, DamageSource source) {} // awardKillScore

    protected void m_6153_() { // tickDeath
        if (++f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    @Override public void m_6074_() { m_6469_(m_9236_().m_269111_().m_287172_(), Float.MAX_VALUE); } // kill

    // ---- ticking ----
    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        updateUsingItem();
        if (!m_9236_().f_46443_) MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this));
        if (m_213877_()) return;
        m_8107_();
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        // Body yaw snaps to the movement direction here; the real tick turns the body gradually
        // toward the head and the motion.
        if (dx * dx + dz * dz > 0.0025 && m_6688_() == null) f_20883_ = (float) (Mth.m_14136_(dz, dx) * 180 / Math.PI) - 90;
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        f_20920_ = f_20921_;
        m_21203_();
        if (m_21224_()) m_6153_();
    }

    @Override
    public void m_6075_() { // baseTick
        super.m_6075_();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (f_20889_ > 0 && --f_20889_ == 0) f_20888_ = null;
        if (!m_9236_().f_46443_) m_21217_();
    }

    public void m_8107_() { // aiStep
        if (m_21224_()) { f_20900_ = f_20902_ = 0; f_20899_ = false; }
        else m_6140_();
        if (f_20899_ && m_20096_()) m_6135_();
        m_7023_(new Vec3(f_20900_ * 0.98, f_20901_, f_20902_ * 0.98));
    }
    protected void m_6140_() {} // serverAiStep
    protected float m_6118_() { return 0.42f; } // getJumpPower
    protected void m_6135_() { Vec3 d = m_20184_(); m_20334_(d.f_82479_, m_6118_(), d.f_82481_); } // jumpFromGround

    /** Walks (xxa strafe, zza forward) with gravity, drag and ground friction. */
    public void m_7023_(Vec3 travel) { // travel
        // Ground friction is fixed at the default block value 0.6; the real travel reads the block
        // underfoot and handles water, lava and elytra flight separately.
        float friction = m_20096_() ? 0.6f * 0.91f : 0.91f;
        float speed = m_20096_() ? m_6113_() * (0.21600002f / (friction * friction * friction)) : 0.02f;
        Vec3 d = m_20184_().m_82549_(inputVector(travel, speed, m_146908_()));
        m_20256_(d);
        m_6478_(MoverType.SELF, d);
        d = m_20184_();
        double y = d.f_82480_;
        if (!m_20068_()) y -= 0.08;
        m_20334_(d.f_82479_ * friction, y * 0.98, d.f_82481_ * friction);
    }
    private static Vec3 inputVector(Vec3 in, float speed, float yRot) {
        double len = in.m_82556_();
        if (len < 1.0E-7) return Vec3.f_82478_;
        Vec3 v = (len > 1 ? in.m_82541_() : in).m_82490_(speed);
        float s = Mth.m_14031_(yRot * ((float) Math.PI / 180f)), c = Mth.m_14089_(yRot * ((float) Math.PI / 180f));
        return new Vec3(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82481_ * c + v.f_82479_ * s);
    }

    // ---- sounds ----
    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; } // getHurtSound
    @Nullable protected SoundEvent m_5592_() { return null; } // getDeathSound
    protected float m_6121_() { return 1.0f; } // getSoundVolume

    // ---- saving ----
    @Override
    public void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        // Saves only health and effects; the real method also stores absorption, attributes and
        // the hurt and death timers.
        tag.m_128350_("Health", m_21223_());
        ListTag fx = new ListTag();
        for (MobEffectInstance i : activeEffects.values()) fx.add(i.m_19555_(new CompoundTag()));
        if (!fx.isEmpty()) tag.m_128365_("active_effects", fx);
    }
    @Override
    public void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        activeEffects.clear();
        ListTag fx = tag.m_128437_("active_effects", 10);
        for (int i = 0; i < fx.size(); i++) {
            MobEffectInstance inst = MobEffectInstance.m_19560_(fx.m_128728_(i));
            if (inst != null) activeEffects.put(inst.m_19544_(), inst);
        }
    }
}
