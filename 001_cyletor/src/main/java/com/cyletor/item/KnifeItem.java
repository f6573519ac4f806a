/*
 * Throws one knife from the stack as a projectile entity. The sound, the cooldown and the stack
 * shrink run on both client and server, while the entity is created only on the server. A knife
 * thrown inside a frozen level gets a stop budget, and creative throws make knives that survival
 * players cannot pick up.
 */
package com.cyletor.item;

import com.cyletor.entity.KnifeEntity;
import com.cyletor.registry.ModSounds;
import com.cyletor.timestop.TimeStopManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class KnifeItem extends Item {
    public KnifeItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.KNIFE_THROW.get(), SoundSource.PLAYERS, 0.8f, 1.1f);
        if (!level.f_46443_) {
            // Spawning only on the server avoids a second, client-only copy of the knife.
            KnifeEntity k = new KnifeEntity(level, player, 5f, false);
            k.setThrownByHand();
            // The knife starts just below eye height, so it leaves from the player's view and not
            // from their feet.
            k.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
            // Uses the player's pitch and yaw with speed 2 and spread 0.8, and no extra upward
            // angle.
            k.m_37251_(player, player.m_146909_(), player.m_146908_(), 0f, 2f, 0.8f);
            // A budget of 3 is set only while TimeStopManager reports the level as frozen.
            // Otherwise the knife keeps its default.
            if (TimeStopManager.isFrozenLevel(level)) k.setStopBudget(3);
            // Limiting pickup to creative stops survival players from collecting knives that a
            // creative player threw without losing any.
            if (player.m_150110_().f_35937_) k.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            level.m_7967_(k);
        }
        // A cooldown of 6 ticks gives roughly three throws per second at most, even when holding a
        // full stack.
        player.m_36335_().m_41524_(this, 6);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        // Reports success on the client and consume on the server, the usual split for an item
        // used on both sides.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.cyletor.dio_knife.desc").m_130940_(ChatFormatting.GRAY));
    }
}
