// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

/** Builds the vanilla damage sources over the damage_type registry of a RegistryAccess (see DamageTypes.bootstrap). */
public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) { this.types = access.m_175515_(Registries.f_268580_); }

    /**
     * Builds a new source on every call, whereas the game hands out one shared instance for each
     * entity-free type such as generic or fall.
     */
    private DamageSource source(String id, @Nullable Entity direct, @Nullable Entity causing) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id));
        return new DamageSource(types.m_246971_(key), direct, causing);
    }
    private DamageSource source(String id) { return source(id, null, null); }

    public DamageSource m_269264_() { return source("generic"); } // generic
    public DamageSource m_287172_() { return source("generic_kill"); } // genericKill
    public DamageSource m_269425_() { return source("magic"); } // magic
    public DamageSource m_269548_() { return source("lightning_bolt"); } // lightningBolt
    public DamageSource m_269387_() { return source("in_fire"); } // inFire
    public DamageSource m_269549_() { return source("on_fire"); } // onFire
    public DamageSource m_269233_() { return source("lava"); } // lava
    public DamageSource m_269063_() { return source("drown"); } // drown
    public DamageSource m_269064_() { return source("starve"); } // starve
    public DamageSource m_269251_() { return source("wither"); } // wither
    public DamageSource m_268989_() { return source("fall"); } // fall
    public DamageSource m_269341_() { return source("fell_out_of_world"); } // fellOutOfWorld
    public DamageSource m_269333_(LivingEntity mob) { return source("mob_attack", mob, mob); } // mobAttack
    public DamageSource m_269075_(Player player) { return source("player_attack", player, player); } // playerAttack
    public DamageSource m_269374_(Entity entity) { return source("thorns", entity, entity); } // thorns
    public DamageSource m_269418_(AbstractArrow arrow, @Nullable Entity owner) { return source("arrow", arrow, owner); } // arrow
    public DamageSource m_269390_(Entity projectile, @Nullable Entity thrower) { return source("thrown", projectile, thrower); } // thrown

    // explosion(direct, causing)
    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity causing) {
        // Here player_explosion needs a Player as the causing entity; the game picks it whenever
        // both direct and causing entities are non-null.
        return source(causing instanceof Player ? "player_explosion" : "explosion", direct, causing);
    }
}
