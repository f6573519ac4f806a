/*
 * Lists every Stand kind with fixed stats: a translation id, a time stop length in ticks, a
 * barrage level and an ability list. Per-hit barrage damage is computed once in the constructor
 * from the level. byId and byOrdinal return null for unknown input, and random picks by uniform
 * index. byOrdinal follows declaration order, so reordering or inserting constants changes which
 * type a number maps to.
 */
package com.cyletor.stand;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/** The Stand a player can manifest. */
public enum StandType {
    /**
     * Only this constant and THE_WORLD have a nonzero time stop and barrage level 3. Level 3 falls
     * to the default branch and gives 3.0 damage per hit.
     */
    STAR_PLATINUM("star_platinum", 100, 3,
            new Ability[]{Ability.BARRAGE, Ability.TIME_STOP,
                    Ability.FINGER}),
    THE_WORLD("the_world", 160, 3,
            new Ability[]{Ability.BARRAGE, Ability.TIME_STOP,
                    Ability.KNIVES}),
    /** Bodyless. */
    HERMIT_PURPLE("hermit_purple", 0, 2,
            new Ability[]{Ability.BARRAGE, Ability.GRAPPLE,
                    Ability.PULL}),
    /**
     * Level 1 gives 1.2 damage per hit.
     */
    MAGICIANS_RED("magicians_red", 0, 1,
            new Ability[]{Ability.BARRAGE, Ability.FIRE_BIND,
                    Ability.FIRE_CROSS}),
    HIEROPHANT_GREEN("hierophant_green", 0, 1,
            new Ability[]{Ability.BARRAGE, Ability.EMERALD_SPLASH,
                    Ability.CONTROL}),
    SILVER_CHARIOT("silver_chariot", 0, 2,
            new Ability[]{Ability.BARRAGE, Ability.ARMOR,
                    Ability.AFTERIMAGES}),
    /** Summoned as a beetle. */
    TOWER_OF_GRAY("tower_of_gray", 0, 2,
            new Ability[]{Ability.BARRAGE, Ability.BEETLE_SIT,
                    Ability.BEETLE_FRENZY}),
    WHITE_SNAKE("white_snake", 0, 2,
            new Ability[]{Ability.BARRAGE, Ability.STEAL_STAND,
                    Ability.MEMORY_DISC, Ability.DISC_SELF}),
    DARK_BLUE_MOON("dark_blue_moon", 0, 2,
            new Ability[]{Ability.BARRAGE, Ability.BARNACLES,
                    Ability.SCALE_VORTEX}),
    EBONY_DEVIL("ebony_devil", 0, 1,
            new Ability[]{Ability.BARRAGE, Ability.CONTROL_STAND,
                    Ability.CONVERT}),
    /** Bodyless. */
    YELLOW_TEMPERANCE("yellow_temperance", 0, 2,
            new Ability[]{Ability.BARRAGE, Ability.DISGUISE,
                    Ability.GOO_DOT}),
    HANGED_MAN("hanged_man", 0, 2,
            new Ability[]{Ability.BARRAGE, Ability.BEHIND_STRIKE,
                    Ability.CONTROL_STAND}),
    /** Bodyless; comes with a gun item. */
    EMPEROR("emperor", 0, 2,
            new Ability[]{Ability.BARRAGE}),
    /** Summoned as a car; no barrage. */
    WHEEL_OF_FORTUNE("wheel_of_fortune", 0, 2,
            new Ability[]{Ability.GASOLINE, Ability.DETONATE}),
    JUSTICE("justice", 0, 1,
            new Ability[]{Ability.BARRAGE, Ability.BODY_SWAP,
                    Ability.ARMY_MARK});

    /**
     * Also forms the translation key, e.g. stand.cyletor.star_platinum.
     */
    public final String id;
    /** Time stop length in ticks. */
    public final int timeStopTicks;
    /**
     * The constants use levels 1 to 3. Any value other than 1 or 2 maps to the top damage tier.
     */
    public final int barrageLevel;
    /** Per-hit damage derived from the barrage level. */
    public final float barrageDamage;
    /**
     * Abilities keep their declared order. WHEEL_OF_FORTUNE is the only constant without BARRAGE.
     */
    public final Ability[] abilities;

    StandType(String id, int timeStopTicks, int barrageLevel,
            Ability[] abilities) {
        this.id = id;
        this.timeStopTicks = timeStopTicks;
        this.barrageLevel = barrageLevel;
        // Damage is fixed per constant at construction and never recomputed.
        this.barrageDamage = levelDamage(barrageLevel);
        this.abilities = abilities;
    }

    /** Barrage damage scales with level. */
    private static float levelDamage(int lvl) {
        // For example, HERMIT_PURPLE at level 2 gives 2.0. Levels 0 or 4 would both give 3.0.
        return switch (lvl) {
            case 1 -> 1.2f;
            case 2 -> 2.0f;
            default -> 3.0f; // SP / The World
        };
    }

    public Component displayName() {
        // This builds a translatable component, so a missing translation shows the raw key.
        return Component
                .m_237115_("stand.cyletor." + id);
    }

    public static StandType byId(String id) {
        // The scan is linear and uses case-sensitive equals. A null id matches nothing and returns
        // null.
        for (StandType t : values()) if (t.id.equals(id)) return t;
        return null;
    }

    public static StandType byOrdinal(int ordinal) {
        StandType[] v = values();
        // With 15 constants, indexes 0 to 14 are valid. For example, 15 or -1 returns null.
        return ordinal < 0 || ordinal >= v.length ? null : v[ordinal];
    }

    /** A uniformly random Stand. */
    public static StandType random(RandomSource rnd) {
        StandType[] v = values();
        // The index is drawn from 0 to length minus 1, so each constant has equal weight.
        return v[rnd.m_188503_(v.length)];
    }
}
