// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id; playing it is a no-op of the host. */
public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean fixedRange;

    private SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
        this.location = location;
        this.range = range;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location, 16.0F, false); } // createVariableRangeEvent
    public static SoundEvent m_262856_(ResourceLocation location, float range) { return new SoundEvent(location, range, true); } // createFixedRangeEvent

    public ResourceLocation m_11660_() { return location; } // getLocation
    public float m_215668_(float volume) { return fixedRange ? range : (volume > 1.0F ? 16.0F * volume : 16.0F); } // getRange

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
