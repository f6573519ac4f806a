/*
 * Runs the mod's client loop: each end-of-tick it publishes the local player's id and position for
 * the time-stop code, forwards stand key changes to the server, advances every client effect
 * system and spawns stand particles. Render hooks push a pose per living entity and per player,
 * add slam shake, lying and lean transforms, and pop them in the matching Post handlers. Cutscene
 * and time-stop state from CutsceneCamera and ClientTimeStop gate the HUD, hands, FOV, movement
 * and interaction input. Logging out resets every shared static cache so the next world starts
 * empty.
 */
package com.cyletor.client;

import com.cyletor.JojoConfig;
import com.cyletor.client.fx.StandScreenFx;
import com.cyletor.client.render.StandRenderer;
import com.cyletor.network.C2SStandKey;
import com.cyletor.network.JojoNetwork;
import com.cyletor.stand.EraseZones;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.ClientTimeStop;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side event wiring: tick loop, stand keys, world render, and pose/camera handling. */
@Mod.EventBusSubscriber(modid = "cyletor", value = Dist.CLIENT)
public final class ClientEvents {

    /** Last sent key state per channel; channel 0 is summon, then the skill slots. */
    private static final boolean[] DOWN = new boolean[8];

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so this work runs once per client tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // Local player's id and position for the time-stop code.
        ClientTimeStop.localId = mc.f_91074_.m_19879_();
        ClientTimeStop.localX = mc.f_91074_.m_20185_();
        ClientTimeStop.localY = mc.f_91074_.m_20186_();
        ClientTimeStop.localZ = mc.f_91074_.m_20189_();

        if (mc.m_91104_()) return;

        // Keys are polled before the caches and effects tick, so a press sent this tick reaches
        // the server before this tick's visuals advance.
        pollKeys(mc);
        ClientStandCache.tick();
        // Refresh the client-side erase zones.
        EraseZones.refreshClient();
        ClientTimeStopFx.tick();
        ClientAccel.tick();
        ClientAccel.extraTextureTicks(mc.m_91097_());
        com.cyletor.client.fx.CameraFx.tick();
        com.cyletor.client.fx.KcWipe.tick();
        com.cyletor.client.fx.CutsceneCamera.tick();
        com.cyletor.client.fx.EraseDebris.tick();
        com.cyletor.client.render.StandFxRenderer.tick();
        ambientParticles(mc);
    }

    /** Stand keys only count with no screen open and a stand to use. */
    private static void pollKeys(Minecraft mc) {
        StandData d = ClientStandCache.local();
        // When the screen field is non-null or there is no stand, canUse is false and every
        // channel reads as released, so a key held while a screen opens sends a release.
        boolean canUse = mc.f_91080_ == null && d != null && d.hasStand();
        // Summon uses channel 0 and sends slot -1; skill i uses channel i + 1 and sends slot i.
        handle(0, KeyBindings.SUMMON, -1, canUse);
        for (int i = 0; i < KeyBindings.SKILLS.length; i++) {
            handle(i + 1, KeyBindings.SKILLS[i], i, canUse);
        }
    }

    /** Sends press/release changes to the server and drains queued clicks. */
    private static void handle(int channel, KeyMapping key, int slot, boolean canUse) {
        boolean down = canUse && key.m_90857_();
        // A packet goes out only when the state flips, so holding a key for many ticks sends one
        // press and one release.
        if (down != DOWN[channel]) {
            DOWN[channel] = down;
            JojoNetwork.CHANNEL.sendToServer(new C2SStandKey(slot, down));
        }
        // The body is empty; the loop calls m_90859_ until it returns false, throwing away queued
        // clicks because only the held state is sent.
        while (canUse && key.m_90859_()) {
        }
    }

    /** Stand presence particles: aura, action streaks, menacing marks. */
    private static void ambientParticles(Minecraft mc) {
        // No ambient particles while time is frozen.
        if (ClientTimeStop.frozenPhase()) return;
        // Every stand user in the world is checked each tick, including the local player.
        for (Player p : mc.f_91073_.m_6907_()) {
            StandData d = ClientStandCache.get(p.m_19879_());
            if (d == null || !d.summoned) continue;
            // A stand hidden by an erase zone shows no aura/particles.
            if (EraseZones.hidden(d)) continue;
            // The bound 48 * 48 = 2304 is a squared distance, so users farther than 48 blocks from
            // the local player are skipped.
            if (p.m_20280_(mc.f_91074_) > 48 * 48) continue;
            RandomSource rnd = p.m_217043_();
            boolean ult = d.action == StandType.ULT;
            // The local user in first person gets a smaller, wider-spread aura.
            boolean firstPerson = p == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
            // The stand's skin aura: spirit energy drifting around the stand, tinted by its colour,
            // sparkling harder during action 5. Compact (tight to the stand's frame), thicker
            // toward its feet.
            if (JojoConfig.STAND_AURA.get() && !p.m_20145_()) {
                int tint = com.cyletor.client.render.StandFxRenderer.tintOf(d.type);
                // Unpacks 0xRRGGBB into 0..1 channels; for example tint 0xFF8000 gives ar = 1.0,
                // ag = 128/255 ≈ 0.50, ab = 0.
                float ar = ((tint >> 16) & 0xFF) / 255f, ag = ((tint >> 8) & 0xFF) / 255f, ab = (tint & 0xFF) / 255f;
                // Action 5 always gets 5 bursts, even in first person.
                int bursts = ult ? 5 : (firstPerson ? 2 : 3);
                for (int i = 0; i < bursts; i++) {
                    double a = rnd.m_188500_() * Math.PI * 2;
                    // Ring radius is 0.36–0.56 blocks in third person and 0.62–0.82 in first
                    // person, pushing the aura outside the local camera.
                    double rad = (firstPerson ? 0.62 : 0.36) + rnd.m_188500_() * 0.2;
                    // Raising a 0..1 value to the power 2.2 skews heights low: 0.5 becomes about
                    // 0.22, i.e. 0.33 blocks in third person.
                    double h = Math.pow(rnd.m_188500_(), 2.2) * (firstPerson ? 0.7 : 1.5); // feet-heavy
                    // Varies brightness by 0.85–1.15; the min(1f, ...) clamps keep a brightened
                    // channel from passing 1.
                    float vary = 0.85f + rnd.m_188501_() * 0.3f;
                    mc.f_91073_.m_7106_(com.cyletor.registry.ModParticles.AURA.get(),
                            p.m_20185_() + Math.cos(a) * rad, p.m_20186_() + h, p.m_20189_() + Math.sin(a) * rad,
                            Math.min(1f, ar * vary), Math.min(1f, ag * vary), Math.min(1f, ab * vary));
                }
                // Spirit sparks — a faint twink from inside the aura.
                if (rnd.m_188503_(ult ? 1 : 4) == 0) {
                    mc.f_91073_.m_7106_(com.cyletor.registry.ModParticles.AURA_SPARK.get(),
                            p.m_20185_(), p.m_20186_() + rnd.m_188500_() * 0.3, p.m_20189_(),
                            Math.min(1f, ar * 1.1f + 0.15f), Math.min(1f, ag * 1.1f + 0.15f), Math.min(1f, ab * 1.1f + 0.15f));
                }
            }
            // This check is independent of the aura setting, so action 0 streaks show even with
            // STAND_AURA off.
            if (d.action == 0) {
                // Action 0: motion streaks at the Stand's front — speed lines + impact sparks.
                Vec3 look = p.m_20154_();
                Vec3 f = com.cyletor.client.render.StandRenderer.standFront(p, 1.2);
                for (int i = 0; i < 3; i++) {
                    double ox = rnd.m_188583_() * 0.35, oy = rnd.m_188583_() * 0.3,
                            oz = rnd.m_188583_() * 0.35;
                    // Three speed lines per tick, scattered randomly around the point 1.2 ahead,
                    // each moving at half the look vector.
                    mc.f_91073_.m_7106_(com.cyletor.registry.ModParticles.SPEED_LINE.get(),
                            f.f_82479_ + ox, f.f_82480_ + oy, f.f_82481_ + oz,
                            look.f_82479_ * 0.5, look.f_82480_ * 0.5, look.f_82481_ * 0.5);
                }
                if (rnd.m_188503_(2) == 0) {
                    mc.f_91073_.m_7106_(
                            com.cyletor.registry.ModParticles.IMPACT.get(),
                            f.f_82479_ + rnd.m_188583_() * 0.3, f.f_82480_ + rnd.m_188583_() * 0.25,
                            f.f_82481_ + rnd.m_188583_() * 0.3, 0, 0, 0);
                }
            }
            // This continue also skips the MADE_IN_HEAVEN particles below, so turning menacing
            // particles off removes both.
            if (!JojoConfig.MENACING_PARTICLES.get()) continue;
            // Menacing marks appear about one tick in 4 during action 5 and one in 70 otherwise,
            // on a ring 0.9–1.5 blocks out and 0.6–2.0 blocks up.
            if (rnd.m_188503_(ult ? 4 : 70) == 0) {
                double a = rnd.m_188500_() * Math.PI * 2;
                double r = 0.9 + rnd.m_188500_() * 0.6;
                mc.f_91073_.m_7106_(com.cyletor.registry.ModParticles.MENACING.get(),
                        p.m_20185_() + Math.cos(a) * r, p.m_20186_() + 0.6 + rnd.m_188500_() * 1.4,
                        p.m_20189_() + Math.sin(a) * r, 0, 0, 0);
            }
            // About one tick in six, a particle rises slowly (y speed 0.01) from 1.6–2.6 blocks
            // above a MADE_IN_HEAVEN user.
            if (d.type == StandType.MADE_IN_HEAVEN && rnd.m_188503_(6) == 0) {
                mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                        p.m_20185_() + rnd.m_188583_() * 0.5, p.m_20186_() + 1.6 + rnd.m_188500_(),
                        p.m_20189_() + rnd.m_188583_() * 0.5, 0, 0.01, 0);
            }
        }
    }

    @SubscribeEvent
    public static void renderTick(TickEvent.RenderTickEvent e) {
        // ClientAccel.frame runs once per rendered frame at START, separate from its per-tick
        // ClientAccel.tick.
        if (e.phase == TickEvent.Phase.START) ClientAccel.frame();
    }

    @SubscribeEvent
    public static void renderStage(RenderLevelStageEvent e) {
        // Depth is captured before StandRenderer draws at the same stage.
        StandScreenFx.captureDepth(e);
        StandRenderer.render(e);
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) StandScreenFx.afterLevel(e.getPartialTick());
    }

    /** Players hidden by an erase zone aren't rendered. */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGH)
    public static void hideEraser(net.minecraftforge.client.event.RenderPlayerEvent.Pre e) {
        StandData d = ClientStandCache.get(e.getEntity().m_19879_());
        if (EraseZones.hidden(d)) e.setCanceled(true);
    }

    /** Shake + squash on slammed entities, and the lying-flat pose. */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void renderLivingPre(net.minecraftforge.client.event.RenderLivingEvent.Pre<?, ?> e) {
        float sh = com.cyletor.client.render.StandFxRenderer.slamShake(
                e.getEntity().m_19879_(), e.getPartialTick());
        // The push happens before any early return, so it always matches the single pop in
        // renderLivingPost.
        e.getPoseStack().m_85836_();
        // Lying-flat pose from CalamityFx, pivoted around the body yaw.
        float lie = com.cyletor.client.fx.CalamityFx.lying(e.getEntity().m_19879_(), e.getPartialTick());
        // The transform unwinds the body yaw, lifts by 0.25 * lie, tips by -88 * lie degrees, then
        // restores the yaw, so the body falls the same way for any facing. At lie = 1 that is 0.25
        // up and 88 degrees; at 0.5, 0.125 and 44.
        if (lie > 0f) {
            // Body yaw is interpolated between the previous and current value by the partial tick,
            // so the pivot follows smooth turning.
            float by = net.minecraft.util.Mth.m_14189_(e.getPartialTick(),
                    e.getEntity().f_20884_, e.getEntity().f_20883_);
            com.mojang.blaze3d.vertex.PoseStack ps = e.getPoseStack();
            ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-by));
            ps.m_85837_(0, 0.25 * lie, 0);
            ps.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-88f * lie));
            ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(by));
        }
        // Lying is applied before this return, so an entity can lie flat without shaking.
        if (sh <= 0f) return;
        // Wall-clock jitter so the shake keeps moving between ticks.
        double t = System.nanoTime() / 1e9;
        // The two sine frequencies, 71 and 57 with a 1.1 phase offset, keep x and z out of step;
        // the offset reaches at most 0.08 * sh blocks.
        e.getPoseStack().m_85837_(Math.sin(t * 71) * 0.08 * sh, 0,
                Math.sin(t * 57 + 1.1) * 0.08 * sh);
        // At sh = 1 the model is widened to 1.05 on x and z and squashed to 0.88 on y.
        e.getPoseStack().m_85841_(1f + 0.05f * sh, 1f - 0.12f * sh, 1f + 0.05f * sh);
    }

    @SubscribeEvent
    public static void hideHand(RenderHandEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player, d stays null and the erase check below receives null.
        StandData d = mc.f_91074_ == null ? null : ClientStandCache.get(mc.f_91074_.m_19879_());
        // No hands during cutscenes or while hidden by an erase zone.
        if (com.cyletor.client.fx.CutsceneCamera.active()) e.setCanceled(true);
        if (EraseZones.hidden(d)) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void renderLivingPost(net.minecraftforge.client.event.RenderLivingEvent.Post<?, ?> e) {
        // Pops the pose pushed in renderLivingPre; the two must stay paired one to one.
        e.getPoseStack().m_85849_();
    }

    /** Accel shiver jitter + pose lean for players. */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void renderPlayerPre(net.minecraftforge.client.event.RenderPlayerEvent.Pre e) {
        // Players get this push in addition to the one from renderLivingPre; each is popped by its
        // own Post handler.
        double sv = com.cyletor.client.ClientAccel.shiver(
                e.getEntity().m_19879_(), e.getPartialTick());
        e.getPoseStack().m_85836_();
        if (sv != 0) {
            double yaw = Math.toRadians(net.minecraft.util.Mth.m_14189_(
                    e.getPartialTick(), e.getEntity().f_20884_, e.getEntity().f_20883_));
            // The yaw is in degrees and converted to radians; the offset is sv blocks along (-cos
            // yaw, -sin yaw) in the horizontal plane.
            e.getPoseStack().m_85837_(-Math.cos(yaw) * sv, 0, -Math.sin(yaw) * sv);
        }
        // Pose lean from UserPoses, pivoted around the body yaw.
        float[] lean = com.cyletor.client.model.UserPoses.lean(e.getEntity());
        // A null lean means no lean transform; the pose is still pushed.
        if (lean != null) {
            float by = net.minecraft.util.Mth.m_14189_(e.getPartialTick(),
                    e.getEntity().f_20884_, e.getEntity().f_20883_);
            com.mojang.blaze3d.vertex.PoseStack ps = e.getPoseStack();
            ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-by));
            // lean[0] and lean[1] are degrees applied in the body's own frame; lean[2] is taken
            // off the yaw restore, leaving a net turn of -lean[2].
            ps.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-lean[0]));
            ps.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(lean[1]));
            ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(by - lean[2]));
        }
    }

    @SubscribeEvent
    public static void renderPlayerPost(net.minecraftforge.client.event.RenderPlayerEvent.Post e) {
        // Pops the pose pushed in renderPlayerPre.
        e.getPoseStack().m_85849_();
    }

    @SubscribeEvent
    public static void cameraAngles(net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles e) {
        com.cyletor.client.fx.CameraFx.angles(e);
    }

    /** Cutscene: hide the HUD except for this mod's own overlays. */
    @SubscribeEvent
    public static void hideGuiInCutscene(net.minecraftforge.client.event.RenderGuiOverlayEvent.Pre e) {
        // Overlays are matched by namespace; any overlay whose id is not "cyletor" is cancelled
        // while a cutscene runs.
        if (com.cyletor.client.fx.CutsceneCamera.active()
                && !e.getOverlay().id().m_135827_().equals("cyletor")) {
            // Let our own overlays draw.
            e.setCanceled(true);
        }
    }

    /** Caps the FOV widening for the accelerating player. */
    @SubscribeEvent
    public static void fovModifier(net.minecraftforge.client.event.ComputeFovModifierEvent e) {
        // Only the accelerating user is capped, at a modifier of 1.15; a smaller modifier passes
        // through unchanged.
        if (com.cyletor.client.ClientAccel.active
                && e.getPlayer().m_19879_() == com.cyletor.client.ClientAccel.userId) {
            e.setNewFovModifier(Math.min(e.getNewFovModifier(), 1.15f));
        }
    }

    @SubscribeEvent
    public static void fov(net.minecraftforge.client.event.ViewportEvent.ComputeFov e) {
        // Cutscene FOV takes priority over CameraFx.
        float cut = com.cyletor.client.fx.CutsceneCamera.fov((float) e.getPartialTick());
        // A cutscene FOV above 0 replaces the value and skips CameraFx; 0 or less means no
        // cutscene FOV.
        if (cut > 0f) { e.setFOV(cut); return; }
        com.cyletor.client.fx.CameraFx.fov(e);
    }

    /** No movement input during cutscenes or while frozen. */
    @SubscribeEvent
    public static void movement(
            net.minecraftforge.client.event.MovementInputUpdateEvent e) {
        // Both impulse values are zeroed and every movement flag is cleared, so the player neither
        // walks nor jumps or sneaks.
        if (com.cyletor.client.fx.CutsceneCamera.active()) {
            net.minecraft.client.player.Input in = e.getInput();
            in.f_108567_ = 0;
            in.f_108566_ = 0;
            in.f_108572_ = false;
            in.f_108573_ = false;
            in.f_108568_ = in.f_108569_ = in.f_108570_ = in.f_108571_ = false;
            return;
        }
        // The freeze check runs only during the frozen phase, and only for an entity that
        // ClientTimeStop.isFrozen reports as frozen.
        if (ClientTimeStop.frozenPhase() && ClientTimeStop.isFrozen(e.getEntity(), false)) {
            net.minecraft.client.player.Input in = e.getInput();
            in.f_108567_ = 0;
            in.f_108566_ = 0;
            in.f_108572_ = false;
            in.f_108573_ = false;
            in.f_108568_ = in.f_108569_ = in.f_108570_ = in.f_108571_ = false;
        }
    }

    /** While the local player is frozen in a time stop, cancel interaction keys and the local swing. */
    @SubscribeEvent
    public static void interact(net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !ClientTimeStop.frozenPhase() || !ClientTimeStop.isFrozen(mc.f_91074_, false)) return;
        // Cancelling alone still lets the hand swing; setSwingHand(false) stops the swing as well.
        e.setCanceled(true);
        e.setSwingHand(false);
    }

    @SubscribeEvent
    public static void logout(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) {
        ClientStandCache.clear();
        ClientTimeStop.clear();
        // Set after clear(), so this value holds whatever clear() does to the field.
        ClientTimeStop.resumeTicks = -1;
        ClientAccel.stop(false);
        StandScreenFx.reset();
        com.cyletor.client.render.StandFxRenderer.clear();
        com.cyletor.client.fx.KcWipe.clear();
        com.cyletor.client.fx.CutsceneCamera.stop();
        com.cyletor.client.fx.EraseDebris.clear();
        EraseZones.clearClient();
    }

    private ClientEvents() {}
}
