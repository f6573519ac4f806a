/*
 * Defines a temporary ally mob tied to its owner by a synced UUID, which getOwner resolves on
 * every call. Only the server side runs its logic. On every update it counts life and vanishes if
 * the owner is lost, dead or too far away, or if its lifetime has run out. Every tenth update it
 * chooses a target through pickTarget, and otherwise it walks back towards the owner. Its goals
 * only float, chase a target and look around, so m_6710_ in pickTarget is its only source of
 * targets, and m_7327_ routes each blow through StandCombat.hit. Saved clones come back with life
 * at LIFETIME and no owner, so they vanish on their first server update.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModParticles;
import com.cyletor.stand.StandCombat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A clone of its owner that fights at their side: it takes on whoever last hurt or
 * was hurt by the owner, or else the nearest hostile mob, and lands its blows as the
 * owner's stand. With nothing to fight it follows the owner. It vanishes when its
 * lifetime runs out, when its owner is dead, gone or far away, or when it dies, and
 * neither its owner nor another clone can hurt it.
 */
public class ParallelCloneEntity extends PathfinderMob {
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(ParallelCloneEntity.class, EntityDataSerializers.f_135041_);
    /** Lifetime in ticks (20 seconds). */
    public static final int LIFETIME = 400;

    private int life;

    public ParallelCloneEntity(EntityType<? extends ParallelCloneEntity> type, Level level) {
        super(type, level);
        f_21364_ = 0;
    }

    /**
     * Placed at the given point, facing the owner's yaw, with a level pitch of 0.
     */
    public ParallelCloneEntity(Level level, Player owner, Vec3 at) {
        this(ModEntities.PARALLEL_CLONE.get(), level);
        f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_146908_(), 0);
        m_6593_(owner.m_7755_()); // carries the owner's name, without showing it
        m_20340_(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The f_22281_ value of 4.0 is read back in m_7327_ as the damage of each blow.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 16.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.33)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22284_, 4.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(OWNER, Optional.empty());
    }

    public UUID getOwnerId() { return f_19804_.m_135370_(OWNER).orElse(null); }

    public Player getOwner() {
        UUID id = getOwnerId();
        return id == null ? null : m_9236_().m_46003_(id);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The speed of 1.25 applies while chasing whatever pickTarget has set.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.25, true));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            if (f_19796_.m_188503_(4) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123810_, m_20208_(0.5), m_20187_(), m_20262_(0.5),
                        0, 0.01, 0);
            }
            return;
        }
        // Counted only on the server, since the client branch returns first.
        life++;
        Player owner = getOwner();
        // 64 * 64 = 4096 is compared against the squared distance, so the clone vanishes once it
        // is more than 64 blocks from its owner.
        if (owner == null || !owner.m_6084_() || life > LIFETIME || owner.m_20280_(this) > 64 * 64) {
            vanish();
            return;
        }
        if (life % 10 == 0) pickTarget(owner);
        // 25 is a squared distance, so with no target the clone follows once it is more than 5
        // blocks away.
        if (m_5448_() == null && m_20280_(owner) > 25) {
            m_21573_().m_5624_(owner, 1.3); // back to the owner's side when there's nothing to fight
        }
    }

    /** Whatever the owner is fighting, or failing that the nearest hostile mob within 16 blocks. */
    private void pickTarget(Player owner) {
        LivingEntity t = m_5448_();
        // A live target is kept until it dies. When nothing below qualifies, m_6710_ is not
        // called, and the old target is left as it was.
        if (t != null && t.m_6084_() && t != owner) return; // keep a live target
        LivingEntity pick = null;
        LivingEntity lastHurtBy = owner.m_21188_();
        LivingEntity lastHurt = owner.m_21214_();
        if (lastHurtBy != null && lastHurtBy.m_6084_() && !(lastHurtBy instanceof ParallelCloneEntity)) {
            pick = lastHurtBy;
        } else if (lastHurt != null && lastHurt.m_6084_() && !(lastHurt instanceof ParallelCloneEntity)) {
            pick = lastHurt;
        } else {
            // Example: enemies at 12 and 14 blocks give 144 and 196, so the nearer one is chosen.
            // Corners of the 16-block box that lie beyond 256 are never picked.
            double best = 256; // 16 blocks, squared
            for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                    m_20191_().m_82400_(16), e -> e instanceof Enemy && e.m_6084_())) {
                double d = e.m_20280_(this);
                if (d < best) { best = d; pick = e; }
            }
        }
        if (pick != null && pick != owner) m_6710_(pick);
    }

    @Override
    public boolean m_7327_(Entity target) {
        Player owner = getOwner();
        if (owner != null && target instanceof LivingEntity le) {
            m_6674_(InteractionHand.MAIN_HAND);
            // Knockback points from the clone towards the target, is scaled to 0.35 and lifted by
            // 0.15. A target due east gets (0.35, 0.15, 0).
            StandCombat.hit(owner, le, StandCombat.stand(owner), (float) m_21133_(Attributes.f_22281_),
                    target.m_20182_().m_82546_(m_20182_()).m_82541_().m_82490_(0.35).m_82520_(0, 0.15, 0), false);
            return true;
        }
        // With no owner found in the level, the clone falls back to an ordinary mob attack.
        return super.m_7327_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity e = source.m_7639_();
        // If the owner UUID is unknown, equals returns false, so only other clones are refused.
        // Sources with no entity always go through.
        if (e != null && (e.m_20148_().equals(getOwnerId()) || e instanceof ParallelCloneEntity)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        vanish();
    }

    private void vanish() {
        // Particles are spawned only on a server level, but m_146870_ runs either way.
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.MENGER.get(),
                    m_20185_(), m_20227_(0.5), m_20189_(), 25, 0.3, 0.6, 0.3, 0.08);
            sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 15, 0.3, 0.6, 0.3, 0.05);
        }
        m_146870_();
    }

    @Override protected boolean m_6125_() { return false; }
    @Override public boolean m_6785_(double d) { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The constant is written rather than the current count, and m_7378_ does not read it
        // back.
        tag.m_128405_("Life", LIFETIME);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Example: life is set to 400, so the next server update makes it 401, which exceeds
        // LIFETIME, and vanish runs.
        life = LIFETIME; // a reloaded clone expires on its next tick
    }
}
