package com.cyletor.item;

import net.minecraft.world.item.Item;

/** Emperor's gun, handed to the stand user on summon and taken back on unsummon (StandManager). */
public class EmperorGunItem extends Item {

    public EmperorGunItem(Properties props) {
        super(props);
    }
}
