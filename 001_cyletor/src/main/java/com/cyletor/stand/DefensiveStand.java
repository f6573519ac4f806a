package com.cyletor.stand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/** A Stand that can intercept damage dealt to its user. */
public interface DefensiveStand {
  /** @return true if the damage was intercepted. */
  boolean intercept(ServerPlayer player, StandData st, DamageSource src, float amount);
}
