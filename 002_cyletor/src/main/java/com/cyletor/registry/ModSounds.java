/*
 * Registers the mod's sound events through SOUNDS, each created by reg from one short name. Every
 * field is a deferred handle that yields its SoundEvent only after the register has fired.
 */
package com.cyletor.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All sound events. */
public final class ModSounds {
    private ModSounds() {}

    /**
     * Has to stay above the fields that call reg, because static fields initialise top to bottom;
     * declared after them, SOUNDS would still be null when reg runs and each registration would
     * fail with a NullPointerException.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "cyletor");

    /**
     * Registers a sound whose registry name and location are both cyletor:<name>; "punch" becomes
     * cyletor:punch, the key sounds.json uses for it. Registry name and sound location cannot
     * drift apart.
     */
    private static RegistryObject<SoundEvent> reg(String name) {
        // The ResourceLocation is built inside the supplier, so nothing is created until the
        // register fires; name is captured from the parameter.
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("cyletor", name)));
    }

    /**
     * Each call adds one registration when the class loads, so a new sound needs only a line here
     * plus a matching key in sounds.json, whose key is the same string passed to reg.
     */
    public static final RegistryObject<SoundEvent> PUNCH = reg("punch");
    public static final RegistryObject<SoundEvent> PUNCH_FINAL = reg("punch_final");
    public static final RegistryObject<SoundEvent> BARRAGE_START = reg("barrage_start");
    public static final RegistryObject<SoundEvent> BARRAGE_CRY = reg("barrage_cry");
    public static final RegistryObject<SoundEvent> STAND_CRY = reg("stand_cry");
    public static final RegistryObject<SoundEvent> TIME_STOP_START = reg("time_stop_start");
    public static final RegistryObject<SoundEvent> TIME_STOP_END = reg("time_stop_end");
    public static final RegistryObject<SoundEvent> CLOCK_TICK = reg("clock_tick");
    public static final RegistryObject<SoundEvent> KNIFE_THROW = reg("knife_throw");
    public static final RegistryObject<SoundEvent> KNIFE_HIT = reg("knife_hit");
    public static final RegistryObject<SoundEvent> FINGER_STRETCH = reg("finger_stretch");
    public static final RegistryObject<SoundEvent> VINE_ZAP = reg("vine_zap");
    public static final RegistryObject<SoundEvent> GRAPPLE = reg("grapple");
    public static final RegistryObject<SoundEvent> STAND_SUMMON = reg("stand_summon");
    public static final RegistryObject<SoundEvent> STAND_DISMISS = reg("stand_dismiss");
    public static final RegistryObject<SoundEvent> MASK_EQUIP = reg("mask_equip");
    public static final RegistryObject<SoundEvent> HAMON_HIT = reg("hamon_hit");
    public static final RegistryObject<SoundEvent> PILLAR_AMBIENT = reg("pillar_ambient");
    public static final RegistryObject<SoundEvent> PILLAR_HURT = reg("pillar_hurt");
    public static final RegistryObject<SoundEvent> PILLAR_DEATH = reg("pillar_death");
    public static final RegistryObject<SoundEvent> PILLAR_ROAR = reg("pillar_roar");
}
