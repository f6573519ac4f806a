/*
 * A road roller entity falls from where it is created, lands, pins and pounds the living entities
 * under it, then blows up. Landing, damage and block breaking run only on the server, in land(),
 * pinVictims(), pound() and explode(). The client only draws particles. The two sides share one
 * synced counter, LANDED_TICKS. It is -1 while falling, is set to 0 by land(), and is then raised
 * by one each update. isPoundTick and overheat read the same counter, so server hits and client
 * visuals fall on the same counts.
 */
package com.cyletor.entity;

import com.cyletor.JojoConfig;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCombat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

/**
 * A falling road roller. On landing it crushes entities beneath it and breaks
 * soft blocks, then pounds the pinned victims at a fixed rhythm and finally
 * explodes.
 */
public class RoadRollerEntity extends Entity {

    /**
     * Defaults to -1 in m_8097_, and every landed/falling branch keys off its sign. Because it is
     * synced, the client sees the server's count and runs the same pound schedule for its
     * particles.
     */
    private static final EntityDataAccessor<Integer> LANDED_TICKS =
            SynchedEntityData.m_135353_(RoadRollerEntity.class, EntityDataSerializers.f_135028_);

    /** Range of ticks after landing in which the roller is pounded. */
    public static final int POUND_START = 10;
    public static final int POUND_END = 88;
    /** Ticks between two pounds. */
    public static final int POUND_EVERY = 3;

    /**
     * Landed count at which the server branch calls explode(), which removes the roller. overheat
     * also reaches 1 at this count, since 33 + 60 = 93.
     */
    public static final int LIFETIME = 93;

    /**
     * Set only by the player constructor or by loading. When null, damage uses the roller itself
     * as the attacker, StandCombat.canHit filtering is skipped, and pound() does nothing.
     */
    private UUID ownerId;
    /**
     * Counts every update from creation, whether falling or landed. It forces a landing once past
     * 140 and removal once past 293. It is not saved: loading resets it instead.
     */
    private int age;

    public RoadRollerEntity(EntityType<? extends RoadRollerEntity> type, Level level) {
        super(type, level);
    }

    public RoadRollerEntity(Level level, Player owner, double x, double y, double z) {
        this(ModEntities.ROAD_ROLLER.get(), level);
        this.ownerId = owner.m_20148_();
        m_6034_(x, y, z);
        // Starts the fall straight down at 0.7. The update loop then adds 0.13 of downward speed
        // per update.
        m_20334_(0, -0.7, 0);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(LANDED_TICKS, -1);
    }

    public int landedTicks() {
        return f_19804_.m_135370_(LANDED_TICKS);
    }

    public Player owner() {
        // Looked up by UUID on every call, so this returns null whenever the player cannot be
        // found in the level at that moment.
        return ownerId == null ? null : m_9236_().m_46003_(ownerId);
    }

    /**
     * Inclusive window with a fixed stride. For example, 10, 13 and 88 are pound ticks: (88 - 10)
     * % 3 == 0, so there are 27 in all. 11 and 89 are not.
     */
    public static boolean isPoundTick(int landedTicks) {
        return landedTicks >= POUND_START && landedTicks <= POUND_END
                && (landedTicks - POUND_START) % POUND_EVERY == 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        int landed = landedTicks();
        if (landed < 0) {
            Vec3 m = m_20184_();
            // Horizontal speed decays by 2% per update, and vertical speed drops by 0.13 down to a
            // floor of -3.4. From -0.7 it reaches the cap after about 21 updates.
            m_20334_(m.f_82479_ * 0.98, Math.max(-3.4, m.f_82480_ - 0.13), m.f_82481_ * 0.98);
            m_6478_(MoverType.SELF, m_20184_());
            if (m_9236_().f_46443_) {
                // Particle trail above the roller while it falls.
                for (int i = 0; i < 2; i++) {
                    m_9236_().m_7106_(ParticleTypes.f_123796_,
                            m_20185_() + (f_19796_.m_188500_() - 0.5) * 3,
                            m_20186_() + 2.6,
                            m_20189_() + (f_19796_.m_188500_() - 0.5) * 4,
                            0, 0.25, 0);
                }
            }
            // Only the server decides the landing, and the client learns of it through
            // LANDED_TICKS. The age check makes sure a roller that never reports contact still
            // lands.
            if (!m_9236_().f_46443_ && (m_20096_() || f_19863_ || age > 140)) {
                land();
            }
        } else {
            // Once landed, velocity is cleared on both sides so the roller stays where it came
            // down.
            m_20256_(Vec3.f_82478_);
            if (m_9236_().f_46443_) {
                clientEffects(landed);
            } else {
                // The counter is raised first, but pound and explode receive the old value. The
                // first pound therefore happens on the update that reads 10, and the blast on the
                // one that reads 93.
                f_19804_.m_135381_(LANDED_TICKS, landed + 1);
                pinVictims();
                if (isPoundTick(landed)) {
                    pound(landed);
                }
                if (landed >= LIFETIME) {
                    explode();
                }
            }
        }
        // This removal covers rollers that never reach explode(). A reloaded roller starts at age
        // 193, so it is removed after about 100 more updates.
        if (!m_9236_().f_46443_ && age > 293) {
            m_146870_();
        }
    }

    private DamageSource source(Player owner) {
        // Credits the owner as the attacker when known, and otherwise the roller itself.
        return StandCombat.source(m_9236_(), StandCombat.ROAD_ROLLER, this,
                owner == null ? this : owner);
    }

    /** The roller's footprint - who it can catch and pin under itself. */
    private AABB crushBox() {
        // Grows the box by 0.4 sideways and 0.5 vertically. This single box decides both who
        // counts as pinned at landing and who is held and pounded afterwards.
        return m_20191_().m_82377_(0.4, 0.5, 0.4);
    }

    private void land() {
        f_19804_.m_135381_(LANDED_TICKS, 0);
        ServerLevel level = (ServerLevel) m_9236_();
        Player owner = owner();
        Vec3 center = m_20182_();
        // Everyone near the landing spot is hit; those underneath take full damage and no knockback.
        for (LivingEntity victim : level.m_45976_(LivingEntity.class, m_20191_().m_82377_(2, 1, 2))) {
            if (owner != null && (victim == owner || !StandCombat.canHit(owner, victim))) {
                continue;
            }
            boolean pinned = crushBox().m_82381_(victim.m_20191_());
            // Unpinned victims are pushed away from the centre along the ground. For example, a
            // victim 3 blocks east gets (1.3, 0.45, 0).
            Vec3 knockback = pinned ? Vec3.f_82478_
                    : victim.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_().m_82490_(1.3)
                    .m_82520_(0, 0.45, 0);
            float damage = pinned ? 20.0f : 10.0f;
            if (owner != null) {
                StandCombat.hit(owner, victim, source(owner), damage, knockback, true);
            } else {
                victim.m_6469_(source(null), damage);
            }
        }
        // Blocks break only if both the mod config and the Forge mob-griefing event allow it.
        if (JojoConfig.STAND_GRIEFING.get() && ForgeEventFactory.getMobGriefingEvent(level, owner)) {
            BlockPos base = m_20183_().m_7495_();
            int crushed = 0;
            // Scans a 7x7 area, two layers deep, around the block under the roller, and skips
            // positions whose distance measure from that block exceeds 10, so the crater is
            // roughly round.
            for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-3, -1, -3), base.m_7918_(3, 0, 3))) {
                // The check comes before each block, so at most 27 blocks are broken per landing.
                if (crushed > 26) {
                    break;
                }
                if (pos.m_123331_(base) > 10) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                float hardness = state.m_60800_(level, pos);
                // Only breakable soft blocks are taken: hardness from 0 up to but not including
                // 2.5. A negative hardness is excluded. Each candidate has a 70% chance to break,
                // so the crater is ragged.
                if (!state.m_60795_() && hardness >= 0 && hardness < 2.5f
                        && level.f_46441_.m_188501_() < 0.7f) {
                    level.m_46953_(pos, false, this);
                    crushed++;
                }
            }
        }
        // Dust from the ground block, plus impact particles at the base.
        BlockState ground = level.m_8055_(m_20183_().m_7495_());
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 160, 2.6, 0.2, 2.6, 0.35);
        }
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_,
                1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123777_, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_,
                30, 2.6, 0.3, 2.6, 0.02);
        m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                ModSounds.ROAD_ROLLER_CRASH.get(), SoundSource.PLAYERS, 5.0f, 0.9f);
        StandCombat.shake(level, center, 2.8f, 40);
    }

    /** Entities under the roller are slowed and held down. */
    private void pinVictims() {
        // Past 98 landed ticks nothing is held. Before that, victims are held on every landed
        // server update, not just on pound ticks.
        if (landedTicks() > POUND_END + 10) {
            return;
        }
        Player owner = owner();
        for (LivingEntity victim : m_9236_().m_45976_(LivingEntity.class, crushBox())) {
            // Entities more than 1.6 above the roller's base are treated as standing on it, not
            // under it.
            if (victim == owner || victim.m_20186_() > m_20186_() + 1.6) {
                continue;
            }
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 6, false, false, false));
            // Clears horizontal motion and keeps vertical motion at zero or below, so a victim
            // cannot jump or walk out. Together with the effect, this holds them in place.
            victim.m_20334_(0, Math.min(0, victim.m_20184_().f_82480_), 0);
        }
    }

    private void pound(int landedTicks) {
        Player owner = owner();
        // Pounding needs the owner present and within 256 by m_20280_. Otherwise the whole pound,
        // including effects and sound, is skipped.
        if (owner == null || owner.m_20280_(this) > 256) {
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        for (LivingEntity target : level.m_45976_(LivingEntity.class, crushBox())) {
            if (target == owner || !StandCombat.canHit(owner, target)) {
                continue;
            }
            // Each pound deals 1.6 with no knockback, so victims stay pinned for the next one.
            StandCombat.hit(owner, target, source(owner), 1.6f, Vec3.f_82478_, true);
        }
        // Effects land at a random spot up to 1.1 blocks from the centre on each axis, on top of
        // the roller.
        double fx = m_20185_() + (f_19796_.m_188500_() - 0.5) * 2.2;
        double fz = m_20189_() + (f_19796_.m_188500_() - 0.5) * 2.2;
        level.m_8767_(ModParticles.IMPACT.get(), fx, m_20186_() + 2.4, fz, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123797_, fx, m_20186_() + 2.4, fz, 6, 0.3, 0.1, 0.3, 0.4);
        m_9236_().m_6263_(null, fx, m_20186_() + 2.3, fz,
                ModSounds.PUNCH_HEAVY.get(), SoundSource.PLAYERS, 0.9f, 0.75f + f_19796_.m_188501_() * 0.3f);
        // Shakes on every third pound. For example, landed 10 gives 10 / 3 = 3, and 3 % 3 == 0, so
        // it shakes. Landed 13 and 16 give 4 and 5, so they do not. Landed 19 gives 6, so it
        // shakes again: once every 9 ticks.
        if (landedTicks / POUND_EVERY % 3 == 0) {
            StandCombat.shake(level, m_20182_(), 0.45f, 14);
        }
    }

    /** Final blast: damages and knocks back nearby entities, then removes the roller. */
    private void explode() {
        ServerLevel level = (ServerLevel) m_9236_();
        Player owner = owner();
        // The blast centre is raised 1.2 so knockback points outward and upward from the roller's
        // body.
        Vec3 center = m_20182_().m_82520_(0, 1.2, 0);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, m_20191_().m_82400_(3))) {
            if (owner != null && (target == owner || !StandCombat.canHit(owner, target))) {
                continue;
            }
            // Knockback has length 1.2 away from the centre, plus 0.5 upward. The affected area is
            // the roller's box grown by 3 on every side.
            Vec3 dir = target.m_20182_().m_82546_(center).m_82541_().m_82490_(1.2)
                    .m_82520_(0, 0.5, 0);
            if (owner != null) {
                StandCombat.hit(owner, target, source(owner), 8.0f, dir, true);
            } else {
                target.m_6469_(source(null), 8.0f);
            }
        }
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_,
                2, 1.0, 0.5, 1.0, 0);
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_,
                60, 2.0, 1.0, 2.0, 0.08);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                40, 1.5, 0.8, 1.5, 0.15);
        m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                ModSounds.ROAD_ROLLER_CRASH.get(), SoundSource.PLAYERS, 4.0f, 1.25f);
        m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 3.0f, 0.8f);
        StandCombat.shake(level, center, 2.0f, 30);
        // Removal happens on the same update as the blast, so explode() runs only once.
        m_146870_();
    }

    private void clientEffects(int landedTicks) {
        // Smoke from a point on top of the roller, rotated with its yaw.
        double ang = Math.toRadians(-m_146908_());
        double dx = Math.cos(ang) * -0.75 + Math.sin(ang) * 1.2;
        double dz = Math.sin(ang) * 0.75 + Math.cos(ang) * 1.2;
        // Smoke comes out one update in three until landed 43 (LIFETIME - 50), then on every
        // update.
        if (f_19796_.m_188503_(landedTicks > LIFETIME - 50 ? 1 : 3) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123755_, m_20185_() + dx, m_20186_() + 5.3,
                    m_20189_() + dz, 0, 0.06, 0);
        }
        // Particles rising from the roller once the pounding is over.
        if (landedTicks > POUND_END && f_19796_.m_188503_(Math.max(1, 6 - (landedTicks - POUND_END) / 25)) == 0) {
            // The odds grow as time passes after POUND_END. At landed 89 the bound is 6 - 0 = 6,
            // so it is 1 in 6. Every 25 ticks the bound drops by one, down to 1.
            m_9236_().m_7106_(ParticleTypes.f_123796_,
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * 2.5,
                    m_20186_() + 1.4,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * 3.5,
                    (f_19796_.m_188500_() - 0.5) * 0.1, 0.08, (f_19796_.m_188500_() - 0.5) * 0.1);
        }
        // After landed 63, this particle appears on about half of the updates.
        if (landedTicks > 63 && f_19796_.m_188503_(2) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123756_,
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * 2,
                    m_20186_() + 1.8,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * 3, 0, 0, 0);
        }
        // Uses the same schedule the server uses in pound(), so the bursts line up with the hits.
        if (isPoundTick(landedTicks)) {
            for (int i = 0; i < 4; i++) {
                m_9236_().m_7106_(ParticleTypes.f_175830_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * 2.4, m_20186_() + 2.4,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 2.4,
                        (f_19796_.m_188500_() - 0.5) * 0.6, 0.3, (f_19796_.m_188500_() - 0.5) * 0.6);
            }
        }
    }

    @Override
    public boolean m_5829_() {
        // The roller blocks movement only after landing, so it cannot catch on victims while
        // falling.
        return landedTicks() >= 0;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 128 squared, so the roller is drawn out to 128 blocks.
        return distance < 128.0 * 128.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerId = tag.m_128342_("Owner");
        }
        // Age is not saved, so a loaded roller is placed 100 short of the removal threshold of
        // 293.
        age = 193;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /** Render helper: heat progress from 0 to 1 after landing. */
    public float overheat(float partialTick) {
        int landed = landedTicks();
        if (landed < 0) {
            return 0;
        }
        // The value stays 0 until landed 33, then rises linearly over 60 ticks. For example,
        // landed 63 with partialTick 0 gives 30 / 60 = 0.5, and landed 93 gives 1.
        return Mth.m_14036_((landed + partialTick - POUND_START - 23) / 60.0f, 0, 1);
    }
}
