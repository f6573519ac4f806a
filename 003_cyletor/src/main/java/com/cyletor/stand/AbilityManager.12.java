package com.cyletor.stand;
import com.cyletor.entity.ChipEntity;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public final class AbilityManager {
    // ===================== THE WORLD! TIME STOP =========================

    private static final class TimeStop {
        final UUID owner;
        final ResourceKey<Level> dimension;
        int ticksLeft;
        boolean bind;
        int style;
        /** id -> saved state of the frozen entities */
        final java.util.Map<UUID, Saved> frozen = new java.util.HashMap<>();

        TimeStop(UUID owner, ResourceKey<Level> dimension, int ticksLeft) {
            this.owner = owner;
            this.dimension = dimension;
            this.ticksLeft = ticksLeft;
        }
    }

    private static final List<TimeStop> STOPS = new ArrayList<>();

    // ================= CONVERT + ATUM TUMOR + CHIP SHOOT ================

    /** A converted mob and its remaining ticks. */
    private static final class Conv {
        final UUID mob;
        /**
         * 200 ticks at 20 ticks per second.
         */
        int ticks = 200; // 10s

        Conv(UUID mob) {
            this.mob = mob;
        }
    }

    private static final Map<UUID, Conv> CONVERTS = new HashMap<>();

    /** ATUM TUMOR — a tumor on a target that damages and slows it. */
    private static final class Tumor {
        final UUID target;
        int level = 1;       // grows 1 -> 2 -> 3
        int ticks = 800;     // tumor lifetime
        int window = 80;     // 4s window to grow

        Tumor(UUID target) {
            this.target = target;
        }
    }

    /**
     * Keyed by the owner's UUID, so each owner has at most one tumor; putting a new one replaces
     * the old.
     */
    private static final Map<UUID, Tumor> TUMORS = new HashMap<>();

    private static void tickTumors(MinecraftServer server) {
        // Iterates over a copy of the keys because finished tumors are removed inside the loop,
        // and removing from the live key set while iterating it would throw
        // ConcurrentModificationException.
        for (UUID ownerId : new ArrayList<>(TUMORS.keySet())) {
            Tumor t = TUMORS.get(ownerId);
            Entity te = findEntity(server, t.target);
            LivingEntity v = te instanceof LivingEntity lv ? lv : null;
            t.window--;
            t.ticks--;
            // The tumor ends when the target cannot be found, fails m_6084_, or runs out of
            // lifetime. Cleanup particles are only sent if the target was found.
            if (v == null || !v.m_6084_() || t.ticks <= 0) {
                if (v != null) {
                    v.m_21195_(MobEffects.f_19597_);
                    ((ServerLevel) v.m_9236_()).m_8767_(
                            ParticleTypes.f_123759_, v.m_20185_() + 0.5, v.m_20186_() + 1.0,
                            v.m_20189_(), 15, 0.3, 0.3, 0.3, 0.05);
                }
                TUMORS.remove(ownerId);
                continue;
            }
            ServerLevel level = (ServerLevel) v.m_9236_();
            if (v.f_19797_ % 2 == 0) {
                drawTumor(level, v, t.level);
            }
            // The effect lasts 25 ticks but is renewed every 10, so it never lapses while the
            // tumor lives. The amplifier is 0, 2 or 4 for levels 1, 2 and 3.
            if (v.f_19797_ % 10 == 0) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25,
                        t.level == 1 ? 0 : t.level == 2 ? 2 : 4, false, false, false));
            }
            // Uses the tumor's own counter, so an 800-tick tumor hits 40 times. At level 3 each
            // hit deals 3.0 plus an extra 2.0, 5.0 in total.
            if (t.ticks % 20 == 0) {
                float dmg = t.level == 1 ? 0.5F : t.level == 2 ? 1.5F : 3.0F;
                v.f_19802_ = 0;
                v.m_6469_(level.m_269111_().m_269425_(), dmg);
                if (t.level == 3) {
                    v.m_6469_(level.m_269111_().m_269425_(), 2.0F);
                }
                level.m_8767_(ParticleTypes.f_123798_, v.m_20185_(), v.m_20186_() + 1.0,
                        v.m_20189_(), 3 + t.level * 2, 0.3, 0.4, 0.3, 0.1);
            }
        }
    }

    /** ATUM CHIP THEFT — the victim must stay still long enough to be turned into chips. */
    private static final class Chipping {
        final UUID target;
        int ticks = 300;
        int still = 0;
        Vec3 last;

        Chipping(UUID target, Vec3 last) {
            this.target = target;
            this.last = last;
        }
    }

    /**
     * Keyed by the owner, so starting a new theft replaces any attempt already running.
     */
    private static final Map<UUID, Chipping> CHIPPING = new HashMap<>();

    private static boolean chipConvert(ServerPlayer p, StandEntity stand) {
        Entity tgt = aimedEntity(p, 12, t -> t instanceof ServerPlayer sp && sp != p
                && sp.m_6084_() && !sp.m_5833_());
        if (!(tgt instanceof ServerPlayer victim)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.steal_no_player"), true);
            return false;
        }
        CHIPPING.put(p.m_20148_(), new Chipping(victim.m_20148_(), victim.m_20182_()));
        p.m_5661_(Component.m_237115_("msg.cyletor.chip_hint"), true);
        p.m_284548_().m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_276532_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.6F);
        pose(stand, 4, 20);
        return true;
    }

    private static void tickChipping(MinecraftServer server) {
        for (UUID id : new ArrayList<>(CHIPPING.keySet())) {
            Chipping c = CHIPPING.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            ServerPlayer victim = server.m_6846_().m_11259_(c.target);
            // The attempt is cancelled silently if either player is gone, they are in different
            // levels, or they are more than 16 apart.
            if (owner == null || !owner.m_6084_() || victim == null || !victim.m_6084_()
                    || victim.m_9236_() != owner.m_9236_()
                    || owner.m_20270_(victim) > 16) {
                CHIPPING.remove(id);
                continue;
            }
            c.ticks--;
            Vec3 pos = victim.m_20182_();
            // 0.0009 is 0.03 squared. Any tick above it resets the count, so the victim needs 100
            // consecutive still ticks within the 300-tick budget.
            if (pos.m_82557_(c.last) < 0.0009) {
                c.still++;
            } else {
                c.still = 0;
            }
            c.last = pos;
            ServerLevel level = owner.m_284548_();
            // Example: 50 still ticks gives progress 0.5, shrinking the ring radius from 1.2 to
            // 0.85.
            double progress = Math.min(1.0, c.still / 100.0);
            DustParticleOptions gold = new DustParticleOptions(new Vector3f(1f, 0.82f, 0.2f), 1.2f);
            for (int i = 0; i < 6; i++) {
                // Six particles spaced pi/3 (60 degrees) apart, rotating 0.25 radians per tick of
                // the victim and stacked 0.25 apart in height.
                double a = victim.f_19797_ * 0.25 + i * Math.PI / 3;
                double rad = 1.2 - 0.7 * progress;
                level.m_8767_(gold, victim.m_20185_() + Math.cos(a) * rad,
                        victim.m_20186_() + 0.5 + i * 0.25, victim.m_20189_() + Math.sin(a) * rad,
                        1, 0, 0, 0, 0);
            }
            // Success is checked before the timeout, so reaching 100 on the same tick the budget
            // runs out still converts the victim.
            if (c.still >= 100) {
                // The name is read before m_6074_ is called on the victim, so the chip stack is
                // still labelled after it.
                String name = victim.m_7755_().getString();
                victim.m_6074_();
                ItemStack chips = new ItemStack(ModItems.CHIP.get(), 16);
                chips.m_41714_(Component.m_237113_(name).m_130940_(ChatFormatting.GOLD));
                if (!owner.m_150109_().m_36054_(chips)) {
                    owner.m_36176_(chips, false);
                }
                level.m_8767_(ParticleTypes.f_123810_, victim.m_20185_(), victim.m_20186_() + 1.0,
                        victim.m_20189_(), 40, 0.5, 0.8, 0.5, 0.2);
                level.m_5594_(null, victim.m_20183_(), net.minecraft.sounds.SoundEvents.f_144050_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.8F);
                owner.m_5661_(Component.m_237110_("msg.cyletor.chip_done", name), false);
                CHIPPING.remove(id);
            } else if (c.ticks <= 0) {
                owner.m_5661_(Component.m_237115_("msg.cyletor.steal_fail"), true);
                CHIPPING.remove(id);
            }
        }
    }

    private static boolean chipShoot(ServerPlayer p) {
        Item chip = ModItems.CHIP.get();
        boolean creative = p.m_150110_().f_35937_;
        int got = 0;
        // Takes at most 4 chips in total across all stacks. Once the guard is reached, later
        // stacks are left untouched.
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (s.m_150930_(chip) && got < 4) {
                int take = Math.min(4 - got, s.m_41613_());
                s.m_41774_(take);
                got += take;
            }
        }
        if (got == 0 && !creative) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_chips"), true);
            return false;
        }
        // A creative player with no chips still fires a full volley of 4. If a creative player
        // does have chips, they are consumed like anyone else's.
        if (got == 0) {
            got = 4;
        }
        ServerLevel level = p.m_284548_();
        for (int i = 0; i < got; i++) {
            ChipEntity c = new ChipEntity(ModEntities.CHIP_SHOT.get(), p, level);
            c.m_37446_(new ItemStack(chip));
            // Spreads the shots 5 degrees apart, centred on the aim. With 4 chips the offsets are
            // -7.5, -2.5, 2.5 and 7.5; a single chip flies straight.
            c.m_37251_(p, p.m_146909_(), p.m_146908_() + (i - (got - 1) / 2.0F) * 5, 0.0F,
                    2.2F, 0.5F);
            level.m_7967_(c);
        }
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_144243_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 1.8F);
        p.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * Locks a single target in place for the given ticks. Reuses the time-stop
     * mechanic as a one-target stop, so it shares the freeze/restore machinery.
     */
    public static void stunEntity(UUID ownerId, LivingEntity target, int ticks) {
        // Outside a ServerLevel nothing is frozen or registered.
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The stun is stored as a one-entry time stop owned by ownerId, not by the target. Because
        // STOPS is a list, repeated stuns by the same owner add separate entries.
        TimeStop ts = new TimeStop(ownerId, level.m_46472_(), ticks);
        ts.bind = true;
        ts.style = 3; // ice style
        freeze(ts, target);
        STOPS.add(ts);
        level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                30, 0.4, 0.7, 0.4, 0.1);
        level.m_5594_(null, target.m_20183_(), net.minecraft.sounds.SoundEvents.f_11983_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 1.5F);
    }

    /** Snowflakes and ice particles around a stunned entity's body. */
    private static void iceStunEffects(ServerLevel level, Entity e) {
        level.m_8767_(ParticleTypes.f_175821_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                e.m_20189_(), 3, 0.3, e.m_20206_() * 0.4, 0.3, 0.02);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
                e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(), 2, 0.3, 0.4, 0.3, 0.0);
    }

    // ================= ATUM DOLL — CAPTURE + DISGUISED SUMMON =======================

    /** A target being captured into a doll; it has to stay calm long enough. */
    private static final class Dolling {
        final UUID target;
        int ticks = 300;
        int calm = 0;
        Vec3 last;
        double lastDist;

        Dolling(UUID target, Vec3 last, double lastDist) {
            this.target = target;
            this.last = last;
            this.lastDist = lastDist;
        }
    }

    private static final Map<UUID, Dolling> DOLLING = new HashMap<>();

    private static boolean atumDoll(ServerPlayer p, StandEntity stand) {
        Entity tgt = aimedEntity(p, 14, t -> validTarget(p, t) && !isOwnPet(p, t));
        if (!(tgt instanceof LivingEntity target)) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        DOLLING.put(p.m_20148_(),
                new Dolling(target.m_20148_(), target.m_20182_(), target.m_20182_().m_82554_(p.m_20182_())));
        p.m_5661_(Component.m_237115_(target instanceof ServerPlayer
                ? "msg.cyletor.doll_hint_player" : "msg.cyletor.doll_hint_mob"), true);
        p.m_284548_().m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_276532_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.5F);
        pose(stand, 4, 20);
        return true;
    }

    private static void tickDolling(MinecraftServer server) {
        for (UUID id : new ArrayList<>(DOLLING.keySet())) {
            Dolling d = DOLLING.get(id);
            ServerPlayer owner = server.m_6846_().m_11259_(id);
            // The target is only looked up in the owner's current level, so a target in another
            // dimension ends the capture.
            Entity te = owner == null ? null : owner.m_284548_().m_8791_(d.target);
            LivingEntity t = te instanceof LivingEntity le ? le : null;
            if (owner == null || !owner.m_6084_() || t == null || !t.m_6084_()
                    || t.m_20270_(owner) > 16) {
                DOLLING.remove(id);
                continue;
            }
            d.ticks--;
            boolean player = t instanceof ServerPlayer;
            double moved = t.m_20182_().m_82554_(d.last);
            double dist = t.m_20182_().m_82554_(owner.m_20182_());
            // players must truly stand still; mobs only must not move away from the owner
            boolean calm = player ? moved < 0.03
                    : (dist <= d.lastDist + 0.03 && moved < 0.25);
            if (calm) {
                d.calm++;
            } else if (player) {
                d.calm = 0;
            } else {
                d.calm = Math.max(0, d.calm - 2);
            }
            d.last = t.m_20182_();
            d.lastDist = dist;
            ServerLevel level = owner.m_284548_();
            double progress = Math.min(1.0, d.calm / 100.0);
            DustParticleOptions cloth = new DustParticleOptions(new Vector3f(0.85f, 0.7f, 0.45f), 1.1f);
            for (int i = 0; i < 5; i++) {
                // Five particles spaced 0.4 pi (72 degrees) apart.
                double a = t.f_19797_ * 0.3 + i * Math.PI * 0.4;
                double rad = 1.0 - 0.6 * progress;
                level.m_8767_(cloth, t.m_20185_() + Math.cos(a) * rad, t.m_20186_() + 0.3 + i * 0.3,
                        t.m_20189_() + Math.sin(a) * rad, 1, 0, 0, 0, 0);
            }
            if (d.calm >= 100) {
                // The name and type are captured before the target is consumed below.
                String name = t.m_7755_().getString();
                ItemStack doll = new ItemStack(ModItems.DOLL.get());
                CompoundTag tag = doll.m_41784_();
                // "player" is a reserved type; any other value is an entity registry key that
                // atumSoul turns back into an EntityType.
                tag.m_128359_("DollType", player ? "player"
                        : String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(t.m_6095_())));
                tag.m_128359_("DollName", name);
                if (player) {
                    tag.m_128362_("DollPlayer", t.m_20148_());
                }
                doll.m_41714_(Component.m_237110_("item.cyletor.doll_of", name));
                t.m_6074_(); // consumed
                if (!owner.m_150109_().m_36054_(doll)) {
                    owner.m_36176_(doll, false);
                }
                level.m_8767_(ParticleTypes.f_123810_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                        40, 0.4, 0.7, 0.4, 0.15);
                level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                        25, 0.4, 0.7, 0.4, 0.05);
                level.m_5594_(null, t.m_20183_(), net.minecraft.sounds.SoundEvents.f_144050_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.6F);
                owner.m_5661_(Component.m_237110_("msg.cyletor.doll_done", name), false);
                DOLLING.remove(id);
            } else if (d.ticks <= 0) {
                owner.m_5661_(Component.m_237115_("msg.cyletor.steal_fail"), true);
                DOLLING.remove(id);
            }
        }
    }

    /** A body summoned from a doll that follows and fights for its owner. */
    private static final class Soul {
        final UUID entity;       // the summoned player clone
        int ticks = 1200;        // how long the doll stays out
        int cd = 0;

        Soul(UUID entity) {
            this.entity = entity;
        }
    }

    private static final Map<UUID, Soul> SOULS = new HashMap<>();

    private static boolean atumSoul(ServerPlayer p) {
        ItemStack held = p.m_21205_();
        if (!held.m_150930_(ModItems.DOLL.get()) || !held.m_41782_()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.need_doll"), true);
            return false;
        }
        CompoundTag tag = held.m_41783_();
        String type = tag.m_128461_("DollType");
        String name = tag.m_128461_("DollName");
        ServerLevel level = p.m_284548_();
        net.minecraft.world.phys.Vec3 look = p.m_20154_();
        // The summon is placed 2 blocks ahead along the horizontal look direction at the player's
        // feet height. The yaw plus 180 turns it to face the player.
        double x = p.m_20185_() + look.f_82479_ * 2.0;
        double z = p.m_20189_() + look.f_82481_ * 2.0;
        if ("player".equals(type)) {
            // resummon the dolled player as OUR clone — they roam and fight
            PlayerCloneEntity body = new PlayerCloneEntity(ModEntities.CLONE.get(), level);
            if (tag.m_128403_("DollPlayer")) {
                body.setTargetPlayer(tag.m_128342_("DollPlayer"));
            }
            body.m_6593_(Component.m_237113_(name));
            body.m_20340_(true);
            body.m_7678_(x, p.m_20186_(), z, p.m_146908_() + 180.0F, 0.0F);
            level.m_7967_(body);
            // SOULS and CONVERTS are keyed per player, so a new summon replaces the tracking entry
            // of the previous one.
            SOULS.put(p.m_20148_(), new Soul(body.m_20148_()));
        } else {
            net.minecraft.world.entity.EntityType<?> type2 = ForgeRegistries.ENTITY_TYPES
                    .getValue(new net.minecraft.resources.ResourceLocation(type));
            net.minecraft.world.entity.Entity c = type2 == null ? null : type2.m_20615_(level);
            if (!(c instanceof net.minecraft.world.entity.Mob m)) {
                p.m_5661_(Component.m_237115_("msg.cyletor.cannot_disguise"), true);
                return false;
            }
            m.m_7678_(x, p.m_20186_(), z, p.m_146908_() + 180.0F, 0.0F);
            m.m_21530_();
            level.m_7967_(m);
            // tracked as a conversion for 1 minute
            Conv conv = new Conv(m.m_20148_());
            // 1200 ticks, one minute, instead of the 200 a Conv starts with.
            conv.ticks = 1200;
            CONVERTS.put(p.m_20148_(), conv);
        }
        // Creative players keep the doll. The failure paths above return before this point, so a
        // failed summon never costs a doll.
        if (!p.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        level.m_8767_(ParticleTypes.f_123746_, x, p.m_20186_() + 1.0, z, 40, 0.4, 0.8, 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_123747_, x, p.m_20186_() + 1.0, z, 1, 0, 0, 0, 0);
        level.m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.7F);
        p.m_5661_(Component.m_237110_("msg.cyletor.doll_spirit", name), true);
        return true;
    }

    private static void tickSouls(MinecraftServer server) {
        for (UUID ownerId : new ArrayList<>(SOULS.keySet())) {
            Soul s = SOULS.get(ownerId);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            Entity be = owner == null ? null : owner.m_284548_().m_8791_(s.entity);
            if (owner == null || !(be instanceof PlayerCloneEntity body)
                    || !body.m_6084_() || --s.ticks <= 0) {
                if (be != null) {
                    be.m_146870_();
                }
                SOULS.remove(ownerId);
                continue;
            }
            ServerLevel level = owner.m_284548_();
            // recent aggressor, then the player's focus
            LivingEntity enemy = null;
            LivingEntity a = owner.m_21188_();
            LivingEntity b = owner.m_21214_();
            // Prefers an aggressor from the last 200 ticks (10 seconds), then the owner's own
            // recent target. The body itself is excluded so it never attacks itself.
            if (a != null && a.m_6084_() && a != body && owner.f_19797_ - owner.m_21213_() < 200) {
                enemy = a;
            } else if (b != null && b.m_6084_() && b != body && owner.f_19797_ - owner.m_21215_() < 200) {
                enemy = b;
            }
            // movement: fight toward the enemy, otherwise keep close to the owner
            Vec3 goal = enemy != null ? enemy.m_20182_() : owner.m_20182_();
            Vec3 to = new Vec3(goal.f_82479_ - body.m_20185_(), 0.0, goal.f_82481_ - body.m_20189_());
            double len = to.m_82553_();
            double keep = enemy != null ? 1.6 : 3.5;
            // Only without an enemy does a body more than 24 blocks away teleport to the owner. A
            // chasing body keeps walking instead.
            if (len > 24.0 && enemy == null) {
                body.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            } else if (len > keep) {
                // The step is normalised to 0.24 blocks per tick; at a distance of 10 the vector
                // is scaled by 0.024. The body stops inside 1.6 of an enemy or 3.5 of the owner.
                Vec3 step = to.m_82490_(0.24 / len);
                // A 0.42 upward velocity is applied only when both flags are set; otherwise the
                // current vertical speed is kept.
                double vy = body.m_20096_() && body.f_19862_ ? 0.42 : body.m_20184_().f_82480_;
                body.m_20334_(step.f_82479_, vy, step.f_82481_);
            }
            // Below 0.1 the direction is too short to give a meaningful yaw, so the facing is left
            // unchanged.
            if (len > 0.1) {
                float yaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
                body.m_146922_(yaw);
                body.f_20883_ = yaw;
                body.f_20885_ = yaw;
            }
            if (s.cd > 0) {
                s.cd--;
            } else if (enemy != null && body.m_20270_(enemy) < 2.4) {
                body.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                enemy.m_6469_(level.m_269111_().m_269333_(body), 6.0F);
                level.m_8767_(ParticleTypes.f_123797_, enemy.m_20185_(), enemy.m_20186_() + 1.0,
                        enemy.m_20189_(), 8, 0.3, 0.4, 0.3, 0.2);
                // 15 ticks between hits, each dealing 6.0 within a reach of 2.4.
                s.cd = 15;
            }
            // Ambient particles every 4 game ticks.
            if (level.m_46467_() % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123745_, body.m_20185_(), body.m_20186_() + 1.0,
                        body.m_20189_(), 1, 0.3, 0.6, 0.3, 0.01);
            }
        }
    }

    /** G-TENORE: toggles the user's girl form flag in their persistent data. */
    private static boolean girlForm(ServerPlayer p) {
        CompoundTag data = p.getPersistentData();
        boolean now = !data.m_128471_("jojo_girl");
        data.m_128379_("jojo_girl", now);
        p.m_284548_().m_8767_(ParticleTypes.f_123758_, p.m_20185_(), p.m_20186_() + 2.2, p.m_20189_(),
                6, 0.4, 0.2, 0.4, 0.0);
        p.m_284548_().m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_12209_.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.5F);
        p.m_5661_(Component.m_237115_(now ? "msg.cyletor.tenore_girl_on" : "msg.cyletor.tenore_girl_off"), false);
        // Toggling always succeeds, so the ability is always reported as used.
        return true;
    }

}
