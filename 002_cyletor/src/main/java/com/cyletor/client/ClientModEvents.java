/*
 * Registers the client side of the mod on the mod event bus: seven key bindings, the beetle and
 * car model layers, renderers for the mod's entity types, and two overlays drawn above everything.
 * Both overlays read ClientData each frame. One tints the screen during a time stop according to
 * role and elapsed time. The other lists the stand's name, the Hamon timer, and each ability with
 * its key and cooldown. ClientForgeEvents polls these same key mappings.
 */
package com.cyletor.client;

import com.cyletor.entity.StandArrowEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.stand.Ability;
import com.cyletor.stand.StandType;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * MOD bus client glue: key bindings (registered live by Forge so they appear in
 * the controls screen), model layers, entity renderers and the GUI overlays for
 * the time-stop effect and the cooldown HUD.
 */
@Mod.EventBusSubscriber(modid = "cyletor", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {

    private ClientModEvents() {}

    public static final String CATEGORY = "key.categories.cyletor";

    public static final KeyMapping KEY_Z = key("key.cyletor.ability1", GLFW.GLFW_KEY_Z);
    public static final KeyMapping KEY_X = key("key.cyletor.ability2", GLFW.GLFW_KEY_X);
    public static final KeyMapping KEY_C = key("key.cyletor.ability3", GLFW.GLFW_KEY_C);
    public static final KeyMapping KEY_SUMMON = key("key.cyletor.summon", GLFW.GLFW_KEY_R);
    public static final KeyMapping KEY_ABILITY4 = key("key.cyletor.ability4", GLFW.GLFW_KEY_V);
    public static final KeyMapping KEY_SHOOT = key("key.cyletor.shoot_arrow", GLFW.GLFW_KEY_G);

    /**
     * Hamon is not in ABILITY_KEYS, so the HUD gives it no row, and ClientForgeEvents reads it at
     * tick start, apart from the other keys.
     */
    public static final KeyMapping KEY_HAMON = key("key.cyletor.hamon", GLFW.GLFW_KEY_Q);

    /** 0..2 = Z / X / C; index 3 = ability 4 (V). */
    public static final KeyMapping[] ABILITY_KEYS = {KEY_Z, KEY_X, KEY_C, KEY_ABILITY4};

    /**
     * All bindings share the in-game conflict context, the keysym input type and CATEGORY; only
     * the name and default key differ.
     */
    private static KeyMapping key(String name, int code) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, code, CATEGORY);
    }

    /**
     * Registers each of the seven mappings, Hamon included; ClientForgeEvents and the HUD use
     * these same instances.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent e) {
        e.register(KEY_Z);
        e.register(KEY_X);
        e.register(KEY_C);
        e.register(KEY_SUMMON);
        e.register(KEY_ABILITY4);
        e.register(KEY_SHOOT);
        e.register(KEY_HAMON);
    }

    /** Model layers for the beetle and the car. */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // BeetleRenderer bakes its model from BeetleModel.LAYER, so this registration must supply
        // that key.
        e.registerLayerDefinition(BeetleModel.LAYER, BeetleModel::createLayer);
        e.registerLayerDefinition(WheelCarModel.LAYER, WheelCarModel::createLayer);
    }

    /** Maps each custom entity type to its renderer. */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(ModEntities.BEETLE.get(), BeetleRenderer::new);
        e.registerEntityRenderer(ModEntities.CAR.get(), WheelCarRenderer::new);
        e.registerEntityRenderer(ModEntities.CLONE.get(), PlayerCloneRenderer::new);
        // ThrownItemRenderer draws the entity as its item; 0.5 is its scale, smaller than the 0.8
        // and 0.9 used below.
        e.registerEntityRenderer(ModEntities.BULLET.get(), ctx -> new ThrownItemRenderer<>(ctx, 0.5f, true));
        // The anonymous subclass returns the game's own arrow texture; a one-argument
        // ResourceLocation uses the minecraft namespace.
        e.registerEntityRenderer(ModEntities.ARROW_SHOT.get(), ctx -> new ArrowRenderer<StandArrowEntity>(ctx) {
            @Override
            public ResourceLocation m_5478_(StandArrowEntity entity) {
                return new ResourceLocation("textures/entity/projectiles/arrow.png");
            }
        });
        e.registerEntityRenderer(ModEntities.STAND.get(), StandRenderer::new);
        e.registerEntityRenderer(ModEntities.MERCHANT.get(), NpcRenderer::new);
        e.registerEntityRenderer(ModEntities.TEACHER.get(), NpcRenderer::new);
        e.registerEntityRenderer(ModEntities.PILLAR_MAN.get(), PillarManRenderer::new);
        e.registerEntityRenderer(ModEntities.KNIFE.get(), ctx -> new ThrownItemRenderer<>(ctx, 0.9f, true));
        e.registerEntityRenderer(ModEntities.EMERALD.get(), ctx -> new ThrownItemRenderer<>(ctx, 0.8f, true));
        e.registerEntityRenderer(ModEntities.GENIE.get(), NpcRenderer::new);
        e.registerEntityRenderer(ModEntities.STRONG_ZOMBIE.get(), ZombieRenderer::new);
        e.registerEntityRenderer(ModEntities.CHIP_SHOT.get(), ctx -> new ThrownItemRenderer<>(ctx, 0.8f, true));
        e.registerEntityRenderer(ModEntities.ICE_SPIKE.get(), ctx -> new ThrownItemRenderer<>(ctx, 0.8f, true));
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent e) {
        // Time Stop visual: a flash and golden tint for the caster, a darkening
        // tint for the frozen; cleared 500 ms after the stop ends. Drawn above everything.
        e.registerAboveAll("time_stop_fx", (gui, g, partialTick, width, height) -> {
            // Role 0 means no time stop, so nothing is drawn.
            if (ClientData.timeStopRole == 0) return;
            long now = System.currentTimeMillis();
            // Drawing stops 500 ms after the stop's end and the role is reset, so later frames
            // leave at the check above.
            if (now > ClientData.timeStopEndMs + 500) { ClientData.timeStopRole = 0; return; }
            long since = now - ClientData.timeStopStartMs;
            if (ClientData.timeStopRole == 1) {
                // Caster: a white flash that fades out, plus a faint pulsing
                // golden tint so they can read "time is stopped".
                int flash = (int) Math.max(0, 200 - (since * 200) / 450);
                // The alpha goes in the top byte over white and falls linearly over 450 ms: since
                // = 0 gives 200, since = 225 gives 100, and from 450 on it is 0, so no fill
                // happens.
                if (flash > 0) g.m_280509_(0, 0, width, height, (flash << 24) | 0xFFFFFF);
                // Role 1 is the caster. The alpha swings between 18 and 38 (28 ± 10) with a period
                // of about 1.57 s (2π × 250 ms), drawn on top of any flash.
                int pulse = 28 + (int) (10 * Math.sin(now / 250.0));
                g.m_280509_(0, 0, width, height, (pulse << 24) | 0xE0B040);
            } else {
                // Frozen victim: fade in a dark, washed-out tint.
                int a = (int) Math.min(90, (since * 90) / 400);
                // Any other nonzero role is treated as frozen. The alpha rises linearly to a cap
                // of 90 over 400 ms: since = 200 gives 45, and from 400 on it stays 90.
                g.m_280509_(0, 0, width, height, (a << 24) | 0x303848);
            }
        });

        e.registerAboveAll("stand_hud", (gui, g, partialTick, width, height) -> {
            // ClientData stores the stand as ordinal + 1, so 0 or less means no stand and no HUD.
            if (ClientData.stand <= 0) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;
            // Subtracting 1 undoes the ordinal + 1 encoding; a null result for an unknown ordinal
            // skips the HUD.
            StandType type = StandType.byOrdinal(ClientData.stand - 1);
            if (type == null) return;

            int x = 8;
            // The block is anchored 64 above the bottom edge. With height 240, the name is at 176,
            // the Hamon line at 186 and the ability rows at 196, 206, 216 and 226; without Hamon
            // the rows start at 186.
            int y = height - 64;
            g.m_280614_(mc.f_91062_, type.displayName(), x, y, 0xFFD700, true);
            if (ClientData.hamon) {
                // While the timer runs it shows minutes and seconds, for example 125 s prints
                // 2:05; once it reaches 0 the plain Hamon label is shown.
                g.m_280614_(mc.f_91062_, ClientData.hamonSeconds() > 0
                        ? Component.m_237110_("hud.cyletor.hamon_active",
                            String.format("%d:%02d", ClientData.hamonSeconds() / 60, ClientData.hamonSeconds() % 60))
                        : Component.m_237115_("hud.cyletor.hamon"), x, y + 10, 0x55FFFF, true);
                y += 10;
            }
            // Row i pairs ability i with ABILITY_KEYS[i] and cooldown slot i; both arrays hold
            // four entries, so a stand type can show at most four abilities here.
            for (int i = 0; i < type.abilities.length; i++) {
                Ability a = type.abilities[i];
                double rem = ClientData.remainingSeconds(i);
                Component line = Component.m_237113_("[").m_7220_(ABILITY_KEYS[i].m_90863_())
                        .m_130946_("] ").m_7220_(a.displayName());
                g.m_280614_(mc.f_91062_, line, x, y + 10 + i * 10, 0xFFFFFF, true);
                // At 0.05 s or less the row shows the ready text instead of a number near zero;
                // 1.23 s prints as 1.2s in red.
                Component state = rem > 0.05
                        ? Component.m_237113_(String.format("%.1fs", rem))
                        : Component.m_237115_("hud.cyletor.ready");
                int w = mc.f_91062_.m_92852_(line);
                g.m_280614_(mc.f_91062_, state, x + w + 6, y + 10 + i * 10,
                        rem > 0.05 ? 0xFF5555 : 0x55FF55, true);
            }
        });
    }
}
