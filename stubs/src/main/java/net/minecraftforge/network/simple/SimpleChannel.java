// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A mod channel over the in-process loopback: every message is encoded to bytes (its index first),
 * and the other side decodes it and hands it to the registered handler.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final List<Message<?>> byIndex = new ArrayList<>();
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    /** The server side of the local player: where client-to-server messages arrive (set by the launcher). */
    private static Supplier<ServerPlayer> localPlayer = () -> null;

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }
    public static void setLocalPlayer(Supplier<ServerPlayer> p) { localPlayer = p; }

    private record Message<M>(int index, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) { return new MessageBuilder<>(this, type, index, direction); }

    /** The bytes of one message: its index as an unsigned byte, then its own encoding. */
    @SuppressWarnings("unchecked")
    public <M> FriendlyByteBuf encode(M msg) {
        Message<M> m = (Message<M>) byClass.get(msg.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index);
        m.encoder.accept(msg, buf);
        return buf;
    }

    /** Decodes bytes from the other side and runs the handler. */
    @SuppressWarnings("unchecked")
    public void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        int index = buf.readUnsignedByte();
        if (index >= byIndex.size() || byIndex.get(index) == null) throw new IllegalStateException("Unknown message index " + index + " on " + name);
        Message<Object> m = (Message<Object>) byIndex.get(index);
        if (m.direction != direction) throw new IllegalStateException("Message " + m.type.getSimpleName() + " sent the wrong way (" + direction + ")");
        Object msg = m.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        m.consumer.accept(msg, () -> ctx);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        for (ServerPlayer p : target.players()) p.f_8906_.m_9829_(new ClientboundCustomPayloadPacket(name, encode(msg)));
    }

    public <M> void sendToServer(M msg) {
        ServerPlayer p = localPlayer.get();
        if (p == null || p.m_9232_()) return;
        FriendlyByteBuf buf = encode(msg);
        p.f_8924_.execute(() -> receive(buf, NetworkDirection.PLAY_TO_SERVER, p));
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel; this.type = type; this.index = index; this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> e) { encoder = e; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> d) { decoder = d; return this; }
        /**
         * This does the same as consumerNetworkThread here, while Forge puts the handler on the
         * main thread and marks the packet handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> c) { consumer = c; return this; }
        /**
         * Forge runs this on the network thread, while here it runs on whatever thread calls
         * receive.
         */
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> c) { consumer = c; return this; }
        public void add() {
            Message<M> m = new Message<>(index, type, direction, encoder, decoder, consumer);
            while (channel.byIndex.size() <= index) channel.byIndex.add(null);
            channel.byIndex.set(index, m);
            channel.byClass.put(type, m);
        }
    }
}
