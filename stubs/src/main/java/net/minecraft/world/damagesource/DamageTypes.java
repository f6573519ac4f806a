// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla damage types; bootstrap() puts the vanilla types into a server's registries. */
public interface DamageTypes {
    /**
     * Only the fall key is declared here; the game declares a key for each vanilla type.
     */
    ResourceKey<DamageType> f_268671_ = key("fall");

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id));
    }

    /** Registers every vanilla damage type (the ones DamageSources hands out among them); the server calls it at start. */
    static void bootstrap(RegistryAccess access) {
        Registry<DamageType> r = access.m_175515_(Registries.f_268580_);
        Object[][] types = {
            {"in_fire", "inFire", 0.1F}, {"lightning_bolt", "lightningBolt", 0.1F}, {"on_fire", "onFire", 0.0F},
            {"lava", "lava", 0.1F}, {"hot_floor", "hotFloor", 0.1F}, {"in_wall", "inWall", 0.0F},
            {"cramming", "cramming", 0.0F}, {"drown", "drown", 0.0F}, {"starve", "starve", 0.0F},
            {"cactus", "cactus", 0.1F}, {"fall", "fall", 0.0F}, {"fly_into_wall", "flyIntoWall", 0.0F},
            {"fell_out_of_world", "outOfWorld", 0.0F}, {"generic", "generic", 0.0F}, {"magic", "magic", 0.0F},
            {"wither", "wither", 0.0F}, {"dragon_breath", "dragonBreath", 0.0F}, {"dry_out", "dryout", 0.1F},
            {"sweet_berry_bush", "sweetBerryBush", 0.1F}, {"freeze", "freeze", 0.0F}, {"stalagmite", "stalagmite", 0.0F},
            {"falling_block", "fallingBlock", 0.1F}, {"falling_anvil", "anvil", 0.1F},
            {"falling_stalactite", "fallingStalactite", 0.1F}, {"sting", "sting", 0.1F}, {"mob_attack", "mob", 0.1F},
            {"mob_attack_no_aggro", "mob", 0.1F}, {"player_attack", "player", 0.1F}, {"arrow", "arrow", 0.1F},
            {"trident", "trident", 0.1F}, {"mob_projectile", "mob", 0.1F}, {"fireworks", "fireworks", 0.1F},
            {"fireball", "fireball", 0.1F}, {"unattributed_fireball", "onFire", 0.1F}, {"wither_skull", "witherSkull", 0.1F},
            {"thrown", "thrown", 0.1F}, {"indirect_magic", "indirectMagic", 0.0F}, {"thorns", "thorns", 0.1F},
            {"outside_border", "outsideBorder", 0.0F}, {"generic_kill", "genericKill", 0.0F},
        };
        // The game also gives some types a damage effect or death message type, such as burning
        // for lava or fall variants for fall; these entries carry neither.
        for (Object[] t : types) r.register(new ResourceLocation("minecraft", (String) t[0]), new DamageType((String) t[1], (Float) t[2]));
        Object[][] always = {
            {"explosion", "explosion", 0.1F}, {"player_explosion", "explosion.player", 0.1F},
            {"sonic_boom", "sonic_boom", 0.0F}, {"bad_respawn_point", "badRespawnPoint", 0.1F},
        };
        for (Object[] t : always) {
            r.register(new ResourceLocation("minecraft", (String) t[0]), new DamageType((String) t[1], DamageScaling.ALWAYS, (Float) t[2]));
        }
    }
}
