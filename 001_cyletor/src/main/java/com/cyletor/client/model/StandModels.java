/*
 * Builds every stand and prop model in code as a tree of ProcModel.Part pivots, each carrying
 * boxes from cube(...) with a material and an optional painter that writes pixels onto the box
 * faces. Each public factory makes a new ProcModel, hangs parts off m.root() in
 * parent-before-child order and returns it. Helpers add the pieces the factories share:
 * side-specific arms and legs, V hearts, diamonds and per-face pixel art. Pixel art resolves
 * through static character-to-Ink palettes, so those maps and the material constants are set up by
 * static initialisation before any factory runs. skinModel reads a player-skin PNG and copies its
 * pixels onto a humanoid of the same shape, and wonderOfU finds that model's "rightHand" part by
 * name to attach a prop.
 */
package com.cyletor.client.model;

import com.cyletor.CyleTor;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Runtime-built voxel {@link ProcModel}s for the stands and their props.
 * Each stand is a waist / chest / head / limb hierarchy painted with
 * palette-keyed pixel art.
 */
public final class StandModels {

    // ===================== The World =====================

    static final ProcModel.Material TW_GOLD = ProcModel.Material.pixel(
            0.22f, 11695376, 13340953, 14855716, 15712818, 16176202, 16508030);
    static final ProcModel.Material TW_GOLD_DARK = ProcModel.Material.pixel(
            0.25f, 9394700, 11037712, 12880662, 14262559);
    static final ProcModel.Material TW_SUIT = ProcModel.Material.pixel(
            0.18f, 3026998, 3816772, 4606288, 5396062, 6317164);
    static final ProcModel.Material TW_GREEN = ProcModel.Material.pixel(
            0.2f, 1987094, 2780959, 3837738, 5221943);
    static final ProcModel.Material TW_STEEL = ProcModel.Material.pixel(
            0.15f, 6184796, 7829615, 9277061, 10724506);

    /**
     * Palette for The World pixel art: each character used in a row string passed to tw, twM or
     * around(TWP, ...) is looked up here to get its Ink. The map is static and mutable, and it is
     * filled by the static block just below before any factory can run.
     */
    static final Map<Character, ProcModel.Ink> TWP = new HashMap<>();

    static {
        // Upper and lower case are separate keys, so 'G' and 'g' map to different inks. The '.'
        // and space characters that fill the row strings are never keys in this map or in any
        // other palette in this class.
        TWP.put('H', ProcModel.Ink.of(-267894));
        TWP.put('Y', ProcModel.Ink.of(-601014));
        TWP.put('G', ProcModel.Ink.of(-1459926));
        TWP.put('g', ProcModel.Ink.of(-3896554));
        TWP.put('o', ProcModel.Ink.of(-2850790));
        TWP.put('O', ProcModel.Ink.of(-5743088));
        TWP.put('S', ProcModel.Ink.of(-11512740));
        TWP.put('s', ProcModel.Ink.of(-13092030));
        TWP.put('L', ProcModel.Ink.of(-6644058));
        TWP.put('l', ProcModel.Ink.of(-9012605));
        TWP.put('V', ProcModel.Ink.of(-12674516));
        TWP.put('v', ProcModel.Ink.of(-14392550));
        TWP.put('w', ProcModel.Ink.of(-9649590));
        TWP.put('E', ProcModel.Ink.lit(-2862));
        TWP.put('e', ProcModel.Ink.lit(-2568268));
        TWP.put('K', ProcModel.Ink.of(-14804203));
    }

    /**
     * Paints one face from row strings using the TWP palette, without mirroring. Each string is
     * one pixel row, and a row's length matches the width of the face it covers, for example eight
     * characters for the 8-wide chest front.
     */
    private static ProcModel.Painter tw(ProcModel.Face f, String... rows) {
        return ProcModel.art(f, TWP, false, rows);
    }

    /**
     * Same as tw, but the caller's mirror flag is passed on to ProcModel.art.
     */
    private static ProcModel.Painter twM(ProcModel.Face f, boolean mirror, String... rows) {
        return ProcModel.art(f, TWP, mirror, rows);
    }

    /** Paints the same rows on the four side faces. */
    private static ProcModel.Painter around(Map<Character, ProcModel.Ink> pal, String... rows) {
        // Builds four separate art painters with the same rows and combines them, so each side
        // face gets its own copy of the pattern. TOP and BOTTOM are not included, which is why
        // callers add tw/mi/au TOP or BOTTOM painters next to it through ProcModel.all.
        return ProcModel.all(ProcModel.art(ProcModel.Face.FRONT, pal, false, rows),
                ProcModel.art(ProcModel.Face.BACK, pal, false, rows),
                ProcModel.art(ProcModel.Face.LEFT, pal, false, rows),
                ProcModel.art(ProcModel.Face.RIGHT, pal, false, rows));
    }

    /** A V-shaped heart: two slabs tilted apart around a shared pivot. */
    private static void vHeart(ProcModel.Part parent, String name, float x, float y, float z, int len,
            ProcModel.Material m) {
        // The pivot part sits at (x, y, z) on the parent. Each slab hangs off it with a z rotation
        // of +0.72 or -0.72, so the two spread out symmetrically from the one shared point.
        ProcModel.Part v = parent.child(name, x, y, z);
        // The slab runs from y = -len up to 0, so it grows upward from the pivot and the rotation
        // swings its top end out to one side. It is 2 wide and 1 deep, centred in x and z, with a
        // 0.05 size tweak and no painter.
        v.child(name + "L", 0, 0, 0, 0, 0, 0.72f).cube(-1, -len, -0.5f, 2, len, 1, m, 0.05f, null);
        v.child(name + "R", 0, 0, 0, 0, 0, -0.72f).cube(-1, -len, -0.5f, 2, len, 1, m, 0.05f, null);
    }

    /** A square plate turned 45 degrees. */
    private static void diamond(ProcModel.Part parent, String name, float x, float y, float z, int size,
            ProcModel.Material m) {
        // Using half the size as the offset centres the square on the child pivot. For size 4 the
        // plate spans -2..2 in x and y, and it is then turned about z by the rotation argument.
        float h = size / 2.0f;
        parent.child(name, x, y, z, 0, 0, 0.7853982f).cube(-h, -h, -0.5f, size, size, 1, m, 0.05f, null);
    }

    /**
     * The part chain is root, waist (12 units down), chest, head, with arms hung from the chest
     * and legs from the waist. Because of this chain, moving a waist pivot also moves everything
     * above and below it.
     */
    public static ProcModel theWorld() {
        ProcModel m = new ProcModel("the_world", 256, 256);
        // The waist box spans y -3..0 under the waist pivot. That means the chest pivot at y -3
        // sits exactly on the waist's top edge.
        ProcModel.Part waist = m.root().child("waist", 0, 12, 0);
        waist.cube(-4, -3, -2, 8, 3, 4, TW_GOLD,
                ProcModel.all(tw(ProcModel.Face.FRONT,
                                "gggggggg", "........", "OooooooO"),
                        tw(ProcModel.Face.BACK, "gggggggg")));
        // The hip juts span x -5..-3 and 3..5. They sit just outside the 8-wide waist box (-4..4)
        // and overlap it by one unit on each side. They are also 5 deep instead of 4.
        waist.cube(-5, -3, -2.5f, 2, 3, 5, TW_GOLD_DARK, null); // hip side jut
        waist.cube(3, -3, -2.5f, 2, 3, 5, TW_GOLD_DARK, null);  // hip side jut
        // z -2.6 puts the heart and the diamond just in front of the waist's front face, which is
        // at z -2.
        vHeart(waist, "hipHeart", 0, -1.2f, -2.6f, 3, TW_GREEN);
        diamond(waist, "hipDiamond", 0, 1.6f, -2.6f, 4, TW_GREEN);
        // The chest hangs 3 units above the waist pivot. Its boxes reach up to y -9, and the arms
        // attach at y -7.5, near the top.
        ProcModel.Part chest = waist.child("chest", 0, -3, 0);
        // suit underneath, openwork gold shell over it
        chest.cube(-4, -9, -2, 8, 9, 4, TW_SUIT, null);
        // The shell has the same size and origin as the suit box. The extra 0.5 argument is the
        // inflation that the skinModel overlay boxes also use, which makes this gold layer sit
        // around the suit. The holes painter opens the left, right and bottom faces of the shell.
        chest.cube(-4, -9, -2, 8, 9, 4, TW_GOLD, 0.5f,
                ProcModel.all(tw(ProcModel.Face.FRONT,
                                "YYY  YYY", "HYYggYYH", "YGGggGGY", "GGGggGGG",
                                "gGGggGGg", "OooggooO", "YGGggGGY", "GYGggGYG", "gGgooGgg"),
                        tw(ProcModel.Face.BACK,
                                "GGG  GGG", "...gg...", "...gg...", "...gg...",
                                "gggggggg", "...gg...", "...gg...", "...gg...", "oooooooo"),
                        ProcModel.holes(ProcModel.Face.LEFT, ProcModel.Face.RIGHT, ProcModel.Face.BOTTOM),
                        tw(ProcModel.Face.TOP, "........", "..    ..", "..    ..", "........")));
        // chest plates
        chest.cube(-3.9f, -8.7f, -2.7f, 3, 4, 1, TW_GOLD, tw(ProcModel.Face.FRONT, "HYY", "YGG", "GGg", "ggo"));
        chest.cube(0.9f, -8.7f, -2.7f, 3, 4, 1, TW_GOLD, tw(ProcModel.Face.FRONT, "YYH", "GGY", "gGG", "ogg"));
        // neckline panel + green heart
        chest.cube(-3.5f, -10.6f, -2.6f, 7, 2, 5, TW_STEEL, null);
        // At y -8.9 the collar heart sits next to the neckline panel, which spans -10.6..-8.6. At
        // z -3.2 it stays in front of both the chest plates (at -2.7) and the shell.
        vHeart(chest, "collarHeart", 0, -8.9f, -3.2f, 3, TW_GREEN);
        // The head pivot sits at y -10 instead of the -9 used by the other humanoids. Its box
        // (-8..0) therefore starts above the chest top, and the steel neckline panel (-10.6..-8.6)
        // overlaps it by 0.6.
        ProcModel.Part head = chest.child("head", 0, -10, 0);
        head.cube(-4, -8, -4, 8, 8, 8, TW_GOLD,
                ProcModel.all(tw(ProcModel.Face.FRONT,
                                "HYYYYYYG", "........", "........", "........",
                                ".EEoOee.", ".oo..oo.", "........", "gggggggg"),
                        tw(ProcModel.Face.TOP,
                                "HHYYYYYG", "HYYYYYGG", "YYYYYGGG", "YYYYGGGg",
                                "YYYGGGgg", "YYGGGggg", "YGGGgggo", "GGGgggoo")));
        // right = true mirrors the arm to negative x. twArm multiplies the shoulder x by s = -1,
        // so the right arm ends up on the -x side.
        twArm(chest, true);
        twArm(chest, false);
        twLeg(waist, true);
        twLeg(waist, false);
        return m;
    }

    /**
     * Builds the arm chain shoulder, forearm, hand. Each child is placed at the bottom of its
     * parent's box, so the children rotate about those joints. The right flag flips every x offset
     * so the geometry mirrors across the chest centre.
     */
    private static void twArm(ProcModel.Part chest, boolean right) {
        String side = right ? "right" : "left";
        // Sign for the side: -1 for the right arm, +1 for the left. It only scales the shoulder
        // pivot, while the box x origins are chosen by separate ternaries.
        float s = right ? -1 : 1;
        // Worked numbers: for the right arm the pivot is at x -5 and the sleeve box starts at -3
        // with width 4, so it covers chest x -8..-4 and sits flush against the chest's -4 side.
        // For the left arm the pivot is at 5 and the box starts at -1, giving 4..8.
        ProcModel.Part arm = chest.child(side + "Arm", 5 * s, -7.5f, 0);
        arm.cube(right ? -3 : -1, -2, -2, 4, 6, 4, TW_SUIT, null);            // suit sleeve
        arm.cube(right ? -3.5f : -1.5f, -2.6f, -2.6f, 5, 3, 5, TW_GOLD,
                ProcModel.all(around(TWP, "HYYYH", "GGGGG", "ggggg"),
                        tw(ProcModel.Face.TOP, "YYHYY", "YHYYY", "HYYYG", "YYYGG", "YYGGg")));
        // This strip sits on the arm's outer side. For the right arm, x -3.4..-2.4 sticks 0.4 past
        // the sleeve's -3 face. For the left arm, 2.4..3.4 sticks out past the +3 face.
        arm.cube(right ? -3.4f : 2.4f, 0.5f, -1.5f, 1, 3, 3, TW_GOLD, null);
        // gold forearm
        ProcModel.Part fore = arm.child(side + "Forearm", right ? -1 : 1, 4, 0);
        // The forearm pivot (right ? -1 : 1, 4, 0) is the centre of the sleeve box's bottom face.
        // A box that is 5 wide from -2.5 is therefore centred under the sleeve.
        fore.cube(-2.5f, 0, -2.5f, 5, 4, 5, TW_GOLD,
                around(TWP, "YYHYY", "GGGGG", "OoooO", "ggggg"));
        // fist
        ProcModel.Part hand = fore.child(side + "Hand", 0, 4, 0);
        // The hand pivot is 4 below the forearm pivot, which is at the forearm box's bottom edge.
        // The fist box starts at y 0 there and hangs downward.
        hand.cube(-2, 0, -2, 4, 3, 4, TW_GOLD,
                ProcModel.all(tw(ProcModel.Face.FRONT, "gYgY", "....", "gggg"),
                        tw(ProcModel.Face.BOTTOM, "gGgG", "GgGg", "gGgG", "GgGg")));
    }

    /**
     * Builds a two-part leg: the thigh and the shin with its boot. The shin pivot is 6 down, at
     * the bottom of the 6-tall thigh box, so the shin bends at the knee.
     */
    private static void twLeg(ProcModel.Part waist, boolean right) {
        String side = right ? "right" : "left";
        // Leg pivots are at x ∓2, so the 4-wide boxes from -2 cover waist x -4..0 for the right
        // leg and 0..4 for the left. The two legs meet at the centre line.
        ProcModel.Part leg = waist.child(side + "Leg", right ? -2 : 2, 0, 0);
        leg.cube(-2, 0, -2, 4, 6, 4, TW_GOLD, around(TWP, "gggg", "....", "....", "....", "....", "OOOO"));
        // The knee plate and the knee heart attach to the shin, not the thigh, so they follow the
        // knee bend.
        ProcModel.Part shin = leg.child(side + "Shin", 0, 6, 0);
        shin.cube(-1.5f, -1.2f, -2.75f, 3, 2, 1, TW_GREEN, null);           // knee plate
        // The heart name is prefixed with the side, for example "rightKneeHeart". This keeps the
        // part names from the two legs different.
        vHeart(shin, side + "KneeHeart", 0, 0.6f, -3.0f, 2, TW_GREEN);
        // Six rows for a 6-tall boot. BOTTOM gets its own 5x5 grid of 'K' because around() paints
        // only the four side faces.
        shin.cube(-2.5f, 0, -2.5f, 5, 6, 5, TW_GOLD,                        // boot with dark sole
                ProcModel.all(around(TWP, "YYYYY", ".....", ".....", "VVVVV", "vVVVv", "OoOoO"),
                        tw(ProcModel.Face.BOTTOM, "KKKKK", "KKKKK", "KKKKK", "KKKKK", "KKKKK")));
    }

    // ===================== Made in Heaven =====================

    static final ProcModel.Material MIH_SILVER = ProcModel.Material.pixel(
            0.18f, 9407654, 11052478, 12565714, 13881826, 15066351, 16053241);
    static final ProcModel.Material MIH_TEAL = ProcModel.Material.pixel(
            0.1f, 4164746, 6139562, 8834502, 12184290);
    static final ProcModel.Material MIH_DARK = ProcModel.Material.pixel(
            0.2f, 3422013, 4277323, 5198426, 6185321);
    static final ProcModel.Material MIH_GOLD = ProcModel.Material.pixel(
            0.22f, 9791503, 11895838, 13870645, 15254094, 16046718);
    static final ProcModel.Material MIH_GREEN = ProcModel.Material.pixel(
            0.15f, 1591842, 2319663, 3113020, 4563022, 6471266);
    static final ProcModel.Material MIH_PINK = ProcModel.Material.pixel(
            0.1f, 9333422, 11437252, 13476310, 15451884);
    static final ProcModel.Material MIH_RED = ProcModel.Material.pixel(
            0.2f, 8264747, 10562107, 12730191, 14314101);
    static final ProcModel.Material MIH_CYAN = ProcModel.Material.pixel(
            0.1f, 6269387, 8636388, 11854837, 14743293);

    /**
     * Unlike the pixel(...) materials, this one is built directly from four colour ints and a
     * float. It is used only for the two clock hands of madeInHeaven, which are painted with
     * glowAll.
     */
    static final ProcModel.Material GLOW = new ProcModel.Material(14678271, 12578815, 16777215, 10477808, 0.0f);

    /**
     * Palette for the Made in Heaven art, filled by the static block below. Keys can reuse letters
     * from other palettes with different inks, because each helper passes only its own map.
     */
    static final Map<Character, ProcModel.Ink> MIP = new HashMap<>();

    static {
        MIP.put('G', ProcModel.Ink.of(-1918913));
        MIP.put('g', ProcModel.Ink.of(-5670886));
        MIP.put('Y', ProcModel.Ink.of(-730498));
        MIP.put('C', ProcModel.Ink.of(-4922379));
        MIP.put('c', ProcModel.Ink.of(-9456685));
        MIP.put('w', ProcModel.Ink.lit(-1049601));
        MIP.put('*', ProcModel.Ink.lit(-8401946));
        MIP.put('K', ProcModel.Ink.of(-15064526));
        MIP.put('D', ProcModel.Ink.of(-7567194));
        MIP.put('d', ProcModel.Ink.of(-9804152));
        MIP.put('V', ProcModel.Ink.of(-12608953));
        MIP.put('v', ProcModel.Ink.of(-14789336));
        MIP.put('W', ProcModel.Ink.of(-9648534));
        MIP.put('R', ProcModel.Ink.of(-4047025));
        MIP.put('s', ProcModel.Ink.of(-789515));
    }

    /**
     * Paints one face from row strings with the MIP palette, without mirroring.
     */
    private static ProcModel.Painter mi(ProcModel.Face f, String... rows) {
        return ProcModel.art(f, MIP, false, rows);
    }

    private static ProcModel.Painter miM(ProcModel.Face f, boolean mirror, String... rows) {
        return ProcModel.art(f, MIP, mirror, rows);
    }

    /**
     * The structure is the same as theWorld: waist at 12, chest at -3, head at -9 on the chest,
     * arms and legs from mihArm and mihLeg. The extra parts are the horse head with its clock
     * hands and the pink plumes on the head.
     */
    public static ProcModel madeInHeaven() {
        ProcModel m = new ProcModel("made_in_heaven", 256, 256);
        ProcModel.Part waist = m.root().child("waist", 0, 12, 0);
        waist.cube(-4, -3, -2, 8, 3, 4, MIH_DARK,
                mi(ProcModel.Face.FRONT, "dDddddDd", "........", "........"));
        ProcModel.Part chest = waist.child("chest", 0, -3, 0);
        // This inner silver box carries the full body art. The inflated shell added next covers it
        // only where that shell's rows are not spaces, and the shell's sides and bottom are opened
        // with holes.
        chest.cube(-4, -9, -2, 8, 9, 4, MIH_SILVER,
                ProcModel.all(mi(ProcModel.Face.FRONT,
                                "..D..D..", "........", ".D....D.", "DCc..cCD",
                                ".GG..GG.", "...DD...", ".D.dd.D.", "........", "DD....DD"),
                        mi(ProcModel.Face.BACK,
                                "........", "...DD...", "..D..D..", "........",
                                ".DD..DD.", "........", "...dd...", "........", "DD....DD")));
        // upper shell over the chest, open below the belt row
        chest.cube(-4, -9, -2, 8, 9, 4, MIH_SILVER, 0.5f,
                ProcModel.all(mi(ProcModel.Face.FRONT,
                                "ss....ss", "...dd...", "...dd...", "..GddG..", "dddddddd",
                                "        ", "        ", "        ", "        "),
                        mi(ProcModel.Face.BACK,
                                "........", "...dd...", "...dd...", "........", "dddddddd",
                                "        ", "        ", "        ", "        "),
                        ProcModel.holes(ProcModel.Face.LEFT, ProcModel.Face.RIGHT, ProcModel.Face.BOTTOM)));
        // horse head on the chest, with clock hands
        ProcModel.Part horse = chest.child("horseHead", 0, -3.5f, -2.3f, 0.3f, 0, 0);
        // The horse pivot sits on the chest front at z -2.3 and is tipped 0.3 about x. The box
        // spans z -6..0 relative to it, so the horse sticks out in front of the chest.
        horse.cube(-3, -2, -6, 6, 4, 6, MIH_GOLD,
                ProcModel.all(mi(ProcModel.Face.TOP,
                                "GcGCGc", "cYcwcG", "GcwwcC", "CcwwcG", "GcGcYc", "cGcGcG"),
                        around(MIP, "GcCwCG", "gCwwCg", "GcCCcG", "gGgGgg")));
        // Each ear is 1x2x1 and is placed at y -3.6..-1.6, which rises above the horse box top at
        // -2. This is done by hand rather than with a mirror helper.
        horse.cube(-2.6f, -3.6f, -1.6f, 1, 2, 1, MIH_DARK, null);    // ears
        horse.cube(1.6f, -3.6f, -1.6f, 1, 2, 1, MIH_DARK, null);
        // The red band spans z -6.2..-2.2 and extends 0.2 past the box front. At y 2..4 it
        // overlaps the box bottom (which ends at 2) by nothing and reaches 2 further down.
        horse.cube(-3, 2, -6.2f, 6, 2, 4, MIH_RED,
                around(MIP, "RRRRRR", "RRRRRR"));
        horse.cube(-2, 1.5f, -7.5f, 4, 4, 4, MIH_SILVER,
                ProcModel.all(mi(ProcModel.Face.FRONT, "dDDd", "....", "K..K", "dddd"),
                        mi(ProcModel.Face.BOTTOM, "dddd", "dKKd", "dddd", "dddd")));
        // clock hands
        ProcModel.Part clockMinute = horse.child("clockMinute", 0, -2.1f, -3);
        // The minute hand is 2 deep and the hour hand 1.2 deep, both reaching forward from z 0 of
        // their pivots. The negative inflations (-0.3, -0.28) make them thinner than their 1x1
        // cross-section.
        clockMinute.cube(-0.5f, -0.5f, -2, 1, 1, 2, GLOW,
                -0.3f, glowAll(-4196609));
        // The pivot is 0.05 lower than the minute hand's pivot. This keeps the two overlapping
        // boxes off exactly the same planes.
        ProcModel.Part clockHour = horse.child("clockHour", 0, -2.15f, -3);
        clockHour.cube(-0.5f, -0.5f, -1.2f, 1, 1, 1, GLOW, -0.28f, glowAll(-3408));
        // head
        ProcModel.Part head = chest.child("head", 0, -9, 0);
        // The head pivot is at the chest top (y -9) and the box spans -8..0 above it. The LEFT and
        // RIGHT art each put a single 'G' pixel on row 3, mirrored between the two faces.
        head.cube(-4, -8, -4, 8, 8, 8, MIH_SILVER,
                ProcModel.all(mi(ProcModel.Face.FRONT,
                                "........", "GgGYYGgG", "gGcCCcGg", "GgCKKCgG",
                                "gGc**cGg", "GgGgGgGg", ".gGgGgG.", "..gGgG.."),
                        mi(ProcModel.Face.RIGHT,
                                "........", "........", "........", "....G...", "........",
                                "........", "........", "........"),
                        mi(ProcModel.Face.LEFT,
                                "........", "........", "........", "...G....", "........",
                                "........", "........", "........")));
        // The side knobs span x -4.7..-3.7 and 3.7..4.7. They overlap the head's side faces (±4)
        // by 0.3 and sit at y -5..-3 on the G pixel rows.
        head.cube(-4.7f, -5, -1, 1, 2, 2, MIH_GOLD, null);
        head.cube(3.7f, -5, -1, 1, 2, 2, MIH_GOLD, null);
        // hair shell, open below
        head.cube(-4, -8, -4, 8, 8, 8, MIH_GREEN, 0.5f,
                ProcModel.all(mi(ProcModel.Face.FRONT,
                                "VWVvVWVV", "vVVWVVvV", "        ", "        ", "        ",
                                "        ", "        ", "        "),
                        mi(ProcModel.Face.RIGHT,
                                "VWVvVWVV", "vVVWVVvV", "  v  v  ", "        ", "        ",
                                "        ", "        ", "        "),
                        mi(ProcModel.Face.LEFT,
                                "VVWVvVWV", "VvVVWVVv", "  v  v  ", "        ", "        ",
                                "        ", "        ", "        "),
                        mi(ProcModel.Face.BACK,
                                "VWVvVWVV", "vVVWVVvV", "VvVVvVVv", " vv  vv ", "        ",
                                "        ", "        ", "        "),
                        ProcModel.holes(ProcModel.Face.BOTTOM)));
        // three plumes on each side of the head
        for (int i = 0; i < 3; i++) {
            // sd takes only -1 and 1. The two loops therefore create six plumes: for each i, one
            // plume on the right (-x) and one on the left.
            for (int sd = -1; sd <= 1; sd += 2) {
                // Each step down the row moves the plume 0.4 up, 1.1 toward the front and tips it
                // further. For i = 2: the position is (±4.3, -2.0, -1.0), the x tilt is -0.4 and
                // the z tilt is 0.75 away from the head.
                ProcModel.Part f = head.child("plume" + (sd < 0 ? "R" : "L") + i,
                        4.3f * sd, -1.2f - i * 0.4f, 1.2f - i * 1.1f,
                        -0.2f - i * 0.1f, 0, (0.45f + i * 0.15f) * -sd);
                // Plumes grow longer down the row. Height 3 + i gives 3, 4, 5, and the box spans
                // -(3 + i)..0, so each plume rises from its pivot.
                f.cube(-0.5f, -3 - i, -0.5f, 1, 3 + i, 1, MIH_PINK, -0.05f, null);
            }
        }
        mihArm(chest, true);
        mihArm(chest, false);
        mihLeg(waist, true);
        mihLeg(waist, false);
        return m;
    }

    /**
     * Same chain as twArm, with silver boxes, the outer-face art and three pink shoulder spikes
     * added.
     */
    private static void mihArm(ProcModel.Part chest, boolean right) {
        String side = right ? "right" : "left";
        float s = right ? -1 : 1;
        // The arm is attached at y -7, half a unit lower than twArm's -7.5.
        ProcModel.Part arm = chest.child(side + "Arm", 5 * s, -7, 0);
        // The arm face that points away from the body. The RIGHT face is outer for the right arm
        // (at -x), and LEFT is outer for the left arm.
        ProcModel.Face outer = right ? ProcModel.Face.RIGHT : ProcModel.Face.LEFT;
        arm.cube(right ? -3 : -1, -2, -2, 4, 6, 4, MIH_SILVER,
                ProcModel.all(mi(outer,
                                "....", ".GG.", "GcCG", "GCcG", ".GG.", "D..D"),
                        mi(ProcModel.Face.FRONT,
                                "....", "....", ".D..", "....", "..D.", "....")));
        arm.cube(right ? -3.5f : -1.5f, -2.6f, -2.6f, 5, 3, 5, MIH_SILVER,
                ProcModel.all(around(MIP, "sssss", ".....", "ddddd"),
                        mi(ProcModel.Face.TOP, ".....", ".G.G.", ".....", ".G.G.", ".....")));
        // three spikes along the shoulder, the middle one longer
        for (int i = 0; i < 3; i++) {
            // The spikes spread along x at a 1.4 spacing, mirrored by s. For the right arm (s =
            // -1), x = -1.2 + (i - 1) * 1.4 gives -2.6, -1.2 and 0.2. The left arm gets 2.6, 1.2
            // and -0.2. z steps back by 1.3 per spike, and the outward z tilt grows from 0.35 to
            // 0.55.
            ProcModel.Part sp = arm.child(side + "Spike" + i,
                    (right ? -1.2f : 1.2f) + (i - 1) * 1.4f * s * -1, -2.6f, -1.2f + i * 1.3f,
                    -0.25f, 0, (0.35f + i * 0.1f) * s * -1);
            // Only the middle spike (i == 1) is 3 tall. The others are 2. The box starts at
            // -(height) so it always ends at the pivot.
            sp.cube(-0.5f, -2 - (i == 1 ? 1 : 0), -0.5f, 1, 2 + (i == 1 ? 1 : 0), 1, MIH_PINK, -0.05f, null);
        }
        // The forearm pivot sits at the centre of the sleeve's bottom face, as in twArm.
        ProcModel.Part fore = arm.child(side + "Forearm", right ? -1 : 1, 4, 0);
        fore.cube(-2, 0, -2, 4, 4, 4, MIH_SILVER, mi(ProcModel.Face.FRONT, "....", ".GG.", ".Cc.", ".GG."));
        ProcModel.Part hand = fore.child(side + "Hand", 0, 4, 0);
        hand.cube(-2, 0, -2, 4, 3, 4, MIH_SILVER,
                ProcModel.all(mi(ProcModel.Face.FRONT, "s.s.", "....", "DDDD"),
                        mi(ProcModel.Face.BOTTOM, "....", ".DD.", ".DD.", "....")));
    }

    /**
     * Builds the thigh and shin for one leg. The shin carries an ankle band and a foot box that
     * are both wider than the shin.
     */
    private static void mihLeg(ProcModel.Part waist, boolean right) {
        String side = right ? "right" : "left";
        ProcModel.Part leg = waist.child(side + "Leg", right ? -2 : 2, 0, 0);
        // The outer-face painter is added after around(...). The same side face therefore gets
        // both patterns, and its stripe replaces the plain row pattern there.
        leg.cube(-2, 0, -2, 4, 6, 4, MIH_SILVER,
                ProcModel.all(around(MIP, "dddd", "....", ".DD.", "....", "....", "...."),
                        mi(ProcModel.Face.BACK, "dddd", "dKKd", "dKKd", "dKKd", "dKKd", "dddd"),
                        mi(right ? ProcModel.Face.RIGHT : ProcModel.Face.LEFT, "dddd", "....", ".GG.", ".Cc.", ".GG.", "....")));
        ProcModel.Part shin = leg.child(side + "Shin", 0, 6, 0);
        shin.cube(-2, 0, -2, 4, 4, 4, MIH_SILVER, around(MIP, "D..D", "....", "..D.", "...."));
        // The band is 5x5, so it sticks 0.5 past the 4x4 shin on every side. It also overlaps the
        // shin box bottom (0..4) from 3.2 to 4.2.
        shin.cube(-2.5f, 3.2f, -2.5f, 5, 1, 5, MIH_GOLD, around(MIP, "GYGgG"));   // ankle band
        // The foot spans y 4..6 below the shin, and z -2.5..2.5 gives it extra length at the front
        // compared with the 4-wide shin.
        shin.cube(-2, 4, -2.5f, 4, 2, 5, MIH_GOLD,
                ProcModel.all(around(MIP, "YGGY", "gggg"),
                        mi(ProcModel.Face.BOTTOM, "gggg", "gggg", "gggg", "gggg", "gggg")));
    }

    // ===================== D4C =====================

    static final ProcModel.Material D4C_BLUE = ProcModel.Material.pixel(
            0.12f, 5933226, 7840964, 9813978, 11720170, 13625074, 15529466);
    static final ProcModel.Material D4C_PINK = ProcModel.Material.pixel(
            0.14f, 11022954, 12864130, 14379676, 15635128);

    /**
     * Palette for the D4C art, used by d4 and around(D4P, ...).
     */
    static final Map<Character, ProcModel.Ink> D4P = new HashMap<>();

    static {
        D4P.put('P', ProcModel.Ink.of(-2400363));
        D4P.put('p', ProcModel.Ink.of(-4702602));
        D4P.put('Q', ProcModel.Ink.lit(-28736));
        D4P.put('B', ProcModel.Ink.of(-9528130));
        D4P.put('b', ProcModel.Ink.of(-11633248));
        D4P.put('W', ProcModel.Ink.of(-1050628));
    }

    private static ProcModel.Painter d4(ProcModel.Face f, String... rows) {
        return ProcModel.art(f, D4P, false, rows);
    }

    /**
     * Same waist, chest and head chain as the other humanoids. The head carries two long ears,
     * each with a child tip segment.
     */
    public static ProcModel d4c() {
        ProcModel m = new ProcModel("d4c", 256, 256);
        ProcModel.Part waist = m.root().child("waist", 0, 12, 0);
        waist.cube(-4, -3, -2, 8, 3, 4, D4C_BLUE,
                around(D4P, "PPPPPPPP", "pPPpPPpP", "........"));
        ProcModel.Part chest = waist.child("chest", 0, -3, 0);
        // The LEFT and RIGHT art draw the 'P' stripe in the last column and the first column
        // respectively. Each chest side face is 4 wide and 9 tall.
        chest.cube(-4, -9, -2, 8, 9, 4, D4C_BLUE,
                ProcModel.all(d4(ProcModel.Face.FRONT,
                                "........", ".b....b.", "..b..b..", "...bb...", "P..WW..P",
                                ".P....P.", "..P..P..", "...PP...", "........"),
                        d4(ProcModel.Face.BACK,
                                "........", "...bb...", "..b..b..", "........", "P......P",
                                ".P....P.", "..P..P..", "...PP...", "........"),
                        d4(ProcModel.Face.LEFT,
                                "...P", "...P", "...P", "...P", "...P", "...P", "...P", "...P", "...P"),
                        d4(ProcModel.Face.RIGHT,
                                "P...", "P...", "P...", "P...", "P...", "P...", "P...", "P...", "P...")));
        ProcModel.Part head = chest.child("head", 0, -9, 0);
        head.cube(-4, -8, -4, 8, 8, 8, D4C_BLUE,
                ProcModel.all(d4(ProcModel.Face.FRONT,
                                "........", "........", ".PP..PP.", ".pQppQp.", "...PP...",
                                "...pp...", "..PPPP..", "...pp..."),
                        d4(ProcModel.Face.TOP,
                                "........", "..P..P..", "..P..P..", "........", "........",
                                "........", "........", "........")));
        // long two-segment ears
        for (int sd = -1; sd <= 1; sd += 2) {
            String n = sd < 0 ? "R" : "L";
            // The ears sit at x ±2.1 on top of the head (y -7.6). The z tilt of -0.09 * sd leans
            // each ear toward the centre line.
            ProcModel.Part ear = head.child("ear" + n, 2.1f * sd, -7.6f, 0.4f, -0.05f, 0, -0.09f * sd);
            ear.cube(-1.5f, -8, -1, 3, 8, 2, D4C_BLUE,
                    ProcModel.all(d4(ProcModel.Face.FRONT, ".P.", ".P.", ".P.", ".p.", ".P.", ".P.", ".P.", ".p."),
                            d4(ProcModel.Face.BACK, ".P.", ".P.", ".P.", ".p.", ".P.", ".P.", ".P.", ".p.")));
            // The tip pivot is at the ear box's top (-8). Its own small tilt adds to the ear's
            // tilt, which bends the ear in two stages.
            ProcModel.Part tip = ear.child("earTip" + n, 0, -8, 0, 0, 0, -0.05f * sd);
            tip.cube(-1.5f, -6, -1, 3, 6, 2, D4C_BLUE,
                    ProcModel.all(d4(ProcModel.Face.FRONT, ".P.", ".P.", ".p.", ".P.", ".P.", ".P."),
                            d4(ProcModel.Face.BACK, ".P.", ".P.", ".p.", ".P.", ".P.", ".P.")));
            // The cap spans y -8..-6 and sits directly on the tip box, which ends at -6. It is
            // narrower, at 2 wide and 1 deep.
            tip.cube(-1, -8, -0.5f, 2, 2, 1, D4C_BLUE, d4(ProcModel.Face.FRONT, "PP", "Pp"));
        }
        d4cArm(chest, true);
        d4cArm(chest, false);
        d4cLeg(waist, true);
        d4cLeg(waist, false);
        return m;
    }

    /**
     * Arm chain with blue sleeves, a pink shoulder pad and a pink cuff. The vertical stripe is
     * painted on the outer face of each segment.
     */
    private static void d4cArm(ProcModel.Part chest, boolean right) {
        String side = right ? "right" : "left";
        float s = right ? -1 : 1;
        ProcModel.Face outer = right ? ProcModel.Face.RIGHT : ProcModel.Face.LEFT;
        ProcModel.Part arm = chest.child(side + "Arm", 5 * s, -7, 0);
        arm.cube(right ? -3 : -1, -2, -2, 4, 6, 4, D4C_BLUE,
                d4(outer, ".P..", ".P..", ".P..", ".P..", ".P..", ".P.."));
        // shoulder pad
        arm.cube(right ? -3.7f : -1.3f, -2.9f, -2.7f, 5, 4, 5, D4C_PINK,
                around(D4P, "QPPPQ", "PPPPP", "PPpPP", "ppppp"));
        // The forearm pivot is at the centre of the sleeve's bottom face.
        ProcModel.Part fore = arm.child(side + "Forearm", right ? -1 : 1, 4, 0);
        fore.cube(-2, 0, -2, 4, 4, 4, D4C_BLUE, d4(outer, ".P..", ".P..", ".P..", ".P.."));
        // The cuff is a 4x1x4 ring at the bottom of the forearm box (y 3..4). Its inflation of
        // 0.35 makes it stand out from the forearm surface. It has no painter.
        fore.cube(-2, 3, -2, 4, 1, 4, D4C_PINK, 0.35f, null);
        ProcModel.Part hand = fore.child(side + "Hand", 0, 4, 0);
        hand.cube(-2, 0, -2, 4, 3, 4, D4C_BLUE, d4(ProcModel.Face.FRONT, "b.b.", "....", "bbbb"));
    }

    /**
     * Thigh and shin, with the stripe on the outer face and a pink band on the shin.
     */
    private static void d4cLeg(ProcModel.Part waist, boolean right) {
        String side = right ? "right" : "left";
        ProcModel.Face outer = right ? ProcModel.Face.RIGHT : ProcModel.Face.LEFT;
        ProcModel.Part leg = waist.child(side + "Leg", right ? -2 : 2, 0, 0);
        leg.cube(-2, 0, -2, 4, 6, 4, D4C_BLUE, d4(outer, ".P..", ".P..", ".P..", ".P..", ".P..", ".P.."));
        ProcModel.Part shin = leg.child(side + "Shin", 0, 6, 0);
        shin.cube(-2, 0, -2, 4, 6, 4, D4C_BLUE,
                ProcModel.all(d4(ProcModel.Face.FRONT, "P..P", ".PP.", "P..P", "....", "....", "...."),
                        d4(outer, ".P..", ".P..", ".P..", ".P..", "....", "....")));
        // The band sits at shin y 3.5..4.5 and is inflated by 0.35, which gives the same raised
        // look as the arm cuff.
        shin.cube(-2, 3.5f, -2, 4, 1, 4, D4C_PINK, 0.35f, null);
    }

    // ===================== King Crimson =====================

    static final ProcModel.Material KC_RED = ProcModel.Material.pixel(
            0.12f, 9180464, 11017788, 12790603, 14040668);
    static final ProcModel.Material KC_WHITE = ProcModel.Material.pixel(
            0.12f, 10262950, 11907774, 13289682, 14605540, 15658482);
    static final ProcModel.Material KC_LAV = ProcModel.Material.pixel(
            0.15f, 6249082, 7564944, 8880803, 10262454);
    static final ProcModel.Material KC_PINK = ProcModel.Material.pixel(
            0.1f, 11697302, 13210797, 14527939, 15582935);

    /**
     * Palette for King Crimson face, belt and boot art. The red net itself comes from crimsonNet
     * and does not use this map.
     */
    static final Map<Character, ProcModel.Ink> KCP = new HashMap<>();

    static {
        KCP.put('R', ProcModel.Ink.of(-3986613));
        KCP.put('r', ProcModel.Ink.of(-7596752));
        KCP.put('W', ProcModel.Ink.of(-2171676));
        KCP.put('S', ProcModel.Ink.of(-4606014));
        KCP.put('s', ProcModel.Ink.of(-6514266));
        KCP.put('K', ProcModel.Ink.of(-14014928));
        KCP.put('k', ProcModel.Ink.of(-11909806));
        KCP.put('G', ProcModel.Ink.lit(-10690470));
        KCP.put('g', ProcModel.Ink.of(-13660370));
        KCP.put('V', ProcModel.Ink.of(-11098054));
        KCP.put('v', ProcModel.Ink.of(-12811481));
        KCP.put('P', ProcModel.Ink.of(-2249277));
        KCP.put('L', ProcModel.Ink.of(-7896413));
    }

    private static ProcModel.Painter kc(ProcModel.Face f, String... rows) {
        return ProcModel.art(f, KCP, false, rows);
    }

    /**
     * The net pattern: every other pixel in a checkerboard, shaded from a
     * position hash, with a darker bottom row on faces taller than two pixels.
     */
    private static ProcModel.Painter crimsonNet() {
        // The painter is given the canvas, the face and the face's pixel rectangle (x0, y0, w, h).
        // It works only inside that rectangle.
        return (c, f, x0, y0, w, h) -> {
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    int px = x0 + i, py = y0 + j;
                    // Parity is taken on absolute canvas coordinates, not on face-local i and j.
                    // Neighbouring faces in the texture therefore continue one lattice. For
                    // example pixel (10, 4) is painted and (11, 4) is skipped.
                    if (((px + py) & 1) != 0) continue; // base lattice
                    // This hash gives a value 0..7 per painted pixel. Int overflow in the
                    // multiplies does not matter because only the low three bits are kept.
                    // Example: at (1, 1), 73856093 & 7 = 5 and 19349663 & 7 = 7, and 5 ^ 7 = 2.
                    int n = ((px * 73856093) ^ (py * 19349663)) & 7;
                    // n = 0..1 picks the first colour (2 of 8 cases), 2..5 the second (4 of 8),
                    // and 6..7 the third. In the example above, n = 2 gives the middle colour.
                    int col = n < 2 ? -3487534 : n < 6 ? -2171676 : -1118734;
                    // Only lattice pixels in the last row change, because the skipped pixels never
                    // reach this line. Faces 2 or fewer pixels tall keep the hashed shade even on
                    // their last row.
                    if (j == h - 1 && h > 2) col = -4869442; // bottom edge
                    c.set(px, py, col);
                }
            }
        };
    }

    /**
     * Same waist, chest and head chain. The red boxes use crimsonNet, and the lavender belts,
     * white shoulder pads and boots are separate boxes around them.
     */
    public static ProcModel kingCrimson() {
        ProcModel m = new ProcModel("king_crimson", 256, 256);
        ProcModel.Part waist = m.root().child("waist", 0, 12, 0);
        // A fresh crimsonNet() lambda is created for each box. It has no state, so sharing a
        // single one would behave the same.
        waist.cube(-4, -3, -2, 8, 3, 4, KC_RED, crimsonNet());
        // The belt is 9x2x5 against the 8x3x4 waist, which puts it 0.5 proud on every side. It is
        // raised 0.2 above the waist top (-3.2).
        waist.cube(-4.5f, -3.2f, -2.5f, 9, 2, 5, KC_LAV,
                around(KCP, "LLLLLLLLL", "kkkkkkkkk"));
        ProcModel.Part chest = waist.child("chest", 0, -3, 0);
        chest.cube(-4, -9, -2, 8, 9, 4, KC_RED,
                ProcModel.all(crimsonNet(),
                        kc(ProcModel.Face.FRONT,
                                "........", "........", "...VV...", "...vV...", "...VV...",
                                "...Vv...", "...VV...", "........", "........")));
        // The second belt on the chest spans y -3.5..-1.5, near the chest's lower edge at 0. It
        // has the same 9x2x5 size and row pattern as the waist belt.
        chest.cube(-4.5f, -3.5f, -2.5f, 9, 2, 5, KC_LAV,
                around(KCP, "LLLLLLLLL", "kkkkkkkkk"));
        ProcModel.Part head = chest.child("head", 0, -9, 0);
        // The FRONT art is listed after crimsonNet in all(...). The head front therefore gets both
        // the net and the face rows.
        head.cube(-4, -8, -4, 8, 8, 8, KC_RED,
                ProcModel.all(crimsonNet(),
                        kc(ProcModel.Face.FRONT,
                                "........", "........", "SSSSSSSS", "SKKSSKKS", "SgGSSGgS",
                                "sSsSSsSs", "sKKKKKKs", "SkSkSkSS")));
        // forehead crest
        head.cube(-1.5f, -8.6f, -4.9f, 3, 3, 2, KC_PINK,
                ProcModel.all(kc(ProcModel.Face.FRONT, "PPP", "GPG", "PkP"),
                        kc(ProcModel.Face.TOP, "PPP", "PPP")));
        kcArm(chest, true);
        kcArm(chest, false);
        kcLeg(waist, true);
        kcLeg(waist, false);
        return m;
    }

    /**
     * The arm box is red net. The white shoulder pad is 6x4x6, which makes it wider than the 4x6x4
     * sleeve on all sides.
     */
    private static void kcArm(ProcModel.Part chest, boolean right) {
        String side = right ? "right" : "left";
        float s = right ? -1 : 1;
        ProcModel.Part arm = chest.child(side + "Arm", 5 * s, -7, 0);
        arm.cube(right ? -3 : -1, -2, -2, 4, 6, 4, KC_RED, crimsonNet());
        // shoulder pad
        arm.cube(right ? -4.2f : -1.8f, -3.2f, -3, 6, 4, 6, KC_WHITE,
                around(KCP, "WWWWWW", "......", "......", "ssssss"));
        ProcModel.Part fore = arm.child(side + "Forearm", right ? -1 : 1, 4, 0);
        // The 0.3 inflation makes the white forearm guard wider than the red sleeve above it. The
        // rows fill only its lower two lines.
        fore.cube(-2, 0, -2, 4, 4, 4, KC_WHITE, 0.3f,
                around(KCP, "....", "....", "VVVV", "vVVv"));
        ProcModel.Part hand = fore.child(side + "Hand", 0, 4, 0);
        hand.cube(-2, 0, -2, 4, 3, 4, KC_WHITE,
                kc(ProcModel.Face.FRONT, "sWsW", "....", "ssss"));
    }

    /**
     * The red net runs over the thigh and the 4-tall shin. The boot box spans shin y 3..6,
     * overlapping the shin by one unit.
     */
    private static void kcLeg(ProcModel.Part waist, boolean right) {
        String side = right ? "right" : "left";
        ProcModel.Part leg = waist.child(side + "Leg", right ? -2 : 2, 0, 0);
        leg.cube(-2, 0, -2, 4, 6, 4, KC_RED, crimsonNet());
        ProcModel.Part shin = leg.child(side + "Shin", 0, 6, 0);
        shin.cube(-2, 0, -2, 4, 4, 4, KC_RED, crimsonNet());
        // boot
        shin.cube(-2.5f, 3, -2.5f, 5, 3, 5, KC_WHITE,
                ProcModel.all(around(KCP, "WWWWW", ".VVv.", ".vVV."),
                        kc(ProcModel.Face.BOTTOM, "sssss", "sssss", "sssss", "sssss", "sssss")));
    }

    // ===================== Killer Queen =====================

    static final ProcModel.Material KQ_SKIN = ProcModel.Material.pixel(
            0.12f, 12167619, 13155025, 14076637, 14866664, 15591153, 16184056);
    static final ProcModel.Material KQ_BAND = ProcModel.Material.pixel(
            0.15f, 2364458, 3218488, 4138311, 4992597);
    static final ProcModel.Material KQ_GOLD = ProcModel.Material.pixel(
            0.2f, 11820812, 13662740, 15178270, 15906874, 16307294);
    static final ProcModel.Material KQ_BELT = ProcModel.Material.pixel(
            0.15f, 6173734, 7225134, 8671296, 10117712);

    /**
     * Palette for the Killer Queen art, also used by sheerHeartAttack through kq.
     */
    static final Map<Character, ProcModel.Ink> KQP = new HashMap<>();

    static {
        KQP.put('W', ProcModel.Ink.of(-922636));
        KQP.put('S', ProcModel.Ink.of(-3293226));
        KQP.put('s', ProcModel.Ink.of(-5333574));
        KQP.put('K', ProcModel.Ink.of(-14018000));
        KQP.put('E', ProcModel.Ink.lit(-2076546));
        KQP.put('e', ProcModel.Ink.of(-6541483));
        KQP.put('H', ProcModel.Ink.lit(-10524));
        KQP.put('D', ProcModel.Ink.of(-13755851));
        KQP.put('d', ProcModel.Ink.of(-11915692));
        KQP.put('o', ProcModel.Ink.of(-4673594));
        KQP.put('Y', ProcModel.Ink.of(-670651));
        KQP.put('y', ProcModel.Ink.of(-3570152));
        KQP.put('O', ProcModel.Ink.of(-1537766));
        KQP.put('B', ProcModel.Ink.of(-7711678));
        KQP.put('b', ProcModel.Ink.of(-10603482));
        KQP.put('P', ProcModel.Ink.of(-2848082));
        KQP.put('M', ProcModel.Ink.of(-7372900));
        KQP.put('G', ProcModel.Ink.of(-9804682));
    }

    private static ProcModel.Painter kq(ProcModel.Face f, String... rows) {
        return ProcModel.art(f, KQP, false, rows);
    }

    /** Two-colour checkerboard over the whole face. */
    private static ProcModel.Painter kqChecker() {
        // Uses face-local i + j, so every face starts its checker with the first colour at its
        // top-left pixel. crimsonNet instead uses canvas coordinates.
        return (c, f, x0, y0, fw, fh) -> {
            for (int i = 0; i < fw; i++) {
                for (int j = 0; j < fh; j++) {
                    // Even i + j gets the first colour and odd gets the second. On a 5-wide face,
                    // row 0 reads 1,2,1,2,1 and row 1 starts with 2.
                    c.set(x0 + i, y0 + j, ((i + j) & 1) == 0 ? -1537766 : -670651);
                }
            }
        };
    }

    /**
     * Same humanoid chain. Some boxes use the overload of cube with no painter (skin areas), and
     * the others add a belt buckle, cat ears, a checkered shoulder and banded cuffs.
     */
    public static ProcModel killerQueen() {
        ProcModel m = new ProcModel("killer_queen", 256, 256);
        ProcModel.Part waist = m.root().child("waist", 0, 12, 0);
        // No painter argument here, so this waist box gets no pixel art of its own.
        waist.cube(-4, -3, -2, 8, 3, 4, KQ_SKIN);
        // belt with buckle
        waist.cube(-4.5f, -3.2f, -2.5f, 9, 2, 5, KQ_BELT,
                ProcModel.all(around(KQP, "BBBBBBBBB", "bbbbbbbbb"),
                        kq(ProcModel.Face.FRONT, "BBBWWWBBB", "bbbKWKbbb")));
        ProcModel.Part chest = waist.child("chest", 0, -3, 0);
        chest.cube(-4, -9, -2, 8, 9, 4, KQ_SKIN,
                ProcModel.all(kq(ProcModel.Face.FRONT,
                                "........", "S......S", ".SS..SS.", "...ss...", "........",
                                "...SS...", "...ss...", "........", "..s..s.."),
                        kq(ProcModel.Face.BACK,
                                "........", "........", ".s....s.", "..s..s..", "...ss...",
                                "...ss...", "........", "........", "........")));
        ProcModel.Part head = chest.child("head", 0, -9, 0);
        head.cube(-4, -8, -4, 8, 8, 8, KQ_SKIN,
                ProcModel.all(kq(ProcModel.Face.FRONT,
                                "WWWWWWWW", "WWWWWWWW", "WSSWWSSW", "SeEWWEeS", "SEHWWHES",
                                "WSWWWWSW", "WWGMMGWW", "WWWMMWWW"),
                        kq(ProcModel.Face.TOP,
                                "WWWWWWWW", "WWWWWWWW", "WWSWWSWW", "WWWWWWWW", "WWWWWWWW",
                                "WWWWWWWW", "WWWWWWWW", "WWWWWWWW")));
        // cat ears
        for (int sd = -1; sd <= 1; sd += 2) {
            // The ears sit on the head top (y -8) at x ±2.6. A z tilt of 0.22 * sd leans each ear
            // outward.
            ProcModel.Part ear = head.child(sd < 0 ? "catEarR" : "catEarL", 2.6f * sd, -8, 0.5f, 0, 0,
                    0.22f * sd);
            ear.cube(-1.5f, -2, -1, 3, 2, 2, KQ_SKIN,
                    ProcModel.all(kq(ProcModel.Face.FRONT, "WPW", "WPW"),
                            kq(ProcModel.Face.TOP, "WWW", "WWW")));
            // The 1x1x1 tip sits on the ear box (which spans -2..0) at y -3..-2.
            ear.cube(-0.5f, -3, -0.5f, 1, 1, 1, KQ_SKIN, kq(ProcModel.Face.FRONT, "W"));
        }
        kqArm(chest, true);
        kqArm(chest, false);
        kqLeg(waist, true);
        kqLeg(waist, false);
        return m;
    }

    /**
     * Plain skin sleeve and forearm, with the checkered gold shoulder and a banded wrist on top.
     */
    private static void kqArm(ProcModel.Part chest, boolean right) {
        String side = right ? "right" : "left";
        float s = right ? -1 : 1;
        ProcModel.Part arm = chest.child(side + "Arm", 5 * s, -7, 0);
        arm.cube(right ? -3 : -1, -2, -2, 4, 6, 4, KQ_SKIN);
        // The shoulder box is 4 tall, one more than the gold shoulders of the other stands, which
        // are 3 tall.
        arm.cube(right ? -3.5f : -1.5f, -2.6f, -2.5f, 5, 4, 5, KQ_GOLD, kqChecker());
        ProcModel.Part fore = arm.child(side + "Forearm", right ? -1 : 1, 4, 0);
        fore.cube(-2, 0, -2, 4, 4, 4, KQ_SKIN);
        // The band spans forearm y 2.4..4.4 and hangs 0.4 below the box. Its 0.45 inflation puts
        // it over the skin. The four-character rows fit the 4-wide side faces.
        fore.cube(-2, 2.4f, -2, 4, 2, 4, KQ_BAND, 0.45f,
                ProcModel.all(around(KQP, "oDYD", "DdDo"),
                        kq(ProcModel.Face.BOTTOM, "DDDD", "DDDD", "DDDD", "DDDD")));
        ProcModel.Part hand = fore.child(side + "Hand", 0, 4, 0);
        hand.cube(-2, 0, -2, 4, 3, 4, KQ_SKIN,
                ProcModel.all(kq(ProcModel.Face.FRONT, "....", ".YY.", "...."),
                        kq(right ? ProcModel.Face.RIGHT : ProcModel.Face.LEFT, "....", ".Yy.", "....")));
    }

    /**
     * Plain skin thigh and shin with two inflated bands on the shin.
     */
    private static void kqLeg(ProcModel.Part waist, boolean right) {
        String side = right ? "right" : "left";
        ProcModel.Part leg = waist.child(side + "Leg", right ? -2 : 2, 0, 0);
        leg.cube(-2, 0, -2, 4, 6, 4, KQ_SKIN);
        ProcModel.Part shin = leg.child(side + "Shin", 0, 6, 0);
        shin.cube(-2, 0, -2, 4, 6, 4, KQ_SKIN,
                kq(ProcModel.Face.FRONT, "....", "....", "....", "....", "....", ".YY."));
        // The two bands sit at shin y 0.2..2.2 and 3.9..5.9. Their inflations (0.4, 0.45) differ,
        // so the lower band sits a little further out.
        shin.cube(-2, 0.2f, -2, 4, 2, 4, KQ_BAND, 0.4f, around(KQP, "dYdo", "DDDD"));
        shin.cube(-2, 3.9f, -2, 4, 2, 4, KQ_BAND, 0.45f, around(KQP, "oDYD", "DdDd"));
    }

    // ===================== Sheer Heart Attack =====================

    static final ProcModel.Material SHA_GREY = ProcModel.Material.pixel(
            0.15f, 7827594, 9077660, 10393519, 11709633, 13025747);
    static final ProcModel.Material SHA_BONE = ProcModel.Material.pixel(
            0.1f, 13222580, 14341318, 15328472, 16118506);

    /**
     * A single body part with no limbs. The treads reuse KQ_BAND and the kq palette from the
     * Killer Queen block, so those static fields must stay declared.
     */
    public static ProcModel sheerHeartAttack() {
        // 128, 128 is smaller than the 256, 256 the humanoids pass.
        ProcModel m = new ProcModel("sheer_heart_attack", 128, 128);
        ProcModel.Part body = m.root().child("body", 0, 0, 0);
        // sd = -1 puts a tread at x -5..-3 and sd = 1 puts one at 3..5. Each is 10 deep and spans
        // y 20..24 under the body pivot at the origin.
        for (int sd = -1; sd <= 1; sd += 2) { // treads
            // The art goes only on each tread's outer face: RIGHT for the -x tread and LEFT for
            // the +x tread.
            body.cube(sd < 0 ? -5 : 3, 20, -5, 2, 4, 10, KQ_BAND,
                    kq(sd < 0 ? ProcModel.Face.RIGHT : ProcModel.Face.LEFT,
                            "DoDoDoDoDo", "dDdDdDdDdD", "DdDdDdDdDd", "oDoDoDoDoD"));
        }
        // hull
        body.cube(-3.5f, 17, -4, 7, 6, 8, SHA_GREY);
        // The upper hull block (y 15.5..17.5) stacks on top of the main hull, which starts at y
        // 17.
        body.cube(-2.5f, 15.5f, -3, 5, 2, 6, SHA_GREY);
        // skull face
        body.cube(-3, 17.5f, -4.6f, 6, 5, 1, SHA_BONE,
                kq(ProcModel.Face.FRONT,
                        ".WWWW.", "WKWWKW", "WKWWKW", "WWKKWW", ".WMMW."));
        return m;
    }

    // ===================== The World (alternate universe) =====================

    static final ProcModel.Material AU_GOLD = ProcModel.Material.pixel(
            0.2f, 10119694, 12158229, 13935135, 15121454, 15913546, 16376698);
    static final ProcModel.Material AU_PAD = ProcModel.Material.pixel(
            0.16f, 10257480, 11836508, 13284208, 14534792, 15456928);
    static final ProcModel.Material AU_DARK = ProcModel.Material.pixel(
            0.2f, 7227914, 8673806, 10119698, 11435032);
    static final ProcModel.Material AU_STEEL = ProcModel.Material.pixel(
            0.1f, 10133676, 12107464, 13949152, 15659252);

    /**
     * Palette for the alternate The World art, filled by the static block below.
     */
    static final Map<Character, ProcModel.Ink> AUP = new HashMap<>();

    static {
        AUP.put('G', ProcModel.Ink.of(-1655762));
        AUP.put('g', ProcModel.Ink.of(-4618987));
        AUP.put('H', ProcModel.Ink.of(-400518));
        AUP.put('Y', ProcModel.Ink.of(-863670));
        AUP.put('K', ProcModel.Ink.of(-11915256));
        AUP.put('k', ProcModel.Ink.of(-8760304));
        AUP.put('E', ProcModel.Ink.lit(-1828));
        AUP.put('A', ProcModel.Ink.lit(-13210));
        AUP.put('L', ProcModel.Ink.of(-3634656));
        AUP.put('P', ProcModel.Ink.of(-2044788));
        AUP.put('p', ProcModel.Ink.of(-6519736));
        AUP.put('C', ProcModel.Ink.of(-596048));
        AUP.put('c', ProcModel.Ink.of(-9811440));
    }

    private static ProcModel.Painter au(ProcModel.Face f, String... rows) {
        return ProcModel.art(f, AUP, false, rows);
    }

    /**
     * Same chain as theWorld, head at -10 included. Gold padding runs along a path around the neck
     * and down the chest, and two slanted strips form a peaked top on the head.
     */
    public static ProcModel theWorldAu() {
        ProcModel m = new ProcModel("the_world_au", 256, 256);
        ProcModel.Part waist = m.root().child("waist", 0, 12, 0);
        waist.cube(-4, -3, -2, 8, 3, 4, AU_GOLD,
                au(ProcModel.Face.FRONT, "gggggggg", "GGGggGGG", "GGGggGGG"));
        waist.cube(-4.5f, -3.3f, -2.5f, 9, 2, 5, AU_DARK,
                ProcModel.all(around(AUP, "kkkkkkkkk", "KKKKKKKKK"),
                        au(ProcModel.Face.FRONT, "kkHkkkHkk", "KKkKKKkKK")));
        // The round knob is 3x3x3 at x -5.6..-2.6, on the -x side of the waist only. There is no
        // +x counterpart.
        waist.cube(-5.6f, -2.2f, -2.4f, 3, 3, 3, AU_GOLD, 0.15f,
                ProcModel.all(around(AUP, "gGg", "GHG", "gGg"),
                        au(ProcModel.Face.TOP, "gGg", "GHG", "gGg")));
        // The side plates at -5..-3 and 3..5 use mirrored rows ("Gg" against "gG"), so the shading
        // matches across the two sides.
        waist.cube(-5, -3, -2.2f, 2, 3, 4, AU_GOLD,
                around(AUP, "Gg", "gg", "gk"));
        waist.cube(3, -3, -2.2f, 2, 3, 4, AU_GOLD,
                around(AUP, "gG", "gg", "kg"));
        ProcModel.Part chest = waist.child("chest", 0, -3, 0);
        chest.cube(-4, -9, -2, 8, 9, 4, AU_GOLD,
                ProcModel.all(au(ProcModel.Face.FRONT,
                                "GGGGGGGG", "HGGggGGH", "GGGggGGG", "gGGggGGg", "GgggggGG",
                                "GGGggGGG", "gGGkkGGg", "GGGggGGG", "gGGggGGg"),
                        au(ProcModel.Face.BACK,
                                "GGGGGGGG", "GgGGGGgG", "GGgGGgGG", "GGGggGGG", "GGGggGGG",
                                "GGGggGGG", "gGGggGGg", "GGGggGGG", "gggggggg")));
        chest.cube(-3.9f, -8.6f, -2.6f, 3, 3, 1, AU_GOLD,
                au(ProcModel.Face.FRONT, "HGG", "GGg", "ggk"));
        chest.cube(0.9f, -8.6f, -2.6f, 3, 3, 1, AU_GOLD,
                au(ProcModel.Face.FRONT, "GGH", "gGG", "kgg"));
        // neck
        chest.cube(-2, -10.5f, -1.5f, 4, 2, 3, AU_GOLD);
        // pads along a path from behind the neck down the front, mirrored on
        // both sides (the shared first point only once)
        float[][] path = {{0, -9.9f, 2.2f}, {1.9f, -10.1f, 1.9f}, {3.4f, -9.9f, 0.4f},
                {3.6f, -9.4f, -1.6f}, {3.5f, -7.9f, -2.8f}, {3.4f, -6.0f, -3.0f},
                {3.2f, -4.1f, -3.0f}, {3.0f, -2.2f, -2.9f}, {2.8f, -0.4f, -2.8f}};
        // A running counter shared by both sides. It gives pad names pad0..pad16 that are all
        // different.
        int seg = 0;
        for (int sd = -1; sd <= 1; sd += 2) {
            // The -x side (sd = -1) starts at index 0 and the +x side skips it. The first path
            // point has x = 0, so mirroring it would put a second pad in the same spot. That gives
            // 9 + 8 = 17 pads.
            for (int i = sd < 0 ? 0 : 1; i < path.length; i++) {
                float[] q = path[i];
                // Only x is mirrored by sd. For example path[4] becomes pads at (-3.5, -7.9, -2.8)
                // and (3.5, -7.9, -2.8).
                ProcModel.Part pad = chest.child("pad" + (seg++), sd * q[0], q[1], q[2]);
                pad.cube(-1.25f, -1.25f, -1.25f, 3, 3, 3, AU_PAD, 0.1f,
                        ProcModel.all(around(AUP, "pPp", "PHP", "ppp"),
                                au(ProcModel.Face.TOP, "pPp", "PHP", "pPp"),
                                au(ProcModel.Face.BOTTOM, "ppp", "ppp", "ppp")));
            }
        }
        // s = -1 and 1. For each side, i steps the pad 1.1 higher (y -11.2, -12.3, -13.4) and 0.4
        // further back (z 2.6, 3.0, 3.4).
        for (int s = -1; s <= 1; s += 2) { // three small pads rising behind the neck on each side
            for (int i = 0; i < 3; i++) {
                // These are plain boxes on the chest, not child parts. They have no pivot of their
                // own and cannot be posed separately.
                chest.cube(s * 1.6f - 0.75f, -11.2f - i * 1.1f, 2.6f + i * 0.4f,
                        2, 1, 2, AU_PAD, 0.1f, around(AUP, "pP"));
            }
        }
        // Like theWorld, the head pivot is at -10 on the chest.
        ProcModel.Part head = chest.child("head", 0, -10, 0);
        head.cube(-4, -8, -4, 8, 8, 8, AU_GOLD,
                ProcModel.all(au(ProcModel.Face.FRONT,
                                "GGGGgGGG", "GGGGgGGG", "GGGgGGGG", "kkgkkkkk", "KEEgKEEK",
                                "GGGggGGG", "GGLLLLGG", "gGgHHgGg"),
                        au(ProcModel.Face.LEFT,
                                "GGGGGGGG", "GGGGGGGG", "GGGGGGGG", "gggggggg", "GGGGGGGk",
                                "GGGGGGGG", "GGGGGGGG", "gggggggg"),
                        au(ProcModel.Face.RIGHT,
                                "GGGGGGGG", "GGGGGGGG", "GGGGGGGG", "gggggggg", "kGGGGGGG",
                                "GGGGGGGG", "GGGGGGGG", "gggggggg"),
                        au(ProcModel.Face.TOP,
                                "HHGGGGGG", "HGGGGGGg", "GGGGGGgg", "GGGGGggg", "GGGGgggg",
                                "GGGggggg", "GGgggggg", "Gggggggk")));
        // two slanted roof strips forming a peak over the head
        for (int s = -1; s <= 1; s += 2) {
            // Both strips share the same pivot above the head. The z rotation is 0.6 * s, opposite
            // for each side, which makes them lean toward each other to form the peak.
            ProcModel.Part roof = head.child(s < 0 ? "peakR" : "peakL",
                    0, -10.4f, -0.2f, 0, 0, 0.6f * s);
            // The box x range is -5..0 for s < 0 and 0..5 otherwise. Each strip therefore extends
            // away from the shared pivot on its own side before the rotation is applied.
            roof.cube(s < 0 ? -5 : 0, 0, -3.9f, 5, 1, 8, AU_GOLD,
                    ProcModel.all(au(ProcModel.Face.TOP,
                                    "HHHHH", "GGGGG", "GGGGG", "GGGGG",
                                    "GGGGG", "GGGGG", "gGGGG", "ggggg"),
                            au(ProcModel.Face.FRONT, s < 0 ? "GGGGH" : "HGGGG")));
        }
        // stepped ridge filling the peak
        head.cube(-2.5f, -8.7f, -3.95f, 5, 1, 8, AU_GOLD, au(ProcModel.Face.FRONT, "GGgGG"));
        // The ridge steps get narrower as they go up: 5 wide at -8.7, 3 wide at -9.6, 1 wide at
        // -10.3. They fill the gap under the peak strips.
        head.cube(-1.5f, -9.6f, -3.95f, 3, 1, 8, AU_GOLD, au(ProcModel.Face.FRONT, "GgG"));
        head.cube(-0.5f, -10.3f, -3.95f, 1, 1, 8, AU_GOLD);
        // Limbs are added after the head, in the same order as the other factories. Their pivots
        // depend only on the chest and waist.
        auArm(chest, true);
        auArm(chest, false);
        auLeg(waist, true);
        auLeg(waist, false);
        return m;
    }

    /**
     * Arm chain in gold with a padded forearm and a plate on the fist. Only the left side (right
     * == false) gets the knife.
     */
    private static void auArm(ProcModel.Part chest, boolean right) {
        String side = right ? "right" : "left";
        float s = right ? -1 : 1;
        ProcModel.Part arm = chest.child(side + "Arm", 5 * s, -7.5f, 0);
        arm.cube(right ? -3 : -1, -2, -2, 4, 6, 4, AU_GOLD,
                around(AUP, "HGGG", "GGGG", "GGGg", "GGgg", "GGGg", "gggg"));
        arm.cube(right ? -3.5f : -1.5f, -2.6f, -2.6f, 5, 3, 5, AU_GOLD,
                ProcModel.all(around(AUP, "HGGGH", "GGGGG", "ggggg"),
                        au(ProcModel.Face.TOP, "GGHGG", "GHGGG", "HGGGg", "GGGgg", "GGggg")));
        ProcModel.Part fore = arm.child(side + "Forearm", right ? -1 : 1, 4, 0);
        fore.cube(-2.5f, 0, -2.5f, 5, 4, 5, AU_PAD,
                ProcModel.all(around(AUP, "PHPPP", "PPPPP", "PPPPp", "ppppp"),
                        au(ProcModel.Face.TOP, "ppppp", "pPPPp", "pPPPp", "pPPPp", "ppppp")));
        ProcModel.Part hand = fore.child(side + "Hand", 0, 4, 0);
        hand.cube(-2, 0, -2, 4, 3, 4, AU_GOLD,
                ProcModel.all(au(ProcModel.Face.FRONT, "GGGG", "GGGG", "gGGg"),
                        au(ProcModel.Face.BOTTOM, "gGGg", "gGGg", "gGGg", "gGGg")));
        // The plate is at z -2.75..-1.75, so it overlaps the fist front (-2) by 0.25 and sticks
        // out 0.75. The inflation of 0.1 pushes it further out.
        hand.cube(-1.5f, -0.4f, -2.75f, 3, 3, 1, AU_PAD, 0.1f,
                au(ProcModel.Face.FRONT, "pCp", "CcC", "pCp"));
        // knife held in the left hand
        if (!right) {
            // The knife is a child of the hand, so it follows the hand's pose. The 0.8, 2.2, -1.2
            // offset and the -0.3 x tilt place it in the grip.
            ProcModel.Part knife = hand.child("knifeProp", 0.8f, 2.2f, -1.2f, -0.3f, 0, 0);
            // The blade spans y -7..0, pointing up from the knife pivot. The handle spans 0..2
            // below it. The negative inflations thin both.
            knife.cube(-0.5f, -7, -0.5f, 1, 7, 1, AU_STEEL, -0.2f);
            knife.cube(-0.5f, 0, -0.5f, 1, 2, 1, AU_DARK, -0.1f);
        }
    }

    /**
     * Gold thigh and shin, plus a knee plate on the shin front.
     */
    private static void auLeg(ProcModel.Part waist, boolean right) {
        String side = right ? "right" : "left";
        ProcModel.Part leg = waist.child(side + "Leg", right ? -2 : 2, 0, 0);
        leg.cube(-2, 0, -2, 4, 6, 4, AU_GOLD,
                around(AUP, "gggg", "GGGG", "GGGG", "GGGg", "GGGg", "gggg"));
        ProcModel.Part shin = leg.child(side + "Shin", 0, 6, 0);
        shin.cube(-2.5f, 0, -2.5f, 5, 6, 5, AU_GOLD,
                ProcModel.all(around(AUP, "HGGGG", "GGGGG", "GGGGg", "GGGGg", "GGGgg", "kkkkk"),
                        au(ProcModel.Face.BOTTOM, "KKKKK", "KKKKK", "KKKKK", "KKKKK", "KKKKK")));
        // The knee plate spans y -1.4..2.6. It rises above the shin pivot so it covers the knee
        // joint.
        shin.cube(-2, -1.4f, -3.2f, 4, 4, 1, AU_GOLD, 0.1f,
                au(ProcModel.Face.FRONT, "kkkG", "kGHk", "kGGk", "kkkG"));
    }

    // ===================== Mandom =====================

    static final ProcModel.Material MD_PINK = ProcModel.Material.pixel(
            0.16f, 10370662, 12144764, 13592208, 14712740, 15506618);
    static final ProcModel.Material MD_SALMON = ProcModel.Material.pixel(
            0.14f, 11032138, 12740698, 14188396, 15243908, 15905692);
    static final ProcModel.Material MD_GOLD = ProcModel.Material.pixel(
            0.15f, 10119698, 12618274, 14724668, 15912034, 16507797);
    static final ProcModel.Material MD_HAND = ProcModel.Material.pixel(
            0.05f, 15247390, 16039988, 16766286, 16770430);

    /**
     * Palette for the Mandom art.
     */
    static final Map<Character, ProcModel.Ink> MDP = new HashMap<>();

    static {
        MDP.put('P', ProcModel.Ink.of(-3185008));
        MDP.put('p', ProcModel.Ink.of(-6406554));
        MDP.put('Q', ProcModel.Ink.of(-1270598));
        MDP.put('S', ProcModel.Ink.of(-2588820));
        MDP.put('s', ProcModel.Ink.of(-5745078));
        MDP.put('O', ProcModel.Ink.of(-865182));
        MDP.put('o', ProcModel.Ink.of(-4685284));
        MDP.put('K', ProcModel.Ink.of(-14019552));
        MDP.put('k', ProcModel.Ink.of(-10868162));
        MDP.put('Y', ProcModel.Ink.lit(-10930));
    }

    private static ProcModel.Painter md(ProcModel.Face f, String... rows) {
        return ProcModel.art(f, MDP, false, rows);
    }

    /**
     * Everything hangs off one body part at the origin: back plate, shoulder pads, a floating head
     * at upper left, twelve Bezier tendrils and a long clock hand in front.
     */
    public static ProcModel mandom() {
        ProcModel m = new ProcModel("mandom", 256, 256);
        // The part is named "waist" even though this model has no humanoid waist.
        ProcModel.Part body = m.root().child("waist", 0, 0, 0);
        // back plate
        body.cube(-4.5f, 0.5f, 2.3f, 9, 10, 2, MD_SALMON, 0.1f,
                ProcModel.all(md(ProcModel.Face.BACK,
                                "sSSSSSSSs", "SoSSSSSoS", "SSSSSSSSS", "SSPPPPPSS", "SSPQQQPSS",
                                "SSPPPPPSS", "SSSSSSSSS", "SoSSSSSoS", "SSSSSSSSS", "sssssssss"),
                        md(ProcModel.Face.TOP, "SSSSSSSSS", "sssssssss")));
        // shoulder pads
        for (int s = -1; s <= 1; s += 2) {
            // Pads sit at x ±6.2 with a z tilt of ±0.18, so each leans out to its own side. Names
            // are padR for the -x pad and padL for the +x pad.
            ProcModel.Part pad = body.child(s < 0 ? "padR" : "padL", s * 6.2f, -0.6f, 0.3f, 0, 0, s * 0.18f);
            pad.cube(-3.5f, -2, -3.4f, 7, 4, 7, MD_SALMON, 0.3f,
                    ProcModel.all(md(ProcModel.Face.TOP,
                                    "SSSSSSS", "SoSSSoS", "SSSQSSS", "SSQQQSS", "SSSQSSS", "SoSSSoS", "SSSSSSS"),
                            around(MDP, "SSoSSoS", "SSSSSSS", "sssssss", "kkkkkkk")));
        }
        // The head pivot is off-centre at (-6.5, -4.5, 4.8) relative to the body, so all head
        // boxes below are placed relative to that point.
        ProcModel.Part head = body.child("mandomHead", -6.5f, -4.5f, 4.8f);
        // The neck block spans y 1.5..4.5, below the head box, which spans -6..1.
        head.cube(-2.5f, 1.5f, -2, 5, 3, 4, MD_SALMON, 0.2f, around(MDP, "SSSSS", "SSSSS", "sssss"));
        head.cube(-3.5f, -6, -3.5f, 7, 7, 7, MD_PINK,
                ProcModel.all(around(MDP, "PPOkkOP", "PkPOPkP", "OPkPkPO", "PkOkOkP", "OPkPkPO", "PkPOPkP", "PPOkkOP"),
                        md(ProcModel.Face.TOP, "PPOPOPP", "PkPkPkP", "OPkOkPO", "PkOQOkP", "OPkOkPO", "PkPkPkP", "PPOPOPP"),
                        md(ProcModel.Face.BOTTOM, "ppppppp", "ppppppp", "ppppppp", "ppppppp", "ppppppp", "ppppppp", "ppppppp")));
        // bulges on the top and each side
        head.cube(-2.5f, -6.8f, -2.5f, 5, 1, 5, MD_PINK,
                md(ProcModel.Face.TOP, "PPOPP", "POkOP", "OkQkO", "POkOP", "PPOPP"));
        // The four bulges sit 0.8 beyond the head faces on each side (z -4.3 and 3.3, x -4.3 and
        // 3.3). Each face's art is drawn on that bulge's outward face.
        head.cube(-2.5f, -5, -4.3f, 5, 5, 1, MD_PINK,
                md(ProcModel.Face.FRONT, "PkOkP", "kOPOk", "OPKPO", "kOPOk", "PkOkP"));
        head.cube(-2.5f, -5, 3.3f, 5, 5, 1, MD_PINK,
                md(ProcModel.Face.BACK, "PkOkP", "kOPOk", "OPkPO", "kOPOk", "PkOkP"));
        head.cube(-4.3f, -5, -2.5f, 1, 5, 5, MD_PINK,
                md(ProcModel.Face.RIGHT, "PkOkP", "kOPOk", "OPkPO", "kOPOk", "PkOkP"));
        head.cube(3.3f, -5, -2.5f, 1, 5, 5, MD_PINK,
                md(ProcModel.Face.LEFT, "PkOkP", "kOPOk", "OPkPO", "kOPOk", "PkOkP"));
        // gold studs
        float[][] studs = {{-3.6f, -4.0f, -1.0f}, {-3.6f, -2.0f, 1.5f}, {3.6f, -3.0f, 0.0f}, {0.0f, -4.5f, -3.6f},
                {-1.8f, -1.5f, -3.6f}, {1.8f, -2.5f, -3.6f}, {0.0f, -6.4f, 0.0f}, {0.0f, -2.0f, 3.6f},
                {2.0f, -5.0f, 3.6f}};
        // The -0.5 offset centres each 1x1x1 stud on its listed point. For example {0, -6.4, 0}
        // gives a cube at -0.5..0.5, -6.9..-5.9, -0.5..0.5 on top of the head.
        for (float[] st : studs) {
            head.cube(st[0] - 0.5f, st[1] - 0.5f, st[2] - 0.5f, 1, 1, 1, MD_GOLD, 0.15f, null);
        }
        // tendrils: cubic Bezier curves from the back out to each end point,
        // traced with small cubes and capped by a gold tip
        float[][] ends = {{-2.6f, 3.2f, -2.15f}, {2.4f, 4.0f, -2.15f}, {-1.2f, 7.6f, -2.15f}, {1.6f, 9.4f, -2.15f},
                {-4.15f, 6.5f, 0.6f}, {4.15f, 8.0f, -0.4f}, {-1.4f, 0.2f, -2.0f}, {1.8f, -0.2f, -1.6f},
                {-6.6f, 2.4f, -1.2f}, {6.6f, 3.0f, -1.2f}, {-3.2f, 11.2f, -2.15f}, {3.4f, 11.0f, 1.9f}};
        // Each of the 12 tendrils becomes its own child part. The start point and the control
        // points are derived from the end point and the index, so changing ends moves whole
        // curves.
        for (int i = 0; i < ends.length; i++) {
            float[] e = ends[i];
            // Side sign of the end point's x. If x were exactly 0, Math.signum would return 0, so
            // the code treats that as +1. Otherwise the start and control points would collapse to
            // x = 0.
            float sx = Math.signum(e[0]) == 0 ? 1 : Math.signum(e[0]);
            float x0 = sx * 3.2f;
            // The start heights cycle with i % 5: 1.5, 3.3, 5.1, 6.9, 8.7. Tendrils 0 and 5
            // therefore start at the same height.
            float y0 = 1.5f + i % 5 * 1.8f;
            float z0 = 3.6f;
            // The first control point swings out to x ±7.2, ±8.0 or ±8.8 by i % 3. Its height is
            // the midpoint of start and end, lifted 1.5. For i = 0 (end -2.6, 3.2) that gives x1 =
            // -7.2 and y1 = 0.85.
            float x1 = sx * (7.2f + i % 3 * 0.8f);
            float y1 = (y0 + e[1]) * 0.5f - 1.5f;
            float z1 = 1.2f;
            // The second control point is pushed 2.2 further out than the end, 1.2 above it and
            // 2.4 toward the front. For i = 0 that gives (-4.8, 2.0, -4.55).
            float x2 = e[0] + sx * 2.2f;
            float y2 = e[1] - 1.2f;
            float z2 = e[2] - 2.4f;
            // The tendril pivot is the curve start (x0, y0, z0). The cubes below subtract it so
            // that their coordinates are local to this part.
            ProcModel.Part tendril = body.child("tendril" + i, x0, y0, z0);
            // 14 segments give 15 samples, from u = 0 to u = 1 inclusive.
            int segs = 14;
            for (int k = 0; k <= segs; k++) {
                float u = (float) k / segs;
                float iu = 1 - u;
                // Standard cubic Bezier with weights (1-u)^3, 3(1-u)^2u, 3(1-u)u^2 and u^3. At u =
                // 0 it returns the start and at u = 1 it returns the end e. At u = 0.5 the weights
                // are 0.125, 0.375, 0.375, 0.125.
                float bx = iu * iu * iu * x0 + 3 * iu * iu * u * x1 + 3 * iu * u * u * x2 + u * u * u * e[0];
                float by = iu * iu * iu * y0 + 3 * iu * iu * u * y1 + 3 * iu * u * u * y2 + u * u * u * e[1];
                float bz = iu * iu * iu * z0 + 3 * iu * iu * u * z1 + 3 * iu * u * u * z2 + u * u * u * e[2];
                // The -0.6 centres each 1x1 cube, with a 0.12 inflation, on the sample. For k = 0
                // the cube therefore starts at (-0.6, -0.6, -0.6). Samples 0, 4, 8 and 12 get a
                // 'Q' top pixel.
                tendril.cube(bx - x0 - 0.6f, by - y0 - 0.6f, bz - z0 - 0.6f, 1, 1, 1, MD_PINK, 0.12f,
                        k % 4 == 0 ? md(ProcModel.Face.TOP, "Q") : null);
            }
            // The gold tip is 2x2x1. The -1 offsets centre it on the end point in x and y, and z
            // starts 0.3 in front of it.
            tendril.cube(e[0] - x0 - 1, e[1] - y0 - 1, e[2] - z0 - 0.3f, 2, 2, 1, MD_GOLD, 0.05f,
                    md(ProcModel.Face.FRONT, "Oo", "oO"));
        }
        // clock hand
        ProcModel.Part hand = body.child("clockHand", 0, 6, -5.5f);
        // The shaft spans y -30..0 from the clockHand pivot. The 6-long stub added last extends it
        // to 6 below the pivot.
        hand.cube(-0.5f, -30, -0.5f, 1, 30, 1, MD_HAND, 0.05f, null);
        // The 4x4 ring front has spaces in its middle two rows, and the 0.1 inflation sets it
        // slightly off the shaft.
        hand.cube(-2, -2, -0.6f, 4, 4, 1, MD_HAND, 0.1f,
                md(ProcModel.Face.FRONT, "YYYY", "Y  Y", "Y  Y", "YYYY"));
        hand.cube(-1.5f, -15, -0.6f, 3, 3, 1, MD_HAND, 0.05f, null);
        // The diamond is a rotated child at y -24, turned 45 degrees about z. It is 3x3 and
        // centred on its pivot.
        hand.child("clockDiamond", 0, -24, 0, 0, 0, 0.7853982f)
                .cube(-1.5f, -1.5f, -0.6f, 3, 3, 1, MD_HAND, 0.05f, null);
        // Together with the -30..0 shaft, this stub gives a hand from y -30 to 6 relative to the
        // pivot.
        hand.cube(-0.5f, 0, -0.5f, 1, 6, 1, MD_HAND, 0.05f, null);
        return m;
    }

    // ===================== Wonder of U =====================

    static final ProcModel.Material WU_PURPLE = ProcModel.Material.pixel(
            0.18f, 2364462, 3021370, 3678276, 4335439, 4992602);
    static final ProcModel.Material WU_LIGHT = ProcModel.Material.pixel(
            0.12f, 5913208, 6965900, 8018590);
    static final ProcModel.Material WU_FACE = ProcModel.Material.pixel(
            0.12f, 14191146, 15245882, 15908424, 16438368, 16769658);
    static final ProcModel.Material WU_CANE = ProcModel.Material.pixel(
            0.12f, 6964240, 9199128, 11566118, 13671994, 15253082);

    /**
     * Palette for the cane handle art in wonderOfU.
     */
    static final Map<Character, ProcModel.Ink> WUP = new HashMap<>();

    static {
        WUP.put('P', ProcModel.Ink.of(-13361089));
        WUP.put('p', ProcModel.Ink.of(-14544085));
        WUP.put('Q', ProcModel.Ink.of(-11784614));
        WUP.put('L', ProcModel.Ink.of(-9811316));
        WUP.put('R', ProcModel.Ink.of(-7590326));
        WUP.put('M', ProcModel.Ink.of(-5226390));
        WUP.put('Y', ProcModel.Ink.of(-603054));
        WUP.put('O', ProcModel.Ink.of(-1534406));
        WUP.put('o', ProcModel.Ink.of(-3641302));
        WUP.put('E', ProcModel.Ink.lit(-38358));
        WUP.put('e', ProcModel.Ink.lit(-20400));
        WUP.put('k', ProcModel.Ink.of(-15069664));
        WUP.put('G', ProcModel.Ink.of(-1524152));
        WUP.put('W', ProcModel.Ink.of(-1186080));
        WUP.put('w', ProcModel.Ink.of(-3620676));
        WUP.put('F', ProcModel.Ink.of(-878022));
        WUP.put('C', ProcModel.Ink.lit(-10144));
    }

    /**
     * Material for every skinModel box. Their pixels come from the skin painter.
     */
    static final ProcModel.Material SKIN_BASE = ProcModel.Material.pixel(0.0f, 16711935, 16711935);

    /**
     * Paints one face from row strings with the WUP palette, without mirroring.
     */
    private static ProcModel.Painter wu(ProcModel.Face f, String... rows) {
        return ProcModel.art(f, WUP, false, rows);
    }

    /**
     * Paints a face from a player-skin image using the vanilla box UV layout
     * at ({@code su}, {@code sv}) for a {@code fw} x {@code fh} x {@code fd}
     * box; side faces start {@code rowStart} rows down. Transparent skin
     * pixels become holes on the overlay layer and black on the base layer.
     */
    private static ProcModel.Painter skin(NativeImage img, int su, int sv, int fw, int fh, int fd, int rowStart,
            boolean overlay) {
        // Picks the top-left source pixel for this face from the skin layout, then copies a w by h
        // block from there into the face rectangle.
        return (c, f, x0, y0, w, h) -> {
            int sx, sy;
            // Worked numbers for the head (su 0, sv 0, fw 8, fd 8): TOP reads from (8, 0), BOTTOM
            // from (16, 0), RIGHT from (0, 8), FRONT from (8, 8), LEFT from (16, 8) and BACK from
            // (24, 8). Only side faces add rowStart, so the top and bottom always read the box's
            // full cap.
            switch (f) {
                case TOP -> {
                    sx = su + fd; sy = sv;
                }
                case BOTTOM -> {
                    sx = su + fd + fw; sy = sv;
                }
                case RIGHT -> {
                    sx = su; sy = sv + fd + rowStart;
                }
                case FRONT -> {
                    sx = su + fd; sy = sv + fd + rowStart;
                }
                case LEFT -> {
                    sx = su + fd + fw; sy = sv + fd + rowStart;
                }
                default -> {
                    // Every face other than the five listed cases lands here, and the code treats
                    // it as BACK.
                    sx = su + 2 * fd + fw; sy = sv + fd + rowStart;
                } // BACK
            }
            // w and h come from the face being painted, not from fw and fh. For the chest front
            // (8x9 with rowStart 0) this copies body rows 20..28. For the waist front (rowStart 9)
            // it copies rows 29..31.
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    int px = sx + i;
                    int py = sy + j;
                    // Coordinates past the two limits returned by img.m_84982_() and
                    // img.m_85084_() read as 0. A zero has alpha 0, so such pixels fall into the
                    // transparent case.
                    int abgr = px < img.m_84982_() && py < img.m_85084_() ? img.m_84985_(px, py) : 0;
                    int a = (abgr >>> 24) & 0xFF;
                    // An alpha below 16 counts as empty. Overlay boxes get a hole there, while
                    // base boxes are filled with opaque black so the base never shows gaps.
                    if (a < 16) {
                        if (overlay) c.clear(x0 + i, y0 + j);
                        else c.set(x0 + i, y0 + j, 0xFF000000);
                    } else {
                        // NativeImage memory is ABGR
                        int r = abgr & 0xFF, g = (abgr >> 8) & 0xFF, b = (abgr >> 16) & 0xFF;
                        // Red and blue swap places when the pixel is rebuilt as ARGB. For example
                        // the ABGR value 0xFF0000FF becomes 0xFFFF0000.
                        c.set(x0 + i, y0 + j, (a << 24) | (r << 16) | (g << 8) | b);
                    }
                }
            }
        };
    }

    /**
     * Reads the PNG at the given path through CyleTor.id and the client chain
     * m_91087_().m_91098_().m_215595_. This runs when a skin model is built, so it needs the
     * client instance.
     */
    private static NativeImage loadSkin(String path) {
        // try-with-resources closes the stream whether decoding by NativeImage.m_85058_ works or
        // throws.
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(CyleTor.id(path))) {
            return NativeImage.m_85058_(in);
        } catch (Exception e) {
            CyleTor.LOG.error("Could not load stand skin {}", path, e);
            // Every exception is caught, logged with the path, and replaced by a new 64x64 image.
            // When that image reads as alpha 0, as its comment says, skin() paints the base faces
            // black and the overlays as holes, and model building continues.
            return new NativeImage(64, 64, true); // transparent fallback
        }
    }

    /**
     * Builds a humanoid stand whose parts are painted from a 64x64 player
     * skin: base layer plus the inflated overlay layer on every part.
     */
    static ProcModel skinModel(String name, String skinPath) {
        // The image is loaded once and shared by every painter lambda below. The lambdas read it
        // when they run.
        NativeImage img = loadSkin(skinPath);
        ProcModel m = new ProcModel(name, 256, 256);

        // Part names and pivots follow the other humanoids (waist at 12, chest at -3, head at -9),
        // and the hands are named rightHand and leftHand. wonderOfU relies on these names.
        ProcModel.Part waist = m.root().child("waist", 0, 12, 0);
        // The body skin (u 16, v 16, 8x12x4) is split into two boxes. The waist shows its bottom
        // three rows (rowStart 9) and the chest shows its top nine rows (rowStart 0).
        waist.cube(-4f, -3, -2, 8, 3, 4, SKIN_BASE, skin(img, 16, 16, 8, 12, 4, 9, false));
        // Each base box is followed by an overlay box with the same shape, inflated by 0.25 and
        // painted from the overlay layer at v 32. Empty overlay pixels become holes.
        waist.cube(-4f, -3, -2, 8, 3, 4, SKIN_BASE, 0.25f, skin(img, 16, 32, 8, 12, 4, 9, true));
        ProcModel.Part chest = waist.child("chest", 0, -3, 0);
        // The chest box is 9 tall and reads body rows from the top, so together with the 3-tall
        // waist it uses all 12 body rows.
        chest.cube(-4f, -9, -2, 8, 9, 4, SKIN_BASE, skin(img, 16, 16, 8, 12, 4, 0, false));
        chest.cube(-4f, -9, -2, 8, 9, 4, SKIN_BASE, 0.25f, skin(img, 16, 32, 8, 12, 4, 0, true));
        ProcModel.Part head = chest.child("head", 0, -9, 0);
        // The head uses the 8x8x8 layout at (0, 0). Its overlay at (32, 0) is inflated by 0.5,
        // twice the limbs' 0.25.
        head.cube(-4f, -8, -4, 8, 8, 8, SKIN_BASE, skin(img, 0, 0, 8, 8, 8, 0, false));
        head.cube(-4f, -8, -4, 8, 8, 8, SKIN_BASE, 0.5f, skin(img, 32, 0, 8, 8, 8, 0, true));

        // s = -1 builds the right side (at -x) and s = 1 the left. Arm and leg UVs switch between
        // the standard 64x64 skin regions for each side.
        for (int s = -1; s <= 1; s += 2) {
            boolean right = s < 0;
            String side = right ? "right" : "left";
            // The right arm reads base pixels at (40, 16) and overlay pixels at (40, 32). The left
            // arm uses (32, 48) and (48, 48).
            int au = right ? 40 : 32, av = right ? 16 : 48;  // arm base UVs
            int ou = right ? 40 : 48, ov = right ? 32 : 48;  // arm overlay UVs
            float ax = right ? -3f : -1f;                    // 4-wide arm box
            // The arm box starts at ax, which is -3 for the right arm and -1 for the left. With
            // the pivot at 5 * s this gives chest x -8..-4 and 4..8.
            ProcModel.Part arm = chest.child(side + "Arm", 5 * s, -7, 0);
            arm.cube(ax, -2, -2, 4, 6, 4, SKIN_BASE, skin(img, au, av, 4, 12, 4, 0, false));
            arm.cube(ax, -2, -2, 4, 6, 4, SKIN_BASE, 0.25f, skin(img, ou, ov, 4, 12, 4, 0, true));
            // The forearm pivot sits at (0, 4, 0) rather than at the box centre. Its box reuses
            // the arm's ax origin and starts at y 0, the arm box's bottom, and reads arm rows
            // 6..11 (rowStart 6).
            ProcModel.Part fore = arm.child(side + "Forearm", 0, 4, 0);
            fore.cube(ax, 0, -2, 4, 6, 4, SKIN_BASE, skin(img, au, av, 4, 12, 4, 6, false));
            fore.cube(ax, 0, -2, 4, 6, 4, SKIN_BASE, 0.25f, skin(img, ou, ov, 4, 12, 4, 6, true));
            // This creates an empty part with no boxes, placed at x ax + 2: -1 for the right
            // forearm and 1 for the left, the middle of the 4-wide box. It serves as a named
            // attach point near the bottom of the forearm.
            fore.child(side + "Hand", ax + 2, 5, 0);
            int lu = right ? 0 : 16, lv = right ? 16 : 48;   // leg base UVs
            int pu = 0, pv = right ? 32 : 48;                // leg overlay UVs
            // Legs sit at x ±1.9, so the two 4-wide legs overlap by 0.2 at the centre. The thigh
            // and shin each read 6 of the 12 leg rows.
            ProcModel.Part leg = waist.child(side + "Leg", 1.9f * s, 0, 0);
            leg.cube(-2, 0, -2, 4, 6, 4, SKIN_BASE, skin(img, lu, lv, 4, 12, 4, 0, false));
            leg.cube(-2, 0, -2, 4, 6, 4, SKIN_BASE, 0.25f, skin(img, pu, pv, 4, 12, 4, 0, true));
            ProcModel.Part shin = leg.child(side + "Shin", 0, 6, 0);
            shin.cube(-2, 0, -2, 4, 6, 4, SKIN_BASE, skin(img, lu, lv, 4, 12, 4, 6, false));
            shin.cube(-2, 0, -2, 4, 6, 4, SKIN_BASE, 0.25f, skin(img, pu, pv, 4, 12, 4, 6, true));
        }
        return m;
    }

    /** A skin-painted stand holding a cane in its right hand. */
    public static ProcModel wonderOfU() {
        // The skin texture path is fixed. A missing file goes through loadSkin's fallback and does
        // not throw here.
        ProcModel m = skinModel("wonder_of_u", "textures/entity/wonder_of_u_skin.png");
        // skinModel always creates "rightHand", so this search finds it. If a different name is
        // passed and nothing matches, hand is null and the next line throws.
        ProcModel.Part hand = findPart(m.root(), "rightHand");
        // The cane hangs from the hand attach point with a 0.1 tilt about x.
        ProcModel.Part cane = hand.child("caneProp", 0, -0.5f, -0.5f, 0.1f, 0, 0);
        // The shaft spans y -2.5..17.5. The handle sits above it at -4..-2 and the tip at 17..18
        // near the bottom.
        cane.cube(-0.5f, -2.5f, -0.5f, 1, 20, 1, WU_CANE, -0.05f, null); // shaft
        cane.cube(-1f, -4f, -1f, 2, 2, 2, WU_PURPLE, 0.1f,                // handle
                wu(ProcModel.Face.TOP, "kk", "kk"));
        cane.cube(-0.5f, 17f, -0.5f, 1, 1, 1, WU_PURPLE, 0.05f, null);    // tip
        return m;
    }

    /** Depth-first search for a part by name; null if absent. */
    static ProcModel.Part findPart(ProcModel.Part p, String name) {
        // The search is depth-first preorder and returns the first match. If two parts share a
        // name, the one found first in child order wins.
        if (name.equals(p.name)) return p;
        // Recurses into each child in order and stops at the first non-null result. A branch with
        // no match returns null, and the search moves on to the next sibling.
        for (ProcModel.Part c : p.children) {
            ProcModel.Part f = findPart(c, name);
            if (f != null) return f;
        }
        return null;
    }

    // ===================== Calamity props =====================

    static final ProcModel.Material CAR_PAINT = ProcModel.Material.pixel(
            0.15f, 8021040, 9796672, 11572560, 13151848, 14468744);
    static final ProcModel.Material CAR_GLASS = ProcModel.Material.pixel(
            0.1f, 1844784, 2503230, 3424846, 4872808);
    static final ProcModel.Material CAR_DARK = ProcModel.Material.pixel(
            0.2f, 1184276, 1842208, 2500140, 3158072);
    static final ProcModel.Material CAR_CHROME = ProcModel.Material.pixel(
            0.1f, 9080468, 11054258, 13159634, 15265008);
    static final ProcModel.Material RUST = ProcModel.Material.pixel(
            0.15f, 5911576, 7619616, 9196584, 10775092, 12091464);
    static final ProcModel.Material IRON = ProcModel.Material.pixel(
            0.15f, 4869202, 6185320, 7632766, 9080212);

    /**
     * A single body part carries every box. The y 24 offset and the negative box y values put the
     * body above the origin, and the four wheels are child parts.
     */
    public static ProcModel car() {
        // The car passes 512, 512, where the other models here pass 256 or 128.
        ProcModel m = new ProcModel("calamity_car", 512, 512);
        ProcModel.Part body = m.root().child("body", 0, 24, 0);
        // The shell spans x -14..14 and z -34..34. The bumpers, lights and grille at z ±34 and ±35
        // are set on its front and back faces.
        body.cube(-14, -15, -34, 28, 10, 68, CAR_PAINT, null);            // body shell
        body.cube(-12, -25, -14, 24, 10, 32, CAR_GLASS, null);            // cabin
        body.cube(-12.5f, -26, -15, 25, 2, 34, CAR_PAINT, null);          // roof
        body.cube(-13, -25, -2, 26, 10, 2, CAR_PAINT, null);              // cabin centre rib
        body.cube(-14.5f, -8, -35.5f, 29, 3, 2, CAR_CHROME, null);        // front bumper
        body.cube(-14.5f, -8, 33.5f, 29, 3, 2, CAR_CHROME, null);         // rear bumper
        // The painter calls glow for every pixel of each face. Each light box is lit on all faces,
        // with no row art.
        body.cube(-12, -13, -35, 6, 3, 1, CAR_CHROME, // headlights
                ProcModel.all((c, f, x0, y0, w, h) -> {
                    for (int i = 0; i < w; i++) {
                        for (int j = 0; j < h; j++) c.glow(x0 + i, y0 + j, -2872);
                    }
                }));
        body.cube(6, -13, -35, 6, 3, 1, CAR_CHROME,
                ProcModel.all((c, f, x0, y0, w, h) -> {
                    for (int i = 0; i < w; i++) {
                        for (int j = 0; j < h; j++) c.glow(x0 + i, y0 + j, -2872);
                    }
                }));
        body.cube(-12, -13, 34, 5, 2, 1, CAR_DARK, // taillights
                ProcModel.all((c, f, x0, y0, w, h) -> {
                    for (int i = 0; i < w; i++) {
                        for (int j = 0; j < h; j++) c.glow(x0 + i, y0 + j, -53216);
                    }
                }));
        body.cube(7, -13, 34, 5, 2, 1, CAR_DARK,
                ProcModel.all((c, f, x0, y0, w, h) -> {
                    for (int i = 0; i < w; i++) {
                        for (int j = 0; j < h; j++) c.glow(x0 + i, y0 + j, -53216);
                    }
                }));
        body.cube(-5, -12, -35, 10, 5, 1, CAR_DARK, null);           // grille
        // four wheels with hubcaps
        for (int sx = -1; sx <= 1; sx += 2) {
            // sx and sz each take -1 and 1. This places four wheels at x ±13 and z ±22, named
            // wheelRF, wheelRB, wheelLF and wheelLB.
            for (int sz = -1; sz <= 1; sz += 2) {
                // The wheel names use R for -x and L for +x, which matches the side naming of the
                // stand limbs.
                ProcModel.Part wheel = body.child("wheel" + (sx < 0 ? "R" : "L") + (sz < 0 ? "F" : "B"),
                        sx * 13, -5, sz * 22);
                wheel.cube(-3, -5, -5, 6, 10, 10, CAR_DARK, null);
                // The hubcap spans x -3.3..-2.3 against the wheel box's -3 face, so it sticks out
                // 0.3 on the -x side of every wheel.
                wheel.cube(-3.3f, -2.5f, -2.5f, 1, 5, 5, CAR_CHROME, null);
            }
        }
        return m;
    }

    /**
     * Two wheels made of rim segments and a spoke, a three-bar frame, a handlebar and a saddle,
     * all child parts or boxes of one body part at y 18.
     */
    public static ProcModel bicycle() {
        ProcModel m = new ProcModel("calamity_bicycle", 128, 128);
        ProcModel.Part b = m.root().child("body", 0, 18, 0);
        for (int w = -1; w <= 1; w += 2) {                   // two wheels
            for (int i = 0; i < 12; i++) {                   // rim segments
                // The angle steps by π/6, so the 12 segments are 30 degrees apart and go once
                // around the circle.
                double a = i * Math.PI / 6;
                // Each segment sits on a radius-6 circle in the y–z plane centred at z = w * 9,
                // and is turned by -a about x. The names include the sign, for example "rim-1_3"
                // for the -z wheel.
                b.child("rim" + w + "_" + i, 0, (float) (Math.cos(a) * 6), (float) (w * 9 + Math.sin(a) * 6),
                        (float) -a, 0, 0).cube(-0.5f, -0.5f, -1.6f, 1, 1, 3, CAR_DARK, null);
            }
            // One bar 12 long (-6..6) crosses the wheel centre at a 0.6 tilt and reaches the rim
            // on both ends.
            b.child("spoke" + w, 0, 0, w * 9, 0.6f, 0, 0)
                    .cube(-0.3f, -6, -0.3f, 1, 12, 1, CAR_CHROME, -0.3f, null);
        }
        // The top bar runs 18 along z (-9..9), matching the 18 between the wheel centres. The two
        // angled bars below it are tilted -0.5 and 0.3 about x.
        b.child("frame1", 0, -3, 0, 0, 0, 0).cube(-0.5f, -0.5f, -9, 1, 1, 18, CAR_DARK, null);
        b.child("frame2", 0, -4, -4, -0.5f, 0, 0).cube(-0.5f, -6, -0.5f, 1, 7, 1, CAR_DARK, null);
        b.child("frame3", 0, -4, 7, 0.3f, 0, 0).cube(-0.5f, -6, -0.5f, 1, 7, 1, CAR_DARK, null);
        b.cube(-3.5f, -11, 8, 7, 1, 1, CAR_CHROME, null); // handlebar
        b.cube(-1.5f, -10, -6, 3, 1, 4, CAR_DARK, null);  // saddle
        return m;
    }

    /**
     * A 48-long rust pipe along z from -24 to 24. Iron bands 0.5 wider cover the last 3 units at
     * each end.
     */
    public static ProcModel pipe() {
        ProcModel m = new ProcModel("calamity_pipe", 128, 128);
        ProcModel.Part b = m.root().child("body", 0, 16, 0);
        // The bands at z -24..-21 and 21..24 overlap the pipe ends exactly.
        b.cube(-2, -2, -24, 4, 4, 48, RUST, null);          // pipe
        b.cube(-2.5f, -2.5f, -24, 5, 5, 3, IRON, null);     // end bands
        b.cube(-2.5f, -2.5f, 21, 5, 5, 3, IRON, null);
        return m;
    }

    /**
     * A vertical rod built on a body part at y 24, with the shaft above and the point at the
     * bottom. The texture size arguments are 128 and 256.
     */
    public static ProcModel ironRod() {
        ProcModel m = new ProcModel("calamity_rod", 128, 256);
        ProcModel.Part b = m.root().child("body", 0, 24, 0);
        // The shaft spans y -96..-8. The collar (-8..-3) and the point (-3..0) continue below it,
        // ending at the body pivot.
        b.cube(-3, -96, -3, 6, 88, 6, RUST, null);  // shaft
        b.cube(-2, -8, -2, 4, 5, 4, IRON, null);
        b.cube(-1, -3, -1, 2, 3, 2, IRON, null);    // point
        // The cap spans -98..-95, which overlaps the shaft top (-96) by one unit and is 2 wider
        // than the shaft.
        b.cube(-4, -98, -4, 8, 3, 8, IRON, null);   // top cap
        return m;
    }

    // ===================== Road Roller =====================

    static final ProcModel.Material RR_YELLOW = new ProcModel.Material(15908884, 11568392, 16769382, 2760194, 0.04f);
    static final ProcModel.Material RR_METAL = new ProcModel.Material(8291468, 5001559, 11844290, 1711135, 0.06f);
    static final ProcModel.Material RR_BLACK = new ProcModel.Material(2500138, 1381655, 4079172, 394758, 0.05f);

    /**
     * The hull, cab and roof are plain boxes on the body part. The front drum and the two rear
     * wheels are child parts whose slats are themselves rotated children.
     */
    public static ProcModel roadRoller() {
        ProcModel m = new ProcModel("road_roller", 256, 256);
        ProcModel.Part body = m.root().child("body", 0, 0, 0);
        // The hull and cab painters only add markings: lettering and stripes on the hull, windows
        // on the cab.
        body.cube(-10, -16, -12, 20, 12, 24, RR_YELLOW, rollerHullPainter()); // hull
        body.cube(-8, -28, 2, 16, 12, 10, RR_YELLOW, cabinPainter());         // cab
        body.cube(-9, -29, 1, 18, 1, 12, RR_BLACK);    // roof
        body.cube(5, -34, 8, 2, 6, 2, RR_BLACK);       // exhaust stack
        body.cube(-11, -8, -13, 22, 2, 3, RR_BLACK);
        body.cube(-6, -19, -4, 2, 3, 2, RR_BLACK);
        // The drum pivot at (0, -6, -12) is the axle, on the front edge of the hull's z range
        // (-12..12).
        ProcModel.Part drum = body.child("drum", 0, -6, -12);
        for (int i = 0; i < 8; i++) {                  // drum slats around the axle
            // The rotation i * 2π / 8 about x places eight slats 45 degrees apart around the axle.
            ProcModel.Part slat = drum.child("drum" + i, 0, 0, 0, i * 6.2831855f / 8, 0, 0);
            // Each slat spans y -7..-5 from the axle before rotation, so together the slats form
            // an eight-sided ring about 6 to 7 units out.
            slat.cube(-11, -7, -3, 22, 2, 6, RR_METAL);
        }
        drum.cube(-11.5f, -2, -2, 1, 4, 4, RR_BLACK);  // drum end caps
        drum.cube(10.5f, -2, -2, 1, 4, 4, RR_BLACK);
        for (int s = 0; s < 2; s++) {                  // rear wheels
            float x = s == 0 ? -12 : 12;
            // The wheels sit at x ±12 just outside the hull (±10), at z 7 toward the rear. They
            // use the same slat ring as the drum but a smaller radius (-6..-4).
            ProcModel.Part wheel = body.child(s == 0 ? "wheelR" : "wheelL", x, -5, 7);
            for (int i = 0; i < 8; i++) {
                // The slat names are prefixed wr or wl per wheel, so the 16 wheel slats stay
                // distinct from the drum's "drum0".."drum7".
                ProcModel.Part slat = wheel.child((s == 0 ? "wr" : "wl") + i, 0, 0, 0,
                        i * 6.2831855f / 8, 0, 0);
                slat.cube(-2, -6, -2.5f, 4, 2, 5, RR_BLACK);
            }
            // The hub is 5 wide, which is wider than the 4-wide slats, and spans the axle in y and
            // z.
            wheel.cube(-2.5f, -2, -2, 5, 4, 4, RR_YELLOW); // hub
        }
        return m;
    }

    /**
     * Wraps glowRect so every face of the box glows with the same colour. It is used for the
     * madeInHeaven clock hands.
     */
    private static ProcModel.Painter glowAll(int argb) {
        return (c, f, x, y, w, h) -> c.glowRect(x, y, w, h, argb);
    }

    /** "ROAD ROLLER" lettering on the sides, a dashed stripe along the bottom of front and back. */
    private static ProcModel.Painter rollerHullPainter() {
        // TOP and BOTTOM fall through both checks untouched. FRONT and BACK get the stripe, and
        // LEFT and RIGHT get the text.
        return (c, f, x, y, w, h) -> {
            if (f != ProcModel.Face.RIGHT && f != ProcModel.Face.LEFT) {
                // Only the last three pixel rows of the face are visited (j from h - 3), so the
                // stripe stays at the bottom edge.
                if (f == ProcModel.Face.FRONT || f == ProcModel.Face.BACK) {
                    for (int i = 0; i < w; i++) {
                        for (int j = h - 3; j < h; j++) {
                            // Integer halving makes the dashes 2 pixels long and shifts them one
                            // step per row. On the 12-tall hull front, row 9 paints i = 0, 3, 4,
                            // 7, 8, and row 10 paints i = 1, 2, 5, 6.
                            if ((i + j) / 2 % 2 == 0) {
                                c.set(x + i, y + j, -15395563);
                            }
                        }
                    }
                }
            } else {
                String a = "ROAD";
                String b = "ROLLER";
                // Each word is centred horizontally with integer division. Line one starts 1 pixel
                // from the top of the face and line two 6 pixels down. A word wider than the face
                // gives a negative offset.
                ProcModel.text(c, a, x + (w - ProcModel.textWidth(a)) / 2, y + 1, -15395563);
                ProcModel.text(c, b, x + (w - ProcModel.textWidth(b)) / 2, y + 6, -15395563);
            }
        };
    }

    /** Window on each side face of the cab. */
    private static ProcModel.Painter cabinPainter() {
        // Every face except TOP and BOTTOM, which includes the cab front and back, gets a window
        // rectangle with a lighter top edge.
        return (c, f, x, y, w, h) -> {
            if (f != ProcModel.Face.TOP && f != ProcModel.Face.BOTTOM) {
                // The window is inset 2 pixels on each side and 1 from the top, and takes half the
                // face height. On the 16x12 cab front it is 12x6 at (2, 1).
                c.rect(x + 2, y + 1, w - 4, h / 2, -13874594);
                // This redraws the window's first row from i = 2 to w - 3 in a second colour, on
                // the same pixels the rect just filled.
                for (int i = 2; i < w - 2; i++) {
                    c.set(x + i, y + 1, -9792594);
                }
            }
        };
    }

    /**
     * Only static factories and helpers are used, so the private constructor keeps the class from
     * being instantiated.
     */
    private StandModels() {}
}
