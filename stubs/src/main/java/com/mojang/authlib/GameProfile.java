// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account identity: UUID and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }
    public String getName() { return name; }
}
