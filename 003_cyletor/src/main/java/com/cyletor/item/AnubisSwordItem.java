package com.cyletor.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

/** Espada de Anubis: dano alto, resistente ao fogo, epica e nao empilhavel. */
public class AnubisSwordItem extends SwordItem {
    /**
     * Tier and combat numbers are fixed here; the registry passes bare properties and the extra
     * settings are chained on here.
     */
    public AnubisSwordItem(Item.Properties props) {
        super(Tiers.NETHERITE, 5, -1.6f, props
                .m_41486_().m_41497_(Rarity.EPIC).m_41487_(1));
    }
}
