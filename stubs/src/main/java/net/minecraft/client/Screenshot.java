// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

/** There is no picture to take: nothing is written and the callback says so. */
public class Screenshot {
    // grab
    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        callback.accept(Component.m_237113_("Screenshot " + name + " not saved: the stand-in draws no pixels"));
    }
}
