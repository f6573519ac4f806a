// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The fluid in a block: its kind, amount (1..8, 8 = full) and whether it is falling. Shared instances. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid m_76152_() { return type; } // getType
    public boolean m_76178_() { return type == Fluids.f_76191_; } // isEmpty
    public boolean m_76170_() { return type.isSource(); } // isSource
    public int m_76186_() { return amount; } // getAmount
    public float m_76182_() { return amount / 9.0F; } // getOwnHeight
    public boolean m_205070_(TagKey<Fluid> tag) { return type.m_205067_(tag); } // is(TagKey)
    public BlockState m_76188_() { return type.legacy(this); } // createLegacyBlock
    boolean falling() { return falling; }

    /** Fluid ticks (spreading) are not simulated by the stand-in. */
    public void m_76163_(Level level, BlockPos pos) {} // tick

    // getFlow: the horizontal push from differences in fluid height to the neighbours, as vanilla computes it
    public Vec3 m_76179_(BlockGetter level, BlockPos pos) {
        if (m_76178_()) return Vec3.f_82478_;
        double dx = 0, dz = 0;
        float own = m_76182_();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.m_121945_(d);
            FluidState fs = level.m_8055_(n).m_60819_();
            if (!fs.m_76178_() && !fs.type.m_6212_(type)) continue;
            float h = fs.m_76182_();
            float diff = 0;
            if (h == 0) {
                FluidState below = level.m_8055_(n.m_7495_()).m_60819_();
                if ((below.m_76178_() || below.type.m_6212_(type)) && below.m_76182_() > 0) diff = own - (below.m_76182_() - 0.8888889F);
            } else {
                diff = own - h;
            }
            dx += (n.m_123341_() - pos.m_123341_()) * diff;
            dz += (n.m_123343_() - pos.m_123343_()) * diff;
        }
        Vec3 v = new Vec3(dx, 0, dz);
        return v.m_82556_() < 1.0E-7 ? Vec3.f_82478_ : v.m_82541_();
    }

    @Override public String toString() { return type + (m_76178_() ? "" : "[amount=" + amount + (falling ? ",falling" : "") + "]"); }
}
