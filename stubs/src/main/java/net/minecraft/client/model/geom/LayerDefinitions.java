// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class LayerDefinitions {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> MOD_LAYERS = new LinkedHashMap<>();

    /** Forge's layer registration (ForgeHooksClient.registerLayerDefinition), called by EntityRenderersEvent.RegisterLayerDefinitions. */
    public static synchronized void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) {
        MOD_LAYERS.put(layer, supplier);
    }

    // createRoots: the vanilla layers the mods bake, then the registered mod layers
    public static synchronized Map<ModelLayerLocation, LayerDefinition> m_171110_() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        // Only these three vanilla layers are built here; Minecraft's createRoots builds every
        // vanilla layer and returns an immutable map.
        roots.put(ModelLayers.f_171162_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
        roots.put(ModelLayers.f_171166_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, true), 64, 64));
        roots.put(ModelLayers.f_171223_, LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 64));
        MOD_LAYERS.forEach((k, v) -> roots.put(k, v.get()));
        return roots;
    }
}
