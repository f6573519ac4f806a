// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.storage;

/** A level's time and weather. */
public class PrimaryLevelData implements ServerLevelData, LevelData {
    public long gameTime, dayTime;
    private int clearWeatherTime, rainTime, thunderTime;
    private boolean raining, thundering;

    @Override public int m_6537_() { return clearWeatherTime; }
    @Override public int m_6531_() { return rainTime; }
    @Override public int m_6558_() { return thunderTime; }
    @Override public boolean m_6533_() { return raining; }
    @Override public boolean m_6534_() { return thundering; }

    public void setWeather(int clear, int rain, boolean raining, boolean thundering) {
        this.clearWeatherTime = clear; this.rainTime = rain; this.thunderTime = rain;
        this.raining = raining; this.thundering = thundering;
    }

    /** One tick of the weather clocks: a running clear spell keeps the sky clear, otherwise rain and thunder count down and toggle. */
    public void tickWeather() {
        if (clearWeatherTime > 0) { clearWeatherTime--; raining = thundering = false; return; }
        if (rainTime > 0 && --rainTime == 0) raining = !raining;
        if (thunderTime > 0 && --thunderTime == 0) thundering = !thundering && raining;
    }
}
