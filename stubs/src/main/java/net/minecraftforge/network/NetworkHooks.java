// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /**
     * Vanilla add-entity packet here, unlike Forge's own spawn message.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity e) { return new ClientboundAddEntityPacket(e); }
}
