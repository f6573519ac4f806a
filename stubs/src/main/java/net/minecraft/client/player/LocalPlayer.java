// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** The client's own player; its input is handed on to Forge's MovementInputUpdateEvent each tick. */
public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input(); // input

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override public void m_5661_(Component msg, boolean actionBar) { net.minecraft.client.Minecraft.m_91087_().showMessage(msg, actionBar); }
    @Override public void m_213846_(Component msg) { m_5661_(msg, false); }
}
