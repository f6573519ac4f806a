/*
 * Forge constructs this entry point once, by its @Mod id. The constructor attaches the deferred
 * registers to the mod event bus and puts the game-event handlers on the Forge bus. The network
 * channel is registered later, during common setup.
 */
package com.cyletor;

import com.cyletor.events.CommonEvents;
import com.cyletor.network.ModNetwork;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModFeatures;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;
import com.cyletor.registry.ModTabs;
import com.cyletor.stand.AbilityManager;
import com.cyletor.stand.AnubisCurse;
import com.cyletor.stand.DogStand;
import com.cyletor.stand.ParrotStand;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(CyleTor.MODID)
public class CyleTor {

    public static final String MODID = "cyletor";

    public CyleTor() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each deferred register has to be attached to the mod bus during construction, or its
        // entries are never registered.
        ModItems.ITEMS.register(bus);
        ModEntities.ENTITIES.register(bus);
        ModSounds.SOUNDS.register(bus);
        ModTabs.TABS.register(bus);
        ModFeatures.FEATURES.register(bus);

        bus.addListener(this::commonSetup);

        // These classes carry no @EventBusSubscriber; their static handlers go on the Forge bus here.
        MinecraftForge.EVENT_BUS.register(CommonEvents.class);
        MinecraftForge.EVENT_BUS.register(AbilityManager.class);
        MinecraftForge.EVENT_BUS.register(DogStand.class);
        MinecraftForge.EVENT_BUS.register(ParrotStand.class);
        MinecraftForge.EVENT_BUS.register(AnubisCurse.class);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ModNetwork::register);
    }
}
