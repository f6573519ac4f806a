// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mods use, with vanilla strength values, registered under minecraft:<id> in ForgeRegistries.BLOCKS. */
public class Blocks {
    private static final List<Block> ALL = new ArrayList<>();

    public static final Block f_50016_ = register("air", new AirBlock(Properties.m_284310_().m_60910_().m_280170_().m_284181_()));
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    /**
     * A plain Block here, so it never spreads or decays to dirt as vanilla grass blocks do.
     */
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_60913_(0.6F, 0.6F)));
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    public static final Block f_50599_ = register("podzol", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    public static final Block f_50652_ = register("cobblestone", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50705_ = register("oak_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    public static final Block f_50741_ = register("spruce_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Properties.m_284310_().m_60910_().m_60978_(100.0F).m_280170_().m_278788_()));
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, Properties.m_284310_().m_60910_().m_60977_().m_60978_(100.0F).m_280170_().m_278788_()));
    /**
     * Sand and the gravel below are plain Blocks here, so neither falls as in vanilla.
     */
    public static final Block f_49992_ = register("sand", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    public static final Block f_49994_ = register("gravel", new Block(Properties.m_284310_().m_60913_(0.6F, 0.6F)));
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50000_ = register("spruce_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50001_ = register("birch_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50002_ = register("jungle_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50003_ = register("acacia_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50004_ = register("dark_oak_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_220832_ = register("mangrove_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_271170_ = register("cherry_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50010_ = register("stripped_oak_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50005_ = register("stripped_spruce_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50006_ = register("stripped_birch_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50007_ = register("stripped_jungle_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50008_ = register("stripped_acacia_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50009_ = register("stripped_dark_oak_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_220835_ = register("stripped_mangrove_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_271326_ = register("stripped_cherry_log", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50011_ = register("oak_wood", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50012_ = register("spruce_wood", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50013_ = register("birch_wood", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50044_ = register("stripped_oak_wood", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50045_ = register("stripped_spruce_wood", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    public static final Block f_50046_ = register("stripped_birch_wood", new RotatedPillarBlock(Properties.m_284310_().m_60913_(2.0F, 2.0F)));
    /**
     * A plain Block, so it does not slow entities inside it as vanilla cobweb does.
     */
    public static final Block f_50033_ = register("cobweb", new Block(Properties.m_284310_().m_60910_().m_60978_(4.0F)));
    public static final Block f_50034_ = register("grass", new Block(Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50035_ = register("fern", new Block(Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50036_ = register("dead_bush", new Block(Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50058_ = register("glass", new Block(Properties.m_284310_().m_60913_(0.3F, 0.3F).m_60955_().m_60924_((s, l, p) -> false)));
    public static final Block f_50062_ = register("sandstone", new Block(Properties.m_284310_().m_60913_(0.8F, 0.8F)));
    public static final Block f_50074_ = register("gold_block", new Block(Properties.m_284310_().m_60913_(3.0F, 6.0F)));
    public static final Block f_50076_ = register("bricks", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    /**
     * Both torches are plain Blocks: no light, no need for support, and the wall torch has no
     * facing, unlike vanilla.
     */
    public static final Block f_50081_ = register("torch", new Block(Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block f_50082_ = register("wall_torch", new Block(Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block f_50083_ = register("fire", new FireBlock(Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5F).m_60955_().m_280574_()));
    /**
     * A plain Block with random ticks but no farmland logic, so it neither hydrates nor turns back
     * to dirt as in vanilla.
     */
    public static final Block f_50093_ = register("farmland", new Block(Properties.m_284310_().m_60913_(0.6F, 0.6F).m_60977_()));
    /**
     * A plain Block, so it has none of the layers vanilla snow stacks.
     */
    public static final Block f_50125_ = register("snow", new Block(Properties.m_284310_().m_60978_(0.1F).m_280170_().m_280574_()));
    public static final Block f_50126_ = register("ice", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F).m_60955_().m_60924_((s, l, p) -> false)));
    public static final Block f_50137_ = register("basalt", new RotatedPillarBlock(Properties.m_284310_().m_60913_(1.25F, 4.2F)));
    public static final Block f_50138_ = register("polished_basalt", new RotatedPillarBlock(Properties.m_284310_().m_60913_(1.25F, 4.2F)));
    public static final Block f_50155_ = register("ladder", new LadderBlock(Properties.m_284310_().m_60978_(0.4F).m_60955_().m_280574_()));
    /**
     * Like the two slabs below, a plain Block without the facing, half or type properties vanilla
     * stairs and slabs carry.
     */
    public static final Block f_50157_ = register("cobblestone_stairs", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F).m_60924_((s, l, p) -> false)));
    public static final Block f_50182_ = register("mushroom_stem", new Block(Properties.m_284310_().m_60913_(0.2F, 0.2F)));
    public static final Block f_50183_ = register("iron_bars", new Block(Properties.m_284310_().m_60913_(5.0F, 6.0F).m_60955_().m_60924_((s, l, p) -> false)));
    public static final Block f_50185_ = register("glass_pane", new Block(Properties.m_284310_().m_60913_(0.3F, 0.3F).m_60955_().m_60924_((s, l, p) -> false)));
    public static final Block f_50195_ = register("mycelium", new Block(Properties.m_284310_().m_60913_(0.6F, 0.6F)));
    public static final Block f_50206_ = register("pink_stained_glass", new Block(Properties.m_284310_().m_60913_(0.3F, 0.3F).m_60955_().m_60924_((s, l, p) -> false)));
    public static final Block f_50222_ = register("stone_bricks", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50225_ = register("chiseled_stone_bricks", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50237_ = register("flower_pot", new Block(Properties.m_284310_().m_60966_().m_60955_().m_280574_()));
    /**
     * A plain Block, so it cannot be filled as a vanilla cauldron can.
     */
    public static final Block f_50256_ = register("cauldron", new Block(Properties.m_284310_().m_60913_(2.0F, 2.0F).m_60955_().m_60924_((s, l, p) -> false)));
    public static final Block f_50299_ = register("brown_terracotta", new Block(Properties.m_284310_().m_60913_(1.25F, 4.2F)));
    /**
     * A plain Block, so it neither falls nor faces a direction, unlike the vanilla anvil.
     */
    public static final Block f_50322_ = register("anvil", new Block(Properties.m_284310_().m_60913_(5.0F, 1200.0F).m_280574_()));
    public static final Block f_50330_ = register("redstone_block", new Block(Properties.m_284310_().m_60913_(5.0F, 6.0F)));
    public static final Block f_50335_ = register("hay_block", new RotatedPillarBlock(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    public static final Block f_50352_ = register("terracotta", new Block(Properties.m_284310_().m_60913_(1.25F, 4.2F)));
    public static final Block f_50375_ = register("barrier", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.8F).m_60955_()));
    public static final Block f_50379_ = register("dark_prismarine", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50409_ = register("cobblestone_slab", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F).m_280574_()));
    public static final Block f_50411_ = register("stone_brick_slab", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F).m_280574_()));
    /**
     * A plain Block, so it does not burn entities standing on it as vanilla magma does.
     */
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F).m_60977_()));
    public static final Block f_50471_ = register("smooth_sandstone", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50504_ = register("red_concrete", new Block(Properties.m_284310_().m_60913_(1.8F, 1.8F)));
    public static final Block f_50505_ = register("black_concrete", new Block(Properties.m_284310_().m_60913_(1.8F, 1.8F)));
    public static final Block f_50542_ = register("white_concrete", new Block(Properties.m_284310_().m_60913_(1.8F, 1.8F)));
    public static final Block f_50681_ = register("lantern", new LanternBlock(Properties.m_284310_().m_60978_(3.5F).m_60955_().m_280574_()));
    public static final Block f_50682_ = register("soul_lantern", new LanternBlock(Properties.m_284310_().m_60978_(3.5F).m_60955_().m_280574_()));
    /**
     * A plain Block, so it has no growth stages and does not harm entities as the vanilla bush
     * does.
     */
    public static final Block f_50685_ = register("sweet_berry_bush", new Block(Properties.m_284310_().m_60910_().m_60977_()));
    public static final Block f_50706_ = register("gilded_blackstone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50730_ = register("blackstone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50734_ = register("polished_blackstone", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50735_ = register("polished_blackstone_bricks", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50737_ = register("chiseled_polished_blackstone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_152481_ = register("dirt_path", new Block(Properties.m_284310_().m_60913_(0.65F, 0.65F)));
    public static final Block f_152496_ = register("tuff", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_152544_ = register("moss_block", new Block(Properties.m_284310_().m_60913_(0.1F, 0.1F)));
    public static final Block f_152549_ = register("rooted_dirt", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    public static final Block f_220843_ = register("packed_mud", new Block(Properties.m_284310_().m_60913_(1.0F, 3.0F)));

    /** Every block above, in registration order (Items gives each one that has an item form its BlockItem). */
    public static List<Block> all() { return Collections.unmodifiableList(ALL); }

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        ALL.add(block);
        return block;
    }
}
