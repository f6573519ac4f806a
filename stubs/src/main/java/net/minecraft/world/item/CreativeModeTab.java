// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: title, icon and the items its generator lists (built by m_269498_). */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component m_40786_() { return displayName; } // getDisplayName
    public ItemStack m_40787_() { return iconGenerator.get(); } // getIconItem
    public Collection<ItemStack> m_260957_() { return displayItems; } // getDisplayItems

    // buildContents: runs the generator into the tab's item list
    public void m_269498_(ItemDisplayParameters params) {
        displayItems.clear();
        displayItemsGenerator.m_257865_(params, (stack, visibility) -> {
            // Stacks go in unchecked here, while vanilla throws on a stack whose count is not
            // exactly 1 or on the same stack added twice, and it keeps a separate search-tab list
            // that this stub drops.
            if (visibility != TabVisibility.SEARCH_TAB_ONLY) displayItems.add(stack);
        });
    }

    public record ItemDisplayParameters(boolean hasPermissions) {}

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters params, Output output); // accept
    }

    @FunctionalInterface
    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility); // accept

        default void m_246342_(ItemStack stack) { m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS); } // accept
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); } // accept
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};

        public Builder m_257941_(Component title) { this.displayName = title; return this; } // title
        public Builder m_257737_(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; } // icon
        public Builder m_257501_(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; } // displayItems
        public CreativeModeTab m_257652_() { return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator); } // build
    }
}
