// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** The game server: its levels, players, commands and the tasks queued for later ticks. */
public class MinecraftServer implements Executor {
    /** How entity state reaches a player's client. */
    public interface EntitySync {
        void startTracking(ServerPlayer p, Entity e);
        void stopTracking(ServerPlayer p, int entityId);
        void update(ServerPlayer p, ServerLevel level);
    }

    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Scoreboard scoreboard = new Scoreboard();
    private final List<TickTask> tasks = Collections.synchronizedList(new ArrayList<>());
    private final Thread thread = Thread.currentThread();
    private final Set<String> operators = new HashSet<>();
    private EntitySync entitySync = new EntitySync() {
        public void startTracking(ServerPlayer p, Entity e) {}
        public void stopTracking(ServerPlayer p, int id) {}
        public void update(ServerPlayer p, ServerLevel level) {}
    };
    private int tickCount;
    /**
     * PvP is fixed at true in this stub, while Minecraft's server can change it and a dedicated
     * server reads it from its settings.
     */
    private boolean running = true, pvp = true;

    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }
    public void setEntitySync(EntitySync sync) { entitySync = sync; }
    public EntitySync entitySync() { return entitySync; }
    public void op(String name) { operators.add(name); }
    /**
     * Every named operator gets level 4 here and everyone else gets 0, while Minecraft takes each
     * operator's level from its ops list.
     */
    public int getProfilePermissions(GameProfile profile) { return operators.contains(profile.getName()) ? 4 : 0; }

    public PlayerList m_6846_() { return playerList; } // getPlayerList
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); } // getLevel
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); } // overworld
    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); } // getAllLevels
    public int m_129921_() { return tickCount; } // getTickCount
    public Commands m_129892_() { return commands; } // getCommands
    public RegistryAccess m_206579_() { return registryAccess; } // registryAccess
    public Scoreboard m_129896_() { return scoreboard; } // getScoreboard
    public boolean m_129799_() { return pvp; } // isPvpAllowed
    public boolean m_130010_() { return running; } // isRunning

    /** execute: runs now on the server thread; from another thread it waits for the next tick. */
    @Override public void execute(Runnable r) {
        if (Thread.currentThread() == thread) r.run();
        else m_6937_(new TickTask(tickCount, r));
    }
    /** tell: a task for the tick it names. */
    public void m_6937_(TickTask task) { tasks.add(task); }

    /** One server tick: Forge's ServerTickEvent around the levels, then the due tasks. */
    public void m_5705_(BooleanSupplier haveTime) { // tickServer
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        for (ServerLevel level : m_129785_()) level.m_8793_(haveTime);
        playerList.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
        // Queued tasks run at the end of the tick once their tick is not after the count, while
        // Minecraft runs them from its event loop between ticks.
        for (TickTask t : new ArrayList<>(tasks)) {
            if (t.m_136254_() <= tickCount) { tasks.remove(t); t.run(); }
        }
    }

    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : new ArrayList<>(playerList.m_11314_())) playerList.remove(p);
        running = false;
    }
}
