// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.syncher;

/**
 * Only these five serializers exist here, while Minecraft's class defines many more and registers
 * each one under a numeric id.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { // INT
        public void m_6856_(net.minecraft.network.FriendlyByteBuf b, Integer v) { b.m_130130_(v); }
        public Integer m_6709_(net.minecraft.network.FriendlyByteBuf b) { return b.m_130242_(); }
    };
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { // BOOLEAN
        public void m_6856_(net.minecraft.network.FriendlyByteBuf b, Boolean v) { b.writeBoolean(v); }
        public Boolean m_6709_(net.minecraft.network.FriendlyByteBuf b) { return b.readBoolean(); }
    };
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { // FLOAT
        public void m_6856_(net.minecraft.network.FriendlyByteBuf b, Float v) { b.writeFloat(v); }
        public Float m_6709_(net.minecraft.network.FriendlyByteBuf b) { return b.readFloat(); }
    };
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() { // STRING
        public void m_6856_(net.minecraft.network.FriendlyByteBuf b, String v) { b.m_130072_(v, 32767); }
        public String m_6709_(net.minecraft.network.FriendlyByteBuf b) { return b.m_130136_(32767); }
    };
    public static final EntityDataSerializer<java.util.Optional<java.util.UUID>> f_135041_ = new EntityDataSerializer<>() { // OPTIONAL_UUID
        public void m_6856_(net.minecraft.network.FriendlyByteBuf b, java.util.Optional<java.util.UUID> v) {
            b.writeBoolean(v.isPresent());
            v.ifPresent(u -> { b.writeLong(u.getMostSignificantBits()); b.writeLong(u.getLeastSignificantBits()); });
        }
        public java.util.Optional<java.util.UUID> m_6709_(net.minecraft.network.FriendlyByteBuf b) {
            return b.readBoolean() ? java.util.Optional.of(new java.util.UUID(b.readLong(), b.readLong())) : java.util.Optional.empty();
        }
    };
}
