/*
 * Static gameplay hooks that read and change player state through StandData and coordinate with
 * StandManager and AbilityManager. A player's direct hits get hamon and anti-vampiric bonuses, and
 * vampires drain life from them. On each END-phase server tick the hamon flag is resynced, timed
 * effects are refreshed every 20 ticks, and vampires in open daylight burn. Clone copies data;
 * login, respawn and dimension change resync; logout, death and dimension change unsummon the
 * stand and clear ability state. A level tick occasionally spawns a roaming NPC near a player, and
 * a /jojo command tree edits the same StandData fields.
 */
package com.cyletor.events;

import com.cyletor.entity.JojoNpc;
import com.cyletor.entity.PillarManEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.AbilityManager;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandManager;
import com.cyletor.stand.StandType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

/** Common gameplay hooks: damage bonuses, hamon aura, player sync, commands. */
public final class CommonEvents {
    private CommonEvents() {}

    /**
     * Dust of colour 1.0, 0.85, 0.15 and size 1.1, shared by hit effects, hand sparks and the arc
     * between hands.
     */
    private static final DustParticleOptions GOLD = new DustParticleOptions(
            new Vector3f(1.0f, 0.85f, 0.15f), 1.1f);

    /**
     * True when m_6336_() is MobType.f_21641_, for any PillarManEntity, or for a player StandData
     * marks as vampire.
     */
    private static boolean isVampiric(LivingEntity entity) {
        return entity.m_6336_() == MobType.f_21641_
                || entity instanceof PillarManEntity
                || (entity instanceof Player player && StandData.isVampire(player));
    }

    /** Bonuses on a player's direct hits: hamon damage, extra damage to vampiric targets, vampire life drain. Ability damage is skipped. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only damage whose m_7639_() is a ServerPlayer is considered.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;

        // A hit counts as direct only when AbilityManager.abilityDamage is clear and m_7640_() is
        // the attacker itself.
        boolean isMainHand = !AbilityManager.abilityDamage && event.getSource().m_7640_() == attacker;
        if (!isMainHand) return;

        LivingEntity victim = event.getEntity();
        ServerLevel level = attacker.m_284548_();

        // Bonuses stack in order, and both may apply: a 5-damage hit with active hamon on a
        // vampiric target becomes 14 before the drain below reads it.
        if (StandData.hamonActive(attacker)) {
            event.setAmount(event.getAmount() + 3.0f);
            level.m_8767_(ParticleTypes.f_175830_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() / 2.0F, victim.m_20189_(),
                    12, 0.3, 0.4, 0.3, 0.25);
            level.m_8767_(GOLD, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() / 2.0F, victim.m_20189_(),
                    8, 0.3, 0.4, 0.3, 0.05);
        }
        if (StandData.hasHamon(attacker) && isVampiric(victim)) {
            event.setAmount(event.getAmount() + 6.0f);
            victim.m_20254_(5);
            level.m_5594_(null, victim.m_20183_(), ModSounds.HAMON_HIT.get(),
                    SoundSource.PLAYERS, 1.0f, 1.0f);
            level.m_8767_(ParticleTypes.f_175830_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() / 2.0F, victim.m_20189_(),
                    15, 0.4, 0.4, 0.4, 0.2);
        }
        // Only the MobType check excludes targets here, so unlike isVampiric a PillarManEntity or
        // vampire player still feeds the drain.
        if (StandData.isVampire(attacker) && victim.m_6336_() != MobType.f_21641_) {
            // Heals a quarter of the final amount, capped at 3: a 14 hit heals 3, an 8 hit heals
            // 2.
            attacker.m_5634_(Math.min(event.getAmount() * 0.25f, 3.0f));
            attacker.m_36324_().m_38707_(3, 0.6f);
            level.m_8767_(ParticleTypes.f_123798_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() / 2.0F, victim.m_20189_(),
                    5, 0.25, 0.3, 0.25, 0.1);
        }
    }

    /** Sparks at both of the player's hands, with an occasional arc between them. */
    private static void hamonSparks(ServerLevel level, Player player) {
        double yaw = Math.toRadians(player.m_146908_());
        // (fx, fz) is the forward vector and (rx, rz) its side vector; at angle 0 they are (0, 1)
        // and (-1, 0).
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = -Math.cos(yaw);
        double rz = -Math.sin(yaw);
        double[][] endpoints = new double[2][3];
        for (int side = 0; side < 2; side++) {
            int s = side == 0 ? -1 : 1;
            // Each hand sits 0.45 to one side (s = -1, then +1) and 0.35 forward, 1.0 above the
            // player's base height.
            endpoints[side][0] = player.m_20185_() + rx * 0.45 * s + fx * 0.35;
            endpoints[side][1] = player.m_20186_() + 1.0;
            endpoints[side][2] = player.m_20189_() + rz * 0.45 * s + fz * 0.35;
            level.m_8767_(ParticleTypes.f_175830_,
                    endpoints[side][0], endpoints[side][1], endpoints[side][2],
                    3, 0.12, 0.2, 0.12, 0.06);
            level.m_8767_(GOLD,
                    endpoints[side][0], endpoints[side][1], endpoints[side][2],
                    2, 0.1, 0.15, 0.1, 0.0);
        }
        // Every sixth tick, 9 points (t = 0, 0.125 … 1) from Mth.m_14139_ between the two hands
        // form the arc. Each coordinate is shifted by (m_188500_() - 0.5) × 0.2.
        if (player.f_19797_ % 6 == 0) {
            for (int i = 0; i <= 8; i++) {
                double t = i / 8.0;
                level.m_8767_(GOLD,
                        Mth.m_14139_(t, endpoints[0][0], endpoints[1][0]) + (level.f_46441_.m_188500_() - 0.5) * 0.2,
                        Mth.m_14139_(t, endpoints[0][1], endpoints[1][1]) + (level.f_46441_.m_188500_() - 0.5) * 0.2,
                        Mth.m_14139_(t, endpoints[0][2], endpoints[1][2]) + (level.f_46441_.m_188500_() - 0.5) * 0.2,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    /** Per-tick hamon aura, time-stop progress and vampire effects including sunburn. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles each player once per tick, on the server, at the END phase.
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) return;
        if (!(event.player instanceof ServerPlayer living)) return;
        ServerLevel level = living.m_284548_();

        // Hamon: sync the active flag, buffs and sparks while active.
        boolean active = StandData.hamonActive(living);
        // hamonActive is compared with the stored flag so the sync happens only on the tick the
        // state changes; switching off also sends msg.cyletor.hamon_off.
        if (active != StandData.hamonFlag(living)) {
            StandData.setHamonFlag(living, active);
            StandData.sync(living);
            if (!active) living.m_5661_(
                    Component.m_237115_("msg.cyletor.hamon_off"), true);
        }
        if (active) {
            // Effects last 60 ticks and are renewed every 20, so they overlap rather than lapse
            // while hamon stays active.
            if (living.f_19797_ % 20 == 0) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false, true));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false, true));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 60, 2, false, false, true));
            }
            if (living.f_19797_ % 2 == 0) {
                hamonSparks(level, living);
            }
        }

        // Everything below runs once every 20 ticks.
        if (living.f_19797_ % 20 != 0) return;

        StandType stand = StandData.getStand(living);
        // For a stand with positive timeStopTicks, StandData.addTimeStopSecond is called once per
        // 20-tick step.
        if (stand != null && stand.timeStopTicks > 0) StandData.addTimeStopSecond(living);

        if (StandData.isVampire(living)) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false, true));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false, true));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 0, false, false, true));
            // This effect lasts 260 ticks while the others last 60 or 80; all are renewed every 20
            // ticks.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, false, false, true));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 80, 4, false, false, true));
            living.m_36399_(1.0F);

            Level world = living.m_9236_();
            BlockPos pos = living.m_20183_();
            // Exposure needs m_46461_() true, m_46471_() false, m_45527_(pos) true and m_20070_()
            // false. m_20254_(4) then applies unless the head slot holds any item or m_7500_() is
            // true.
            boolean sunExposed = world.m_46461_() && !world.m_46471_()
                    && world.m_45527_(pos) && !living.m_20070_();
            boolean hasHelmet = !living.m_6844_(EquipmentSlot.HEAD).m_41619_();
            if (sunExposed && !hasHelmet && !living.m_7500_()) {
                living.m_20254_(4);
            }
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Copies StandData from the old player object to the new one.
        StandData.copy(event.getOriginal(), event.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login and respawn only resync; nothing is unsummoned.
        if (event.getEntity() instanceof ServerPlayer player) StandData.sync(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) StandData.sync(player);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dimension change is the one hook that both tears down and resyncs; logout and death
            // only tear down.
            StandManager.unsummon(player);
            AbilityManager.cleanup(player);
            StandData.sync(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StandManager.unsummon(player);
            AbilityManager.cleanup(player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StandManager.unsummon(player);
            AbilityManager.cleanup(player);
        }
    }

    /** Lets AbilityManager restore joining entities left in a stale ability state. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        AbilityManager.restoreIfStale(event.getEntity());
    }

    // ---- roaming NPC spawns --------------------------------

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // Only the level equal to Level.f_46428_ spawns NPCs.
        if (level.m_46472_() != Level.f_46428_) return;
        if (level.m_46467_() % 6000 != 0) return; // attempt every ~5 minutes

        // With a 40% roll per 6000-tick attempt, a spawn is tried on average once per 15000 ticks.
        if (level.f_46441_.m_188501_() < 0.40f) trySpawnNpc(level);
    }

    private static void trySpawnNpc(ServerLevel level) {
        List<ServerPlayer> players = level.m_6907_();
        if (players.isEmpty()) return;
        // The anchor player is chosen by m_188503_ over the player list; it gets the message and
        // sets the centre of the ring.
        ServerPlayer anchor = players.get(level.f_46441_.m_188503_(players.size()));

        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        double dist = 24 + level.f_46441_.m_188503_(24);
        int x = Mth.m_14107_(anchor.m_20185_() + Math.cos(angle) * dist);
        int z = Mth.m_14107_(anchor.m_20189_() + Math.sin(angle) * dist);
        // Stops unless m_46805_ holds for the column at height 64, before the heightmap is read.
        if (!level.m_46805_(new BlockPos(x, 64, z))) return;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, y, z);

        // The block below must pass m_280296_, and both the spawn block and the one below must
        // have fluid states passing m_76178_.
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) return;
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7495_()).m_76178_()) return;

        // skip if another NPC is already within 150 blocks
        if (!level.m_45976_(JojoNpc.class, new AABB(pos).m_82400_(150)).isEmpty()) return;

        // 65% merchant, 35% teacher.
        EntityType<JojoNpc> type = level.f_46441_.m_188501_() < 0.65f
                ? ModEntities.MERCHANT.get() : ModEntities.TEACHER.get();
        JojoNpc npc = type.m_20615_(level);
        // m_20615_ may yield null, in which case nothing spawns.
        if (npc == null) return;
        // Centres the NPC on the block (x + 0.5, z + 0.5) with a random rotation of 0 to 360.
        npc.m_7678_(x + 0.5, y, z + 0.5, level.f_46441_.m_188501_() * 360f, 0f);
        // Initialized as an EVENT spawn before being added with m_7967_.
        npc.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        level.m_7967_(npc);
        anchor.m_5661_(Component.m_237115_("msg.cyletor.npc_appeared"), true);
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // Suggestions hold every StandType id plus a final "none"; with three stand types the
        // array has four entries.
        String[] names = new String[StandType.values().length + 1];
        for (int i = 0; i < StandType.values().length; i++) names[i] = StandType.values()[i].id;
        names[names.length - 1] = "none";

        event.getDispatcher().register(Commands.m_82127_("jojo")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("stand").then(Commands.m_82129_("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(Arrays.asList(names), builder))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            String type = StringArgumentType.getString(ctx, "type");
                            StandManager.unsummon(player);
                            // Any word is accepted, not only suggested ones; whatever
                            // StandType.byId returns is stored, after the current stand is
                            // unsummoned.
                            StandData.setStand(player, StandType.byId(type));
                            StandData.sync(player);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Stand: " + type), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("hamon").then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            StandData.setHamon(player, BoolArgumentType.getBool(ctx, "enabled"));
                            StandData.sync(player);
                            return 1;
                        })))
                .then(Commands.m_82127_("vampire").then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            StandData.setVampire(player, BoolArgumentType.getBool(ctx, "enabled"));
                            StandData.sync(player);
                            return 1;
                        })))
                .then(Commands.m_82127_("timestop").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(5, 20))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            StandData.setTimeStopSeconds(player, IntegerArgumentType.getInteger(ctx, "seconds"));
                            return 1;
                        }))));
    }
}
