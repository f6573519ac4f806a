/*
 * Declares the mod's settings as two Forge config specs, both built once in the static
 * initializer. The common spec keeps its values under a stands section, and the client spec has
 * flat keys. CyleTor registers them as the COMMON and CLIENT configs, and other code reads each
 * setting through the public value field that the spec defined.
 */
package com.cyletor;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common gameplay values and client-only presentation values.
 */
public final class JojoConfig {

    /**
     * Built from builder b, with every entry nested in the stands section.
     */
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final ForgeConfigSpec CLIENT_SPEC;

    // --- common ---
    public static final ForgeConfigSpec.IntValue TIME_STOP_SECONDS;
    /** Radius (blocks) of the stopped time around where it was stopped. */
    public static final ForgeConfigSpec.IntValue TIME_STOP_RADIUS;
    public static final ForgeConfigSpec.IntValue TIME_STOP_COOLDOWN;
    public static final ForgeConfigSpec.IntValue ACCELERATION_SECONDS;
    public static final ForgeConfigSpec.IntValue ACCELERATION_COOLDOWN;
    public static final ForgeConfigSpec.BooleanValue STAND_GRIEFING;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue SOULS_FOR_HEAVEN;
    public static final ForgeConfigSpec.BooleanValue FREEZE_BLOCK_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue CUTSCENES;

    // --- client (presentation only) ---
    public static final ForgeConfigSpec.BooleanValue SCREEN_EFFECTS;
    public static final ForgeConfigSpec.BooleanValue SCREEN_SHAKE;
    public static final ForgeConfigSpec.BooleanValue MENACING_PARTICLES;
    public static final ForgeConfigSpec.BooleanValue SHOW_HUD;
    public static final ForgeConfigSpec.BooleanValue STAND_AURA;

    static {
        var b = new ForgeConfigSpec.Builder();
        // Every entry defined before the pop below lands in the stands section of the common file.
        b.push("stands");
        TIME_STOP_RADIUS = b
                .comment("Radius (blocks) of the stopped time around where it was stopped. Beyond it time flows on: nothing out there is affected.")
                .defineInRange("timeStopRadius", 40, 8, 512);
        // This is defined after the radius, so timeStopLength follows timeStopRadius in the
        // written file. Saved files are matched by key, and this key differs from the field name.
        TIME_STOP_SECONDS = b
                .comment("How many seconds The World stops time for (both THE WORLDs: 10).")
                .defineInRange("timeStopLength", 10, 1, 60);
        // The range starts at 0, so a cooldown of zero seconds passes validation. The default is
        // 90.
        TIME_STOP_COOLDOWN = b
                .comment("Cooldown of The World's time stop in seconds.")
                .defineInRange("timeStopCooldown", 90, 0, 3600);
        ACCELERATION_SECONDS = b
                .comment("Total length of Made in Heaven's time acceleration in seconds.")
                .defineInRange("accelerationDuration", 48, 15, 180);
        ACCELERATION_COOLDOWN = b
                .comment("Cooldown of Made in Heaven's time acceleration in seconds.")
                .defineInRange("accelerationCooldown", 150, 0, 3600);
        STAND_GRIEFING = b
                .comment("Whether stand abilities (Road Roller etc.) can break blocks.")
                .define("standGriefing", true);
        // The value must lie between 0.0 and 100.0. For example, a saved 150 fails the spec's
        // range check.
        DAMAGE_MULTIPLIER = b
                .comment("Global multiplier for stand damage.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 100.0);
        // Accepted values run from 1 to 1000, with 36 as the default.
        SOULS_FOR_HEAVEN = b
                .comment("Souls needed for DIO's Diary to unlock Heaven (canon: 36).")
                .defineInRange("soulsForHeaven", 36, 1, 1000);
        FREEZE_BLOCK_ENTITIES = b
                .comment("Freeze furnaces, hoppers and other block entities during stopped time.")
                .define("freezeBlockEntities", true);
        CUTSCENES = b
                .comment("Finishing-move cutscenes (one skill of every stand becomes a short cinematic when it finishes a target).")
                .define("finisherCutscenes", true);
        b.pop();
        // The spec is built only after pop has closed the stands section.
        COMMON_SPEC = b.build();

        // A separate builder keeps the client keys out of the common file. With no push, they sit
        // at the top level of the client file.
        var c = new ForgeConfigSpec.Builder();
        SCREEN_EFFECTS = c
                .comment("Post-processing screen effects (time stop sphere, acceleration blur).")
                .define("screenEffects", true);
        // screenShake and showStandHud are defined without a comment, so their file entries carry
        // no description.
        SCREEN_SHAKE = c.define("screenShake", true);
        MENACING_PARTICLES = c
                .comment("Show the ゴゴゴ menacing particles around stand users.")
                .define("menacingParticles", true);
        SHOW_HUD = c.define("showStandHud", true);
        STAND_AURA = c
                .comment("Faint colored aura around players whose stand is summoned.")
                .define("standAura", true);
        CLIENT_SPEC = c.build();
    }

    /**
     * The constructor is private because the class only holds static spec fields.
     */
    private JojoConfig() { }
}
