// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server;

/** Work queued on the server for the tick it names. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) { this.tick = tick; this.runnable = runnable; }

    public int m_136254_() { return tick; } // getTick
    @Override public void run() { runnable.run(); }
}
