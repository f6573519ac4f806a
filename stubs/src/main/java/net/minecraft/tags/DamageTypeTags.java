// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** The vanilla damage type tags the game tests, with their vanilla members. */
public final class DamageTypeTags {
    /**
     * Members are fixed here and matched by the damage type key's id, whereas the game loads these
     * tags from data packs.
     */
    private static final Map<TagKey<DamageType>, Set<String>> MEMBERS = new HashMap<>();

    public static final TagKey<DamageType> f_268490_ = tag("bypasses_armor", "on_fire", "in_wall", "cramming", "drown",
            "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic",
            "indirect_magic", "fell_out_of_world", "generic_kill", "sonic_boom", "outside_border"); // BYPASSES_ARMOR
    public static final TagKey<DamageType> f_268738_ = tag("bypasses_invulnerability", "fell_out_of_world", "generic_kill"); // BYPASSES_INVULNERABILITY
    public static final TagKey<DamageType> f_268745_ = tag("is_fire", "in_fire", "on_fire", "lava", "hot_floor",
            "unattributed_fireball", "fireball"); // IS_FIRE
    public static final TagKey<DamageType> f_268415_ = tag("is_explosion", "fireworks", "explosion", "player_explosion",
            "bad_respawn_point"); // IS_EXPLOSION
    public static final TagKey<DamageType> f_268524_ = tag("is_projectile", "arrow", "trident", "mob_projectile",
            "unattributed_fireball", "fireball", "wither_skull", "thrown"); // IS_PROJECTILE
    public static final TagKey<DamageType> f_268549_ = tag("is_fall", "fall", "stalagmite"); // IS_FALL

    private DamageTypeTags() {}

    private static TagKey<DamageType> tag(String id, String... members) {
        TagKey<DamageType> t = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", id));
        MEMBERS.put(t, Set.of(members).stream().map(m -> "minecraft:" + m).collect(java.util.stream.Collectors.toSet()));
        return t;
    }

    /** Whether the damage type with this key is in the tag (used by DamageSource.is(TagKey)). */
    public static boolean contains(TagKey<DamageType> tag, @Nullable ResourceKey<DamageType> type) {
        Set<String> m = MEMBERS.get(tag);
        return type != null && m != null && m.contains(type.m_135782_().toString());
    }
}
