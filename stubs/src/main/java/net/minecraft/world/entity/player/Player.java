// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/** A player: inventory, abilities, food, experience, item cooldowns. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData f_36097_ = new FoodData(); // foodData
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile profile;
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu(); // inventoryMenu
    public AbstractContainerMenu f_36096_ = f_36095_; // containerMenu
    public int f_36078_; // experienceLevel
    public int f_36079_; // totalExperience
    public float f_36080_; // experienceProgress

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.f_19820_ = profile.getId();
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
    }

    public static AttributeSupplier.Builder m_36340_() { // createAttributes
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_);
    }

    public Inventory m_150109_() { return inventory; } // getInventory
    public Abilities m_150110_() { return abilities; } // getAbilities
    public FoodData m_36324_() { return f_36097_; } // getFoodData
    public ItemCooldowns m_36335_() { return cooldowns; } // getCooldowns
    public GameProfile m_36316_() { return profile; } // getGameProfile
    public abstract boolean m_7500_(); // isCreative
    @Override public abstract boolean m_5833_(); // isSpectator
    public boolean m_6067_() { return false; } // isVisuallySwimming
    public boolean m_36170_(PlayerModelPart part) { return true; } // isModelPartShown
    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); } // getName
    @Override public String m_6302_() { return profile.getName(); } // getScoreboardName

    public void m_5661_(Component msg, boolean actionBar) {} // displayClientMessage
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource src, float volume, float pitch) {} // playNotifySound
    public void m_6749_(int levels) { // giveExperienceLevels
        f_36078_ = Math.max(0, f_36078_ + levels);
        // Minecraft resets progress and total only when the level would drop below zero; here they
        // also reset when it lands on exactly zero.
        if (f_36078_ == 0) { f_36080_ = 0; f_36079_ = 0; }
    }
    public void m_6756_(int points) { // giveExperiencePoints
        f_36079_ += points;
        f_36080_ += points / (float) m_36323_();
        // Minecraft also moves down levels while progress is negative and clamps the total at
        // zero; this stub does neither.
        while (f_36080_ >= 1) { f_36080_ = (f_36080_ - 1) * m_36323_(); m_6749_(1); f_36080_ /= m_36323_(); }
    }
    public int m_36323_() { return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2; } // getXpNeededForNextLevel
    public void m_36399_(float exhaustion) { if (!abilities.f_35934_) f_36097_.m_38703_(exhaustion); } // causeFoodExhaustion
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); } // addItem

    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) { // drop
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.m_32010_(40);
        Vec3 look = m_20154_().m_82490_(0.3);
        // Minecraft adds a small random spread and, when traceItem is true, records the player as
        // thrower; this stub ignores traceItem.
        e.m_20334_(look.f_82479_, look.f_82480_ + 0.1, look.f_82481_);
        m_9236_().m_7967_(e);
        return e;
    }

    /** attack: a melee hit with the ATTACK_DAMAGE attribute and the held sword's damage, after Forge's AttackEntityEvent; a hit runs the item's hurtEnemy. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        ItemStack stack = m_21205_();
        // Minecraft counts the weapon through the attribute's modifiers and scales damage by the
        // attack cooldown, with criticals and sweeps; this stub adds the sword's damage directly
        // and has none of those.
        float dmg = (float) m_21133_(Attributes.f_22281_) + (stack.m_41720_() instanceof SwordItem sword ? sword.m_43299_() : 0);
        if (dmg > 0 && target.m_6469_(m_269291_().m_269075_(this), dmg)) {
            m_21335_(target);
            if (target instanceof LivingEntity living) stack.m_41640_(living, this);
        }
        m_36399_(0.1f);
    }

    @Override public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; } // getArmorSlots
    @Override public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; } // getMainArm

    @Override
    public void m_8119_() { // tick, with Forge's PlayerTickEvent around it
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        if (!m_9236_().f_46443_) f_36097_.m_38710_(this);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, this));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
        f_36097_.m_38719_(tag);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = tag.m_128457_("XpP");
        f_36097_.m_38715_(tag);
    }
}
