// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

/** The game's zombie renderer: a humanoid model with the zombie texture. */
public class ZombieRenderer extends HumanoidMobRenderer<Zombie, HumanoidModel<Zombie>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/zombie/zombie.png");

    public ZombieRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171223_)), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(Zombie entity) {
        return TEXTURE;
    }
}
