/*
 * Turns tamed parrots into Horus and drives them on the server. A flag in the parrot's persistent
 * data marks it, and awaken sets that flag and heals the parrot. On every living tick a flagged
 * parrot shows particles, picks its owner's recent foe, flies to hover above it, faces it and
 * fires an ice spike every 12 ticks. onSpikeHit counts hits per target in the static HITS map and
 * stuns on the third close hit, crediting the stun to the parrot's owner.
 */
package com.cyletor.stand;

import com.cyletor.entity.IceSpikeEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

/**
 * Horus, carried by an awakened parrot. The parrot goes after whoever its owner recently fought,
 * hovers above them and fires ice spikes; every third hit in a short window stuns the target.
 */
public final class ParrotStand {

    public static final String TAG = "jojo_horus";

    /**
     * Keyed by target UUID; index 0 holds the hit count and index 1 holds the target's tick count
     * at its last hit.
     */
    private static final Map<UUID, int[]> HITS = new HashMap<>();
    private static final DustParticleOptions ICE =
            new DustParticleOptions(new Vector3f(0.6F, 0.85F, 1.0F), 1.2F);

    private ParrotStand() {}

    public static boolean has(Parrot p) {
        return p.getPersistentData().m_128471_(TAG);
    }

    /** Awakens a parrot into Horus and fully heals it. */
    public static void awaken(Parrot p) {
        p.getPersistentData().m_128379_(TAG, true);
        // Sets health to its maximum as part of awakening.
        p.m_21153_(p.m_21233_());
        // The effects are only spawned when the parrot is in a server level.
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_175821_, p.m_20185_(), p.m_20186_() + 0.5,
                    p.m_20189_(), 80, 0.6, 0.6, 0.6, 0.1);
            sl.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 0.6,
                    p.m_20189_(), 1, 0, 0, 0, 0);
            sl.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(),
                    SoundSource.NEUTRAL, 1.5F, 1.6F);
        }
    }

    /** The owner's recent attacker, else the owner's recent target (both within 200 ticks). */
    private static LivingEntity pick(LivingEntity owner, Parrot parrot) {
        LivingEntity attacker = owner.m_21188_();
        // Excludes the parrot and the owner so Horus never chases itself; 200 ticks is ten
        // seconds.
        if (attacker != null && attacker.m_6084_() && attacker != parrot && attacker != owner
                && owner.f_19797_ - owner.m_21213_() < 200) return attacker;
        LivingEntity lastTarget = owner.m_21214_();
        if (lastTarget != null && lastTarget.m_6084_() && lastTarget != parrot && lastTarget != owner
                && owner.f_19797_ - owner.m_21215_() < 200) return lastTarget;
        return null;
    }

    @SubscribeEvent
    public static void onParrotTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Parrot par)) return;
        // Client copies are skipped, and the cast on the next line relies on this check.
        if (par.m_9236_().f_46443_ || !has(par)) return;
        ServerLevel level = (ServerLevel) par.m_9236_();

        // ambient ice particles around Horus
        if (par.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_175821_, par.m_20185_(), par.m_20186_() + 0.4,
                    par.m_20189_(), 1, 0.25, 0.2, 0.25, 0.0);
            level.m_8767_(ICE, par.m_20185_(), par.m_20186_() + 0.4,
                    par.m_20189_(), 1, 0.2, 0.2, 0.2, 0.0);
        }
        LivingEntity owner = par.m_269323_();
        // A parrot without an owner still shows particles but never chases.
        if (owner == null) return;
        LivingEntity target = pick(owner, par);
        if (target == null) return;

        // hover above the target, face it and periodically fire an ice spike at it
        Vec3 goal = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() + 3.0,
                target.m_20189_());
        Vec3 to = goal.m_82546_(par.m_20182_());
        double len = to.m_82553_();
        if (len > 0.2) {
            // Velocity points at the goal with speed min(0.5, len·0.12): at len 2 the speed is
            // 0.24, and at len 10 it is capped at 0.5. Within 0.2 of the goal the velocity is left
            // unchanged.
            par.m_20256_(to.m_82490_(Math.min(0.5, len * 0.12) / len));
        }
        par.m_21573_().m_26573_();
        // Yaw is atan2(-dx, dz) in degrees, so a target lying along +x gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(
                -(target.m_20185_() - par.m_20185_()), target.m_20189_() - par.m_20189_()));
        par.m_146922_(yaw);
        // Body and head yaw are set to the same value so the whole model faces the target.
        par.f_20883_ = yaw;
        par.f_20885_ = yaw;
        // Fires on every 12th tick, and only while the target is closer than 24.
        if (par.f_19797_ % 12 == 0 && par.m_20270_(target) < 24.0) {
            IceSpikeEntity spike = new IceSpikeEntity(ModEntities.ICE_SPIKE.get(), par, level);
            spike.m_37446_(new ItemStack(Items.f_42695_));
            // Aims from the parrot's eye position at the centre of the target's bounding box, with
            // a speed of 1.7 and a spread of 0.4.
            Vec3 d = target.m_20191_().m_82399_().m_82546_(par.m_146892_());
            spike.m_6686_(d.f_82479_, d.f_82480_, d.f_82481_, 1.7F, 0.4F);
            level.m_7967_(spike);
            level.m_5594_(null, par.m_20183_(), SoundEvents.f_144242_,
                    SoundSource.NEUTRAL, 1.0F, 1.8F);
        }
    }

    /** Counts spike hits per target; three hits without a 100-tick gap stun it for 30 ticks. */
    public static void onSpikeHit(Parrot parrot, LivingEntity target) {
        int[] h = HITS.computeIfAbsent(target.m_20148_(), k -> new int[]{0, 0});
        // Uses the target's own tick counter: hits at ticks 10, 50 and 140 never leave a gap over
        // 100, so the third hit stuns, while a second hit at 150 after one at 10 restarts the
        // count at 1.
        if (target.f_19797_ - h[1] > 100) h[0] = 0;
        h[0]++;
        h[1] = target.f_19797_;
        if (h[0] >= 3) {
            // The count is reset even when the parrot has no owner, so the next stun always needs
            // three fresh hits.
            h[0] = 0;
            UUID owner = parrot.m_21805_();
            if (owner != null) AbilityManager.stunEntity(owner, target, 30);
        }
    }
}
