// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item form of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        f_41373_.put(block, this);
    }

    public Block m_40614_() { return block; } // getBlock
    @Override public String m_5524_() { return block.m_7705_(); } // getDescriptionId
}
