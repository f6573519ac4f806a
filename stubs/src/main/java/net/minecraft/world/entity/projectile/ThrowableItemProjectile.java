// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown item: flies with gravity and drag until it hits something. */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity thrower, Level level) {
        this(type, level);
        m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_());
        m_5602_(thrower);
    }

    protected abstract Item m_7881_(); // getDefaultItem
    /**
     * Minecraft keeps a one-item copy, and only when the stack is not the default item or has a
     * tag; here the full stack is copied.
     */
    public void m_37446_(ItemStack s) { item = s.m_41777_(); } // setItem
    public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; } // getItem
    protected float m_7139_() { return 0.03f; } // getGravity

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = findHit(m_20184_());
        if (hit.m_6662_() != HitResult.Type.MISS) { m_6532_(hit); if (m_213877_()) return; }
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        float drag = m_20069_() ? 0.8f : 0.99f;
        m_20334_(v.f_82479_ * drag, v.f_82480_ * drag - (m_20068_() ? 0 : m_7139_()), v.f_82481_ * drag);
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag())); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item")); }
}
