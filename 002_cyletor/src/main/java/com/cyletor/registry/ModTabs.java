/*
 * Registers the single creative tab, main, and decides which items it shows and in what order. Its
 * icon and contents are suppliers that call get() on ModItems handles when the game builds the
 * tab, by which point the items have been registered.
 */
package com.cyletor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Creative mode tab. */
public final class ModTabs {
    private ModTabs() {}

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "cyletor");

    /**
     * The icon supplier runs lazily, so reading STAND_ARROW here is valid even though ModItems may
     * not have registered yet when this field initialises.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.cyletor"))
                    .m_257737_(() -> new ItemStack(ModItems.STAND_ARROW.get()))
                    .m_257501_((params, out) -> {
                        // Items appear in the order of these calls. A new item in ModItems shows
                        // up here only if a line is added for it; the disc loop is the one entry
                        // that picks up new discs by itself.
                        out.m_246326_(ModItems.STAND_ARROW.get());
                        out.m_246326_(ModItems.STONE_MASK.get());
                        out.m_246326_(ModItems.KNIFE.get());
                        out.m_246326_(ModItems.MERCHANT_EGG.get());
                        out.m_246326_(ModItems.TEACHER_EGG.get());
                        out.m_246326_(ModItems.PILLAR_MAN_EGG.get());
                        out.m_246326_(ModItems.RAPIER.get());
                        out.m_246326_(ModItems.EMPEROR_GUN.get());
                        // DISCS is an EnumMap, so the discs come last, in StandType declaration
                        // order.
                        for (RegistryObject<Item> disc : ModItems.DISCS.values()) out.m_246326_(disc.get());
                    })
                    .m_257652_());
}
