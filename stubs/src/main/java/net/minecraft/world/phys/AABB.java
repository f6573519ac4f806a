// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.phys;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

public class AABB {
    private static final double EPSILON = 1.0E-7;
    public final double f_82288_; // minX
    public final double f_82289_; // minY
    public final double f_82290_; // minZ
    public final double f_82291_; // maxX
    public final double f_82292_; // maxY
    public final double f_82293_; // maxZ

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    // expandTowards
    public AABB m_82369_(Vec3 v) {
        double x0 = f_82288_, y0 = f_82289_, z0 = f_82290_, x1 = f_82291_, y1 = f_82292_, z1 = f_82293_;
        if (v.f_82479_ < 0.0) x0 += v.f_82479_; else if (v.f_82479_ > 0.0) x1 += v.f_82479_;
        if (v.f_82480_ < 0.0) y0 += v.f_82480_; else if (v.f_82480_ > 0.0) y1 += v.f_82480_;
        if (v.f_82481_ < 0.0) z0 += v.f_82481_; else if (v.f_82481_ > 0.0) z1 += v.f_82481_;
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    // inflate
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    // inflate
    public AABB m_82400_(double d) {
        return m_82377_(d, d, d);
    }

    // move
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    // move
    public AABB m_82383_(Vec3 v) {
        return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    // intersects
    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    // getCenter
    public Vec3 m_82399_() {
        return new Vec3(Mth.m_14139_(0.5, f_82288_, f_82291_), Mth.m_14139_(0.5, f_82289_, f_82292_),
                Mth.m_14139_(0.5, f_82290_, f_82293_));
    }

    // clip: the point where the segment from -> to enters this box
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] t = {1.0};
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        Direction d = face(this, from, t, null, dx, dy, dz);
        return d == null ? Optional.empty() : Optional.of(from.m_82520_(t[0] * dx, t[0] * dy, t[0] * dz));
    }

    // clip: the nearest hit of the segment on the given boxes (relative to pos), as a block hit
    @Nullable
    public static BlockHitResult m_82342_(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] t = {1.0};
        Direction d = null;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        for (AABB b : boxes) d = face(b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), from, t, d, dx, dy, dz);
        return d == null ? null : new BlockHitResult(from.m_82520_(t[0] * dx, t[0] * dy, t[0] * dz), d, pos, false);
    }

    @Nullable
    private static Direction face(AABB b, Vec3 s, double[] t, @Nullable Direction d, double dx, double dy, double dz) {
        if (dx > EPSILON) d = plane(t, d, dx, dy, dz, b.f_82288_, b.f_82289_, b.f_82292_, b.f_82290_, b.f_82293_, Direction.WEST, s.f_82479_, s.f_82480_, s.f_82481_);
        else if (dx < -EPSILON) d = plane(t, d, dx, dy, dz, b.f_82291_, b.f_82289_, b.f_82292_, b.f_82290_, b.f_82293_, Direction.EAST, s.f_82479_, s.f_82480_, s.f_82481_);
        if (dy > EPSILON) d = plane(t, d, dy, dz, dx, b.f_82289_, b.f_82290_, b.f_82293_, b.f_82288_, b.f_82291_, Direction.DOWN, s.f_82480_, s.f_82481_, s.f_82479_);
        else if (dy < -EPSILON) d = plane(t, d, dy, dz, dx, b.f_82292_, b.f_82290_, b.f_82293_, b.f_82288_, b.f_82291_, Direction.UP, s.f_82480_, s.f_82481_, s.f_82479_);
        if (dz > EPSILON) d = plane(t, d, dz, dx, dy, b.f_82290_, b.f_82288_, b.f_82291_, b.f_82289_, b.f_82292_, Direction.NORTH, s.f_82481_, s.f_82479_, s.f_82480_);
        else if (dz < -EPSILON) d = plane(t, d, dz, dx, dy, b.f_82293_, b.f_82288_, b.f_82291_, b.f_82289_, b.f_82292_, Direction.SOUTH, s.f_82481_, s.f_82479_, s.f_82480_);
        return d;
    }

    @Nullable
    private static Direction plane(double[] t, @Nullable Direction d, double da, double db, double dc, double a, double minB,
                                   double maxB, double minC, double maxC, Direction side, double sa, double sb, double sc) {
        double k = (a - sa) / da, b = sb + k * db, c = sc + k * dc;
        if (0.0 < k && k < t[0] && minB - EPSILON < b && b < maxB + EPSILON && minC - EPSILON < c && c < maxC + EPSILON) {
            t[0] = k;
            return side;
        }
        return d;
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
