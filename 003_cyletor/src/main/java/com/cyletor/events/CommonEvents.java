/*
 * Handles server-side game events and commands for the stand, Hamon and vampire features. Direct
 * melee hits by a player get Hamon bonus damage and vampire healing. Each player tick keeps the
 * stored Hamon flag in step with the live state, refreshes timed effects every 20 ticks and checks
 * for sun burning. Login, respawn, clone, dimension change, logout and death keep StandData synced
 * and tear down summoned stands and abilities through StandManager and AbilityManager. Level ticks
 * now and then spawn a merchant or teacher NPC near a random player, and the commands settle a
 * genie's choice or let operators set a player's powers.
 */
package com.cyletor.events;

import com.cyletor.entity.JojoNpc;
import com.cyletor.entity.PillarManEntity;
import com.cyletor.entity.StrongZombie;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.AbilityManager;
import com.cyletor.stand.AnubisCurse;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

public final class CommonEvents {
    /**
     * Gold dust colour (red 1, green 0.85, blue 0.15) at size 1.1, shared by the Hamon hit
     * particles and the hand sparks.
     */
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1f, 0.85f, 0.15f), 1.1f);

    private CommonEvents() {}

    /** Things a Hamon user can hurt for bonus damage. */
    private static boolean isVampiric(LivingEntity target) {
        // True in three cases: the target's mob type equals this constant, it is a
        // PillarManEntity, or it is a player flagged as a vampire; onHurt reuses the same constant
        // to keep vampires from draining such targets.
        return target.m_6336_() == MobType.f_21641_
                || target instanceof PillarManEntity
                || (target instanceof Player pl && StandData.isVampire(pl));
    }

    // ------------------------------------------------------- combat

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        // Only hits whose causing entity is a server player are handled; damage from any other
        // source passes through unchanged.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p)) return;
        // Damage dealt while AbilityManager.abilityDamage is set gets no bonus, and the direct
        // entity must be the player itself, so hits through another entity (such as a projectile)
        // are skipped.
        if (AbilityManager.abilityDamage || e.getSource().m_7640_() != p) return;
        LivingEntity target = e.getEntity();
        ServerLevel sl = p.m_284548_();

        // The bonuses stack in order: a 5 damage hit becomes 8 with Hamon active, then 14 if the
        // target is also vampiric.
        if (StandData.hamonActive(p)) {
            e.setAmount(e.getAmount() + 3f);
            sl.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2, target.m_20189_(),
                    12, 0.3, 0.4, 0.3, 0.25);
            sl.m_8767_(GOLD, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2, target.m_20189_(),
                    8, 0.3, 0.4, 0.3, 0.05);
        }
        if (StandData.hasHamon(p) && isVampiric(target)) {
            e.setAmount(e.getAmount() + 6f);
            // Uses the same call as sunlight burning in onPlayerTick, here with 5 instead of 4.
            target.m_20254_(5);
            sl.m_5594_(null, target.m_20183_(), ModSounds.HAMON_HIT.get(),
                    SoundSource.PLAYERS, 1f, 1f);
            sl.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2,
                    target.m_20189_(), 15, 0.4, 0.4, 0.4, 0.2);
        }
        // Runs after the Hamon bonuses, so the heal uses the raised amount: 0.25 of it, capped at
        // 3, so 8 damage heals 2 and 20 damage heals 3.
        if (StandData.isVampire(p) && target.m_6336_() != MobType.f_21641_) {
            // life drain
            p.m_5634_(Math.min(e.getAmount() * 0.25f, 3f));
            p.m_36324_().m_38707_(3, 0.6f);
            sl.m_8767_(ParticleTypes.f_123798_, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2,
                    target.m_20189_(), 5, 0.25, 0.3, 0.25, 0.1);
        }
    }

    /** Sparks in both hands and, every few ticks, an arc between them. */
    private static void hamonSparks(ServerLevel sl, Player p) {
        // Horizontal facing is (-sin yaw, cos yaw) and the right-hand vector is that turned a
        // quarter turn; both are unit length, so the offsets below are in blocks.
        double yaw = Math.toRadians(p.m_146908_());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);   // facing (horizontal)
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);  // right
        double[][] hands = new double[2][3];
        // Hand i=0 is placed 0.45 to the left and i=1 0.45 to the right, each 0.35 forward and 1.0
        // above the feet.
        for (int i = 0; i < 2; i++) {
            int side = i == 0 ? -1 : 1;
            hands[i][0] = p.m_20185_() + rx * 0.45 * side + fx * 0.35;
            hands[i][1] = p.m_20186_() + 1.0;
            hands[i][2] = p.m_20189_() + rz * 0.45 * side + fz * 0.35;
            sl.m_8767_(ParticleTypes.f_175830_, hands[i][0], hands[i][1], hands[i][2], 3, 0.12, 0.2, 0.12, 0.06);
            sl.m_8767_(GOLD, hands[i][0], hands[i][1], hands[i][2], 2, 0.1, 0.15, 0.1, 0);
        }
        // Only called on even ticks, so this arc shows on every third call, once per 6 ticks.
        if (p.f_19797_ % 6 == 0) {
            // Nine points at t = 0, 0.125 … 1 interpolate from one hand to the other, each axis
            // jittered by up to ±0.1 so the arc looks crackly.
            for (int k = 0; k <= 8; k++) {
                double t = k / 8.0;
                sl.m_8767_(GOLD, Mth.m_14139_(t, hands[0][0], hands[1][0]) + (sl.f_46441_.m_188500_() - 0.5) * 0.2,
                        Mth.m_14139_(t, hands[0][1], hands[1][1]) + (sl.f_46441_.m_188500_() - 0.5) * 0.2,
                        Mth.m_14139_(t, hands[0][2], hands[1][2]) + (sl.f_46441_.m_188500_() - 0.5) * 0.2,
                        1, 0, 0, 0, 0);
            }
        }
    }

    // ------------------------------------------------------- ticking

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick, in the END phase and on the server side only.
        if (e.phase != TickEvent.Phase.END || e.side.isClient()) return;
        if (!(e.player instanceof ServerPlayer p)) return;
        ServerLevel sl = p.m_284548_();

        boolean active = StandData.hamonActive(p);
        // The stored flag changes only when the live Hamon state differs from it, so the client
        // sync is sent on transitions rather than every tick; the chat notice is shown only when
        // Hamon turns off.
        if (active != StandData.hamonFlag(p)) {
            StandData.setHamonFlag(p, active);
            StandData.sync(p);
            if (!active) {
                p.m_5661_(Component.m_237115_("msg.cyletor.hamon_off"), true);
            }
        }

        if (active) {
            // Effects last 60 ticks and are reapplied every 20, so they never lapse while Hamon
            // stays active.
            if (p.f_19797_ % 20 == 0) {
                p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false, true));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false, true));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 60, 2, false, false, true));
            }
            if (p.f_19797_ % 2 == 0) hamonSparks(sl, p);
        }

        // Everything below runs once per 20 ticks of the player's tick counter.
        if (p.f_19797_ % 20 != 0) return;

        StandType st = StandData.getStand(p);
        // Stands that can stop time earn one time-stop second per 20-tick pass.
        if (st != null && st.timeStopTicks > 0) StandData.addTimeStopSecond(p);

        if (st == StandType.TENORE_SAX) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 0, false, false, false));
        }

        if (StandData.isVampire(p)) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 0, false, false, true));
            // This one lasts 260 ticks, far past the 20-tick refresh, unlike the 60 to 80 tick
            // effects around it.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 80, 4, false, false, true));
            p.m_36399_(1f);
            // vampires burn in open sunlight unless wearing a helmet
            BlockPos pos = p.m_20183_();
            // Sunlight needs all four checks to pass; then a missing helmet plus a false result
            // from the player check on the next line sets the player burning for 4.
            boolean sun = sl.m_46461_() && !sl.m_46471_() && sl.m_45527_(pos) && !p.m_20070_();
            boolean helmet = !p.m_6844_(EquipmentSlot.HEAD).m_41619_();
            if (sun && !helmet && !p.m_7500_()) p.m_20254_(4);
        }
    }

    // ------------------------------------------------------- lifecycle

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        // Copies stand data from the old player object to the new one when a player entity is
        // recreated.
        StandData.copy(e.getOriginal(), e.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // On login the client gets the current stand data, and AbilityManager.rescueFromDream
        // handles the player's state.
        if (e.getEntity() instanceof ServerPlayer sp) {
            StandData.sync(sp);
            AbilityManager.rescueFromDream(sp);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) StandData.sync(sp);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        // On a dimension change the stand is unsummoned and abilities cleaned up before the sync,
        // so the client receives the state after teardown.
        if (e.getEntity() instanceof ServerPlayer sp) {
            StandManager.unsummon(sp);
            AbilityManager.cleanup(sp);
            StandData.sync(sp);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // Same teardown as a dimension change, with no sync because the player is leaving.
            StandManager.unsummon(sp);
            AbilityManager.cleanup(sp);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        // Only player deaths trigger teardown; other living deaths are ignored here.
        if (e.getEntity() instanceof ServerPlayer sp) {
            StandManager.unsummon(sp);
            AbilityManager.cleanup(sp);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent e) {
        // Every entity that joins a level goes to AbilityManager.restoreIfStale, not just players.
        AbilityManager.restoreIfStale(e.getEntity());
    }

    // ------------------------------------------------------- genie + timers

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent e) {
        // Limited to the END phase of server levels whose dimension key matches one constant; when
        // game time is a multiple of 6000, a 40% roll decides whether to try a spawn.
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46428_) return;
        if (level.m_46467_() % 6000 != 0) return;  // ~ every 5 min
        if (level.f_46441_.m_188501_() < 0.4f) trySpawnNpc(level);
    }

    private static void trySpawnNpc(ServerLevel level) {
        // Picks one random player of the level and a point 24 to 47 blocks away in a random
        // direction, since nextInt(24) yields 0 to 23.
        List<ServerPlayer> players = level.m_6907_();
        if (players.isEmpty()) return;
        ServerPlayer p = players.get(level.f_46441_.m_188503_(players.size()));
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        double dist = 24 + level.f_46441_.m_188503_(24);
        int x = Mth.m_14107_(p.m_20185_() + Math.cos(angle) * dist);
        int z = Mth.m_14107_(p.m_20189_() + Math.sin(angle) * dist);
        // Gives up quietly if the check at height 64 for this column fails, or, after the
        // heightmap lookup, if the block below fails its check or either position holds a
        // non-empty fluid state.
        if (!level.m_46805_(new BlockPos(x, 64, z))) return;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) return;
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7495_()).m_76178_()) return;
        // No spawn if any JojoNpc is already within 150 blocks of the spot, which keeps NPCs
        // spread out.
        if (!level.m_45976_(JojoNpc.class, new AABB(pos).m_82400_(150)).isEmpty()) return;

        // A roll below 0.65 gives a merchant (65%); anything else gives a teacher.
        EntityType<JojoNpc> type = level.f_46441_.m_188501_() < 0.65f
                ? ModEntities.MERCHANT.get() : ModEntities.TEACHER.get();
        JojoNpc npc = type.m_20615_(level);
        if (npc == null) return;
        // Centred on the block, with a random yaw.
        npc.m_7678_(x + 0.5, y, z + 0.5, level.f_46441_.m_188501_() * 360, 0);
        npc.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        level.m_7967_(npc);
        p.m_5661_(Component.m_237115_("msg.cyletor.npc_appeared"), true);
    }

    /**
     * Returns the command result: 0 when no genie (a JojoNpc with role GENIE) is within 8 blocks
     * of the player's box, otherwise 1; only the first genie found is acted on.
     */
    private static int genieChoice(ServerPlayer p, boolean revive) {
        ServerLevel level = p.m_284548_();
        List<JojoNpc> genies = level.m_6443_(JojoNpc.class, p.m_20191_().m_82400_(8),
                g -> g.role == JojoNpc.Role.GENIE);
        if (genies.isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.genie_gone"), true);
            return 0;
        }
        genies.get(0).m_146870_();
        if (revive) {
            // Two StrongZombies appear on opposite sides, at offsets (+2.5, +0.5) and (-2.5,
            // -0.5), each given the player before being added; a null from creation skips that
            // zombie.
            for (int i = 0; i < 2; i++) {
                StrongZombie z = ModEntities.STRONG_ZOMBIE.get().m_20615_(level);
                if (z != null) {
                    z.m_7678_(p.m_20185_() + (i == 0 ? 2.5 : -2.5), p.m_20186_(),
                            p.m_20189_() + (i == 0 ? 0.5 : -0.5), level.f_46441_.m_188501_() * 360, 0);
                    z.m_6710_(p);
                    z.m_21530_();
                    level.m_7967_(z);
                    level.m_8767_(ParticleTypes.f_123746_, z.m_20185_(), z.m_20186_() + 1, z.m_20189_(),
                            25, 0.4, 0.8, 0.4, 0.05);
                }
            }
            p.m_213846_(Component.m_237115_("msg.cyletor.genie_revived"));
        } else {
            ItemStack gold = new ItemStack(Items.f_42417_, 32);
            // Thirty-two of the item are given; if the inventory add returns false, the second
            // call handles the stack instead.
            if (!p.m_150109_().m_36054_(gold)) p.m_36176_(gold, false);
            p.m_213846_(Component.m_237115_("msg.cyletor.genie_rich"));
        }
        return 1;
    }

    // ------------------------------------------------------- commands

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent e) {
        // the genie's choice command
        e.getDispatcher().register(Commands.m_82127_("jojochoice")
                .then(Commands.m_82127_("revive")
                        .executes(ctx -> genieChoice(ctx.getSource().m_81375_(), true)))
                .then(Commands.m_82127_("wealth")
                        .executes(ctx -> genieChoice(ctx.getSource().m_81375_(), false))));

        // Builds the suggestion list from every StandType id plus "none" in the last slot; the
        // argument still accepts any word, which goes straight to StandType.byId.
        String[] ids = new String[StandType.values().length + 1];
        for (int i = 0; i < StandType.values().length; i++) ids[i] = StandType.values()[i].id;
        ids[ids.length - 1] = "none";
        // Requires permission level 2, while jojochoice above needs none; each subcommand acts on
        // the player running it.
        e.getDispatcher().register(Commands.m_82127_("jojo").requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("stand")
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(Arrays.asList(ids), b))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    String id = StringArgumentType.getString(ctx, "type");
                                    // The current stand is unsummoned before the type changes,
                                    // then the new data is synced to the client.
                                    StandManager.unsummon(p);
                                    StandData.setStand(p, StandType.byId(id));
                                    StandData.sync(p);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Stand: " + id), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("hamon")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    StandData.setHamon(p, BoolArgumentType.getBool(ctx, "enabled"));
                                    StandData.sync(p);
                                    return 1;
                                })))
                .then(Commands.m_82127_("vampire")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    StandData.setVampire(p, BoolArgumentType.getBool(ctx, "enabled"));
                                    StandData.sync(p);
                                    return 1;
                                })))
                .then(Commands.m_82127_("anubis")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    AnubisCurse.setPossessed(p, BoolArgumentType.getBool(ctx, "enabled"));
                                    return 1;
                                })))
                .then(Commands.m_82127_("timestop")
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(5, 20))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    StandData.setTimeStopSeconds(p, IntegerArgumentType.getInteger(ctx, "seconds"));
                                    return 1;
                                }))));
    }
}
