// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Draws a frame of the level: entities, particles, clouds and rain go to the vertex recorder and
 * RenderLevelStageEvent is posted at its stages. Blocks are not drawn.
 */
public class LevelRenderer {
    private static final int CLOUD_HEIGHT = 192;
    private int f_109477_; // ticks
    private ClientLevel level;

    // setLevel
    public void m_109701_(ClientLevel level) {
        this.level = level;
    }

    // tick
    public void m_109823_() {
        ++f_109477_;
    }

    // tickRain: rain sounds and splash particles (presentation, nothing to do here)
    public void m_109693_(Camera camera) {
    }

    // renderLevel
    public void m_109599_(PoseStack pose, float partialTick, long finishNanoTime, boolean renderBlockOutline, Camera camera,
                          GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        Minecraft mc = Minecraft.m_91087_();
        if (level == null) level = mc.f_91073_;
        if (level == null) return;
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        dispatcher.m_114408_(level, camera, null);
        double camX = camera.m_90583_().f_82479_, camY = camera.m_90583_().f_82480_, camZ = camera.m_90583_().f_82481_;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Every entity is drawn, with no frustum or distance check, unlike Minecraft, which culls.
        for (Entity entity : level.m_104735_()) {
            if (entity == camera.m_90592_() && !camera.m_90594_()) continue;
            if (entity instanceof LocalPlayer && camera.m_90592_() != entity) continue;
            m_109517_(entity, camX, camY, camZ, partialTick, pose, buffers);
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, partialTick, camera);
        mc.f_91061_.render(buffers, camera, partialTick);
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, partialTick, camera);
        m_253054_(pose, projection, partialTick, camX, camY, camZ);
        m_109703_(lightTexture, partialTick, camX, camY, camZ);
        // Only four stages are posted and the last two come together, unlike Forge, which also
        // posts the sky, block, block entity and translucent stages.
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, partialTick, camera);
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, float partialTick, Camera camera) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, projection, f_109477_, partialTick, camera));
    }

    // renderEntity
    private void m_109517_(Entity entity, double camX, double camY, double camZ, float partialTick, PoseStack pose,
                           MultiBufferSource buffers) {
        double x = entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partialTick;
        double y = entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partialTick;
        double z = entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partialTick;
        float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        dispatcher.m_114384_(entity, x - camX, y - camY, z - camZ, yaw, partialTick, pose, buffers,
                dispatcher.m_114394_(entity, partialTick));
    }

    // renderSnowAndRain: one quad per raining column within 5 blocks of the camera
    private void m_109703_(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {
        if (level.m_46722_(partialTick) <= 0.0F) return;
        // This stub always uses the rain texture within a fixed 5-block radius, unlike Minecraft,
        // which draws snow in cold biomes, fits columns to the heightmap and widens the radius
        // with fancy graphics.
        VertexConsumer vc = new BufferBuilder("weather[minecraft:textures/environment/rain.png]");
        int cx = (int) Math.floor(camX), cy = (int) Math.floor(camY), cz = (int) Math.floor(camZ);
        float v0 = -((f_109477_ + partialTick) % 32) / 32.0F;
        for (int z = cz - 5; z <= cz + 5; z++) {
            for (int x = cx - 5; x <= cx + 5; x++) {
                if (!level.m_46758_(new BlockPos(x, cy, z))) continue;
                float dx = (float) (x + 0.5 - camX), dz = (float) (z + 0.5 - camZ);
                float y0 = (float) (cy - 5 - camY), y1 = (float) (cy + 5 - camY);
                vc.m_5483_(dx - 0.5F, y1, dz).m_7421_(0.0F, v0).m_5752_();
                vc.m_5483_(dx + 0.5F, y1, dz).m_7421_(1.0F, v0).m_5752_();
                vc.m_5483_(dx + 0.5F, y0, dz).m_7421_(1.0F, v0 + 2.5F).m_5752_();
                vc.m_5483_(dx - 0.5F, y0, dz).m_7421_(0.0F, v0 + 2.5F).m_5752_();
            }
        }
    }

    // renderClouds: the cloud layer scrolls with the tick counter
    public void m_253054_(PoseStack pose, Matrix4f projection, float partialTick, double camX, double camY, double camZ) {
        float scroll = (this.f_109477_ + partialTick) * 0.03F;
        double cloudX = (camX + scroll) / 12.0D;
        // Clouds sit at a fixed 192 and are drawn even when the clouds option is off, unlike
        // Minecraft, which takes the height from the dimension's effects and skips clouds when
        // they are turned off.
        double cloudY = CLOUD_HEIGHT - camY + 0.33D;
        double cloudZ = camZ / 12.0D + 0.33D;
        float u = (float) (cloudX - Math.floor(cloudX / 2048.0D) * 2048.0D) / 256.0F;
        float v = (float) (cloudZ - Math.floor(cloudZ / 2048.0D) * 2048.0D) / 256.0F;
        VertexConsumer vc = new BufferBuilder("clouds[minecraft:textures/environment/clouds.png]");
        Matrix4f m = pose.m_85850_().m_252922_();
        float r = 32.0F * 12.0F, y = (float) cloudY;
        float[][] c = {{-r, -r}, {-r, r}, {r, r}, {r, -r}};
        for (float[] p : c) {
            Vector4f w = m.transform(new Vector4f(p[0], y, p[1], 1.0F));
            vc.m_5483_(w.x(), w.y(), w.z()).m_7421_(u + (p[0] > 0 ? 1 : 0), v + (p[1] > 0 ? 1 : 0)).m_5752_();
        }
    }

    // getLightColor: the stand-in has no light engine, everything is fully lit
    public static int m_109541_(BlockGetter level, BlockPos pos) {
        return LightTexture.m_109885_(15, 15);
    }
}
