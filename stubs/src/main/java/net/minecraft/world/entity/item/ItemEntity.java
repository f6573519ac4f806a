// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying in the world; players walking over it pick it up. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay, age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        item = stack;
    }

    @Override protected void m_8097_() {}
    public ItemStack m_32055_() { return item; } // getItem
    public void m_32045_(ItemStack s) { item = s; } // setItem
    public void m_32010_(int ticks) { pickupDelay = ticks; } // setPickUpDelay
    public void m_32061_() { pickupDelay = 0; } // setNoPickUpDelay

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        // A flat 0.5 on the ground, unlike vanilla, which scales horizontal speed by the friction
        // of the block below.
        m_20256_(m_20184_().m_82490_(m_20096_() ? 0.5 : 0.98));
        if (m_9236_().f_46443_) return;
        if (++age >= 6000 || item.m_41619_()) { m_146870_(); return; }
        if (pickupDelay == 0) for (Player p : m_9236_().m_6907_()) {
            if (!p.m_5833_() && p.m_20191_().m_82377_(1, 0.5, 1).m_82381_(m_20191_()) && p.m_150109_().m_36054_(item)) { m_146870_(); return; }
        }
    }

    /**
     * Age is not saved, so the despawn count restarts on load, unlike vanilla.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128365_("Item", item.m_41739_(new CompoundTag())); tag.m_128376_("PickupDelay", (short) pickupDelay); }
    @Override protected void m_7378_(CompoundTag tag) { item = ItemStack.m_41712_(tag.m_128469_("Item")); pickupDelay = tag.m_128448_("PickupDelay"); }
}
