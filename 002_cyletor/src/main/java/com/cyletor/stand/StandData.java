package com.cyletor.stand;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Reads/writes a player's Stand state, stored in the player's persistent NBT. */
public final class StandData {
    private static final String ROOT = "cyletor";

    private StandData() {}

    /**
     * Creates the "cyletor" compound if it is missing or not a compound (tag type 10), so every
     * accessor below can write into it.
     */
    private static CompoundTag tag(Player player) {
        CompoundTag p = player.getPersistentData();
        if (!p.m_128425_(ROOT, 10)) p.m_128365_(ROOT, new CompoundTag());
        return p.m_128469_(ROOT);
    }

    // ---------- Stand ----------
    public static StandType getStand(Player player) {
        // Reordering StandType changes which Stand saved players have.
        int v = tag(player).m_128451_("stand"); // 0 = none, else StandType ordinal+1
        return v <= 0 ? null : StandType.byOrdinal(v - 1);
    }

    public static void setStand(Player player, StandType type) {
        tag(player).m_128405_("stand", type == null ? 0 : type.ordinal() + 1);
    }

    // ---------- Hamon and armor ----------
    public static boolean hasHamon(Player player) {
        return tag(player).m_128471_("hamon");
    }

    public static void setHamon(Player player, boolean has) {
        tag(player).m_128379_("hamon", has);
    }

    /** Defaults to true. */
    public static boolean isArmored(Player player) {
        // Stored inverted so that a missing key means armored.
        return !tag(player).m_128471_("unarmored");
    }

    public static void setArmored(Player player, boolean armored) {
        tag(player).m_128379_("unarmored", !armored);
    }

    // ---------- The World: time-stop duration ----------
    /** Time-stop duration in ticks: 5s, plus 1s per 1800 counted seconds, capped at 20s. */
    public static int timeStopTicks(Player player) {
        int counted = tag(player).m_128451_("tsSeconds");
        // For example, 3600 counted seconds gives 5 + 2 = 7 s, or 140 ticks; the 20 s cap is
        // reached at 27000.
        int secs = Math.min(20, 5 + counted / 1800);
        return secs * 20;
    }

    public static void addTimeStopSecond(Player player) {
        CompoundTag t = tag(player);
        t.m_128405_("tsSeconds", t.m_128451_("tsSeconds") + 1);
    }

    /** Sets the time-stop duration in seconds, clamped to 5–20. */
    public static void setTimeStopSeconds(Player player, int seconds) {
        // Invert timeStopTicks()/addTimeStopSecond: stored counter drives the curve.
        tag(player).m_128405_("tsSeconds", (Math.max(5, Math.min(20, seconds)) - 5) * 1800);
    }

    // ---------- Hamon ----------
    public static boolean hamonActive(Player player) {
        return player.m_9236_().m_46467_() < tag(player).m_128454_("hamonUntil");
    }

    public static boolean hamonReady(Player player) {
        return player.m_9236_().m_46467_() >= tag(player).m_128454_("hamonReady");
    }

    public static void startHamon(Player player, int durationTicks, int cooldownTicks) {
        long now = player.m_9236_().m_46467_();
        tag(player).m_128356_("hamonUntil", now + durationTicks);
        // The cooldown starts when the active window ends: duration 100 plus cooldown 200 makes it
        // ready 300 ticks after the start.
        tag(player).m_128356_("hamonReady", now + durationTicks + cooldownTicks);
    }

    public static int hamonRemaining(Player player) {
        return (int) Math.max(0, tag(player).m_128454_("hamonUntil") - player.m_9236_().m_46467_());
    }

    public static boolean hamonFlag(Player player) {
        return tag(player).m_128471_("hamonOn");
    }

    public static void setHamonFlag(Player player, boolean on) {
        tag(player).m_128379_("hamonOn", on);
    }

    // ---------- vampirism ----------
    public static boolean isVampire(Player player) {
        return tag(player).m_128471_("vampire");
    }

    public static void setVampire(Player player, boolean vampire) {
        tag(player).m_128379_("vampire", vampire);
    }

    // ---------- cooldowns (absolute level time) ----------
    public static boolean ready(ServerPlayer player, int slot) {
        // One key per slot ("cd0", "cd1"...); an unset slot reads 0 and is ready.
        return player.m_9236_().m_46467_() >= tag(player).m_128454_("cd" + slot);
    }

    public static int remaining(ServerPlayer player, int slot) {
        return (int) Math.max(0, tag(player).m_128454_("cd" + slot) - player.m_9236_().m_46467_());
    }

    public static void startCooldown(ServerPlayer player, int slot, int ticks) {
        tag(player).m_128356_("cd" + slot, player.m_9236_().m_46467_() + ticks);
    }

    public static void copy(Player from, Player to) {
        // Replaces the whole "cyletor" compound on the target player; other persistent keys there
        // stay.
        to.getPersistentData().m_128365_(ROOT, tag(from).m_6426_());
    }

    public static void sync(ServerPlayer player) {
        // Uses the same ordinal+1 stand encoding as storage, and sends only slots 0 to 3.
        com.cyletor.network.SyncPacket pkt = new com.cyletor.network.SyncPacket(
                getStand(player) == null ? 0 : getStand(player).ordinal() + 1,
                hasHamon(player),
                new int[]{remaining(player, 0), remaining(player, 1), remaining(player, 2), remaining(player, 3)},
                hamonRemaining(player),
                isVampire(player));
        com.cyletor.network.ModNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), pkt);
    }
}
