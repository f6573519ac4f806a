// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    final int stepX, stepY, stepZ;

    Direction(int x, int y, int z) {
        this.stepX = x;
        this.stepY = y;
        this.stepZ = z;
    }

    // fromYRot: the horizontal facing of a yaw in degrees (0 south, 90 west, 180 north, 270 east)
    public static Direction m_122364_(double yRot) {
        return switch (Mth.m_14107_(yRot / 90.0 + 0.5) & 3) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    // getClockWise (seen from above): north -> east -> south -> west
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    // getCounterClockWise
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public Axis m_122434_() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; } // getAxis

    public enum Axis { X, Y, Z }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        // getRandomDirection
        public Direction m_235690_(RandomSource random) {
            return faces[random.m_188503_(faces.length)];
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }
    }
}
