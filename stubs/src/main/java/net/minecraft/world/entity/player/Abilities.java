// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_; // invulnerable
    public boolean f_35935_; // flying
    public boolean f_35936_; // mayfly
    public boolean f_35937_; // instabuild
    public boolean f_35938_ = true; // mayBuild
    private float flyingSpeed = 0.05f, walkingSpeed = 0.1f;

    public float m_35942_() { return flyingSpeed; } // getFlyingSpeed
    public void m_35943_(float v) { flyingSpeed = v; } // setFlyingSpeed
    public float m_35947_() { return walkingSpeed; } // getWalkingSpeed
}
