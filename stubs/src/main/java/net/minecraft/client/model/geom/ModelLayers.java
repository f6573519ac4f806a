// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = main("player"); // PLAYER
    public static final ModelLayerLocation f_171166_ = main("player_slim"); // PLAYER_SLIM
    public static final ModelLayerLocation f_171223_ = main("zombie"); // ZOMBIE

    private static ModelLayerLocation main(String model) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), "main");
    }
}
