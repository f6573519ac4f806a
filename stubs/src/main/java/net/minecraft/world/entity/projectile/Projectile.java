// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something thrown or shot, with an owner and hit callbacks. */
public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}

    public void m_5602_(@Nullable Entity owner) { ownerUUID = owner == null ? null : owner.m_20148_(); cachedOwner = owner; } // setOwner
    @Nullable public Entity m_19749_() { // getOwner
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel sl) cachedOwner = sl.m_8791_(ownerUUID);
        return cachedOwner;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) { // shoot
        // Minecraft draws each offset from a triangular distribution of this width; this stub
        // scales a Gaussian by it instead.
        double spread = 0.0172275 * inaccuracy;
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_(m_217043_().m_188583_() * spread,
                m_217043_().m_188583_() * spread, m_217043_().m_188583_() * spread).m_82490_(velocity);
        m_20256_(v);
        double h = v.m_165924_();
        m_146922_((float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * 180 / Math.PI));
        m_146926_((float) (Mth.m_14136_(v.f_82480_, h) * 180 / Math.PI));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) { // shootFromRotation
        float x = -Mth.m_14031_(yRot * ((float) Math.PI / 180f)) * Mth.m_14089_(xRot * ((float) Math.PI / 180f));
        float y = -Mth.m_14031_((xRot + roll) * ((float) Math.PI / 180f));
        float z = Mth.m_14089_(yRot * ((float) Math.PI / 180f)) * Mth.m_14089_(xRot * ((float) Math.PI / 180f));
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 s = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(s.f_82479_, shooter.m_20096_() ? 0 : s.f_82480_, s.f_82481_));
    }

    protected boolean m_5603_(Entity e) { // canHitEntity
        if (!e.m_6087_() || e.m_5833_() || !e.m_6084_()) return false;
        Entity owner = m_19749_();
        return owner == null || !owner.m_20365_(e);
    }
    protected void m_6532_(HitResult r) { // onHit
        if (r.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) r);
        else if (r.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) r);
    }
    protected void m_5790_(EntityHitResult r) {} // onHitEntity
    protected void m_8060_(BlockHitResult r) {} // onHitBlock

    /** The first block or entity on the way from here along the motion. */
    protected HitResult findHit(Vec3 motion) {
        Vec3 from = m_20182_(), to = from.m_82549_(motion);
        HitResult block = m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        EntityHitResult ent = ProjectileUtil.m_37304_(m_9236_(), this, from, to, m_20191_().m_82369_(motion).m_82400_(1.0), this::m_5603_);
        return ent != null ? ent : block;
    }

    @Override protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner"); }
}
