/*
 * Defines every stand type as a constant holding a string id, a time-stop length, a barrage level,
 * the barrage damage derived from that level, and a list of abilities. Static helpers turn an id
 * string, an ordinal or a random source into a constant. Lookups that find nothing return null.
 */
package com.cyletor.stand;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * All stands. {@code timeStopTicks} is the time-stop length in ticks (0 for stands without a stop);
 * {@code barrageLevel} is the Barrage level, from which {@code barrageDamage} is derived.
 */
public enum StandType {
    /**
     * The Barrage level of 3 falls through to the default branch of levelDamage, giving 3.0
     * damage. The 100 is the time-stop length in ticks.
     */
    STAR_PLATINUM("star_platinum", 100, 3, Ability.BARRAGE, Ability.TIME_STOP, Ability.FINGER),
    THE_WORLD("the_world", 160, 3, Ability.BARRAGE, Ability.TIME_STOP, Ability.KNIVES),
    HERMIT_PURPLE("hermit_purple", 0, 2, Ability.BARRAGE, Ability.GRAPPLE, Ability.PULL),
    MAGICIANS_RED("magicians_red", 0, 1, Ability.BARRAGE, Ability.FIRE_BIND, Ability.FIRE_CROSS),
    HIEROPHANT_GREEN("hierophant_green", 0, 1, Ability.BARRAGE, Ability.EMERALD_SPLASH, Ability.CONTROL),
    SILVER_CHARIOT("silver_chariot", 0, 2, Ability.BARRAGE, Ability.ARMOR, Ability.AFTERIMAGES),
    TOWER_OF_GRAY("tower_of_gray", 0, 2, Ability.BARRAGE, Ability.BEETLE_SIT, Ability.BEETLE_FRENZY),
    WHITE_SNAKE("white_snake", 0, 2, Ability.BARRAGE, Ability.STEAL_STAND, Ability.MEMORY_DISC, Ability.DISC_SELF),
    DARK_BLUE_MOON("dark_blue_moon", 0, 2, Ability.BARRAGE, Ability.BARNACLES, Ability.SCALE_VORTEX),
    EBONY_DEVIL("ebony_devil", 0, 1, Ability.BARRAGE, Ability.CONTROL_STAND, Ability.CONVERT),
    YELLOW_TEMPERANCE("yellow_temperance", 0, 2, Ability.BARRAGE, Ability.DISGUISE, Ability.GOO_DOT),
    HANGED_MAN("hanged_man", 0, 2, Ability.BARRAGE, Ability.BEHIND_STRIKE, Ability.CONTROL_STAND),
    EMPEROR("emperor", 0, 2, Ability.BARRAGE),
    /**
     * The barrage level of 2 still yields 2.0 damage here, even though BARRAGE is not among this
     * constant's abilities.
     */
    WHEEL_OF_FORTUNE("wheel_of_fortune", 0, 2, Ability.GASOLINE, Ability.DETONATE),
    JUSTICE("justice", 0, 1, Ability.BARRAGE, Ability.BODY_SWAP, Ability.ARMY_MARK),
    LOVERS("lovers", 0, 1, Ability.LOVERS_ATTACH),
    SUN("sun", 0, 1, Ability.SUN_BEAMS, Ability.SUN_HEAT, Ability.SUN_RAY),
    DEATH_THIRTEEN("death_thirteen", 0, 2, Ability.DREAM_ENTER, Ability.DREAM_STUN, Ability.DREAM_JUMP, Ability.DREAM_EXIT),
    JUDGEMENT("judgement", 0, 1, Ability.BARRAGE, Ability.CONTROL_STAND, Ability.GENIE),
    STRENGTH("strength", 0, 2, Ability.BARRAGE, Ability.SHIP, Ability.SHIP_CURSE),
    HIGH_PRIESTESS("high_priestess", 0, 2, Ability.PRIESTESS_SWORD, Ability.PRIESTESS_BLOCK),
    GEB("geb", 0, 2, Ability.GEB_STRIKE, Ability.GEB_PUSH, Ability.WATER_ARMOR),
    KHNUM("khnum", 0, 2, Ability.MOB_FORM),
    THOTH("thoth", 0, 2, Ability.THOTH_SENSE, Ability.THOTH_REWIND),
    BASTET("bastet", 0, 2, Ability.BASTET_SOCKET, Ability.BASTET_CANCEL, Ability.BASTET_PULL),
    EMPRESS("empress", 0, 2, Ability.EMPRESS_TUMOR, Ability.EMPRESS_GROW),
    OSIRIS("osiris", 0, 1, Ability.BARRAGE, Ability.CHIP_CONVERT, Ability.CHIP_SHOOT),
    ATUM("atum", 0, 1, Ability.BARRAGE, Ability.ATUM_DOLL, Ability.ATUM_SOUL),
    TENORE_SAX("tenore_sax", 0, 1, Ability.BARRAGE, Ability.GIRL_FORM),
    CREAM("cream", 0, 2, Ability.BARRAGE, Ability.CREAM_FLY, Ability.CREAM_BALL);

    /**
     * Matched exactly by byId and appended to "stand.cyletor." by displayName.
     */
    public final String id;
    public final int timeStopTicks;
    public final int barrageLevel;
    /**
     * Fixed once in the constructor and never recomputed, so it always follows barrageLevel.
     */
    public final float barrageDamage;
    public final Ability[] abilities;

    StandType(String id, int timeStopTicks, int barrageLevel, Ability... abilities) {
        this.id = id;
        this.timeStopTicks = timeStopTicks;
        this.barrageLevel = barrageLevel;
        // The damage is derived after the level is stored. For example, level 1 gives 1.2 and
        // level 2 gives 2.0.
        this.barrageDamage = levelDamage(barrageLevel);
        this.abilities = abilities;
    }

    /** Barrage damage for a given level; any level other than 1 or 2 counts as the strongest. */
    private static float levelDamage(int level) {
        switch (level) {
            case 1: return 1.2f;
            case 2: return 2.0f;
            default: return 3.0f;
        }
    }

    public Component displayName() {
        // Builds the key from id. For example, "star_platinum" becomes
        // "stand.cyletor.star_platinum".
        return Component.m_237115_("stand.cyletor." + id);
    }

    public static StandType byId(String id) {
        // Scans the constants in declaration order. Any unknown id, including null, matches
        // nothing because equals returns false, so the method returns null.
        for (StandType t : values()) {
            if (t.id.equals(id)) return t;
        }
        return null;
    }

    /**
     * Ordinals follow declaration order, so inserting a constant shifts every later one. An index
     * that is negative or not below values().length, such as -1 or 30, returns null.
     */
    public static StandType byOrdinal(int ordinal) {
        StandType[] v = values();
        return (ordinal >= 0 && ordinal < v.length) ? v[ordinal] : null;
    }

    public static StandType random(RandomSource rnd) {
        StandType[] v = values();
        // values().length is the bound, so the drawn index covers the whole array and no type is
        // left out of the draw.
        return v[rnd.m_188503_(v.length)];
    }
}
