/*
 * Registers one creative tab, MAIN, on TABS with a translated title key, STAND_ARROW as its icon
 * and a display callback that emits the thirteen single items in a fixed order followed by every
 * disc in DISCS.
 */
package com.cyletor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModTabs {
    private ModTabs() {}

    /**
     * Built from the vanilla registry key Registries.f_279569_, not a ForgeRegistries entry, but
     * under the same cyletor namespace.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "cyletor");

    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.cyletor"))
                    .m_257737_(() -> new ItemStack(ModItems.STAND_ARROW.get()))
                    .m_257501_((params, out) -> {
                        // The call order here is the tab order; an item newly registered in
                        // ModItems stays out of the tab until a line is added.
                        out.m_246326_(ModItems.STAND_ARROW.get());
                        out.m_246326_(ModItems.STONE_MASK.get());
                        out.m_246326_(ModItems.KNIFE.get());
                        out.m_246326_(ModItems.MERCHANT_EGG.get());
                        out.m_246326_(ModItems.TEACHER_EGG.get());
                        out.m_246326_(ModItems.PILLAR_MAN_EGG.get());
                        out.m_246326_(ModItems.RAPIER.get());
                        out.m_246326_(ModItems.EMPEROR_GUN.get());
                        out.m_246326_(ModItems.PRIESTESS_SWORD.get());
                        out.m_246326_(ModItems.THOTH_BOOK.get());
                        out.m_246326_(ModItems.ANUBIS_SWORD.get());
                        out.m_246326_(ModItems.CHIP.get());
                        out.m_246326_(ModItems.DOLL.get());
                        // Discs come last in StandType order, and get() runs inside the callback,
                        // so registry entries are resolved only when the tab contents are built.
                        for (RegistryObject<Item> disc : ModItems.DISCS.values()) out.m_246326_(disc.get());
                    })
                    .m_257652_());
}
