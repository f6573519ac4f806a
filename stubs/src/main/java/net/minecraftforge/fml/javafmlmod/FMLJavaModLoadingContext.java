// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    private IEventBus modEventBus;

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The event bus of the mod being constructed. */
    public IEventBus getModEventBus() {
        if (modEventBus == null) throw new IllegalStateException("No mod is being loaded: the mod event bus is not set");
        return modEventBus;
    }

    /** Launcher: the mod bus of the mod about to be constructed. */
    public static void setModEventBus(IEventBus bus) { INSTANCE.modEventBus = bus; }
}
