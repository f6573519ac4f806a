// Host stand-in (Minecraft 1.20.1 / Forge 47): the client's registration events, posted once at start.
package launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.IEventBus;

/** What the mod registered for its client: keys, renderers, model layers, overlays, reload listeners. */
public final class ClientStart {
    public static final List<KeyMapping> KEYS = new ArrayList<>();
    public static Map<EntityType<?>, EntityRendererProvider<?>> renderers = Map.of();
    public static Map<ModelLayerLocation, java.util.function.Supplier<LayerDefinition>> layers = Map.of();
    public static List<NamedGuiOverlay> overlays = List.of();
    public static List<PreparableReloadListener> reloadListeners = List.of();

    private ClientStart() {}

    static void register(IEventBus modBus) {
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        KEYS.addAll(keys.getKeyMappings());
        EntityRenderersEvent.RegisterLayerDefinitions defs = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(defs);
        layers = defs.getLayerDefinitions();
        EntityRenderersEvent.RegisterRenderers r = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(r);
        renderers = r.getRenderers();
        modBus.post(new RegisterParticleProvidersEvent());
        RegisterGuiOverlaysEvent o = new RegisterGuiOverlaysEvent();
        modBus.post(o);
        overlays = o.getOverlays();
        RegisterClientReloadListenersEvent rl = new RegisterClientReloadListenersEvent();
        modBus.post(rl);
        reloadListeners = rl.getListeners();
    }
}
