// Host stand-in (Minecraft 1.20.1 / Forge 47): the client's registration events, posted once at start.
package launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * What the mod registered for its client (keys, renderers, model layers, particle providers, overlays,
 * reload listeners), collected at mod loading, and handed to a client when it starts.
 */
public final class ClientStart {
    public static final List<KeyMapping> KEYS = new ArrayList<>();
    public static Map<EntityType<?>, EntityRendererProvider<?>> renderers = Map.of();
    public static Map<ModelLayerLocation, java.util.function.Supplier<LayerDefinition>> layers = Map.of();
    public static Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particles = Map.of();
    public static List<NamedGuiOverlay> overlays = List.of();
    public static List<PreparableReloadListener> reloadListeners = List.of();
    private static IEventBus modBus;
    private static Minecraft started;

    private ClientStart() {}

    static void register(IEventBus modBus) {
        ClientStart.modBus = modBus;
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        KEYS.addAll(keys.getKeyMappings());
        EntityRenderersEvent.RegisterLayerDefinitions defs = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(defs);
        layers = defs.getLayerDefinitions();
        EntityRenderersEvent.RegisterRenderers r = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(r);
        renderers = r.getRenderers();
        RegisterParticleProvidersEvent p = new RegisterParticleProvidersEvent();
        modBus.post(p);
        particles = p.getSpriteSets();
        RegisterGuiOverlaysEvent o = new RegisterGuiOverlaysEvent();
        modBus.post(o);
        overlays = o.getOverlays();
        RegisterClientReloadListenersEvent rl = new RegisterClientReloadListenersEvent();
        modBus.post(rl);
        reloadListeners = rl.getListeners();
    }

    /**
     * The client's start with what was registered (Forge's hooks and the first resource reload): model
     * layers, entity renderers and then their layers (AddLayers), particle providers, overlays, and one
     * run of each reload listener. Once per Minecraft.
     */
    static void start(Minecraft mc) {
        if (started == mc) return;
        started = mc;
        layers.forEach(LayerDefinitions::registerLayerDefinition);
        renderers.forEach(ClientStart::registerRenderer);
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        EntityRendererProvider.Context ctx = dispatcher.reload();
        // Here renderers are built and AddLayers is posted only at the first start of a given
        // Minecraft. In the game, Forge posts AddLayers again each time the entity render
        // dispatcher reloads with the resources.
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.f_114362_, dispatcher.getSkinMap(), ctx));
        particles.forEach((type, registration) -> registerParticle(mc.f_91061_, type, registration));
        GuiOverlayManager.init(overlays);
        // Only ResourceManagerReloadListener instances run, once each and with no preparation
        // step. The game runs every registered PreparableReloadListener, prepare and apply, on
        // each resource reload.
        for (PreparableReloadListener l : reloadListeners)
            if (l instanceof ResourceManagerReloadListener r) r.m_6213_(mc.m_91098_());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> void registerRenderer(EntityType<?> type, EntityRendererProvider<?> provider) {
        EntityRenderers.m_174036_((EntityType<T>) type, (EntityRendererProvider<T>) provider);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ParticleOptions> void registerParticle(ParticleEngine engine, ParticleType<?> type,
                                                                     ParticleEngine.SpriteParticleRegistration<?> registration) {
        engine.m_107378_((ParticleType<T>) type, (ParticleEngine.SpriteParticleRegistration<T>) registration);
    }
}
