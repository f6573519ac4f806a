// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

/** The capabilities attached to one object: asks each provider in turn; saves the serializable ones by key. */
public final class CapabilityDispatcher implements ICapabilitySerializable<CompoundTag> {
    private final ICapabilityProvider[] caps;
    private final INBTSerializable<Tag>[] writers;
    private final String[] names;
    private final List<Runnable> listeners;
    private volatile boolean valid = true;

    @SuppressWarnings("unchecked")
    public CapabilityDispatcher(Map<net.minecraft.resources.ResourceLocation, ICapabilityProvider> list, List<Runnable> listeners) {
        List<ICapabilityProvider> lstCaps = new ArrayList<>();
        List<INBTSerializable<Tag>> lstWriters = new ArrayList<>();
        List<String> lstNames = new ArrayList<>();
        this.listeners = listeners;
        for (Map.Entry<net.minecraft.resources.ResourceLocation, ICapabilityProvider> entry : list.entrySet()) {
            ICapabilityProvider prov = entry.getValue();
            lstCaps.add(prov);
            if (prov instanceof INBTSerializable<?> ser) {
                lstWriters.add((INBTSerializable<Tag>) ser);
                lstNames.add(entry.getKey().toString());
            }
        }
        caps = lstCaps.toArray(new ICapabilityProvider[0]);
        writers = lstWriters.toArray(new INBTSerializable[0]);
        names = lstNames.toArray(new String[0]);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Forge's dispatcher has no validity check and no revive; there the owning object keeps
        // the valid flag and checks it before asking the dispatcher. Here the flag sits in the
        // dispatcher itself.
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider c : caps) {
            LazyOptional<T> ret = c.getCapability(cap, side);
            if (ret == null) throw new RuntimeException("Provider " + c.getClass() + " returned null from getCapability");
            if (ret.isPresent()) return ret;
        }
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        for (int x = 0; x < writers.length; x++) nbt.m_128365_(names[x], writers[x].serializeNBT()); // put
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        for (int x = 0; x < writers.length; x++) {
            if (nbt.m_128441_(names[x])) writers[x].deserializeNBT(nbt.m_128423_(names[x])); // contains, get
        }
    }

    /** Entity.invalidateCaps: no capability is returned until revive; runs the listeners added through AttachCapabilitiesEvent.addListener. */
    public void invalidate() {
        valid = false;
        listeners.forEach(Runnable::run);
    }

    /** Entity.reviveCaps (e.g. to read a dead player's data in PlayerEvent.Clone). */
    public void revive() { valid = true; }
}
