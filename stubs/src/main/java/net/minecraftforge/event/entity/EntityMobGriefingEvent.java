// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** Asks whether an entity may grief; the result ALLOW / DENY overrides the game rule. */
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) { super(entity); }
}
