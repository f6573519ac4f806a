// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** An item kind. The base behaviour is vanilla's: food items are eaten over 32 (fast: 16) ticks, others do nothing. */
public class Item implements ItemLike {
    public static final Map<Block, Item> f_41373_ = new HashMap<>(); // BY_BLOCK

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    @Nullable private final FoodProperties foodProperties;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.isFireResistant;
        this.foodProperties = properties.foodProperties;
    }

    // byBlock: the item form of a block, Items.AIR if it has none
    public static Item m_41439_(Block block) { return f_41373_.getOrDefault(block, Items.f_41852_); }

    public Item m_5456_() { return this; } // asItem

    // use: food starts being eaten (if the player may eat), anything else passes
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_41472_()) return InteractionResultHolder.m_19098_(stack);
        if (player.m_150110_().f_35934_ || foodProperties.m_38747_() || player.m_36324_().m_38721_()) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext ctx) { return net.minecraft.world.InteractionResult.PASS; } // useOn

    // finishUsingItem: food feeds a player and is used up (not in creative)
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!m_41472_()) return stack;
        // Only the hunger bar is fed here; vanilla routes this through LivingEntity.eat, which
        // also applies the food's status effects, plays the eating sounds and awards a player the
        // item-used stat.
        if (entity instanceof Player p) {
            p.m_36324_().m_38712_(this, stack);
            if (!p.m_150110_().f_35937_) stack.m_41774_(1);
        } else {
            stack.m_41774_(1);
        }
        return stack;
    }

    public int m_8105_(ItemStack stack) { return m_41472_() ? (foodProperties.m_38748_() ? 16 : 32) : 0; } // getUseDuration
    public UseAnim m_6164_(ItemStack stack) { return m_41472_() ? UseAnim.EAT : UseAnim.NONE; } // getUseAnimation
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {} // releaseUsing
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {} // onUseTick
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {} // inventoryTick
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {} // appendHoverText
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); } // isFoil
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; } // hurtEnemy

    public int m_41459_() { return maxStackSize; } // getMaxStackSize
    public int m_41462_() { return maxDamage; } // getMaxDamage
    public boolean m_41465_() { return maxDamage > 0; } // canBeDepleted
    public boolean m_41472_() { return foodProperties != null; } // isEdible
    @Nullable public FoodProperties m_41473_() { return foodProperties; } // getFoodProperties
    public boolean m_41475_() { return fireResistant; } // isFireResistant

    // getRarity: an enchanted stack is one step rarer, up to RARE
    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    public String m_5524_() { // getDescriptionId
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // A '/' in the id path is kept as is here, whereas vanilla turns it into '.' when building
        // the description id.
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); } // getDescriptionId(stack)
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); } // getName

    /**
     * Gives the full namespaced id, or "null" when unregistered; vanilla Item.toString returns
     * only the path.
     */
    @Override public String toString() { return String.valueOf(ForgeRegistries.ITEMS.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        @Nullable FoodProperties foodProperties;
        boolean isFireResistant;

        public Properties m_41489_(FoodProperties food) { this.foodProperties = food; return this; } // food
        public Properties m_41487_(int max) { // stacksTo
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = max;
            return this;
        }
        public Properties m_41503_(int maxDamage) { return this.maxDamage == 0 ? m_41499_(maxDamage) : this; } // defaultDurability
        public Properties m_41499_(int maxDamage) { this.maxDamage = maxDamage; this.maxStackSize = 1; return this; } // durability
        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; } // rarity
        public Properties m_41486_() { this.isFireResistant = true; return this; } // fireResistant
    }
}
