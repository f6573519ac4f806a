// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** A player's game mode and block breaking. */
public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_; // player
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

    public GameType m_9290_() { return gameType; } // getGameModeForPlayer
    public boolean m_143473_(GameType t) { // changeGameModeForPlayer
        if (t == gameType) return false;
        gameType = t;
        f_9245_.m_150110_().f_35937_ = t == GameType.CREATIVE;
        f_9245_.m_150110_().f_35934_ = t == GameType.CREATIVE || t == GameType.SPECTATOR;
        f_9245_.m_150110_().f_35936_ = f_9245_.m_150110_().f_35934_;
        if (!f_9245_.m_150110_().f_35936_) f_9245_.m_150110_().f_35935_ = false;
        return true;
    }

    /** destroyBlock: Forge's BreakEvent may cancel it. */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = f_9245_.m_284548_();
        BlockState st = level.m_8055_(pos);
        if (st.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, st, f_9245_))) return false;
        // Drops depend only on the game mode here; the game also checks the held tool and whether
        // the block can be harvested.
        return level.m_46953_(pos, gameType != GameType.CREATIVE, f_9245_);
    }
}
