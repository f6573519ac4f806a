/*
 * Registers the mod's items through ITEMS: plain items, spawn eggs tied to ModEntities, and one
 * disc per StandType. The ModTabs creative tab lists these fields one by one and walks DISCS for
 * the discs. Each value is a deferred handle whose item is built when the register fires.
 */
package com.cyletor.registry;

import com.cyletor.item.EmperorGunItem;
import com.cyletor.item.StandArrowItem;
import com.cyletor.item.StandDiscItem;
import com.cyletor.item.StoneMaskItem;
import com.cyletor.stand.StandType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All items. */
public final class ModItems {
    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModItems() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "cyletor");

    public static final RegistryObject<Item> STAND_ARROW = ITEMS.register("stand_arrow",
            () -> new StandArrowItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> STONE_MASK = ITEMS.register("stone_mask",
            () -> new StoneMaskItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> KNIFE = ITEMS.register("knife", () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> RAPIER = ITEMS.register("rapier",
            () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * The egg receives the RegistryObject rather than the EntityType, so it does not depend on
     * entities being registered first; the two hex ints are its primary and secondary colours.
     */
    public static final RegistryObject<Item> MERCHANT_EGG = ITEMS.register("cloaked_merchant_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MERCHANT, 0x201C2B, 0xD4AF37, new Item.Properties()));

    public static final RegistryObject<Item> TEACHER_EGG = ITEMS.register("hamon_master_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.TEACHER, 0xE8E8E8, 0x2C4A8C, new Item.Properties()));

    public static final RegistryObject<Item> PILLAR_MAN_EGG = ITEMS.register("pillar_man_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.PILLAR_MAN, 0x8C7B6B, 0xA01010, new Item.Properties()));

    public static final RegistryObject<Item> EMPEROR_GUN = ITEMS.register("emperor_gun",
            () -> new EmperorGunItem(new Item.Properties().m_41487_(1)));

    /** One Stand disc per {@link StandType}. */
    public static final Map<StandType, RegistryObject<Item>> DISCS = new EnumMap<>(StandType.class);
    static {
        // This static block runs after ITEMS is set because static initialisers run in textual
        // order. Each constant registers disc_ plus its id, so two constants sharing an id would
        // register the same name twice, which DeferredRegister rejects.
        for (StandType t : StandType.values()) {
            // Each pass of the for-each loop gets its own t, so every supplier captures its own
            // StandType. EnumMap keeps the keys in declaration order, which is the order ModTabs
            // shows the discs.
            DISCS.put(t, ITEMS.register("disc_" + t.id,
                    () -> new StandDiscItem(t, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE))));
        }
    }
}
