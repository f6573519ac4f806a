/*
 * A rideable living entity that moves by its rider's inputs and rams what it drives into. m_7023_
 * turns the player driver's f_20902_ and f_20900_ into a signed carSpeed, rotates the entity and
 * moves it along its heading. m_8119_ runs server-side and removes a driverless car older than 60
 * ticks. It also measures real displacement since the previous tick and uses it for trailing
 * particles and ramming. carSpeed feeds only the movement, while lastX and lastZ feed only the ram
 * and particle checks.
 */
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

/**
 * Rideable car steered by its player driver. At speed it rams living entities
 * in its path; it cannot be damaged and is discarded when left without a driver.
 */
public class WheelCarEntity extends LivingEntity {
    /**
     * Speeds are in blocks per tick along the heading: forward tops out at 0.60 and reverse at
     * 0.20, a third of forward.
     */
    private static final float MAX_SPEED = 0.60f;
    /**
     * Added on each call while forward input is held, so from rest it takes 18 calls to cap at
     * 0.60 (17 × 0.035 = 0.595).
     */
    private static final float ACCEL = 0.035f;
    /**
     * Twice ACCEL and used only when back input meets forward motion, so 0.60 stops in 9 calls.
     */
    private static final float BRAKE = 0.070f;
    private static final float MAX_REVERSE = 0.20f;

    /**
     * Signed: positive forward, negative reverse, kept within -0.20 to 0.60 by m_7023_ and zeroed
     * whenever there is no player driver.
     */
    private float carSpeed;
    private double lastX;
    private double lastZ;
    /**
     * False until the first server tick with a driver, so the first displacement measures zero
     * instead of distance from the origin.
     */
    private boolean hasLastPos;

    public WheelCarEntity(EntityType<? extends WheelCarEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_();
    }


    /**
     * Multiplies the difference between m_146908_() and f_19859_, passed through Mth.m_14177_, by
     * 0.08 and limits it with Mth.m_14036_ to -0.5..0.5; a difference of 4.5 gives 0.36.
     */
    public float getSteer() {
        return Mth.m_14036_(Mth.m_14177_(m_146908_() - f_19859_) * 0.08F, -0.5F, 0.5F);
    }

    @Override
    public LivingEntity m_6688_() {
        // Only a LivingEntity returned by m_146895_() counts as the driver; any other passenger
        // yields null.
        return m_146895_() instanceof LivingEntity entity ? entity : null;
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        LivingEntity driver = m_6688_();
        // With no rider, or a driver that is not a Player, speed is dropped and the inherited
        // movement runs instead, so no input is read.
        if (!m_20160_() || !(driver instanceof Player)) {
            carSpeed = 0f;
            super.m_7023_(travelVector);
            return;
        }

        float forward = driver.f_20902_;
        float turn = driver.f_20900_;

        if (forward > 0) {
            carSpeed = Math.min(MAX_SPEED, carSpeed + ACCEL);
        } else if (forward < 0) {
            // Back input first brakes forward motion to exactly 0, and only from a stop reverses
            // at 0.021 per call (0.6 × ACCEL), reaching -0.20 after 10 calls.
            if (carSpeed > 0) {
                carSpeed = Math.max(0f, carSpeed - BRAKE);
            } else {
                carSpeed = Math.max(-MAX_REVERSE, carSpeed - ACCEL * 0.6f);
            }
        } else {
            // With no input speed decays 3% per call; from 0.60 it drops under the 0.005 cutoff
            // after 158 calls.
            carSpeed *= 0.97f;
        }

        // Snaps leftover speed to zero so the decay ends instead of creeping on.
        if (Math.abs(carSpeed) < 0.005f) {
            carSpeed = 0f;
        }

        // Steering is weaker at low speed and inverted when reversing.
        float speedRatio = Mth.m_14036_(Math.abs(carSpeed) / 0.25f, 0.2f, 1.0f);
        // At speed 0.10 the ratio is 0.4 and turnRate 1.8; from 0.25 up it is 4.5. signum gives 0
        // at rest, so a stopped car cannot turn.
        float turnRate = 4.5f * speedRatio * Math.signum(carSpeed);
        m_146922_(m_146908_() - turn * turnRate);
        // Copies the new m_146908_() into f_20883_ and f_20885_ so all three agree after turning.
        f_20883_ = m_146908_();
        f_20885_ = m_146908_();
        m_146926_(0f);

        double yaw = Math.toRadians(m_146908_());
        // When m_20096_() holds, a constant -0.05 is used; otherwise 0.08 is subtracted from the
        // current vertical motion each call.
        double vy = m_20096_() ? -0.05 : m_20184_().f_82480_ - 0.08;
        // Hop up when driving into an obstacle.
        if (f_19862_ && m_20096_() && Math.abs(carSpeed) > 0.08f) {
            // The hop costs 10% of speed, so 0.60 becomes 0.54.
            vy = 0.5;
            carSpeed *= 0.9f;
        }

        // Heading is (-sin, cos) of the angle scaled by carSpeed, so a negative speed moves
        // backward along the same line.
        Vec3 impulse = new Vec3(-Math.sin(yaw) * carSpeed, vy, Math.cos(yaw) * carSpeed);
        m_6478_(MoverType.SELF, impulse);
        // The vertical part is zeroed when m_20096_() holds after the move, so downward motion
        // does not build up on the ground.
        m_20334_(impulse.f_82479_, m_20096_() ? 0.0 : impulse.f_82480_, impulse.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        LivingEntity driver = m_6688_();
        if (driver == null) {
            // A driverless car is kept until f_19797_ passes 60, then discarded.
            if (f_19797_ > 60) m_146870_();
            return;
        }

        if (!hasLastPos) {
            lastX = m_20185_();
            lastZ = m_20189_();
            hasLastPos = true;
        }
        // Uses actual position change rather than carSpeed, so a blocked car reports what it
        // really moved.
        double dx = m_20185_() - lastX;
        double dz = m_20189_() - lastZ;
        double speed = Math.sqrt(dx * dx + dz * dz);
        lastX = m_20185_();
        lastZ = m_20189_();

        // Every other tick, above 0.04 per tick, particles spawn 1.1 blocks behind, opposite the
        // (-sin, cos) heading of m_7023_.
        if (speed > 0.04 && m_9236_() instanceof ServerLevel server && f_19797_ % 2 == 0) {
            double yaw = Math.toRadians(m_146908_());
            double bx = m_20185_() + Math.sin(yaw) * 1.1;
            double bz = m_20189_() - Math.cos(yaw) * 1.1;
            server.m_8767_(ParticleTypes.f_123762_, bx, m_20186_() + 0.5, bz, 2, 0.1, 0.05, 0.1, 0.01);
        }

        // Ramming starts above 0.15 per tick, a quarter of MAX_SPEED.
        if (speed > 0.15) {
            // dx and dz cannot both be zero here because speed exceeds 0.15, so the normalized
            // push is defined.
            Vec3 push = new Vec3(dx, 0, dz).m_82541_();
            AABB box = m_20191_().m_82400_(0.40);
            for (LivingEntity hit : m_9236_().m_6443_(LivingEntity.class, box,
                    entity -> entity != this && entity != driver && entity.m_6084_() && !(entity instanceof StandEntity))) {
                // 4 plus 14 per block per tick, capped at 14: 0.20 gives 6.8, 0.60 gives 12.4, and
                // the cap is reached from about 0.714.
                float damage = (float) Math.min(14.0, 4.0 + speed * 14.0);
                // Player drivers are credited through m_269075_; any other driver falls back to
                // m_269333_ with the car as source.
                hit.m_6469_(driver instanceof Player player ? m_9236_().m_269111_().m_269075_(player)
                        : m_9236_().m_269111_().m_269333_(this), damage);
                // Replaces the victim's motion with 1.6 times the unit push horizontally and 0.45
                // upward.
                hit.m_20334_(push.f_82479_ * 1.6, 0.45, push.f_82481_ * 1.6);
                hit.f_19864_ = true;
                if (m_9236_() instanceof ServerLevel server) {
                    server.m_8767_(ParticleTypes.f_123797_, hit.m_20185_(), hit.m_20186_() + hit.m_20206_() * 0.5, hit.m_20189_(), 10, 0.3, 0.4, 0.3, 0.3);
                }
            }
        }
    }

    @Override public double m_6048_() { return 1.0; }
    /**
     * Refuses all damage, and m_6673_ returns true for every source.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6673_(DamageSource source) { return true; }
    @Override public boolean m_6094_() { return false; }
    /**
     * No equipment: an empty list, ItemStack.f_41583_ for every slot, and setting a slot does
     * nothing.
     */
    @Override public Iterable<ItemStack> m_6168_() { return List.of(); }
    @Override public ItemStack m_6844_(EquipmentSlot slot) { return ItemStack.f_41583_; }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    @Override public void m_7380_(CompoundTag tag) { }
    // Cars are not kept across reloads.
    @Override public void m_7378_(CompoundTag tag) { m_146870_(); }
}
