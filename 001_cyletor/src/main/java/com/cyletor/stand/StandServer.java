/*
 * Runs the server side of Stands. onKey turns key edges into summons, dismissals, starts and
 * releases on the player's StandData, and playerTick advances the running action each tick until
 * its skill duration runs out, when finish ends it. serverTick drives the shared managers once per
 * server tick, and the stopping event clears their state. The Forge handlers cancel, defer or
 * reduce damage and block player input while time stops, erasures, rewinds or cutscenes apply;
 * hits on frozen targets are queued with TimeStopManager. Most changes end with
 * StandCapability.sync so the player's synced copy of StandData matches.
 */
package com.cyletor.stand;

import com.cyletor.JojoConfig;
import com.cyletor.entity.ParallelCloneEntity;
import com.cyletor.entity.SheerHeartAttackEntity;
import com.cyletor.mih.AccelerationManager;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;
import com.cyletor.timestop.FrozenView;
import com.cyletor.timestop.TimeStopManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Authoritative tick, action lifecycle, summoning, cleanup, and time-stop blocking. */
@Mod.EventBusSubscriber(modid = "cyletor")
public final class StandServer {
    /**
     * Global switch read by freeCast; while true no skill is put on cooldown, but cooldowns
     * already set still count down in playerTick.
     */
    public static boolean noCooldowns = false;

    /**
     * Only static members are used; the class is never instantiated.
     */
    private StandServer() {}

    /**
     * Handle a key edge: {@code keySlot == -1} toggles the Stand on press; skill keys start on the
     * press edge and release hold skills on the let-go edge.
     */
    public static void onKey(ServerPlayer p, int keySlot, boolean pressed) {
        StandData d = StandCapability.get(p);
        // Players without a Stand, or for whom p.m_5833_() is true, get no input at all.
        if (!d.hasStand() || p.m_5833_()) return;
        // A player frozen by a time stop loses every key edge; nothing is queued for after the
        // stop.
        if (TimeStopManager.isFrozen(p)) return;
        StandLogic logic = StandLogic.of(d.type);
        if (logic == null) return;
        // King Crimson's erasure locks out everything except toggling the Stand
        if (KingCrimsonLogic.isErasing(p) && keySlot != -1) return;

        if (keySlot == -1) {
            // The toggle waits until no action runs, so the key cannot dismiss mid-ability;
            // playerTick separately ends an action if the Stand is dismissed some other way.
            if (pressed && !d.isBusy()) {
                setSummoned(p, d, !d.summoned);
                StandCapability.sync(p);
            }
            return;
        }

        StandType.Skill skill = d.type.skill(keySlot);
        // Slots with no skill for this Stand type are ignored.
        if (skill == null) return;

        if (!pressed) {
            // A release only counts for the running slot, a hold skill, and while still held, so a
            // stray let-go from another key or after the action ended does nothing; the hold
            // skill's cooldown is set later in finish.
            if (d.action == keySlot && skill.hold() && d.holding) {
                logic.release(p, d, keySlot);
                finish(p, d, logic);
            }
            return;
        }
        if (d.isBusy()) return;
        // A slot still on cooldown blocks the press unless the Stand logic says this use ignores
        // it.
        if (d.cooldowns[keySlot] > 0 && !logic.ignoresCooldown(p, d, keySlot)) return;

        if (!d.summoned) setSummoned(p, d, true);   // first active use summons the Stand
        // If logic.start refuses, no action, hold flag or cooldown is set, though a Stand summoned
        // just above stays out.
        if (logic.start(p, d, keySlot)) {
            d.startAction(keySlot);
            d.holding = skill.hold();
            // Tap skills take their cooldown at start and hold skills at finish, so a tap skill's
            // cooldown already counts down while its action still runs.
            if (!skill.hold() && !freeCast(p, keySlot)) {
                d.setCooldown(keySlot, cooldownOf(d.type, keySlot));
            }
            StandCapability.sync(p);
        }
    }

    /** Cooldowns are skipped when disabled globally, or for an acceleration user on any slot but 5. */
    public static boolean freeCast(ServerPlayer p, int slot) {
        return noCooldowns || (slot != 5 && AccelerationManager.isUser(p));
    }

    /**
     * Returns ticks: the skill's own cooldown when zero or more; otherwise a config value in
     * seconds times 20 for the two The World types and Made in Heaven (a config of 5 gives 100
     * ticks); otherwise 0, as for a missing skill.
     */
    public static int cooldownOf(StandType type, int slot) {
        StandType.Skill s = type.skill(slot);
        if (s == null) return 0;
        if (s.cooldown() >= 0) return s.cooldown();
        if (type == StandType.THE_WORLD || type == StandType.THE_WORLD_AU) {
            return JojoConfig.TIME_STOP_COOLDOWN.get() * 20;
        }
        if (type == StandType.MADE_IN_HEAVEN) {
            return JojoConfig.ACCELERATION_COOLDOWN.get() * 20;
        }
        return 0;
    }

    /** Tear down everything a Stand owns when it is lost. */
    public static void strip(ServerPlayer p) {
        // Everything is torn down before setStand clears the type, since the King Crimson check
        // below reads d.type. The time stop is ended only if this player started it, matched by
        // entity id.
        StandData d = StandCapability.get(p);
        ServerLevel level = p.m_284548_();
        TimeStopManager.Instance ts = TimeStopManager.get(level);
        if (ts != null && ts.stopperId == p.m_19879_()) TimeStopManager.stop(level);
        if (AccelerationManager.isUser(p)) AccelerationManager.stop(level);
        if (d.type == StandType.KING_CRIMSON && d.ultTicks > 0) {
            // While King Crimson's ult is still running, the effect it uses is removed here.
            p.m_21195_(MobEffects.f_19609_);
        }
        EraseZones.end(p);
        BitesTheDust.cancel(p);
        KillerQueenLogic.forget(p);
        // Owned SheerHeartAttackEntity and ParallelCloneEntity instances are discarded only inside
        // the player's box grown by 128 blocks each way; ones farther off are not found by this
        // search.
        level.m_6443_(SheerHeartAttackEntity.class, p.m_20191_().m_82400_(128.0),
                s -> p.m_20148_().equals(s.getOwnerId())).forEach(Entity::m_146870_);
        level.m_6443_(ParallelCloneEntity.class, p.m_20191_().m_82400_(128.0),
                c -> p.m_20148_().equals(c.getOwnerId())).forEach(Entity::m_146870_);
        d.setStand(StandType.NONE);
        StandCapability.sync(p);
    }

    /** Summon or dismiss the Stand, with its sound and, on summon, menacing particles. */
    public static void setSummoned(ServerPlayer p, StandData d, boolean summon) {
        // A call that matches the current state returns early, so the sound and particles never
        // play twice.
        if (d.summoned == summon) return;
        d.summoned = summon;
        StandCombat.sound(p, summon ? (d.type == StandType.THE_WORLD || d.type == StandType.THE_WORLD_AU
                        ? ModSounds.TW_SUMMON.get()
                        : d.type == StandType.WONDER_OF_U ? ModSounds.WOU_SUMMON.get() : ModSounds.STAND_SUMMON.get())
                : ModSounds.STAND_DISMISS.get(), 1.0f, 1.0f);
        // Three particles spawn 1.4 blocks above the player's position, spread 0.8, 0.5, 0.8 with
        // speed 0.
        if (summon && p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.MENACING.get(), p.m_20185_(), p.m_20186_() + 1.4, p.m_20189_(),
                    3, 0.8, 0.5, 0.8, 0.0);
        }
    }

    /**
     * Shared by release and by duration expiry. logic.end runs before endAction so it can still
     * see d.action; hold skills take their cooldown here rather than at start.
     */
    private static void finish(ServerPlayer p, StandData d, StandLogic logic) {
        int slot = d.action;
        logic.end(p, d, slot);
        StandType.Skill skill = d.type.skill(slot);
        if (skill != null && skill.hold() && !freeCast(p, slot)) {
            d.setCooldown(slot, cooldownOf(d.type, slot));
        }
        d.endAction();
        StandCapability.sync(p);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // The START phase is skipped, so each manager advances once per server tick, independent
        // of player count, with TimeStopManager first.
        if (event.phase != TickEvent.Phase.END) return;
        TimeStopManager.tick(event.getServer());
        AccelerationManager.tick(event.getServer());
        D4CLogic.tickSponges(event.getServer());
        EraseZones.prune();
        Cutscenes.tick(event.getServer());
        BitesTheDust.tick(event.getServer());
        TheWorldAuLogic.tickGasoline(event.getServer());
        MandomRewind.tick(event.getServer());
        MandomLogic.tickMarks(event.getServer());
        WonderOfULogic.tickAll(event.getServer());
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Client-side players and the START phase are skipped.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        AccelerationManager.checkFlight(p);
        StandData d = StandCapability.get(p);
        if (!d.hasStand()) return;

        // Slots 0 to 6 count down before the frozen check, so a frozen player's cooldowns still
        // drain; a cooldown of 100 clears after 100 ticks.
        for (int i = 0; i < StandType.SLOTS; i++) {
            if (d.cooldowns[i] > 0) d.cooldowns[i]--;
        }
        StandLogic logic = StandLogic.of(d.type);
        if (logic == null) return;

        // a stopped world's occupants do not tick: an action started before the stop freezes mid-animation
        if (TimeStopManager.isFrozen(p)) return;

        // buffEnd fires on the tick the counter reaches 0; a value of 1 ends on the next tick, and
        // a value already 0 is left alone.
        if (d.buffTicks > 0 && --d.buffTicks == 0) {
            logic.buffEnd(p, d);
            StandCapability.sync(p);
        }
        // ultTick runs on every tick including the last, then ultEnd; with ultTicks 3, ultTick
        // runs three times and ultEnd once, on the third tick.
        if (d.ultTicks > 0) {
            logic.ultTick(p, d);
            if (--d.ultTicks == 0) {
                logic.ultEnd(p, d);
                StandCapability.sync(p);
            }
        }
        // passive runs on every unfrozen tick, summoned or not.
        logic.passive(p, d);

        if (d.action >= 0) {
            if (!d.summoned) {   // dismissing cancels any ability in progress
                d.endAction();
                StandCapability.sync(p);
                return;
            }
            // actionTick is raised before logic.tick, so the first tick seen is 1; with duration
            // 20, logic.tick sees ticks 1 to 20 and finish runs on the 20th. Hold skills end at
            // their duration even if still held, and a slot whose skill is missing ends at once.
            d.actionTick++;
            logic.tick(p, d, d.action, d.actionTick);
            StandType.Skill skill = d.type.skill(d.action);
            if (skill == null || d.actionTick >= skill.duration()) finish(p, d, logic);
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Joining resends the time-stop and acceleration state to this player.
        if (event.getEntity() instanceof ServerPlayer sp) {
            TimeStopManager.syncPlayer(sp);
            AccelerationManager.syncPlayer(sp);
        }
    }

    @SubscribeEvent
    public static void changedDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Same resend as on login, for the player in their new level.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Packets held in the old level's stop are stale here: a later flush would replay them.
            FrozenView.forget(sp.m_20148_());
            TimeStopManager.syncPlayer(sp);
            AccelerationManager.syncPlayer(sp);
        }
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppingEvent event) {
        // These managers keep static state, so it is cleared when the server stops and none of it
        // carries into the next world.
        TimeStopManager.clearAll();
        AccelerationManager.clearAll();
        EraseZones.clearServer();
        Cutscenes.clear();
        BitesTheDust.clear();
        KillerQueenLogic.clear();
        TheWorldAuLogic.clear();
        MandomRewind.clear();
        MandomLogic.clear();
        WonderOfULogic.clear();
    }

    // === damage cancellation and the time-stop pending-hit queue ===

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingAttackEvent event) {
        // Runs at HIGH priority so these cancels come before normal listeners. Checks run in order
        // and the first match cancels; damage with tag f_268738_ skips all of them, including the
        // frozen-target queue below.
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        DamageSource src = event.getSource();
        // damage carrying this tag is never canceled or deferred
        if (!src.m_269533_(DamageTypeTags.f_268738_)) {
            if (Cutscenes.isUser(target)
                    || BitesTheDust.rewinding(target)
                    || MandomRewind.rewinding(target)
                    || WonderOfULogic.protectedNow(target)) {
                event.setCanceled(true);
                return;
            }
            // Wonder of U may turn away an attack by a living attacker
            if (target instanceof ServerPlayer wu
                    && src.m_7639_() instanceof LivingEntity attacker
                    && WonderOfULogic.onAttacked(wu, attacker)) {
                event.setCanceled(true);
                return;
            }
            // attackers inside or frozen by an erase zone, and frozen direct sources, cannot hit
            if (EraseZones.anyServer && (src.m_7639_() != null
                    && (EraseZones.inside(src.m_7639_()) || EraseZones.frozen(src.m_7639_()))
                    || src.m_7640_() != null && EraseZones.frozen(src.m_7640_()))) {
                event.setCanceled(true);
                return;
            }
            // a player moving in stopped time cannot be hit by anything that does not move in it
            if (target instanceof net.minecraft.world.entity.player.Player tpl
                    && target.m_9236_() instanceof ServerLevel tsl
                    && TimeStopManager.isActive(tsl)
                    && TimeStopManager.movesInStoppedTime(tsl, tpl)
                    && (src.m_7639_() != null || src.m_7640_() != null)
                    && !TimeStopManager.movesInStoppedTime(tsl, src.m_7639_())) {
                event.setCanceled(true);
                return;
            }
            // a player erasing with King Crimson cannot hit anything
            if (src.m_7639_() instanceof ServerPlayer atk && KingCrimsonLogic.isErasing(atk)) {
                event.setCanceled(true);
                return;
            }
            // defensive Stands may intercept hits on their user
            if (target instanceof ServerPlayer tp && StandCapability.get(tp).hasStand()
                    && StandLogic.of(StandCapability.get(tp).type) instanceof DefensiveStand ds
                    && ds.intercept(tp, StandCapability.get(tp), src, event.getAmount())) {
                event.setCanceled(true);
                return;
            }
        }

        // A hit on a frozen target is always canceled. If the causing entity exists and is not
        // itself frozen, the hit is queued with its amount and a knockback vector; hits from
        // frozen or absent attackers are dropped.
        if (!TimeStopManager.isFrozen(target)) return;
        // The bypass tag is tested again because the earlier test guarded only the checks above.
        if (src.m_269533_(DamageTypeTags.f_268738_)) return;
        event.setCanceled(true);
        Entity attacker = src.m_7639_();
        if (attacker != null && !TimeStopManager.isFrozen(attacker) && target.m_9236_() instanceof ServerLevel sl) {
            // The position difference is normalized and scaled to length 0.4, then 0.15 is added
            // upward; for two entities level on the x axis this gives (±0.4, 0.15, 0).
            Vec3 knock = attacker.m_20182_().m_82505_(target.m_20182_()).m_82541_().m_82490_(0.4).m_82520_(0.0, 0.15, 0.0);
            TimeStopManager.addPending(sl, target, src, event.getAmount(), knock);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only Stand users are handled; this event follows the attack event, so hits canceled in
        // onAttack never arrive here.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        StandData d = StandCapability.get(p);
        if (!d.hasStand()) return;
        DamageSource src = event.getSource();
        // Made in Heaven's user ignores this damage type
        if (d.type == StandType.MADE_IN_HEAVEN && src.m_276093_(DamageTypes.f_268671_)) {
            event.setCanceled(true);
            return;
        }
        // sneaking with a summoned, idle Stand cuts damage coming from the front
        if (d.summoned && !d.isBusy() && p.m_6144_()
                && src.m_7270_() != null && !src.m_269533_(DamageTypeTags.f_268490_)) {
            Vec3 to = src.m_7270_().m_82546_(p.m_20182_()).m_82541_();
            // The unit direction to the source is dotted with p.m_20154_(); above 0.2 counts as in
            // front and the damage drops to 35 percent, so 10 becomes 3.5.
            if (to.m_82526_(p.m_20154_()) > 0.2) {
                event.setAmount(event.getAmount() * 0.35f);
                StandCombat.sound(p, ModSounds.STAND_GUARD.get(), 0.9f, 0.9f + p.m_217043_().m_188501_() * 0.2f);
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getEntity() instanceof ServerPlayer dead) {
            StandData dd = StandCapability.get(dead);
            // Only the summon flag and action are cleared here; the Stand type and cooldowns are
            // kept.
            if (dd.summoned) {   // a dead user's Stand is dismissed and its action ends
                dd.summoned = false;
                dd.endAction();
            }
            if (dead.m_9236_() instanceof ServerLevel sl) {
                TimeStopManager.Instance ts = TimeStopManager.get(sl);
                // As in strip, the time stop and acceleration end only if the dead player owns
                // them.
                if (ts != null && ts.stopperId == dead.m_19879_()) TimeStopManager.stop(sl);
                if (AccelerationManager.isUser(dead)) AccelerationManager.stop(sl);
            }
        }
        // Any kill by a Stand user, of any living entity, adds a soul while below
        // SOULS_FOR_HEAVEN; with a need of 3, the third kill sends the message once and later
        // kills add nothing.
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
            StandData d = StandCapability.get(killer);
            int need = JojoConfig.SOULS_FOR_HEAVEN.get();
            if (d.hasStand() && d.souls < need) {
                d.souls++;
                if (d.souls == need) {
                    killer.m_213846_(Component.m_237110_("message.cyletor.souls_complete", new Object[]{need})
                            .m_130940_(ChatFormatting.LIGHT_PURPLE));
                }
            }
        }
    }

    // === player input locks during time stop ===

    private static boolean frozen(net.minecraft.world.entity.player.Player p) {
        // Only server-side players count as frozen, so the client-side copy of each event passes
        // through.
        return !p.m_9236_().f_46443_ && TimeStopManager.isFrozen(p);
    }

    @SubscribeEvent
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Each handler below cancels one kind of player interaction while frozen, so a stopped
        // player cannot use, break or hit anything.
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void leftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void interactEntity(PlayerInteractEvent.EntityInteract event) {
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void attackEntity(AttackEntityEvent event) {
        // King Crimson's user cannot attack while the erasure is running
        if (frozen(event.getEntity())
                || event.getEntity() instanceof ServerPlayer sp && KingCrimsonLogic.isErasing(sp)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent event) {
        // The break event names its player through getPlayer rather than getEntity.
        if (frozen(event.getPlayer())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void useItem(LivingEntityUseItemEvent.Start event) {
        // Only players are checked; a frozen mob starting to use an item is not blocked here.
        if (event.getEntity() instanceof net.minecraft.world.entity.player.Player p && frozen(p)) {
            event.setCanceled(true);
        }
    }
}
