package com.cyletor.entity;

import com.cyletor.stand.StandEntity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A rideable car: throttle accelerates up to a cap, braking then reversing on the back key,
 *  steering that needs movement, and a ram that damages and launches whatever it hits at speed.
 *  Driverless cars are removed, and cars are not restored from saves. */
public class WheelCarEntity extends LivingEntity {

    /**
     * Speeds are blocks per tick. From rest, full throttle reaches 0.60 after 18 ticks (0.60 /
     * 0.035 ≈ 17.1).
     */
    private static final float MAX_SPEED = 0.60F;
    private static final float ACCEL = 0.035F;
    private static final float BRAKE = 0.070F;
    private static final float MAX_REVERSE = 0.20F;
    private float carSpeed;
    private double lastX;
    private double lastZ;
    private boolean hasLastPos;

    public WheelCarEntity(EntityType<? extends WheelCarEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_();
    }

    @Override public boolean m_6469_(DamageSource src, float amt) { return false; } // cars cannot be damaged
    @Override public boolean m_6673_(DamageSource src) { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public Iterable<ItemStack> m_6168_() { return List.of(); }
    @Override public ItemStack m_6844_(EquipmentSlot slot) { return ItemStack.f_41583_; }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    @Override public void m_7380_(CompoundTag tag) { }
    @Override public void m_7378_(CompoundTag tag) { this.m_146870_(); } // cars are not restored on load

    public float getSteer() {
        // wheel turn from this tick's yaw change, clamped
        return Mth.m_14036_(Mth.m_14177_(this.m_146908_() - this.f_19859_) * 0.08F, -0.5F, 0.5F);
    }

    /** The driver is the first passenger, if it is a living entity. */
    public LivingEntity m_6688_() {
        return this.m_146895_() instanceof LivingEntity l ? l : null;
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        LivingEntity driver = m_6688_();
        // Without a Player driver, speed resets to 0 and default travel applies. A new driver
        // therefore always starts from rest.
        if (!this.m_20160_() || !(driver instanceof Player)) {
            this.carSpeed = 0.0F;
            super.m_7023_(travelVector);
            return;
        }
        float throttle = driver.f_20902_; // W/S
        float steer = driver.f_20900_;    // A/D (+A)
        if (throttle > 0) this.carSpeed = Math.min(MAX_SPEED, this.carSpeed + ACCEL);
        else if (throttle < 0) {
            // The back key brakes forward motion only down to exactly 0. Reversing starts on a
            // later tick at 0.021 per tick, reaching the 0.20 cap after 10 ticks. Braking from
            // 0.60 takes 9 ticks.
            this.carSpeed = this.carSpeed > 0 ? Math.max(0, this.carSpeed - BRAKE)
                                              : Math.max(-MAX_REVERSE, this.carSpeed - ACCEL * 0.6F);
        } else this.carSpeed *= 0.97F; // coasting friction
        // Coasting decay is geometric and never reaches 0 by itself. From 0.60, it drops below
        // 0.005 after about 158 ticks and is snapped to 0 here.
        if (Math.abs(this.carSpeed) < 0.005F) this.carSpeed = 0.0F;
        // steering needs motion, grows with speed up to a cap and flips when reversing
        float turn = 4.5F * Mth.m_14036_(Math.abs(this.carSpeed) / 0.25F, 0.2F, 1.0F)
            * Math.signum(this.carSpeed);
        this.m_146922_(this.m_146908_() - steer * turn);
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
        this.m_146926_(0.0F);
        double yaw = Math.toRadians(this.m_146908_());
        // While grounded, a constant -0.05 keeps pressing the car down. In the air, 0.08 is
        // subtracted per tick from the current vertical velocity.
        double vy = this.m_20096_() ? -0.05 : this.m_20184_().f_82480_ - 0.08; // gravity while airborne
        // road bumps: hitting a block at speed ramps the car into a jump
        if (this.f_19862_ && this.m_20096_() && Math.abs(this.carSpeed) > 0.08F) {
            vy = 0.5;
            this.carSpeed *= 0.9F;
        }
        // Yaw 0 moves toward +z and yaw 90 toward -x. A negative carSpeed moves backward along the
        // same line.
        Vec3 v = new Vec3(-Math.sin(yaw) * this.carSpeed, vy, Math.cos(yaw) * this.carSpeed);
        this.m_6478_(MoverType.SELF, v);
        // no vertical velocity while grounded
        this.m_20334_(v.f_82479_, this.m_20096_() ? 0 : v.f_82480_, v.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        LivingEntity driver = this.m_6688_();
        if (driver == null) {
            // The 60-tick grace lets a new car wait for a rider. After that, any tick without a
            // driver removes it.
            if (this.f_19797_ > 60) this.m_146870_(); // remove driverless cars
            this.hasLastPos = false;
            return;
        }
        if (!this.hasLastPos) {
            this.lastX = this.m_20185_();
            this.lastZ = this.m_20189_();
            this.hasLastPos = true;
        }
        // exhaust smoke trail while moving
        double dx = this.m_20185_() - this.lastX;
        double dz = this.m_20189_() - this.lastZ;
        double speed = Math.sqrt(dx * dx + dz * dz);
        this.lastX = this.m_20185_();
        this.lastZ = this.m_20189_();
        // Smoke every second tick, 1.1 blocks behind the car, opposite the travel direction.
        if (speed > 0.040 && this.m_9236_() instanceof ServerLevel sl && this.f_19797_ % 2 == 0) {
            double yaw = Math.toRadians(this.m_146908_());
            sl.m_8767_(ParticleTypes.f_123762_,
                this.m_20185_() + Math.sin(yaw) * 1.1, this.m_20186_() + 0.5,
                this.m_20189_() - Math.cos(yaw) * 1.1,
                2, 0.1, 0.05, 0.1, 0.01);
        }
        if (speed <= 0.15) return; // only ram at speed
        Vec3 dir = new Vec3(dx, 0, dz).m_82541_();
        // The box grows 0.4 on every side, so entities beside or behind the car are also hit.
        AABB ahead = this.m_20191_().m_82400_(0.4);
        // hit every living entity in the way except the driver and Stands
        List<LivingEntity> hit = this.m_9236_().m_6443_(LivingEntity.class, ahead,
            e -> e != this && e != driver && e.m_6084_()
                && !(e instanceof StandEntity));
        for (LivingEntity e : hit) {
            // 4 + 14 * speed, capped at 14. Speed 0.3 gives 8.2 and 0.60 gives 12.4. The cap needs
            // about 0.714. An entity is hit again on every tick it stays in the box.
            float dmg = (float) Math.min(14.0, 4.0 + speed * 14.0);
            // A Player driver is credited with the hit. Any other living driver makes the car
            // itself the source.
            e.m_6469_(driver instanceof Player p
                ? this.m_9236_().m_269111_().m_269075_(p)
                : this.m_9236_().m_269111_().m_269333_(this), dmg);
            // dir has length 1, so the push is 1.6 horizontally along the travel direction plus
            // 0.45 upward, whatever the speed.
            e.m_20334_(dir.f_82479_ * 1.6, 0.45, dir.f_82481_ * 1.6);
            e.f_19864_ = true;
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123797_,
                    e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 10, 0.3, 0.4, 0.3, 0.3);
            }
        }
    }

    @Override
    public double m_6048_() { return 0.35; }
}
