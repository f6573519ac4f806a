// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.util.LazyOptional;

/** Base of everything in a level: position, motion, rotation, flags, passengers, saved data. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID(); // uuid
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private float yRot, xRot;
    public float f_19859_, f_19860_; // yRotO, xRotO
    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
    public float f_19789_; // fallDistance
    public boolean f_19862_, f_19863_; // horizontalCollision, verticalCollision
    public boolean f_19864_; // hurtMarked
    public boolean f_19794_; // noPhysics
    protected final RandomSource f_19796_ = RandomSource.m_216327_(); // random
    public int f_19797_; // tickCount
    public int f_19802_; // invulnerableTime
    protected final SynchedEntityData f_19804_; // entityData
    private boolean onGround, noGravity, invisible, glowing, silent, invulnerable, shiftKeyDown, sprinting;
    private int remainingFireTicks, airSupply = 300, portalCooldown;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;
    private CapabilityDispatcher capabilities;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
        AttachCapabilitiesEvent<Entity> ev = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(ev);
        this.capabilities = ev.getCapabilities().isEmpty() ? null : new CapabilityDispatcher(ev.getCapabilities(), ev.getListeners());
    }

    protected abstract void m_8097_(); // defineSynchedData
    protected abstract void m_7378_(CompoundTag tag); // readAdditionalSaveData
    protected abstract void m_7380_(CompoundTag tag); // addAdditionalSaveData

    public void m_7350_(EntityDataAccessor<?> key) {} // onSyncedDataUpdated

    // ---- identity ----
    public int m_19879_() { return id; } // getId
    public void m_20234_(int id) { this.id = id; } // setId
    public UUID m_20148_() { return f_19820_; } // getUUID
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; } // setUUID
    public String m_20149_() { return f_19820_.toString(); } // getStringUUID
    public EntityType<?> m_6095_() { return type; } // getType
    public Level m_9236_() { return level; } // level
    public void m_284535_(Level level) { this.level = level; } // setLevel
    public SynchedEntityData m_20088_() { return f_19804_; } // getEntityData
    public RandomSource m_217043_() { return f_19796_; } // getRandom
    @Nullable public MinecraftServer m_20194_() { return level.m_7654_(); } // getServer

    public Component m_7755_() { // getName
        return customName != null ? customName : type.m_20676_();
    }
    public Component m_5446_() { return m_7755_(); } // getDisplayName
    public String m_6302_() { return m_7755_().getString(); } // getScoreboardName
    @Nullable public Component m_7770_() { return customName; } // getCustomName
    public boolean m_8077_() { return customName != null; } // hasCustomName
    public void m_6593_(@Nullable Component name) { customName = name; } // setCustomName
    public void m_20340_(boolean v) { customNameVisible = v; } // setCustomNameVisible
    public boolean m_20151_() { return customNameVisible; } // isCustomNameVisible

    // ---- position ----
    public double m_20185_() { return position.f_82479_; } // getX
    public double m_20186_() { return position.f_82480_; } // getY
    public double m_20189_() { return position.f_82481_; } // getZ
    public double m_20165_(double scale) { return m_20185_() + m_20205_() * scale; } // getX(scale)
    public double m_20227_(double scale) { return m_20186_() + m_20206_() * scale; } // getY(scale)
    public double m_20246_(double scale) { return m_20189_() + m_20205_() * scale; } // getZ(scale)
    public double m_20208_(double scale) { return m_20165_((2 * f_19796_.m_188500_() - 1) * scale); } // getRandomX
    public double m_20187_() { return m_20227_(f_19796_.m_188500_()); } // getRandomY
    public double m_20262_(double scale) { return m_20246_((2 * f_19796_.m_188500_() - 1) * scale); } // getRandomZ
    public Vec3 m_20182_() { return position; } // position
    public BlockPos m_20183_() { return blockPosition; } // blockPosition
    public int m_146903_() { return blockPosition.m_123341_(); } // getBlockX
    public int m_146904_() { return blockPosition.m_123342_(); } // getBlockY
    public int m_146907_() { return blockPosition.m_123343_(); } // getBlockZ
    public ChunkPos m_146902_() { return new ChunkPos(blockPosition); } // chunkPosition
    public Vec3 m_20318_(float pt) { // getPosition(partialTick)
        return new Vec3(Mth.m_14139_(pt, f_19854_, m_20185_()), Mth.m_14139_(pt, f_19855_, m_20186_()), Mth.m_14139_(pt, f_19856_, m_20189_()));
    }

    public void m_20343_(double x, double y, double z) { // setPosRaw
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.m_274561_(x, y, z);
        }
    }
    public void m_6034_(double x, double y, double z) { // setPos
        m_20343_(x, y, z);
        bb = m_142242_();
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); } // setPos(Vec3)
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); } // moveTo
    public void m_20219_(Vec3 pos) { m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_); } // moveTo(Vec3)
    public void m_7678_(double x, double y, double z, float yaw, float pitch) { // moveTo
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        m_146922_(yaw); m_146926_(pitch);
        f_19859_ = yaw; f_19860_ = pitch;
    }
    public void m_19890_(double x, double y, double z, float yaw, float pitch) { // absMoveTo
        m_6034_(x, y, z); m_146922_(yaw); m_146926_(pitch);
    }
    public void m_6021_(double x, double y, double z) { // teleportTo
        m_7678_(x, y, z, yRot, xRot);
        for (Entity p : passengers) p.m_6021_(x, y + m_6048_(), z);
    }
    public void m_20324_(double x, double y, double z) { m_6021_(x, y, z); } // teleportToWithTicket
    public boolean m_20984_(double x, double y, double z, boolean particles) { m_6021_(x, y, z); return true; } // randomTeleport

    public float m_146908_() { return yRot; } // getYRot
    public float m_146909_() { return xRot; } // getXRot
    public void m_146922_(float v) { if (Float.isFinite(v)) yRot = v; } // setYRot
    public void m_146926_(float v) { if (Float.isFinite(v)) xRot = v; } // setXRot
    public void m_19884_(double dy, double dx) { // turn
        m_146926_(Mth.m_14036_(xRot + (float) dx * 0.15f, -90, 90));
        m_146922_(yRot + (float) dy * 0.15f);
        f_19860_ += (float) dx * 0.15f; f_19859_ += (float) dy * 0.15f;
    }
    public float m_6080_() { return 0; } // getYHeadRot
    public void m_5616_(float v) {} // setYHeadRot
    public void m_5618_(float v) {} // setYBodyRot
    public float m_5675_(float pt) { return pt == 1 ? yRot : Mth.m_14179_(pt, f_19859_, yRot); } // getViewYRot
    public float m_5686_(float pt) { return pt == 1 ? xRot : Mth.m_14179_(pt, f_19860_, xRot); } // getViewXRot

    public Vec3 m_20154_() { return m_20252_(1.0f); } // getLookAngle
    public Vec3 m_20252_(float pt) { return m_20171_(m_5686_(pt), m_5675_(pt)); } // getViewVector
    protected final Vec3 m_20171_(float xRot, float yRot) { // calculateViewVector
        float f = xRot * ((float) Math.PI / 180f), g = -yRot * ((float) Math.PI / 180f);
        float h = Mth.m_14089_(g), i = Mth.m_14031_(g), j = Mth.m_14089_(f), k = Mth.m_14031_(f);
        return new Vec3(i * j, -k, h * j);
    }
    public net.minecraft.core.Direction m_6350_() { return net.minecraft.core.Direction.m_122364_(yRot); } // getDirection

    public float m_20192_() { return type.m_20680_().f_20378_ * 0.85f; } // getEyeHeight
    public double m_20188_() { return m_20186_() + m_20192_(); } // getEyeY
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); } // getEyePosition
    public Vec3 m_20299_(float pt) { // getEyePosition(partialTick)
        return new Vec3(Mth.m_14139_(pt, f_19854_, m_20185_()), Mth.m_14139_(pt, f_19855_, m_20186_()) + m_20192_(), Mth.m_14139_(pt, f_19856_, m_20189_()));
    }
    public float m_20205_() { return type.m_20680_().f_20377_; } // getBbWidth
    public float m_20206_() { return type.m_20680_().f_20378_; } // getBbHeight
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); } // getDimensions
    protected AABB m_142242_() { // makeBoundingBox
        double w = m_20205_() / 2.0;
        return new AABB(m_20185_() - w, m_20186_(), m_20189_() - w, m_20185_() + w, m_20186_() + m_20206_(), m_20189_() + w);
    }
    public AABB m_20191_() { return bb; } // getBoundingBox
    public void m_20011_(AABB box) { bb = box; } // setBoundingBox
    public AABB m_6921_() { return bb.m_82400_(0.5); } // getBoundingBoxForCulling

    public double m_20280_(Entity e) { return position.m_82557_(e.position); } // distanceToSqr
    public double m_20238_(Vec3 v) { return position.m_82557_(v); } // distanceToSqr(Vec3)
    public double m_20275_(double x, double y, double z) { return position.m_82531_(x, y, z); } // distanceToSqr
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); } // distanceTo

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement
    public void m_20256_(Vec3 v) { deltaMovement = v; } // setDeltaMovement
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); } // setDeltaMovement
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); } // push
    public void m_246865_(Vec3 v) { m_5997_(v.f_82479_, v.f_82480_, v.f_82481_); } // addDeltaMovement
    public boolean m_20096_() { return onGround; } // onGround
    public void m_6853_(boolean v) { onGround = v; } // setOnGround
    public boolean m_20068_() { return noGravity; } // isNoGravity
    public void m_20242_(boolean v) { noGravity = v; } // setNoGravity

    /** Moves by the given motion, stopping at solid blocks (collision per axis against block boxes). */
    public void m_6478_(MoverType type, Vec3 motion) { // move
        // Minecraft also collides with entities and the world border, steps up low ledges, and
        // after y resolves x or z first, whichever moves further. This stub clips only against
        // block boxes, always in the order y, x, z.
        if (f_19794_) { m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_); return; }
        double dx = motion.f_82479_, dy = motion.f_82480_, dz = motion.f_82481_;
        AABB box = m_20191_();
        List<AABB> walls = level.blockBoxes(box.m_82369_(motion).m_82400_(1.0E-7));
        for (AABB w : walls) dy = clip(w, box, dy, 1);
        box = box.m_82386_(0, dy, 0);
        for (AABB w : walls) dx = clip(w, box, dx, 0);
        box = box.m_82386_(dx, 0, 0);
        for (AABB w : walls) dz = clip(w, box, dz, 2);
        f_19862_ = dx != motion.f_82479_ || dz != motion.f_82481_;
        f_19863_ = dy != motion.f_82480_;
        onGround = f_19863_ && motion.f_82480_ < 0;
        if (onGround) f_19789_ = 0; else if (dy < 0) f_19789_ -= (float) dy;
        m_6034_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz);
        if (f_19862_ || f_19863_) m_20334_(dx != motion.f_82479_ ? 0 : deltaMovement.f_82479_, dy != motion.f_82480_ ? 0 : deltaMovement.f_82480_, dz != motion.f_82481_ ? 0 : deltaMovement.f_82481_);
    }

    /** How far box may move along axis (0 x, 1 y, 2 z) before it enters wall. */
    private static double clip(AABB wall, AABB box, double d, int axis) {
        double[] w = {wall.f_82288_, wall.f_82289_, wall.f_82290_, wall.f_82291_, wall.f_82292_, wall.f_82293_};
        double[] b = {box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_};
        for (int a = 0; a < 3; a++) if (a != axis && (b[a + 3] <= w[a] || b[a] >= w[a + 3])) return d;
        if (d > 0 && b[axis + 3] <= w[axis]) return Math.min(d, w[axis] - b[axis + 3]);
        if (d < 0 && b[axis] >= w[axis + 3]) return Math.max(d, w[axis + 3] - b[axis]);
        return d;
    }

    // ---- flags ----
    public boolean m_20145_() { return invisible; } // isInvisible
    public void m_6842_(boolean v) { invisible = v; } // setInvisible
    /**
     * The viewer is ignored here. Minecraft returns false for a spectator viewer and for a
     * teammate whose team can see friendly invisibles.
     */
    public boolean m_20177_(Player viewer) { return invisible; } // isInvisibleTo
    public void m_146915_(boolean v) { glowing = v; } // setGlowingTag
    public boolean m_142038_() { return glowing; } // isCurrentlyGlowing
    public boolean m_20067_() { return silent; } // isSilent
    public void m_20225_(boolean v) { silent = v; } // setSilent
    public boolean m_20147_() { return invulnerable; } // isInvulnerable
    public void m_20331_(boolean v) { invulnerable = v; } // setInvulnerable
    public boolean m_6673_(DamageSource source) { // isInvulnerableTo
        return m_213877_() || invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }
    public boolean m_6144_() { return shiftKeyDown; } // isShiftKeyDown
    public void m_20260_(boolean v) { shiftKeyDown = v; } // setShiftKeyDown
    /**
     * Minecraft answers from the crouching pose, not the shift key, so the two can differ there;
     * in this stub they never do.
     */
    public boolean m_20163_() { return shiftKeyDown; } // isCrouching
    public boolean m_20142_() { return sprinting; } // isSprinting
    public void m_6858_(boolean v) { sprinting = v; } // setSprinting
    public boolean m_5833_() { return false; } // isSpectator
    public boolean m_6084_() { return !m_213877_(); } // isAlive
    /**
     * Minecraft reads water and lava state from flags refreshed each tick from fluid touching the
     * bounding box. This stub looks only at the fluid in the block at the entity's position when
     * called.
     */
    public boolean m_20069_() { return level.m_6425_(blockPosition).m_205070_(net.minecraft.tags.FluidTags.f_13131_); } // isInWater
    public boolean m_20070_() { return m_20069_() || level.m_46758_(blockPosition); } // isInWaterOrRain
    public boolean m_20071_() { return m_20070_(); } // isInWaterRainOrBubble
    public boolean m_5842_() { return m_20069_(); } // isUnderWater
    public boolean m_20077_() { return level.m_6425_(blockPosition).m_205070_(net.minecraft.tags.FluidTags.f_13132_); } // isInLava
    public boolean m_6087_() { return false; } // isPickable
    public boolean m_6094_() { return false; } // isPushable
    public boolean m_5829_() { return false; } // canBeCollidedWith
    public boolean m_6783_(double distSqr) { return true; } // shouldRenderAtSqrDistance
    public boolean m_5825_() { return type.m_20672_(); } // fireImmune
    public boolean m_7306_(Entity other) { return this == other; } // is
    public boolean m_20365_(Entity e) { return vehicle != null && vehicle == e.vehicle; } // isPassengerOfSameVehicle
    public boolean m_7307_(Entity other) { // isAlliedTo
        PlayerTeam t = level.m_6188_().m_83500_(m_6302_());
        return t != null && t == level.m_6188_().m_83500_(other.m_6302_());
    }
    public int m_20146_() { return airSupply; } // getAirSupply
    public void m_20301_(int v) { airSupply = v; } // setAirSupply
    public int m_6045_() { return portalCooldown; } // getPortalCooldown
    public void m_20091_() { portalCooldown = 300; } // setPortalCooldown

    // ---- fire ----
    public int m_20094_() { return remainingFireTicks; } // getRemainingFireTicks
    public void m_7311_(int v) { remainingFireTicks = v; } // setRemainingFireTicks
    public void m_20254_(int seconds) { if (!m_5825_() && remainingFireTicks < seconds * 20) remainingFireTicks = seconds * 20; } // setSecondsOnFire
    public void m_20095_() { remainingFireTicks = 0; } // clearFire
    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; } // isOnFire

    // ---- tags / data ----
    public Set<String> m_19880_() { return tags; } // getTags
    public boolean m_20049_(String tag) { return tags.add(tag); } // addTag
    public boolean m_20137_(String tag) { return tags.remove(tag); } // removeTag
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable net.minecraft.core.Direction side) {
        return capabilities == null ? LazyOptional.empty() : capabilities.getCapability(cap, side);
    }
    public void invalidateCaps() { if (capabilities != null) capabilities.invalidate(); }
    public void reviveCaps() { if (capabilities != null) capabilities.revive(); }

    // ---- damage / removal ----
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        // When the source does not make the entity invulnerable, Minecraft marks the entity as
        // hurt before returning false. This stub leaves every field unchanged.
        if (m_6673_(source)) return false;
        return false;
    }
    /**
     * Minecraft also emits an entity-death game event after removal; this stub only removes.
     */
    public void m_6074_() { m_142687_(RemovalReason.KILLED); } // kill
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); } // discard
    public void m_142687_(RemovalReason reason) { // remove
        if (removalReason == null) removalReason = reason;
        // The entity leaves its vehicle for every reason here. Minecraft leaves the vehicle only
        // for reasons whose shouldDestroy is true, though it ejects passengers for all of them.
        m_20153_();
        m_8127_();
        level.removeEntity(this);
        invalidateCaps();
    }
    public boolean m_213877_() { return removalReason != null; } // isRemoved
    @Nullable public RemovalReason m_146911_() { return removalReason; } // getRemovalReason
    public void m_146912_() { removalReason = null; } // unsetRemoved
    public void m_8038_(ServerLevel level, LightningBolt bolt) { m_20254_(8); m_6469_(level.m_269111_().m_269548_(), 5.0f); } // thunderHit

    // ---- riding ----
    @Nullable public Entity m_20202_() { return vehicle; } // getVehicle
    public boolean m_20159_() { return vehicle != null; } // isPassenger
    public boolean m_20160_() { return !passengers.isEmpty(); } // isVehicle
    public List<Entity> m_20197_() { return passengers; } // getPassengers
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); } // getFirstPassenger
    @Nullable public LivingEntity m_6688_() { return null; } // getControllingPassenger
    public boolean m_20329_(Entity v) { return m_7998_(v, false); } // startRiding
    public boolean m_7998_(Entity v, boolean force) { // startRiding
        // Minecraft also refuses a vehicle already in this entity's passenger chain, one that
        // cannot take another passenger, or one where canRide fails without force, and it posts a
        // Forge mount event. Here force is ignored and only self and the current vehicle are
        // refused.
        if (v == this || v == vehicle) return false;
        m_8127_();
        vehicle = v;
        v.passengers.add(this);
        v.m_19956_(this);
        return true;
    }
    public void m_8127_() { // stopRiding
        if (vehicle != null) { Entity v = vehicle; vehicle = null; v.passengers.remove(this); }
    }
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); } // ejectPassengers
    public double m_6048_() { return m_20206_() * 0.75; } // getPassengersRidingOffset
    public double m_6049_() { return 0; } // getMyRidingOffset
    protected void m_19956_(Entity p) { // positionRider
        p.m_6034_(m_20185_(), m_20186_() + m_6048_() + p.m_6049_(), m_20189_());
    }
    public void m_6083_() { m_20256_(Vec3.f_82478_); m_8119_(); if (vehicle != null) vehicle.m_19956_(this); } // rideTick

    // ---- ticking ----
    public void m_8119_() { m_6075_(); } // tick
    public void m_6075_() { // baseTick
        f_19854_ = f_19790_ = m_20185_(); f_19855_ = f_19791_ = m_20186_(); f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot; f_19860_ = xRot;
        if (portalCooldown > 0) portalCooldown--;
        if (remainingFireTicks > 0 && !level.f_46443_) {
            // Minecraft clears fire on the client and drains a fire-immune entity's fire ticks by
            // 4 per tick rather than zeroing them. This stub changes fire ticks only on the
            // server.
            if (m_5825_() || m_20069_()) remainingFireTicks = 0;
            else { if (remainingFireTicks % 20 == 0) m_6469_(level.m_269111_().m_269549_(), 1.0f); remainingFireTicks--; }
        }
        if (m_20186_() < level.m_141937_() - 64) m_6088_();
        f_19797_++;
    }
    protected void m_6088_() { m_146870_(); } // onBelowWorld

    // ---- misc ----
    public void m_5496_(SoundEvent sound, float volume, float pitch) { // playSound
        if (!silent) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; } // getSoundSource
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; } // interact
    public boolean m_20152_(BlockState state) { return true; }
    @Nullable public net.minecraft.world.entity.item.ItemEntity m_5552_(net.minecraft.world.item.ItemStack stack, float yOffset) { // spawnAtLocation
        if (stack.m_41619_() || level.f_46443_) return null;
        var e = new net.minecraft.world.entity.item.ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        e.m_32010_(10);
        level.m_7967_(e);
        return e;
    }
    @Nullable public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack stack) { return m_5552_(stack, 0); } // spawnAtLocation
    public net.minecraft.world.damagesource.DamageSources m_269291_() { return level.m_269111_(); } // damageSources
    public CommandSourceStack m_20203_() { // createCommandSourceStack
        return new CommandSourceStack(this, m_20182_(), m_146908_(), m_146909_(),
                level instanceof ServerLevel sl ? sl : null, m_8088_(), m_7755_().getString(), m_5446_(), level.m_7654_());
    }
    protected int m_8088_() { return 0; } // getPermissionLevel
    public void m_213846_(Component msg) {} // sendSystemMessage
    public Packet<ClientGamePacketListener> m_5654_() { return null; } // getAddEntityPacket
    /**
     * Minecraft finds a portal destination and posts a Forge travel event before copying. This
     * stub keeps the same coordinates and rotation in the destination level and returns null only
     * when the type has no factory.
     */
    public Entity m_5489_(ServerLevel dest) { // changeDimension
        Entity copy = type.m_20615_(dest);
        if (copy == null) return null;
        CompoundTag tag = new CompoundTag();
        m_20240_(tag);
        copy.m_20258_(tag);
        copy.m_7678_(m_20185_(), m_20186_(), m_20189_(), yRot, xRot);
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        dest.m_7967_(copy);
        return copy;
    }

    // ---- saving ----
    public CompoundTag m_20240_(CompoundTag tag) { // saveWithoutId
        ListTag pos = new ListTag();
        pos.add(net.minecraft.nbt.DoubleTag.m_128500_(m_20185_()));
        pos.add(net.minecraft.nbt.DoubleTag.m_128500_(m_20186_()));
        pos.add(net.minecraft.nbt.DoubleTag.m_128500_(m_20189_()));
        tag.m_128365_("Pos", pos);
        // Minecraft saves motion as a three-element Motion list, rotation as a Rotation list and
        // the custom name as JSON text, and it also saves CustomNameVisible. These flat keys and
        // the plain-string name match only this stub's own load.
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128376_("Air", (short) airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", f_19820_);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (glowing) tag.m_128379_("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag t = new ListTag();
            for (String s : tags) t.add(net.minecraft.nbt.StringTag.m_129297_(s));
            tag.m_128365_("Tags", t);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (capabilities != null) tag.m_128365_("ForgeCaps", capabilities.serializeNBT());
        m_7380_(tag);
        return tag;
    }
    /**
     * This stub always writes and returns true. Minecraft returns false without writing for a
     * passenger or for an entity removed for a reason that should not save.
     */
    public boolean m_20223_(CompoundTag tag) { // save
        tag.m_128359_("id", String.valueOf(EntityType.m_20613_(type)));
        m_20240_(tag);
        return true;
    }
    public void m_20258_(CompoundTag tag) { // load
        // Minecraft also clamps each motion component to ±10 and throws on a non-finite position.
        // This stub loads values as given and skips the position only when Pos does not hold three
        // doubles.
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_146922_(tag.m_128457_("Yaw"));
        m_146926_(tag.m_128457_("Pitch"));
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128448_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128448_("Air");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        glowing = tag.m_128471_("Glowing");
        tags.clear();
        ListTag t = tag.m_128437_("Tags", 8);
        for (int i = 0; i < t.size(); i++) tags.add(t.m_128778_(i));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (capabilities != null && tag.m_128441_("ForgeCaps")) capabilities.deserializeNBT(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + "/" + id + ", " + String.format("%.2f, %.2f, %.2f", m_20185_(), m_20186_(), m_20189_()) + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean m_146965_() { return destroy; } // shouldDestroy
        public boolean m_146966_() { return save; } // shouldSave
    }
}
