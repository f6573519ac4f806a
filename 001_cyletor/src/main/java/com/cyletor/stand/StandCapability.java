/*
 * Keeps each player's StandData as a Forge capability. The data attaches to every player, is saved
 * and loaded with the player through StandData.save/load, survives respawn through copyFrom, and
 * is sent to the player and to those tracking it whenever it changes or comes into view.
 */
package com.cyletor.stand;

import com.cyletor.CyleTor;
import com.cyletor.network.JojoNetwork;
import com.cyletor.network.S2CStandSync;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Per-player StandData storage, persistence and client sync. */
@Mod.EventBusSubscriber(modid = "cyletor")
public final class StandCapability {

    public static final Capability<StandData> STAND = CapabilityManager.get(new CapabilityToken<>() {});

    private StandCapability() {}

    /** Added on the mod bus by CyleTor. */
    public static void registerCaps(RegisterCapabilitiesEvent e) {
        e.register(StandData.class);
    }

    /** The player's data; a player without the capability gets a fresh, unsaved StandData. */
    public static StandData get(Player p) {
        return p.getCapability(STAND).orElseGet(StandData::new);
    }

    /** Sends the player's data to the player and to everyone tracking it. */
    public static void sync(ServerPlayer p) {
        JojoNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new S2CStandSync(p.m_19879_(), get(p)));
    }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> e) {
        if (e.getObject() instanceof Player) e.addCapability(CyleTor.id("stand"), new Provider());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        e.getOriginal().reviveCaps();
        get(e.getEntity()).copyFrom(get(e.getOriginal()));
        e.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void loggedIn(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) sync(p);
    }

    /** A player coming into view sends its data to the one now tracking it. */
    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking e) {
        if (e.getTarget() instanceof ServerPlayer target && e.getEntity() instanceof ServerPlayer tracker) {
            JojoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> tracker),
                    new S2CStandSync(target.m_19879_(), get(target)));
        }
    }

    private static final class Provider implements ICapabilitySerializable<CompoundTag> {
        private final StandData data = new StandData();
        private final LazyOptional<StandData> holder = LazyOptional.of(() -> data);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return STAND.orEmpty(cap, holder);
        }

        @Override
        public CompoundTag serializeNBT() {
            return data.save();
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            data.load(tag);
        }
    }
}
