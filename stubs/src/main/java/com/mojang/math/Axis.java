// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = f -> new Quaternionf().rotationX(f); // XP
    Axis f_252436_ = f -> new Quaternionf().rotationY(f); // YP
    Axis f_252403_ = f -> new Quaternionf().rotationZ(f); // ZP

    // of(axis)
    static Axis m_253057_(Vector3f axis) {
        return f -> new Quaternionf().rotationAxis(f, axis);
    }

    // rotation, radians
    Quaternionf m_252961_(float rad);

    // rotationDegrees
    default Quaternionf m_252977_(float deg) {
        return m_252961_(deg * ((float) Math.PI / 180F));
    }
}
