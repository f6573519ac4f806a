/*
 * Forge constructs this entry point once, by its @Mod id. The constructor attaches the deferred
 * registers, setup listeners and both config specs to the mod event bus. The network channel is
 * registered later, during common setup.
 */
package com.cyletor;

import com.cyletor.entity.ParallelCloneEntity;
import com.cyletor.network.JojoNetwork;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCapability;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(CyleTor.MODID)
public class CyleTor {

    public static final String MODID = "cyletor";
    public static final Logger LOG = LogUtils.getLogger();

    public CyleTor() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each deferred register has to be attached to the mod bus during construction, or its
        // entries are never registered.
        ModSounds.SOUNDS.register(bus);
        ModItems.ITEMS.register(bus);
        ModItems.TABS.register(bus);
        ModEntities.ENTITIES.register(bus);
        ModParticles.PARTICLES.register(bus);

        bus.addListener(this::commonSetup);
        bus.addListener(StandCapability::registerCaps);
        // Supplies the attribute defaults for PARALLEL_CLONE, built from
        // ParallelCloneEntity.createAttributes() and finished with m_22265_.
        bus.addListener((EntityAttributeCreationEvent e) ->
                e.put(ModEntities.PARALLEL_CLONE.get(), ParallelCloneEntity.createAttributes().m_22265_()));

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                JojoConfig.COMMON_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT,
                JojoConfig.CLIENT_SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs JojoNetwork.register on the main thread after the parallel setup phase.
        event.enqueueWork(JojoNetwork::register);
    }

    /**
     * For example, id("mih_clock") gives cyletor:mih_clock.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MODID, path);
    }
}
