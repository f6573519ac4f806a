// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.storage;

/** The weather part of a server level's saved data. */
public interface ServerLevelData {
    int m_6537_(); // getClearWeatherTime
    int m_6531_(); // getRainTime
    int m_6558_(); // getThunderTime
    boolean m_6533_(); // isRaining
    boolean m_6534_(); // isThundering
}
