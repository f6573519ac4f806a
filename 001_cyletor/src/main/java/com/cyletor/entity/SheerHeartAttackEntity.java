/*
 * A small ground bomb that keeps re-picking the best living target near it, drives toward it, and
 * blasts it on contact. It then backs off and waits before it can blast again. Chasing, blasting,
 * sounds and expiry run only on the server, through owner(), hottest() and KillerQueenLogic.blast.
 * The client only applies gravity and moves by the current velocity. Owner identity is a synced
 * field, so both sides read the same UUID. The server removes the bomb through recall() when the
 * owner cannot be found or life passes LIFETIME.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.KillerQueenLogic;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Killer Queen's Sheer Heart Attack: a small bomb that chases the best target
 * in range, preferring burning entities and players, and blows up on contact.
 * It is removed when its owner is gone or its lifetime runs out.
 */
public class SheerHeartAttackEntity extends Entity {

    /**
     * An empty Optional means no owner, which makes the server recall the bomb on its next update.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(SheerHeartAttackEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Number of server updates, counted in life, before the bomb recalls itself. Life is saved, so
     * reloading does not reset it.
     */
    public static final int LIFETIME = 520;
    private static final double SPEED = 0.32;

    private int life;
    /**
     * Updates left before another contact blast is allowed. Set to 26 after each blast.
     */
    private int cooldown;
    private int lookCooldown = 20;
    /**
     * Not saved. After loading it is null, which forces hottest() to run on the first update.
     */
    private LivingEntity target;

    public SheerHeartAttackEntity(EntityType<? extends SheerHeartAttackEntity> type, Level level) {
        super(type, level);
    }

    public SheerHeartAttackEntity(Level level, Player owner, Vec3 at) {
        this(ModEntities.SHEER_HEART_ATTACK.get(), level);
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_146922_(owner.m_146908_());
        f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER, Optional.empty());
    }

    public UUID getOwnerId() {
        return f_19804_.m_135370_(OWNER).orElse(null);
    }

    private ServerPlayer owner() {
        UUID id = getOwnerId();
        if (id != null && m_9236_() instanceof ServerLevel sl) {
            // Looked up through the server's own lookup by id. On the client the result is always
            // null.
            return sl.m_7654_().m_6846_().m_11259_(id);
        }
        return null;
    }

    public void recall() {
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.3, m_20189_(), 10, 0.2, 0.1, 0.2, 0.02);
        }
        // Called by the update loop on expiry or a lost owner, and can be called directly. Either
        // way it shows a puff and removes the bomb.
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = m_20184_();
        if (!m_20068_()) {
            v = v.m_82520_(0, -0.08, 0);
        }
        if (!m_9236_().f_46443_) {
            ServerPlayer owner = owner();
            // The owner check comes first, so life only advances while the owner is resolved.
            if (owner == null || ++life > LIFETIME) {
                recall();
                return;
            }
            if (cooldown > 0) {
                cooldown--;
            }
            // The target is re-picked every fifth life count, and at once if it is missing or
            // fails m_6084_. A better target can therefore take over mid-chase.
            if (life % 5 == 0 || target == null || !target.m_6084_()) {
                target = hottest(owner);
            }
            if (target != null) {
                // Steering uses only horizontal distance. Vertical motion keeps gravity and hops.
                Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                double dist = to.m_82553_();
                // Below 0.05 the direction would be unstable, so the bomb keeps its current
                // velocity and facing.
                if (dist > 0.05) {
                    Vec3 dir = to.m_82490_(1.0 / dist);
                    v = new Vec3(dir.f_82479_ * SPEED, v.f_82480_, dir.f_82481_ * SPEED);
                    // Converts the travel direction to a yaw: atan2 gives the angle from +x, and
                    // 90 is taken off. For example, heading along +z gives 90 - 90 = 0.
                    m_146922_((float) (Math.atan2(dir.f_82481_, dir.f_82479_) * 180 / Math.PI) - 90);
                }
                // A hop of 0.42 when both movement flags are set, so the bomb can climb single
                // blocks while chasing.
                if (f_19862_ && m_20096_()) {
                    v = new Vec3(v.f_82479_, 0.42, v.f_82481_);
                }
                // The bomb blasts when its box meets the target's box grown by 0.35, and only when
                // the cooldown has expired.
                if (cooldown == 0 && target.m_20191_().m_82400_(0.35).m_82381_(m_20191_())) {
                    KillerQueenLogic.blast(owner, (ServerLevel) m_9236_(), m_20182_().m_82520_(0, 0.4, 0),
                            13.0f, 3.0, target, false);
                    cooldown = 26;
                    // Reverses the horizontal motion at 1.5x and adds a lift, throwing the bomb
                    // back from the target before its next approach.
                    v = new Vec3(-v.f_82479_ * 1.5, 0.35, -v.f_82481_ * 1.5);
                }
                // This countdown runs only while a target exists. The next sound comes 50 to 79
                // updates later.
                if (--lookCooldown <= 0) {
                    lookCooldown = 50 + f_19796_.m_188503_(30);
                    m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                            ModSounds.SHA_LOOK.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            } else {
                // With no target, horizontal speed drops by 40% per update until the bomb idles in
                // place.
                v = new Vec3(v.f_82479_ * 0.6, v.f_82480_, v.f_82481_ * 0.6);
            }
            if (life % 16 == 0) {
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        ModSounds.SHA_ENGINE.get(), SoundSource.PLAYERS, 0.5f, 1.0f);
            }
        }
        // Runs on both sides, so the client moves the bomb between server corrections.
        m_20256_(v);
        m_6478_(MoverType.SELF, v);
        if (m_20096_()) {
            // Extra ground friction of 15% per update on horizontal motion.
            m_20256_(m_20184_().m_82542_(0.85, 1, 0.85));
        }
    }

    /** The closest living target, with burning entities and players counted as closer. */
    private LivingEntity hottest(ServerPlayer owner) {
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // Looks 24 blocks around the bomb's box. Entities are excluded if they fail m_6084_, are
        // the owner, pass m_5833_, or are players for whom m_7500_ is true.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(24),
                e -> e.m_6084_() && e != owner && !e.m_5833_()
                        && (!(e instanceof Player p) || (!p.m_7500_() || p == owner)))) {
            if (e instanceof ParallelCloneEntity) {
                continue;
            }
            // Lower is better. For example, a burning mob at 100 scores 20 and beats a player at
            // 50, who scores 30.
            double score = e.m_20280_(this);
            if (e.m_6060_()) {
                score *= 0.2;
            } else if (e instanceof Player) {
                score *= 0.6;
            }
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_ && source.m_7639_() != null) {
            // Takes no damage; a hit only pushes it away from the attacker.
            Vec3 shove = m_20182_().m_82546_(source.m_7639_().m_20182_()).m_82542_(1, 0, 1)
                    .m_82541_().m_82490_(0.5).m_82520_(0, 0.2, 0);
            m_20256_(m_20184_().m_82549_(shove));
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 0.3f, 1.8f);
        }
        // Returns false whether or not the shove was applied.
        return false;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        }
        // Restores life so the LIFETIME countdown continues. A missing key gives 0.
        this.life = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        UUID ownerId = getOwnerId();
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
        tag.m_128405_("Life", life);
    }
}
