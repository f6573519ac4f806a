// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition f_49792_; // stateDefinition
    private BlockState defaultBlockState;
    @Nullable private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder builder = new StateDefinition.Builder(this);
        m_7926_(builder);
        f_49792_ = builder.m_61101_();
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder builder) {} // createBlockStateDefinition
    protected final void m_49959_(BlockState state) { defaultBlockState = state; } // registerDefaultState

    public final BlockState m_49966_() { return defaultBlockState; } // defaultBlockState
    public StateDefinition m_49965_() { return f_49792_; } // getStateDefinition

    // asItem: the block's item form, Items.AIR for blocks without one
    public Item m_5456_() {
        if (item == null) item = Item.m_41439_(this);
        return item;
    }

    public String m_7705_() { // getDescriptionId
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        // An unregistered block gives block.unregistered here, while Minecraft gives
        // block.unregistered_sadface; this stub also rebuilds the id on each call instead of
        // caching it.
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }
    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); } // getName

    @Override public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}"; }
}
