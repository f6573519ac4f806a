// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow-like projectile: flies with gravity, sticks in blocks, can be picked up. */
public abstract class AbstractArrow extends Projectile {
    public boolean f_36703_; // inGround
    protected int f_36704_; // inGroundTime
    public Pickup f_36705_ = Pickup.DISALLOWED; // pickup
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    protected abstract ItemStack m_7941_(); // getPickupItem
    protected SoundEvent m_7239_() { return net.minecraft.sounds.SoundEvents.f_11685_; } // getDefaultHitGroundSoundEvent
    protected float m_6882_() { return 0.6f; } // getWaterInertia
    public void m_36781_(double d) { baseDamage = d; } // setBaseDamage
    public double m_36789_() { return baseDamage; } // getBaseDamage

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36703_) {
            // Minecraft discards an arrow after 1200 ticks in the ground; here it stays until
            // picked up.
            f_36704_++;
            if (!m_9236_().f_46443_) tryPickup();
            return;
        }
        Vec3 v = m_20184_();
        HitResult hit = findHit(v);
        if (hit.m_6662_() != HitResult.Type.MISS) { m_6532_(hit); if (m_213877_() || f_36703_) return; }
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        float drag = m_20069_() ? m_6882_() : 0.99f;
        m_20334_(v.f_82479_ * drag, v.f_82480_ * drag - (m_20068_() ? 0 : 0.05), v.f_82481_ * drag);
    }

    @Override
    protected void m_8060_(BlockHitResult r) { // onHitBlock: sticks
        // Minecraft also plays the hit-ground sound here; this stub plays none.
        Vec3 at = r.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        f_36703_ = true;
        f_36704_ = 0;
    }

    @Override
    protected void m_5790_(EntityHitResult r) { // onHitEntity
        Entity owner = m_19749_();
        // Minecraft rounds this damage up to a whole number and, when the hit is refused, sends
        // the arrow back at a tenth of its speed; here it keeps flying.
        if (r.m_82443_().m_6469_(m_9236_().m_269111_().m_269418_(this, owner), (float) (baseDamage * m_20184_().m_82553_()))) m_146870_();
    }

    private void tryPickup() {
        if (f_36705_ == Pickup.DISALLOWED) return;
        for (Player p : m_9236_().m_6907_()) {
            if (!p.m_20191_().m_82400_(0.5).m_82381_(m_20191_())) continue;
            if (f_36705_ == Pickup.CREATIVE_ONLY && !p.m_150110_().f_35937_) continue;
            if (f_36705_ == Pickup.ALLOWED && !p.m_150109_().m_36054_(m_7941_())) continue;
            m_146870_();
            return;
        }
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("inGround", f_36703_); tag.m_128405_("pickup", f_36705_.ordinal()); tag.m_128347_("damage", baseDamage); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); f_36703_ = tag.m_128471_("inGround"); f_36705_ = Pickup.values()[tag.m_128451_("pickup")]; if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage"); }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
