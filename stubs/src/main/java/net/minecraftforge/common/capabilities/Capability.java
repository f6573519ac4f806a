// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** A capability, identified by the name of its type; obtained from CapabilityManager.get. */
public final class Capability<T> {
    private final String name;
    private volatile boolean registered;

    Capability(String name) { this.name = name; }

    public boolean isRegistered() { return registered; }

    void markRegistered() { registered = true; }

    /** inst when toCheck is this capability, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() { return "Capability[" + name + "]"; }
}
