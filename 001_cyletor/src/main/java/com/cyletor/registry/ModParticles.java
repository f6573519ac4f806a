/*
 * Queues six particle types under the cyletor namespace. Each field's supplier builds a
 * SimpleParticleType when particle registration fires.
 */
package com.cyletor.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the mod's particle types. */
public final class ModParticles {

    /**
     * Like the other registers, this must be attached to the mod event bus before these fields
     * resolve.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "cyletor");

    public static final RegistryObject<SimpleParticleType> MENACING =
            PARTICLES.register("menacing", () -> new SimpleParticleType(false));

    /**
     * IMPACT and SPEED_LINE are the only types built with true. That constructor flag is the
     * particle type's override-limiter setting.
     */
    public static final RegistryObject<SimpleParticleType> IMPACT =
            PARTICLES.register("impact", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> MENGER =
            PARTICLES.register("menger", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AURA_SPARK =
            PARTICLES.register("aura_spark", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> AURA =
            PARTICLES.register("aura", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SPEED_LINE =
            PARTICLES.register("speed_line", () -> new SimpleParticleType(true));

    /**
     * Static holder only.
     */
    private ModParticles() {}
}
