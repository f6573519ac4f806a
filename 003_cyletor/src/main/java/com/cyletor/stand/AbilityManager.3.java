package com.cyletor.stand;
import com.cyletor.entity.EmeraldEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

/**
 * All ability state lives in static collections shared by every player and keyed by owner UUID, so
 * each owner has at most one puppet and one shield.
 */
public final class AbilityManager {

    // ---------------------------- FIRE CROSSES ----------------------------

    /** Set while ability damage is being dealt. */
    public static boolean abilityDamage = false;

    private static final class FireCross {
        final UUID owner;
        Vec3 pos;
        final Vec3 dir;
        int ticks = 28;
        final Set<UUID> hit = new HashSet<>();

        FireCross(UUID owner, Vec3 pos, Vec3 dir) {
            this.owner = owner;
            this.pos = pos;
            this.dir = dir;
        }
    }

    private static final List<FireCross> CROSSES = new ArrayList<>();

    private static void tickFireCrosses(net.minecraft.server.MinecraftServer server) {
        Iterator<FireCross> it = CROSSES.iterator();
        while (it.hasNext()) {
            FireCross c = it.next();
            ServerPlayer owner = server.m_6846_().m_11259_(c.owner);
            // A cross whose owner is offline is removed silently, without the burst.
            if (owner == null) { it.remove(); continue; }
            ServerLevel level = owner.m_284548_();
            // The counter drops before the check. Starting at 28, the cross is drawn for 27 ticks
            // and bursts on the 28th, having moved 28 steps of dir in total.
            c.ticks--;
            c.pos = c.pos.m_82549_(c.dir);
            BlockPos bp = BlockPos.m_274561_(c.pos.f_82479_, c.pos.f_82480_ + 1, c.pos.f_82481_);
            if (c.ticks <= 0 || level.m_8055_(bp).m_280296_()) {
                // burst on dissipate/impact
                level.m_8767_(ParticleTypes.f_123756_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_,
                        30, 1.0, 1.0, 1.0, 0.15);
                level.m_8767_(ParticleTypes.f_123813_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_, 3, 0.8, 0.8, 0.8, 0.0);
                level.m_8767_(ParticleTypes.f_123755_, c.pos.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_, 15, 0.8, 0.8, 0.8, 0.05);
                level.m_5594_(null, BlockPos.m_274446_(c.pos), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 1.3f);
                it.remove();
                continue;
            }
            // draw the ankh burning in place
            Vec3 right = new Vec3(-c.dir.f_82481_, 0, c.dir.f_82479_);
            double sc = 1.3;
            // The stem runs from height 0 to 1.6 and the crossbar sits at 1.6 with offsets from
            // -1.05 to 1.05. The loop is centred at 2.3 with radius 0.6, so it spans heights 1.7
            // to 2.9.
            for (int i = 0; i <= 10; i++) ankh(level, c.pos, right, 0, i * 0.16, sc);      // stem
            for (int i = -7; i <= 7; i++) ankh(level, c.pos, right, i * 0.15, 1.6, sc);    // crossbar
            for (int k = 0; k < 18; k++) {                                                   // loop
                double a = k * Math.PI * 2 / 18;
                ankh(level, c.pos, right, Math.cos(a) * 0.6, 2.3 + Math.sin(a) * 0.6, sc);
            }
            // trailing particles
            level.m_8767_(ParticleTypes.f_123755_, c.pos.f_82479_ - c.dir.f_82479_, c.pos.f_82480_ + 1.5, c.pos.f_82481_ - c.dir.f_82481_,
                    2, 0.4, 1.0, 0.4, 0.01);
            level.m_8767_(ParticleTypes.f_123745_, c.pos.f_82479_, c.pos.f_82480_ + 1.7, c.pos.f_82481_, 3, 0.2, 0.2, 0.2, 0.02);
            if (c.ticks % 4 == 0)
                level.m_5594_(null, BlockPos.m_274446_(c.pos), SoundEvents.f_11936_, SoundSource.PLAYERS, 1.5f, 0.8f);

            // The box is 3.2 wide and runs from 0.5 below to 3.6 above pos, covering the drawn
            // figure.
            AABB box = new AABB(c.pos.f_82479_ - 1.6, c.pos.f_82480_ - 0.5, c.pos.f_82481_ - 1.6,
                    c.pos.f_82479_ + 1.6, c.pos.f_82480_ + 3.6, c.pos.f_82481_ + 1.6);
            abilityDamage = true;
            try {
                for (LivingEntity victim : level.m_6443_(LivingEntity.class, box,
                        t -> validTarget(owner, t) && !c.hit.contains(t.m_20148_()))) {
                    // The victim is recorded before damage, so each entity is hit at most once per
                    // cross even if it stays inside the box.
                    c.hit.add(victim.m_20148_());
                    victim.f_19802_ = 0;
                    victim.m_6469_(level.m_269111_().m_269075_(owner), 9f);
                    victim.m_20254_(6);                 // the cross burns on contact
                    Vec3 vc = victim.m_20191_().m_82399_();
                    level.m_8767_(ParticleTypes.f_123813_, vc.f_82479_, vc.f_82480_, vc.f_82481_, 2, 0.3, 0.3, 0.3, 0);
                    level.m_8767_(ParticleTypes.f_123744_, vc.f_82479_, vc.f_82480_, vc.f_82481_, 25, 0.5, 0.6, 0.5, 0.15);
                    level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.4f);
                    victim.m_20334_(c.dir.f_82479_ * 0.8, 0.4, c.dir.f_82481_ * 0.8);
                    victim.f_19864_ = true;
                }
            } finally {
                abilityDamage = false;
            }
        }
    }

    // ---------------------------- EMERALD SPLASH ----------------------------

    private static boolean emeraldSplash(ServerPlayer p, StandEntity stand) {
        Level level = p.m_9236_();
        for (int i = 0; i < 16; i++) {
            EmeraldEntity em = new EmeraldEntity(ModEntities.EMERALD.get(), p, level);
            em.m_37446_(new ItemStack(Items.f_42616_));
            // With a random value in [0,1), pitch varies by up to 7 degrees and yaw by up to 10
            // degrees either way.
            em.m_37251_(p, p.m_146909_() + (p.m_217043_().m_188501_() - 0.5f) * 14,
                    p.m_146908_() + (p.m_217043_().m_188501_() - 0.5f) * 20, 0, 2.6f, 0.4f);
            level.m_7967_(em);
        }
        level.m_5594_(null, p.m_20183_(), ModSounds.FINGER_STRETCH.get(), SoundSource.PLAYERS, 1.2f, 1.4f);
        pose(stand, 1, 10);
        swing(stand);
        return true;
    }

    // ---------------------------- CONTROL ----------------------------

    private static final class Puppet {
        final UUID target;
        final boolean noAi;
        final boolean noGravity;
        int ticks = 200;
        int attackCd = 0;

        Puppet(UUID target, boolean noAi, boolean noGravity) {
            this.target = target;
            this.noAi = noAi;
            this.noGravity = noGravity;
        }
    }

    private static final Map<UUID, Puppet> PUPPETS = new HashMap<>();

    private static boolean startControl(ServerPlayer p, StandEntity stand) {
        Entity t = aimedEntity(p, 30, e -> e instanceof Mob && e.m_6084_() && !(e instanceof StandEntity));
        if (!(t instanceof Mob m)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.mobs_only"), true);
            return false;
        }
        // Any earlier puppet is released first, so its mob is restored before its record is
        // overwritten.
        endPuppet(p.m_20194_(), p.m_20148_());
        // The mob's flags are captured here, before line 169 changes them, so that unfreeze can
        // restore them later. The same values are also written into the mob's persistent data.
        PUPPETS.put(p.m_20148_(), new Puppet(m.m_20148_(), m.m_21525_(), m.m_20068_()));
        CompoundTag nbt = m.getPersistentData();
        nbt.m_128379_("jojo_frozen", true);
        nbt.m_128379_("jojo_frozen_noai", m.m_21525_());
        nbt.m_128379_("jojo_frozen_nograv", m.m_20068_());
        m.m_21557_(true);
        m.m_6710_(null);
        m.m_21573_().m_26573_();
        ServerLevel level = p.m_284548_();
        line(level, p.m_146892_().m_82520_(0, -0.3, 0), m.m_20191_().m_82399_(),
                new DustParticleOptions(new Vector3f(0.2f, 0.9f, 0.45f), 1.3f));
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.0f, 1.5f);
        pose(stand, 5, 200);
        return true;
    }

    /**
     * The record is dropped even if the mob is not found. Every level is searched because the mob
     * may no longer be in the owner's level.
     */
    private static void endPuppet(net.minecraft.server.MinecraftServer server, UUID owner) {
        Puppet pp = PUPPETS.remove(owner);
        if (pp == null || server == null) return;
        for (ServerLevel l : server.m_129785_()) {
            Entity e = l.m_8791_(pp.target);
            if (e != null) {
                unfreeze(e, pp.noAi, pp.noGravity);
            }
        }
    }

    private static void tickPuppets(net.minecraft.server.MinecraftServer server) {
        // This iterates over a copy of the keys because endPuppet removes map entries during the
        // loop.
        for (UUID ownerId : new ArrayList<>(PUPPETS.keySet())) {
            Puppet pp = PUPPETS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // The target is looked up only in the owner's level, so a mob in another level counts
            // as missing and ends control.
            Entity t = owner == null ? null : owner.m_284548_().m_8791_(pp.target);
            Mob m = t instanceof Mob mob ? mob : null;
            // The counter drops before the check, so a 200-tick puppet ends on its 200th tick.
            pp.ticks--;
            if (owner == null || !owner.m_6084_() || m == null || !m.m_6084_() || pp.ticks <= 0) {
                endPuppet(server, ownerId);   // unfreezes + clears UUID
                continue;
            }
            Vec3 od = owner.m_20184_();   // the body still walks
            double y = m.m_20184_().f_82480_;
            // The mob keeps its own vertical speed unless the owner is rising faster than 0.3
            // while the mob is on the ground.
            if (od.f_82480_ > 0.3 && m.m_20096_()) y = 0.42;        // jump/scaffold on demand
            m.m_20334_(od.f_82479_, y, od.f_82481_);
            m.m_146922_(owner.m_146908_());
            m.f_20883_ = owner.m_146908_();
            m.m_5616_(owner.m_6080_());
            m.m_146926_(owner.m_146909_());
            ServerLevel level = owner.m_284548_();
            // when the owner swings, the puppet attacks whatever is nearest to it
            if (pp.attackCd > 0) pp.attackCd--;
            else if (owner.f_20911_) {
                LivingEntity victim = null;
                double best = Double.MAX_VALUE;
                // The candidate with the smallest distance wins, and ties keep the first one
                // found.
                for (LivingEntity c : level.m_6443_(LivingEntity.class,
                        m.m_20191_().m_82400_(2.5),
                        c -> c != m && c != owner && !(c instanceof StandEntity) && c.m_6084_())) {
                    double d = c.m_20280_(m);
                    if (d < best) { best = d; victim = c; }
                }
                if (victim != null) {
                    // A mob with this attribute uses its own attack. Otherwise the victim takes a
                    // flat 3 damage.
                    if (m.m_21204_().m_22171_(Attributes.f_22281_))
                        m.m_7327_(victim);          // the puppet's own melee attack
                    else victim.m_6469_(level.m_269111_().m_269333_(m), 3f);
                    m.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                    pp.attackCd = 12;
                }
            }
            StandEntity stand = StandManager.get(owner);
            pose(stand, 5, 5);
            // The link line is drawn only every other tick.
            if (pp.ticks % 2 == 0)
                line(level, owner.m_146892_().m_82520_(0, -0.3, 0), m.m_20191_().m_82399_(),
                        new DustParticleOptions(new Vector3f(0.2f, 0.9f, 0.45f), 1.0f));
            level.m_8767_(ParticleTypes.f_123748_, m.m_20185_(), m.m_20186_() + m.m_20206_() * 0.5, m.m_20189_(),
                    2, 0.4, m.m_20206_() * 0.4, 0.4, 0);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.2f, 1.0f, 0.45f), 1.2f),
                    m.m_20185_(), m.m_20186_() + m.m_20206_() + 0.3, m.m_20189_(), 2, 0.2, 0.1, 0.2, 0);
        }
    }

    // ---------------------------- ARMOR ----------------------------

    private static boolean toggleArmor(ServerPlayer p, StandEntity stand) {
        // The sound and message are chosen from the state before the toggle.
        boolean wasArmored = StandData.isArmored(p);
        StandData.setArmored(p, !wasArmored);
        // Without a stand the flag still toggles, but no particles are shown.
        if (stand != null) {
            stand.setArmoredFlag(!wasArmored);
            // a burst of particles where the armor unfolds/folds
            ServerLevel level = p.m_284548_();
            level.m_8767_(ParticleTypes.f_123797_, stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(),
                    30, 0.5, 0.8, 0.5, 0.2);
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42416_)),
                    stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(), 40, 0.5, 0.8, 0.5, 0.25);
            level.m_8767_(ParticleTypes.f_123747_, stand.m_20185_(), stand.m_20186_() + 1.0, stand.m_20189_(), 1, 0, 0, 0, 0);
        }
        p.m_284548_().m_5594_(null, p.m_20183_(),
                wasArmored ? SoundEvents.f_11668_ : SoundEvents.f_11677_,
                SoundSource.PLAYERS, 1.0f, 1.2f);
        p.m_5661_(Component.m_237115_(wasArmored ? "msg.cyletor.armor_off" : "msg.cyletor.armor_on"), true);
        pose(stand, 4, 8);
        return true;
    }

    // ---------------------------- SILVER CHARIOT: AFTERIMAGES ----------------------------

    private static final class Shield {
        int ticks = 200;
        final List<UUID> clones = new ArrayList<>();
    }

    private static final Map<UUID, Shield> SHIELDS = new HashMap<>();

    private static boolean afterimages(ServerPlayer p, StandEntity stand) {
        // Afterimages are refused while the armor is on.
        if (StandData.isArmored(p)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.need_unarmored"), true);
            return false;
        }
        // Recasting ends the old shield first, so its five clones are discarded instead of piling
        // up.
        endShield(p.m_20194_(), p.m_20148_());
        ServerLevel level = p.m_284548_();
        Shield sh = new Shield();
        for (int i = 0; i < 5; i++) {
            StandEntity clone = new StandEntity(ModEntities.STAND.get(), level);
            clone.setOwner(p);
            clone.setStandType(StandType.SILVER_CHARIOT);
            clone.setArmoredFlag(false);
            // Orbit indices run from 0 to 4, one per clone.
            clone.setOrbit(i);
            clone.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);
            level.m_7967_(clone);
            sh.clones.add(clone.m_20148_());
        }
        SHIELDS.put(p.m_20148_(), sh);
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                60, 1.5, 0.8, 1.5, 0.1);
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 1, 0, 0, 0, 0);
        level.m_5594_(null, p.m_20183_(),
                ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1.5f, 1.3f);
        p.m_5661_(Component.m_237115_("msg.cyletor.afterimages"), true);
        return true;
    }

    /**
     * Each clone is searched for in every level and discarded wherever it is found.
     */
    private static void endShield(net.minecraft.server.MinecraftServer server, UUID owner) {
        Shield sh = SHIELDS.remove(owner);
        if (sh == null || server == null) return;
        for (UUID id : sh.clones)
            for (ServerLevel l : server.m_129785_()) {
                Entity e = l.m_8791_(id);
                if (e != null) {
                    e.m_146870_();
                }
            }
    }

    private static void tickShields(net.minecraft.server.MinecraftServer server) {
        // This iterates over a copy of the keys because endShield removes map entries during the
        // loop.
        for (UUID ownerId : new ArrayList<>(SHIELDS.keySet())) {
            Shield sh = SHIELDS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // A dead or offline owner and an expired duration both end the shield. With 200 ticks,
            // it ends on the 200th tick.
            sh.ticks--;
            // dead/offline owner OR expired duration both end the shield
            if (owner == null || !owner.m_6084_() || sh.ticks <= 0)
                endShield(server, ownerId);
        }
    }

    /** Reflection hit guard: prevents reflected damage from re-triggering itself. */
    private static boolean reflecting = false;

    @SubscribeEvent
    public static void onShieldHurt(LivingHurtEvent event) {
        // Hitting the attacker below can fire this handler again, for example when two shielded
        // players hit each other. The flag stops that chain after one reflection.
        if (reflecting) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!SHIELDS.containsKey(victim.m_20148_())) return;
        // Only living attackers other than the victim are reflected.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == victim) return;
        reflecting = true;
        try {
            // Reflected damage is twice the incoming amount, so a hit of 4 returns 8. The victim's
            // own damage is left unchanged.
            attacker.m_6469_(victim.m_9236_().m_269111_().m_269374_(victim), event.getAmount() * 2f);
            if (victim.m_9236_() instanceof ServerLevel sl) {
                Vec3 ac = attacker.m_20191_().m_82399_();
                sl.m_8767_(ParticleTypes.f_123797_, ac.f_82479_, ac.f_82480_, ac.f_82481_, 25, 0.4, 0.5, 0.4, 0.3);
                sl.m_8767_(ParticleTypes.f_123766_, ac.f_82479_, ac.f_82480_, ac.f_82481_, 3, 0.4, 0.3, 0.4, 0);
                sl.m_5594_(null, attacker.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8f, 1.6f);
            }
        } finally {
            reflecting = false;
        }
        // the original hit still lands; only the reflection is added
    }

}
