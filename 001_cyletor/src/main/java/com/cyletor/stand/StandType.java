/*
 * Defines each stand as an enum constant holding a translation id, a hex color, a model scale and
 * its skill list in fixed slot order. Every stand except `NONE` has seven skills, with slot `ULT`
 * holding the ultimate and slot `EXTRA` the extra skill. Lookups by id string or by ordinal fall
 * back to `NONE`, while `skill(slot)` returns null outside the array. Display names are
 * translation keys built from the stand id and, for skills, the stand id plus the skill id.
 */
package com.cyletor.stand;

import net.minecraft.network.chat.Component;

/** The selectable stands plus NONE, each with its skill slots. */
public enum StandType {
    /**
     * With an empty skill array, `skill()` returns null for every slot of `NONE`.
     */
    NONE("none", 0xFFFFFF, 0, new Skill[]{}),
    /**
     * Skill arguments are id, duration, cooldown and hold. Slot 0 is the only hold skill in each
     * stand, and cooldowns of -1 are stored unchanged.
     */
    THE_WORLD("the_world", 0xF5C842, 0.90F, new Skill[]{
            new Skill("barrage", 60, 120, true),
            new Skill("heavy_punch", 24, 160, false),
            new Skill("knife_throw", 16, 120, false),
            new Skill("road_roller", 105, 500, false),
            new Skill("blink", 10, 240, false),
            new Skill("time_stop", 18, -1, false),
            new Skill("space_ripper", 18, 260, false)
    }),
    MADE_IN_HEAVEN("made_in_heaven", 0xBDEBFF, 0.90F, new Skill[]{
            new Skill("barrage", 50, 100, true),
            new Skill("heaven_chop", 16, 160, false),
            new Skill("accel_knives", 10, 100, false),
            new Skill("afterimage_dash", 12, 140, false),
            new Skill("heavens_stride", 8, 120, false),
            new Skill("acceleration", 40, -1, false),
            new Skill("accelerated_assault", 22, 320, false)
    }),
    D4C("d4c", 0x9FD3F0, 0.90F, new Skill[]{
            new Skill("barrage", 55, 110, true),
            new Skill("dimension_hop", 24, 200, false),
            new Skill("parallel_self", 20, 600, false),
            new Skill("menger_sponge", 18, 360, false),
            new Skill("flag_slam", 22, 240, false),
            new Skill("love_train", 30, 2400, false),
            new Skill("revolver", 20, 180, false)
    }),
    KING_CRIMSON("king_crimson", 0xD8344A, 0.90F, new Skill[]{
            new Skill("barrage", 50, 110, true),
            new Skill("impale", 20, 180, false),
            new Skill("epitaph", 14, 500, false),
            new Skill("blood_blind", 14, 240, false),
            new Skill("time_skip", 16, 220, false),
            new Skill("time_erasure", 24, 1800, false),
            new Skill("crimson_uppercut", 24, 220, false)
    }),
    KILLER_QUEEN("killer_queen", 0xE8A6D4, 0.90F, new Skill[]{
            new Skill("barrage", 50, 100, true),
            new Skill("first_bomb", 14, 60, false),
            new Skill("sheer_heart_attack", 18, 500, false),
            new Skill("coin_bomb", 12, 160, false),
            new Skill("detonate", 16, 30, false),
            new Skill("bites_the_dust", 30, 2400, false),
            new Skill("air_bomb", 14, 200, false)
    }),
    THE_WORLD_AU("the_world_au", 0xF2C53A, 0.90F, new Skill[]{
            new Skill("barrage", 55, 120, true),
            new Skill("cut_you_down", 26, 160, false),
            new Skill("skewer", 9, 26, false),
            new Skill("matches", 16, 220, false),
            new Skill("jerrycan", 16, 300, false),
            new Skill("time_stop", 44, -1, false),
            new Skill("i_will_win", 20, 260, false)
    }),
    /**
     * `MANDOM` is the only stand scaled 0.9375; all the others use 0.90.
     */
    MANDOM("mandom", 0xE07FA4, 0.9375F, new Skill[]{
            new Skill("fan_the_hammer", 30, 140, true),
            new Skill("quick_draw", 14, 120, false),
            new Skill("five_paces", 20, 220, false),
            new Skill("six_seconds_back", 14, 420, false),
            new Skill("world_of_man", 16, 500, false),
            new Skill("mandom", 70, 1500, false),
            new Skill("ricochet", 18, 240, false)
    }),
    WONDER_OF_U("wonder_of_u", 0xE8963A, 0.90F, new Skill[]{
            new Skill("cane_flurry", 50, 110, true),
            new Skill("calamity_falls", 20, 160, false),
            new Skill("pursuit", 14, 420, false),
            new Skill("calamity_shards", 16, 180, false),
            new Skill("vanish", 10, 260, false),
            new Skill("flow_of_calamity", 60, 1200, false),
            new Skill("hook_of_fate", 18, 220, false)
    });

    /**
     * For `THE_WORLD`, index 5 is `time_stop`; for `KILLER_QUEEN`, it is `bites_the_dust`.
     */
    public static final int ULT = 5;   // index of the ultimate skill
    /**
     * Matches the skill array length of every stand except `NONE`, which has zero.
     */
    public static final int SLOTS = 7;
    /**
     * For `THE_WORLD`, index 6 is `space_ripper`.
     */
    public static final int EXTRA = 6; // index of the extra skill slot

    public final String id;
    public final int color;
    public final float scale;    // stand model size scale
    public final Skill[] skills;

    StandType(String id, int color, float scale, Skill[] skills) {
        this.id = id;
        this.color = color;
        this.scale = scale;
        this.skills = skills;
    }

    public Component displayName() {
        // For `THE_WORLD`, this yields the key "stand.cyletor.the_world".
        return Component.m_237115_("stand.cyletor." + id);
    }

    public Skill skill(int slot) {
        // Negative or too-large slots, and any slot on `NONE`, return null, so callers must handle
        // null.
        return slot >= 0 && slot < skills.length ? skills[slot] : null;
    }

    public static StandType byId(String id) {
        // The match ignores case, so "THE_WORLD" finds `the_world`; an unknown or null id returns
        // `NONE`.
        for (StandType t : values()) if (t.id.equalsIgnoreCase(id)) return t;
        return NONE;
    }

    // Looks a stand up by its index; NONE when out of range.
    public static StandType byOrdinal(int ordinal) {
        // `values()` returns a fresh array each call, and its order matches declaration order.
        StandType[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : NONE;
    }

    /** A stand skill with its default duration and cooldown. */
    public record Skill(String id, int duration, int cooldown, boolean hold) {
        public Component name(StandType type) {
            // For `THE_WORLD`'s blink, this builds "skill.cyletor.the_world.blink".
            return Component.m_237115_("skill." + "cyletor" + "." + type.id + "." + id);
        }
    }
}
