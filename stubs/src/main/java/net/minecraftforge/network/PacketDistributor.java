// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Picks the players a message goes to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> {
        List<ServerPlayer> out = new ArrayList<>();
        // This stub sends to every player in the level, while Forge picks only players tracking
        // the entity.
        if (e.m_9236_() instanceof ServerLevel l) out.addAll(l.m_6907_());
        return out;
    });
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> {
        List<ServerPlayer> out = new ArrayList<>();
        // This stub sends to all other players in the level, while Forge picks only those tracking
        // the entity.
        if (e.m_9236_() instanceof ServerLevel l) for (ServerPlayer p : l.m_6907_()) if (p != e) out.add(p);
        return out;
    });

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> players.apply(input.get())); }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }
        public List<ServerPlayer> players() { return players.get(); }
    }
}
