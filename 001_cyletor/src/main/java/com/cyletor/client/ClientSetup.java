/*
 * Registers the mod's client-side pieces on the mod event bus, each from its own handler that
 * Forge calls during client startup: the summon and skill key mappings, renderers for the mod
 * entities, a limbs layer on player renderers, particle sprite providers, the stand HUD overlay
 * and a reload hook. The handlers share no state; each only hands objects from the registries and
 * client classes to the event it receives, so their relative order doesn't matter.
 */
package com.cyletor.client;

import com.cyletor.client.fx.StandScreenFx;
import com.cyletor.client.model.JointedLimbsLayer;
import com.cyletor.client.particle.JojoParticles;
import com.cyletor.client.render.KnifeRenderer;
import com.cyletor.client.render.ParallelCloneRenderer;
import com.cyletor.client.render.RoadRollerRenderer;
import com.cyletor.client.render.SheerHeartAttackRenderer;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModParticles;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Mod-bus client registration: key mappings, entity renderers, layers, particle providers,
 *  overlay and reload listener. */
@Mod.EventBusSubscriber(modid = "cyletor", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ClientSetup {

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent e) {
        // Registers the summon key and then every entry of the skills array; the KeyMapping
        // objects are static fields built when KeyBindings loads, so these are the same instances
        // any other code reading those fields sees.
        e.register(KeyBindings.SUMMON);
        for (KeyMapping k : KeyBindings.SKILLS) e.register(k);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(ModEntities.KNIFE.get(), KnifeRenderer::new);
        e.registerEntityRenderer(ModEntities.ROAD_ROLLER.get(), RoadRollerRenderer::new);
        e.registerEntityRenderer(ModEntities.PARALLEL_CLONE.get(), ParallelCloneRenderer::new);
        e.registerEntityRenderer(ModEntities.SHEER_HEART_ATTACK.get(),
                SheerHeartAttackRenderer::new);
        // Thrown items render as their item sprite.
        e.registerEntityRenderer(ModEntities.COIN_BOMB.get(), ThrownItemRenderer::new);
        // The air bomb uses the item-sprite renderer with scale 1.4 and full-bright lighting; the
        // jerrycan below uses scale 1.6 without it, while coin bomb and match take the default
        // constructor.
        e.registerEntityRenderer(ModEntities.AIR_BOMB.get(),
                ctx -> new ThrownItemRenderer(ctx, 1.4f, true));
        e.registerEntityRenderer(ModEntities.MATCH.get(), ThrownItemRenderer::new);
        e.registerEntityRenderer(ModEntities.JERRYCAN.get(),
                ctx -> new ThrownItemRenderer(ctx, 1.6f, false));
    }

    /** Adds the jointed-limbs layer to each player skin renderer. */
    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers e) {
        for (String skin : e.getSkins()) {
            // Only renderers that are a PlayerRenderer get the layer, and each skin gets its own
            // layer instance; the boolean passed is true just for the skin named "slim".
            if (e.getSkin(skin) instanceof PlayerRenderer pr) {
                pr.m_115326_(new JointedLimbsLayer(pr, "slim".equals(skin)));
            }
        }
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent e) {
        // Each particle type is bound to a provider built from its sprite set; the registry
        // entries are read with get() at this point, when the event fires.
        e.registerSpriteSet(ModParticles.MENACING.get(), JojoParticles.MenacingProvider::new);
        e.registerSpriteSet(ModParticles.IMPACT.get(), JojoParticles.ImpactProvider::new);
        e.registerSpriteSet(ModParticles.SPEED_LINE.get(), JojoParticles.SpeedLineProvider::new);
        e.registerSpriteSet(ModParticles.AURA.get(), JojoParticles.AuraProvider::new);
        e.registerSpriteSet(ModParticles.MENGER.get(), JojoParticles.MengerProvider::new);
        e.registerSpriteSet(ModParticles.AURA_SPARK.get(), JojoParticles.SparkProvider::new);
    }

    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent e) {
        // The HUD is registered under the id "stand_hud" above every other overlay, with
        // StandHud.render doing the drawing.
        e.registerAboveAll("stand_hud", StandHud::render);
    }

    /** Resets the stand screen effects on every resource reload. */
    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent e) {
        // The cast gives the lambda the single-method ResourceManagerReloadListener type, whose
        // callback receives the resource manager; it is ignored here and only
        // StandScreenFx.reset() runs.
        e.registerReloadListener((ResourceManagerReloadListener) rm ->
                StandScreenFx.reset());
    }

    /**
     * No instances: every member is a static event handler.
     */
    private ClientSetup() {}
}
