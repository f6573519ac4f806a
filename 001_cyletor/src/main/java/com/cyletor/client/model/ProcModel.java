/*
 * Builds a textured entity model entirely in code: callers describe a tree of named parts holding
 * boxes, and a single build pass turns that description into a baked part hierarchy plus a color
 * texture and a glow texture generated pixel by pixel. The flow in build is collect every box,
 * shelf-pack each box's UV footprint into the atlas, define and bake the mesh using those UV
 * offsets, index the baked children by name with their template poses, then paint each box's six
 * faces and register both images with the texture manager. Faces are filled either with a noisy
 * three-color vertical gradient or with a hashed pixel-art palette, then optional painters draw
 * decals on top. Part, model and texture lookups only work after build, which runs once per
 * instance.
 */
package com.cyletor.client.model;

import com.cyletor.CyleTor;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Procedural model builder. Models are composed of named parts, each consisting of
 * axis-aligned cubes. Textures are generated per cube face, either as shaded gradients
 * with noise or as pixel-art tone maps, with optional painters drawing details on top.
 *
 * Build a model with the fluent {@link Part} API, call {@link #build()} once, then read
 * baked parts by name for rendering.
 */
public final class ProcModel {

    public enum Face { TOP, BOTTOM, RIGHT, FRONT, LEFT, BACK }

    /**
     * Face fill. Either a smooth 3-color gradient (base/shadow/light blend along Y)
     * with noise, or a pixel-art palette: {@link #tones} holds colors dark->light,
     * and the paint system picks tone indices from value noise and lighting
     * instead of blending pixels, with a soft ink outline.
     */
    public record Material(int base, int shadow, int light, int ink, float noise,
                           int[] tones, float inkAlpha) {
        public Material(int base, int shadow, int light, int ink, float noise) {
            this(base, shadow, light, ink, noise, null, 0.55f);
        }

        /** Pixel-art material from an explicit dark->light palette. */
        public static Material pixel(float inkAlpha, int... tones) {
            // The middle palette entry becomes base, the first shadow and the last light, so a
            // five-tone palette uses index 2 as base; an empty palette fails here with an index
            // error.
            int mid = tones[tones.length / 2];
            return new Material(mid, tones[0], tones[tones.length - 1],
                    mul(tones[0], 0.45f), 0f, tones, inkAlpha);
        }

        /**
         * Out-of-range indices are clamped to the palette ends, so tone(-1) gives tones[0] and
         * tone(99) gives the last tone; callers need no bounds check.
         */
        public int tone(int i) { return tones[Math.max(0, Math.min(tones.length - 1, i))]; }

        public static Material of(int base) {
            return new Material(base, mul(base, 0.68f), mix(base, 0xFFFFFF, 0.28f),
                    mul(base, 0.28f), 0.05f);
        }

        /**
         * Both copies keep tones and inkAlpha, so a pixel material passed through these is still
         * painted as pixel art afterwards.
         */
        public Material withInk(int ink) { return new Material(base, shadow, light, ink, noise, tones, inkAlpha); }
        public Material withNoise(float n) { return new Material(base, shadow, light, ink, n, tones, inkAlpha); }
    }

    /** A raw canvas painter: draws into a cube face rectangle at atlas offset (x0, y0). */
    public interface Painter {
        void paint(Canvas c, Face face, int x0, int y0, int w, int h);
    }

    /** ARGB pixel canvas over a model texture: one color image + one glow mask. */
    public static final class Canvas {
        final NativeImage color;
        final NativeImage glow;
        /**
         * Fixed seed makes gradient noise repeat on every build; the generator is shared by all
         * gradient faces in painting order, so adding or reordering cubes changes the noise of
         * later faces.
         */
        final Random rnd = new Random(1337);

        Canvas(NativeImage color, NativeImage glow) {
            this.color = color;
            this.glow = glow;
        }

        /** Set a pixel in the color image (ARGB hex). */
        public void set(int x, int y, int argb) {
            // Writes outside the image are silently dropped, which lets painters and outlines
            // overrun small faces without throwing.
            if (x < 0 || y < 0 || x >= color.m_84982_() || y >= color.m_85084_()) return;
            color.m_84988_(x, y, toAbgr(argb));
        }

        public int get(int x, int y) {
            if (x < 0 || y < 0 || x >= color.m_84982_() || y >= color.m_85084_()) return 0;
            // Out-of-range reads return 0, so darken or blend at such a spot computes from
            // transparent black and the following set discards the result anyway.
            return fromAbgr(color.m_84985_(x, y));
        }

        public void rect(int x, int y, int w, int h, int argb) {
            for (int i = 0; i < w; i++)
                for (int j = 0; j < h; j++) set(x + i, y + j, argb);
        }

        /** Color pixel plus a glow mask entry. */
        public void glow(int x, int y, int argb) {
            set(x, y, argb);
            // The mask is checked separately because it is its own image; build allocates both at
            // texW by texH, so in practice the bounds match the color image.
            if (x >= 0 && y >= 0 && x < glow.m_84982_() && y < glow.m_85084_())
                glow.m_84988_(x, y, toAbgr(argb));
        }

        public void glowRect(int x, int y, int w, int h, int argb) {
            for (int i = 0; i < w; i++)
                for (int j = 0; j < h; j++) glow(x + i, y + j, argb);
        }

        /** Darken an existing pixel, keeping its alpha. */
        public void darken(int x, int y, float f) {
            // The alpha byte is masked back in because mul returns RGB only, with alpha cleared.
            int c = get(x, y);
            set(x, y, (c & 0xFF000000) | (mul(c, f) & 0xFFFFFF));
        }

        /** Blend a color over the existing pixel, keeping its alpha. */
        public void blend(int x, int y, int rgb, float a) {
            // mix also works on RGB only, so the original alpha is reattached; a transparent pixel
            // stays transparent after blending.
            int c = get(x, y);
            set(x, y, (c & 0xFF000000) | mix(c & 0xFFFFFF, rgb & 0xFFFFFF, a));
        }

        public void clear(int x, int y) { set(x, y, 0); }
    }

    /**
     * Nestable template part. Cubes added in pixel units (1 unit = 1/16 block)
     * relative to the part pivot.
     */
    public static final class Part {
        final String name;
        final PartPose pose;
        final List<CubeDef> cubes = new ArrayList<>();
        final List<Part> children = new ArrayList<>();

        Part(String name, PartPose pose) {
            this.name = name;
            this.pose = pose;
        }

        /**
         * Each overload appends a CubeDef and returns this part, so cubes chain on one part;
         * positions are relative to the part pivot.
         */
        public Part cube(float x, float y, float z, int w, int h, int d, Material m) {
            cubes.add(new CubeDef(x, y, z, w, h, d, m, 0f, null));
            return this;
        }

        public Part cube(float x, float y, float z, int w, int h, int d, Material m, float inflate) {
            cubes.add(new CubeDef(x, y, z, w, h, d, m, inflate, null));
            return this;
        }

        public Part cube(float x, float y, float z, int w, int h, int d, Material m, Painter p) {
            cubes.add(new CubeDef(x, y, z, w, h, d, m, 0f, p));
            return this;
        }

        public Part cube(float x, float y, float z, int w, int h, int d, Material m, float inflate, Painter p) {
            cubes.add(new CubeDef(x, y, z, w, h, d, m, inflate, p));
            return this;
        }

        /**
         * Returns the new child rather than this part, so following calls in a chain build the
         * child; names go into one flat lookup map, so a later part with a repeated name replaces
         * the earlier entry in part() and resetPose.
         */
        public Part child(String name, float px, float py, float pz) {
            Part c = new Part(name, PartPose.m_171419_(px, py, pz));
            children.add(c);
            return c;
        }

        public Part child(String name, float px, float py, float pz, float rx, float ry, float rz) {
            Part c = new Part(name, PartPose.m_171423_(px, py, pz, rx, ry, rz));
            children.add(c);
            return c;
        }
    }

    public static final class CubeDef {
        final float x, y, z;
        final int w, h, d;
        final Material mat;
        final float inflate;
        final Painter painter;
        // atlas placement assigned during build
        int u, v;

        CubeDef(float x, float y, float z, int w, int h, int d,
                Material mat, float inflate, Painter painter) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.mat = mat;
            this.inflate = inflate;
            this.painter = painter;
        }
    }

    /** Palette entry for {@link #art}: a color, optionally also written to the glow mask. */
    public record Ink(int argb, boolean glow) {
        public static Ink of(int argb) { return new Ink(argb, false); }
        public static Ink lit(int argb) { return new Ink(argb, true); }
    }

    /** Palette entry that clears the pixel. */
    public static final Ink HOLE = new Ink(0, false);

    private final String name;
    private final int texW, texH;
    /**
     * The root is a fixed holder: build rejects cubes on it and only its children become named
     * parts.
     */
    private final Part root = new Part("root", PartPose.f_171404_);

    private ModelPart baked;
    private final Map<String, ModelPart> parts = new HashMap<>();
    /**
     * Template pose per part name, filled by register and read back by resetPose.
     */
    private final Map<String, PartPose> defaults = new HashMap<>();
    private ResourceLocation texture;
    private ResourceLocation glowTexture;

    public ProcModel(String name, int texW, int texH) {
        this.name = name;
        this.texW = texW;
        this.texH = texH;
    }

    public Part root() { return root; }

    public ModelPart part(String name) {
        ModelPart p = parts.get(name);
        // Also throws for every name before build, since the map is only filled during build.
        if (p == null) throw new IllegalArgumentException("No part " + name + " in " + this.name);
        return p;
    }

    public boolean has(String name) { return parts.containsKey(name); }

    public ModelPart bakedRoot() { return baked; }

    public ResourceLocation texture() { return texture; }

    public ResourceLocation glowTexture() { return glowTexture; }

    public boolean isBuilt() { return baked != null; }

    /** Restore all parts to their template poses. */
    public void resetPose() {
        for (var e : parts.entrySet()) {
            // Applies the stored template pose and then fixed values to the other per-part fields,
            // undoing any animation changes; before build the map is empty and this does nothing.
            e.getValue().m_171322_(defaults.get(e.getKey()));
            e.getValue().f_104207_ = true;
            e.getValue().f_233556_ = false;
            e.getValue().f_233553_ = e.getValue().f_233554_ = e.getValue().f_233555_ = 1f;
        }
    }

    /** Materialize the model: mesh, baked parts, and generated textures. */
    public void build() {
        // Repeated calls are ignored, so textures are registered once per instance.
        if (baked != null) return;

        // Flatten cubes, pack atlas shelf-by-shelf, then bake mesh + paint textures
        List<CubeDef> all = new ArrayList<>();
        collect(root, all);
        // Packing has to come before addPart because the cube definitions read u and v from each
        // CubeDef.
        pack(all);

        MeshDefinition mesh = new MeshDefinition();
        PartDefinition rootDef = mesh.m_171576_();
        for (Part c : root.children) addPart(rootDef, c);
        // This check runs after packing, so a rejected root has already had UV offsets assigned;
        // no textures are made.
        if (!root.cubes.isEmpty()) throw new IllegalStateException("Root may not have cubes");

        baked = LayerDefinition.m_171565_(mesh, texW, texH).m_171564_();
        // Walks the template tree and the baked tree side by side, so each baked child is found
        // under the same name its Part used.
        register(baked, root);

        NativeImage color = new NativeImage(NativeImage.Format.RGBA, texW, texH, true);
        NativeImage glow = new NativeImage(NativeImage.Format.RGBA, texW, texH, true);
        // Both images start fully transparent, so atlas space not covered by a cube footprint
        // stays see-through.
        color.m_84997_(0, 0, texW, texH, 0);
        glow.m_84997_(0, 0, texW, texH, 0);
        Canvas canvas = new Canvas(color, glow);
        // Painting follows collect order (parent cubes, then children depth-first), which fixes
        // the sequence of shared random draws for gradient faces.
        for (CubeDef c : all) paintCube(canvas, c);

        // Only when the JVM system property cyletor.selftest is true is the color atlas also
        // written as a PNG named after the model; a write failure is ignored.
        if (Boolean.getBoolean("cyletor.selftest")) {
            try { color.m_85056_(new File(
                    Minecraft.m_91087_().f_91069_,
                    "model_" + name + ".png")); } catch (IOException ignored) { }
        }

        TextureManager tm = Minecraft.m_91087_().m_91097_();
        // Texture ids derive from the model name, so two models with the same name register over
        // each other's textures.
        texture = CyleTor.id("dynamic/" + name);
        glowTexture = CyleTor.id("dynamic/" + name + "_glow");
        tm.m_118495_(texture, new DynamicTexture(color));
        tm.m_118495_(glowTexture, new DynamicTexture(glow));
    }

    private static void collect(Part p, List<CubeDef> out) {
        out.addAll(p.cubes);
        for (Part c : p.children) collect(c, out);
    }

    /** Simple shelf packing, tallest cubes first. */
    private void pack(List<CubeDef> cubes) {
        List<CubeDef> sorted = new ArrayList<>(cubes);
        // Sorted by footprint height (d + h) in descending order so each shelf's height is set by
        // its first cube and shorter cubes fill the rest of the row.
        sorted.sort((a, b) -> Integer.compare(b.d + b.h, a.d + a.h));
        int x = 0, y = 0, shelfH = 0;
        for (CubeDef c : sorted) {
            // Footprint of one box: width 2d + 2w, height d + h; for w=4, h=6, d=2 that is 12 by
            // 8.
            int fw = 2 * c.d + 2 * c.w, fh = c.d + c.h;
            // When the next footprint would cross the right edge, a new shelf starts below the
            // tallest cube of the current shelf.
            if (x + fw > texW) { x = 0; y += shelfH; shelfH = 0; }
            // Only height overflow is checked; the atlas size given to the constructor is never
            // grown.
            if (y + fh > texH) throw new IllegalStateException("Texture atlas too small for model " + name);
            c.u = x;
            c.v = y;
            x += fw;
            shelfH = Math.max(shelfH, fh);
        }
    }

    private void addPart(PartDefinition parent, Part p) {
        CubeListBuilder b = CubeListBuilder.m_171558_();
        for (CubeDef c : p.cubes)
            b.m_171514_(c.u, c.v).m_171488_(c.x, c.y, c.z, c.w, c.h, c.d, new CubeDeformation(c.inflate));
        PartDefinition def = parent.m_171599_(p.name, b, p.pose);
        // Recursion mirrors the Part tree, so child poses stay relative to their parent's pose.
        for (Part c : p.children) addPart(def, c);
    }

    private void register(ModelPart baked, Part def) {
        for (Part c : def.children) {
            ModelPart mp = baked.m_171324_(c.name);
            parts.put(c.name, mp);
            defaults.put(c.name, c.pose);
            register(mp, c);
        }
    }

    // ======================================================================
    //  Texture painting
    // ======================================================================

    private void paintCube(Canvas c, CubeDef cd) {
        // UV layout: right(d*h), front(w*h), left(d*h), back(w*h); top(w*d) above front, bottom beside it
        int u = cd.u, v = cd.v, w = cd.w, h = cd.h, d = cd.d;
        // Face rectangles within the footprint; for u=0, v=0, w=4, h=6, d=2: top at (2,0) 4x2,
        // bottom at (6,0), right at (0,2) 2x6, front at (2,2) 4x6, left at (6,2) 2x6, back at
        // (8,2) 4x6, ending at x=12, which matches the packed width.
        paintFace(c, cd, Face.TOP, u + d, v, w, d);
        paintFace(c, cd, Face.BOTTOM, u + d + w, v, w, d);
        paintFace(c, cd, Face.RIGHT, u, v + d, d, h);
        paintFace(c, cd, Face.FRONT, u + d, v + d, w, h);
        paintFace(c, cd, Face.LEFT, u + d + w, v + d, d, h);
        paintFace(c, cd, Face.BACK, u + 2 * d + w, v + d, w, h);
    }

    private void paintFace(Canvas cv, CubeDef cd, Face face, int x0, int y0, int w, int h) {
        // Zero-size faces such as the top of a flat cube are skipped entirely, painter included.
        if (w <= 0 || h <= 0) return;
        Material m = cd.mat;

        if (m.tones() != null) {
            paintPixelFace(cv, cd, face, x0, y0, w, h);
            // The painter runs after the base fill, so decals overwrite the shaded tones and ink
            // line.
            if (cd.painter != null) cd.painter.paint(cv, face, x0, y0, w, h);
            return;
        }

        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                // t runs 0 at the top row to 1 at the bottom; for h=6, row 0 gives 0 (highlight
                // band), row 1 gives 0.2 (plain base) and row 5 gives 1.0 (foot shadow).
                float t = h <= 1 ? 0.5f : (float) j / (h - 1);
                int col;
                if (face == Face.TOP) col = mix(m.base, m.light, 0.35f);
                else if (face == Face.BOTTOM) col = m.shadow;
                else {
                    // Side faces: top rim highlight, base body, foot shadow
                    if (t < 0.18f) col = mix(m.light, m.base, (t / 0.18f) * 0.6f);
                    else if (t > 0.78f) col = mix(m.base, m.shadow, 0.75f);
                    else col = m.base;
                }
                if (m.noise > 0) {
                    // The factor lies between 1 - noise and 1 + noise; with the default 0.05 each
                    // pixel is scaled by 0.95 to 1.05.
                    float n = 1f + (cv.rnd.nextFloat() - 0.5f) * 2f * m.noise;
                    col = mul(col, n);
                }
                // Opaque alpha is forced because mix and mul return RGB only.
                cv.set(x0 + i, y0 + j, 0xFF000000 | col);
            }
        }

        // Ink outline along the face edges
        if (w >= 2 && h >= 2) {
            int ink = 0xFF000000 | m.ink;
            for (int i = 0; i < w; i++) {
                // Blending over the fill keeps some texture under the outline; the bottom edge is
                // drawn darkest and the top lightest.
                cv.blend(x0 + i, y0, m.ink, 0.55f); // top rim
                cv.blend(x0 + i, y0 + h - 1, m.ink, 0.8f); // foot edge
            }
            for (int j = 0; j < h; j++) {
                cv.blend(x0, y0 + j, m.ink, 0.7f);
                cv.blend(x0 + w - 1, y0 + j, m.ink, 0.7f);
            }
            // Solid ink at the bottom-left corner
            if (w >= 4 && h >= 4) cv.set(x0, y0 + h - 1, ink);
        }

        // Runs last so painter pixels sit above both the fill and the outline.
        if (cd.painter != null) cd.painter.paint(cv, face, x0, y0, w, h);
    }

    /** Deterministic integer hash of (x, y, seed) -> [0,1]. */
    private static float hash(int x, int y, int seed) {
        // Pure function of its inputs, so pixel-art faces come out the same regardless of painting
        // order, unlike the shared random used for gradients.
        int h = x * 374761393 + y * 668265263 + seed * 1442695041;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        // Only the low 16 bits are used, giving values from 0 to 1 inclusive.
        return (h & 0xFFFF) / 65535f;
    }

    /**
     * Pixel-art face: per-pixel tone indices from a light value (face-based bias,
     * vertical falloff, edge highlights and shadows) plus two-octave hashed noise
     * for grain, followed by a soft ink line on the bottom and side edges.
     */
    private void paintPixelFace(Canvas cv, CubeDef cd, Face face, int x0, int y0, int w, int h) {
        Material m = cd.mat;
        int n = m.tones().length;
        // Seed mixes the face position and face kind, so two faces of equal size still get
        // different grain.
        int seed = x0 * 31 + y0 * 17 + face.ordinal() * 7;
        // Static lighting per face: tops brightest, bottoms darkest, the two side faces unbiased.
        float faceBias = switch (face) {
            case TOP -> 0.18f;
            case BOTTOM -> -0.30f;
            case FRONT -> 0.06f;
            case BACK -> -0.08f;
            default -> 0f;
        };
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                float t = h <= 1 ? 0.5f : (float) j / (h - 1);
                float v = 0.55f * hash(x0 + i, y0 + j, seed)
                        + 0.45f * hash((x0 + i) >> 1, (y0 + j) >> 1, seed + 3);
                // Example with v=0.5, t=0.5 on FRONT: 0.375 + 0 + 0.06 + 0.12 = 0.555; with four
                // tones floor(0.555 * 4) = 2, the third tone.
                float light = v * 0.75f + (0.5f - t) * 0.42f + faceBias + 0.12f;
                // Edge adjustments apply only on faces wider or taller than two pixels, so thin
                // strips are not all lip.
                if (j == 0 && h > 2) light += 0.22f;          // top lip highlight
                if (j == h - 1 && h > 2) light -= 0.26f;      // bottom lip shadow
                if (i == w - 1 && w > 2) light -= 0.08f;      // right edge falloff
                if (i == 0 && w > 2) light += 0.04f;
                int idx = Mth.m_14045_(
                        (int) Math.floor(light * n), 0, n - 1);
                // tone() clamps again, so the index is always within the palette here.
                cv.set(x0 + i, y0 + j, 0xFF000000 | m.tone(idx));
            }
        }
        // Soft outline on the bottom + side edges only, drawn after the shading
        if (m.inkAlpha() > 0 && w >= 3 && h >= 3) {
            for (int i = 0; i < w; i++)
                cv.blend(x0 + i, y0 + h - 1, m.ink(), m.inkAlpha());
            for (int j = 0; j < h; j++) {
                cv.blend(x0, y0 + j, m.ink(), m.inkAlpha() * 0.6f);
                cv.blend(x0 + w - 1, y0 + j, m.ink(), m.inkAlpha() * 0.6f);
            }
        }
    }

    // ======================================================================
    //  Color utils
    // ======================================================================

    /** ARGB (0xAARRGGBB) -> ABGR (NativeImage format). */
    public static int toAbgr(int argb) {
        // Swaps red and blue bytes while keeping alpha and green: 0xFF112233 becomes 0xFF332211.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * Inverse of toAbgr, so a set followed by get returns the ARGB value written.
     */
    public static int fromAbgr(int abgr) {
        int a = (abgr >>> 24) & 0xFF, b = (abgr >> 16) & 0xFF, g = (abgr >> 8) & 0xFF, r = abgr & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Each channel is computed separately and clamped; alpha bits of both inputs are dropped and
     * the result has alpha 0.
     */
    public static int mix(int c1, int c2, float t) {
        int r = (int) Mth.m_14179_(t, (c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF);
        int g = (int) Mth.m_14179_(t, (c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF);
        int b = (int) Mth.m_14179_(t, c1 & 0xFF, c2 & 0xFF);
        return (Mth.m_14045_(r, 0, 255) << 16) | (Mth.m_14045_(g, 0, 255) << 8) | Mth.m_14045_(b, 0, 255);
    }

    public static int mul(int c, float f) {
        // Channels are truncated then clamped, so factors above 1 saturate at 255 instead of
        // spilling into the next channel; alpha is dropped.
        int r = Mth.m_14045_((int) (((c >> 16) & 0xFF) * f), 0, 255);
        int g = Mth.m_14045_((int) (((c >> 8) & 0xFF) * f), 0, 255);
        int b = Mth.m_14045_((int) ((c & 0xFF) * f), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    // ======================================================================
    //  Painter micro-API: decals, glyphs, emblems
    // ======================================================================

    /**
     * ASCII-art painter for one face: '.' keeps the pixel, ' ' clears it, any other
     * character is looked up in the palette. Rows may be mirrored horizontally.
     */
    public static Painter art(Face face, Map<Character, Ink> pal, boolean mirror, String... rows) {
        // Rows past the face height and characters past the face width are ignored, so art larger
        // than the face is cropped at its right and bottom.
        return (c, f, x0, y0, w, h) -> {
            if (f != face) return;
            for (int j = 0; j < rows.length && j < h; j++) {
                String r = rows[j];
                for (int i = 0; i < r.length() && i < w; i++) {
                    // Mirroring reads each row from its end, so unequal row lengths mirror around
                    // their own length, not a shared width.
                    char ch = r.charAt(mirror ? r.length() - 1 - i : i);
                    if (ch == '.') continue;
                    int px = x0 + i, py = y0 + j;
                    if (ch == ' ') { c.clear(px, py); continue; }
                    Ink ink = pal.get(ch);
                    // Characters without a palette entry leave the pixel as painted, same as '.'.
                    if (ink == null) continue;
                    // HOLE is matched by reference, but any Ink with argb 0 and no glow gives the
                    // same transparent result through set.
                    if (ink == HOLE) c.clear(px, py);
                    else if (ink.glow()) c.glow(px, py, ink.argb());
                    else c.set(px, py, ink.argb());
                }
            }
        };
    }

    /** Clear the whole rectangle of the given faces. */
    public static Painter holes(Face... faces) {
        // The painter acts only when the current face is listed; listing a face twice just clears
        // it again.
        return (c, f, x0, y0, w, h) -> {
            for (Face face : faces) {
                if (face != f) continue;
                for (int i = 0; i < w; i++)
                    for (int j = 0; j < h; j++) c.clear(x0 + i, y0 + j);
            }
        };
    }

    /** Compose painters. */
    public static Painter all(Painter... ps) {
        // Painters run in argument order, so later ones draw over earlier ones.
        return (c, f, x, y, w, h) -> { for (Painter p : ps) p.paint(c, f, x, y, w, h); };
    }

    /** Run a painter only on one face. */
    public static Painter onFace(Face face, Painter p) {
        // Wraps a painter that draws on every face so it only draws on one.
        return (c, f, x, y, w, h) -> { if (f == face) p.paint(c, f, x, y, w, h); };
    }

    /** Centered heart on the front face; large shape for faces at least 7 wide. */
    public static Painter heart(int argb, boolean glow) {
        return (c, f, x0, y0, w, h) -> {
            if (f != Face.FRONT) return;
            // Faces at least 7 wide get the 7x6 heart, narrower ones the 3x3 heart.
            String[] shape = w >= 7
                    ? new String[]{".XX.XX.", "XXXXXXX", "XXXXXXX", ".XXXXX.", "..XXX..", "...X..."}
                    : new String[]{"X.X", "XXX", ".X."};
            int sw = shape[0].length(), sh = shape.length;
            // Centered by integer division; for w=9 the large heart starts one pixel in. Only the
            // row count is limited by the face height, columns are not limited by width.
            int ox = x0 + (w - sw) / 2;
            // Faces shorter than the shape start at the top instead of a negative offset.
            int oy = y0 + Math.max(0, (h - sh) / 2);
            for (int j = 0; j < sh && j < h; j++)
                for (int i = 0; i < sw; i++)
                    if (shape[j].charAt(i) == 'X') {
                        if (glow) c.glow(ox + i, oy + j, argb);
                        else c.set(ox + i, oy + j, argb);
                    }
        };
    }

    /**
     * 3x5 glyphs for the handful of characters used by text; 'X' marks a lit pixel.
     */
    private static final Map<Character, String[]> FONT = new HashMap<>();

    static {
        FONT.put('R', new String[]{"XX.", "X.X", "XX.", "X.X", "X.X"});
        FONT.put('O', new String[]{".X.", "X.X", "X.X", "X.X", ".X."});
        FONT.put('A', new String[]{".X.", "X.X", "XXX", "X.X", "X.X"});
        FONT.put('D', new String[]{"XX.", "X.X", "X.X", "X.X", "XX."});
        FONT.put('L', new String[]{"X..", "X..", "X..", "X..", "XXX"});
        FONT.put('E', new String[]{"XXX", "X..", "XX.", "X..", "XXX"});
        FONT.put('W', new String[]{"X.X", "X.X", "X.X", "XXX", "X.X"});
        FONT.put('M', new String[]{"X.X", "XXX", "X.X", "X.X", "X.X"});
        FONT.put('U', new String[]{"X.X", "X.X", "X.X", "X.X", "XXX"});
        FONT.put('I', new String[]{"XXX", ".X.", ".X.", ".X.", "XXX"});
        FONT.put(' ', new String[]{"...", "...", "...", "...", "..."});
    }

    /** Draw a 3x5 pixel text at canvas coords (no glow variant for text). */
    public static void text(Canvas c, String s, int x, int y, int argb) {
        int cx = x;
        for (char ch : s.toCharArray()) {
            // Characters without a glyph, including lowercase, use the blank space glyph and still
            // advance the cursor.
            String[] g = FONT.getOrDefault(ch, FONT.get(' '));
            for (int j = 0; j < 5; j++)
                for (int i = 0; i < 3; i++)
                    if (g[j].charAt(i) == 'X') c.set(cx + i, y + j, argb);
            // Advance of 4 is the 3-pixel glyph plus one pixel of spacing.
            cx += 4;
        }
    }

    /**
     * The last glyph's trailing gap is not counted: "AB" is 7 pixels wide; an empty string gives
     * -1.
     */
    public static int textWidth(String s) { return s.length() * 4 - 1; }
}
