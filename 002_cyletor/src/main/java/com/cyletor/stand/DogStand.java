/*
 * Turns flagged wolves into a sand-fighting Stand, run on the server from a living-tick event.
 * awaken sets the flag, fills health and plays a summon effect. onWolfTick then draws a trail each
 * other tick and, with a live target, picks moves from timers kept as absolute level times in the
 * wolf's persistent data ("foolLeapAt", "foolBarrageAt" and "foolBarrageUntil", "foolWaveAt").
 * Keys not yet written read as 0, so every move is ready the first time. sandWave hurts and pushes
 * non-friendly entities in a cone toward the target.
 */
package com.cyletor.stand;

import com.cyletor.registry.ModSounds;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** "The Fool": any Wolf carrying the {@link #TAG} flag acts as a sand Stand, trailing sand particles,
 *  leaping at its target when badly hurt, throwing short barrages up close and sand waves at range. */
public final class DogStand {
    /**
     * Only awaken sets this key; nothing in this class clears it.
     */
    public static final String TAG = "jojo_fool";

    private static final DustParticleOptions SAND = new DustParticleOptions(
            new org.joml.Vector3f(0.86f, 0.74f, 0.42f), 1.4f);

    private DogStand() {
    }

    /**
     * A missing key reads as false, so unmarked wolves are ignored by the tick handler.
     */
    public static boolean has(Wolf wolf) {
        return wolf.getPersistentData().m_128471_(TAG);
    }

    /** Turns the wolf into The Fool and heals it fully. */
    public static void awaken(Wolf dog) {
        dog.getPersistentData().m_128379_(TAG, true);
        dog.m_21153_(dog.m_21233_()); // arrives at full health
        // Effects are only sent from a server level; elsewhere only the flag and health change.
        if (dog.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                    dog.m_20185_(), dog.m_20186_() + 0.5, dog.m_20189_(), 80, 0.6, 0.6, 0.6, 0.1);
            level.m_8767_(ParticleTypes.f_123747_, dog.m_20185_(), dog.m_20186_() + 0.6,
                    dog.m_20189_(), 1, 0, 0, 0, 0);
            level.m_5594_(null, dog.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.NEUTRAL, 1.5f, 0.8f);
        }
    }

    /**
     * The owner counts as friendly, as does a tamable animal passing the owner check; with no
     * owner, nothing is friendly and the wave hits everything in range.
     */
    private static boolean friendly(Wolf dog, LivingEntity e) {
        LivingEntity owner = dog.m_269323_();
        return e == owner || (owner != null && e instanceof TamableAnimal t && t.m_21830_(owner));
    }

    @SubscribeEvent
    public static void onWolfTick(LivingEvent.LivingTickEvent event) {
        // Rejecting client levels here is what makes the ServerLevel cast below hold.
        if (!(event.getEntity() instanceof Wolf dog) || dog.m_9236_().f_46443_ || !has(dog)) return;
        ServerLevel level = (ServerLevel) dog.m_9236_();
        CompoundTag nbt = dog.getPersistentData();
        long now = level.m_46467_();

        // Sand particle trail.
        if (dog.f_19797_ % 2 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                    dog.m_20185_(), dog.m_20186_() + 0.5, dog.m_20189_(), 2, 0.35, 0.3, 0.35, 0);
            level.m_8767_(SAND, dog.m_20185_(), dog.m_20186_() + 0.6, dog.m_20189_(), 1, 0.3, 0.3, 0.3, 0);
        }

        LivingEntity target = dog.m_5448_();
        // The trail still runs without a target; every attack below needs a live one.
        if (target == null || !target.m_6084_()) return;
        double dist = dog.m_20270_(target);

        // Leap at the target when badly hurt.
        if (dog.m_21223_() < dog.m_21233_() * 0.3f && now >= nbt.m_128454_("foolLeapAt")
                && dog.m_20096_() && dist < 18) {
            Vec3 dir = target.m_20182_().m_82546_(dog.m_20182_()).m_82541_();
            // The direction is normalized in 3D, so a target far above or below shrinks the
            // horizontal push, while the upward part stays 1.15.
            dog.m_20334_(dir.f_82479_ * 1.1, 1.15, dir.f_82481_ * 1.1);
            dog.f_19864_ = true;
            nbt.m_128356_("foolLeapAt", now + 120);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                    dog.m_20185_(), dog.m_20186_() + 0.2, dog.m_20189_(), 50, 0.6, 0.2, 0.6, 0.15);
            level.m_5594_(null, dog.m_20183_(), SoundEvents.f_12331_, SoundSource.NEUTRAL, 2f, 0.6f);
        }

        // Start a short barrage when the target is close.
        if (dist < 4 && now >= nbt.m_128454_("foolBarrageAt")) {
            nbt.m_128356_("foolBarrageUntil", now + 40);
            nbt.m_128356_("foolBarrageAt", now + 160);
            level.m_5594_(null, dog.m_20183_(), ModSounds.BARRAGE_START.get(),
                    SoundSource.NEUTRAL, 1f, 1.3f);
        }
        // The window keeps hitting out to 4.5, a little past the 4 needed to start; hitting every
        // third tick gives about 13 blows of 2 damage over 40 ticks.
        if (now < nbt.m_128454_("foolBarrageUntil") && dist < 4.5) {
            if (dog.f_19797_ % 3 == 0) {
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269333_(dog), 2f);
                Vec3 c = target.m_20191_().m_82399_();
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                        c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.3, 0.3, 0.3, 0.1);
                level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.3, 0.3, 0.3, 0.1);
                level.m_5594_(null, target.m_20183_(), ModSounds.PUNCH.get(), SoundSource.NEUTRAL, 0.7f, 1.4f);
            }
        } else if (dist > 3 && dist < 12 && now >= nbt.m_128454_("foolWaveAt")) {
            nbt.m_128356_("foolWaveAt", now + 200);
            sandWave(level, dog, target);
        }
    }

    /** The signature: a fan of sand that rushes at the target, pushing and blinding everything in its path. */
    private static void sandWave(ServerLevel level, Wolf dog, LivingEntity target) {
        Vec3 dir = new Vec3(target.m_20185_() - dog.m_20185_(), 0, target.m_20189_() - dog.m_20189_());
        // A target straight above or below leaves no horizontal direction to normalize; the wave
        // is dropped, but its cooldown was already set by the caller.
        if (dir.m_82556_() < 1.0E-4) return;
        dir = dir.m_82541_();
        // dir turned 90 degrees in the horizontal plane, used to spread the fan sideways.
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_());

        // A widening fan of sand along the ground.
        for (int step = 1; step <= 12; step++) {
            double spread = 0.5 + step * 0.3;
            for (int i = -3; i <= 3; i++) {
                double off = i * spread / 3.0;
                level.m_8767_(sand,
                        dog.m_20185_() + dir.f_82479_ * step + side.f_82479_ * off,
                        dog.m_20186_() + 0.4 + step * 0.06,
                        dog.m_20189_() + dir.f_82481_ * step + side.f_82481_ * off,
                        2, 0.15, 0.25, 0.15, 0.02);
                level.m_8767_(SAND,
                        dog.m_20185_() + dir.f_82479_ * step + side.f_82479_ * off,
                        dog.m_20186_() + 0.5,
                        dog.m_20189_() + dir.f_82481_ * step + side.f_82481_ * off,
                        1, 0.1, 0.2, 0.1, 0);
            }
        }
        level.m_5594_(null, dog.m_20183_(), SoundEvents.f_12331_, SoundSource.NEUTRAL, 2.5f, 0.5f);
        level.m_5594_(null, dog.m_20183_(), ModSounds.FINGER_STRETCH.get(), SoundSource.NEUTRAL, 1f, 0.5f);

        // The box is only a coarse search, reaching 12 sideways and 3 up and down; the real shape
        // is tested per entity.
        AABB box = dog.m_20191_().m_82377_(12, 3, 12);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                x -> x != dog && x.m_6084_() && !friendly(dog, x))) {
            Vec3 to = new Vec3(e.m_20185_() - dog.m_20185_(), 0, e.m_20189_() - dog.m_20189_());
            double d = to.m_82553_();
            // A dot product of at least 0.75 keeps entities within about 41 degrees either side of
            // the wave's heading; those nearer than 0.1 are skipped because their direction can't
            // be normalized.
            if (d > 12 || d < 0.1 || to.m_82541_().m_82526_(dir) < 0.75) continue;
            e.m_6469_(level.m_269111_().m_269333_(dog), 4f);
            // 80 ticks is four seconds at 20 ticks per second.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0)); // sand in the eyes
            e.m_20334_(dir.f_82479_ * 0.9, 0.3, dir.f_82481_ * 0.9);
            e.f_19864_ = true;
        }
    }
}
