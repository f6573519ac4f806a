// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    protected InputEvent() {}

    /**
     * Posted when the attack (button 0), use (1) or pick-block (2) key mapping fires; cancelling stops the
     * action, and setSwingHand(false) also stops the hand swing.
     */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) { this.button = button; }

        public boolean isAttack() { return button == 0; }

        public void setSwingHand(boolean value) { handSwing = value; }

        public boolean shouldSwingHand() { return handSwing; }
    }
}
