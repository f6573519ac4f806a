// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.player;

/** The movement keys of the local player this tick. */
public class Input {
    public float f_108566_, f_108567_; // leftImpulse, forwardImpulse
    public boolean f_108568_, f_108569_, f_108570_, f_108571_; // up, down, left, right
    public boolean f_108572_, f_108573_; // jumping, shiftKeyDown
}
