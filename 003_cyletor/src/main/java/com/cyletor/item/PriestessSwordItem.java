/*
 * A Netherite-tier sword with 4 and -2.0f that sends fifteen particles at the struck target on
 * each m_7579_ call, then defers to the superclass.
 */
package com.cyletor.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

/** Espada da Priestess. */
public class PriestessSwordItem extends SwordItem {
    public PriestessSwordItem(Item.Properties props) {
        super(Tiers.NETHERITE, 4, -2.0f, props);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Pequena explosao de particulas no alvo atingido.
        if (target.m_9236_() instanceof ServerLevel sl) {
            // Origin is half the m_20206_ value above the target's base, and it is skipped on
            // non-server levels.
            sl.m_8767_(ParticleTypes.f_123808_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 15, 0.3, 0.4, 0.3, 0.3);
        }
        // The superclass result is kept, so the particles add to the default hit handling.
        return super.m_7579_(stack, target, attacker);
    }
}
