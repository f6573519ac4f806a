/*
 * Builds, animates and draws a client-side effect in which clusters of the real ground blocks near
 * the player lift off as rigid chunks. start samples the terrain once and fills the shared SLABS
 * list with cells and random flight parameters. tick advances the shared age counter and fires
 * takeoff puffs. render turns age plus the partial tick into each chunk's height, drift and
 * rotation, then emits cube faces and pit faces. Only start sets active, so nothing ticks or draws
 * before it runs; shatter or clear empties the list and turns the effect off.
 */
package com.cyletor.client.fx;

import com.cyletor.client.ClientStandCache;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Floating chunks of the actual ground around the player.
 *
 * <p>Each chunk is a small (mostly horizontal) cluster of the real blocks that
 * stood there, lifted as one rigid piece that rises, drifts and spins. Nearer
 * chunks take off first; each lifted cell leaves a dark pit face behind.
 *
 * <p>When the King Crimson ultimate ends, every chunk still in the air shatters
 * into block-break particles.
 *
 * <p>Client-only and non-persistent.
 */
public final class EraseDebris {

    private EraseDebris() {}

    /**
     * One block of a chunk, captured at start: its world coordinates, the state used for
     * particles, and the three sprites and top tint used when drawing it as a cube.
     */
    private static final class Cell {
        final int x, y, z;
        final BlockState state;
        final TextureAtlasSprite top, side, bottom;
        final float tr, tg, tb;  // grass-style top tint (white when the top isn't tintable)
        final boolean tintSide;

        Cell(int x, int y, int z, BlockState state, TextureAtlasSprite top, TextureAtlasSprite side,
             TextureAtlasSprite bottom, int tint, boolean tintSide) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
            this.top = top;
            this.side = side;
            this.bottom = bottom;
            // The packed 0xRRGGBB tint is split into 0..1 floats; the default 0xFFFFFF gives 1, 1,
            // 1, so untinted tops draw with their texture colours unchanged.
            this.tr = ((tint >> 16) & 0xFF) / 255f;
            this.tg = ((tint >> 8) & 0xFF) / 255f;
            this.tb = (tint & 0xFF) / 255f;
            this.tintSide = tintSide;
        }
    }

    /**
     * A rigid group of cells sharing one pivot, takeoff delay and flight path; every cell moves
     * with the same transform.
     */
    private static final class Slab {
        final List<Cell> cells = new ArrayList<>();
        final LongOpenHashSet occupied = new LongOpenHashSet(); // packed positions of this slab's cells
        double px, py, pz;       // centroid at flight start (rotation pivot)
        float delay;             // ticks until takeoff (nearer blocks first)
        float speed;             // climb speed, blocks/tick
        float accel;             // flight acceleration, blocks/tick^2
        float spin, tilt0;
        double driftX, driftZ;
        Vector3f axis;
        boolean popped;          // takeoff particle puff fired (one-shot)

        /**
         * Tells whether a neighbour position belongs to this slab; cube and the pit pass use it to
         * skip faces hidden inside the chunk.
         */
        boolean has(int x, int y, int z) {
            return occupied.contains(BlockPos.m_121882_(x, y, z));
        }

        /** Rise (blocks) this far past takeoff: a small ease-up, then an accelerating climb. */
        double rise(float t) {
            // u counts ticks since takeoff, so the chunk stays at height 0 until delay has passed.
            // Example: delay 10, t 20, speed 0.01 and accel 0.00002 give u 10 and pop 0.25 × (1 −
            // e^-3) ≈ 0.238, so the rise is 0.238 + 0.1 + 0.002 ≈ 0.34 blocks.
            float u = t - delay;
            if (u <= 0) return 0;
            double pop = 0.25 * (1.0 - Math.exp(-u * 0.3)); // near-instant rise to pop height
            return pop + speed * u + accel * u * u;
        }
    }

    /**
     * Shared by start, tick, shatter and render; start rebuilds it, and shatter or clear empties
     * it.
     */
    private static final List<Slab> SLABS = new ArrayList<>();
    private static boolean active;
    /**
     * Whole ticks since start; render adds the partial tick for smooth motion, and only start
     * resets it.
     */
    private static int age;

    public static void start() {
        Minecraft mc = Minecraft.m_91087_();
        // Without both of these fields there is no centre to sample around, so the effect stays
        // inactive.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        SLABS.clear();
        active = true;
        age = 0;

        RandomSource rnd = RandomSource.m_216327_();
        Vec3 c = mc.f_91074_.m_20182_();

        // Footprints of every chunk (and the player's own 3x3), so none overlap.
        LongOpenHashSet used = new LongOpenHashSet();
        // Reserve the 3x3 columns under the player so no chunk lifts out from beneath them. Keys
        // use y 0 because reservations are per column, not per block.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                used.add(BlockPos.m_121882_(Mth.m_14107_(c.f_82479_) + dx, 0,
                        Mth.m_14107_(c.f_82481_) + dz));
            }
        }

        // Rejection sampling: each try proposes one chunk and many may fail, so the loop stops
        // after 7000 tries or 300 chunks, whichever comes first.
        for (int tries = 0; tries < 7000 && SLABS.size() < 300; tries++) {
            double ang = rnd.m_188500_() * Math.PI * 2;
            // Raising the uniform draw to the power 0.6 pushes values toward 1, so chunks spread
            // from 2.5 to 46.5 blocks out, with more of them far away than near.
            double dist = 2.5 + Math.pow(rnd.m_188500_(), 0.6) * 44;
            int x0 = Mth.m_14107_(c.f_82479_ + Math.cos(ang) * dist);
            int z0 = Mth.m_14107_(c.f_82481_ + Math.sin(ang) * dist);
            // The footprint is 2 to 4 columns each way, and about 35% of chunks try to take a
            // second layer below the top.
            int w = 2 + rnd.m_188503_(3), d = 2 + rnd.m_188503_(3);
            int depth = rnd.m_188501_() < 0.35f ? 2 : 1;

            Slab s = new Slab();
            boolean overlap = false;
            List<int[]> cols = new ArrayList<>();
            for (int ix = 0; ix < w && !overlap; ix++) {
                for (int iz = 0; iz < d; iz++) {
                    // Lumpy outline: clip corners, occasionally nick an edge.
                    boolean corner = (ix == 0 || ix == w - 1) && (iz == 0 || iz == d - 1);
                    if (corner && rnd.m_188501_() < 0.45f) continue;
                    boolean edge = ix == 0 || ix == w - 1 || iz == 0 || iz == d - 1;
                    if (edge && !corner && rnd.m_188501_() < 0.12f) continue;
                    int bx = x0 + ix, bz = z0 + iz;
                    // A single reserved column rejects the whole candidate; after this inner
                    // break, the outer loop's !overlap test ends the scan.
                    if (used.contains(BlockPos.m_121882_(bx, 0, bz))) { overlap = true; break; }
                    cols.add(new int[]{bx, bz});
                }
            }
            // A chunk needs at least three columns.
            if (overlap || cols.size() < 3) continue;

            Integer refTop = null;
            for (int[] col : cols) {
                // The column's top block is one below the heightmap value; columns more than 12
                // blocks above or below the player are dropped.
                int top = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, col[0], col[1]) - 1;
                if (Math.abs(top - c.f_82480_) > 12) continue;
                // The first accepted column sets the reference height, and later columns more than
                // one block off it are skipped.
                if (refTop == null) refTop = top;
                if (Math.abs(top - refTop) > 1) continue; // a flat slab, not a hillside
                for (int k = 0; k < depth; k++) {
                    // The second layer is taken 60% of the time; a null cell stops that column, so
                    // no gap opens above a rejected block.
                    if (k > 0 && rnd.m_188501_() < 0.4f) break;
                    Cell cell = cell(mc, col[0], top - k, col[1], rnd);
                    if (cell == null) break;
                    s.cells.add(cell);
                    s.occupied.add(BlockPos.m_121882_(cell.x, cell.y, cell.z));
                }
            }
            // A chunk with too few usable cells is dropped before its columns are reserved, so
            // those columns stay free for later tries.
            if (s.cells.size() < 3) continue;

            // All proposed columns are reserved, including ones skipped for height, so
            // neighbouring chunks keep their distance.
            for (int[] col : cols) used.add(BlockPos.m_121882_(col[0], 0, col[1]));

            // Centroid of the cell centres; cells at x 10, 11 and 12 give px 11.5. It is the
            // rotation pivot, and render measures each cube's offset from it.
            double sx = 0, sy = 0, sz = 0;
            for (Cell cl : s.cells) {
                sx += cl.x + 0.5;
                sy += cl.y + 0.5;
                sz += cl.z + 0.5;
            }
            s.px = sx / s.cells.size();
            s.py = sy / s.cells.size();
            s.pz = sz / s.cells.size();
            // Nearer chunks take off first.
            double sd = Math.sqrt((s.px - c.f_82479_) * (s.px - c.f_82479_)
                    + (s.pz - c.f_82481_) * (s.pz - c.f_82481_));
            // About 0.75 ticks per block of horizontal distance plus up to 26 ticks of jitter: a
            // chunk 20 blocks away lifts between tick 15 and tick 41.
            s.delay = (float) (sd * 0.75 + rnd.m_188501_() * 26);
            s.speed = 0.0065f + rnd.m_188501_() * 0.011f;
            s.accel = 0.000008f + rnd.m_188501_() * 0.000024f;
            // Drift is up to 0.002 blocks per tick either way on each horizontal axis, applied
            // linearly after takeoff.
            s.driftX = (rnd.m_188500_() - 0.5) * 0.004;
            s.driftZ = (rnd.m_188500_() - 0.5) * 0.004;
            // The vertical component is scaled by 0.6 before normalising, so spin axes lean toward
            // the horizontal and chunks tumble rather than twirl flat.
            s.axis = new Vector3f(rnd.m_188501_() - 0.5f, (rnd.m_188501_() - 0.5f) * 0.6f,
                    rnd.m_188501_() - 0.5f).normalize();
            // Spin rate has magnitude 0.04 to 0.26 per tick and a random sign; tilt0 is an extra 4
            // to 22 of angle eased in over the first 30 ticks of flight.
            s.spin = (0.04f + rnd.m_188501_() * 0.22f) * (rnd.m_188499_() ? 1 : -1);
            s.tilt0 = 4f + rnd.m_188501_() * 18f;
            SLABS.add(s);
        }
    }

    /**
     * Captures one block as a Cell, or returns null when the state fails any of the three checks,
     * which ends the caller's downward walk in that column.
     */
    private static Cell cell(Minecraft mc, int x, int y, int z, RandomSource rnd) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState st = mc.f_91073_.m_8055_(pos);
        if (st.m_60795_() || !st.m_60819_().m_76178_() || !st.m_60804_(mc.f_91073_, pos)) return null;
        BakedModel model = mc.m_91289_().m_110910_(st);
        // The particle icon is the fallback for any face whose quad list is empty.
        TextureAtlasSprite top = model.getParticleIcon(ModelData.EMPTY);
        TextureAtlasSprite side = top, bottom = top;
        int tint = 0xFFFFFF;
        boolean tintSide = false;
        // Only the first quad of each face is used; the tint colour is queried only when that top
        // quad is tinted and otherwise stays white.
        List<BakedQuad> q = model.getQuads(st, Direction.UP, rnd, ModelData.EMPTY, null);
        if (!q.isEmpty()) {
            top = q.get(0).m_173410_();
            if (q.get(0).m_111304_())
                tint = mc.m_91298_().m_92577_(st, mc.f_91073_, pos, q.get(0).m_111305_());
        }
        q = model.getQuads(st, Direction.NORTH, rnd, ModelData.EMPTY, null);
        if (!q.isEmpty()) {
            side = q.get(0).m_173410_();
            // Sides reuse the top's tint colour; this flag only decides whether cube applies it to
            // them.
            tintSide = q.get(0).m_111304_();
        }
        q = model.getQuads(st, Direction.DOWN, rnd, ModelData.EMPTY, null);
        if (!q.isEmpty()) bottom = q.get(0).m_173410_();
        return new Cell(x, y, z, st, top, side, bottom, tint, tintSide);
    }

    /**
     * Final frame: every airborne chunk bursts into block-break particles at its
     * current height.
     */
    public static void shatter() {
        // Particles spawn only while f_91073_ is set, but clear runs either way, so the effect
        // always ends.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            for (Slab s : SLABS) {
                // Uses the whole-tick age, so the burst sits at the last ticked height; chunks at
                // 0.05 blocks or less have not left the ground and produce nothing.
                double up = s.rise(age);
                if (up <= 0.05) continue;
                for (Cell cl : s.cells) {
                    // Each cell gives two particles, jittered up to half a block on every axis
                    // around its lifted centre, flung sideways by up to 0.15 and nudged up by
                    // 0.05.
                    for (int i = 0; i < 2; i++) {
                        mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, cl.state),
                                cl.x + 0.5 + (mc.f_91073_.f_46441_.m_188500_() - 0.5),
                                cl.y + 0.5 + up + (mc.f_91073_.f_46441_.m_188500_() - 0.5),
                                cl.z + 0.5 + (mc.f_91073_.f_46441_.m_188500_() - 0.5),
                                (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.3, 0.05,
                                (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.3);
                    }
                }
            }
        }
        clear();
    }

    public static void clear() {
        // age is left as it is; start resets it.
        SLABS.clear();
        active = false;
    }

    public static void tick() {
        if (!active) return;
        StandData me = ClientStandCache.local();
        // The effect lasts only while the local stand cache reports King Crimson with ultimate
        // ticks left; otherwise it shatters on this tick, including when the cache is empty.
        if (me == null || me.type != StandType.KING_CRIMSON || me.ultTicks <= 0) {
            shatter();
            return;
        }
        // age moves before the takeoff check, so a chunk with delay 15 pops on the tick where age
        // first reaches 15.
        age++;
        Minecraft mc = Minecraft.m_91087_();
        // One particle puff per chunk the moment it takes off.
        for (Slab s : SLABS) {
            if (s.popped || age < s.delay) continue;
            s.popped = true;
            for (Cell cl : s.cells) {
                // Roughly half the cells emit a puff, each rising from a random point on the
                // cell's top.
                if (mc.f_91073_.f_46441_.m_188503_(2) != 0) continue;
                mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, cl.state),
                        cl.x + mc.f_91073_.f_46441_.m_188500_(), cl.y + 1.05,
                        cl.z + mc.f_91073_.f_46441_.m_188500_(), 0, 0.06, 0);
            }
        }
    }

    public static void render(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float pt) {
        if (!active || SLABS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Fractional time lets rise, drift and spin move smoothly between ticks.
        float t = age + pt;
        // Separate buffers for the lifted chunks and the pit faces left behind.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        VertexConsumer pit = buffers.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_));
        for (Slab s : SLABS) {
            // Chunks more than 110 blocks from the camera horizontally are skipped; comparing
            // squared distances avoids a square root.
            if ((s.px - cam.f_82479_) * (s.px - cam.f_82479_)
                    + (s.pz - cam.f_82481_) * (s.pz - cam.f_82481_) > 110 * 110) continue;
            float u = t - s.delay;
            // Light sampled just above the chunk's centroid.
            int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274561_(s.px, s.py + 1, s.pz));
            if (u > 0) {
                // Dark pit faces fade in where the top cells lifted off.
                float a = Math.min(1f, u / 5f) * 0.88f;
                for (Cell cl : s.cells) {
                    if (s.has(cl.x, cl.y + 1, cl.z)) continue; // only cells with an exposed top
                    ps.m_85836_();
                    // The real block is still in the world, so the pit face sits 0.003 above its
                    // top to avoid z-fighting with it.
                    ps.m_85837_(cl.x - cam.f_82479_,
                            cl.y + 1.003 - cam.f_82480_,
                            cl.z - cam.f_82481_);
                    pitFace(pit, ps.m_85850_().m_252922_(), ps.m_85850_().m_252943_(), cl.top, a, light);
                    ps.m_85849_();
                }
            }
            // Position is the start centroid plus drift × ticks flown plus the rise; du clamps
            // pre-takeoff time to zero so drift never runs backwards.
            double up = s.rise(t);
            double du = Math.max(0, u);
            ps.m_85836_();
            ps.m_85837_(s.px + s.driftX * du - cam.f_82479_, s.py + up - cam.f_82480_,
                    s.pz + s.driftZ * du - cam.f_82481_);
            if (u > 0) {
                // The angle is tilt0 eased in over 30 ticks plus spin × u. Example: tilt0 10, spin
                // 0.1 and u 15 give 10 × 0.5 + 1.5 = 6.5.
                ps.m_252781_(Axis.m_253057_(s.axis).m_252977_(
                        s.tilt0 * Math.min(1f, u / 30f) + s.spin * u));
            }
            Matrix4f m = ps.m_85850_().m_252922_();
            Matrix3f n = ps.m_85850_().m_252943_();
            // Cells are placed relative to the pivot, so the rotation above turns the chunk about
            // its centroid.
            for (Cell cl : s.cells) {
                float ox = (float) (cl.x + 0.5 - s.px), oy = (float) (cl.y + 0.5 - s.py),
                        oz = (float) (cl.z + 0.5 - s.pz);
                cube(vc, m, n, s, cl, ox, oy, oz, light);
            }
            ps.m_85849_();
        }
    }

    /**
     * Draws only the faces of a cell whose neighbour is outside the same slab, so faces between
     * cells of one chunk are never emitted.
     */
    private static void cube(VertexConsumer vc, Matrix4f m, Matrix3f n, Slab s, Cell c,
                             float x, float y, float z, int light) {
        float x0 = x - 0.5f, x1 = x + 0.5f, y0 = y - 0.5f, y1 = y + 0.5f,
                z0 = z - 0.5f, z1 = z + 0.5f;
        // Side faces take the top tint only when the north quad was tinted; otherwise they use
        // plain white.
        float sr = c.tintSide ? c.tr : 1f, sg = c.tintSide ? c.tg : 1f, sb = c.tintSide ? c.tb : 1f;
        if (!s.has(c.x, c.y + 1, c.z))
            quad(vc, m, n, c.top, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0,
                    c.tr, c.tg, c.tb, light, 0, 1, 0);
        if (!s.has(c.x, c.y - 1, c.z))
            quad(vc, m, n, c.bottom, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1,
                    0.5f, 0.5f, 0.5f, light, 0, -1, 0);
        if (!s.has(c.x, c.y, c.z + 1))
            quad(vc, m, n, c.side, x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1,
                    0.8f * sr, 0.8f * sg, 0.8f * sb, light, 0, 0, 1);
        if (!s.has(c.x, c.y, c.z - 1))
            quad(vc, m, n, c.side, x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0,
                    0.8f * sr, 0.8f * sg, 0.8f * sb, light, 0, 0, -1);
        if (!s.has(c.x + 1, c.y, c.z))
            quad(vc, m, n, c.side, x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0,
                    0.65f * sr, 0.65f * sg, 0.65f * sb, light, 1, 0, 0);
        if (!s.has(c.x - 1, c.y, c.z))
            quad(vc, m, n, c.side, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1,
                    0.65f * sr, 0.65f * sg, 0.65f * sb, light, -1, 0, 0);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, TextureAtlasSprite s,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float r, float g, float b, int light, float nx, float ny, float nz) {
        // Corners a to d map in order to the sprite's four UV corners, so each face shows the
        // whole sprite.
        float u0 = s.m_118409_(), u1 = s.m_118410_(), v0 = s.m_118411_(), v1 = s.m_118412_();
        v(vc, m, n, ax, ay, az, u0, v0, r, g, b, 1f, light, nx, ny, nz);
        v(vc, m, n, bx, by, bz, u0, v1, r, g, b, 1f, light, nx, ny, nz);
        v(vc, m, n, cx, cy, cz, u1, v1, r, g, b, 1f, light, nx, ny, nz);
        v(vc, m, n, dx, dy, dz, u1, v0, r, g, b, 1f, light, nx, ny, nz);
    }

    /** A dark, flat quad over the top of a lifted cell's old spot. */
    private static void pitFace(VertexConsumer vc, Matrix4f m, Matrix3f n, TextureAtlasSprite s,
                                float a, int light) {
        // A unit square spanning 0..1 on x and z at the translated origin, tinted almost black
        // with a slight red bias (0.06, 0.036, 0.036).
        float u0 = s.m_118409_(), u1 = s.m_118410_(), v0 = s.m_118411_(), v1 = s.m_118412_();
        float k = 0.06f;
        v(vc, m, n, 0, 0, 0, u0, v0, k, k * 0.6f, k * 0.6f, a, light, 0, 1, 0);
        v(vc, m, n, 0, 0, 1, u0, v1, k, k * 0.6f, k * 0.6f, a, light, 0, 1, 0);
        v(vc, m, n, 1, 0, 1, u1, v1, k, k * 0.6f, k * 0.6f, a, light, 0, 1, 0);
        v(vc, m, n, 1, 0, 0, u1, v0, k, k * 0.6f, k * 0.6f, a, light, 0, 1, 0);
    }

    private static void v(VertexConsumer vc, Matrix4f m, Matrix3f n, float x, float y, float z,
                          float u, float vt, float r, float g, float b, float a, int light,
                          float nx, float ny, float nz) {
        // Emits one vertex: position through the pose matrix, normal through the normal matrix,
        // with a fixed overlay value and the given packed light.
        vc.m_252986_(m, x, y, z).m_85950_(r, g, b, a).m_7421_(u, vt).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    }
}
