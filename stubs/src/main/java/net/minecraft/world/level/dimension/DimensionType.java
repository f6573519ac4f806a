// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.dimension;

/** The shape of a dimension: build height, sky light and whether its time is fixed. */
public class DimensionType {
    public final int minY, height;
    public final boolean hasSkyLight;
    private final boolean fixedTime;

    public DimensionType(int minY, int height, boolean hasSkyLight, boolean fixedTime) {
        this.minY = minY; this.height = height; this.hasSkyLight = hasSkyLight; this.fixedTime = fixedTime;
    }

    public boolean m_63967_() { return fixedTime; } // hasFixedTime
}
