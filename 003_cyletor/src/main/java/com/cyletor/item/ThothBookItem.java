package com.cyletor.item;

import net.minecraft.world.item.Item;

/** Thoth's book, granted while Thoth is summoned and removed on unsummon (StandManager). */
public class ThothBookItem extends Item {

    public ThothBookItem(Properties props) {
        super(props);
    }
}
