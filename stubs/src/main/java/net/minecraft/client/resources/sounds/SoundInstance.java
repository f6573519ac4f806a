// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    // getLocation
    ResourceLocation m_7904_();

    // getVolume
    float m_7769_();

    // getPitch
    float m_7783_();
}
