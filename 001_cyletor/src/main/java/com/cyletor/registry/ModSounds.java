/*
 * Registers every sound event the mod plays, from Stand summoning and barrages to each Stand's
 * ability cues. Every field is created through reg, which queues a supplier in SOUNDS. The
 * SoundEvent itself is built only when Forge fires sound registration. Callers play a sound
 * through the field's get(), and the string given to reg is the one name that links the field to
 * its registry entry and its sound id.
 */
package com.cyletor.registry;

import com.cyletor.CyleTor;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's sound events.
 */
public final class ModSounds {

    /**
     * Must stay above every reg call. Static fields initialise in textual order, so a reg running
     * before this line would call register on null and fail the class's initialisation.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "cyletor");

    // Stand universal
    public static final RegistryObject<SoundEvent> STAND_SUMMON = reg("stand_summon");
    public static final RegistryObject<SoundEvent> STAND_DISMISS = reg("stand_dismiss");
    // Barrage grunts / whooshes
    public static final RegistryObject<SoundEvent> PUNCH_LIGHT = reg("punch_light");
    public static final RegistryObject<SoundEvent> PUNCH_HEAVY = reg("punch_heavy");
    public static final RegistryObject<SoundEvent> BARRAGE_WHOOSH = reg("barrage_whoosh");
    // Defence
    public static final RegistryObject<SoundEvent> STAND_GUARD = reg("stand_guard");
    // Projectiles
    public static final RegistryObject<SoundEvent> KNIFE_THROW = reg("knife_throw");
    public static final RegistryObject<SoundEvent> KNIFE_HIT = reg("knife_hit");
    public static final RegistryObject<SoundEvent> ROAD_ROLLER_FALL = reg("road_roller_fall");
    public static final RegistryObject<SoundEvent> ROAD_ROLLER_CRASH = reg("road_roller_crash");
    // TW
    public static final RegistryObject<SoundEvent> TIMESTOP_START = reg("timestop_start");
    public static final RegistryObject<SoundEvent> TIMESTOP_TICK = reg("timestop_tick");
    public static final RegistryObject<SoundEvent> TIMESTOP_RESUME = reg("timestop_resume");
    public static final RegistryObject<SoundEvent> TIMESTOP_BLINK = reg("timestop_blink");
    // MiH
    public static final RegistryObject<SoundEvent> MIH_ACCEL_START = reg("mih_accel_start");
    public static final RegistryObject<SoundEvent> MIH_CLOCK = reg("mih_clock");
    public static final RegistryObject<SoundEvent> MIH_WIND = reg("mih_wind");
    public static final RegistryObject<SoundEvent> MIH_RESET = reg("mih_reset");
    public static final RegistryObject<SoundEvent> MIH_DASH = reg("mih_dash");
    public static final RegistryObject<SoundEvent> MIH_CHOP = reg("mih_chop");
    // Shared aura
    public static final RegistryObject<SoundEvent> MENACING = reg("menacing");
    // Per-stand cues
    public static final RegistryObject<SoundEvent> ARROW_PIERCE = reg("arrow_pierce");
    public static final RegistryObject<SoundEvent> HEAVEN_ASCEND = reg("heaven_ascend");
    public static final RegistryObject<SoundEvent> D4C_DOJYAAN = reg("d4c_dojyaan");
    public static final RegistryObject<SoundEvent> FLAG_WRAP = reg("flag_wrap");
    public static final RegistryObject<SoundEvent> LOVE_TRAIN = reg("love_train");
    public static final RegistryObject<SoundEvent> LOVE_TRAIN_DEFLECT = reg("love_train_deflect");
    public static final RegistryObject<SoundEvent> MENGER = reg("menger");
    public static final RegistryObject<SoundEvent> KC_ERASE = reg("kc_erase");
    public static final RegistryObject<SoundEvent> KC_ERASE_END = reg("kc_erase_end");
    public static final RegistryObject<SoundEvent> KC_EPITAPH = reg("kc_epitaph");
    public static final RegistryObject<SoundEvent> KC_IMPALE = reg("kc_impale");
    public static final RegistryObject<SoundEvent> BLOOD_SPLASH = reg("blood_splash");
    public static final RegistryObject<SoundEvent> KC_TIME_SKIP = reg("kc_time_skip");
    /**
     * TW_SUMMON is an event of its own, separate from the shared STAND_SUMMON above.
     */
    public static final RegistryObject<SoundEvent> TW_SUMMON = reg("tw_summon");
    public static final RegistryObject<SoundEvent> TW_TIME_STOP = reg("tw_time_stop");
    public static final RegistryObject<SoundEvent> KC_ERASE_THEME = reg("kc_erase_theme");
    public static final RegistryObject<SoundEvent> KC_SKIP_WIPE = reg("kc_skip_wipe");

    /**
     * Sits outside the per-stand block but is registered the same way. A field's position only
     * changes initialisation order, not its id.
     */
    public static final RegistryObject<SoundEvent> FLAG_SLAM = reg("flag_slam");

    // Killer Queen.
    public static final RegistryObject<SoundEvent> KQ_BOMB_SET = reg("kq_bomb_set");
    public static final RegistryObject<SoundEvent> KQ_CLICK    = reg("kq_click");
    public static final RegistryObject<SoundEvent> KQ_EXPLOSION = reg("kq_explosion");
    public static final RegistryObject<SoundEvent> SHA_LOOK    = reg("sha_look");
    public static final RegistryObject<SoundEvent> SHA_ENGINE  = reg("sha_engine");
    public static final RegistryObject<SoundEvent> COIN_FLICK  = reg("coin_flick");
    public static final RegistryObject<SoundEvent> BTD_ACTIVATE = reg("btd_activate");
    public static final RegistryObject<SoundEvent> BTD_REWIND   = reg("btd_rewind");
    public static final RegistryObject<SoundEvent> CUTSCENE_HIT = reg("cutscene_hit");
    // TW AU plain time-stop on/off, registered separately from TW's TIMESTOP_START/_RESUME.
    public static final RegistryObject<SoundEvent> TWAU_TIME_STOP   = reg("twau_time_stop");
    public static final RegistryObject<SoundEvent> TWAU_TIME_RESUME = reg("twau_time_resume");

    public static final RegistryObject<SoundEvent> MATCH_STRIKE   = reg("match_strike");
    public static final RegistryObject<SoundEvent> JERRYCAN_SPLASH = reg("jerrycan_splash");
    public static final RegistryObject<SoundEvent> GAS_IGNITE     = reg("gas_ignite");
    public static final RegistryObject<SoundEvent> SPACE_RIPPER = reg("space_ripper");
    public static final RegistryObject<SoundEvent> REVOLVER_SHOT  = reg("revolver_shot");
    /**
     * AIR_BOMB shares its path with the air_bomb entity type, and MENACING with the menacing
     * particle. This is allowed because sounds, entities and particles live in separate
     * registries.
     */
    public static final RegistryObject<SoundEvent> AIR_BOMB       = reg("air_bomb");

    // Mandom.
    public static final RegistryObject<SoundEvent> MANDOM_REWIND = reg("mandom_rewind");
    public static final RegistryObject<SoundEvent> MANDOM_TICK   = reg("mandom_tick");

    // WoU mode sounds.
    public static final RegistryObject<SoundEvent> WOU_SUMMON   = reg("wou_summon");
    public static final RegistryObject<SoundEvent> WOU_ULTIMATE = reg("wou_ultimate");
    public static final RegistryObject<SoundEvent> WOU_COUNTER  = reg("wou_counter");
    public static final RegistryObject<SoundEvent> WOU_CANE     = reg("wou_cane");
    public static final RegistryObject<SoundEvent> WOU_CALAMITY1 = reg("wou_calamity1");
    public static final RegistryObject<SoundEvent> WOU_CALAMITY2 = reg("wou_calamity2");
    public static final RegistryObject<SoundEvent> WOU_CALAMITY3 = reg("wou_calamity3");

    /**
     * Queues name in SOUNDS and returns the handle. The supplier builds the event from the id
     * CyleTor.id returns for that same name, so the registry path and the sound id always come
     * from one string. A DeferredRegister rejects registering the same name twice in SOUNDS.
     */
    private static RegistryObject<SoundEvent> reg(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(CyleTor.id(name)));
    }

    /**
     * Static holder only, never instantiated.
     */
    private ModSounds() {}
}
