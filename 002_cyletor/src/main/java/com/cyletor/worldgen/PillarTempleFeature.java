/*
 * Carves a buried temple around the origin column. It picks a floor height well below the surface,
 * fills a brick box, hollows it over a checkered floor, and adds pillars, hanging lanterns and a
 * chest holding a stone mask. It then scatters ceiling blocks, cuts a ladder shaft to the surface
 * and spawns four persistent mobs. Each step overwrites what came before: the hollowing cuts into
 * the shell, and the shaft replaces shell blocks in its column. It returns false, placing nothing,
 * when the column is too shallow.
 */
package com.cyletor.worldgen;

import com.cyletor.entity.PillarManEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;

/**
 * An ancient Pillar Men temple buried underground: a stone-brick hall with a
 * checkered floor, four pillars, a chest holding a stone mask, a ladder shaft
 * up to the surface, and four Pillar Men.
 */
public class PillarTempleFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * The footprint runs from cx-6 to cx+6. With innerHalf 5 inside, the walls are one block
     * thick.
     */
    private static final int HALF = 6; // outer half-size (13x13 footprint)

    public PillarTempleFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource rnd = ctx.m_225041_();
        BlockPos origin = ctx.m_159777_();

        int cx = origin.m_123341_();
        int cz = origin.m_123343_();

        // The ocean floor heightmap measures the solid ground under any water at the origin
        // column.
        int surface = level.m_6924_(
                Heightmap.Types.OCEAN_FLOOR_WG, cx, cz);
        // Example: with a minimum build height of -64 and a surface of 70, minFloor is -50 and
        // maxFloor is min(40, 10) = 10. The check passes and the floor lands in that range. A
        // surface of -20 gives a maxFloor of -50 and aborts, because at least five levels are
        // needed between the bounds.
        int minFloor = level.m_141937_() + 14;
        int maxFloor = Math.min(surface - 30, 10);
        if (maxFloor <= minFloor + 4) return false;

        // random floor height between minFloor and maxFloor
        int floorY = Mth.m_216271_(rnd, minFloor, maxFloor);

        int innerHalf = 5; // inner half-size

        // ---- brick shell ---------------------------------------------------
        for (int x = cx - HALF; x <= cx + HALF; x++) {
            for (int z = cz - HALF; z <= cz + HALF; z++) {
                // The shell spans y floorY-1 to floorY+8, which is ten layers including the floor
                // and ceiling rows.
                for (int y = floorY - 1; y <= floorY + 8; y++) {
                    set(level, x, y, z, brick(rnd));
                }
            }
        }

        // interior air + checkered floor
        for (int x = cx - innerHalf; x <= cx + innerHalf; x++) {
            for (int z = cz - innerHalf; z <= cz + innerHalf; z++) {
                // Air fills floorY to floorY+7 and leaves floorY+8 as a solid ceiling.
                for (int y = floorY; y <= floorY + 7; y++) {
                    set(level, x, y, z, Blocks.f_50016_.m_49966_());
                }
                // An even offset sum picks the first block and an odd one the second. For example,
                // (0,0) is even and (1,0) is odd, so neighbouring tiles alternate.
                boolean alt = Math.floorMod(x - cx + (z - cz), 2) == 0;
                set(level, x, floorY - 1, z,
                        alt ? Blocks.f_50735_.m_49966_()
                                : Blocks.f_50222_.m_49966_());
            }
        }

        // ---- four pillars + lanterns ----------------------------------------
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                // Pillars sit at ±3 from the centre and run the full interior height. Each lantern
                // sits one step further out at ±4 in the top air layer and is marked hanging under
                // the ceiling.
                int px = cx + sx * 3;
                int pz = cz + sz * 3;
                for (int y = floorY; y <= floorY + 7; y++) {
                    set(level, px, y, pz,
                            Blocks.f_50138_.m_49966_());
                }
                set(level, cx + sx * 4, floorY + 7, cz + sz * 4,
                        Blocks.f_50682_.m_49966_()
                                .m_61124_(LanternBlock.f_153459_, true));
            }
        }

        // ---- altar chest with the stone mask -------------------------------
        // marker block under the chest
        set(level, cx, floorY, cz, Blocks.f_50225_.m_49966_());
        // The chest sits on the marker block at the exact centre. Flag 2 sends the change to
        // clients without neighbour updates.
        BlockPos chestPos = new BlockPos(cx, floorY + 1, cz);
        level.m_7731_(chestPos,
                Blocks.f_50087_.m_49966_()
                        .m_61124_(ChestBlock.f_51478_, Direction.SOUTH), 2);
        BlockEntity be = level.m_7702_(chestPos);
        if (be instanceof ChestBlockEntity chest) {
            // The mask goes straight into slot 13, while the loot table is only attached to the
            // chest.
            chest.m_6836_(13,
                    new ItemStack(ModItems.STONE_MASK.get()));
            RandomizableContainerBlockEntity.m_222766_(level, rnd, chestPos,
                    BuiltInLootTables.f_78759_);
        }

        // scatter a few blocks under the ceiling
        for (int i = 0; i < 14; i++) {
            int x = cx + Mth.m_216271_(rnd, -innerHalf, innerHalf);
            int z = cz + Mth.m_216271_(rnd, -innerHalf, innerHalf);
            if (level.m_8055_(new BlockPos(x, floorY + 7, z)).m_60795_()) {
                set(level, x, floorY + 7, z, Blocks.f_50033_
                        .m_49966_());
            }
        }

        // ---- ladder shaft up to the surface --------------------------------
        int sx = cx - innerHalf;
        int sz = cz - innerHalf;
        int top = surface - 1;
        // The shaft runs from the ceiling row up to surface+1. Walls stop at surface-1, so the top
        // two layers open into the air with only the centre cleared.
        for (int y = floorY + 8; y <= top + 2; y++) {
            // brick walls around the shaft
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if ((dx != 0 || dz != 0) && y <= top) {
                        set(level, sx + dx, y, sz + dz, brick(rnd));
                    }
                }
            }
            set(level, sx, y, sz, Blocks.f_50016_.m_49966_());
        }
        BlockState ladder = Blocks.f_50155_.m_49966_()
                .m_61124_(LadderBlock.f_54337_, Direction.SOUTH);
        // The ladder fills the column from the floor up to surface-1, facing south.
        for (int y = floorY; y <= top; y++) {
            set(level, sx, y, sz, ladder);
        }

        // ---- four Pillar Men -----------------------------------------------
        int[][] spots = {{2, 2}, {-2, 2}, {2, -2}, {-2, -2}};
        for (int i = 0; i < spots.length; i++) {
            int[] s = spots[i];
            PillarManEntity pm =
                    ModEntities.PILLAR_MAN.get()
                            .m_20615_(level.m_6018_());
            // The create call can return null, and that spot is then left empty.
            if (pm == null) continue;
            BlockPos pos = new BlockPos(cx + s[0], floorY, cz + s[1]);
            // Adding 0.5 centres the mob on its block, and each one gets a random yaw.
            pm.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    rnd.m_188501_() * 360f, 0f);
            // The mob is initialised as a structure spawn using the local difficulty at its spot.
            pm.m_6518_(level, level.m_6436_(pos),
                    MobSpawnType.STRUCTURE, null, null);
            // The loop index 0 to 3 gives each of the four a different variant number.
            pm.setVariant(i);
            pm.m_21530_(); // never despawn
            level.m_47205_(pm);
        }

        return true;
    }

    private static void set(WorldGenLevel level, int x, int y, int z,
            BlockState state) {
        // Flag 2 sends each placement to clients without triggering neighbour updates.
        level.m_7731_(new BlockPos(x, y, z), state, 2);
    }

    private static BlockState brick(RandomSource rnd) {
        // The odds are 70 percent for the first brick and 15 percent each for the other two. For
        // example, r = 0.8 gives the second.
        float r = rnd.m_188501_();
        if (r < 0.7f) return Blocks.f_50222_.m_49966_();
        if (r < 0.85f) return Blocks.f_50223_.m_49966_();
        return Blocks.f_50224_.m_49966_();
    }
}
