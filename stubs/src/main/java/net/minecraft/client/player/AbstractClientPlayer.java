// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A player as a client sees it (the local one or another). */
public abstract class AbstractClientPlayer extends Player {
    public GameType gameType = GameType.SURVIVAL;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, net.minecraft.core.BlockPos.f_121853_, 0, profile); }

    public ResourceLocation m_108560_() { return DefaultPlayerSkin.m_118627_(m_20148_()); } // getSkinTextureLocation
    public String m_108564_() { return DefaultPlayerSkin.m_118629_(m_20148_()); } // getModelName
    @Override public boolean m_7500_() { return gameType == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameType == GameType.SPECTATOR; }
}
