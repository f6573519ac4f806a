package com.cyletor.stand;

import com.cyletor.network.ModNetwork;
import com.cyletor.network.SyncPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/** Reads/writes the cyletor NBT sub-tag on players. Also mirrors state to the client via SyncPacket. */
public final class StandData {

    private static final String ROOT = "cyletor";

    private StandData() {}

    /**
     * Creates the sub-tag when it is absent or of another type, so every getter works on a real
     * compound.
     */
    private static CompoundTag tag(Player p) {
        CompoundTag pd = p.getPersistentData();
        // 10 = compound tag type
        if (!pd.m_128425_(ROOT, 10)) {
            pd.m_128365_(ROOT, new CompoundTag());
        }
        return pd.m_128469_(ROOT);
    }

    public static StandType getStand(Player p) {
        int id = tag(p).m_128451_("stand");
        // The stand is stored as ordinal+1, so a missing key (0) means no stand. Reordering
        // StandType changes which stand saved players have.
        return id <= 0 ? null : StandType.byOrdinal(id - 1);
    }

    public static void setStand(Player p, StandType type) {
        tag(p).m_128405_("stand", type == null ? 0 : type.ordinal() + 1);
        // Tenore Sax users get a message when they receive it.
        if (type == StandType.TENORE_SAX && p instanceof ServerPlayer sp) {
            sp.m_213846_(Component.m_237115_("msg.cyletor.tenore_unlucky"));
        }
    }

    public static boolean hasHamon(Player p) {
        return tag(p).m_128471_("hamon");
    }

    public static void setHamon(Player p, boolean value) {
        tag(p).m_128379_("hamon", value);
    }

    /** Armored unless the "unarmored" flag is set. */
    public static boolean isArmored(Player p) {
        // The flag is inverted so that a missing key reads as armored.
        return !tag(p).m_128471_("unarmored");
    }

    public static void setArmored(Player p, boolean armored) {
        tag(p).m_128379_("unarmored", !armored);
    }

    /**
     * Time-stop duration in ticks: 5 seconds plus one second per 1800 counted seconds,
     * capped at 20 seconds.
     */
    public static int timeStopTicks(Player p) {
        // A counter of 9000 gives 5+5 = 10 seconds, or 200 ticks. The 20-second cap is reached at
        // 27000.
        int secs = Math.min(20, 5 + tag(p).m_128451_("tsSeconds") / 1800);
        return secs * 20;
    }

    /** Adds one second to the time-stop counter. */
    public static void addTimeStopSecond(Player p) {
        CompoundTag t = tag(p);
        t.m_128405_("tsSeconds", t.m_128451_("tsSeconds") + 1);
    }

    /** Sets the counter so the time stop lasts the given seconds (clamped to 5..20). */
    public static void setTimeStopSeconds(Player p, int secs) {
        // The inverse of timeStopTicks. 10 seconds stores (10−5)×1800 = 9000.
        tag(p).m_128405_("tsSeconds", (Math.max(5, Math.min(20, secs)) - 5) * 1800);
    }

    /** True while a timed Hamon boost is running. */
    public static boolean hamonActive(Player p) {
        // Stores absolute game-time deadlines. A missing key reads 0, so a fresh player is
        // inactive and ready.
        return p.m_9236_().m_46467_() < tag(p).m_128454_("hamonUntil");
    }

    public static boolean hamonReady(Player p) {
        return p.m_9236_().m_46467_() >= tag(p).m_128454_("hamonReady");
    }

    public static void startHamon(Player p, int ticks, int cooldownAfter) {
        long now = p.m_9236_().m_46467_();
        tag(p).m_128356_("hamonUntil", now + ticks);
        // The cooldown is counted from when the boost ends, not from when it starts.
        tag(p).m_128356_("hamonReady", now + ticks + cooldownAfter);
    }

    public static int hamonRemaining(Player p) {
        return (int) Math.max(0, tag(p).m_128454_("hamonUntil") - p.m_9236_().m_46467_());
    }

    public static boolean hamonFlag(Player p) {
        return tag(p).m_128471_("hamonOn");
    }

    public static void setHamonFlag(Player p, boolean on) {
        tag(p).m_128379_("hamonOn", on);
    }

    public static boolean isVampire(Player p) {
        return tag(p).m_128471_("vampire");
    }

    public static void setVampire(Player p, boolean v) {
        tag(p).m_128379_("vampire", v);
    }

    public static boolean ready(ServerPlayer p, int slot) {
        // One key per slot ("cd0", "cd1", …). sync only sends slots 0–3.
        return p.m_9236_().m_46467_() >= tag(p).m_128454_("cd" + slot);
    }

    public static int remaining(ServerPlayer p, int slot) {
        return (int) Math.max(0, tag(p).m_128454_("cd" + slot) - p.m_9236_().m_46467_());
    }

    public static void startCooldown(ServerPlayer p, int slot, int ticks) {
        tag(p).m_128356_("cd" + slot, p.m_9236_().m_46467_() + ticks);
    }

    /** Copies the cyletor sub-tag from one player to another. */
    public static void copy(Player from, Player to) {
        // Replaces the target's whole sub-tag with a copy of the source's.
        to.getPersistentData().m_128365_(ROOT, tag(from).m_6426_());
    }

    public static void sync(ServerPlayer p) {
        StandType t = getStand(p);
        // Uses the same ordinal+1 encoding as the stored stand, with 0 for none.
        SyncPacket pkt = new SyncPacket(t == null ? 0 : t.ordinal() + 1, hasHamon(p),
                new int[] {remaining(p, 0), remaining(p, 1), remaining(p, 2), remaining(p, 3)},
                hamonRemaining(p), isVampire(p));
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }
}
