// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots, 4 armour slots and the offhand. */
public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_); // items
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_); // armor
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_); // offhand
    public int f_35977_; // selected
    public final Player f_35978_; // player
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);

    public Inventory(Player player) { this.f_35978_ = player; }

    /**
     * Minecraft gives an empty stack unless selected is a hotbar slot (0–8); this reads any main
     * slot.
     */
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); } // getSelected
    public int m_6643_() { return 41; } // getContainerSize
    public ItemStack m_8020_(int slot) { // getItem
        for (NonNullList<ItemStack> c : compartments) { if (slot < c.size()) return c.get(slot); slot -= c.size(); }
        return ItemStack.f_41583_;
    }
    public void m_6836_(int slot, ItemStack stack) { // setItem
        for (NonNullList<ItemStack> c : compartments) { if (slot < c.size()) { c.set(slot, stack); return; } slot -= c.size(); }
    }
    public void m_6211_() { for (NonNullList<ItemStack> c : compartments) c.clear(); } // clearContent
    public int m_18947_(Item item) { // countItem
        int n = 0;
        for (int i = 0; i < m_6643_(); i++) { ItemStack s = m_8020_(i); if (s.m_150930_(item)) n += s.m_41613_(); }
        return n;
    }
    public boolean m_36063_(ItemStack stack) { for (int i = 0; i < m_6643_(); i++) if (ItemStack.m_150942_(m_8020_(i), stack)) return true; return false; } // contains

    /** add: merges into matching stacks, then empty main slots; what does not fit stays in the stack. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Minecraft tries the selected slot and offhand first, and in creative voids overflow and
        // returns true; not here.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) { f_35974_.set(i, stack.m_41777_()); stack.m_41764_(0); }
        }
        return stack.m_41619_();
    }

    public ListTag m_36026_(ListTag list) { // save
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            // Minecraft stores Slot as a byte, armour at 100–103, offhand at 150; here an int
            // index 0–40.
            t.m_128405_("Slot", i);
            s.m_41739_(t);
            list.add(t);
        }
        return list;
    }
    public void m_36035_(ListTag list) { // load
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            m_6836_(t.m_128451_("Slot"), ItemStack.m_41712_(t));
        }
    }
}
