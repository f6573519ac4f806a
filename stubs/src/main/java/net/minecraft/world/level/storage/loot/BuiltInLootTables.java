// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** The vanilla chest loot tables the stand-in server loads (empty until mods add pools). */
public class BuiltInLootTables {
    public static final ResourceLocation f_78759_ = new ResourceLocation("chests/simple_dungeon"); // SIMPLE_DUNGEON
    /**
     * CHESTS has no counterpart in Minecraft, which lists its built-in tables through all(), and
     * those go far beyond these chest tables.
     */
    public static final List<ResourceLocation> CHESTS = List.of(f_78759_, new ResourceLocation("chests/abandoned_mineshaft"),
            new ResourceLocation("chests/stronghold_corridor"), new ResourceLocation("chests/stronghold_crossing"), new ResourceLocation("chests/desert_pyramid"),
            new ResourceLocation("chests/jungle_temple"), new ResourceLocation("chests/ancient_city"), new ResourceLocation("chests/bastion_treasure"),
            new ResourceLocation("chests/nether_bridge"), new ResourceLocation("chests/woodland_mansion"), new ResourceLocation("chests/end_city_treasure"),
            new ResourceLocation("chests/underwater_ruin_big"), new ResourceLocation("chests/ruined_portal"), new ResourceLocation("chests/buried_treasure"),
            new ResourceLocation("chests/pillager_outpost"), new ResourceLocation("chests/shipwreck_treasure"), new ResourceLocation("chests/village/village_weaponsmith"));
}
