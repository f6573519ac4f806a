// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = new Default(false, false); // NORMAL
    TooltipFlag f_256730_ = new Default(true, false); // ADVANCED

    boolean m_7050_(); // isAdvanced
    boolean m_257552_(); // isCreative

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        public boolean m_7050_() { return advanced; }
        public boolean m_257552_() { return creative; }
    }
}
