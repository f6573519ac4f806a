// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/** An entity's synced values by accessor id; the client copy is kept equal by the entity tracker. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: ids count up per class, after those of its superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        synchronized (NEXT_ID) {
            Integer own = NEXT_ID.get(owner);
            if (own == null) {
                int base = 0;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) if (NEXT_ID.containsKey(c)) { base = NEXT_ID.get(c); break; }
                own = base + 32;
            }
            id = own;
            NEXT_ID.put(owner, id + 1);
        }
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { // define
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        values.put(key.m_135015_(), value);
        accessors.put(key.m_135015_(), key);
    }
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { // get
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data id " + key.m_135015_());
        return (T) values.get(key.m_135015_());
    }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { // set
        Object old = m_135370_(key);
        if (!java.util.Objects.equals(old, value)) {
            values.put(key.m_135015_(), value);
            entity.m_7350_(key);
        }
    }

    /** The client copy takes the server's values, each passed through its serializer's bytes. */
    @SuppressWarnings("unchecked")
    public void copyFrom(SynchedEntityData server) {
        for (var e : server.values.entrySet()) {
            EntityDataAccessor<Object> key = (EntityDataAccessor<Object>) server.accessors.get(e.getKey());
            if (!accessors.containsKey(e.getKey())) continue;
            net.minecraft.network.FriendlyByteBuf buf = new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
            key.m_135016_().m_6856_(buf, e.getValue());
            m_135381_(key, key.m_135016_().m_6709_(buf));
        }
    }
}
