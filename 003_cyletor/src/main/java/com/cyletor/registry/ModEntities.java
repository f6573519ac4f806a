/*
 * Declares the mod's entity types on one DeferredRegister in the cyletor namespace, each as a
 * lambda that builds the type only when the registry fires. Three NPC types share the JojoNpc
 * class and differ only in the Role fixed in their factory, so one class serves three ids. Other
 * entries bind a constructor reference to a MobCategory and chain size and range settings. In
 * every entry the id given to register matches the string passed to m_20712_.
 */
package com.cyletor.registry;

import com.cyletor.entity.BulletEntity;
import com.cyletor.entity.ChipEntity;
import com.cyletor.entity.EmeraldEntity;
import com.cyletor.entity.IceSpikeEntity;
import com.cyletor.entity.JojoNpc;
import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.PillarManEntity;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.entity.StandArrowEntity;
import com.cyletor.entity.StrongZombie;
import com.cyletor.entity.WheelCarEntity;
import com.cyletor.stand.BeetleStandEntity;
import com.cyletor.stand.StandEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    private ModEntities() {}

    /**
     * Entries added here are created only once this register is attached to an event bus; ModItems
     * and ModTabs use the same cyletor namespace.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cyletor");

    /**
     * JojoNpc takes a third Role argument, so a typed two-argument lambda replaces a constructor
     * reference to fit the factory shape.
     */
    public static final RegistryObject<EntityType<JojoNpc>> MERCHANT = ENTITIES.register("cloaked_merchant",
            () -> EntityType.Builder.m_20704_((EntityType<JojoNpc> t, Level l) -> new JojoNpc(t, l, JojoNpc.Role.MERCHANT),
                    MobCategory.MISC).m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_("cloaked_merchant"));

    /**
     * Same class and the 0.6 by 1.95 size and 8 passed to m_20702_ as MERCHANT; only the Role and
     * id differ.
     */
    public static final RegistryObject<EntityType<JojoNpc>> TEACHER = ENTITIES.register("hamon_master",
            () -> EntityType.Builder.m_20704_((EntityType<JojoNpc> t, Level l) -> new JojoNpc(t, l, JojoNpc.Role.TEACHER),
                    MobCategory.MISC).m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_("hamon_master"));

    /**
     * PILLAR_MAN and STRONG_ZOMBIE are the only types in MobCategory.MONSTER; every other entry is
     * MISC.
     */
    public static final RegistryObject<EntityType<PillarManEntity>> PILLAR_MAN = ENTITIES.register("pillar_man",
            () -> EntityType.Builder.m_20704_(PillarManEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20712_("pillar_man"));

    /**
     * STAND, BEETLE and CAR add both m_20719_ and m_20716_, and pass 1 to m_20717_, unlike the 10
     * or 20 given by the small projectile types.
     */
    public static final RegistryObject<EntityType<StandEntity>> STAND = ENTITIES.register("stand",
            () -> EntityType.Builder.<StandEntity>m_20704_(StandEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20717_(1)
                    .m_20719_().m_20716_().m_20712_("stand"));

    /**
     * KNIFE, EMERALD, CHIP_SHOT and ICE_SPIKE share 0.25 by 0.25, 4 and 10, differing only in
     * class and id, so a change to one is not copied to the others.
     */
    public static final RegistryObject<EntityType<KnifeEntity>> KNIFE = ENTITIES.register("thrown_knife",
            () -> EntityType.Builder.<KnifeEntity>m_20704_(KnifeEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(10).m_20712_("thrown_knife"));

    public static final RegistryObject<EntityType<EmeraldEntity>> EMERALD = ENTITIES.register("emerald_shot",
            () -> EntityType.Builder.<EmeraldEntity>m_20704_(EmeraldEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(10).m_20712_("emerald_shot"));

    public static final RegistryObject<EntityType<BeetleStandEntity>> BEETLE = ENTITIES.register("beetle_stand",
            () -> EntityType.Builder.<BeetleStandEntity>m_20704_(BeetleStandEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.4f).m_20702_(10).m_20717_(1)
                    .m_20719_().m_20716_().m_20712_("beetle_stand"));

    /**
     * ARROW_SHOT is the only type passing 20 to m_20717_, and its 0.5 by 0.5 box is twice the side
     * of the other projectile types.
     */
    public static final RegistryObject<EntityType<StandArrowEntity>> ARROW_SHOT = ENTITIES.register("stand_arrow_shot",
            () -> EntityType.Builder.<StandArrowEntity>m_20704_(StandArrowEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(4).m_20717_(20).m_20712_("stand_arrow_shot"));

    /**
     * CAR has the largest box here, 2.2 by 1.4.
     */
    public static final RegistryObject<EntityType<WheelCarEntity>> CAR = ENTITIES.register("wheel_car",
            () -> EntityType.Builder.<WheelCarEntity>m_20704_(WheelCarEntity::new, MobCategory.MISC)
                    .m_20699_(2.2f, 1.4f).m_20702_(10).m_20717_(1)
                    .m_20719_().m_20716_().m_20712_("wheel_car"));

    /**
     * Matches the STAND builder except that m_20719_ is left out.
     */
    public static final RegistryObject<EntityType<PlayerCloneEntity>> CLONE = ENTITIES.register("player_clone",
            () -> EntityType.Builder.<PlayerCloneEntity>m_20704_(PlayerCloneEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20717_(1)
                    .m_20716_().m_20712_("player_clone"));

    /** Bala do Emperor. */
    public static final RegistryObject<EntityType<BulletEntity>> BULLET = ENTITIES.register("emperor_bullet",
            () -> EntityType.Builder.<BulletEntity>m_20704_(BulletEntity::new, MobCategory.MISC)
                    .m_20699_(0.2f, 0.2f).m_20702_(6).m_20717_(1).m_20712_("emperor_bullet"));

    /** Genie. */
    public static final RegistryObject<EntityType<JojoNpc>> GENIE = ENTITIES.register("genie",
            () -> EntityType.Builder.m_20704_((EntityType<JojoNpc> t, Level l) -> new JojoNpc(t, l, JojoNpc.Role.GENIE),
                    MobCategory.MISC).m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_("genie"));

    /** Strong zombie. */
    public static final RegistryObject<EntityType<StrongZombie>> STRONG_ZOMBIE = ENTITIES.register("strong_zombie",
            () -> EntityType.Builder.<StrongZombie>m_20704_(StrongZombie::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_("strong_zombie"));

    /** Chip (entity) */
    public static final RegistryObject<EntityType<ChipEntity>> CHIP_SHOT = ENTITIES.register("chip_shot",
            () -> EntityType.Builder.<ChipEntity>m_20704_(ChipEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(10).m_20712_("chip_shot"));

    /** Ice spike */
    public static final RegistryObject<EntityType<IceSpikeEntity>> ICE_SPIKE = ENTITIES.register("ice_spike",
            () -> EntityType.Builder.<IceSpikeEntity>m_20704_(IceSpikeEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(10).m_20712_("ice_spike"));
}
