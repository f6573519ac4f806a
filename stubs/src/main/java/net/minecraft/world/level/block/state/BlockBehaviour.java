// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** What every block has: its settings and the per-state behaviour BlockState hands on to. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {} // randomTick
    public boolean m_6724_(BlockState state) { return properties.isRandomlyTicking; } // isRandomlyTicking
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); } // getFluidState
    public float m_7325_() { return properties.explosionResistance; } // getExplosionResistance

    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos); // test
    }

    /**
     * Holds only part of vanilla's settings; sound, map colour, light level, friction and the like
     * are absent here.
     */
    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isRandomlyTicking;
        boolean replaceable;
        boolean isAir;
        boolean liquid;
        Boolean forceSolid;
        /**
         * Vanilla's default asks whether the collision shape is a full block at the position; this
         * one uses flags alone, so a partial block that is solid, has collision and occludes
         * conducts here but not in vanilla.
         */
        StatePredicate isRedstoneConductor = (s, l, p) -> s.m_280296_() && s.m_60734_().properties.hasCollision
                && s.m_60734_().properties.canOcclude;

        public static Properties m_284310_() { return new Properties(); } // of

        public Properties m_60913_(float destroyTime, float explosionResistance) { // strength
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); } // strength
        public Properties m_60966_() { return m_60978_(0.0F); } // instabreak
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; } // noCollission
        public Properties m_60955_() { canOcclude = false; return this; } // noOcclusion
        public Properties m_60977_() { isRandomlyTicking = true; return this; } // randomTicks
        public Properties m_280170_() { replaceable = true; return this; } // replaceable
        public Properties m_280606_() { forceSolid = true; return this; } // forceSolidOn
        public Properties m_280574_() { forceSolid = false; return this; } // forceSolidOff
        public Properties m_278788_() { liquid = true; return this; } // liquid
        public Properties m_284181_() { isAir = true; return this; } // air
        public Properties m_60924_(StatePredicate predicate) { isRedstoneConductor = predicate; return this; } // isRedstoneConductor

        /** 1.20 "solid": forced either way, else a block with a collision box that is neither air nor liquid. */
        boolean isSolid() { return forceSolid != null ? forceSolid : hasCollision && !isAir && !liquid; }
    }
}
