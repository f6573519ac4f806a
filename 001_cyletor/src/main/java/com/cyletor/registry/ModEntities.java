/*
 * Declares every entity type the mod adds and queues each one in a single DeferredRegister under
 * the cyletor namespace. Each field holds a RegistryObject whose supplier builds the EntityType
 * from its entity class's constructor. That supplier runs only when Forge fires entity
 * registration, so nothing is built when this class loads. All types use MobCategory.MISC, the
 * category for entities that are not mobs. Other code reaches a type through the field's get(),
 * which works only after registration has run.
 */
package com.cyletor.registry;

import com.cyletor.entity.AirBombEntity;
import com.cyletor.entity.CoinBombEntity;
import com.cyletor.entity.JerrycanEntity;
import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.MatchEntity;
import com.cyletor.entity.ParallelCloneEntity;
import com.cyletor.entity.RoadRollerEntity;
import com.cyletor.entity.SheerHeartAttackEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All entity types for the mod.
 */
public final class ModEntities {

    /**
     * Declared before every entry because static fields initialise top to bottom, so the register
     * calls below would hit a null field if this moved under them. The register does nothing until
     * it is attached to the mod event bus. Paths must be unique within it. MATCH and JERRYCAN may
     * still share paths with items because items live in a separate registry.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cyletor");

    // Road Roller and Dio's knife.
    public static final RegistryObject<EntityType<KnifeEntity>> KNIFE = ENTITIES.register("knife",
            () -> EntityType.Builder.<KnifeEntity>m_20704_(KnifeEntity::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F)
                    .m_20702_(6)
                    .m_20717_(1)
                    .m_20712_("knife"));

    /**
     * Road roller is built with the largest numbers here (4.2 by 2.8). It and SHEER_HEART_ATTACK
     * are the only chains with the extra no-argument call before the last one. The parallel clone
     * is the one entry that leaves out the single-int call. Every chain ends by passing its own
     * registry path again.
     */
    public static final RegistryObject<EntityType<RoadRollerEntity>> ROAD_ROLLER =
            ENTITIES.register("road_roller",
                    () -> EntityType.Builder.<RoadRollerEntity>m_20704_(RoadRollerEntity::new, MobCategory.MISC)
                            .m_20699_(4.2F, 2.8F)
                            .m_20702_(8)
                            .m_20717_(1)
                            .m_20719_()
                            .m_20712_("road_roller"));

    // Parallel clone.
    public static final RegistryObject<EntityType<ParallelCloneEntity>> PARALLEL_CLONE =
            ENTITIES.register("parallel_clone",
                    () -> EntityType.Builder.<ParallelCloneEntity>m_20704_(ParallelCloneEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.8F)       // player-sized hitbox
                            .m_20702_(8)
                            .m_20712_("parallel_clone"));

    // Killer Queen's Sheer Heart Attack.
    public static final RegistryObject<EntityType<SheerHeartAttackEntity>> SHEER_HEART_ATTACK =
            ENTITIES.register("sheer_heart_attack",
                    () -> EntityType.Builder.<SheerHeartAttackEntity>m_20704_(SheerHeartAttackEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 0.45F)
                            .m_20702_(8)
                            .m_20717_(1)
                            .m_20719_()
                            .m_20712_("sheer_heart_attack"));

    // Coin bomb.
    public static final RegistryObject<EntityType<CoinBombEntity>> COIN_BOMB =
            ENTITIES.register("coin_bomb",
                    () -> EntityType.Builder.<CoinBombEntity>m_20704_(CoinBombEntity::new, MobCategory.MISC)
                            .m_20699_(0.25F, 0.25F)
                            .m_20702_(6)
                            .m_20717_(2)
                            .m_20712_("coin_bomb"));

    // Match.
    public static final RegistryObject<EntityType<MatchEntity>> MATCH =
            ENTITIES.register("match",
                    () -> EntityType.Builder.<MatchEntity>m_20704_(MatchEntity::new, MobCategory.MISC)
                            .m_20699_(0.2F, 0.2F)
                            .m_20702_(6)
                            .m_20717_(2)
                            .m_20712_("match"));

    // Jerrycan.
    public static final RegistryObject<EntityType<JerrycanEntity>> JERRYCAN =
            ENTITIES.register("jerrycan",
                    () -> EntityType.Builder.<JerrycanEntity>m_20704_(JerrycanEntity::new, MobCategory.MISC)
                            .m_20699_(0.4F, 0.4F)
                            .m_20702_(6)
                            .m_20717_(2)
                            .m_20712_("jerrycan"));

    // Air bomb.
    public static final RegistryObject<EntityType<AirBombEntity>> AIR_BOMB =
            ENTITIES.register("air_bomb",
                    () -> EntityType.Builder.<AirBombEntity>m_20704_(AirBombEntity::new, MobCategory.MISC)
                            .m_20699_(0.4F, 0.4F)
                            .m_20702_(6)
                            .m_20717_(2)
                            .m_20712_("air_bomb"));

    /**
     * Holds static fields only and is never instantiated.
     */
    private ModEntities() {}
}
