/*
 * Holds one player's Stand state: its type, summon flag, running move and tick count, seven
 * cooldown slots, souls and effect timers. startAction and endAction bracket a move, and setStand
 * clears state left from the previous Stand. Two encodings exist. save and load keep only the type
 * id, summoned flag, remaining cooldowns and souls, while write and read carry the full live state
 * in a fixed field order.
 */
package com.cyletor.stand;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/** Per-player Stand state, saved to NBT and synced over the network. */
public class StandData {

    public StandType type = StandType.NONE;
    public boolean summoned;
    /** Index of the move currently running, or {@code -1} when idle. */
    public int action = -1;
    /** Ticks elapsed in the current action. */
    public int actionTick;
    /** Remaining ticks for each move slot. */
    public final int[] cooldowns = new int[StandType.SLOTS];
    /** Full cooldown length per slot (at least 1). */
    public final int[] cooldownMax = new int[StandType.SLOTS];
    /** True while an action is being held (charge moves); reset by {@link #endAction}. */
    public boolean holding;
    public int souls;

    // ---- effect state ----
    /** Buff duration (ticks). */
    public int buffTicks;
    /** Ult duration (ticks). */
    public int ultTicks;
    /** Summon time (ticks). */
    public int summonTicks;

    public boolean hasStand() { return type != StandType.NONE; }

    public boolean isBusy() { return action >= 0; }

    /**
     * actionTick is reset so each move counts from zero; slot is not range-checked.
     */
    public void startAction(int slot) { action = slot; actionTick = 0; }

    public void endAction() { action = -1; actionTick = 0; holding = false; }

    public void setCooldown(int slot, int ticks) {
        cooldowns[slot] = ticks;
        // cooldownMax never falls below 1, so dividing by it never divides by zero; setCooldown(2,
        // 0) leaves slot 2 at 0 and 1.
        cooldownMax[slot] = Math.max(1, ticks);
    }

    public void resetCooldowns() {
        for (int i = 0; i < StandType.SLOTS; i++) { cooldowns[i] = 0; cooldownMax[i] = 1; }
    }

    public void setStand(StandType t) {
        this.type = t;
        this.summoned = false;
        // endAction also clears holding; souls and summonTicks keep their values.
        endAction();
        resetCooldowns();
        buffTicks = 0;
        ultTicks = 0;
    }

    // ---- serialization ----

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Stand", type.id);
        tag.m_128379_("Summoned", summoned);
        // Only remaining cooldowns are stored; cooldownMax, action, holding and the timers are not
        // saved.
        tag.m_128385_("Cooldowns", cooldowns.clone());
        tag.m_128405_("Souls", souls);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.type = StandType.byId(tag.m_128461_("Stand"));
        // A stored summoned flag is dropped when the type resolves to NONE.
        this.summoned = tag.m_128471_("Summoned") && type != StandType.NONE;
        int[] cd = tag.m_128465_("Cooldowns");
        // A shorter array fills only its slots, and extra entries are ignored. cooldownMax is
        // rebuilt from the remaining value, so a slot saved at 40 of 100 reloads as 40 of 40.
        for (int i = 0; i < Math.min(cd.length, StandType.SLOTS); i++) {
            cooldowns[i] = cd[i];
            cooldownMax[i] = Math.max(1, cd[i]);
        }
        this.souls = tag.m_128451_("Souls");
    }

    /** Copies persistent state from another instance; the Stand comes back unsummoned. */
    public void copyFrom(StandData o) {
        // action, actionTick, holding, buffTicks, ultTicks and summonTicks are left unchanged
        // here.
        this.type = o.type;
        this.summoned = false;
        this.souls = o.souls;
        System.arraycopy(o.cooldowns, 0, this.cooldowns, 0, StandType.SLOTS);
        System.arraycopy(o.cooldownMax, 0, this.cooldownMax, 0, StandType.SLOTS);
    }

    // ---- network sync ----

    public void write(FriendlyByteBuf buf) {
        // type and action are sent as single bytes; an action of -1 survives because read uses the
        // signed readByte.
        buf.writeByte(type.ordinal());
        buf.writeBoolean(summoned);
        buf.writeByte(action);
        buf.m_130130_(actionTick);
        buf.writeBoolean(holding);
        buf.m_130130_(souls);
        buf.m_130130_(buffTicks);
        buf.m_130130_(ultTicks);
        for (int i = 0; i < StandType.SLOTS; i++) {
            buf.m_130130_(cooldowns[i]);
            buf.m_130130_(cooldownMax[i]);
        }
    }

    public void read(FriendlyByteBuf buf) {
        // Fields must be read in exactly the order write sends them.
        this.type = StandType.byOrdinal(buf.readByte());
        this.summoned = buf.readBoolean();
        this.action = buf.readByte();
        this.actionTick = buf.m_130242_();
        this.holding = buf.readBoolean();
        this.souls = buf.m_130242_();
        this.buffTicks = buf.m_130242_();
        this.ultTicks = buf.m_130242_();
        for (int i = 0; i < StandType.SLOTS; i++) {
            cooldowns[i] = buf.m_130242_();
            cooldownMax[i] = buf.m_130242_();
        }
    }
}
