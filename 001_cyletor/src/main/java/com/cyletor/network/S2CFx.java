/*
 * Server-to-client message for one-off visual effects. kind selects one of the constants below;
 * position, power and entity id are its parameters, and ClientPackets.fx interprets them on the
 * client. Every kind shares the same six-field layout.
 */
package com.cyletor.network;

import com.cyletor.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Serveur → clients : effets visuels ponctuels. */
public record S2CFx(int kind, double x, double y, double z, float power, int entityId) {
    // kinds
    public static final int SHAKE = 0;
    /**
     * The kinds run from 0 to 29 without gaps; since kind travels as one signed byte, values above
     * 127 would not survive the round trip.
     */
    public static final int BLINK_FLASH = 1;
    public static final int HEAVEN_FLASH = 2;
    public static final int DASH_TRAIL = 3;
    public static final int SHOUT = 4;
    public static final int FLAG_WRAP = 5;
    public static final int MENGER = 6;
    public static final int BLOOD_SCREEN = 7;
    public static final int ERASE_SHATTER = 8;
    public static final int TIME_SKIP = 9;
    public static final int LOVE_BEAM = 10;
    public static final int FLAG_SLAM = 11;
    public static final int LOVE_REPEL = 12;
    public static final int KQ_MARK = 13;
    public static final int KQ_BLAST = 14;
    public static final int BTD_START = 15;
    public static final int BTD_REWIND = 16;
    public static final int CUTSCENE = 17;
    public static final int GAS_SOAK = 18;
    public static final int GAS_PUDDLE = 19;
    public static final int EYE_BEAM = 20;
    public static final int TRACER = 21;
    public static final int MANDOM_REWIND = 22;
    public static final int CALAMITY = 23;
    public static final int CALAMITY_SHARDS = 24;
    public static final int CALAMITY_INK = 25;
    public static final int CALAMITY_VORTEX = 26;
    public static final int HEAVEN_LEAP = 27;
    public static final int WOU_FLOW = 28;
    public static final int CALAMITY_OBJECT = 29;

    public static void encode(S2CFx m, FriendlyByteBuf buf) {
        // writeByte keeps only the low 8 bits and readByte sign-extends them, so kind must stay
        // within -128 to 127.
        buf.writeByte(m.kind);
        buf.writeDouble(m.x);
        buf.writeDouble(m.y);
        buf.writeDouble(m.z);
        buf.writeFloat(m.power);
        // The position keeps full double precision, while entityId is written with m_130130_ and
        // read back with m_130242_.
        buf.m_130130_(m.entityId);
    }

    public static S2CFx decode(FriendlyByteBuf buf) {
        return new S2CFx(buf.readByte(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.m_130242_());
    }

    public static void handle(S2CFx m, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread through consumerMainThread and reaches ClientPackets only on the
        // client via DistExecutor.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPackets.fx(m));
        ctx.get().setPacketHandled(true);
    }
}
