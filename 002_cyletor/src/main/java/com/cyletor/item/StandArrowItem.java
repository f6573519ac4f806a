package com.cyletor.item;

import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Item di attivazione Stand. Usala per circa 2 secondi;
 * al compimento ti sveglia come Stand User tirando <b>una</b> tipologia di Stand a caso.
 * Una sola volta: se sei già uno Stand User, non fa nulla.
 */
public class StandArrowItem extends Item {

    public StandArrowItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The use runs for 40 ticks, so the award in m_5922_ waits until the full use is done.
        return 40; // ~2 secondi
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This guard runs before m_6672_, so an existing Stand User never starts the use. The
        // message is sent only when f_46443_ is false, so it is shown once.
        if (StandData.getStand(player) != null) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("msg.cyletor.already_stand"), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The Stand check is repeated here because a Stand may have been set while the use was
        // running. Without it, a second roll would overwrite the first.
        if (!level.f_46443_ && entity instanceof ServerPlayer player && StandData.getStand(player) == null) {
            // Tira una tipologia di Stand a caso.
            StandType type = StandType.random(player.m_217043_());
            StandData.setStand(player, type);
            // Contraccolpo: il risveglio sottrae fino a 6 punti vita, senza mai uccidere.
            float recoil = Math.min(6.0F, player.m_21223_() - 1.0F);
            if (recoil > 0.0F) {
                player.m_6469_(level.m_269111_().m_269264_(), recoil);
            }
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.m_5661_(Component.m_237110_("msg.cyletor.awakened", type.displayName()), false);
            // Sync comes after setStand, so the client receives the new type.
            StandData.sync(player);
        }
        return stack;
    }
}
