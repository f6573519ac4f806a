/*
 * Awakens the using player at once with the one Stand type fixed at construction, without any
 * random draw or use duration. On the server, a player with no Stand gets the type stored, loses
 * one item unless in instant-build mode, hears a sound, gets a chat message, and has the data
 * synced to the client. A player who already has a Stand gets an action-bar notice instead, the
 * use fails, and the item is kept.
 */
package com.cyletor.item;

import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Disco di uno Stand specifico. Usarlo risveglia immediatamente il giocatore con quello Stand,
 * senza sorteggio. Una sola volta.
 */
public class StandDiscItem extends Item {

    /**
     * Set once in the constructor; every use of this item grants this exact type.
     */
    private final StandType type;

    public StandDiscItem(StandType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public StandType getStandType() {
        return type;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (StandData.getStand(player) != null) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("msg.cyletor.already_stand"), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // The Stand is written only on the server side and only when the user is a ServerPlayer,
        // which the data setter requires.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            StandData.setStand(sp, type);
            if (!sp.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            level.m_5594_(null, sp.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.5F, 0.8F);
            sp.m_5661_(Component.m_237110_("msg.cyletor.awakened", type.displayName()), false);
            // Sync comes last, after the Stand is stored, so the client receives the new type
            // rather than the old empty state.
            StandData.sync(sp);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
