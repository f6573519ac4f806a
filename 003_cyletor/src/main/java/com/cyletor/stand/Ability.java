/*
 * Lists every stand ability as an enum constant carrying its cooldown in ticks, and builds each
 * ability's localized name from the constant name. At 20 ticks a second, CREAM_BALL's 1200 ticks
 * is one minute and FINGER's 40 is two seconds. GRAPPLE, DREAM_ENTER and DREAM_EXIT are the three
 * constants with a cooldown of zero.
 */
package com.cyletor.stand;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Each constant's value is fixed once through the constructor and never changes afterwards, so
 * retuning an ability means editing its number here.
 */
public enum Ability {
    BARRAGE(140),
    TIME_STOP(400),
    FINGER(40),
    KNIVES(40),
    GRAPPLE(0),
    PULL(40),
    FIRE_BIND(300),
    FIRE_CROSS(500),
    EMERALD_SPLASH(300),
    CONTROL(600),
    ARMOR(60),
    AFTERIMAGES(500),
    BEETLE_SIT(400),
    BEETLE_FRENZY(600),
    STEAL_STAND(600),
    MEMORY_DISC(500),
    DISC_SELF(200),
    BARNACLES(400),
    SCALE_VORTEX(900),
    CONTROL_STAND(500),
    CONVERT(600),
    DISGUISE(60),
    GOO_DOT(500),
    BEHIND_STRIKE(400),
    GASOLINE(100),
    DETONATE(200),
    BODY_SWAP(700),
    ARMY_MARK(100),
    LOVERS_ATTACH(600),
    SUN_BEAMS(200),
    SUN_HEAT(900),
    SUN_RAY(600),
    DREAM_ENTER(0),
    DREAM_STUN(400),
    DREAM_JUMP(400),
    DREAM_EXIT(0),
    GENIE(1200),
    SHIP(1500),
    SHIP_CURSE(600),
    PRIESTESS_SWORD(100),
    PRIESTESS_BLOCK(600),
    GEB_STRIKE(160),
    GEB_PUSH(120),
    WATER_ARMOR(100),
    MOB_FORM(60),
    THOTH_SENSE(600),
    THOTH_REWIND(1200),
    BASTET_SOCKET(200),
    BASTET_CANCEL(60),
    BASTET_PULL(300),
    EMPRESS_TUMOR(600),
    EMPRESS_GROW(5),
    CHIP_CONVERT(600),
    CHIP_SHOOT(40),
    ATUM_DOLL(600),
    ATUM_SOUL(100),
    GIRL_FORM(100),
    CREAM_FLY(200),
    CREAM_BALL(1200);

    /** Cooldown length in ticks. */
    public final int cooldownTicks;

    Ability(int cooldownTicks) {
        this.cooldownTicks = cooldownTicks;
    }

    /** Localized ability name. */
    public Component displayName() {
        // The translation key comes from the lowercased constant name, so BEETLE_SIT reads
        // "ability.cyletor.beetle_sit". Renaming a constant changes its key.
        return Component.m_237115_("ability.cyletor." + name().toLowerCase(Locale.ROOT));
    }
}
