// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.syncher;

/** The id and serializer of one synced value of an entity class. */
public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; this.serializer = serializer; }

    public int m_135015_() { return id; } // getId
    public EntityDataSerializer<T> m_135016_() { return serializer; } // getSerializer
}
