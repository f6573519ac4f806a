/*
 * Each tick samples random columns within 30 blocks of the user and replaces their blocks with
 * states chosen by block type, intensity and climax, while swimming entities near the user are
 * pushed along the water and pending fluid ticks run early. Every world write goes through set()
 * or collapse(), which record a position's first-seen state in an insertion-ordered log kept near
 * 120,000 entries. Falling blocks spawned by collapse() are tracked each tick so that where they
 * land gets logged too. Once intensity reaches 0.7 a ring of fissure fronts opens, grows every
 * other tick and is cut into the ground by carve(). restore() discards the falling blocks and
 * writes the logged states back.
 */
package com.cyletor.mih;

import com.cyletor.stand.StandCombat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ages the terrain around a user: blocks near them weather, decay or collapse,
 * cobwebs form in sheltered gaps, swimming entities are dragged along the water,
 * and at high intensity the ground splits into spreading fissures. Every change
 * is logged so restore() puts the world back.
 */
public final class WorldAging {

    /**
     * Half-width of the square sampled around the user; also the inflation of the water search box
     * and the upper clamp of the fluid-tick lookahead.
     */
    private static final int RADIUS = 30;
    /**
     * A soft cap: it is checked before the sampling loop and before each fissure front moves, so a
     * single tick can add entries past it.
     */
    private static final int MAX_CHANGES = 120_000;

    private final ServerLevel level;
    /**
     * putIfAbsent keeps the earliest state of each position, so a block changed several times
     * still returns to what it was before any aging.
     */
    private final Map<BlockPos, BlockState> original = new LinkedHashMap<>();
    /**
     * Entities spawned by collapse(), watched by trackFalling() until they are removed.
     */
    private final List<FallingBlockEntity> falling = new ArrayList<>();
    /** Active fissure fronts. */
    private final List<Fissure> fissures = new ArrayList<>();
    /**
     * Set once by openFissures() and never cleared, not even by restore(), so fissures open at
     * most once per instance.
     */
    private boolean fissuresOpened;
    /**
     * Tick counter, used only to grow fissures on even ticks.
     */
    private int age;

    /** One advancing front of a fissure. */
    private static final class Fissure {
        /**
         * Position and heading in the XZ plane; the heading starts as a unit vector and stays one
         * because each turn is a pure rotation.
         */
        double x, z, dirX, dirZ;
        final int length;
        final double maxWidth;
        final double maxDepth;
        /**
         * Steps taken so far; a front stops moving once this reaches length.
         */
        int step;

        /**
         * The angle is in radians, measured from +X toward +Z.
         */
        Fissure(double x, double z, double angle, int length, double maxWidth, double maxDepth) {
            this.x = x;
            this.z = z;
            this.dirX = Math.cos(angle);
            this.dirZ = Math.sin(angle);
            this.length = length;
            this.maxWidth = maxWidth;
            this.maxDepth = maxDepth;
        }
    }

    public WorldAging(ServerLevel level) {
        this.level = level;
    }

    /**
     * The shown code treats intensity as running from 0 to 1, with thresholds at 0.15, 0.25, 0.55,
     * 0.7 and 0.85, and acts on any climax above zero. trackFalling() runs first so blocks that
     * started falling last tick are logged before anything else changes.
     */
    public void tick(ServerPlayer user, double intensity, double climax) {
        age++;
        RandomSource r = level.f_46441_;
        BlockPos c = user.m_20183_();

        trackFalling();
        rushingWater(user, intensity);

        if (original.size() < MAX_CHANGES) {
            // More blocks age per tick as intensity and climax rise.
            int n = (int) (4 + intensity * 110.0 + climax * 120.0);
            // For example, intensity 0.5 with climax 0 gives 59 samples, and intensity 1 with
            // climax 1 gives 234.
            for (int i = 0; i < n; i++) {
                // nextInt(61) - 30 gives an offset from -30 to 30 inclusive.
                int x = c.m_123341_() + r.m_188503_(RADIUS * 2 + 1) - RADIUS;
                int z = c.m_123343_() + r.m_188503_(RADIUS * 2 + 1) - RADIUS;
                // The shift by 4 turns a block coordinate into a chunk coordinate, flooring for
                // negatives too; columns whose chunk lookup returns null are skipped.
                if (level.m_7726_().m_7131_(x >> 4, z >> 4) == null) continue;
                // The heightmap gives the first y above the top block, so top is that block.
                int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                // Columns more than 28 blocks above or below the user's feet are skipped.
                if (Math.abs(top - c.m_123342_()) > 28) continue;

                // One sample in three reaches 0 to 11 blocks below the surface; the rest hit the
                // surface block.
                int y = r.m_188503_(3) == 0 ? top - r.m_188503_(12) : top;
                age(new BlockPos(x, y, z), r, intensity, climax);

                // Above low intensity, cobwebs may form in sheltered gaps below the surface.
                if (intensity > 0.25 && r.m_188503_(5) == 0) {
                    // The web height is drawn apart from y, at 0 to 9 blocks below top.
                    cobweb(new BlockPos(x, top - r.m_188503_(10), z), r);
                }
            }
        }

        // At high intensity the ground splits once into fissure fronts that
        // then keep growing every other tick.
        if (!fissuresOpened && intensity >= 0.7) openFissures(user, r);
        if (!fissures.isEmpty() && age % 2 == 0) growFissures(r);
    }

    /**
     * The branches are tried in order and the first match wins; a null target leaves the block
     * untouched. Empty blocks and blocks with block entities are skipped at once.
     */
    private void age(BlockPos pos, RandomSource r, double intensity, double climax) {
        BlockState st = level.m_8055_(pos);
        if (st.m_60795_() || st.m_155947_()) return;

        boolean late = intensity > 0.55;
        BlockState to = null;

        if (st.m_60713_(Blocks.f_50440_) || st.m_60713_(Blocks.f_50195_)) {
            // Gives the three results with chances of 55%, 25% and 20%.
            float k = r.m_188501_();
            to = k < 0.55f ? Blocks.f_50546_.m_49966_()
                    : k < 0.8f ? Blocks.f_50599_.m_49966_()
                    : Blocks.f_50493_.m_49966_();
        } else if (st.m_60713_(Blocks.f_50493_) || st.m_60713_(Blocks.f_50599_) || st.m_60713_(Blocks.f_50546_)
                || st.m_60713_(Blocks.f_152481_) || st.m_60713_(Blocks.f_50093_)) {
            // Soil changes further only at climax or near-peak intensity;
            // before that it settles to a single state.
            if (climax > 0 || intensity > 0.85) {
                float k = r.m_188501_();
                // A 40/30/20/10 split over the four results.
                to = k < 0.4f ? Blocks.f_220843_.m_49966_()
                        : k < 0.7f ? Blocks.f_50352_.m_49966_()
                        : k < 0.9f ? Blocks.f_50299_.m_49966_()
                        : Blocks.f_152549_.m_49966_();
            } else if (!st.m_60713_(Blocks.f_50546_)) {
                // Every other block in this group becomes f_50546_, which then stays put until
                // climax or intensity above 0.85.
                to = Blocks.f_50546_.m_49966_();
            }
        } else if (st.m_204336_(BlockTags.f_13035_)) {
            // The particles take the old state, so they run before the block is cleared.
            leafFall(pos, st);
            to = Blocks.f_50016_.m_49966_();
        } else if (st.m_204336_(BlockTags.f_13106_)) {
            to = weatheredLog(st, r, late);
        } else if (st.m_60734_() instanceof DoublePlantBlock) {
            // Both halves of a tall plant go at once.
            BlockPos lower = st.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
            set(lower.m_7494_(), Blocks.f_50016_.m_49966_());
            set(lower, Blocks.f_50036_.m_49966_());
            // Both halves were already written through set(), so the shared write and its
            // particles at the end are skipped.
            return;
        } else if (st.m_60713_(Blocks.f_50034_) || st.m_60713_(Blocks.f_50035_) || st.m_204336_(BlockTags.f_13037_)
                || st.m_60713_(Blocks.f_50685_) || st.m_204336_(BlockTags.f_13104_)) {
            // A fair coin decides between the two results.
            to = r.m_188499_() ? Blocks.f_50036_.m_49966_() : Blocks.f_50016_.m_49966_();
        } else if (st.m_60734_() instanceof CropBlock crop) {
            to = crop.m_52307_(st) ? Blocks.f_50036_.m_49966_()
                    : crop.m_52289_(crop.m_7419_());
        } else if (st.m_60713_(Blocks.f_50125_) || st.m_60713_(Blocks.f_50126_)) {
            to = Blocks.f_50016_.m_49966_();
        } else if (st.m_60713_(Blocks.f_50069_)) {
            // When late, one block in three gets the first result; the rest get the second.
            to = late && r.m_188503_(3) == 0 ? Blocks.f_152496_.m_49966_() : Blocks.f_50652_.m_49966_();
        } else if (st.m_60713_(Blocks.f_50652_)) {
            to = Blocks.f_50079_.m_49966_();
        } else if (st.m_60713_(Blocks.f_50222_)) {
            to = r.m_188499_() ? Blocks.f_50224_.m_49966_() : Blocks.f_50223_.m_49966_();
        } else if (st.m_60713_(Blocks.f_49992_) || st.m_60713_(Blocks.f_50062_)) {
            // Two times in three the block stays as it is.
            to = r.m_188503_(3) == 0 ? Blocks.f_50471_.m_49966_() : null;
        } else if (st.m_204336_(BlockTags.f_13090_) || st.m_204336_(BlockTags.f_13096_)
                || st.m_204336_(BlockTags.f_13097_)) {
            // Removed with chance 1/2 when late and 1/4 otherwise; a late block that is not
            // removed collapses one time in three, 1/6 in all.
            if (r.m_188503_(late ? 2 : 4) == 0) {
                to = Blocks.f_50016_.m_49966_();
            } else if (late && r.m_188503_(3) == 0) {
                collapse(pos, st);
                return;
            }
        } else if (st.m_60734_() instanceof DoorBlock) {
            // Doors fall apart entirely, both halves.
            BlockPos lower = st.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
            set(lower.m_7494_(), Blocks.f_50016_.m_49966_());
            set(lower, Blocks.f_50016_.m_49966_());
            // The particles use the sampled state, which may be either half.
            crumble(lower, st);
            return;
        } else if (st.m_204336_(BlockTags.f_13098_) || st.m_204336_(BlockTags.f_13055_)
                || st.m_204336_(BlockTags.f_13089_) || st.m_204336_(BlockTags.f_215838_)
                || st.m_60713_(Blocks.f_50081_) || st.m_60713_(Blocks.f_50082_) || st.m_60713_(Blocks.f_50681_)
                || st.m_60713_(Blocks.f_50335_) || st.m_60713_(Blocks.f_50058_) || st.m_60713_(Blocks.f_50185_)
                || st.m_204336_(BlockTags.f_13102_) || st.m_60713_(Blocks.f_50155_)) {
            to = Blocks.f_50016_.m_49966_();
        } else if (late && (st.m_60713_(Blocks.f_50157_) || st.m_60713_(Blocks.f_50409_)
                || st.m_60713_(Blocks.f_50079_) || st.m_60713_(Blocks.f_50076_)
                || st.m_60713_(Blocks.f_50352_)
                || (st.m_204336_(BlockTags.f_198156_) && r.m_188503_(4) == 0))
                && r.m_188503_(3) == 0) {
            // Late blocks of this group collapse one time in three; for the tag case the extra 1/4
            // makes it 1/12.
            collapse(pos, st);
            return;
        }

        // Block states are shared instances, so comparing references is enough to skip a write
        // that would change nothing.
        if (to != null && to != st) {
            set(pos, to);
            // Crumble particles appear only when the new state is empty.
            if (to.m_60795_()) crumble(pos, st);
        }
    }

    /** Known logs lose their bark; other logs, late on, may rot or vanish. */
    private BlockState weatheredLog(BlockState st, RandomSource r, boolean late) {
        // Blocks with no entry in STRIPPED fall through to the late-only outcomes.
        Block stripped = STRIPPED.get(st.m_60734_());
        if (stripped != null) {
            BlockState s = stripped.m_49966_();
            // The axis is copied only when both states have it, so a sideways log stays sideways.
            if (st.m_61138_(RotatedPillarBlock.f_55923_)
                    && s.m_61138_(RotatedPillarBlock.f_55923_)) {
                s = s.m_61124_(RotatedPillarBlock.f_55923_,
                        st.m_61143_(RotatedPillarBlock.f_55923_));
            }
            return s;
        }
        // Unmapped logs never change before the late phase.
        if (!late) return null;
        // k runs from 0 to 5, so each of the three results has chance 1/6 and half the time the
        // log is kept.
        int k = r.m_188503_(6);
        if (k == 0) return Blocks.f_50182_.m_49966_();
        if (k == 1) return Blocks.f_152544_.m_49966_();
        if (k == 2) return Blocks.f_50016_.m_49966_();
        return null;
    }

    /**
     * Filled by the static block at class load, so it is ready before any instance method reads
     * it.
     */
    private static final Map<Block, Block> STRIPPED = new HashMap<>();
    static {
        STRIPPED.put(Blocks.f_49999_, Blocks.f_50010_);
        STRIPPED.put(Blocks.f_50000_, Blocks.f_50005_);
        STRIPPED.put(Blocks.f_50001_, Blocks.f_50006_);
        STRIPPED.put(Blocks.f_50002_, Blocks.f_50007_);
        STRIPPED.put(Blocks.f_50003_, Blocks.f_50008_);
        STRIPPED.put(Blocks.f_50004_, Blocks.f_50009_);
        STRIPPED.put(Blocks.f_220832_, Blocks.f_220835_);
        STRIPPED.put(Blocks.f_271170_, Blocks.f_271326_);
        STRIPPED.put(Blocks.f_50011_, Blocks.f_50044_);
        STRIPPED.put(Blocks.f_50012_, Blocks.f_50045_);
        STRIPPED.put(Blocks.f_50013_, Blocks.f_50046_);
    }

    /** Spins a web into an empty space that has enough solid blocks around it. */
    private void cobweb(BlockPos pos, RandomSource r) {
        // Only empty positions can take a web.
        if (!level.m_8055_(pos).m_60795_()) return;
        int solid = 0;
        // A solid block above counts 2 and each solid side counts 1, so a ceiling alone or two
        // solid sides are enough.
        if (level.m_8055_(pos.m_7494_()).m_60804_(level, pos.m_7494_())) solid += 2;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.m_8055_(pos.m_121945_(d)).m_60804_(level, pos.m_121945_(d))) solid++;
        }
        if (solid >= 2) set(pos, Blocks.f_50033_.m_49966_());
    }

    /** With nothing solid below, the block falls as an entity; otherwise it
     *  crumbles away in place. */
    private void collapse(BlockPos pos, BlockState st) {
        // A block falls if the one below is empty or passes m_247087_; otherwise it is cleared in
        // place.
        if (level.m_8055_(pos.m_7495_()).m_60795_()
                || level.m_8055_(pos.m_7495_()).m_247087_()) {
            // The entity creation changes this position without going through set(), so its state
            // is logged here first.
            original.putIfAbsent(pos.m_7949_(), st);
            var f = FallingBlockEntity.m_201971_(level, pos, st);
            f.f_31943_ = false;
            f.m_272001_();
            // Kept so trackFalling() can log where the entity goes.
            falling.add(f);
        } else {
            set(pos, Blocks.f_50016_.m_49966_());
            crumble(pos, st);
        }
    }

    /** Logs where falling blocks are so restore() can undo their landing. */
    private void trackFalling() {
        // No work while nothing is falling.
        if (falling.isEmpty()) return;
        // Removed entities leave the list; for live ones the current position and the one below
        // are logged while still unchanged, so their state before the landing is recorded.
        falling.removeIf(f -> {
            if (f.m_213877_()) return true;
            BlockPos p = f.m_20183_();
            original.putIfAbsent(p.m_7949_(), level.m_8055_(p));
            original.putIfAbsent(p.m_7495_().m_7949_(), level.m_8055_(p.m_7495_()));
            return false;
        });
    }

    /**
     * Only particles; the caller changes the block.
     */
    private void leafFall(BlockPos pos, BlockState st) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.3, pos.m_123343_() + 0.5, 4, 0.4, 0.3, 0.4, 0.02);
    }

    private void crumble(BlockPos pos, BlockState st) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.05);
    }

    /**
     * Besides collapse(), the only place aging writes blocks, so everything it changes is logged
     * and can be restored.
     */
    private void set(BlockPos pos, BlockState to) {
        BlockState from = level.m_8055_(pos);
        if (from.m_155947_()) return; // blocks with block entities are left alone
        original.putIfAbsent(pos.m_7949_(), from);
        // The flags are combined bitwise.
        level.m_7731_(pos, to, 2 | 16); // no neighbour shape updates
    }

    /** Pushes swimming entities along the water's flow (or a random way in
     *  still water), hurries pending fluid ticks and sprays the surface. */
    private void rushingWater(ServerPlayer user, double intensity) {
        // Below 0.15 there is no water effect.
        if (intensity < 0.15) return;
        // For example, intensity 0.5 gives a pull of 0.225, and intensity 1 gives 0.4.
        double pull = 0.05 + intensity * 0.35;
        // The user's box grows by 30 on every side.
        AABB box = user.m_20191_().m_82400_(RADIUS);
        // The user is passed as the excluded entity, so they are never pushed.
        for (Entity e : level.m_6249_(user, box, entity -> entity.m_20069_() && !entity.m_5833_())) {
            BlockPos p = e.m_20183_();
            FluidState fs = level.m_6425_(p);
            if (!fs.m_205070_(FluidTags.f_13131_)) continue;
            Vec3 flow = fs.m_76179_(level, p);
            // A near-zero flow counts as still water, which gets a random horizontal direction
            // instead.
            if (flow.m_82556_() < 0.0001) {
                flow = new Vec3(level.f_46441_.m_188583_() * 0.3, 0,
                        level.f_46441_.m_188583_() * 0.3);
            }
            // The flow is normalized and then scaled, so each tick adds exactly pull to the
            // velocity whatever the flow's strength, and the push builds up over ticks.
            e.m_20256_(e.m_20184_().m_82549_(flow.m_82541_().m_82490_(pull)));
            e.f_19864_ = true;
        }
        // Run fluid ticks scheduled up to `ahead` ticks in the future right now,
        // so water moves faster the higher the intensity.
        int ahead = (int) Mth.m_14008_(intensity * RADIUS, 1, RADIUS);
        // For example, intensity 0.5 gives ahead = 15 ticks; the clamp keeps it from 1 to 30. At
        // most 4096 pending ticks run per call, and each runs only if the fluid there still
        // matches the one scheduled.
        level.m_183324_().m_193225_(level.m_46467_() + ahead, 4096, (pos, fluid) -> {
            FluidState pending = level.m_6425_(pos);
            if (pending.m_76152_() == fluid) {
                pending.m_76163_(level, pos);
            }
        });

        // Splashes and bubbles over surface water near the user.
        RandomSource r = level.f_46441_;
        BlockPos c = user.m_20183_();
        for (int i = 0; i < 24; i++) {
            int x = c.m_123341_() + r.m_188503_(RADIUS * 2) - RADIUS;
            int z = c.m_123343_() + r.m_188503_(RADIUS * 2) - RADIUS;
            // The top block of the column, so the particles sit just above the water's surface.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            if (level.m_6425_(new BlockPos(x, y, z)).m_205070_(FluidTags.f_13131_)) {
                level.m_8767_(ParticleTypes.f_123769_, x + 0.5, y + 1.0, z + 0.5, 6, 0.4, 0.05, 0.4, 0.4);
                level.m_8767_(ParticleTypes.f_123772_, x + 0.5, y + 0.95, z + 0.5, 2, 0.4, 0.0, 0.4, 0.05);
            }
        }
    }

    private void openFissures(ServerPlayer user, RandomSource r) {
        // Set first, so this runs at most once.
        fissuresOpened = true;
        // 9 to 13 fronts.
        int count = 9 + r.m_188503_(5);
        double base = r.m_188500_() * Math.PI * 2;
        for (int i = 0; i < count; i++) {
            // Spread fronts evenly around the user with a little wander.
            double a = base + i * (Math.PI * 2 / count) + (r.m_188500_() - 0.5) * 0.5;
            // Fronts start 2 to 7 blocks from the user.
            double d = 2.0 + r.m_188500_() * 5.0;
            // Length 40 to 71 steps, full width 3 to 5.6 blocks, full depth 16 to 26.
            fissures.add(new Fissure(user.m_20185_() + Math.cos(a) * d, user.m_20189_() + Math.sin(a) * d,
                    a, 40 + r.m_188503_(32), 3.0 + r.m_188500_() * 2.6, 16 + r.m_188503_(11)));
        }
        // The opening moment: two loud sounds and a strong shake.
        level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                SoundEvents.f_215781_,
                SoundSource.AMBIENT, 5.0f, 0.45f);
        level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                SoundEvents.f_11913_,
                SoundSource.AMBIENT, 4.0f, 0.3f);
        StandCombat.shake(level, user.m_20182_(), 2.2f, 80.0);
    }

    /** Advances every live front, carving as it goes and now and then forking
     *  off a narrower, shallower branch. */
    private void growFissures(RandomSource r) {
        // Stays false if every front is finished or blocked by the cap.
        boolean any = false;
        // Branches are gathered apart and added after the loop, because adding to fissures while
        // iterating it would throw.
        List<Fissure> born = new ArrayList<>();
        for (Fissure f : fissures) {
            // Once the log reaches MAX_CHANGES no front moves, which later clears the list.
            if (f.step >= f.length || original.size() >= MAX_CHANGES) continue;
            any = true;
            // Heading drifts, occasionally by a sharper turn.
            double turn = (r.m_188500_() - 0.5) * (r.m_188503_(7) == 0 ? 1.1 : 0.45);
            // A standard 2D rotation of the heading by turn.
            double nx = f.dirX * Math.cos(turn) - f.dirZ * Math.sin(turn);
            double nz = f.dirX * Math.sin(turn) + f.dirZ * Math.cos(turn);
            f.dirX = nx;
            f.dirZ = nz;
            // u is progress along the run, from 0 up to just under 1.
            double u = (double) f.step / f.length;
            // Width and depth swell toward the middle of the run and taper at the ends.
            double shape = Math.pow(Math.sin(Math.PI * Math.min(1.0, u * 1.1)), 0.7);
            // At u = 0.5, shape is about 0.99, so the width is about 0.7 plus maxWidth times 0.7
            // to 1.3. At u = 0 and from u near 0.91, shape is about 0, leaving width 0.7 and depth
            // 3.
            double width = 0.7 + f.maxWidth * shape * (0.7 + r.m_188500_() * 0.6);
            int depth = (int) (3 + f.maxDepth * shape);
            // Two short advances per step.
            for (int k = 0; k < 2; k++) {
                // Each step carves twice and moves 1.8 blocks in all.
                carve(f.x, f.z, f.dirX, f.dirZ, width, depth, r);
                f.x += f.dirX * 0.9;
                f.z += f.dirZ * 0.9;
            }
            f.step++;
            // Branches need room under the 40-front cap, a parent wider than 1.6, a 1-in-9 roll
            // and the middle 70% of the run. A branch of a 3.0-wide front is 1.65 wide and may
            // branch again; its own branches, about 0.91 wide, cannot.
            if (fissures.size() + born.size() < 40 && f.maxWidth > 1.6 && r.m_188503_(9) == 0
                    && u > 0.15 && u < 0.85) {
                // A branch leaves 0.5 to 1.1 radians to a randomly chosen side of the current
                // heading.
                double a = Math.atan2(f.dirZ, f.dirX) + (r.m_188499_() ? 1 : -1) * (0.5 + r.m_188500_() * 0.6);
                born.add(new Fissure(f.x, f.z, a, 14 + r.m_188503_(16), f.maxWidth * 0.55, f.maxDepth * 0.6));
            }
            // Every third step: sounds, particles and a shake at the crack.
            if (f.step % 3 == 0) {
                // Effects sit on the ground surface at the front's current position.
                Vec3 at = new Vec3(f.x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) f.x, (int) f.z), f.z);
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        SoundEvents.f_144108_, SoundSource.AMBIENT, 3.0f,
                        0.4f + r.m_188501_() * 0.2f);
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        SoundEvents.f_11913_, SoundSource.AMBIENT,
                        1.2f, 0.35f);
                level.m_8767_(ParticleTypes.f_123777_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 6, 1.2, 0.4, 1.2, 0.02);
                StandCombat.shake(level, at, 1.1f, 48.0);
            }
        }
        fissures.addAll(born);
        // Once no front moves and none is born, the list is emptied and growth stops.
        if (!any && born.isEmpty()) fissures.clear();
    }

    /**
     * Cuts one cross-section of the fissure at (cx, cz) across heading (dx, dz):
     * roughens the rim on both sides, clears the floor to an uneven depth,
     * resurfaces the block under it and now and then drops a nearby overhanging
     * block.
     */
    private void carve(double cx, double cz, double dx, double dz, double width, int depth, RandomSource r) {
        // (-dz, dx) is the heading turned 90 degrees in the XZ plane.
        double px = -dz, pz = dx; // perpendicular to the heading
        // For example, width 4.2 gives half = 5, so 11 columns from s = -5 to 5.
        int half = (int) Math.ceil(width / 2 + 2);
        // Clearing never goes lower than 3 above level.m_141937_().
        int floor = level.m_141937_() + 3;
        for (int s = -half; s <= half; s++) {
            // Flooring maps each sample point to the block that contains it.
            int x = Mth.m_14107_(cx + px * s);
            int z = Mth.m_14107_(cz + pz * s);
            if (level.m_7726_().m_7131_(x >> 4, z >> 4) == null) continue;
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            // With width 4.2: s = 2 gives -0.1 (floor), s = 3 gives 0.9 (rim), s = 5 gives 2.9
            // (rim).
            double edge = Math.abs(s) - width / 2; // > 0.6 = rim, otherwise floor
            if (edge > 0.6) {
                // Rim: either heap a copy of the surface block on top of it,
                // or replace the surface block itself.
                BlockPos lip = new BlockPos(x, top, z);
                BlockState ls = level.m_8055_(lip);
                // Rim blocks that are empty, have block entities or hold a fluid are left alone.
                if (ls.m_60795_() || ls.m_155947_() || !ls.m_60819_().m_76178_()) continue;
                // Close to the cut (edge below 1.8), one time in three, a copy is heaped on top if
                // the space above is empty.
                if (edge < 1.8 && r.m_188503_(3) == 0
                        && level.m_8055_(lip.m_7494_()).m_60795_()) {
                    set(lip.m_7494_(), ls.m_60713_(Blocks.f_50440_) ? Blocks.f_50546_.m_49966_() : ls);
                    crumble(lip.m_7494_(), ls);
                } else {
                    set(lip, r.m_188499_() ? Blocks.f_50546_.m_49966_()
                            : r.m_188499_() ? Blocks.f_49994_.m_49966_()
                            : Blocks.f_152496_.m_49966_());
                }
                continue;
            }
            // Floor: clear down to an uneven depth, shallower toward the edges.
            int d = (int) (depth * (1.0 - Math.max(0, edge + 0.6) * 0.45) * (0.85 + r.m_188500_() * 0.3));
            // The cut never goes below floor.
            int bottomY = Math.max(floor, top - d);
            // Starting 2 above top also clears blocks the heightmap skips.
            for (int y = top + 2; y >= bottomY; y--) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState st = level.m_8055_(p);
                // Block-entity blocks, f_50752_ and empty positions stay.
                if (st.m_155947_() || st.m_60713_(Blocks.f_50752_) || st.m_60795_()) continue;
                if (r.m_188503_(6) == 0) crumble(p, st);
                set(p, Blocks.f_50016_.m_49966_());
            }
            // Resurface the block under the floor; deep cuts can get a different bottom.
            BlockPos bottom = new BlockPos(x, bottomY - 1, z);
            BlockState bs = level.m_8055_(bottom);
            if (!bs.m_60795_() && !bs.m_155947_() && !bs.m_60713_(Blocks.f_50752_)) {
                int k = r.m_188503_(6);
                set(bottom, k == 0 ? Blocks.f_50450_.m_49966_()
                        : k == 1 && d > 14 ? Blocks.f_49991_.m_49966_()
                        : k < 4 ? Blocks.f_50137_.m_49966_()
                        : Blocks.f_50730_.m_49966_());
            }
            // Now and then a nearby block with nothing under it falls.
            if (r.m_188503_(7) == 0) {
                // One column in seven checks the block two steps away in a random horizontal
                // direction.
                BlockPos neighbor = new BlockPos(x, top, z).m_5484_(
                        Direction.Plane.HORIZONTAL.m_235690_(r), 2);
                BlockState neighborState = level.m_8055_(neighbor);
                // Only blocks with an empty space below, so collapse() always makes them fall.
                if (!neighborState.m_60795_() && !neighborState.m_155947_() && neighborState.m_60819_().m_76178_()
                        && level.m_8055_(neighbor.m_7495_()).m_60795_()) collapse(neighbor, neighborState);
            }
            if (r.m_188503_(5) == 0) {
                level.m_8767_(ParticleTypes.f_123777_, x + 0.5, top + 0.5, z + 0.5, 2, 0.4, 0.3, 0.4, 0.02);
            }
        }
    }

    /** Undo everything: discard the falling blocks, then replay the log backwards. */
    public void restore() {
        // Falling entities go first, so none can land after the log is replayed.
        for (FallingBlockEntity f : falling) f.m_146870_();
        falling.clear();
        fissures.clear();
        // Each position appears once holding its earliest state, so every logged position ends at
        // that state.
        var entries = new ArrayList<>(original.entrySet());
        for (int i = entries.size() - 1; i >= 0; i--) {
            var e = entries.get(i);
            level.m_7731_(e.getKey(), e.getValue(), 2 | 16);
        }
        // Sweep up any falling blocks left near the changed area.
        if (!entries.isEmpty()) {
            // The sweep is centered on the first logged position and reaches 46 blocks, catching
            // blocks from collapses that fell after tracking stopped.
            BlockPos c = entries.get(0).getKey();
            level.m_45976_(FallingBlockEntity.class,
                    new AABB(c).m_82400_(46))
                    .forEach(FallingBlockEntity::m_146870_);
        }
        // Clearing the log lets later aging start a fresh record; age and fissuresOpened are kept.
        original.clear();
    }
}
