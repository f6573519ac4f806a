/*
 * Registers attribute sets for the custom living entity types when EntityAttributeCreationEvent
 * fires on the mod bus. Each entry pairs a ModEntities type with its class's createAttributes
 * builder, finished by m_22265_. MERCHANT and TEACHER share JojoNpc's builder method, and STAND
 * and BEETLE share StandEntity's.
 */
package com.cyletor.events;

import com.cyletor.entity.JojoNpc;
import com.cyletor.entity.PillarManEntity;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.entity.WheelCarEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.stand.StandEntity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Mod-bus registration hooks. */
@Mod.EventBusSubscriber(modid = "cyletor", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEvents {
    private ModEvents() {}

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.MERCHANT.get(), JojoNpc.createAttributes().m_22265_());
        event.put(ModEntities.TEACHER.get(), JojoNpc.createAttributes().m_22265_());
        event.put(ModEntities.PILLAR_MAN.get(), PillarManEntity.createAttributes().m_22265_());
        event.put(ModEntities.STAND.get(), StandEntity.createAttributes().m_22265_());
        event.put(ModEntities.BEETLE.get(), StandEntity.createAttributes().m_22265_());
        // WheelCarEntity.createAttributes returns LivingEntity.m_21183_() unchanged, so the car
        // gets only that base set.
        event.put(ModEntities.CAR.get(), WheelCarEntity.createAttributes().m_22265_());
        event.put(ModEntities.CLONE.get(), PlayerCloneEntity.createAttributes().m_22265_());
    }
}
