// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the launcher's use line.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** An item used on a block: by whom, with which hand, on which block face. */
public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public Level m_43725_() { return player.m_9236_(); } // getLevel
    public Player m_43723_() { return player; } // getPlayer
    public ItemStack m_43722_() { return player.m_21120_(hand); } // getItemInHand
    public BlockPos m_8083_() { return hit.m_82425_(); } // getClickedPos
    public Direction m_43719_() { return hit.m_82434_(); } // getClickedFace
}
