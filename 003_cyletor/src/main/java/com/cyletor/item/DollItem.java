/*
 * Defines an item whose server-side effect comes from m_5922_: for a ServerPlayer it passes 10.0f
 * to m_5634_ and 4 and 0.6f to the food data, takes one from the stack unless the m_150110_ flag
 * is set, then sends particles and a sound. m_7203_ calls m_6672_ for the hand and returns the
 * stack unchanged, while m_6164_ and m_8105_ give UseAnim.EAT and 32.
 */
package com.cyletor.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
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

/** Boneco comestivel: cura e restaura a fome de quem o come. */
public class DollItem extends Item {
    /**
     * m_41487_(16) is applied to whatever properties the caller passes, before the superclass sees
     * them.
     */
    public DollItem(Item.Properties props) { super(props.m_41487_(16)); }

    @Override public UseAnim m_6164_(ItemStack s) { return UseAnim.EAT; }
    @Override public int m_8105_(ItemStack s) { return 32; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Client levels and non-player entities skip the whole block, so they get the stack back
        // with no effect.
        if (!level.f_46443_ && entity instanceof ServerPlayer sp) {
            sp.m_5634_(10.0f);
            sp.m_36324_().m_38707_(4, 0.6f);
            // Creative-style players with f_35937_ set keep the whole stack.
            if (!sp.m_150110_().f_35937_) stack.m_41774_(1);
            ServerLevel sl = sp.m_284548_();
            // Particulas sobre a cabeca e som ao terminar de comer.
            sl.m_8767_(ParticleTypes.f_123750_,
                    sp.m_20185_(), sp.m_20186_() + 1.8, sp.m_20189_(), 6, 0.4, 0.3, 0.4, 0.0);
            sl.m_5594_(null, sp.m_20183_(), SoundEvents.f_11912_,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
        }
        // The same stack object is returned on every path, so the caller sees the effect of
        // m_41774_.
        return stack;
    }
}
