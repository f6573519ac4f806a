/*
 * Runs a server-side countdown for each player's ult cutscene and sends the client a packet to
 * start it. ult adds an entry with the length for the chosen kind, and tick lowers each count and
 * drops finished entries. The flag "any" lets tick and isUser return early when nothing is active.
 * Entries are matched by entity id, not UUID.
 */
package com.cyletor.stand;

import com.cyletor.JojoConfig;
import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side ult cutscene state: tracks which players are in their ult cutscene and tells
 * their client to play it.
 */
public final class Cutscenes {

    public static final int THE_WORLD = 0;
    public static final int MADE_IN_HEAVEN = 1;
    public static final int D4C = 2;
    public static final int KING_CRIMSON = 3;
    public static final int KILLER_QUEEN = 4;
    public static final int THE_WORLD_AU = 5;
    public static final int MANDOM = 6;
    public static final int WONDER_OF_U = 7;

    /** Cutscene lengths in ticks, indexed by kind. */
    public static final int[] LENGTH = {46, 52, 46, 42, 44, 56, 40, 350};

    /** Active cutscene: user entity id with a countdown in ticks. */
    private record Active(int userId, int[] left) {}

    private static final List<Active> ACTIVE = new ArrayList<>();

    /** True while any cutscene is active. */
    public static volatile boolean any;

    public static void ult(ServerPlayer p, int kind) {
        if (!JojoConfig.CUTSCENES.get()) return;                          // disabled in config
        for (Active a : ACTIVE) if (a.userId() == p.m_19879_()) return;   // one ult at a time per user
        // kind must be between 0 and 7; any other value throws ArrayIndexOutOfBoundsException
        // before anything is added.
        int len = LENGTH[kind];
        ACTIVE.add(new Active(p.m_19879_(), new int[]{len}));
        any = true;
        // Only the user's own client receives the packet; nearby players are not told.
        JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new S2CFx(S2CFx.CUTSCENE, kind, -1, 0, len, p.m_19879_()));
    }

    /** Counts down active cutscenes and drops finished ones. */
    public static void tick(MinecraftServer server) {
        if (!any) return;
        // Uses a pre-decrement, so a 46-tick cutscene is removed on the 46th tick after ult.
        ACTIVE.removeIf(a -> --a.left()[0] <= 0);
        any = !ACTIVE.isEmpty();
    }

    /** True while the given entity's own ult cutscene is playing. */
    public static boolean isUser(Entity e) {
        // Returns false when nothing is active or the entity's level has f_46443_ set.
        if (!any || e.m_9236_().f_46443_) return false;
        for (Active a : ACTIVE) if (a.userId() == e.m_19879_()) return true;
        return false;
    }

    /** True while the entity is held by Wonder of U. */
    public static boolean holds(Entity e) {
        // Delegates entirely to WonderOfULogic and ignores this class's state.
        return WonderOfULogic.held(e);
    }

    public static void clear() { ACTIVE.clear(); any = false; }

    private Cutscenes() {}
}
