/*
 * Stand arrow that awakens a random Stand in a player who has none. Each use on the server plays a
 * pierce sound and deals 4 damage. After that, a random roll may reject the user, which keeps the
 * arrow but puts it on cooldown. Otherwise a Stand is drawn evenly from ARROW_POOL and given
 * through StandItems.grant. The item always renders with an enchantment glint.
 */
package com.cyletor.item;

import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class StandArrowItem extends Item {
    public StandArrowItem(Properties props) { super(props); }

    /** The Stands an arrow can awaken. On use the arrow always pierces the user, and
     *  sometimes rejects them instead of awakening a Stand. */
    public static final StandType[] ARROW_POOL = {StandType.THE_WORLD, StandType.KING_CRIMSON, StandType.D4C,
            StandType.KILLER_QUEEN, StandType.THE_WORLD_AU, StandType.MANDOM, StandType.WONDER_OF_U};

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        ServerPlayer sp = (ServerPlayer) player;
        // A player who already has a Stand is turned away before the damage, so this case neither
        // hurts nor uses up the arrow.
        if (StandCapability.get(sp).hasStand()) {
            sp.m_5661_(Component.m_237115_("message.cyletor.already_has_stand").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // every use pierces the user — 4 damage, and no creative exemption
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), ModSounds.ARROW_PIERCE.get(), SoundSource.PLAYERS, 1f, 1f);
        // The damage lands before the rejection roll, so a rejected player is still hurt.
        sp.m_6469_(sp.m_269291_().m_269264_(), 4f);
        // ~15% of uses outside creative are rejected; the arrow is kept but goes on cooldown
        if (sp.m_217043_().m_188501_() < 0.15f && !sp.m_7500_()) {
            sp.m_5661_(Component.m_237115_("message.cyletor.arrow_rejected")
                    .m_130940_(ChatFormatting.DARK_RED), true);
            // 100 ticks is a five-second wait before the arrow can be tried again.
            sp.m_36335_().m_41524_(this, 100);
            return InteractionResultHolder.m_19096_(stack);
        }
        StandType t = ARROW_POOL[sp.m_217043_().m_188503_(ARROW_POOL.length)];
        StandItems.grant(sp, t);
        // The arrow is used up only when a Stand is granted, and never in creative.
        if (!sp.m_7500_()) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.cyletor.stand_arrow.desc").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
