package com.cyletor.stand;

import com.cyletor.client.ClientData;
import com.cyletor.registry.ModItems;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A stand as a real entity: position replicated by the vanilla tracker, behaviours driven by
 * synced state ids. Movement runs on the server; the client only spawns particles.
 */
public class StandEntity extends LivingEntity {

    public static final int ST_IDLE = 0;
    public static final int ST_BARRAGE = 1;
    public static final int ST_TIMESTOP = 2;
    public static final int ST_FINGER = 3;
    public static final int ST_THROW = 4;
    public static final int ST_VINE = 5;

    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.<Optional<UUID>>m_135353_(StandEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> TYPE =
            SynchedEntityData.<Integer>m_135353_(StandEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.<Integer>m_135353_(StandEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ARMORED =
            SynchedEntityData.<Boolean>m_135353_(StandEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> VIS =
            SynchedEntityData.<Integer>m_135353_(StandEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ORBIT =
            SynchedEntityData.<Integer>m_135353_(StandEntity.class, EntityDataSerializers.f_135028_);

    private int stateTicks;
    private int stateStartAge; // age when the current state began
    // Silver Chariot's rapier, shown in the entity's main hand.
    private ItemStack rapier;
    // True while the owner is piloting this stand: it holds still instead of following.
    private boolean controlled;
    // Server-driven combat brain state (focus, independent action).
    private int ghostTicks;              // ticks left of the ghost look (vis 2)
    private java.util.UUID focus;        // entity being fought
    private int focusTicks;              // how long left in combat mode
    private int focusMode;               // 0 circle the target, 1 float above, 2 hold still, 3 behind at its feet

    public StandEntity(EntityType<? extends StandEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // noclip — the stand floats through terrain
        this.m_20242_(true); // no gravity
    }

    // Carries no vanilla behaviour but still needs explicit attributes so it can be spawned.
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(TYPE, 0);
        this.f_19804_.m_135372_(STATE, ST_IDLE);
        this.f_19804_.m_135372_(ARMORED, true);
        // -1 means not orbiting; every orbit check tests getOrbit() >= 0.
        this.f_19804_.m_135372_(ORBIT, -1);
        this.f_19804_.m_135372_(VIS, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Restarts the animation clock whenever the synced state changes, so getStateAge counts
        // from the new state. Extending the same state through pose doesn't write STATE, so the
        // clock keeps running.
        if (STATE.equals(key)) stateStartAge = this.f_19797_;
    }

    // === owner-facing API ===

    public void setOwner(ServerPlayer player) {
        this.f_19804_.m_135381_(OWNER, Optional.of(player.m_20148_()));
    }

    public Optional<UUID> getOwnerId() {
        return this.f_19804_.m_135370_(OWNER);
    }

    public void setStandType(StandType type) {
        this.f_19804_.m_135381_(TYPE, type.ordinal());
    }

    public StandType getStandType() {
        StandType t = StandType.byOrdinal(this.f_19804_.m_135370_(TYPE));
        // An id that byOrdinal can't map falls back to STAR_PLATINUM, so the stand still has a
        // type.
        return t == null ? StandType.STAR_PLATINUM : t;
    }

    public int getState() {
        return this.f_19804_.m_135370_(STATE);
    }

    public boolean isArmored() {
        return this.f_19804_.m_135370_(ARMORED);
    }

    /** Synced so remote clients re-skin when the chariot's armor toggles. */
    public void setArmoredFlag(boolean armored) {
        // Compares first, so calling this every tick leaves the entry untouched when nothing
        // changed.
        if (this.f_19804_.m_135370_(ARMORED) != armored) this.f_19804_.m_135381_(ARMORED, armored);
    }

    public int getOrbit() {
        return this.f_19804_.m_135370_(ORBIT);
    }

    public void setOrbit(int slot) {
        this.f_19804_.m_135381_(ORBIT, slot);
    }

    /** Elapsed animation age since the current state began. */
    public float getStateAge(float age) {
        // Clamped so that an age before stateStartAge gives 0. For example, age 10.5 with a start
        // of 12 yields 0.
        return Math.max(0f, age - this.stateStartAge);
    }

    // === server-facing API ===

    public void pose(int state, int durationTicks) {
        // Changing state restarts the countdown at durationTicks. Repeating the current state only
        // extends the countdown and never shortens it. With 3 ticks left, pose(ST_BARRAGE, 5)
        // leaves 5, and pose(ST_BARRAGE, 2) leaves 3.
        if (this.f_19804_.m_135370_(STATE) != state) {
            this.f_19804_.m_135381_(STATE, state);
            this.stateTicks = durationTicks;
        } else {
            this.stateTicks = Math.max(this.stateTicks, durationTicks);
        }
    }

    /** Synced visibility mode: 0 default, 1 tangible (can be hit), 2 ghost. */
    public int getVis() {
        return this.f_19804_.m_135370_(VIS);
    }

    public boolean isControlled() {
        return controlled;
    }

    public void setControlled(boolean value) {
        controlled = value;
    }

    /** Shows the ghost look for the next few ticks. */
    public void ghost(int ticks) {
        ghostTicks = ticks;
    }

    /**
     * Ghost (2) overrides tangible (1). Each call consumes one ghost tick, so ghost(3) shows the
     * ghost look for the next three server ticks. Hanged Man is tangible while posing or
     * controlled, Ebony Devil only while controlled.
     */
    private void updateVisibility() {
        int vis = 0;
        StandType type = getStandType();
        if ((type == StandType.HANGED_MAN && (stateTicks > 0 || controlled))
                || (type == StandType.EBONY_DEVIL && controlled)) {
            vis = 1;
        }
        if (ghostTicks > 0) {
            ghostTicks--;
            vis = 2;
        }
        if (this.f_19804_.m_135370_(VIS) != vis) this.f_19804_.m_135381_(VIS, vis);
    }

    // Players able to strike a tangible stand: stand users, Hamon users and vampires.
    private static boolean qualified(ServerPlayer viewer) {
        return StandData.getStand(viewer) != null
                || StandData.hasHamon(viewer)
                || StandData.isVampire(viewer);
    }

    // --- server-driven pursuit ---

    public void focus(java.util.UUID target, int ticks, int mode) {
        focus = target;
        focusTicks = ticks;
        focusMode = mode;
    }

    public void clearFocus() {
        // focusMode is left as is; the next focus call overwrites it.
        focus = null;
        focusTicks = 0;
    }

    private ServerPlayer ownerPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return null;
        // Null on the client, when the owner id is empty, or when no online player has that UUID.
        return getOwnerId().map(sl.m_7654_().m_6846_()::m_11259_).orElse(null);
    }

    // Server: locate the owner and hold formation beside them.
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            clientTick();
            return;
        }
        // server: exile when the owner is gone, dead, in another dimension, or stand lost.
        ServerPlayer owner = ownerPlayer();
        // The 100000-tick age cap removes even a stand whose owner is still valid. A change in the
        // owner's stand type also removes it.
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_()
                || StandData.getStand(owner) != getStandType()
                || this.f_19797_ > 100000) {
            this.m_146870_();
            return;
        }
        // Runs before the controlled early return, so the ghost countdown and tangibility still
        // update while the stand is piloted.
        updateVisibility();
        // controlled: hold still — don't pull it back to the player
        if (this.controlled) {
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            return;
        }
        if (getStandType() == StandType.SILVER_CHARIOT) {
            // the suit armor vanishes while the rapiers are orbiting
            setArmoredFlag(getOrbit() >= 0 ? false : StandData.isArmored(owner));
        }
        // rapier orbit mode: circle the owner
        if (getOrbit() >= 0) {
            // Compares the age since spawn, not since the orbit began, so an orbiting stand is
            // removed once it is over 300 ticks old.
            if (this.f_19797_ > 300) { // safety despawn if the owner never releases
                this.m_146870_();
                return;
            }
            pose(ST_BARRAGE, 5);
            // Five slots sit 72 degrees apart on a 2.4-block ring turning 0.18 rad per tick, about
            // 35 ticks per turn. Slot 5 would land on slot 0's angle.
            double a = this.f_19797_ * 0.18 + getOrbit() * (Math.PI * 2 / 5);
            Vec3 ring = new Vec3(owner.m_20185_() + Math.cos(a) * 2.4,
                    owner.m_20186_() + 0.1, owner.m_20189_() + Math.sin(a) * 2.4);
            // Moves 60% of the remaining gap each tick: a 1-block gap shrinks to 0.4, then 0.16.
            Vec3 at = this.m_20182_().m_165921_(ring, 0.6);
            this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            float orbYaw = (float) Math.toDegrees(a) + 180;
            this.m_146922_(orbYaw);
            this.f_20883_ = this.f_20885_ = orbYaw;
            return;
        }
        // decay server-side state so poses self-terminate
        if (stateTicks > 0) {
            // Decay is skipped while controlled or orbiting, since both return earlier, so a pose
            // set then holds until normal movement resumes. At zero, STATE goes straight to
            // ST_IDLE.
            stateTicks--;
            if (stateTicks == 0) this.f_19804_.m_135381_(STATE, ST_IDLE);
        }
        // independent combat action: break off to strike the focus, then resume escort
        if (focusTicks > 0) {
            // While focusTicks is positive, the escort formation is skipped entirely. This holds
            // in mode 2 and when the target is gone or dead; the stand stays put until the count
            // runs out. clearFocus ends it at once.
            focusTicks--;
            if (focusMode != 2 && focus != null && this.m_9236_() instanceof ServerLevel fl) {
                Entity target = fl.m_8791_(focus);
                if (target != null && target.m_6084_()) {
                    // Circles at 0.7 rad per tick, about 9 ticks per lap, 0.8 blocks out.
                    double a = this.f_19797_ * 0.7;
                    Vec3 goal;
                    if (focusMode == 3) {
                        // behind the target, at its feet
                        goal = new Vec3(target.m_20185_() + Math.sin(Math.toRadians(target.m_146908_())) * 0.9,
                                target.m_20186_(),
                                target.m_20189_() - Math.cos(Math.toRadians(target.m_146908_())) * 0.9);
                    } else if (focusMode == 1) {
                        // float just above its head
                        goal = new Vec3(target.m_20185_(),
                                target.m_20186_() + target.m_20206_() + 0.15,
                                target.m_20189_());
                    } else {
                        // mode 0: circle close around the target at torso height
                        goal = new Vec3(target.m_20185_() + Math.cos(a) * 0.8,
                                target.m_20186_() + target.m_20206_() * 0.6
                                        + Math.sin(this.f_19797_ * 0.9) * 0.2,
                                target.m_20189_() + Math.sin(a) * 0.8);
                    }
                    Vec3 at = this.m_20182_().m_165921_(goal, 0.7);
                    this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
                    // Yaw toward the target from atan2(-dx, dz). A target straight along +z gives
                    // 0 degrees; one along +x gives -90.
                    float lookYaw = (float) Math.toDegrees(Math.atan2(
                            -(target.m_20185_() - this.m_20185_()), target.m_20189_() - this.m_20189_()));
                    this.m_146922_(lookYaw);
                    this.f_20883_ = this.f_20885_ = lookYaw;
                }
            }
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        double yaw = Math.toRadians(owner.m_6080_());
        double sx = Math.sin(yaw);
        double cz = Math.cos(yaw);
        // Forward is (-sin, cos) of the owner's yaw. At yaw 0 the escort point is (-0.75, -1.0):
        // one block back and 0.75 to the -x side.
        double fx, fz; // formation point for this state
        // ST_TIMESTOP keeps the behind-the-user point even after its countdown ends. Any other
        // state with ticks left uses the front point, which at yaw 0 is (-0.3, 1.4).
        if (stateTicks > 0 && getState() != ST_TIMESTOP) {
            // attacks charge up in FRONT of the user
            fx = sx * -1.4 + cz * -0.3;
            fz = cz * 1.4 + sx * -0.3;
        } else if (getState() == ST_TIMESTOP) {
            // timestop holds close behind the user
            fx = sx * 1.0 + cz * -0.2;
            fz = -cz * 1.0 + sx * -0.2;
        } else {
            // trailing escort: hang behind the user, off to one side
            fx = sx * 1.0 + cz * -0.75;
            fz = -cz * 1.0 + sx * -0.75;
        }
        // Tower of Gray flies higher; every stand bobs slightly
        double stHeight = getStandType() == StandType.TOWER_OF_GRAY ? 1.5 : 0.15;
        // The bob is ±0.06 with a period of about 63 ticks (2π / 0.1).
        Vec3 target = new Vec3(
                owner.m_20185_() + fx,
                owner.m_20186_() + stHeight + Math.sin(this.f_19797_ * 0.1) * 0.06,
                owner.m_20189_() + fz);
        // follows faster while the owner's Hamon is active
        double follow = StandData.hamonActive(owner) ? 0.85 : 0.4;
        // 0.4 closes 40% of the gap per tick; 0.85 closes 85%.
        Vec3 next = this.m_20182_().m_165921_(target, follow);
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        // stand faces the user's view so the gaze reads correctly
        float stYaw = owner.m_6080_();
        this.m_146922_(stYaw);
        this.f_20883_ = this.f_20885_ = stYaw;
        // Pitch follows half of the owner's pitch.
        this.m_146926_(owner.m_146909_() * 0.5F);
    }

    private void clientTick() {
        StandType type = getStandType();
        // This is a switch expression over the enum with no default, so adding a StandType without
        // a case here won't compile.
        Vector3f c = switch (type) {
            case STAR_PLATINUM -> new Vector3f(0.65f, 0.45f, 1f);
            case THE_WORLD -> new Vector3f(1f, 0.85f, 0.2f);
            case HERMIT_PURPLE -> new Vector3f(0.5f, 1f, 0.45f);
            case MAGICIANS_RED -> new Vector3f(1f, 0.45f, 0.1f);
            case HIEROPHANT_GREEN -> new Vector3f(0.2f, 0.9f, 0.45f);
            case SILVER_CHARIOT -> new Vector3f(0.85f, 0.88f, 1f);
            case TOWER_OF_GRAY -> new Vector3f(0.3f, 0.3f, 0.35f);
            case WHITE_SNAKE -> new Vector3f(0.95f, 0.95f, 1f);
            case DARK_BLUE_MOON -> new Vector3f(0.2f, 0.5f, 0.95f);
            case EBONY_DEVIL -> new Vector3f(0.25f, 0f, 0.35f);
            case YELLOW_TEMPERANCE -> new Vector3f(1f, 0.9f, 0.1f);
            case HANGED_MAN -> new Vector3f(0.7f, 0.7f, 0.8f);
            case EMPEROR -> new Vector3f(0.8f, 0.8f, 0.8f);
            case WHEEL_OF_FORTUNE -> new Vector3f(0.8f, 0.4f, 0.1f);
            case JUSTICE -> new Vector3f(0.5f, 0.5f, 0.55f);
            default -> new Vector3f(0.9f, 0.9f, 0.9f);
        };
        RandomSource r = this.f_19796_;
        this.m_9236_().m_7106_(new DustParticleOptions(c, 0.9f),
                this.m_20185_() + (r.m_188500_() - 0.5) * 0.9,
                this.m_20186_() + r.m_188500_() * 2.0,
                this.m_20189_() + (r.m_188500_() - 0.5) * 0.9, 0, 0.02, 0);
        // facing basis: fwd = facing horizontal, side = perpendicular to it
        double fyaw = Math.toRadians(this.m_146908_());
        // Forward (fx, fz) and side (sx, sz) come from the stand's yaw. At yaw 0, forward is (0,
        // 1) and side is (-1, 0).
        double fx = -Math.sin(fyaw), fz = Math.cos(fyaw);
        double sx = -Math.cos(fyaw), sz = -Math.sin(fyaw);
        if (type == StandType.JUSTICE) {
            for (int k = 0; k < 3; k++) {
                this.m_9236_().m_7106_(k == 0 ? ParticleTypes.f_123777_ : ParticleTypes.f_123755_,
                        this.m_20185_() + (r.m_188500_() - 0.5) * 0.8, this.m_20186_() + r.m_188500_() * 1.9,
                        this.m_20189_() + (r.m_188500_() - 0.5) * 0.8, 0, 0.02, 0);
            }
        }
        // rapier orbit: surround the summoner with spinning steel + glints
        if (getOrbit() >= 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 0, 0.01, 0);
            this.m_9236_().m_7106_(new DustParticleOptions(new Vector3f(0.7f, 0.8f, 1f), 1.2f),
                    this.m_20185_() + (r.m_188500_() - 0.5) * 0.6,
                    this.m_20186_() + r.m_188500_() * 1.8,
                    this.m_20189_() + (r.m_188500_() - 0.5) * 0.6, 0, 0, 0);
        }
        // Hermit Purple limbs: twisting tendrils close to the body at rest, lashing out to
        // longer reach during an attack.
        if (type == StandType.HERMIT_PURPLE) {
            boolean burst = getState() == ST_BARRAGE || getState() == ST_VINE;
            for (int side = -1; side <= 1; side += 2) {
                double bx = this.m_20185_() + sx * 0.45 * side; // one stem per side
                double bz = this.m_20189_() + sz * 0.45 * side;
                int n = burst ? 3 : 1;
                for (int s = 0; s < n; s++) {
                    // Stem length is 0.3 to 4.8 during an attack and 0 to 0.8 at rest.
                    double len = burst ? (0.3 + r.m_188500_() * 4.5) : (r.m_188500_() * 0.8);
                    double wave = Math.sin(this.f_19797_ * 0.6 + len * 2.5 + side) * (burst ? 0.25 : 0.15);
                    double px = bx + fx * len + sx * wave;
                    double pz = bz + fz * len + sz * wave;
                    // The conditional covers the whole sum: 1.2 during an attack, or 0.7 to 1.3 at
                    // rest, plus a ±0.15 wobble either way.
                    double py = this.m_20186_() + (burst ? 1.2 : 0.7 + r.m_188500_() * 0.6)
                            + Math.cos(this.f_19797_ * 0.5 + len * 2.0) * 0.15;
                    Vector3f col = r.m_188499_() ? new Vector3f(0.55f, 0.2f, 0.8f) : new Vector3f(0.3f, 0.8f, 0.3f);
                    this.m_9236_().m_7106_(new DustParticleOptions(col, 1.0f), px, py, pz, 0, 0, 0);
                }
            }
        }
        // Silver Chariot's barrage takes the next branch instead. Any state besides ST_BARRAGE and
        // ST_TIMESTOP adds nothing here.
        if (getState() == ST_BARRAGE && type != StandType.SILVER_CHARIOT) {
            // burst forward in the attack direction
            for (int k = 0; k < 3; k++) {
                double d = 1.2 + r.m_188500_() * 1.6;
                this.m_9236_().m_7106_(type == StandType.MAGICIANS_RED ? ParticleTypes.f_123744_ : ParticleTypes.f_175830_,
                        this.m_20185_() + fx * d + (r.m_188500_() - 0.5) * 1.3,
                        this.m_20186_() + 1.0 + r.m_188500_() * 0.9,
                        this.m_20189_() + fz * d + (r.m_188500_() - 0.5) * 1.3,
                        fx * 0.3, 0, fz * 0.3);
            }
        } else if (getState() == ST_BARRAGE) {
            for (int k = 0; k < 2; k++) {
                double d = 1.0 + r.m_188500_() * 1.8;
                this.m_9236_().m_7106_(ParticleTypes.f_123797_,
                        this.m_20185_() + fx * d + (r.m_188500_() - 0.5) * 0.5,
                        this.m_20186_() + 1.2 + (r.m_188500_() - 0.5) * 0.6,
                        this.m_20189_() + fz * d + (r.m_188500_() - 0.5) * 0.5,
                        fx * 0.2, 0, fz * 0.2);
            }
        } else if (getState() == ST_TIMESTOP && f_19797_ % 2 == 0) {
            // Spawns only on even ticks, halving the rate.
            this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                    this.m_20185_() + (r.m_188500_() - 0.5) * 3.0,
                    this.m_20186_() + r.m_188500_() * 3.0,
                    this.m_20189_() + (r.m_188500_() - 0.5) * 3.0, 0, 0.01, 0);
        }
    }

    // Movement is set directly in m_8119_; vanilla travel is ignored.
    @Override
    public void m_7023_(net.minecraft.world.phys.Vec3 travel) {
    }

    // Hits from qualified players on a tangible stand are passed on to its owner.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the server handles hits, and only while the stand is tangible (vis 1). The stand
        // itself never loses health. A qualified attacker's hit lands on the owner instead, and an
        // owner striking their own stand does nothing.
        if (this.m_9236_().f_46443_ || getVis() != 1) return false;
        if (source.m_7639_() instanceof ServerPlayer attacker && qualified(attacker)) {
            ServerPlayer owner = ownerPlayer();
            if (owner != null && owner != attacker && owner.m_6084_()) return owner.m_6469_(source, amount);
        }
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6087_() {
        // Only ever true on the client, while tangible and while ClientData.qualified() holds; on
        // the server it is always false.
        return this.m_9236_().f_46443_ && getVis() == 1 && ClientData.qualified();
    }

    // Neither pushable nor collidable.
    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return List.of();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND && getStandType() == StandType.SILVER_CHARIOT) {
            // Created on first request and reused afterwards. The setter ignores writes, so this
            // stays the only main-hand stack.
            if (rapier == null) rapier = new ItemStack(ModItems.RAPIER.get());
            return rapier;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        // cosmetic only — the stand is never actually wielded
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // never persisted — stands are transient summons
    }

    /**
     * Loading from a save removes the entity straight away.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        // a stand can't be faithfully resurrected from a save; vanish instead
        this.m_146870_();
    }
}
