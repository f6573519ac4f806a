/*
 * Stand disc that gives its fixed Stand type to a player who has none. The type is set once at
 * construction, and the same class serves every disc. Use is decided on the server. A player who
 * already has a Stand gets a refusal message and keeps the disc. Otherwise StandItems.grant
 * applies the Stand and the disc is consumed outside creative.
 */
package com.cyletor.item;

import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Right-click a stand disc to gain that Stand (only when you have none). */
public class StandDiscItem extends Item {
    /**
     * Set once per registered disc, and used for both granting and the tooltip.
     */
    public final StandType type;
    public StandDiscItem(StandType type, Properties props) {
        super(props);
        this.type = type;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns early, so the grant and the stack change happen only on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        ServerPlayer sp = (ServerPlayer) player;
        if (StandCapability.get(sp).hasStand()) {
            sp.m_5661_(Component.m_237115_("message.cyletor.already_has_stand").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        StandItems.grant(sp, type);
        // The disc is shrunk after the grant, as StandItems.grant expects from its caller.
        if (!sp.m_7500_()) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The tooltip fills in the Stand's display name, so one translation key serves every disc.
        tip.add(Component.m_237110_("item.cyletor.stand_disc.desc", type.displayName()).m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
