// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mod bus: particle providers, built from the particle's sprite set. */
public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {}

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        spriteSets.put(type, registration);
    }

    /** Launcher: the sprite-set registrations, by particle type. */
    public Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> getSpriteSets() { return Collections.unmodifiableMap(spriteSets); }
}
