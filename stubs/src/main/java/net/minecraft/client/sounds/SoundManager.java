// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.sounds;


/** Sound is presentation: playing does nothing here. */
public class SoundManager {
    public void m_120367_(Object sound) {} // play
    public void m_120386_(Object sound) {} // stop
}
