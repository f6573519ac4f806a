// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player with no client: messages to it go nowhere. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) { super(level.m_7654_(), level, profile); }

    @Override public void m_213846_(Component msg) {}
    @Override public void m_5661_(Component msg, boolean actionBar) {}
}
