/*
 * Tracks players whose King Crimson ult is active and answers whether other entities fall within
 * RADIUS of one. The server side keeps ServerPlayer objects, maintained by `begin`, `end` and
 * `prune`. The client side keeps entity ids, rebuilt from ClientStandCache by `refreshClient`.
 * Each side has a volatile flag so queries can return early without touching its list. Queries
 * choose the side from the level's f_46443_ flag, and players are never reported as frozen.
 */
package com.cyletor.stand;

import com.cyletor.client.ClientStandCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Zones around King Crimson users during their ult. The server tracks the erasing
 * players; the client keeps the entity ids of erasers from the stand cache.
 */
public final class EraseZones {
  /** Radius of the zone around each eraser. */
  public static final double RADIUS = 48.0;

  // ─── server ──────────────────
  private static final List<ServerPlayer> SERVER = new ArrayList<>();
  /**
   * Mirrors whether SERVER is non-empty; every mutator rewrites it.
   */
  public static volatile boolean anyServer;

  public static void begin(ServerPlayer p) {
    // Removing by UUID first keeps one entry per player and replaces any older player object.
    SERVER.removeIf(s -> s.m_20148_().equals(p.m_20148_()));
    SERVER.add(p);
    anyServer = true;
  }

  public static void end(ServerPlayer p) {
    // Also drops entries that fail `m_213877_`, whoever they belong to.
    SERVER.removeIf(s -> s.m_20148_().equals(p.m_20148_()) || s.m_213877_());
    anyServer = !SERVER.isEmpty();
  }

  /** Drop erasers that are gone, dead, or no longer in a King Crimson ult. */
  public static void prune() {
    if (!anyServer) return;
    // Drops erasers that fail the presence checks, are no longer King Crimson, or have no ult
    // ticks left.
    SERVER.removeIf(s -> s.m_213877_() || !s.m_6084_() || s.m_9232_()
        || StandCapability.get(s).type != StandType.KING_CRIMSON || StandCapability.get(s).ultTicks <= 0);
    anyServer = !SERVER.isEmpty();
  }

  public static void clearServer() { SERVER.clear(); anyServer = false; }

  // ─── client ──────────────────
  private static final List<Integer> CLIENT = new ArrayList<>();
  public static volatile boolean anyClient;

  public static void refreshClient() {
    // Rebuilt from scratch each call, so ids of ended ults disappear.
    CLIENT.clear();
    for (var e : ClientStandCache.all().int2ObjectEntrySet()) {
      StandData d = e.getValue();
      if (d.type == StandType.KING_CRIMSON && d.ultTicks > 0) CLIENT.add(e.getIntKey());
    }
    anyClient = !CLIENT.isEmpty();
  }

  /** True once a King Crimson ult has run at least as long as cutscene section 3. */
  public static boolean hidden(StandData d) {
    // Elapsed time is taken as 335 minus the remaining ticks: at ultTicks 300, 35 ticks have
    // elapsed, and the entity is hidden once LENGTH[3] is 35 or less.
    return d != null && d.type == StandType.KING_CRIMSON && d.ultTicks > 0
        && (335 - d.ultTicks) >= Cutscenes.LENGTH[Cutscenes.KING_CRIMSON];
  }

  public static void clearClient() { CLIENT.clear(); anyClient = false; }

  // ─── queries ─────────────────

  /** Is this entity an active eraser. */
  public static boolean isEraser(Entity e) {
    if (e.m_9236_().f_46443_) return anyClient && CLIENT.contains(e.m_19879_());
    if (!anyServer) return false;
    // Matches by object identity, not by UUID.
    for (ServerPlayer s : SERVER) if (s == e) return true;
    return false;
  }

  /** Is this non-player entity within RADIUS of an eraser other than itself. */
  public static boolean frozen(Entity e) {
    Level l = e.m_9236_();
    if (l.f_46443_) {
      if (!anyClient || e instanceof Player) return false;
      for (int id : CLIENT) {
        Entity u = l.m_6815_(id);
        // Squared distance is compared against 48 × 48 = 2304. Client ids are resolved in the
        // entity's own level.
        if (u != null && u != e && u.m_20280_(e) < RADIUS * RADIUS) return true;
      }
      return false;
    }
    if (!anyServer || e instanceof Player) return false;
    for (ServerPlayer s : SERVER)
      if (s != e && s.m_9236_() == l && s.m_20280_(e) < RADIUS * RADIUS) return true;
    return false;
  }

  /** Server-only: is this entity within RADIUS of an eraser other than itself. */
  public static boolean inside(Entity e) {
    if (e.m_9236_().f_46443_ || !anyServer) return false;
    for (ServerPlayer s : SERVER)
      if (s != e && s.m_9236_() == e.m_9236_() && s.m_20280_(e) < RADIUS * RADIUS) return true;
    return false;
  }

  /**
   * Static utility; never instantiated.
   */
  private EraseZones() {}
}
