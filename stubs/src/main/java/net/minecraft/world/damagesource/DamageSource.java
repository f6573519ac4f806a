// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** One hit: its damage type, the entity that dealt it directly and the one responsible. */
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    private DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing, @Nullable Vec3 pos) {
        this.type = type;
        this.directEntity = direct;
        this.causingEntity = causing;
        this.damageSourcePosition = pos;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) { this(type, direct, causing, null); }
    public DamageSource(Holder<DamageType> type, Vec3 pos) { this(type, null, null, pos); }
    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    @Nullable public Entity m_7639_() { return causingEntity; } // getEntity
    @Nullable public Entity m_7640_() { return directEntity; } // getDirectEntity
    public boolean m_19390_() { return causingEntity != directEntity; } // isIndirect

    @Nullable
    public Vec3 m_7270_() { // getSourcePosition
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    public DamageType m_269415_() { return type.get(); } // type
    public Holder<DamageType> m_269150_() { return type; } // typeHolder
    public String m_19385_() { return type.get().msgId(); } // getMsgId
    public float m_19379_() { return type.get().exhaustion(); } // getFoodExhaustion

    public boolean m_7986_() { // scalesWithDifficulty
        return switch (type.get().scaling()) {
            case NEVER -> false;
            case WHEN_CAUSED_BY_LIVING_NON_PLAYER -> causingEntity instanceof LivingEntity && !(causingEntity instanceof Player);
            case ALWAYS -> true;
        };
    }

    public boolean m_269014_() { return causingEntity instanceof Player p && p.m_150110_().f_35937_; } // isCreativePlayer

    @Nullable private ResourceKey<DamageType> key() { return type instanceof Holder.Reference<DamageType> r ? r.m_205785_() : null; }

    public boolean m_276093_(ResourceKey<DamageType> k) { return k.equals(key()); } // is(ResourceKey)
    public boolean m_269533_(TagKey<DamageType> tag) { return DamageTypeTags.contains(tag, key()); } // is(TagKey)

    // getLocalizedDeathMessage
    public Component m_6157_(LivingEntity victim) {
        String s = "death.attack." + m_19385_();
        // With neither entity set, this stub always returns the plain message, while the game uses
        // the victim's kill credit, when there is one, for the ".player" variant naming that
        // entity.
        if (causingEntity == null && directEntity == null) return Component.m_237110_(s, victim.m_5446_());
        Component killer = (causingEntity == null ? directEntity : causingEntity).m_5446_();
        ItemStack weapon = causingEntity instanceof LivingEntity le ? le.m_21205_() : ItemStack.f_41583_;
        return !weapon.m_41619_() && weapon.m_41788_()
                ? Component.m_237110_(s + ".item", victim.m_5446_(), killer, weapon.m_41611_())
                : Component.m_237110_(s, victim.m_5446_(), killer);
    }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
