// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityRenderDispatcher {
    public Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?>> f_114362_ = Map.of(); // renderers
    private Map<String, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    public Camera f_114358_; // camera
    private Level level;
    private final EntityModelSet entityModels = new EntityModelSet();

    /**
     * onResourceManagerReload: builds every registered renderer (EntityRenderers) and the two player
     * renderers; Forge then posts EntityRenderersEvent.AddLayers with f_114362_, getSkinMap() and the context.
     */
    public EntityRendererProvider.Context reload() {
        Minecraft mc = Minecraft.m_91087_();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, mc.m_91291_(),
                mc.m_91289_(), new ItemInHandRenderer(mc.m_91291_()), entityModels, mc.f_91062_);
        f_114362_ = EntityRenderers.m_174049_(context);
        playerRenderers = EntityRenderers.m_174051_(context);
        return context;
    }

    // Forge: the player renderers by skin model name ("default", "slim")
    public Map<String, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    // prepare
    public void m_114408_(Level level, Camera camera, Entity crosshairPickEntity) {
        this.level = level;
        this.f_114358_ = camera;
    }

    // getRenderer
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> r = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
    }

    // getPackedLightCoords
    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        // Reads the level's light at the entity's block, where the game asks the entity's
        // renderer, which makes burning entities full bright.
        return LevelRenderer.m_109541_(entity.m_9236_(), entity.m_20183_());
    }

    // render
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                            PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        // Only translates and renders, where the game also adds the renderer's offset and draws
        // shadows, fire and hitboxes.
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
