// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Posted when the FOV modifier (speed, bow pull...) of the local player is computed; listeners may change it. */
public class ComputeFovModifierEvent extends Event {
    private final Player player;
    private float newFovModifier;

    public ComputeFovModifierEvent(Player player, float fovModifier) {
        this.player = player;
        this.newFovModifier = fovModifier;
    }

    public Player getPlayer() { return player; }

    public float getNewFovModifier() { return newFovModifier; }

    public void setNewFovModifier(float newFovModifier) { this.newFovModifier = newFovModifier; }
}
