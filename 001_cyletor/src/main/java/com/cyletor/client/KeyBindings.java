/*
 * Builds the mod's key mappings once as static fields, each with an in-game conflict context, a
 * keyboard default and the mod's own category, for ClientSetup to register.
 */
package com.cyletor.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** Key mappings for summoning the stand and using its skills. */
public final class KeyBindings {

    public static final String CATEGORY = "key.categories.cyletor";

    // Default keys.
    public static final KeyMapping SUMMON =
            key("summon", GLFW.GLFW_KEY_G);
    /**
     * Array order fixes each mapping's index: ultimate is index 5 and skill6 index 6.
     */
    public static final KeyMapping[] SKILLS = {
            key("skill1", GLFW.GLFW_KEY_Z),
            key("skill2", GLFW.GLFW_KEY_X),
            key("skill3", GLFW.GLFW_KEY_C),
            key("skill4", GLFW.GLFW_KEY_V),
            key("skill5", GLFW.GLFW_KEY_B),
            key("ultimate", GLFW.GLFW_KEY_R),
            key("skill6", GLFW.GLFW_KEY_H),
    };

    private static KeyMapping key(String name, int code) {
        return new KeyMapping("key.cyletor." + name, KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, code, CATEGORY);
    }

    private KeyBindings() {}
}
