// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.serialization;

/** A data codec; the stand-in only needs its identity (world-gen configs are built in code). */
public interface Codec<A> {
    static <A> Codec<A> unit(A value) { return new Codec<>() {}; }
}
