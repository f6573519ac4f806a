/*
 * Registers the attribute set for each custom living entity type on the mod event bus during
 * EntityAttributeCreationEvent. Each line builds a fresh attribute builder from the class's static
 * factory and finishes it with m_22265_ before passing it in.
 */
package com.cyletor.events;

import com.cyletor.entity.JojoNpc;
import com.cyletor.entity.PillarManEntity;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.entity.StrongZombie;
import com.cyletor.entity.WheelCarEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.stand.StandEntity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyletor", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEvents {
    private ModEvents() {}

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent e) {
        e.put(ModEntities.MERCHANT.get(), JojoNpc.createAttributes().m_22265_());
        e.put(ModEntities.TEACHER.get(), JojoNpc.createAttributes().m_22265_());
        e.put(ModEntities.PILLAR_MAN.get(), PillarManEntity.createAttributes().m_22265_());
        e.put(ModEntities.STAND.get(), StandEntity.createAttributes().m_22265_());
        // BEETLE shares StandEntity's attributes, and GENIE shares JojoNpc's, like the merchant
        // and teacher.
        e.put(ModEntities.BEETLE.get(), StandEntity.createAttributes().m_22265_());
        e.put(ModEntities.GENIE.get(), JojoNpc.createAttributes().m_22265_());
        // StrongZombie takes its builder from the inherited static m_34328_ rather than from a
        // createAttributes of its own.
        e.put(ModEntities.STRONG_ZOMBIE.get(), StrongZombie.m_34328_().m_22265_());
        e.put(ModEntities.CAR.get(), WheelCarEntity.createAttributes().m_22265_());
        e.put(ModEntities.CLONE.get(), PlayerCloneEntity.createAttributes().m_22265_());
    }
}
