/*
 * A Stand entity subclass that adds no behaviour of its own and hands its type and level to
 * StandEntity.
 */
package com.cyletor.stand;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The Beetle's Stand entity. */
public class BeetleStandEntity extends StandEntity {
    public BeetleStandEntity(EntityType<? extends StandEntity> type, Level level) {
        super(type, level);
    }
}
