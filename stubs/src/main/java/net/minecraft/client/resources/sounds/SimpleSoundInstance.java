// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    // forUI(sound, pitch, volume)
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        // Only location, volume and pitch are kept, while Minecraft's UI sound is also a relative,
        // unattenuated master-channel sound.
        return new SimpleSoundInstance(sound.m_11660_(), volume, pitch);
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public float m_7769_() {
        return volume;
    }

    @Override
    public float m_7783_() {
        return pitch;
    }

    @Override
    public String toString() {
        return "SimpleSoundInstance[" + location + ", volume " + volume + ", pitch " + pitch + "]";
    }
}
