// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.eventbus.api.Event;

public class ForgeEventFactory {
    /** Whether entity may grief: the event's result when ALLOW / DENY, else the mobGriefing game rule (true here). */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        if (entity == null) return true;
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        Event.Result result = event.getResult();
        return result == Event.Result.DEFAULT || result == Event.Result.ALLOW;
    }

    private ForgeEventFactory() {}
}
