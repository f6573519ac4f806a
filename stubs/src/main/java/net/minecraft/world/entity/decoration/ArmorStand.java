// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private final ItemStack[] slots = new ItemStack[6];
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); java.util.Arrays.fill(slots, ItemStack.f_41583_); }
    public ArmorStand(Level level, double x, double y, double z) { this(net.minecraft.world.entity.EntityType.f_20529_, level); m_6034_(x, y, z); }

    public boolean m_31677_() { return marker; } // isMarker
    /**
     * Setting the marker here only changes pickability, unlike vanilla, where it also shrinks the
     * hitbox to nothing.
     */
    public void m_31681_(boolean v) { marker = v; } // setMarker
    @Override public Iterable<ItemStack> m_6168_() { return java.util.Arrays.asList(slots).subList(2, 6); }
    @Override public ItemStack m_6844_(EquipmentSlot slot) { return slots[slot.ordinal()]; }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { slots[slot.ordinal()] = stack; }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    @Override public boolean m_6087_() { return !marker && super.m_6087_(); }
}
