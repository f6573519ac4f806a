// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/** The channels by name. */
public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        if (!clientAccepts.test(version.get()) || !serverAccepts.test(version.get())) throw new IllegalStateException("Channel " + name + " refuses its own version");
        SimpleChannel c = new SimpleChannel(name);
        // A repeated name replaces the earlier channel here, while Forge rejects a duplicate
        // channel name.
        CHANNELS.put(name, c);
        return c;
    }

    @Nullable public static SimpleChannel channel(ResourceLocation name) { return CHANNELS.get(name); }
}
