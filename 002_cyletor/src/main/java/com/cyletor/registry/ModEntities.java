/*
 * Declares the mod's entity types in the cyletor namespace through one DeferredRegister, ENTITIES,
 * which has to be added to the mod event bus before any of them exists. Each field is a
 * RegistryObject handle whose supplier builds the EntityType only when the register fires, not
 * when this class loads. Every builder follows the same chain and ends with a call given the same
 * string as its registry name, so the two strings should be changed together. ModItems reads
 * MERCHANT, TEACHER and PILLAR_MAN to build its spawn eggs.
 */
package com.cyletor.registry;

import com.cyletor.entity.BulletEntity;
import com.cyletor.entity.EmeraldEntity;
import com.cyletor.entity.JojoNpc;
import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.PillarManEntity;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.entity.StandArrowEntity;
import com.cyletor.entity.WheelCarEntity;
import com.cyletor.stand.BeetleStandEntity;
import com.cyletor.stand.StandEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All entities. */
public final class ModEntities {
    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModEntities() {}

    /**
     * Every id below becomes cyletor:<name>; the same namespace literal is repeated in each
     * registry class, so a rename has to touch all of them.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cyletor");

    /**
     * MERCHANT and TEACHER share JojoNpc, and the factory lambda fixes the Role, so an entity's
     * role is decided by which of the two types creates it.
     */
    public static final RegistryObject<EntityType<JojoNpc>> MERCHANT = ENTITIES.register("cloaked_merchant",
            () -> EntityType.Builder.<JojoNpc>m_20704_((t, l) -> new JojoNpc(t, l, JojoNpc.Role.MERCHANT), MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_("cloaked_merchant"));

    /**
     * Same builder values as MERCHANT; only the Role and the name differ.
     */
    public static final RegistryObject<EntityType<JojoNpc>> TEACHER = ENTITIES.register("hamon_master",
            () -> EntityType.Builder.<JojoNpc>m_20704_((t, l) -> new JojoNpc(t, l, JojoNpc.Role.TEACHER), MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_("hamon_master"));

    /**
     * The only type registered as MONSTER; every other type in this class is MISC.
     */
    public static final RegistryObject<EntityType<PillarManEntity>> PILLAR_MAN = ENTITIES.register("pillar_man",
            () -> EntityType.Builder.m_20704_(PillarManEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.8F).m_20702_(10).m_20712_("pillar_man"));

    /**
     * STAND, BEETLE and CAR all get both m_20719_() and m_20716_(), while CLONE gets only
     * m_20716_(); a new type of the same kind should copy whichever chain it is meant to match.
     */
    public static final RegistryObject<EntityType<StandEntity>> STAND = ENTITIES.register("stand",
            () -> EntityType.Builder.<StandEntity>m_20704_(StandEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F).m_20702_(10).m_20717_(1)
                    .m_20719_().m_20716_().m_20712_("stand"));

    /**
     * KNIFE and EMERALD use identical builder values and differ only in class and name; this KNIFE
     * is a separate field from ModItems.KNIFE despite the shared simple name.
     */
    public static final RegistryObject<EntityType<KnifeEntity>> KNIFE = ENTITIES.register("thrown_knife",
            () -> EntityType.Builder.<KnifeEntity>m_20704_(KnifeEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(10).m_20712_("thrown_knife"));

    public static final RegistryObject<EntityType<EmeraldEntity>> EMERALD = ENTITIES.register("emerald_shot",
            () -> EntityType.Builder.<EmeraldEntity>m_20704_(EmeraldEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(10).m_20712_("emerald_shot"));

    public static final RegistryObject<EntityType<BeetleStandEntity>> BEETLE = ENTITIES.register("beetle_stand",
            () -> EntityType.Builder.<BeetleStandEntity>m_20704_(BeetleStandEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.4F).m_20702_(10).m_20717_(1)
                    .m_20719_().m_20716_().m_20712_("beetle_stand"));

    /**
     * Passes 20 to m_20717_, the largest value given to that call here, where the other shots pass
     * 10 and most types pass 1.
     */
    public static final RegistryObject<EntityType<StandArrowEntity>> ARROW_SHOT = ENTITIES.register("stand_arrow_shot",
            () -> EntityType.Builder.<StandArrowEntity>m_20704_(StandArrowEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20702_(4).m_20717_(20).m_20712_("stand_arrow_shot"));

    public static final RegistryObject<EntityType<WheelCarEntity>> CAR = ENTITIES.register("wheel_car",
            () -> EntityType.Builder.<WheelCarEntity>m_20704_(WheelCarEntity::new, MobCategory.MISC)
                    .m_20699_(2.2F, 1.4F).m_20702_(10).m_20717_(1)
                    .m_20719_().m_20716_().m_20712_("wheel_car"));

    /**
     * Registered under player_clone, which differs from the field name; save data and assets refer
     * to the id, not the field.
     */
    public static final RegistryObject<EntityType<PlayerCloneEntity>> CLONE = ENTITIES.register("player_clone",
            () -> EntityType.Builder.<PlayerCloneEntity>m_20704_(PlayerCloneEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F).m_20702_(10).m_20717_(1)
                    .m_20716_().m_20712_("player_clone"));

    /**
     * The registry id is emperor_bullet, while the field is BULLET.
     */
    public static final RegistryObject<EntityType<BulletEntity>> BULLET = ENTITIES.register("emperor_bullet",
            () -> EntityType.Builder.<BulletEntity>m_20704_(BulletEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F).m_20702_(6).m_20717_(1).m_20712_("emperor_bullet"));
}
