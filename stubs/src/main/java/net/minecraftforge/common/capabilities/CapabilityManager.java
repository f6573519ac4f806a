// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum CapabilityManager {
    INSTANCE;

    private final Map<String, Capability<?>> providers = new ConcurrentHashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> type) { return INSTANCE.get(type.getType(), false); }

    <T> Capability<T> register(Class<T> type) { return get(type.getName(), true); }

    @SuppressWarnings("unchecked")
    private <T> Capability<T> get(String realName, boolean registering) {
        Capability<T> cap = (Capability<T>) providers.computeIfAbsent(realName, Capability::new);
        // A type registered twice is accepted silently here; Forge throws IllegalArgumentException
        // on the second registration.
        if (registering) cap.markRegistered();
        return cap;
    }
}
