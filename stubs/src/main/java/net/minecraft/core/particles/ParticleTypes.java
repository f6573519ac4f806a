// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla particle types the mods spawn, registered under minecraft:<id> in ForgeRegistries.PARTICLE_TYPES. */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123746_ = register("soul", new SimpleParticleType(false));
    public static final SimpleParticleType f_123747_ = register("flash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123748_ = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType f_123750_ = register("heart", new SimpleParticleType(false));
    public static final ParticleType<ItemParticleOption> f_123752_ = register("item", new ParticleType<>(false));
    public static final SimpleParticleType f_123753_ = register("item_slime", new SimpleParticleType(false));
    public static final SimpleParticleType f_123755_ = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType(false));
    public static final SimpleParticleType f_123758_ = register("note", new SimpleParticleType(false));
    public static final SimpleParticleType f_123759_ = register("poof", new SimpleParticleType(false));
    public static final SimpleParticleType f_123760_ = register("portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123765_ = register("squid_ink", new SimpleParticleType(false));
    public static final SimpleParticleType f_123766_ = register("sweep_attack", new SimpleParticleType(false));
    public static final SimpleParticleType f_123767_ = register("totem_of_undying", new SimpleParticleType(false));
    public static final SimpleParticleType f_123769_ = register("splash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123771_ = register("witch", new SimpleParticleType(false));
    public static final SimpleParticleType f_123772_ = register("bubble_pop", new SimpleParticleType(false));
    public static final SimpleParticleType f_123774_ = register("bubble_column_up", new SimpleParticleType(false));
    public static final SimpleParticleType f_123777_ = register("campfire_cosy_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123780_ = register("falling_honey", new SimpleParticleType(false));
    public static final SimpleParticleType f_123783_ = register("ash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123789_ = register("reverse_portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123792_ = register("angry_villager", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>(false));
    public static final SimpleParticleType f_123795_ = register("bubble", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123798_ = register("damage_indicator", new SimpleParticleType(false));
    public static final SimpleParticleType f_123804_ = register("falling_water", new SimpleParticleType(false));
    public static final ParticleType<DustParticleOptions> f_123805_ = register("dust", new ParticleType<>(false));
    public static final SimpleParticleType f_123808_ = register("enchanted_hit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123809_ = register("enchant", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = register("end_rod", new SimpleParticleType(false));
    /**
     * Registered here with overrideLimiter false, so getOverrideLimiter returns false for
     * explosion_emitter and explosion, unlike Minecraft, which registers both with true.
     */
    public static final SimpleParticleType f_123812_ = register("explosion_emitter", new SimpleParticleType(false));
    public static final SimpleParticleType f_123813_ = register("explosion", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> f_123814_ = register("falling_dust", new ParticleType<>(false));
    public static final SimpleParticleType f_123815_ = register("firework", new SimpleParticleType(false));
    public static final SimpleParticleType f_175821_ = register("snowflake", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = register("electric_spark", new SimpleParticleType(false));
    public static final SimpleParticleType f_175834_ = register("small_flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_276452_ = register("cherry_leaves", new SimpleParticleType(false));

    private static <T extends ParticleType<?>> T register(String id, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
