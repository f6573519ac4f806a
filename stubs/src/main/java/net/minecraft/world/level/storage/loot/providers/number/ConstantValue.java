// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.storage.loot.providers.number;

public class ConstantValue {
    private final float value;

    private ConstantValue(float v) { value = v; }

    public float value() { return value; }
    public static ConstantValue m_165692_(float v) { return new ConstantValue(v); } // exactly
}
