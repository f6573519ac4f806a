/*
 * Holds back server-to-client packets for each frozen player and replays them in order when the
 * stop ends. intercept returns true to cancel a send: it asks frozen whether the recipient is
 * held, then kind sorts the packet into pass, drop or hold, and held packets go into a per-UUID
 * queue. TimeStopManager.resume calls flush, which raises the flushing flag so the replayed sends
 * are not caught again. Queues are also thrown away on logout, on server stop, and through forget
 * and clear.
 */
package com.cyletor.timestop;

import com.cyletor.CyleTor;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.network.protocol.game.ClientboundCommandSuggestionsPacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundDeleteChatPacket;
import net.minecraft.network.protocol.game.ClientboundDisconnectPacket;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundPingPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-player frozen view.
 *
 * Instead of freezing the client, the server freezes its view to frozen
 * players: for a player frozen inside the stopped area the world-update
 * packets are held back and delivered in one ordered batch the moment
 * time resumes. Players outside the area are not frozen and get their
 * packets normally.
 */
@Mod.EventBusSubscriber(modid = "cyletor")
public final class FrozenView {

    // Per-player FIFO queue of packets held back while frozen, kept with
    // their original send listener so each is delivered the way an inline
    // send would have been.
    private record Held(Packet<?> packet, PacketSendListener listener) {}
    /**
     * Keyed by player UUID. A queue exists only after that player's first held packet and is
     * removed by flush, logout, forget or clear.
     */
    private static final Map<UUID, ArrayDeque<Held>> HELD = new HashMap<>();

    /**
     * Only custom payloads on this channel are sorted by opcode; payloads on any other channel
     * fall through to HOLD.
     */
    private static final ResourceLocation CHANNEL = CyleTor.id("main");
    // Our own packet opcodes: the time-stop sync (2) is sent right away,
    // effect packets (4) are dropped for frozen players.
    private static final int TIME_STOP_SYNC = 2;
    private static final int FX = 4;

    // Safety valve: once a player's queue reaches this size, further
    // packets are sent normally so the queue can never grow unbounded.
    private static final int LIMIT = 60_000;
    // Guard: replayed packets pass through the send hook again; while
    // flushing they must not be intercepted.
    private static boolean flushing = false;

    /**
     * How {@link #intercept} treats a packet for a frozen recipient,
     * decided per packet type and, on our channel, per opcode.
     */
    private static final int PASS = 0;   // send now: chat/heartbeat/time-stop sync
    private static final int DROP = 1;   // never queue: one-shot effects
    private static final int HOLD = 2;   // queue until resume: world/entity/state deltas

    /**
     * Send hook. If the recipient is currently frozen, the packet is either
     * dropped or held for later and true is returned to cancel sending now;
     * otherwise false is returned (send normally). Packets are queued by
     * RECIPIENT.
     */
    public static boolean intercept(ServerPlayer player, Packet<?> packet, PacketSendListener callback) {
        // The cheapest checks come first. flushing lets replayed packets through, and anyFrozen
        // skips all work while no level is frozen.
        if (flushing || !TimeStopManager.anyFrozen) return false;
        if (player == null) return false;
        // frozen reads the player's own level, so the stopper, players outside the area and
        // players still allowed to move send normally.
        if (!frozen(player)) return false;

        switch (kind(packet)) {
            case PASS: return false;   // send now
            case DROP: return true;    // freeze suppresses these entirely
            default: break;
        }

        // The same queue is reused on later ticks until flush removes it.
        ArrayDeque<Held> q = HELD.computeIfAbsent(player.m_20148_(), u -> new ArrayDeque<>());
        // At the limit the packet is sent at once while the earlier ones stay queued, so the
        // client can get it before older held packets.
        if (q.size() >= LIMIT) return false; // runaway guard: stop holding
        q.addLast(new Held(packet, callback));
        return true;
    }

    /**
     * Classify a send-packet for a FROZEN recipient.
     *  - DROP: one-shot effects (sounds, particles, animations, level events,
     *    block-break progress, stop-sound) and our effect packets; they are
     *    not replayed when the world resumes.
     *  - PASS: chat/heartbeat/connection packets and our time-stop sync,
     *    which must reach the client while frozen.
     *  - HOLD: everything else, buffered until resume in FIFO order.
     * Everything ambiguous defaults to HOLD.
     */
    private static int kind(Packet<?> packet) {
        // One-shot effects: dropped, never replayed on resume.
        if (packet instanceof ClientboundSoundPacket
                || packet instanceof ClientboundSoundEntityPacket
                || packet instanceof ClientboundLevelParticlesPacket
                || packet instanceof ClientboundAnimatePacket
                || packet instanceof ClientboundLevelEventPacket
                || packet instanceof ClientboundBlockDestructionPacket
                || packet instanceof ClientboundStopSoundPacket) return DROP;

        // Chat, heartbeat and connection packets always go through.
        if (packet instanceof ClientboundKeepAlivePacket
                || packet instanceof ClientboundPingPacket
                || packet instanceof ClientboundSystemChatPacket
                || packet instanceof ClientboundPlayerChatPacket
                || packet instanceof ClientboundDisguisedChatPacket
                || packet instanceof ClientboundDeleteChatPacket
                || packet instanceof ClientboundDisconnectPacket
                || packet instanceof ClientboundTabListPacket
                || packet instanceof ClientboundCommandSuggestionsPacket) return PASS;

        if (packet instanceof ClientboundCustomPayloadPacket cc
                && CHANNEL.equals(cc.m_132042_())) {
            int opcode;
            try {
                // getUnsignedByte with an index is an absolute read and does not move the reader
                // index, so the payload is left intact for the real send.
                FriendlyByteBuf buf = cc.m_132045_();
                opcode = buf.getUnsignedByte(buf.readerIndex());
            } catch (Exception e) {
                return HOLD; // can't classify -> safe default (hold for resume)
            }
            if (opcode == TIME_STOP_SYNC) return PASS; // time-stop state goes through
            if (opcode == FX) return DROP;             // effects are dropped
            return HOLD;                                // other opcodes: release on resume
        }
        return HOLD; // unknown -> safe default
    }

    /** True when {@code p} should have its view frozen right now. View-only. */
    public static boolean frozen(ServerPlayer p) {
        // Players failing either of these two checks on their own state are never held.
        if (p.m_5833_() || p.m_9232_()) return false;
        TimeStopManager.Instance i = TimeStopManager.get(p.m_9236_());
        // Nothing is held when the level has no stop, when the stop is still winding up or past
        // its window, or for the stopper.
        if (i == null || !i.frozen() || i.stopperId == p.m_19879_()) return false;
        // A TW user inside the area stays unheld until canMoveNow turns false at the end of their
        // slowdown window.
        return i.inside(p) && !TimeStopManager.canMoveNow(i, p);
    }

    /**
     * At resume, deliver every held packet of the level's players in order,
     * each with its original send listener.
     */
    public static void flush(ServerLevel level) {
        // Nothing is queued for anyone, so the flag and the player loop are skipped.
        if (HELD.isEmpty()) return;
        // Set before replaying because each send goes back through the hook; the finally block
        // resets it even if a send throws.
        flushing = true;
        try {
            // Only players now in this level are flushed; queues of players in other levels stay
            // in HELD.
            for (ServerPlayer p : level.m_6907_()) {
                // Removing before the disconnect check means a disconnected player's queue is
                // thrown away, not kept.
                ArrayDeque<Held> q = HELD.remove(p.m_20148_());
                if (q == null) continue;
                if (p.m_9232_()) continue;
                for (Held h : q) {
                    // Sent in FIFO order, each with the listener stored when intercept took it.
                    p.f_8906_.m_243119_(h.packet(), h.listener());
                }
            }
        } finally {
            flushing = false;
        }
    }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
        // Without this, a player who left would keep their queue in HELD until a clear or server
        // stop.
        HELD.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent e) {
        // A stopping server throws away the queued packets instead of sending them.
        HELD.clear();
    }

    /** Drop a player's held packets. */
    public static void forget(UUID player) {
        HELD.remove(player);
    }

    /** Drop everything. */
    public static void clear() {
        HELD.clear();
    }

    private FrozenView() {}
}
