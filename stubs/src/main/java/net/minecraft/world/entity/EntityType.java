// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity;

import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: its factory, category and size. */
public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = vanilla("zombie", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0f, 0f);
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6f, 1.8f);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = vanilla("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<ExperienceOrb> f_20570_ = vanilla("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5f, 0.5f);
    public static final EntityType<net.minecraft.world.entity.item.FallingBlockEntity> f_20450_ = vanilla("falling_block", net.minecraft.world.entity.item.FallingBlockEntity::new, MobCategory.MISC, 0.98f, 0.98f);
    public static final EntityType<net.minecraft.world.entity.item.PrimedTnt> f_20515_ = vanilla("tnt", net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC, 0.98f, 0.98f);
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> f_20529_ = vanilla("armor_stand", net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f);
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> f_20499_ = vanilla("wolf", net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE, 0.6f, 0.85f);
    public static final EntityType<net.minecraft.world.entity.animal.Parrot> f_20508_ = vanilla("parrot", net.minecraft.world.entity.animal.Parrot::new, MobCategory.CREATURE, 0.5f, 0.9f);
    public static final EntityType<net.minecraft.world.entity.animal.Cow> f_20557_ = vanilla("cow", net.minecraft.world.entity.animal.Cow::new, MobCategory.CREATURE, 0.9f, 1.4f);
    /**
     * Several non-zombie ids here, this one included, use the Zombie factory, so creating them
     * yields a Zombie, unlike Minecraft, where each has its own class.
     */
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20566_ = vanilla("enderman", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6f, 2.9f);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20551_ = vanilla("blaze", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6f, 1.8f);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20468_ = vanilla("magma_cube", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.52f, 0.52f);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20495_ = vanilla("creeper", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6f, 1.7f);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20526_ = vanilla("skeleton", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6f, 1.99f);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange, updateInterval;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, int range, int interval) {
        this.factory = factory; this.category = category; this.dimensions = dimensions;
        this.fireImmune = fireImmune; this.clientTrackingRange = range; this.updateInterval = interval;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> f, MobCategory c, float w, float h) {
        // Every type made here is not fire-immune and has tracking range 8 and update interval 3.
        // In Minecraft, blaze and magma cube are fire-immune, and ranges and intervals differ by
        // type.
        EntityType<T> t = new EntityType<>(f, c, EntityDimensions.m_20395_(w, h), false, 8, 3);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), t);
        return t;
    }

    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); } // create
    public MobCategory m_20674_() { return category; } // getCategory
    public EntityDimensions m_20680_() { return dimensions; } // getDimensions
    public float m_20678_() { return dimensions.f_20377_; } // getWidth
    public float m_20679_() { return dimensions.f_20378_; } // getHeight
    public boolean m_20672_() { return fireImmune; } // fireImmune
    public int m_20681_() { return clientTrackingRange; } // clientTrackingRange
    public String m_20675_() { // getDescriptionId
        if (descriptionId == null) {
            ResourceLocation id = m_20613_(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); } // getDescription

    @Nullable public static ResourceLocation m_20613_(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type); } // getKey

    /** loadEntityRecursive: builds an entity of the saved id and loads it. */
    @Nullable public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        // Minecraft also loads and mounts the saved passengers from the Passengers list; this stub
        // loads only the top entity.
        ResourceLocation id = new ResourceLocation(tag.m_128461_("id"));
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) return null;
        EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity e = t.m_20615_(level);
        if (e == null) return null;
        e.m_20258_(tag);
        return after.apply(e);
    }

    public String m_147048_() { ResourceLocation id = m_20613_(this); return id == null ? "?" : id.m_135815_(); } // toShortString
    @Override public String toString() { return String.valueOf(m_20613_(this)); }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level); // create
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private boolean fireImmune;
        private int range = 5, interval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); } // of
        public Builder<T> m_20699_(float w, float h) { dimensions = EntityDimensions.m_20395_(w, h); return this; } // sized
        public Builder<T> m_20702_(int r) { range = r; return this; } // clientTrackingRange
        public Builder<T> m_20717_(int i) { interval = i; return this; } // updateInterval
        public Builder<T> m_20719_() { fireImmune = true; return this; } // fireImmune
        /**
         * Records nothing here, unlike Minecraft, where the built type can then not be summoned by
         * command.
         */
        public Builder<T> m_20716_() { return this; } // noSummon
        /**
         * The id is ignored here; Minecraft uses it to look up a data-fixer type.
         */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, range, interval); } // build
    }
}
