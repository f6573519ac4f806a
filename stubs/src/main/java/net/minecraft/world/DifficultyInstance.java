// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world;

/** How hard the game is at a place and time (Normal difficulty). */
public class DifficultyInstance {
    private final float effective;

    public DifficultyInstance(long gameTime) { effective = 2.0f + Math.min(1.0f, gameTime / 1440000.0f) * 0.25f; }

    public float m_19056_() { return effective; } // getEffectiveDifficulty
}
