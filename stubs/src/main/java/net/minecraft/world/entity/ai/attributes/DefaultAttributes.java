// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Attribute suppliers per entity type: the vanilla ones and those mods add through EntityAttributeCreationEvent. */
public class DefaultAttributes {
    /**
     * Only the types put in vanilla() get a supplier, so getSupplier gives null for the rest,
     * unlike vanilla, which holds one for every living entity type.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static { vanilla(); }

    @Nullable public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) { return SUPPLIERS.get(type); } // getSupplier

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier s) { SUPPLIERS.put(type, s); }

    private static void vanilla() {
        put(EntityType.f_20532_, net.minecraft.world.entity.player.Player.m_36340_().m_22265_());
        put(EntityType.f_20501_, net.minecraft.world.entity.monster.Zombie.m_34328_().m_22265_());
        for (EntityType<?> t : new EntityType<?>[] {EntityType.f_20566_, EntityType.f_20551_, EntityType.f_20468_, EntityType.f_20495_, EntityType.f_20526_})
            SUPPLIERS.put(t, net.minecraft.world.entity.monster.Monster.m_33035_().m_22265_());
        put(EntityType.f_20499_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22276_, 8).m_22268_(Attributes.f_22281_, 2).m_22265_());
        put(EntityType.f_20508_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 6).m_22265_());
        put(EntityType.f_20557_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 10).m_22268_(Attributes.f_22279_, 0.2).m_22265_());
        put(EntityType.f_20529_, LivingEntity.m_21183_().m_22265_());
    }
}
