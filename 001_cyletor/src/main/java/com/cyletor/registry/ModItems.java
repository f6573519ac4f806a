/*
 * Queues the mod's items and its one creative tab in two DeferredRegisters under the cyletor
 * namespace. Each Stand disc wraps a StandDiscItem tied to one StandType, so adding a Stand means
 * adding a disc field here and a line in the tab's list. Plain items are bare Item instances with
 * default properties, while the arrow, the discs and the consumables get their own item classes
 * and rarities. The tab reads the item fields through get() inside lazy lambdas, so it can sit in
 * the same class without ordering trouble.
 */
package com.cyletor.registry;

import com.cyletor.item.BlankDiscItem;
import com.cyletor.item.DioDiaryItem;
import com.cyletor.item.KnifeItem;
import com.cyletor.item.RokakakaItem;
import com.cyletor.item.StandArrowItem;
import com.cyletor.item.StandDiscItem;
import com.cyletor.stand.StandType;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod items and the mod's creative tab.
 */
public final class ModItems {

    /**
     * Every item supplier runs once when Forge fires item registration, so each Item and its
     * Properties are created then, not at class load.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "cyletor");

    /**
     * Created from a vanilla registry key rather than a ForgeRegistries entry. Like ITEMS, it only
     * takes effect once attached to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "cyletor");

    /** The Stand Arrow. */
    public static final RegistryObject<Item> STAND_ARROW = ITEMS.register("stand_arrow",
            () -> new StandArrowItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    // --- Stand Discs — one per Stand. ---

    public static final RegistryObject<Item> THE_WORLD_DISC = ITEMS.register("the_world_disc",
            () -> new StandDiscItem(StandType.THE_WORLD,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Every disc uses the same properties as the arrow, the same int argument and Rarity.EPIC, and
     * only the StandType passed in differs.
     */
    public static final RegistryObject<Item> MADE_IN_HEAVEN_DISC = ITEMS.register("made_in_heaven_disc",
            () -> new StandDiscItem(StandType.MADE_IN_HEAVEN,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> D4C_DISC = ITEMS.register("d4c_disc",
            () -> new StandDiscItem(StandType.D4C,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> KING_CRIMSON_DISC = ITEMS.register("king_crimson_disc",
            () -> new StandDiscItem(StandType.KING_CRIMSON,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Registered after KING_CRIMSON_DISC but shown after KILLER_QUEEN_DISC in the tab, because tab
     * order comes only from the accept calls below, not from registration order.
     */
    public static final RegistryObject<Item> THE_WORLD_AU_DISC = ITEMS.register("the_world_au_disc",
            () -> new StandDiscItem(StandType.THE_WORLD_AU,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> KILLER_QUEEN_DISC = ITEMS.register("killer_queen_disc",
            () -> new StandDiscItem(StandType.KILLER_QUEEN,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> MANDOM_DISC = ITEMS.register("mandom_disc",
            () -> new StandDiscItem(StandType.MANDOM,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> WONDER_OF_U_DISC = ITEMS.register("wonder_of_u_disc",
            () -> new StandDiscItem(StandType.WONDER_OF_U,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    // --- Plain items ---

    /** KQ coin. */
    public static final RegistryObject<Item> KQ_COIN = ITEMS.register("kq_coin",
            () -> new Item(new Item.Properties()));

    /** Match. */
    public static final RegistryObject<Item> MATCH = ITEMS.register("match",
            () -> new Item(new Item.Properties()));

    /** Air bubble. */
    public static final RegistryObject<Item> AIR_BUBBLE = ITEMS.register("air_bubble",
            () -> new Item(new Item.Properties()));

    /** Jerrycan. */
    public static final RegistryObject<Item> JERRYCAN = ITEMS.register("jerrycan",
            () -> new Item(new Item.Properties()));

    // --- Consumables ---

    /** Blank disc. */
    public static final RegistryObject<Item> BLANK_DISC = ITEMS.register("blank_disc",
            () -> new BlankDiscItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

    /** Dio's Knife. */
    public static final RegistryObject<Item> DIO_KNIFE = ITEMS.register("dio_knife",
            () -> new KnifeItem(new Item.Properties().m_41487_(16)));

    /** Dio's Diary. */
    public static final RegistryObject<Item> DIO_DIARY = ITEMS.register("dio_diary",
            () -> new DioDiaryItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /** Rokakaka. */
    public static final RegistryObject<Item> ROKAKAKA = ITEMS.register("rokakaka",
            () -> new RokakakaItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

    /**
     * The title is a translation key. The icon and the contents are lambdas run after
     * registration, so the get() calls inside them find registered items; calling get() while the
     * fields initialise would fail because nothing is registered yet.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.cyletor"))
                    .m_257737_(() -> new ItemStack(STAND_ARROW.get()))
                    .m_257501_((params, out) -> {
                        // Each call appends one item, and the tab shows them in call order: the
                        // arrow, eight discs, then four consumables. KQ_COIN, MATCH, AIR_BUBBLE
                        // and JERRYCAN are registered but never added, so they appear in no tab
                        // here.
                        out.m_246326_(STAND_ARROW.get());
                        out.m_246326_(THE_WORLD_DISC.get());
                        out.m_246326_(MADE_IN_HEAVEN_DISC.get());
                        out.m_246326_(D4C_DISC.get());
                        out.m_246326_(KING_CRIMSON_DISC.get());
                        out.m_246326_(KILLER_QUEEN_DISC.get());
                        out.m_246326_(THE_WORLD_AU_DISC.get());
                        out.m_246326_(MANDOM_DISC.get());
                        out.m_246326_(WONDER_OF_U_DISC.get());
                        out.m_246326_(BLANK_DISC.get());
                        out.m_246326_(DIO_KNIFE.get());
                        out.m_246326_(DIO_DIARY.get());
                        out.m_246326_(ROKAKAKA.get());
                    })
                    .m_257652_());

    /**
     * Static holder only, never instantiated.
     */
    private ModItems() {}
}
