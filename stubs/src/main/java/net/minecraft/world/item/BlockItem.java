// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** The item form of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        f_41373_.put(block, this);
    }

    public Block m_40614_() { return block; } // getBlock
    /** useOn: places the block in the clicked block if it can be replaced, else against the clicked face; Forge's EntityPlaceEvent may undo it. */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = level.m_8055_(ctx.m_8083_()).m_247087_() ? ctx.m_8083_() : ctx.m_8083_().m_121945_(ctx.m_43719_());
        BlockState old = level.m_8055_(pos), placed = block.m_49966_();
        if (!old.m_247087_()) return InteractionResult.FAIL;
        level.m_7731_(pos, placed, 11);
        Player p = ctx.m_43723_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, level.m_8055_(ctx.m_8083_()), p))) {
            level.m_7731_(pos, old, 11);
            return InteractionResult.FAIL;
        }
        if (p == null || !p.m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override public String m_5524_() { return block.m_7705_(); } // getDescriptionId
}
