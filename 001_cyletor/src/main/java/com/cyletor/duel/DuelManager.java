/*
 * Runs one-on-one duels on the server, from the chat request through stand selection, timed rounds
 * in a built arena, and teardown. A challenge is stored per target in REQUESTS until it is
 * accepted, declined or expired by the tick counter. Accepting creates a Duel in SELECTING and
 * opens the pick menu on both clients. Once both picks arrive, begin snapshots both players,
 * builds the arena and starts round 1. The server tick then drives COUNTDOWN, FIGHT and ROUND_END,
 * the damage and attack handlers turn lethal hits into round losses and block outside hits, and
 * every exit path goes through finish, which restores the snapshots and removes the arena.
 */
package com.cyletor.duel;

import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CDuelMenu;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandServer;
import com.cyletor.stand.StandType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * 1v1 duels. A request is accepted, both players pick a stand, and the rounds are fought in a
 * temporary arena the server builds above the challenger. A round is lost by a lethal hit or by
 * falling well below the floor; first to {@value #WINS_NEEDED} wins. Each player's state is
 * snapshotted before the duel and restored afterwards.
 */
@Mod.EventBusSubscriber(modid = "cyletor")
public final class DuelManager {

    /**
     * Rounds a player must win to take the duel; with 3, the longest duel is 5 rounds, ending 3-2.
     */
    public static final int WINS_NEEDED = 3;

    /**
     * Lifetime of a pending challenge in server ticks: 20 * 60 = 1200, one minute at 20 ticks per
     * second.
     */
    private static final int REQUEST_TICKS = 20 * 60;
    /**
     * Half-width of the fighting floor; buildArena loops from -16 to 16, so the arena is 33 by 33
     * blocks including the one-block outer ring.
     */
    private static final int ARENA_R = 15;
    /**
     * Height of the top layer above the floor; layers 0 to 9 are placed, and layer 9 always gets
     * the roof block.
     */
    private static final int WALL_H = 9;

    /**
     * Pending challenge: the challenger's id and the value of now after which it lapses.
     */
    private record Request(UUID from, int expires) {}

    /**
     * Snapshot taken in begin and applied by restore when the duel ends, so the stand, mode,
     * health and position changes made for the duel do not stick.
     */
    private record Saved(ResourceKey<Level> dim, Vec3 pos, float yaw, float pitch, GameType mode,
                         CompoundTag stand, float health, int food) {
        /**
         * Reads each component in the order of the record's fields.
         */
        static Saved of(ServerPlayer p) {
            return new Saved(p.m_9236_().m_46472_(), p.m_20182_(), p.m_146908_(), p.m_146909_(),
                    p.f_8941_.m_9290_(), StandCapability.get(p).save(),
                    p.m_21223_(), p.m_36324_().m_38702_());
        }
    }

    /**
     * SELECTING lasts until both picks arrive; then COUNTDOWN, FIGHT and ROUND_END cycle each
     * round; OVER is set by finish once the duel is dropped.
     */
    private enum Phase { SELECTING, COUNTDOWN, FIGHT, ROUND_END, OVER }

    /**
     * State of one duel; a is always the challenger and b the player who accepted.
     */
    private static final class Duel {
        final UUID a, b;
        StandType pickA, pickB;
        Phase phase = Phase.SELECTING;
        /**
         * Ticks left in COUNTDOWN (starts at 70) or ROUND_END (starts at 50).
         */
        int timer;
        int winsA, winsB, round;
        ServerLevel level;
        BlockPos center;
        /**
         * Empty during SELECTING and filled by begin, so finish and restore can tell a duel that
         * never started from one in progress.
         */
        final Map<UUID, Saved> saved = new HashMap<>();
        /**
         * Original state of every changed block, kept in insertion order so removeArena can undo
         * placements newest first.
         */
        final Map<BlockPos, BlockState> arenaBlocks = new LinkedHashMap<>();

        Duel(UUID a, UUID b) {
            this.a = a;
            this.b = b;
        }

        boolean has(UUID u) { return a.equals(u) || b.equals(u); }

        /**
         * Assumes u is one of the two duelists; any other id yields a.
         */
        UUID other(UUID u) { return u.equals(a) ? b : a; }
    }

    /**
     * Keyed by the challenged player, so a target holds at most one request and a newer challenge
     * replaces an older one.
     */
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();

    /**
     * Active duels; a player is in at most one, since challenge and accept both refuse anyone
     * already listed.
     */
    private static final List<Duel> DUELS = new ArrayList<>();

    /**
     * Incremented once per server tick end; it is the clock for request expiry and for the
     * once-a-second score bar.
     */
    private static int now;

    /**
     * Registers /duel accept, /duel decline, /duel leave and /duel <player>; the sender of each
     * must be a player.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        d.register(Commands.m_82127_("duel")
                .then(Commands.m_82127_("accept").executes(c -> accept(c.getSource().m_81375_())))
                .then(Commands.m_82127_("decline").executes(c -> decline(c.getSource().m_81375_())))
                .then(Commands.m_82127_("leave").executes(c -> leave(c.getSource().m_81375_())))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(DuelManager::challenge)));
    }

    private static int challenge(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer from = c.getSource().m_81375_();
        ServerPlayer to = EntityArgument.m_91474_(c, "player");
        // Compared by reference rather than by id.
        if (to == from) {
            from.m_213846_(Component.m_237115_("duel.cyletor.self").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // Either side being in any duel, even one still selecting, blocks a new challenge.
        if (duelOf(from.m_20148_()) != null || duelOf(to.m_20148_()) != null) {
            from.m_213846_(Component.m_237115_("duel.cyletor.busy").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // Example: a challenge sent at now = 500 gets expires = 1700 and survives until the tick
        // where now reaches 1701.
        REQUESTS.put(to.m_20148_(), new Request(from.m_20148_(), now + REQUEST_TICKS));
        from.m_213846_(Component.m_237110_("duel.cyletor.sent", to.m_5446_()).m_130940_(ChatFormatting.GOLD));
        // Clickable buttons that run the same accept and decline commands the target could type.
        MutableComponent accept = Component.m_237115_("duel.cyletor.button_accept")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GREEN).m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duel accept"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("/duel accept"))));
        MutableComponent decline = Component.m_237115_("duel.cyletor.button_decline")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.RED).m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duel decline"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("/duel decline"))));
        to.m_213846_(Component.m_237110_("duel.cyletor.received", from.m_5446_()).m_130940_(ChatFormatting.GOLD));
        to.m_213846_(Component.m_237119_().m_7220_(accept).m_7220_(Component.m_237113_("   ")).m_7220_(decline));
        to.m_6330_(SoundEvents.f_12210_.get(), SoundSource.PLAYERS, 1f, 1.2f);
        return 1;
    }

    private static int accept(ServerPlayer to) {
        // The request is removed before validation, so a failed accept also consumes it.
        Request r = REQUESTS.remove(to.m_20148_());
        ServerPlayer from = r == null ? null : to.f_8924_.m_6846_().m_11259_(r.from());
        // The expiry check also covers a request that lapsed within the current tick before the
        // tick handler purged it.
        if (from == null || r.expires() < now) {
            to.m_213846_(Component.m_237115_("duel.cyletor.no_request").m_130940_(ChatFormatting.RED));
            return 0;
        }
        if (duelOf(from.m_20148_()) != null || duelOf(to.m_20148_()) != null) {
            to.m_213846_(Component.m_237115_("duel.cyletor.busy").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // The challenger becomes side a, so the arena is later placed above the challenger.
        Duel d = new Duel(from.m_20148_(), to.m_20148_());
        DUELS.add(d);
        // both players pick their stand through the menu
        for (ServerPlayer p : List.of(from, to)) {
            ServerPlayer o = p == from ? to : from;
            p.m_213846_(Component.m_237115_("duel.cyletor.choose").m_130940_(ChatFormatting.GOLD));
            // The menu packet carries the opponent's name, so each client sees who it is picking
            // against.
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    new S2CDuelMenu(true, o.m_36316_().getName()));
        }
        return 1;
    }

    private static int decline(ServerPlayer to) {
        Request r = REQUESTS.remove(to.m_20148_());
        // With nothing pending for this player, it returns 0 and sends no message.
        if (r == null) return 0;
        ServerPlayer from = to.f_8924_.m_6846_().m_11259_(r.from());
        if (from != null) from.m_213846_(Component.m_237110_("duel.cyletor.declined", to.m_5446_())
                .m_130940_(ChatFormatting.RED));
        to.m_213846_(Component.m_237115_("duel.cyletor.you_declined").m_130940_(ChatFormatting.GRAY));
        return 1;
    }

    private static int leave(ServerPlayer p) {
        Duel d = duelOf(p.m_20148_());
        if (d == null) return 0;
        // The opponent may be offline, in which case o is null.
        ServerPlayer o = p.f_8924_.m_6846_().m_11259_(d.other(p.m_20148_()));
        // The leaver is passed as loser and the opponent as winner. During SELECTING nothing is
        // saved or built, so finish only closes the menus: no titles, no restore, and no
        // announcement because saved holds fewer than 2 entries.
        finish(p.f_8924_, d, o, p);
        return 1;
    }

    // ---- selection ----------------------------------------------------------------

    public static void pick(ServerPlayer p, int ordinal) {
        // Picks outside SELECTING are ignored, so a duelist cannot change stand once the rounds
        // begin.
        Duel d = duelOf(p.m_20148_());
        if (d == null || d.phase != Phase.SELECTING) return;
        ServerPlayer o = p.f_8924_.m_6846_().m_11259_(d.other(p.m_20148_()));
        StandType t = StandType.byOrdinal(ordinal);
        // A negative ordinal or NONE is a cancel: the duel is dropped, and only the opponent gets
        // its menu closed and a message.
        if (ordinal < 0 || t == StandType.NONE) {
            DUELS.remove(d);
            if (o != null) {
                JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> o), new S2CDuelMenu(false, ""));
                o.m_213846_(Component.m_237110_("duel.cyletor.cancelled", p.m_5446_())
                        .m_130940_(ChatFormatting.RED));
            }
            return;
        }
        // A second pick from the same player overwrites the first while still SELECTING.
        if (p.m_20148_().equals(d.a)) d.pickA = t; else d.pickB = t;
        p.m_213846_(Component.m_237110_("duel.cyletor.picked", t.displayName()).m_130940_(ChatFormatting.YELLOW));
        if (o != null) {
            o.m_213846_(Component.m_237110_("duel.cyletor.opponent_ready", p.m_5446_())
                    .m_130940_(ChatFormatting.YELLOW));
        }
        // The second pick starts the duel, but only if the opponent is online; otherwise the duel
        // stays in SELECTING.
        if (d.pickA != null && d.pickB != null && o != null) begin(p.f_8924_, d);
    }

    // ---- the arena ----------------------------------------------------------------

    private static void begin(MinecraftServer server, Duel d) {
        // Both players are resolved again from their ids; if either left after picking, the duel
        // is dropped without saving anything.
        ServerPlayer a = server.m_6846_().m_11259_(d.a);
        ServerPlayer b = server.m_6846_().m_11259_(d.b);
        if (a == null || b == null) {
            DUELS.remove(d);
            return;
        }
        // Snapshots are taken before any stand, mode or position change, so restore returns the
        // pre-duel state.
        d.saved.put(d.a, Saved.of(a));
        d.saved.put(d.b, Saved.of(b));
        d.level = a.m_284548_();
        // Example: a heightmap value of 70 gives max(110, 160) = 160, so the floor sits at y 159;
        // if m_151558_ minus 13 is lower, that value wins instead, keeping the top layer plus 4
        // blocks of margin under it.
        int y = Math.min(d.level.m_151558_() - WALL_H - 4,
                Math.max(d.level.m_6924_(Heightmap.Types.MOTION_BLOCKING, a.m_146903_(), a.m_146907_()) + 40, 160));
        d.center = new BlockPos(a.m_146903_(), y, a.m_146907_());
        buildArena(d);
        for (ServerPlayer p : List.of(a, b)) {
            StandData sd = StandCapability.get(p);
            // Each player gets the stand they picked, already summoned, and is put into survival
            // mode for the fight.
            sd.setStand(p == a ? d.pickA : d.pickB);
            sd.summoned = true;
            StandCapability.sync(p);
            p.m_143403_(GameType.SURVIVAL);
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new S2CDuelMenu(false, ""));
        }
        // nextRound increments this to 1 before showing it.
        d.round = 0;
        nextRound(d, a, b);
    }

    private static void buildArena(Duel d) {
        BlockPos c = d.center;
        for (int x = -ARENA_R - 1; x <= ARENA_R + 1; x++) for (int z = -ARENA_R - 1; z <= ARENA_R + 1; z++) {
            // Chebyshev distance from the centre: 16 is the outer ring, 15 and below is the floor.
            int ring = Math.max(Math.abs(x), Math.abs(z));
            // The outer ring uses one block. Inside, the two axes and the ring at distance ARENA_R
            // / 2 = 7 (integer division) use a second block, and the rest alternate between two
            // blocks as a checkerboard by the parity of x + z.
            BlockState floor = ring > ARENA_R ? Blocks.f_50706_.m_49966_()
                    : (x == 0 || z == 0 || ring == ARENA_R / 2)
                    ? Blocks.f_50737_.m_49966_()
                    : (((x + z) & 1) == 0 ? Blocks.f_50735_.m_49966_() : Blocks.f_50734_.m_49966_());
            place(d, c.m_7918_(x, -1, z), floor);
            for (int h = 0; h <= WALL_H; h++) {
                // On the outer ring the bottom layer and the layers above use different blocks,
                // forming the wall; inside, every layer below the top gets the same third state,
                // clearing the fighting space.
                BlockState st = ring > ARENA_R
                        ? (h == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50375_.m_49966_())
                        : Blocks.f_50016_.m_49966_();
                // The top layer over the whole 33 by 33 square uses the wall block, so the arena
                // is closed above.
                if (h == WALL_H) st = Blocks.f_50375_.m_49966_();
                place(d, c.m_7918_(x, h, z), st);
            }
        }
    }

    private static void place(Duel d, BlockPos pos, BlockState st) {
        BlockState old = d.level.m_8055_(pos);
        // Such a position is neither changed nor recorded, so removeArena never touches it.
        if (old.m_155947_()) return; // block entities stay put
        // A position already held by another duel's arena stays with that arena.
        for (Duel o : DUELS) if (o != d && o.level == d.level && o.arenaBlocks.containsKey(pos.m_7949_())) return;
        // putIfAbsent keeps the state from the first placement, so placing the same position twice
        // still restores the pre-duel block.
        d.arenaBlocks.putIfAbsent(pos.m_7949_(), old);
        d.level.m_7731_(pos, st, 2);
    }

    private static void removeArena(Duel d) {
        // Only begin sets level, so a duel that never left SELECTING has nothing to undo.
        if (d.level == null) return;
        var list = new ArrayList<>(d.arenaBlocks.entrySet());
        // Walks the entries backwards, restoring the latest placements first.
        for (int i = list.size() - 1; i >= 0; i--) d.level.m_7731_(list.get(i).getKey(), list.get(i).getValue(), 2);
        d.arenaBlocks.clear();
    }

    // ---- rounds -------------------------------------------------------------------

    private static void nextRound(Duel d, ServerPlayer a, ServerPlayer b) {
        // Resets the round state; a and b must be online, which tick checks before calling.
        d.round++;
        d.phase = Phase.COUNTDOWN;
        // 70 ticks: titles at 60, 40 and 20 and the fight at 0, about 3.5 seconds in all.
        d.timer = 70;
        Vec3 c = Vec3.m_82539_(d.center);
        // Spawn points sit ARENA_R - 6 = 9 blocks either side of the centre on the x axis, with
        // opposite yaws (-90 and 90) so the players face each other.
        place(a, c.m_82520_(-ARENA_R + 6, 0, 0), -90f);
        place(b, c.m_82520_(ARENA_R - 6, 0, 0), 90f);
        for (ServerPlayer p : List.of(a, b)) {
            // Both players start every round with health set to the value of m_21233_ and with
            // reset food values, so a round does not carry damage over.
            p.m_21153_(p.m_21233_());
            p.m_36324_().m_38705_(20);
            p.m_36324_().m_38717_(10f);
            p.m_21219_();
            p.m_20095_();
            StandData sd = StandCapability.get(p);
            // Stand cooldowns, the current action, and the ult and buff timers are cleared, so
            // nothing carries into the next round.
            sd.resetCooldowns();
            sd.endAction();
            sd.ultTicks = 0;
            sd.buffTicks = 0;
            sd.summoned = true;
            StandCapability.sync(p);
            // The subtitle shows the score before this round, with the challenger on the left.
            title(p, Component.m_237110_("duel.cyletor.round", d.round)
                            .m_130944_(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.BOLD}),
                    Component.m_237113_(name(a) + "  " + d.winsA + "  -  " + d.winsB + "  " + name(b))
                            .m_130940_(ChatFormatting.WHITE));
        }
    }

    private static void place(ServerPlayer p, Vec3 at, float yaw) {
        // Moves the player into the duel's arena level (or their own level when no arena level is
        // known) only when m_9236_ and that level are non-null; velocity and f_19789_ are zeroed
        // either way.
        Duel d = duelOf(p.m_20148_());
        ServerLevel lvl = d != null && d.level != null ? d.level : p.m_284548_();
        if (p.m_9236_() != null && lvl != null) {
            p.m_8999_(lvl, at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        }
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0;
    }

    private static String name(ServerPlayer p) {
        return p.m_36316_().getName();
    }

    private static void title(ServerPlayer p, Component title, Component sub) {
        // The timing packet goes first, so the subtitle and title that follow use 4, 30 and 8
        // ticks.
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 30, 8));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Only the END phase counts, so now advances exactly once per server tick.
        if (e.phase != TickEvent.Phase.END) return;
        now++;
        // Purges expired requests; with expires = now + 1200 at creation, removal happens 1201
        // ticks later.
        REQUESTS.values().removeIf(r -> r.expires() < now);
        if (DUELS.isEmpty()) return;
        MinecraftServer server = e.getServer();
        // Iterates over a copy because finish removes duels from DUELS during the loop.
        for (Duel d : new ArrayList<>(DUELS)) {
            if (d.phase == Phase.SELECTING) continue;
            ServerPlayer a = server.m_6846_().m_11259_(d.a);
            ServerPlayer b = server.m_6846_().m_11259_(d.b);
            // If either player is offline, the one still online is passed as winner; when both are
            // gone, finish only removes the arena.
            if (a == null || b == null) {
                finish(server, d, a != null ? a : b, a == null ? null : b);
                continue;
            }
            Vec3 c = Vec3.m_82539_(d.center);
            switch (d.phase) {
                case COUNTDOWN -> {
                    d.timer--;
                    // hold both players at their spawn points until the fight starts
                    if (a.m_20182_().m_82557_(c.m_82520_(-ARENA_R + 6, 0, 0)) > 0.3)
                        place(a, c.m_82520_(-ARENA_R + 6, 0, 0), -90f);
                    if (b.m_20182_().m_82557_(c.m_82520_(ARENA_R - 6, 0, 0)) > 0.3)
                        place(b, c.m_82520_(ARENA_R - 6, 0, 0), 90f);
                    if (d.timer == 60 || d.timer == 40 || d.timer == 20) {
                        // Example: timer 60 shows 3, 40 shows 2, and 20 shows 1.
                        int n = d.timer / 20;
                        for (ServerPlayer p : List.of(a, b)) {
                            title(p, Component.m_237113_(String.valueOf(n))
                                    .m_130944_(new ChatFormatting[]{ChatFormatting.YELLOW, ChatFormatting.BOLD}),
                                    Component.m_237119_());
                            p.m_6330_(SoundEvents.f_12215_.get(), SoundSource.PLAYERS, 1f, 1f);
                        }
                    }
                    if (d.timer <= 0) {
                        d.phase = Phase.FIGHT;
                        for (ServerPlayer p : List.of(a, b)) {
                            title(p, Component.m_237115_("duel.cyletor.fight")
                                            .m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD}),
                                    Component.m_237119_());
                            p.m_6330_(SoundEvents.f_12355_.get(), SoundSource.PLAYERS, 0.6f, 1.2f);
                        }
                    }
                }
                case FIGHT -> {
                    // Falling more than 12 below the centre, which is 11 below the floor layer,
                    // loses the round; a is checked first, so if both fall in one tick, b takes
                    // the round.
                    if (a.m_20186_() < d.center.m_123342_() - 12) roundWon(server, d, b, a);
                    else if (b.m_20186_() < d.center.m_123342_() - 12) roundWon(server, d, a, b);
                    else if (now % 20 == 0) {
                        Component bar = Component.m_237113_(name(a) + " " + d.winsA + " - " + d.winsB + " " + name(b))
                                .m_130940_(ChatFormatting.GOLD);
                        a.m_5661_(bar, true);
                        b.m_5661_(bar, true);
                    }
                }
                case ROUND_END -> {
                    if (--d.timer <= 0) {
                        // The winner is the side with more wins; only one side gains a win per
                        // round, so the side that reached WINS_NEEDED always has more.
                        if (d.winsA >= WINS_NEEDED || d.winsB >= WINS_NEEDED)
                            finish(server, d, d.winsA > d.winsB ? a : b, d.winsA > d.winsB ? b : a);
                        else nextRound(d, a, b);
                    }
                }
                default -> { }
            }
        }
    }

    private static void roundWon(MinecraftServer server, Duel d, ServerPlayer winner, ServerPlayer loser) {
        // The phase guard makes a round count once, even if a fall and a lethal hit both report in
        // the same tick.
        if (d.phase != Phase.FIGHT) return;
        if (winner.m_20148_().equals(d.a)) d.winsA++; else d.winsB++;
        d.phase = Phase.ROUND_END;
        // 50 ticks of pause before the next round or the end of the duel.
        d.timer = 50;
        // heal the loser for the pause between rounds
        loser.m_21153_(loser.m_21233_());
        // Looked up again because the score line names a and b, which need not match the winner
        // and loser order; an offline side shows as ?.
        ServerPlayer a = server.m_6846_().m_11259_(d.a);
        ServerPlayer b = server.m_6846_().m_11259_(d.b);
        for (ServerPlayer p : List.of(winner, loser)) {
            title(p, Component.m_237110_("duel.cyletor.round_won", winner.m_5446_())
                            .m_130940_(ChatFormatting.GOLD),
                    Component.m_237113_((a == null ? "?" : name(a)) + "  " + d.winsA + "  -  " + d.winsB
                            + "  " + (b == null ? "?" : name(b))));
            p.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, p == winner ? 1.2f : 0.7f);
        }
    }

    private static void finish(MinecraftServer server, Duel d, ServerPlayer winner, ServerPlayer loser) {
        // The duel is removed first, so duelOf no longer finds it while players are restored, and
        // the damage and attack handlers treat them as ordinary players.
        DUELS.remove(d);
        d.phase = Phase.OVER;
        for (UUID u : List.of(d.a, d.b)) {
            ServerPlayer p = server.m_6846_().m_11259_(u);
            if (p == null) continue;
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new S2CDuelMenu(false, ""));
            // Titles only go to players who were snapshotted, so a duel ended during SELECTING
            // shows none.
            if (winner != null && d.saved.containsKey(u)) {
                title(p, Component.m_237115_(p == winner ? "duel.cyletor.victory" : "duel.cyletor.defeat")
                                .m_130944_(new ChatFormatting[]{p == winner ? ChatFormatting.GOLD : ChatFormatting.DARK_RED,
                                        ChatFormatting.BOLD}),
                                Component.m_237110_("duel.cyletor.winner", winner.m_5446_()));
            }
            restore(p, d.saved.get(u));
        }
        removeArena(d);
        // The server-wide message needs both players and both snapshots; logout and server stop
        // skip it.
        if (winner != null && loser != null && d.saved.size() == 2) {
            server.m_6846_().m_240416_(Component.m_237110_("duel.cyletor.announce",
                            winner.m_5446_(), loser.m_5446_(), Math.max(d.winsA, d.winsB), Math.min(d.winsA, d.winsB))
                    .m_130940_(ChatFormatting.GOLD), false);
        }
    }

    private static void restore(ServerPlayer p, Saved s) {
        if (s == null) return;
        StandData sd = StandCapability.get(p);
        // Load, end the action, strip, then load again; the final load makes the snapshot override
        // whatever strip changed.
        sd.load(s.stand());
        sd.endAction();
        StandServer.strip(p);
        sd.load(s.stand()); // reload the snapshot after stripping
        StandCapability.sync(p);
        ServerLevel lvl = p.f_8924_.m_129880_(s.dim());
        // If the saved dimension does not resolve, the player stays where they are.
        if (lvl != null) p.m_8999_(lvl, s.pos().f_82479_, s.pos().f_82480_, s.pos().f_82481_, s.yaw(), s.pitch());
        p.m_143403_(s.mode());
        // Clamped to between 1 and the value of m_21233_: a saved 0.5 becomes 1, and a saved 30
        // against 20 becomes 20.
        p.m_21153_(Math.min(p.m_21233_(), Math.max(1f, s.health())));
        p.m_36324_().m_38705_(s.food());
        p.m_21219_();
        p.m_20095_();
        p.f_19789_ = 0;
    }

    /**
     * Linear scan; each player appears in at most one duel.
     */
    private static Duel duelOf(UUID u) {
        for (Duel d : DUELS) if (d.has(u)) return d;
        return null;
    }

    public static boolean inDuel(Player p) {
        return duelOf(p.m_20148_()) != null;
    }

    /** Duelists take no damage outside the fight phase; a lethal hit ends the round instead of killing. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || DUELS.isEmpty()) return;
        Duel d = duelOf(p.m_20148_());
        // Players still selecting take damage normally.
        if (d == null || d.phase == Phase.SELECTING) return;
        // In COUNTDOWN and ROUND_END, duelists cannot be hurt between fights.
        if (d.phase != Phase.FIGHT) {
            e.setCanceled(true);
            return;
        }
        // LOWEST priority means the amount checked is what remains after other handlers; a hit
        // equal to current health counts as lethal.
        if (e.getAmount() >= p.m_21223_()) {
            // the lethal hit is cancelled and the opponent takes the round
            e.setCanceled(true);
            ServerPlayer o = p.f_8924_.m_6846_().m_11259_(d.other(p.m_20148_()));
            if (o != null) roundWon(p.f_8924_, d, o, p);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent e) {
        // Levels with f_46443_ set are skipped.
        if (DUELS.isEmpty() || e.getEntity().m_9236_().f_46443_) return;
        Entity src = e.getSource().m_7639_();
        // nobody outside the duel can hit a duelist
        if (e.getEntity() instanceof ServerPlayer p) {
            Duel d = duelOf(p.m_20148_());
            // A null source entity or the duelist themselves is let through; only entities that
            // are not one of the two duelists are stopped, and only after SELECTING.
            if (d != null && d.phase != Phase.SELECTING && src != null && src != p
                    && !d.has(src.m_20148_())) {
                e.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Drops any request aimed at this player; requests this player sent stay until they
        // expire.
        REQUESTS.remove(p.m_20148_());
        Duel d = duelOf(p.m_20148_());
        if (d == null) return;
        ServerPlayer o = p.f_8924_.m_6846_().m_11259_(d.other(p.m_20148_()));
        // During SELECTING there is nothing to restore, so the duel is dropped and the opponent's
        // menu closed.
        if (d.phase == Phase.SELECTING) {
            DUELS.remove(d);
            if (o != null) JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> o), new S2CDuelMenu(false, ""));
            return;
        }
        // The leaver is restored here and their snapshot removed, so finish neither restores them
        // twice nor announces, and the opponent gets the victory title.
        restore(p, d.saved.get(p.m_20148_()));
        d.saved.remove(p.m_20148_());
        finish(p.f_8924_, d, o, null);
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent e) {
        // With a null winner and loser, every duel is restored and torn down with no titles and no
        // announcement.
        for (Duel d : new ArrayList<>(DUELS)) finish(e.getServer(), d, null, null);
        DUELS.clear();
        REQUESTS.clear();
    }

    private DuelManager() {}
}
