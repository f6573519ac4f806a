// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A stack of items: item, count and NBT tag (damage in "Damage", custom name in display.Name as JSON
 * text). Saved as {id, Count, tag} with the item id from ForgeRegistries.ITEMS.
 */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0); // EMPTY

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;
    @Nullable private Component customName; // the component last given to setHoverName, while display.Name still matches it
    @Nullable private String customNameJson;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        // An ItemLike that is neither an Item nor a Block resolves to no item and gives an empty
        // stack; vanilla calls asItem() on it.
        this.item = item == null ? null : item instanceof Item i ? i : item instanceof Block b ? b.m_5456_() : null;
        this.count = count;
        if (this.item != null && this.item.m_41465_()) m_41721_(m_41773_());
    }

    private ItemStack(CompoundTag saved) {
        this.item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        this.count = saved.m_128445_("Count");
        if (saved.m_128425_("tag", 10)) {
            this.tag = saved.m_128469_("tag").m_6426_();
            if (item != null && item.m_41465_()) m_41721_(m_41773_());
        }
    }

    // of: the stack saved in tag, EMPTY if it cannot be read
    public static ItemStack m_41712_(CompoundTag tag) {
        try {
            ItemStack s = new ItemStack(tag);
            return s.m_41619_() ? f_41583_ : s;
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    // save
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; } // isEmpty
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; } // getItem
    public boolean m_150930_(Item other) { return m_41720_() == other; } // is(Item)

    public int m_41613_() { return m_41619_() ? 0 : count; } // getCount
    public void m_41764_(int count) { this.count = count; } // setCount
    public void m_41769_(int n) { m_41764_(count + n); } // grow
    public void m_41774_(int n) { m_41769_(-n); } // shrink
    public int m_41741_() { return m_41720_().m_41459_(); } // getMaxStackSize
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); } // isStackable

    // split: takes up to n items off into a new stack
    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_255036_(k);
        m_41774_(k);
        return out;
    }

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.m_6426_();
        s.customName = customName;
        s.customNameJson = customNameJson;
        return s;
    }
    public ItemStack m_255036_(int n) { // copyWithCount
        if (m_41619_()) return f_41583_;
        ItemStack s = m_41777_();
        s.m_41764_(n);
        return s;
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); } // hasTag
    @Nullable public CompoundTag m_41783_() { return tag; } // getTag
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; } // getOrCreateTag
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; } // setTag
    public CompoundTag m_41698_(String key) { // getOrCreateTagElement
        if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag t = new CompoundTag();
        m_41700_(key, t);
        return t;
    }
    @Nullable public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; } // getTagElement
    public void m_41700_(String key, net.minecraft.nbt.Tag value) { m_41784_().m_128365_(key, value); } // addTagElement
    public void m_41749_(String key) { if (tag != null && tag.m_128441_(key)) { tag.m_128473_(key); if (tag.m_128456_()) tag = null; } } // removeTagKey

    // --- damage ---
    public boolean m_41763_() { // isDamageableItem
        return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; } // isDamaged
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); } // getDamageValue
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); } // setDamageValue
    public int m_41776_() { return m_41720_().m_41462_(); } // getMaxDamage

    // hurt: adds damage; true when the stack has broken
    public boolean m_220157_(int amount, RandomSource random, @Nullable ServerPlayer player) {
        if (!m_41763_()) return false;
        // Every point lands here; vanilla first lets the Unbreaking enchantment skip points by
        // chance using random and fires the durability-changed trigger for player.
        int d = m_41773_() + amount;
        m_41721_(d);
        return d >= m_41776_();
    }

    // hurtAndBreak: damages the stack on the server (not for creative players); a broken stack loses one item
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_) return;
        if (entity instanceof Player p && p.m_150110_().f_35937_) return;
        if (!m_41763_()) return;
        if (m_220157_(amount, entity.m_217043_(), entity instanceof ServerPlayer sp ? sp : null)) {
            // Vanilla also awards a player the item-broken stat here and lets Forge's item damage
            // hook adjust amount first; neither happens in this stub.
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // --- names ---
    public Component m_41786_() { // getHoverName
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            String json = display.m_128461_("Name");
            if (customName != null && json.equals(customNameJson)) return customName;
            // Only a top-level "text" field is read, so styles, translations and extra parts are
            // lost, and a name saved as a JSON string or array throws and is removed; vanilla
            // parses the full component JSON.
            try {
                return Component.m_237113_(JsonParser.parseString(json).getAsJsonObject().get("text").getAsString());
            } catch (RuntimeException e) {
                display.m_128473_("Name");
            }
        }
        return m_41720_().m_7626_(this);
    }

    // setHoverName: null removes the custom name
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            CompoundTag display = m_41737_("display");
            if (display != null) display.m_128473_("Name");
            customName = null;
            customNameJson = null;
            return this;
        }
        // Only name.getString() is saved as text, so style is lost on reload; vanilla saves the
        // whole component as JSON.
        JsonObject json = new JsonObject();
        json.addProperty("text", name.getString());
        customName = name;
        customNameJson = json.toString();
        m_41698_("display").m_128359_("Name", customNameJson);
        return this;
    }

    public boolean m_41788_() { CompoundTag d = m_41737_("display"); return d != null && d.m_128425_("Name", 8); } // hasCustomHoverName

    public Component m_41611_() { // getDisplayName
        // No italics for a custom name and no item hover event here, unlike vanilla.
        MutableComponent c = Component.m_237119_().m_130946_("[").m_7220_(m_41786_()).m_130946_("]");
        return m_41619_() ? c : c.m_130940_(m_41791_().f_43022_);
    }

    public Rarity m_41791_() { return m_41720_().m_41460_(this); } // getRarity
    public boolean m_41793_() { return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty(); } // isEnchanted
    public boolean m_41790_() { return m_41720_().m_5812_(this); } // hasFoil

    // getTooltipLines: the name (in the rarity colour) and the item's own lines
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Vanilla also italicises a custom name and adds enchantment, attribute and, with the
        // advanced flag, durability and id lines.
        MutableComponent name = Component.m_237119_().m_7220_(m_41786_()).m_130940_(m_41791_().f_43022_);
        lines.add(name);
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        return lines;
    }

    // --- use, delegated to the item ---
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); } // use
    public ItemStack m_41671_(Level level, LivingEntity entity) { return m_41720_().m_5922_(this, level, entity); } // finishUsingItem
    public int m_41779_() { return m_41720_().m_8105_(this); } // getUseDuration
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); } // getUseAnimation
    public void m_41674_(Level level, LivingEntity entity, int timeLeft) { m_41720_().m_5551_(this, level, entity, timeLeft); } // releaseUsing
    public void m_41731_(Level level, LivingEntity entity, int remaining) { m_41720_().m_5929_(level, entity, this, remaining); } // onUseTick
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) { // inventoryTick
        if (!m_41619_()) m_41720_().m_6883_(this, level, entity, slot, selected);
    }
    /**
     * The item's result is dropped; vanilla awards the attacker the item-used stat when hurtEnemy
     * returns true.
     */
    public void m_41640_(LivingEntity target, Player attacker) { m_41720_().m_7579_(this, target, attacker); } // hurtEnemy

    // --- comparisons ---
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); } // isSameItem
    public static boolean m_150942_(ItemStack a, ItemStack b) { // isSameItemSameTags
        if (!a.m_150930_(b.m_41720_())) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        return Objects.equals(a.tag, b.tag);
    }
    public static boolean m_41728_(ItemStack a, ItemStack b) { // matches
        if (a == b) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
