/*
 * Defines a coin projectile with two phases. In flight it runs the inherited projectile update and
 * explodes only on a living entity other than its thrower. Once a block hit sets landed, it is
 * pinned in place and acts as a proximity mine. In that phase it counts its own updates in lying
 * and checks a small box around itself on each server update. It explodes on the first matching
 * entity or discards itself after ARMED_LIFE updates, and every detonation goes through explode,
 * which blasts once and removes the coin.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.stand.KillerQueenLogic;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A Killer Queen bomb coin. Thrown like a coin, it explodes on any living entity it
 * strikes in flight; otherwise it comes to rest where it lands and waits there as a
 * live bomb for up to 30 seconds, detonating as soon as a living entity other than
 * its thrower comes close.
 */
public class CoinBombEntity extends ThrowableItemProjectile {
    /** How long a landed, armed coin lies before it vanishes on its own (30 s at 20 ticks a second). */
    private static final int ARMED_LIFE = 600;

    /**
     * Set only by a block hit. It switches the update onto the stationary path, and m_7139_ then
     * returns 0.
     */
    private boolean landed;
    /**
     * Counts server updates since landing, and the coin is discarded on the 601st.
     */
    private int lying;

    public CoinBombEntity(EntityType<? extends CoinBombEntity> type, Level level) { super(type, level); }

    public CoinBombEntity(Level level, Player thrower) {
        super(ModEntities.COIN_BOMB.get(), thrower, level);
    }

    @Override
    protected Item m_7881_() { return ModItems.KQ_COIN.get(); }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Non-living entities and the thrower are ignored here, so such a hit neither explodes nor
        // removes the coin.
        if (result.m_82443_() != m_19749_() && result.m_82443_() instanceof LivingEntity le) explode(le);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        landed = true;
        Vec3 hit = result.m_82450_();
        // Sit it at the hit point (lifted a hair off the top of a floor block)
        // and hold it perfectly still so it never drifts.
        m_6034_(hit.f_82479_, hit.f_82480_ + (result.m_82434_() == Direction.UP ? 0.03 : 0), hit.f_82481_);
        m_20256_(Vec3.f_82478_);
        m_20242_(true);
    }

    @Override
    public void m_8119_() {
        if (landed) { // a landed coin stays exactly where it lay
            m_20256_(Vec3.f_82478_);
            if (!m_9236_().f_46443_) {
                if (++lying > ARMED_LIFE) { m_146870_(); return; } // unclaimed and spent: it simply vanishes
                // The hitbox is widened by 0.6 on each side horizontally and 0.4 vertically. Only
                // the first entity that passes the filter is used.
                for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                        m_20191_().m_82377_(0.6, 0.4, 0.6),
                        e -> e.m_6084_() && e != m_19749_() && !e.m_5833_())) {
                    explode(e);
                    return; // one trigger is all it takes
                }
            }
            m_6075_(); // only the base entity tick, no projectile movement
            return;
        }
        super.m_8119_();
    }

    /** Sets it off. */
    private void explode(LivingEntity direct) {
        // Any path that reaches this on the client, or after the coin is already gone, does
        // nothing.
        if (m_9236_().f_46443_ || m_213877_()) return;
        ServerPlayer owner = m_19749_() instanceof ServerPlayer sp ? sp : null;
        KillerQueenLogic.blast(owner, (ServerLevel) m_9236_(),
                m_20182_().m_82520_(0, 0.3, 0), 14.0F, 2.8,
                direct, false);
        m_146870_();
    }

    @Override
    protected float m_7139_() { return landed ? 0.0f : 0.05f; }
}
