/*
 * Registers the mod's items on ITEMS, each built by a lambda when the registry fires. Plain Item
 * entries, item subclasses and three ForgeSpawnEggItem entries sit side by side, the eggs holding
 * ModEntities RegistryObjects rather than resolved types. A static block then adds one disc item
 * per StandType into DISCS, keyed by the enum constant, which ModTabs reads to fill the creative
 * tab.
 */
package com.cyletor.registry;

import com.cyletor.item.AnubisSwordItem;
import com.cyletor.item.DollItem;
import com.cyletor.item.EmperorGunItem;
import com.cyletor.item.PriestessSwordItem;
import com.cyletor.item.StandArrowItem;
import com.cyletor.item.StandDiscItem;
import com.cyletor.item.StoneMaskItem;
import com.cyletor.item.ThothBookItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    private ModItems() {}

    /**
     * Same cyletor namespace as the entity register. Item ids are stored in saved inventories, so
     * renaming one makes those stacks unloadable.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "cyletor");

    /**
     * ModTabs uses STAND_ARROW as its tab icon and lists it first.
     */
    public static final RegistryObject<Item> STAND_ARROW = ITEMS.register("stand_arrow",
            () -> new StandArrowItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> STONE_MASK = ITEMS.register("stone_mask",
            () -> new StoneMaskItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> KNIFE = ITEMS.register("knife",
            () -> new Item(new Item.Properties()));

    /** Rapier de Polnareff. */
    public static final RegistryObject<Item> RAPIER = ITEMS.register("rapier",
            () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * The egg receives the RegistryObject itself rather than get(), so the entity type is resolved
     * later instead of when this field initializes; the two hex ints are the egg's two colours.
     */
    public static final RegistryObject<Item> MERCHANT_EGG = ITEMS.register("cloaked_merchant_spawn_egg",
            () -> new net.minecraftforge.common.ForgeSpawnEggItem(ModEntities.MERCHANT, 0x201C2B, 0xD4AF37,
                    new Item.Properties()));

    public static final RegistryObject<Item> TEACHER_EGG = ITEMS.register("hamon_master_spawn_egg",
            () -> new net.minecraftforge.common.ForgeSpawnEggItem(ModEntities.TEACHER, 0xE8E8E8, 0x2C4A8C,
                    new Item.Properties()));

    public static final RegistryObject<Item> PILLAR_MAN_EGG = ITEMS.register("pillar_man_spawn_egg",
            () -> new net.minecraftforge.common.ForgeSpawnEggItem(ModEntities.PILLAR_MAN, 0x8C7B6B, 0xA01010,
                    new Item.Properties()));

    /** Emperor. */
    public static final RegistryObject<Item> EMPEROR_GUN = ITEMS.register("emperor_gun",
            () -> new EmperorGunItem(new Item.Properties().m_41487_(1)));

    /** Espada da Priestess. */
    public static final RegistryObject<Item> PRIESTESS_SWORD = ITEMS.register("priestess_sword",
            () -> new PriestessSwordItem(new Item.Properties().m_41487_(1).m_41486_()));

    /** Thoth. */
    public static final RegistryObject<Item> THOTH_BOOK = ITEMS.register("thoth_book",
            () -> new ThothBookItem(new Item.Properties().m_41487_(1)));

    /** Espada de Anubis. */
    public static final RegistryObject<Item> ANUBIS_SWORD = ITEMS.register("anubis_sword",
            () -> new AnubisSwordItem(new Item.Properties()));

    /** Boneco comestivel que cura. */
    public static final RegistryObject<Item> DOLL = ITEMS.register("doll",
            () -> new DollItem(new Item.Properties()));

    /** Chip */
    public static final RegistryObject<Item> CHIP = ITEMS.register("chip",
            () -> new Item(new Item.Properties()));

    /**
     * EnumMap iterates in StandType declaration order, so discs appear in the tab in that order.
     */
    public static final java.util.Map<com.cyletor.stand.StandType, RegistryObject<Item>> DISCS =
            new java.util.EnumMap<>(com.cyletor.stand.StandType.class);
    static {
        // Each id is disc_ plus the constant's id field, so two constants sharing an id would
        // collide on the same registry name.
        for (com.cyletor.stand.StandType t : com.cyletor.stand.StandType.values()) {
            // The enhanced-for variable is effectively final for each pass, so every lambda
            // captures its own StandType constant.
            DISCS.put(t, ITEMS.register("disc_" + t.id,
                    () -> new StandDiscItem(t, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE))));
        }
    }
}
