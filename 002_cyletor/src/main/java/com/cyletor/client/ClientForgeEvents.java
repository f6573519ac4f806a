package com.cyletor.client;

import com.cyletor.network.AbilityPacket;
import com.cyletor.network.ControlInputPacket;
import com.cyletor.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side FORGE bus glue. Sends ability key presses to the server and, while
 * a body is being controlled, re-sends the player's movement keys as a
 * {@link ControlInputPacket}, suppresses world interaction, queues attacks into
 * that packet's attack flag, and keeps the camera attached to the controlled body.
 */
@Mod.EventBusSubscriber(modid = "cyletor", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientForgeEvents {

    private ClientForgeEvents() {}

    /** Set by {@link #onInteraction} when an attack is made this tick. */
    private static boolean attackQueued = false;

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!ClientData.controlling) return;
        // The flag stays set until the end phase of the client tick sends or clears it.
        if (event.isAttack()) attackQueued = true;
        // Suppress vanilla interaction while controlling another body.
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        if (e.phase == TickEvent.Phase.START) {
            // While the Hamon key shares its key with this vanilla binding, swallow
            // the vanilla binding's clicks so only Hamon reacts.
            if (ClientData.hamon && mc.f_91066_.f_92094_.getKey().equals(ClientModEvents.KEY_HAMON.getKey())) {
                while (mc.f_91066_.f_92094_.m_90859_()) {}
            }
            // Hamon is handled at tick start; the rest at tick end.
            while (ClientModEvents.KEY_HAMON.m_90859_()) {
                // Clicks are drained even with a screen open, so they are dropped rather than
                // fired after it closes.
                if (mc.f_91080_ == null) ModNetwork.CHANNEL.sendToServer(new AbilityPacket(6));
            }
            return;
        }

        // Keep the camera on the controlled body (resolved across ticks).
        ClientHooks.tick();

        if (ClientData.controlling) {
            if (mc.f_91080_ == null) {
                // Each axis is -1, 0 or 1. Holding both opposite keys gives 0.
                float strafe = (mc.f_91066_.f_92086_.m_90857_() ? 1f : 0f) - (mc.f_91066_.f_92088_.m_90857_() ? 1f : 0f);
                float forward = (mc.f_91066_.f_92085_.m_90857_() ? 1f : 0f) - (mc.f_91066_.f_92087_.m_90857_() ? 1f : 0f);
                // Sent on every end tick while controlling, including all-zero input once keys are
                // released.
                ModNetwork.CHANNEL.sendToServer(new ControlInputPacket(
                        forward, strafe, mc.f_91066_.f_92089_.m_90857_(), attackQueued));
            }
            // Cleared whether or not a packet went out, so a queued attack never reaches a later
            // packet.
            attackQueued = false;
        } else {
            // Also cleared once control has ended, so a flag set just before can't carry into the
            // next controlled session.
            attackQueued = false;
        }

        // Stand abilities fire while not in a screen. Slots 0..2 map directly,
        // the fourth key sends slot 5.
        for (int i = 0; i < ClientModEvents.ABILITY_KEYS.length; i++) {
            while (ClientModEvents.ABILITY_KEYS[i].m_90859_()) {
                if (mc.f_91080_ == null) {
                    // Slots 3, 4 and 6 belong to summon, shoot and Hamon, so the fourth key uses
                    // 5.
                    int slot = (i < 3) ? i : 5;
                    ModNetwork.CHANNEL.sendToServer(new AbilityPacket(slot));
                }
            }
        }
        while (ClientModEvents.KEY_SUMMON.m_90859_()) {
            if (mc.f_91080_ == null) ModNetwork.CHANNEL.sendToServer(new AbilityPacket(3));
        }
        while (ClientModEvents.KEY_SHOOT.m_90859_()) {
            if (mc.f_91080_ == null) ModNetwork.CHANNEL.sendToServer(new AbilityPacket(4));
        }
    }
}
