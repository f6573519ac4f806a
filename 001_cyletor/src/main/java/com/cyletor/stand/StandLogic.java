/*
 * Defines the server-side moves of one Stand. start begins an action, tick runs every server tick
 * while it lasts, and release and end handle key release and finish; optional hooks cover
 * passives, the ult timer and the buff timer. of maps each StandType to one shared implementation
 * and returns null for any type without one, including NONE.
 */
package com.cyletor.stand;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side ability logic for one Stand. Implementations apply effects and
 * start/end move animations.
 */
public interface StandLogic {

    /**
     * Called when {@code player} invokes {@code action}.
     *
     * @return whether the action started
     */
    boolean start(ServerPlayer player, StandData data, int action);

    /**
     * Called every server tick while {@code action} is running, with the
     * number of ticks it has run so far.
     */
    void tick(ServerPlayer player, StandData data, int action, int age);

    /** Key released for a held action (charge moves). Default: nothing. */
    default void release(ServerPlayer player, StandData data, int action) {}

    /** Called when an action ends. */
    default void end(ServerPlayer player, StandData data, int action) {}

    /** Whether this action may bypass its cooldown right now. Default: no. */
    default boolean ignoresCooldown(ServerPlayer player, StandData data, int action) {
        // Because this returns false by default, cooldowns apply unless an implementation
        // overrides it.
        return false;
    }

    /** Passive hook. Default: none. */
    default void passive(ServerPlayer player, StandData data) {}

    /** Called while the ult effect is running. */
    default void ultTick(ServerPlayer player, StandData data) {}

    /** Called once when the ult effect ends. */
    default void ultEnd(ServerPlayer player, StandData data) {}

    /** Called once when the buff ends. */
    default void buffEnd(ServerPlayer player, StandData data) {}

    /** @return the logic for {@code type}, or {@code null} if there is none. */
    static StandLogic of(StandType type) {
        // Each case yields the same INSTANCE on every call, so one object serves every player with
        // that Stand; callers must handle the null result.
        return switch (type) {
            case THE_WORLD -> TheWorldLogic.INSTANCE;
            case THE_WORLD_AU -> TheWorldAuLogic.INSTANCE;
            case MANDOM -> MandomLogic.INSTANCE;
            case WONDER_OF_U -> WonderOfULogic.INSTANCE;
            case MADE_IN_HEAVEN -> MadeInHeavenLogic.INSTANCE;
            case D4C -> D4CLogic.INSTANCE;
            case KING_CRIMSON -> KingCrimsonLogic.INSTANCE;
            case KILLER_QUEEN -> KillerQueenLogic.INSTANCE;
            default -> null;
        };
    }
}
