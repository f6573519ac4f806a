// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.scores.Scoreboard;

/** The client's copy of the level the local player is in: blocks are read from the server's level, entities are mirrored. */
public class ClientLevel extends Level {
    private final Level server;
    private final RegistryAccess registryAccess;
    private final Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(Level server, ResourceKey<Level> dimension, DimensionType type, RegistryAccess registryAccess) {
        super(new PrimaryLevelData(), dimension, type, true, (x, y, z) -> server.m_8055_(new net.minecraft.core.BlockPos(x, y, z)));
        this.server = server;
        this.registryAccess = registryAccess;
    }

    @Override public RegistryAccess m_9598_() { return registryAccess; }
    @Override public Scoreboard m_6188_() { return scoreboard; }
    @Override public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) { return server.m_8055_(pos); }
    @Override public List<AbstractClientPlayer> m_6907_() { // players
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }
    public void m_104746_(long time) { levelData.dayTime = time; } // setDayTime
    public void syncTime(long gameTime, long dayTime) { levelData.gameTime = gameTime; levelData.dayTime = dayTime; }
    public void syncWeather(boolean raining, boolean thundering) { levelData.setWeather(0, 0, raining, thundering); }
    /**
     * A prior entity with this id is just overwritten; Minecraft first removes it as discarded and
     * posts Forge's cancellable join event.
     */
    public void m_104627_(int id, Entity e) { e.m_20234_(id); e.m_284535_(this); entities.put(id, e); } // putNonPlayerEntity
    public void m_104739_(int id, Entity.RemovalReason why) { Entity e = m_6815_(id); if (e != null) e.m_142687_(why); } // removeEntity

    /** tick: the client's clock and its entities. */
    public void m_104804_() {
        levelData.gameTime++;
        if (!m_6042_().m_63967_()) levelData.dayTime++;
        tickEntities();
    }
    /**
     * Empty here; Minecraft spawns ambient block particles nearby.
     */
    public void m_104784_(int x, int y, int z) {} // animateTick
    @Override public void m_7106_(net.minecraft.core.particles.ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { // addParticle
        // Minecraft instead passes this through the level renderer, which may drop it by distance
        // or particle setting.
        net.minecraft.client.Minecraft.m_91087_().f_91061_.m_107370_(p, x, y, z, dx, dy, dz);
    }
    @Override public void m_7107_(net.minecraft.core.particles.ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { // addAlwaysVisibleParticle
        m_7106_(p, x, y, z, dx, dy, dz);
    }
}
