// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A single chest: 27 slots, saved as vanilla's "Items" list of stacks with a "Slot" byte. */
public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public int m_6643_() { return 27; } // getContainerSize
    public ItemStack m_8020_(int slot) { return items.get(slot); } // getItem
    public void m_6836_(int slot, ItemStack stack) { // setItem
        items.set(slot, stack);
        // Caps at the stack's own maximum, while vanilla caps at the container limit of 64 and
        // first rolls any pending loot table, which this stub never does.
        if (stack.m_41613_() > stack.m_41741_()) stack.m_41764_(stack.m_41741_());
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) { // load
        items = NonNullList.m_122780_(27, ItemStack.f_41583_);
        if (m_59631_(tag)) return;
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(t));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) { // saveAdditional
        if (m_59634_(tag)) return;
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (s.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128344_("Slot", (byte) i);
            s.m_41739_(t);
            list.add(t);
        }
        tag.m_128365_("Items", list);
    }
}
