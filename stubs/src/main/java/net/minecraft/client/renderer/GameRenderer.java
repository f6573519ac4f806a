// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * One frame: camera setup (CameraMixin), ViewportEvent, the level (LevelRenderer.renderLevel),
 * the hand, the HUD overlays and the open screen. Each frame starts a new FrameRecorder record.
 */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private ItemInHandRenderer itemInHandRenderer;
    private float fov = 1.0F;
    private float oldFov = 1.0F;

    // getMainCamera
    public Camera m_109153_() {
        return mainCamera;
    }

    // tick
    public void m_109148_() {
        Minecraft mc = Minecraft.m_91087_();
        // The event starts from 1.0 here, unlike Minecraft, whose player first works out a
        // modifier from movement speed, flying and bow drawing and hands that to the event.
        float modifier = 1.0F;
        if (mc.f_91074_ != null) {
            ComputeFovModifierEvent event = new ComputeFovModifierEvent(mc.f_91074_, 1.0F);
            MinecraftForge.EVENT_BUS.post(event);
            modifier = event.getNewFovModifier();
        }
        oldFov = fov;
        fov += (modifier - fov) * 0.5F;
        fov = Math.max(0.1F, Math.min(1.5F, fov));
        mc.f_91060_.m_109693_(mainCamera); // levelRenderer.tickRain
    }

    // getFov
    private double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        // Minecraft also narrows the field of view when the camera is in a fluid and changes it
        // for a dying entity; this stub skips both.
        double value = 70.0D;
        if (useFovSetting) {
            value = Minecraft.m_91087_().f_91066_.m_231837_().m_231551_();
            value *= oldFov + (fov - oldFov) * partialTick;
        }
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(this, camera, partialTick, value, useFovSetting);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    // getProjectionMatrix
    public Matrix4f m_253088_(double fov) {
        Window window = Minecraft.m_91087_().m_91268_();
        // The far plane is fixed at 256, unlike Minecraft, which derives it from the render
        // distance.
        return new Matrix4f().setPerspective((float) Math.toRadians(fov),
                (float) window.m_85441_() / (float) window.m_85442_(), 0.05F, 256.0F);
    }

    // render
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        FrameRecorder.reset();
        Minecraft mc = Minecraft.m_91087_();
        if (renderLevel && mc.f_91073_ != null) m_109089_(partialTick, nanoTime, new PoseStack());
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        FrameRecorder.section("hud");
        // The HUD is drawn even when the GUI is hidden, unlike Minecraft, which skips it when the
        // hide GUI option is on.
        if (renderLevel && mc.f_91073_ != null) mc.f_91065_.m_280421_(graphics, partialTick);
        FrameRecorder.section("screen");
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(graphics, 0, 0, partialTick);
        graphics.m_280262_();
    }

    // renderLevel
    public void m_109089_(float partialTick, long nanoTime, PoseStack pose) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91288_() == null) mc.m_91118_(mc.f_91074_);
        Entity focus = mc.m_91288_();
        if (focus == null) return;
        Camera camera = mainCamera;
        double fov = m_109141_(camera, partialTick, true);
        Matrix4f projection = m_253088_(fov);
        CameraType type = mc.f_91066_.m_92176_();
        camera.m_90575_(mc.f_91073_, focus, !type.m_90612_(), type.m_90613_(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, camera, partialTick,
                camera.m_90590_(), camera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(angles.getRoll())));
        pose.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(camera.m_90589_())));
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(camera.m_90590_() + 180.0F)));
        mc.f_91060_.m_109599_(pose, partialTick, nanoTime, false, camera, this, lightTexture, projection);
        if (type.m_90612_() && !mc.f_91066_.f_92062_ && mc.f_91074_ != null && focus == mc.f_91074_) {
            if (itemInHandRenderer == null) itemInHandRenderer = new ItemInHandRenderer(mc.m_91291_());
            PoseStack hand = new PoseStack();
            itemInHandRenderer.m_109314_(partialTick, hand, mc.m_91269_().m_110104_(), mc.f_91074_,
                    mc.m_91290_().m_114394_(mc.f_91074_, partialTick));
        }
    }
}
