// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla block tags the mods test, with their vanilla members (by id). */
public final class BlockTags {
    /**
     * Members here are fixed sets of ids that data packs cannot change, whereas the game fills
     * tags from data pack files on reload.
     */
    private static final Map<TagKey<Block>, Set<String>> MEMBERS = new HashMap<>();
    private static final List<String> WOODS = List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove",
            "cherry", "bamboo", "crimson", "warped");
    private static final List<String> COLORS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
            "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    public static final TagKey<Block> f_13035_ = tag("leaves", each("%s_leaves", "oak", "spruce", "birch", "jungle", "acacia",
            "dark_oak", "mangrove", "cherry", "azalea", "flowering_azalea")); // LEAVES
    public static final TagKey<Block> f_13037_ = tag("small_flowers", Set.of("dandelion", "poppy", "blue_orchid", "allium",
            "azure_bluet", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower",
            "lily_of_the_valley", "wither_rose", "torchflower")); // SMALL_FLOWERS
    public static final TagKey<Block> f_13055_ = tag("fence_gates", each("%s_fence_gate", WOODS)); // FENCE_GATES
    public static final TagKey<Block> f_13089_ = tag("wool", each("%s_wool", COLORS)); // WOOL
    public static final TagKey<Block> f_13090_ = tag("planks", each("%s_planks", WOODS)); // PLANKS
    public static final TagKey<Block> f_13096_ = tag("wooden_stairs", each("%s_stairs", WOODS)); // WOODEN_STAIRS
    public static final TagKey<Block> f_13097_ = tag("wooden_slabs", each("%s_slab", WOODS)); // WOODEN_SLABS
    public static final TagKey<Block> f_13098_ = tag("wooden_fences", each("%s_fence", WOODS)); // WOODEN_FENCES
    public static final TagKey<Block> f_13102_ = tag("wooden_trapdoors", each("%s_trapdoor", WOODS)); // WOODEN_TRAPDOORS
    public static final TagKey<Block> f_13104_ = tag("saplings", Set.of("oak_sapling", "spruce_sapling", "birch_sapling",
            "jungle_sapling", "acacia_sapling", "dark_oak_sapling", "azalea", "flowering_azalea", "mangrove_propagule",
            "cherry_sapling")); // SAPLINGS
    public static final TagKey<Block> f_13106_ = tag("logs", logs()); // LOGS
    public static final TagKey<Block> f_198156_ = tag("terracotta", union(Set.of("terracotta"), each("%s_terracotta", COLORS))); // TERRACOTTA
    public static final TagKey<Block> f_215838_ = tag("wool_carpets", each("%s_carpet", COLORS)); // WOOL_CARPETS

    private BlockTags() {}

    /** Whether the block is in the tag (used by BlockState.is(TagKey)). */
    public static boolean contains(TagKey<Block> tag, Block block) {
        Set<String> m = MEMBERS.get(tag);
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        // Membership is a string match of the block's registry id, so a block without a registry
        // id is never in a tag.
        return m != null && id != null && m.contains(id.toString());
    }

    private static TagKey<Block> tag(String name, Set<String> members) {
        TagKey<Block> t = TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("minecraft", name));
        Set<String> ids = new HashSet<>();
        for (String m : members) ids.add("minecraft:" + m);
        MEMBERS.put(t, ids);
        return t;
    }

    private static Set<String> each(String pattern, String... names) { return each(pattern, List.of(names)); }
    private static Set<String> each(String pattern, List<String> names) {
        Set<String> s = new HashSet<>();
        for (String n : names) s.add(String.format(pattern, n));
        return s;
    }
    private static Set<String> union(Set<String> a, Set<String> b) { Set<String> s = new HashSet<>(a); s.addAll(b); return s; }

    private static Set<String> logs() {
        Set<String> s = new HashSet<>();
        for (String w : List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry")) {
            s.addAll(Set.of(w + "_log", w + "_wood", "stripped_" + w + "_log", "stripped_" + w + "_wood"));
        }
        for (String w : List.of("crimson", "warped")) {
            s.addAll(Set.of(w + "_stem", w + "_hyphae", "stripped_" + w + "_stem", "stripped_" + w + "_hyphae"));
        }
        return s;
    }
}
