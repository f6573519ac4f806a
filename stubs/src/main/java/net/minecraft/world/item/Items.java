// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.item;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla items the mods use, plus the item form (BlockItem, same id) of every block in Blocks that
 * has one, registered under minecraft:<id> in ForgeRegistries.ITEMS.
 */
public class Items {
    public static final Item f_41852_ = registerBlockItems(); // AIR
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties())); // DIAMOND
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties())); // IRON_INGOT
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties())); // GOLD_INGOT
    public static final Item f_42518_ = register("slime_ball", new Item(new Item.Properties())); // SLIME_BALL
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties())); // EMERALD
    public static final Item f_42695_ = register("prismarine_shard", new Item(new Item.Properties())); // PRISMARINE_SHARD
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties())); // IRON_NUGGET
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties())); // BONE
    public static final Item f_42404_ = register("wheat_seeds", new Item(new Item.Properties())); // WHEAT_SEEDS

    /** Registers air first, then the block items; returns air. */
    private static Item registerBlockItems() {
        Item air = register("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));
        Set<Block> noItem = Set.of(Blocks.f_50016_, Blocks.f_49990_, Blocks.f_49991_, Blocks.f_50082_, Blocks.f_50083_);
        for (Block b : Blocks.all()) {
            if (!noItem.contains(b)) register(ForgeRegistries.BLOCKS.getKey(b).m_135815_(), new BlockItem(b, new Item.Properties()));
        }
        return air;
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
