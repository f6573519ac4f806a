/*
 * Keeps client-side lists and maps of short-lived Stand effects and turns them into particles and
 * textured quads. Each entry holds an int[] counter. Static entry methods such as flag, beam,
 * repel, kqBlast, flagSlam, eyeBeam, calamity and vortex add entries, and some spawn particles at
 * once. tick then steps every counter once per game tick and drops finished entries, and render
 * draws what remains each frame, smoothing motion with the partial tick pt. No store is
 * synchronised, clear empties most of them, and slamShake lets other code read how hard a slammed
 * entity should shake.
 */
package com.cyletor.client.render;

import com.cyletor.CyleTor;
import com.cyletor.client.ClientStandCache;
import com.cyletor.client.fx.CalamityFx;
import com.cyletor.client.fx.CameraFx;
import com.cyletor.registry.ModParticles;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders client-only Stand visuals: flag wraps and slams, light beams, blasts,
 * rays, puddles, streaks and the other short-lived marks driven by effect packets.
 *
 * <p>Everything here is purely cosmetic; it never changes gameplay state.
 */
public final class StandFxRenderer {

    /**
     * Never instantiated: every store is a static field, shared between the methods that add
     * effects, tick and render.
     */
    private StandFxRenderer() {
    }

    // ---------------------------------------------------------------------
    // Transient marks (client-side; driven by effect packets).
    //   flag:  per-entity flag wrap -> [remaining, total]
    // ---------------------------------------------------------------------
    private static final ResourceLocation FLAG =
            CyleTor.id("textures/fx/american_flag.png");
    /**
     * Texture shared by the light beams, the Love Train column, the calamity streaks and the rays;
     * only its central strip is sampled by line.
     */
    private static final ResourceLocation BEAM =
            CyleTor.id("textures/fx/light_beam.png");
    /**
     * Maps an entity id to {remaining ticks, total ticks}. tick decrements the array in place, so
     * an entry is never replaced while it runs; the second slot stays fixed and serves as the
     * denominator for progress.
     */
    private static final Int2ObjectOpenHashMap<int[]> FLAGS =
            new Int2ObjectOpenHashMap<>();
    /**
     * Beam records hold a one-slot life array so tick can count it down without rebuilding the
     * record.
     */
    private static final List<Beam> BEAMS = new ArrayList<>();

    /** A light beam from a point to a target entity, fading over its life. */
    private record Beam(Vec3 from, int target, int[] life) {
    }

    /**
     * Both slots start at ticks + 8, so the wrap outlives the requested time by eight ticks: ticks
     * 32 gives {40, 40}. Calling again for the same id overwrites the running wrap and restarts it
     * from zero progress.
     */
    public static void flag(int entityId, int ticks) {
        FLAGS.put(entityId, new int[]{ticks + 8, ticks + 8});
    }

    /**
     * A beam lives 12 ticks; render divides the remaining count by the same 12 to fade it from 1
     * toward 0.
     */
    public static void beam(Vec3 from, int target) {
        BEAMS.add(new Beam(from, target, new int[]{12}));
    }

    /**
     * Runs once per game tick and keeps render's time-based fades in step; every counter here
     * moves by exactly one per call.
     */
    public static void tick() {
        // The fast iterator is used together with it.remove, so expired wraps leave the map during
        // the same pass without a second collection.
        for (ObjectIterator<Int2ObjectMap.Entry<int[]>> it = FLAGS.int2ObjectEntrySet().fastIterator();
             it.hasNext(); ) {
            // Pre-decrement: a wrap that starts at 40 is removed on the 40th call, and render
            // never sees a zero remaining count.
            if (--it.next().getValue()[0] <= 0) it.remove();
        }
        // Beams, like repels below, count down and are dropped as soon as their life reaches 0.
        BEAMS.removeIf(b -> --b.life()[0] <= 0);
        REPELS.removeIf(r -> --r.life()[0] <= 0);
        // Blasts count up instead; one is dropped once its age passes 26, which is after
        // renderBlasts has faded its glow to nothing at age 18.
        BLASTS.removeIf(b -> ++b.age()[0] > 26);
        // Rays, puddles, Mandom rewinds, streaks, vortices, leaps, ghosts and soaked entities are
        // all advanced inside tick6.
        tick6();
        // Love Train: motes around nearby D4C users while the ultimate runs.
        Minecraft mc = Minecraft.m_91087_();
        // Both fields are needed below: the first for the player list, the second as the reference
        // point for the 48-block distance test.
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            for (Player p : mc.f_91073_.m_6907_()) {
                StandData d = ClientStandCache.get(p.m_19879_());
                // Only players whose cached data says D4C with ultTicks still above zero get
                // motes.
                if (d == null || d.type != StandType.D4C || d.ultTicks <= 0) continue;
                // The value is compared with 48.0 * 48.0, a squared distance, so no square root is
                // taken per player.
                if (p.m_20280_(mc.f_91074_) < 48.0 * 48.0) loveTrainMotes(p, d);
            }
        }
        // Slams age upward and are dropped after SLAM_TICKS (22), the same age at which
        // renderSlam's alpha reaches 0.
        SLAMS.removeIf(s -> ++s.age()[0] > SLAM_TICKS);
    }

    /**
     * Resets the flag, ray, puddle, soaked, blast, repel, slam and beam stores at once.
     */
    public static void clear() {
        FLAGS.clear();
        RAYS.clear();
        PUDDLES.clear();
        SOAKED.clear();
        BLASTS.clear();
        REPELS.clear();
        SLAMS.clear();
        BEAMS.clear();
    }

    /** Shared per-{@link StandType} tint. */
    public static int tintOf(StandType t) {
        // Any StandType not listed falls through to plain white.
        return switch (t) {
            case THE_WORLD -> 0xFFC93A;               // gold
            case THE_WORLD_AU -> 0xFFD23C;            // gold
            case MANDOM -> 0xF08CB4;
            case WONDER_OF_U -> 0xFF8A3A;             // orange
            case MADE_IN_HEAVEN -> 0xBFF2FF;
            case D4C -> 0xFF8CC6;
            case KING_CRIMSON -> 0xFF3550;            // crimson
            case KILLER_QUEEN -> 0xFF9CD2;
            default -> 0xFFFFFF;
        };
    }

    /** Entry point, called every world frame; draws all active effects. */
    public static void render(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float pt) {
        // Called every frame with the camera position cam; all geometry is built relative to cam
        // so coordinates stay small.
        Minecraft mc = Minecraft.m_91087_();
        // Without mc.f_91073_ nothing can be looked up, and render6 relies on this early return to
        // read that field without its own check.
        if (mc.f_91073_ == null) return;

        for (Player p : mc.f_91073_.m_6907_()) {
            StandData d = ClientStandCache.get(p.m_19879_());
            // Players without cached data, without a stand, or for whom p.m_20145_() is true are
            // skipped.
            if (d == null || !d.hasStand() || p.m_20145_()) continue;
            // Players more than 64 blocks from the camera are skipped; the squared distance is
            // compared with 64 * 64.
            if (p.m_20238_(cam) > 64.0 * 64.0) continue;
            ClientStandCache.Visual v = ClientStandCache.visual(p.m_19879_());
            Vec3 pos = p.m_20318_(pt);

            // ultTicks - pt and v.age + pt turn whole-tick counters into smooth per-frame values
            // for the column's timing and animation.
            if (d.type == StandType.D4C && d.ultTicks > 0) {
                loveTrain(ps, buffers, cam, p, pos, d.ultTicks - pt, v.age + pt);
            }
        }

        // Flag wrap: a waving flag cloaks the entity.
        for (ObjectIterator<Int2ObjectMap.Entry<int[]>> it = FLAGS.int2ObjectEntrySet().iterator();
             it.hasNext(); ) {
            // Unlike tick, this loop removes nothing, so the plain iterator is enough.
            var e = it.next();
            Entity ent = mc.f_91073_.m_6815_(e.getIntKey());
            // The id may no longer resolve to an entity; the wrap is then skipped this frame but
            // keeps counting down in tick.
            if (ent == null) continue;
            int[] f = e.getValue();
            // progress = 1 - left / total runs from 0 to 1 over the wrap's life. With {40, 40} and
            // 10 ticks gone at pt 0, left is 30 and progress 0.25, exactly when the wrap finishes
            // closing.
            float left = f[0] - pt;
            float total = f[1];
            flagWrap(ps, buffers, cam, ent.m_20318_(pt), ent.m_20206_(),
                    1f - left / total, total, mc.f_91073_.m_46467_() + pt);
        }
        // Draw order: blasts, rays and puddles, calamity streaks and ink, CalamityFx, slams, then
        // beams. Each step asks buffers for its own render type.
        renderBlasts(ps, buffers, cam, pt);
        render6(ps, buffers, cam, pt);
        renderCalamity(ps, buffers, cam, pt);
        CalamityFx.render(ps, buffers, cam, pt);
        // Flag slams.
        for (Slam s : SLAMS) {
            Entity u = mc.f_91073_.m_6815_(s.user());
            if (u == null) continue;
            // A negative target id means the slam has no entity target; renderSlam then aims at
            // the stored point.
            Entity t = s.target() >= 0 ? mc.f_91073_.m_6815_(s.target()) : null;
            // The age plus pt gives renderSlam a fractional timeline, so swing phases boundaries
            // such as 6 and 9 are crossed smoothly between ticks.
            renderSlam(ps, buffers, cam, u, t, s.point(), s.age()[0] + pt, mc.f_91073_.m_46467_() + pt);
        }
        // Light beams to their targets.
        for (Iterator<Beam> it = BEAMS.iterator(); it.hasNext(); ) {
            Beam b = it.next();
            Entity t = mc.f_91073_.m_6815_(b.target());
            if (t == null) continue;
            // The beam is aimed at 0.6 of the target's height. Its fade uses whole ticks only
            // (life / 12), so the width and brightness step once per tick.
            beamLine(ps, buffers, cam, b.from(),
                    t.m_20318_(pt).m_82520_(0, t.m_20206_() * 0.6, 0), b.life()[0] / 12f);
        }
    }

    /** One textured quad with a flat colour. */
    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, float[] p0, float[] p1, float[] p2, float[] p3,
                             float u0, float v0, float u1, float v1, float r, float g, float b, float a, int light) {
        // Corners map to UVs as p0 (u0,v0), p1 (u1,v0), p2 (u1,v1), p3 (u0,v1). Callers draw most
        // quads twice, the second time with corners reversed and v swapped, so the face shows from
        // both sides with the texture the same way up.
        vert(vc, m, n, p0, u0, v0, r, g, b, a, light);
        vert(vc, m, n, p1, u1, v0, r, g, b, a, light);
        vert(vc, m, n, p2, u1, v1, r, g, b, a, light);
        vert(vc, m, n, p3, u0, v1, r, g, b, a, light);
    }

    private static void vert(VertexConsumer vc, Matrix4f m, Matrix3f n, float[] q, float u, float v, float r, float g,
                             float b, float a, int light) {
        // Every vertex gets the same normal (0,1,0) through n whatever way its quad faces, plus
        // the no-overlay value. The position is transformed by m, so callers must pass the matrix
        // of the pose they have set up.
        vc.m_252986_(m, q[0], q[1], q[2]).m_85950_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
          .m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
    }

    /**
     * A repulsion mark whose life counts down from 14; it is only drawn inside loveTrain, and only
     * for the matching user.
     */
    private record Repel(int user, Vec3 at, int[] life) {
    }

    /**
     * Capped at 48 entries by repel; tick removes entries when their life runs out.
     */
    private static final List<Repel> REPELS = new ArrayList<>();

    /** Lifetime of a flag slam, in ticks. */
    public static final int SLAM_TICKS = 22;

    /** Spawn one repulsion mark at an impact point (capped) and burst a few particles there. */
    public static void repel(int user, Vec3 at) {
        // When 48 marks are already alive, the new mark is dropped, but the eight particles below
        // still spawn.
        if (REPELS.size() < 48) REPELS.add(new Repel(user, at, new int[]{14}));
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Eight particles at the impact point, each velocity component drawn from (random - 0.5) *
        // 0.25, that is within ±0.125.
        for (int i = 0; i < 8; i++)
            mc.f_91073_.m_7106_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_,
                    (mc.f_91073_.f_46441_.m_188500_() - .5) * 0.25, (mc.f_91073_.f_46441_.m_188500_() - .5) * 0.25,
                    (mc.f_91073_.f_46441_.m_188500_() - .5) * 0.25);
    }

    // ---------- D4C: Love Train ----------------------------------------------
    /** Motes drifting down above a D4C user once Love Train has fully come in. */
    private static void loveTrainMotes(Player p, StandData d) {
        // Called from tick only after the caller has checked that mc.f_91073_ is non-null.
        Minecraft mc = Minecraft.m_91087_();
        RandomSource rnd = mc.f_91073_.f_46441_;
        // The code treats 240 as the ultimate's full length: (240 - ultTicks) / 12 reaches 1 once
        // ultTicks has fallen to 228 or less, and before that no motes spawn.
        float in = Mth.m_14036_((240 - d.ultTicks) / 12f, 0f, 1f);
        if (in < 1f) return;
        // Spawns on roughly half of the eligible ticks.
        if (rnd.m_188503_(2) != 0) return;
        // Taking the square root of a uniform value spreads points evenly over the disc of radius
        // 0.45 instead of bunching them near its centre.
        double a = rnd.m_188500_() * Math.PI * 2, r = Math.sqrt(rnd.m_188500_()) * 0.45;
        // Each mote starts 2.2 to 3.7 above the player and drifts down at 0.04 per tick with no
        // sideways speed.
        mc.f_91073_.m_7106_(ParticleTypes.f_123810_, p.m_20185_() + Math.cos(a) * r,
                p.m_20186_() + 2.2 + rnd.m_188500_() * 1.5, p.m_20189_() + Math.sin(a) * r, 0, -0.04, 0);
    }

    /** A column of light that descends from the sky onto the user, with falling
     * streaks inside, then lifts away as the ultimate ends. Repel marks of this
     * user are drawn as flat flashes facing away from the column. */
    private static void loveTrain(PoseStack ps, MultiBufferSource buffers, Vec3 cam, Player p,
                                  Vec3 pos, float ticksLeft, float age) {
        // Same 240-tick length as loveTrainMotes; since counts up from 0 as ticksLeft falls.
        float total = 240f;
        float since = total - ticksLeft;
        // since / 10 hits 1 after ten ticks, so the column's descent from the sky takes ten ticks,
        // smoothed by ease.
        float descend = ease(Mth.m_14036_(since / 10f, 0f, 1f));
        // 1 - ticksLeft / 16 is only positive in the last 16 ticks, so out drives the lift-away at
        // the end of the ultimate.
        float out = ease(Mth.m_14036_(1f - ticksLeft / 16f, 0f, 1f));
        // Alpha builds over the first three ticks and is cut by out at the end; below 0.01 nothing
        // is drawn.
        float a = Mth.m_14036_(since / 3f, 0f, 1f) * (1f - out);
        if (a <= .01f) return;

        // pulse swings between 0.8 and 1.0 with age.
        float pulse = 0.9f + 0.1f * Mth.m_14031_(age * 0.2f);
        // flash starts at 2.2 when the column arrives and falls linearly to 1 by since 12;
        // example: since 6 gives 1.6.
        float flash = since < 12f ? 1f + 1.2f * (1f - since / 12f) : 1f;
        float top = 60f;
        // bottom is taken from descend between top (60) and -0.2, then raised by out * top. Once
        // descended, bottom sits at -0.2, and as out nears 1 it rises to about 59.8, so the column
        // shrinks upward and vanishes.
        float bottom = Mth.m_14179_(descend, top, -0.2f) + out * top;

        // The pose is moved to the player relative to the camera, and it is popped before the
        // repel flashes push their own poses.
        ps.m_85836_();
        ps.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_, pos.f_82481_ - cam.f_82481_);
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110488_(BEAM));
        // Bright core and a softer wide sheath.
        cylinder(vc, m, n, 0.46f, 0.4f, bottom, top, -age * 0.05f, Math.min(1f, a * 0.5f * pulse * flash), 1f,
                0.96f, 0.86f);
        // The wider sheath scrolls more slowly than the core (0.03 against 0.05 per age unit), so
        // the two layers drift apart visibly.
        cylinder(vc, m, n, 0.68f, 0.6f, bottom, top, -age * 0.03f, a * 0.2f * pulse, 1f, 0.84f, 0.9f);
        // Thin streaks falling down inside the column.
        int streaks = 12;
        for (int i = 0; i < streaks; i++) {
            // Each streak gets a fixed angular step from its index plus a slow shared rotation
            // with age.
            float ang = i * 2.39996f + age * 0.01f;
            // Radii cycle through 0.18, 0.30, 0.42 and 0.54 by i % 4.
            float rad = 0.18f + i % 4 * 0.12f;
            // Periods cycle 26, 32, 38, 44, 50 by i % 5, and ph is offset by 7.3 per index, so
            // streaks never fall in step.
            float period = 26f + i % 5 * 6f;
            float ph = (age + i * 7.3f) % period / period;
            // Lengths cycle 2.2, 3.0 and 3.8 by i % 3.
            float len = 2.2f + i % 3 * 0.8f;
            // yTop is taken from ph between 9 and -len, so each streak starts nine blocks up and
            // ends fully below ground.
            float yTop = Mth.m_14179_(ph, 9f, -len);
            // The streak is clipped to the lit part of the column and to no lower than -0.1; if
            // nothing is left, for example while the column is still high above, it is skipped.
            float y0 = Math.max(Math.max(bottom, -0.1f), yTop);
            float y1 = Math.min(top, yTop + len);
            if (y1 <= y0) continue;
            // The sine of ph times 3.1415927 is zero at both ends of the cycle, so each streak
            // fades in and out instead of popping.
            float sa = a * 0.55f * Mth.m_14031_(ph * 3.1415927f);
            float cx = Mth.m_14089_(ang) * rad;
            float cz = Mth.m_14031_(ang) * rad;
            // Two thin planes, one 0.06 wide along X and one along Z, cross so the streak reads
            // from any viewing angle.
            for (int k = 0; k < 2; k++) {
                float wx = k == 0 ? 0.03f : 0f;
                float wz = k == 0 ? 0f : 0.03f;
                float[] p0 = {cx - wx, y0, cz - wz};
                float[] p1 = {cx + wx, y0, cz + wz};
                float[] p2 = {cx + wx, y1, cz + wz};
                float[] p3 = {cx - wx, y1, cz - wz};
                quad(vc, m, n, p0, p1, p2, p3, 0.45f, 0f, 0.55f, 1f, sa, sa * .95f, sa * .85f, 1f, 15728880);
                quad(vc, m, n, p3, p2, p1, p0, 0.45f, 1f, 0.55f, 0f, sa, sa * .95f, sa * .85f, 1f, 15728880);
            }
        }
        ps.m_85849_();

        // Repel flashes at the impact points, expanding as they fade.
        for (Repel r : REPELS) {
            // Only marks from this Love Train user are drawn; marks of other users are skipped
            // here.
            if (r.user() != p.m_19879_()) continue;
            float life = r.life()[0] / 14f;                   // 1 -> 0
            float size = 0.25f + (1f - life) * 0.9f;          // expands
            float ra = life * life * a;
            Vec3 at = r.at();
            // The horizontal direction from the column centre to the impact, with its vertical
            // part removed.
            Vec3 outDir = at.m_82546_(pos).m_82542_(1, 0, 1);
            // An impact almost straight above or below the centre has no usable horizontal
            // direction and is skipped.
            if (outDir.m_82556_() < 1e-4) continue;
            outDir = outDir.m_82541_();
            // The horizontal perpendicular to outDir, (-z, 0, x).
            Vec3 side = new Vec3(-outDir.f_82481_, 0, outDir.f_82479_);
            ps.m_85836_();
            ps.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
            Matrix4f m2 = ps.m_85850_().m_252922_();
            Matrix3f n2 = ps.m_85850_().m_252943_();
            // The quad spans side horizontally and ±size vertically, so its plane contains the
            // side and up directions and it faces along outDir, away from the column.
            float sx = (float) side.f_82479_ * size, sz = (float) side.f_82481_ * size;
            float[] q0 = {-sx, -size, -sz}, q1 = {sx, -size, sz};
            float[] q2 = {sx, size, sz}, q3 = {-sx, size, -sz};
            quad(vc, m2, n2, q0, q1, q2, q3, 0, 1, 1, 0, ra, ra * .8f, ra * .9f, 1, 15728880);
            quad(vc, m2, n2, q3, q2, q1, q0, 0, 0, 1, 1, ra, ra * .8f, ra * .9f, 1, 15728880);
            ps.m_85849_();
        }
    }

    /** A scrolling, double-sided tapered cylinder from {@code y0} to {@code y1}. */
    private static void cylinder(VertexConsumer vc, Matrix4f m, Matrix3f n, float rBottom, float rTop, float y0,
                                 float y1, float scroll, float a, float r, float g, float b) {
        // An empty height range or a nearly invisible alpha draws nothing.
        if (y1 <= y0 || a <= .005f) return;
        int seg = 24;
        // The texture repeats once every six blocks of height, so a taller column shows more
        // repeats rather than a stretched one.
        float vr = (y1 - y0) / 6f;
        for (int i = 0; i < seg; i++) {
            // Angles t0 and t1 bound slice i of the 24 slices around the ring.
            float t0 = (float) i / seg * 6.2831855f, t1 = (float) (i + 1) / seg * 6.2831855f;
            float[] b0 = {Mth.m_14089_(t0) * rBottom, y0, Mth.m_14031_(t0) * rBottom};
            float[] b1 = {Mth.m_14089_(t1) * rBottom, y0, Mth.m_14031_(t1) * rBottom};
            float[] u1p = {Mth.m_14089_(t1) * rTop, y1, Mth.m_14031_(t1) * rTop};
            float[] u0p = {Mth.m_14089_(t0) * rTop, y1, Mth.m_14031_(t0) * rTop};
            // u runs from 0 to 3 around the ring, so the texture wraps three times.
            float uu0 = (float) i / seg * 3f, uu1 = (float) (i + 1) / seg * 3f;
            // Fading is carried in the colour channels (r * a and so on) while the alpha slot
            // stays 1; the reversed second quad makes the wall visible from inside and outside.
            quad(vc, m, n, b0, b1, u1p, u0p, uu0, vr + scroll, uu1, scroll, r * a, g * a, b * a, 1, 15728880);
            quad(vc, m, n, u0p, u1p, b1, b0, uu0, scroll, uu1, vr + scroll, r * a, g * a, b * a, 1, 15728880);
        }
    }

    /** A waving flag that wraps around an entity, then slides down and fades out. */
    private static void flagWrap(PoseStack ps, MultiBufferSource buffers, Vec3 cam, Vec3 pos, float height,
                                 float progress, float total, float time) {
        // Progress from 0 to 0.25 closes the wrap, and from 0.7 to 1 opens it again, with a middle
        // phase where it stays fully closed.
        float wrapIn = Mth.m_14036_(progress / 0.25f, 0f, 1f);
        float wrapOut = Mth.m_14036_((progress - 0.7f) / 0.3f, 0f, 1f);
        // Example: progress 0.125 gives wrapIn 0.5 and ease 0.5, so coverage is 0.5, the radius is
        // 0.725 and the span is 0.75 times 6.2831855.
        float coverage = ease(wrapIn) * (1f - ease(wrapOut));
        // Alpha falls with the square of wrapOut: at progress 0.85, wrapOut is 0.5 and alpha 0.75.
        float alpha = 1f - wrapOut * wrapOut;
        if (alpha <= .02f) return;
        // The flag stands a little taller than the entity: 12% more plus 0.2.
        float h = height * 1.12f + 0.2f;
        // The radius shrinks from 0.9 when open to 0.55 when closed, so the flag tightens around
        // the entity as it covers it.
        float radius = 0.55f + 0.35f * (1f - coverage);
        // The angular span grows from 0.35 to 1.15 times 6.2831855 as coverage goes 0 to 1, so
        // when fully covered the ends overlap.
        float span = 6.2831855f * (0.35f + 0.8f * coverage);
        // The flag keeps turning with time, and turns three more units while opening.
        float spin = time * 0.15f + wrapOut * 3f;
        int cols = 18, rows = 6;
        ps.m_85836_();
        // The flag sits 0.1 below the entity's feet and slides down by up to 0.6 more as it opens.
        ps.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_ - 0.1 - wrapOut * 0.6,
                pos.f_82481_ - cam.f_82481_);
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(FLAG));
        int light = LightTexture.m_109885_(13, 15);
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                float[][] pts = new float[4][];
                // Corner indices of cell (i, j) in the order quad expects.
                int[][] idx = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                for (int k = 0; k < 4; k++) {
                    float cu = (float) idx[k][0] / cols;
                    float cv = (float) idx[k][1] / rows;
                    float ang = spin + cu * span;
                    // The ripple grows along the flag (0.4 + cu), so the trailing end flutters
                    // most.
                    float wave = Mth.m_14031_(cu * 9f - time * 0.6f + cv * 2f) * 0.08f * (0.4f + cu);
                    float rr = radius + wave;
                    // cv 0 is the top row at height h, and the small sine gives the rows a gentle
                    // bob.
                    float y = h * (1f - cv) + Mth.m_14031_(cu * 5f + time * 0.4f) * 0.05f;
                    pts[k] = new float[]{Mth.m_14089_(ang) * rr, y, Mth.m_14031_(ang) * rr};
                }
                float u0 = (float) i / cols, u1 = (float) (i + 1) / cols;
                float v0 = (float) j / rows, v1 = (float) (j + 1) / rows;
                quad(vc, m, n, pts[0], pts[1], pts[2], pts[3], u0, v0, u1, v1, 1f, 1f, 1f, alpha, light);
                // The back face uses 0.85 grey so the inside of the wrap reads darker than the
                // outside.
                quad(vc, m, n, pts[3], pts[2], pts[1], pts[0], u0, v1, u1, v0, .85f, .85f, .85f, alpha, light);
            }
        }
        ps.m_85849_();
    }

    /** A camera-facing light ribbon between two world points. */
    private static void beamLine(PoseStack ps, MultiBufferSource buffers, Vec3 cam, Vec3 from, Vec3 to, float life) {
        // Builds its corners in camera-relative space directly, so the pushed pose adds no
        // translation.
        Vec3 dir = to.m_82546_(from);
        // From the camera to the segment midpoint; crossing it with dir gives a side vector that
        // faces the viewer.
        Vec3 view = from.m_82549_(dir.m_82490_(0.5)).m_82546_(cam);
        // Half-width goes from 0.15 at full life to 0.03 at the end.
        Vec3 side = dir.m_82537_(view).m_82541_().m_82490_(0.12 * life + 0.03);
        ps.m_85836_();
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110488_(BEAM));
        float a = life;
        float[] p0 = {(float) (from.f_82479_ - cam.f_82479_ + side.f_82479_), (float) (from.f_82480_ - cam.f_82480_ + side.f_82480_), (float) (from.f_82481_ - cam.f_82481_ + side.f_82481_)};
        float[] p1 = {(float) (to.f_82479_ - cam.f_82479_ + side.f_82479_), (float) (to.f_82480_ - cam.f_82480_ + side.f_82480_), (float) (to.f_82481_ - cam.f_82481_ + side.f_82481_)};
        float[] p2 = {(float) (to.f_82479_ - cam.f_82479_ - side.f_82479_), (float) (to.f_82480_ - cam.f_82480_ - side.f_82480_), (float) (to.f_82481_ - cam.f_82481_ - side.f_82481_)};
        float[] p3 = {(float) (from.f_82479_ - cam.f_82479_ - side.f_82479_), (float) (from.f_82480_ - cam.f_82480_ - side.f_82480_), (float) (from.f_82481_ - cam.f_82481_ - side.f_82481_)};
        quad(vc, m, n, p0, p1, p2, p3, 0, 0, 1, 1, a, .75f * a, .9f * a, 1, 15728880);
        quad(vc, m, n, p3, p2, p1, p0, 0, 1, 1, 0, a, .75f * a, .9f * a, 1, 15728880);
        ps.m_85849_();
    }

    // ---------- Flag slam ------------------------------------------------------
    private record Slam(int user, int target, Vec3 point, int[] age) {
    }

    private static final List<Slam> SLAMS = new ArrayList<>();

    /** Starts a flag slam by {@code user}; replaces any slam already running for that user. */
    public static void flagSlam(int user, int target, Vec3 point) {
        // Only one slam per user: an earlier slam by the same user is removed before the new one
        // starts at age 0.
        SLAMS.removeIf(s -> s.user() == user);
        SLAMS.add(new Slam(user, target, point, new int[]{0}));
    }

    /**
     * k 0 returns a and k 1 returns b; values above 1 extend past b, which the drape uses up to
     * 1.2.
     */
    private static Vec3 lerp(Vec3 a, Vec3 b, double k) {
        return a.m_82549_(b.m_82546_(a).m_82490_(k));
    }

    /** Shake strength (0..1) for an entity being slammed, easing out after the hit. */
    public static float slamShake(int entityId, float pt) {
        // The first running slam aimed at this entity decides the result.
        for (Slam s : SLAMS) {
            if (s.target() != entityId) continue;
            // The shake starts at the hit, age 9, and lasts 12 ticks with a squared falloff;
            // example: 6 ticks after the hit gives (1 - 0.5)² = 0.25.
            float since = s.age()[0] + pt - 9f;
            if (since >= 0f && since < 12f) return (1f - since / 12f) * (1f - since / 12f);
        }
        return 0f;
    }

    /** The flag is raised overhead, swung down and then drapes over the target. */
    private static void renderSlam(PoseStack ps, MultiBufferSource buffers, Vec3 cam, Entity user, Entity target,
                                   Vec3 fallback, float s, float time) {
        // Fractional part of s; render builds s as a small whole age plus pt, so this gives pt
        // back.
        float pt = s - (float) Math.floor(s);
        // The swing lands at age 9: raise during 0–6, swing down during 6–9, drape after.
        int hit = 9;
        Vec3 u = user.m_20318_(pt);
        Vec3 ground = target != null ? target.m_20318_(pt) : fallback;
        // A target's height is capped at 2.2 for the drape; without a target, height 1 is used.
        double th = target != null ? Math.min(2.2, target.m_20206_()) : 1.0;
        Vec3 fwd = ground.m_82546_(u).m_82542_(1, 0, 1);
        // When user and target are nearly on the same spot horizontally (under 0.1), the forward
        // direction comes from the user's m_146908_ instead.
        if (fwd.m_82556_() < 0.01) fwd = Vec3.m_82498_(0f, user.m_146908_());
        fwd = fwd.m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        // fwd crossed with up gives a horizontal right vector, the axis the flag's width runs
        // along.
        Vec3 right = fwd.m_82537_(up).m_82541_();
        if (target != null) {
            float sh = slamShake(target.m_19879_(), pt);
            // The ground point wobbles sideways by up to 0.06 while the target shakes, so the
            // draped flag shakes with it.
            if (sh > 0f) ground = ground.m_82549_(right.m_82490_(Math.sin(time * 2.9) * 0.06 * sh));
        }
        // Hand path: chest -> overhead -> down onto the target.
        Vec3 stand = u.m_82549_(fwd.m_82490_(0.9));
        // Three hand poses: at the chest in front of the stand point, overhead and slightly back,
        // and down in front of the target.
        Vec3 hChest = stand.m_82549_(fwd.m_82490_(0.35)).m_82520_(0, 1.25, 0);
        Vec3 hOver = stand.m_82546_(fwd.m_82490_(0.15)).m_82520_(0, 2.6, 0);
        Vec3 hHit = ground.m_82546_(fwd.m_82490_(0.7)).m_82520_(0, Math.max(0.8, th * 0.55), 0);
        Vec3 hands;
        if (s < 6f) {
            hands = lerp(hChest, hOver, ease(s / 6f));
        } else if (s < hit) {
            // Cubic ease-out over ages 6–9: halfway, at age 7.5, the hands are 0.875 of the way
            // down.
            hands = lerp(hOver, hHit, 1.0 - Math.pow(1f - (s - 6f) / (hit - 6f), 3.0));
        } else {
            // After age 15 the hands lift by 0.05 per tick, and the drape, tied to the hands
            // below, rises with them.
            hands = hHit.m_82520_(0, Math.max(0f, s - hit - 6f) * 0.05, 0);
        }
        // Half-width widens from 0.62 to 0.80 during the raise.
        float spread = 0.62f + 0.18f * ease(Mth.m_14036_(s / 6f, 0f, 1f));
        // Fully opaque until age 16, then linear to zero at 22, matching SLAM_TICKS.
        float alpha = s < 16f ? 1f : Math.max(0f, 1f - (s - 16f) / 6f);
        // settle goes 0 to 1 over the three ticks after the hit and deepens the side sag of the
        // drape.
        float settle = Mth.m_14036_((s - hit) / 3f, 0f, 1f);
        double len = 1.25;
        Vec3 over = ground.m_82520_(0, th + 0.12, 0);
        Vec3 far = ground.m_82549_(fwd.m_82490_(0.55)).m_82520_(0, Math.max(0.15, th * 0.25), 0);
        // The drape path runs hHit → over (just above the target) → far (beyond it), and these are
        // the lengths of its two legs.
        double seg1 = over.m_82554_(hHit);
        double seg2 = far.m_82554_(over);
        int cols = 12, rows = 10;
        // Vertices are shared between neighbouring cells, so the grid is one larger than the cell
        // count each way.
        Vec3[][] grid = new Vec3[cols + 1][rows + 1];
        for (int i = 0; i <= cols; i++) {
            for (int j = 0; j <= rows; j++) {
                float cu = (float) i / cols;
                float cv = (float) j / rows;
                // cv 0 is the edge held by the hands; cu runs across the flag's width.
                Vec3 edge = hands.m_82549_(right.m_82490_((cu - 0.5) * 2.0 * spread));
                double wave = Mth.m_14031_(cu * 6f - time * 0.8f + cv * 3f) * 0.08f * cv;
                // Hanging from the hands, streaming behind in the swing, draped over the target.
                Vec3 hang = edge.m_82520_(0, -cv * len, 0)
                        .m_82549_(fwd.m_82490_(-cv * (0.25 + 0.35 * ease(Mth.m_14036_(s / 6f, 0f, 1f)))))
                        .m_82549_(fwd.m_82490_(wave));
                Vec3 stream = edge.m_82549_(fwd.m_82490_(-0.75 * cv * len)).m_82520_(0, 0.55 * cv * len, 0)
                        .m_82549_(up.m_82490_(wave));
                // d scales the path by 1.05, so the last rows pass slightly beyond far; lerp
                // allows up to 1.2 for that overshoot.
                double d = cv * (seg1 + seg2) * 1.05;
                Vec3 along = d < seg1 ? lerp(hHit, over, d / seg1)
                        : lerp(over, far, Math.min(1.2, (d - seg1) / Math.max(seg2, 0.001)));
                // sag is 0 at the centre line and 1 at both side edges; the edges are pushed
                // outward and droop by up to 0.35.
                double sag = Math.abs(cu - 0.5) * 2.0;
                Vec3 drape = along.m_82549_(right.m_82490_((cu - 0.5) * 2.0 * spread * (1.0 + 0.15 * sag)))
                        .m_82520_(0, -sag * sag * 0.35 * (0.5 + 0.5 * settle), 0).m_82549_(hands.m_82546_(hHit));
                Vec3 pnt;
                // Blend stages: hang until age 6, hang→stream from 6 to 7.8 (divided by its
                // 1.8-tick length), and stream→drape over 1.6 ticks from 7.8.
                if (s < 6f) {
                    pnt = hang;
                } else if (s < hit - 1.2f) {
                    pnt = lerp(hang, stream, ease((s - 6f) / (hit - 7.2f)));
                } else {
                    pnt = lerp(stream, drape, ease(Mth.m_14036_((s - (hit - 1.2f)) / 1.6f, 0f, 1f)));
                }
                // After age 15 the lower rows sink by 0.04 per tick times cv, so the free end
                // falls first.
                if (s > hit + 6) pnt = pnt.m_82520_(0, -(s - hit - 6f) * 0.04 * cv, 0);
                grid[i][j] = pnt;
            }
        }
        int light = LightTexture.m_109885_(13, 15);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(FLAG));
        // Uses the current pose without pushing; the grid points are already made camera-relative
        // by rel.
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                float[] p0 = rel(grid[i][j], cam);
                float[] p1 = rel(grid[i + 1][j], cam);
                float[] p2 = rel(grid[i + 1][j + 1], cam);
                float[] p3 = rel(grid[i][j + 1], cam);
                float u0 = (float) i / cols, u1 = (float) (i + 1) / cols;
                float v0 = (float) j / rows, v1 = (float) (j + 1) / rows;
                quad(vc, m, n, p0, p1, p2, p3, u0, v0, u1, v1, 1f, 1f, 1f, alpha, light);
                // The back face is shaded 0.8 so the two sides of the flag read apart.
                quad(vc, m, n, p3, p2, p1, p0, u0, v1, u1, v0, .8f, .8f, .8f, alpha, light);
            }
        }
    }

    private static float[] rel(Vec3 v, Vec3 cam) {
        // World position minus camera, narrowed to float for vertex output.
        return new float[]{(float) (v.f_82479_ - cam.f_82479_), (float) (v.f_82480_ - cam.f_82480_), (float) (v.f_82481_ - cam.f_82481_)};
    }

    // ---------- Killer Queen: blasts ------------------------------------------
    private static final ResourceLocation BLAST = CyleTor.id("textures/fx/kq_blast.png");

    /**
     * Blast age counts up from 0; radius scales both the particle spread and the glow size.
     */
    private record Blast(Vec3 at, float radius, int[] age) {
    }

    /**
     * Capped at 24 by kqBlast; tick drops a blast once its age passes 26.
     */
    private static final List<Blast> BLASTS = new ArrayList<>();

    public static void kqBlast(Vec3 at, float radius) {
        // When 24 blasts are already alive the glow is skipped, but the particles and shake below
        // still happen.
        if (BLASTS.size() < 24) BLASTS.add(new Blast(at, radius, new int[]{0}));
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        RandomSource r = mc.f_91073_.f_46441_;
        // The burst: a puff scaled by the blast radius, rising smoke, scattered
        // sparks and a few bright flashes at the centre.
        for (int i = 0; i < 34; i++) {
            // Unit directions biased upward by +0.3 on y; speed grows with radius, from 0.12 up to
            // 0.12 + 0.28 * radius / 3.
            Vec3 d = new Vec3(r.m_188583_(), r.m_188583_() * .6 + .3, r.m_188583_()).m_82541_();
            double sp = .12 + r.m_188500_() * .28 * radius / 3;
            mc.f_91073_.m_7106_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, d.f_82479_ * sp, d.f_82480_ * sp, d.f_82481_ * sp);
        }
        for (int i = 0; i < 26; i++) {
            // The absolute y plus 0.2 keeps these directions pointing upward; they start 0.4 out
            // from the centre and get an extra +0.03 lift.
            Vec3 d = new Vec3(r.m_188583_(), Math.abs(r.m_188583_()) * .8 + .2, r.m_188583_()).m_82541_();
            double sp = .05 + r.m_188500_() * .12;
            mc.f_91073_.m_7106_(ParticleTypes.f_123755_, at.f_82479_ + d.f_82479_ * .4, at.f_82480_ + d.f_82480_ * .4,
                    at.f_82481_ + d.f_82481_ * .4, d.f_82479_ * sp, d.f_82480_ * sp + .03, d.f_82481_ * sp);
        }
        // Scattered within 0.4 * radius sideways and up to 0.6 * radius above the centre, with no
        // velocity.
        for (int i = 0; i < 18; i++)
            mc.f_91073_.m_7106_(ParticleTypes.f_123783_, at.f_82479_ + r.m_188583_() * radius * .4,
                    at.f_82480_ + r.m_188500_() * radius * .6, at.f_82481_ + r.m_188583_() * radius * .4, 0, 0, 0);
        for (int i = 0; i < 8; i++)
            mc.f_91073_.m_7106_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
        // A nearby blast shakes the camera — harder the closer it is.
        if (mc.f_91074_ != null) {
            double dist = mc.f_91074_.m_20182_().m_82554_(at);
            // Shake strength falls linearly to zero at 24 blocks: a blast 12 blocks away gives 1.3
            // * 0.5 = 0.65.
            if (dist < 24) CameraFx.shake((float) (1.3 * (1 - dist / 24)));
        }
    }

    /** A small ring of sparks around a marked point. */
    public static void kqMark(Vec3 at) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Ten particles evenly spaced on a ring of radius 0.3; the last three arguments passed are
        // 1, 0.55 and 0.82.
        for (int i = 0; i < 10; i++) {
            double a = i / 10.0 * Math.PI * 2;
            mc.f_91073_.m_7106_(ModParticles.AURA_SPARK.get(),
                    at.f_82479_ + Math.cos(a) * 0.3, at.f_82480_, at.f_82481_ + Math.sin(a) * 0.3, 1, 0.55f, 0.82f);
        }
    }

    /** Camera-facing glow for each blast: a growing fireball and a short white flash. */
    private static void renderBlasts(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float pt) {
        // Returns before touching buffers when there is nothing to draw.
        if (BLASTS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // The same rotation is applied to every blast pose, so each flat billboard turns to face
        // the view.
        Quaternionf rot = mc.f_91063_.m_109153_().m_253121_();
        VertexConsumer glow = buffers.m_6299_(RenderType.m_234338_(BLAST));
        for (Blast b : BLASTS) {
            float s = b.age()[0] + pt;
            float r = b.radius();
            ps.m_85836_();
            ps.m_85837_(b.at().f_82479_ - cam.f_82479_, b.at().f_82480_ - cam.f_82480_, b.at().f_82481_ - cam.f_82481_);
            ps.m_252781_(rot);
            Matrix4f m = ps.m_85850_().m_252922_();
            Matrix3f n = ps.m_85850_().m_252943_();
            // Cubic ease-out over 8 ticks: at age 4, grow is 1 - 0.5³ = 0.875. The glow's
            // half-size goes from 0.22 to 0.70 times the radius.
            float grow = 1f - (float) Math.pow(1f - Mth.m_14036_(s / 8f, 0f, 1f), 3.0);
            // The glow holds full strength for 6 ticks, then fades to zero at age 18.
            float fa = s < 6f ? 1f : Math.max(0f, 1f - (s - 6f) / 12f);
            if (fa > 0f) billboard(glow, m, n, r * (0.22f + 0.48f * grow), 0f, 0f, 1f, .78f, .5f, fa * .95f, 15728880);
            // A white flash for the first 5 ticks, growing from 0.25 to 0.80 of the radius while
            // it fades.
            if (s < 5f) {
                float k = s / 5f;
                float a = 1f - k;
                billboard(glow, m, n, r * (0.25f + 0.55f * k), 0f, 0f, 1f, .9f, .96f, a, 15728880);
            }
            ps.m_85849_();
        }
    }

    /**
     * A square of half-size size in the pose's local XY plane at offset (ox, oy); it faces the
     * camera only because of the rotation applied before it.
     */
    private static void billboard(VertexConsumer vc, Matrix4f m, Matrix3f n, float size, float ox, float oy, float r,
                                  float g, float b, float a, int light) {
        float[] p0 = {ox - size, oy - size, 0f};
        float[] p1 = {ox + size, oy - size, 0f};
        float[] p2 = {ox + size, oy + size, 0f};
        float[] p3 = {ox - size, oy + size, 0f};
        quad(vc, m, n, p0, p1, p2, p3, 0, 1, 1, 0, r, g, b, a, light);
        quad(vc, m, n, p3, p2, p1, p0, 0, 0, 1, 1, r, g, b, a, light);
    }

    // ---------- Rays, puddles and soaked entities -----------------------------
    private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");

    /** A fading ray from an entity's eyes, or a tracer from a fixed point along its view. */
    private record Ray(int user, Vec3 from, float length, boolean eyes, int[] life, int total) {
    }

    /** A puddle on the ground. */
    private record Puddle(Vec3 at, int[] life, int total) {
    }

    /**
     * Each ray entry has a life counting down from total; render uses life / total for alpha.
     */
    private static final List<Ray> RAYS = new ArrayList<>();
    private static final List<Puddle> PUDDLES = new ArrayList<>();
    /**
     * Maps an entity id to one remaining-tick slot; tick6 counts it down and spawns the particles.
     */
    private static final Int2ObjectOpenHashMap<int[]> SOAKED = new Int2ObjectOpenHashMap<>();

    /** Twin beams from the user's eyes along the view, with sparks along the path. */
    public static void eyeBeam(int user, Vec3 from, float length) {
        // Registered with eyes = true, so render6 draws two beams from the user's eyes along the
        // current view; the stored from is only used here for the particles.
        RAYS.add(new Ray(user, from, length, true, new int[]{12}, 12));
        Minecraft mc = Minecraft.m_91087_();
        Entity u = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(user);
        // Particles need the user entity; if the id does not resolve, only the ray is registered.
        if (u != null) {
            Vec3 look = u.m_20252_(1f);
            // Samples every 0.35 from 0.6 to length along the view.
            for (double d = 0.6; d < length; d += 0.35) {
                Vec3 at = from.m_82549_(look.m_82490_(d));
                mc.f_91073_.m_7106_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
                // d % 1.4 < 0.35 is true on about every fourth sample, adding a sparser second
                // particle.
                if (d % 1.4 < 0.35)
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
            }
        }
    }

    // ---------- Mandom: rewind spiral + spirits --------------------------------
    private static final Map<Integer, int[]> MANDOM = new HashMap<>();

    public static void mandomRewind(int user, int length) {
        // A new rewind for the same user replaces the old one and starts again at 0.
        MANDOM.put(user, new int[]{0, length});
    }

    private static void tickMandom() {
        if (MANDOM.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Iterator<Map.Entry<Integer, int[]>> it = MANDOM.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, int[]> e = it.next();
            int[] s = e.getValue();
            // Counts up; the entry is removed on the tick after elapsed passes length, so a length
            // of 30 yields 30 active ticks.
            if (++s[0] > s[1]) {
                it.remove();
                continue;
            }
            Entity u = mc.f_91073_.m_6815_(e.getKey());
            if (u == null) continue;
            // k is the fraction of the rewind done and only drives the camera shake at the end.
            float k = (float) s[0] / s[1];
            // A ring of red dust spinning backwards, faster as the rewind goes on.
            double spin = -(s[0] * s[0] * .01 + s[0] * .25);
            // Every other tick, 12 dust points spaced by PI / 6; every third point is larger and
            // set 0.12 higher.
            if (s[0] % 2 == 0) for (int i = 0; i < 12; i++) {
                double a = spin + i * Math.PI / 6;
                // The ring radius breathes between 1.4 and 1.8.
                double r = 1.6 + .2 * Math.sin(s[0] * .4);
                mc.f_91073_.m_7106_(new DustParticleOptions(new Vector3f(.95f, .15f, .22f),
                                i % 3 == 0 ? 1.4f : .8f),
                        u.m_20185_() + Math.cos(a) * r, u.m_20186_() + 1.1 + (i % 3 == 0 ? .12 : 0),
                        u.m_20189_() + Math.sin(a) * r, 0, 0, 0);
            }
            if (s[1] > 20 && s[0] % 2 == 0) { // longer rewinds: spirits drift up from living entities nearby
                // Checks every LivingEntity returned for a box around u grown by 40, every other
                // tick, so its cost grows with crowd size.
                for (Entity o : mc.f_91073_.m_6249_(u,
                        u.m_20191_().m_82400_(40),
                        x -> x instanceof LivingEntity))
                    mc.f_91073_.m_7106_(ParticleTypes.f_123789_, o.m_20185_(),
                            o.m_20186_() + o.m_20206_() * (.2 + .6 * Math.random()),
                            o.m_20189_(), (Math.random() - .5) * .05, .02, (Math.random() - .5) * .05);
            }
            // The shake only applies when u is the same object as mc.f_91074_, and only in the
            // last 3% of the rewind.
            if (k > 0.97 && u == mc.f_91074_) {
                CameraFx.shake(0.4f);
            }
        }
    }

    // ---------- Streaks and vortices ------------------------------------------
    /** One streak: kind 0 falls from above, kind 1 is a shard, kind 2 is an ink tendril. */
    private record Streak(Vec3 from, Vec3 to, int[] life, int total, int delay, int kind) {
    }

    /**
     * Streak life counts up from 0; a streak is hidden until life reaches delay, and it is removed
     * after delay + total.
     */
    private static final List<Streak> STREAKS = new ArrayList<>();
    private static final List<int[]> VORTICES = new ArrayList<>();
    /**
     * Index-aligned with VORTICES: entry i of each belongs to the same vortex, so both must be
     * added and removed together.
     */
    private static final List<Vec3> VORTEX_AT = new ArrayList<>();

    /** Staggered streaks falling from the sky onto {@code at}. */
    public static void calamity(Vec3 at, int count) {
        Minecraft mc = Minecraft.m_91087_();
        // mc.f_91073_ is read without a null check here, as in shards and ink.
        RandomSource r = mc.f_91073_.f_46441_;
        for (int i = 0; i < count; i++) {
            Vec3 to = at.m_82520_((r.m_188500_() - .5) * .6, .6 + r.m_188500_() * .8, (r.m_188500_() - .5) * .6);
            Vec3 from = to.m_82520_((r.m_188500_() - .5) * 7, 14 + r.m_188500_() * 6, (r.m_188500_() - .5) * 7);
            // Delays of i * 3 stagger the streaks: with total 9, streak 2 appears at tick 6, hits
            // at tick 11 and is gone after tick 15.
            STREAKS.add(new Streak(from, to, new int[]{0}, 9, i * 3, 0));
        }
    }

    /** Shards converging on {@code at} from all around it. */
    public static void shards(Vec3 at, int count) {
        Minecraft mc = Minecraft.m_91087_();
        RandomSource r = mc.f_91073_.f_46441_;
        for (int i = 0; i < count; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            Vec3 to = at.m_82520_(0, .5 + r.m_188500_() * 1.2, 0);
            // Starts on a ring 5 to 8 blocks out at a random angle, 0.4 to 2.9 up, and heads to a
            // point above at.
            Vec3 from = at.m_82520_(Math.cos(a) * (5 + r.m_188500_() * 3), .4 + r.m_188500_() * 2.5, Math.sin(a) * (5 + r.m_188500_() * 3));
            // Delay i starts one shard per tick.
            STREAKS.add(new Streak(from, to, new int[]{0}, 6, i, 1));
        }
    }

    /** Ink tendrils erupting from the user toward {@code at}. */
    public static void ink(int user, Vec3 at, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        // Without the user entity no tendrils are made.
        Entity u = mc.f_91073_.m_6815_(user);
        if (u == null) return;
        RandomSource r = mc.f_91073_.f_46441_;
        for (int i = 0; i < 7; i++) {
            Vec3 from = u.m_20182_().m_82520_((r.m_188500_() - .5) * 1.5, .3 + r.m_188500_() * 1.4, (r.m_188500_() - .5) * 1.5);
            // Seven tendrils start at random points around the user, staggered two ticks apart;
            // each one's life matches the requested ticks.
            STREAKS.add(new Streak(from, at.m_82520_((r.m_188500_() - .5) * .8, .4 + r.m_188500_(), (r.m_188500_() - .5) * .8), new int[]{0}, ticks, i * 2, 2));
        }
    }

    /** A spinning particle funnel over {@code at} for {@code ticks}, with streaks
     * raining down in its second half. */
    public static void vortex(Vec3 at, int ticks) {
        // {elapsed, total}; the centre goes into VORTEX_AT at the same index.
        VORTICES.add(new int[]{0, ticks});
        VORTEX_AT.add(at);
    }

    private static void tickCalamity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        RandomSource r = mc.f_91073_.f_46441_;
        // Counting happens before the burst check below, so a burst fires on the tick life first
        // reaches its impact value.
        STREAKS.removeIf(s -> ++s.life()[0] > s.delay() + s.total());
        for (Streak s : STREAKS) {
            // Ink tendrils have no impact burst.
            if (s.kind() == 2) continue;
            // The burst at impact — particles + a flash, once per streak.
            if (s.life()[0] == s.delay() + Math.round(s.total() * 0.55f)) {
                for (int i = 0; i < 6; i++) mc.f_91073_.m_7106_(
                        s.kind() == 0 ? ParticleTypes.f_123797_ : ParticleTypes.f_123808_,
                        s.to().f_82479_, s.to().f_82480_, s.to().f_82481_,
                        (r.m_188500_() - .5) * .6, r.m_188500_() * .4, (r.m_188500_() - .5) * .6);
                mc.f_91073_.m_7106_(ParticleTypes.f_123747_, s.to().f_82479_, s.to().f_82480_, s.to().f_82481_, 0, 0, 0);
            }
        }
        // The spinning funnel + falling debris, for each live vortex.
        for (int i = 0; i < VORTICES.size(); i++) {
            int[] v = VORTICES.get(i);
            Vec3 c = VORTEX_AT.get(i);
            v[0]++;
            // Fraction of the vortex's life used; above 0.5 it starts sending streaks down.
            float k = (float) v[0] / v[1];
            for (int j = 0; j < 10; j++) {
                double a = r.m_188500_() * Math.PI * 2 + v[0] * .12,
                        h = 5 + r.m_188500_() * 12, rad = 2.5 + h * .45;
                // The velocity (-sin a, cos a) is tangent to the ring, so particles swirl around
                // the axis.
                mc.f_91073_.m_7106_(ParticleTypes.f_123777_, c.f_82479_ + Math.cos(a) * rad, c.f_82480_ + h,
                        c.f_82481_ + Math.sin(a) * rad, -Math.sin(a) * .18, -.01, Math.cos(a) * .18);
                mc.f_91073_.m_7106_(ParticleTypes.f_123755_, c.f_82479_ + Math.cos(a + 1) * rad * .8,
                        c.f_82480_ + h * .9, c.f_82481_ + Math.sin(a + 1) * rad * .8, -Math.sin(a) * .12, 0, Math.cos(a) * .12);
            }
            // About half the ticks drop one debris particle 14 to 18 blocks up, falling at 0.5.
            if (r.m_188503_(2) == 0) // falling block debris
                mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49994_.m_49966_()),
                        c.f_82479_ + (r.m_188500_() - .5) * 6, c.f_82480_ + 14 + r.m_188500_() * 4,
                        c.f_82481_ + (r.m_188500_() - .5) * 6, 0, -.5, 0);
            if (k > .5 && r.m_188503_(4) == 0) { // second half: streaks fall into the vortex
                Vec3 to = c.m_82520_((r.m_188500_() - .5) * 3, .2, (r.m_188500_() - .5) * 3);
                // These streaks have no delay and a total of 7, so they hit about 4 ticks later
                // (round(3.85)).
                STREAKS.add(new Streak(to.m_82520_((r.m_188500_() - .5) * 4, 16, (r.m_188500_() - .5) * 4), to, new int[]{0}, 7, 0, 0));
            }
        }
        // Iterates backwards so removing index i never shifts the entries still to be checked, and
        // both parallel lists lose the same index.
        for (int i = VORTICES.size() - 1; i >= 0; i--) if (VORTICES.get(i)[0] >= VORTICES.get(i)[1]) {
            VORTICES.remove(i);
            VORTEX_AT.remove(i);
        }
    }

    private static void renderCalamity(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float pt) {
        // Returns before any buffer is requested when there are no streaks.
        if (STREAKS.isEmpty()) return;
        // No pose is pushed; line and inkLine subtract cam themselves.
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        // Pass 1: the glowing streak ribbons.
        VertexConsumer g = buffers.m_6299_(RenderType.m_110488_(BEAM));
        for (Streak s : STREAKS) {
            float age = s.life()[0] + pt - s.delay();
            // Streaks still inside their delay are not drawn yet.
            if (age < 0) continue;
            // The head reaches to after 55% of total, or 35% for ink.
            float u = Mth.m_14036_(age / (s.kind() == 2 ? s.total() * 0.35f : s.total() * 0.55f), 0f, 1f);
            // Fade stays 1 until 55% of total, then falls to 0 at total: with total 9, full until
            // age 4.95, zero at 9.
            float fade = Mth.m_14036_((s.total() - age) / (s.total() * 0.45f), 0f, 1f);
            if (s.kind() == 2) continue; // ink tendrils are drawn in pass 2
            Vec3 head = s.from().m_82549_(s.to().m_82546_(s.from()).m_82490_(u));
            // The tail trails 0.45 behind the head in path fraction, so a full streak covers 45%
            // of its path and then shrinks into the target.
            Vec3 tail = s.from().m_82549_(s.to().m_82546_(s.from()).m_82490_(Math.max(0f, u - 0.45f)));
            if (s.kind() == 0) {
                // Falling streaks are wider and warm; shards are thinner and cool.
                line(g, m, n, cam, tail, head, 0.07f, 1f * fade, 0.78f * fade, 0.25f * fade);
            } else {
                line(g, m, n, cam, tail, head, 0.035f, 0.85f * fade, 0.92f * fade, 1f * fade);
            }
        }
        // Pass 2: the ink tendrils.
        VertexConsumer ink = buffers.m_6299_(RenderType.m_110473_(WHITE));
        // A frame-smooth clock for the tendrils' travelling wiggle.
        float time = Minecraft.m_91087_().f_91073_.m_46467_() + pt;
        for (Streak s : STREAKS) {
            if (s.kind() != 2) continue;
            float age = s.life()[0] + pt - s.delay();
            if (age < 0) continue;
            // A tendril grows out over the first 40% of its life and fades over its last 6 ticks.
            float reach = Mth.m_14036_(age / (s.total() * 0.4f), 0f, 1f);
            float fade = Mth.m_14036_((s.total() - age) / 6f, 0f, 1f);
            Vec3 d = s.to().m_82546_(s.from());
            // Horizontal perpendicular to the flight, used for the side-to-side wiggle.
            Vec3 side = d.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            int seg = 16;
            Vec3 prev = s.from();
            for (int k = 1; k <= seg; k++) {
                // Only the part out to reach is drawn, always split into 16 pieces.
                float q = (float) k / seg * reach;
                // A writhing tendril: a travelling wiggle perpendicular to its flight.
                double wig = Math.sin(q * 9 + time * .5 + s.delay()) * 0.45 * (1 - q);
                // The sine on y lifts the middle of the path by up to 0.8, so tendrils arc.
                Vec3 pnt = s.from().m_82549_(d.m_82490_(q)).m_82549_(side.m_82490_(wig)).m_82520_(0, Math.sin(q * 3.14) * .8, 0);
                // Width tapers from 0.16 at the root to 0.048 at full reach.
                float w = .16f * (1f - q * 0.7f);
                inkLine(ink, m, n, cam, prev, pnt, w, 0.85f * fade);
                prev = pnt;
            }
        }
    }

    /** A dark camera-facing ribbon for the ink tendrils. */
    private static void inkLine(VertexConsumer vc, Matrix4f m, Matrix3f n, Vec3 cam, Vec3 from, Vec3 to, float width,
                                float alpha) {
        // Same camera-facing construction as line, but with a very dark fixed colour, real alpha
        // and the whole texture instead of its central strip.
        Vec3 dir = to.m_82546_(from);
        Vec3 view = from.m_82549_(dir.m_82490_(0.5)).m_82546_(cam);
        Vec3 side = dir.m_82537_(view).m_82541_().m_82490_(width);
        float[] p0 = {(float) (from.f_82479_ - cam.f_82479_ + side.f_82479_), (float) (from.f_82480_ - cam.f_82480_ + side.f_82480_), (float) (from.f_82481_ - cam.f_82481_ + side.f_82481_)};
        float[] p1 = {(float) (to.f_82479_ - cam.f_82479_ + side.f_82479_), (float) (to.f_82480_ - cam.f_82480_ + side.f_82480_), (float) (to.f_82481_ - cam.f_82481_ + side.f_82481_)};
        float[] p2 = {(float) (to.f_82479_ - cam.f_82479_ - side.f_82479_), (float) (to.f_82480_ - cam.f_82480_ - side.f_82480_), (float) (to.f_82481_ - cam.f_82481_ - side.f_82481_)};
        float[] p3 = {(float) (from.f_82479_ - cam.f_82479_ - side.f_82479_), (float) (from.f_82480_ - cam.f_82480_ - side.f_82480_), (float) (from.f_82481_ - cam.f_82481_ - side.f_82481_)};
        quad(vc, m, n, p0, p1, p2, p3, 0, 0, 1, 1, .05f, .02f, .06f, alpha, LightTexture.m_109885_(15, 15));
        quad(vc, m, n, p3, p2, p1, p0, 0, 1, 1, 0, .05f, .02f, .06f, alpha, LightTexture.m_109885_(15, 15));
    }


    /**
     * A pending dash: delay counts down from 2 before the user's new position is sampled.
     */
    private record Leap(int user, Vec3 from, int[] delay) {
    }

    /**
     * One afterimage: position, facing in degrees, and a life that counts down.
     */
    private record Ghost(Vec3 at, float yaw, int[] life) {
    }

    private static final List<Leap> LEAPS = new ArrayList<>();
    private static final List<Ghost> GHOSTS = new ArrayList<>();

    /** A trail of afterimages from {@code from} to wherever the user is a couple
     * of ticks later. */
    public static void heavenLeap(int user, Vec3 from) {
        // The end point is read two ticks later from the user's position, so the call itself needs
        // no end position.
        LEAPS.add(new Leap(user, from, new int[]{2}));
    }

    private static void tickLeaps() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        LEAPS.removeIf(l -> {
            // Waits until the counter reaches 0, on the second tick after the call.
            if (--l.delay()[0] > 0) return false;
            Entity u = mc.f_91073_.m_6815_(l.user());
            // If the user cannot be found, the leap is dropped without afterimages.
            if (u == null) return true;
            Vec3 to = u.m_20182_();
            // Afterimages spaced along the dash, later ones lasting longer.
            Vec3 d = to.m_82546_(l.from());
            // About one ghost per 2.4 blocks, bounded to 3–40 steps: a 12-block dash gives n = 5
            // and six ghosts (0 to n inclusive).
            int n = (int) Math.min(40, Math.max(3, d.m_82553_() / 2.4));
            // Facing in degrees from the horizontal dash direction.
            float yaw = (float) (Math.atan2(-d.f_82479_, d.f_82481_) * 180 / Math.PI);
            for (int i = 0; i <= n; i++) GHOSTS.add(new Ghost(l.from().m_82549_(d.m_82490_((double) i / n)),
                    yaw, new int[]{14 + i}));
            return true;
        });
        RandomSource r = mc.f_91073_.f_46441_;
        GHOSTS.removeIf(g -> {
            // Decrement and removal happen before drawing, so a ghost with life 14 gives 13 ticks
            // of dust.
            int life = --g.life()[0];
            if (life <= 0) return true;
            // A fading blue humanoid silhouette made of dust.
            double yr = Math.toRadians(g.yaw());
            double sx = Math.cos(yr), sz = Math.sin(yr);
            for (int k = 0; k < 5; k++) {
                // Random heights up to 1.85 form a figure: narrower head above 1.45, wider torso
                // from 0.75, legs below.
                double h = r.m_188500_() * 1.85;
                double w = h > 1.45 ? .22 : h > .75 ? .42 : .26;
                double s = (r.m_188500_() - .5) * 2 * w;
                // Brightness is full while life is 12 or more and dims to 0.6 at the end.
                float light = 0.6f + 0.4f * Math.min(1f, life / 12f);
                mc.f_91073_.m_7106_(new DustParticleOptions(new Vector3f(0.45f * light, 0.78f * light, 1f * light),
                                0.9f), g.at().f_82479_ + sx * s, g.at().f_82480_ + h, g.at().f_82481_ + sz * s, 0, .005, 0);
            }
            // Roughly one tick in six adds one extra particle at chest height.
            if (r.m_188503_(6) == 0)
                mc.f_91073_.m_7106_(ParticleTypes.f_123810_, g.at().f_82479_, g.at().f_82480_ + 1, g.at().f_82481_, 0, .01, 0);
            return false;
        });
    }

    /** A short tracer ray from {@code from} along the user's view. */
    public static void tracer(int user, Vec3 from, float length) {
        // A four-tick ray with eyes = false: drawn from the stored from along the user's live view
        // each frame.
        RAYS.add(new Ray(user, from, length, false, new int[]{4}, 4));
    }

    /** @param at origin; the puddle fades in and out over {@code ticks},
     * drawn via {@link #render6} each frame. */
    public static void puddle(Vec3 at, int ticks) {
        // life counts down from ticks; render6 fades the puddle in over the first 6 ticks and out
        // over the last 30.
        PUDDLES.add(new Puddle(at, new int[]{ticks}, ticks));
    }

    /** Bubble particles on a soaked entity (cheap, particle-based). */
    public static void soaked(int entity, int ticks) {
        // Replaces any running soak on the same entity.
        SOAKED.put(entity, new int[]{ticks});
    }

    /** Ticks rays, puddles, rewinds, streaks, leaps and soaked entities; called from {@code tick} above. */
    private static void tick6() {
        // Rays and puddles count down; other effects are stepped by the calls below.
        RAYS.removeIf(r -> --r.life()[0] <= 0);
        PUDDLES.removeIf(p -> --p.life()[0] <= 0);
        tickMandom();
        tickCalamity();
        tickLeaps();
        CalamityFx.tick();
        Minecraft mc = Minecraft.m_91087_();
        // Same fast-iterator removal as the flags in tick.
        for (ObjectIterator<Int2ObjectMap.Entry<int[]>> it = SOAKED.int2ObjectEntrySet().fastIterator();
             it.hasNext(); ) {
            var e = it.next();
            if (--e.getValue()[0] <= 0) {
                it.remove();
                continue;
            }
            // A missing world or entity skips the particle but the countdown continues.
            Entity ent = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(e.getIntKey());
            // On average one bubble in three ticks.
            if (ent == null || mc.f_91073_.f_46441_.m_188503_(3) != 0) continue;
            // Spread over the entity's width and up to its full height.
            mc.f_91073_.m_7106_(ParticleTypes.f_123780_,
                    ent.m_20185_() + (mc.f_91073_.f_46441_.m_188500_() - .5) * ent.m_20205_(),
                    ent.m_20186_() + mc.f_91073_.f_46441_.m_188500_() * ent.m_20206_(),
                    ent.m_20189_() + (mc.f_91073_.f_46441_.m_188500_() - .5) * ent.m_20205_(), 0, 0, 0);
        }
    }

    // ---------- Rendering of rays and puddles ---------------------------------
    private static void render6(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float pt) {
        // Only reached from render after its null check, which is why mc.f_91073_ is used here
        // without one.
        Minecraft mc = Minecraft.m_91087_();
        // Eye rays / tracers: emissive ribbons.
        if (!RAYS.isEmpty()) {
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110488_(BEAM));
            Matrix4f m = ps.m_85850_().m_252922_();
            Matrix3f n = ps.m_85850_().m_252943_();
            for (Ray r : RAYS) {
                Entity u = mc.f_91073_.m_6815_(r.user());
                // A ray whose user cannot be found is skipped for the frame but keeps counting
                // down.
                if (u == null) continue;
                Vec3 look = u.m_20252_(pt);
                // Subtracting pt makes the fade continuous: life 6 of 12 at pt 0.5 gives alpha
                // 0.458.
                float a = (r.life()[0] - pt) / r.total();
                if (r.eyes()) {
                    // one beam from each eye
                    Vec3 eye = u.m_20299_(pt);
                    // Horizontal perpendicular to the view, 0.11 long: the spacing of each eye
                    // from the centre.
                    Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_().m_82490_(.11);
                    for (int s = -1; s <= 1; s += 2) {
                        // s = -1 and s = 1 pick the two eyes; each beam starts 0.25 ahead of the
                        // eye.
                        Vec3 from = eye.m_82549_(side.m_82490_(s)).m_82549_(look.m_82490_(.25));
                        line(vc, m, n, cam, from, from.m_82549_(look.m_82490_(r.length())), .06f, a, .97f * a, 1f * a);
                    }
                } else {
                    Vec3 from = r.from();
                    // Tracers are thinner (0.025) and warmer than eye beams.
                    line(vc, m, n, cam, from, from.m_82549_(look.m_82490_(r.length())), .025f, a, .85f * a, .45f * a);
                }
            }
        }
        // Puddles: wavy discs with a shifting sheen that fade in then out.
        if (!PUDDLES.isEmpty()) {
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(WHITE));
            for (Puddle p : PUDDLES) {
                float left = p.life()[0] - pt;
                // Example: total 100, 15 ticks left: min(1, 0.5) * min(1, 85 / 6) = 0.5.
                float a = Math.min(1f, left / 30f) * Math.min(1f, (p.total() - left) / 6f);
                ps.m_85836_();
                // Lifted 0.03 above the puddle's origin so the disc sits just above the ground.
                ps.m_85837_(p.at().f_82479_ - cam.f_82479_, p.at().f_82480_ - cam.f_82480_ + 0.03, p.at().f_82481_ - cam.f_82481_);
                Matrix4f m = ps.m_85850_().m_252922_();
                Matrix3f n = ps.m_85850_().m_252943_();
                int seg = 28;
                // The disc reaches full size 10 ticks after it appears.
                float grow = Math.min(1f, (p.total() - left) / 10f);
                for (int i = 0; i < seg; i++) {
                    float t0 = (float) i / seg * 6.2831853f, t1 = (float) (i + 1) / seg * 6.2831853f;
                    // A base radius of 2 with two sine wobbles (±0.4 and ±0.25) gives an uneven
                    // edge; each slice edge uses its own angle so neighbouring slices meet.
                    float r0 = (2f + .4f * Mth.m_14031_(t0 * 3 + 1) + .25f * Mth.m_14031_(t0 * 7)) * grow;
                    float r1 = (2f + .4f * Mth.m_14031_(t1 * 3 + 1) + .25f * Mth.m_14031_(t1 * 7)) * grow;
                    // A slowly shifting brightness around the rim, from 0 to 1.
                    float sheen = .5f + .5f * Mth.m_14031_(t0 * 2 + (mc.f_91073_.m_46467_() + pt) * .05f);
                    float[] c = {0, 0, 0};
                    float[] p0 = {Mth.m_14089_(t0) * r0, 0, Mth.m_14031_(t0) * r0};
                    float[] p1 = {Mth.m_14089_(t1) * r1, 0, Mth.m_14031_(t1) * r1};
                    // Each slice is a quad with its first two vertices both at the centre, so it
                    // draws as a triangle; the centre is darker and more opaque than the rim.
                    vert(vc, m, n, c, 0, 0, .16f, .12f, .05f, .75f * a, LightTexture.m_109885_(15, 15));
                    vert(vc, m, n, c, 0, 0, .16f, .12f, .05f, .75f * a, LightTexture.m_109885_(15, 15));
                    vert(vc, m, n, p1, 1, 1, .22f + .12f * sheen, .17f + .08f * sheen, .06f, .55f * a, LightTexture.m_109885_(15, 15));
                    vert(vc, m, n, p0, 0, 1, .22f + .12f * sheen, .17f + .08f * sheen, .06f, .55f * a, LightTexture.m_109885_(15, 15));
                }
                ps.m_85849_();
            }
        }
    }

    /** One world-space camera-facing line segment as a double-sided ribbon. */
    private static void line(VertexConsumer vc, Matrix4f m, Matrix3f n, Vec3 cam, Vec3 from, Vec3 to, float width,
                             float r, float g, float b) {
        // From the camera to the midpoint; the cross product with dir gives a side vector that
        // keeps the ribbon facing the viewer.
        Vec3 dir = to.m_82546_(from);
        Vec3 view = from.m_82549_(dir.m_82490_(0.5)).m_82546_(cam);
        Vec3 side = dir.m_82537_(view).m_82541_().m_82490_(width);
        float[] p0 = {(float) (from.f_82479_ - cam.f_82479_ + side.f_82479_), (float) (from.f_82480_ - cam.f_82480_ + side.f_82480_), (float) (from.f_82481_ - cam.f_82481_ + side.f_82481_)};
        float[] p1 = {(float) (to.f_82479_ - cam.f_82479_ + side.f_82479_), (float) (to.f_82480_ - cam.f_82480_ + side.f_82480_), (float) (to.f_82481_ - cam.f_82481_ + side.f_82481_)};
        float[] p2 = {(float) (to.f_82479_ - cam.f_82479_ - side.f_82479_), (float) (to.f_82480_ - cam.f_82480_ - side.f_82480_), (float) (to.f_82481_ - cam.f_82481_ - side.f_82481_)};
        float[] p3 = {(float) (from.f_82479_ - cam.f_82479_ - side.f_82479_), (float) (from.f_82480_ - cam.f_82480_ - side.f_82480_), (float) (from.f_82481_ - cam.f_82481_ - side.f_82481_)};
        // Only the texture's central strip (u 0.45 to 0.55) is used, stretched along the length.
        quad(vc, m, n, p0, p1, p2, p3, 0.45f, 0, .55f, 1, r, g, b, 1, 15728880);
        quad(vc, m, n, p3, p2, p1, p0, 0.45f, 1, .55f, 0, r, g, b, 1, 15728880);
    }

    private static float ease(float u) {
        // The input passes through Mth.m_14036_ with bounds 0 and 1 before the curve.
        u = Mth.m_14036_(u, 0f, 1f);
        // Smooth S-curve with zero slope at both ends: ease(0.25) = 0.15625, ease(0.5) = 0.5,
        // ease(0.75) = 0.84375.
        return u * u * (3 - 2 * u);
    }
}
