// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0); // ZERO
    private static final int XZ_BITS = 26, Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    // containing(x, y, z): the block holding the point
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    // containing(Position)
    public static BlockPos m_274446_(Vec3 v) {
        return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    // asLong(x, y, z): x in the top 26 bits, z in the next 26, y in the low 12
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & (1L << XZ_BITS) - 1) << (XZ_BITS + Y_BITS) | ((long) y & (1L << Y_BITS) - 1)
                | ((long) z & (1L << XZ_BITS) - 1) << Y_BITS;
    }

    // betweenClosed: every position of the box spanned by a and b, x fastest, then y, then z
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), y0 = Math.min(a.m_123342_(), b.m_123342_());
        int z0 = Math.min(a.m_123343_(), b.m_123343_());
        int w = Math.max(a.m_123341_(), b.m_123341_()) - x0 + 1, h = Math.max(a.m_123342_(), b.m_123342_()) - y0 + 1;
        int total = w * h * (Math.max(a.m_123343_(), b.m_123343_()) - z0 + 1);
        return () -> new Iterator<>() {
            private int i;

            @Override
            public boolean hasNext() {
                return i < total;
            }

            @Override
            public BlockPos next() {
                if (i >= total) throw new NoSuchElementException();
                int k = i++;
                return new BlockPos(x0 + k % w, y0 + k / w % h, z0 + k / (w * h));
            }
        };
    }

    // offset
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    // above
    public BlockPos m_7494_() {
        return m_5484_(Direction.UP, 1);
    }

    // above(n)
    public BlockPos m_6630_(int n) {
        return m_5484_(Direction.UP, n);
    }

    // below
    public BlockPos m_7495_() {
        return m_5484_(Direction.DOWN, 1);
    }

    // below(n)
    public BlockPos m_6625_(int n) {
        return m_5484_(Direction.DOWN, n);
    }

    // relative
    public BlockPos m_121945_(Direction d) {
        return m_5484_(d, 1);
    }

    // relative(direction, n)
    public BlockPos m_5484_(Direction d, int n) {
        return n == 0 ? this : m_7918_(d.stepX * n, d.stepY * n, d.stepZ * n);
    }

    // immutable
    public BlockPos m_7949_() {
        return this;
    }
}
