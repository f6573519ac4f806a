/*
 * Turns a held blank disc back into the stand disc of the player's current Stand, leaving the
 * player with no Stand. Everything runs on the server: it reads the player's stand data, picks the
 * matching disc item, clears the stand and syncs it, then trades the blank disc for the new disc.
 * Using the disc without sneaking, or while having no Stand, only shows a hint and consumes
 * nothing.
 */
package com.cyletor.item;

import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandData;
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

/** Recycle: shift-use while holding an active stand to extract it back into its stand disc. */
public class BlankDiscItem extends Item {
    public BlankDiscItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns at once, so the Stand change and the disc swap happen only once,
        // on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        ServerPlayer sp = (ServerPlayer) player;
        StandData d = StandCapability.get(sp);
        // Both conditions lead to the same hint, so a sneaking player without a Stand is told the
        // same thing as one who forgot to sneak.
        if (!sp.m_6144_() || !d.hasStand()) {
            sp.m_5661_(Component.m_237115_("message.cyletor.blank_disc_hint").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Stand types missing from this switch give null, and the use then fails without clearing
        // the Stand or using up the blank disc.
        Item disc = switch (d.type) {
            case THE_WORLD -> ModItems.THE_WORLD_DISC.get();
            case THE_WORLD_AU -> ModItems.THE_WORLD_AU_DISC.get();
            case MANDOM -> ModItems.MANDOM_DISC.get();
            case WONDER_OF_U -> ModItems.WONDER_OF_U_DISC.get();
            case MADE_IN_HEAVEN -> ModItems.MADE_IN_HEAVEN_DISC.get();
            case D4C -> ModItems.D4C_DISC.get();
            case KING_CRIMSON -> ModItems.KING_CRIMSON_DISC.get();
            case KILLER_QUEEN -> ModItems.KILLER_QUEEN_DISC.get();
            default -> null;
        };
        if (disc == null) return InteractionResultHolder.m_19100_(stack);
        // The Stand is cleared and synced before the disc is handed out, so the client learns that
        // the Stand is gone in the same use.
        d.setStand(StandType.NONE);
        StandCapability.sync(sp);
        // The blank disc is shrunk before the new disc is added. A single blank disc therefore
        // frees its slot for the stand disc.
        if (!sp.m_7500_()) stack.m_41774_(1);
        ItemStack out = new ItemStack(disc);
        // When the inventory has no room, the disc is dropped at the player instead of being lost.
        if (!sp.m_150109_().m_36054_(out)) sp.m_36176_(out, false);
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1f, 0.6f);
        sp.m_5661_(Component.m_237115_("message.cyletor.stand_extracted").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.cyletor.blank_disc.desc").m_130940_(ChatFormatting.GRAY));
    }
}
