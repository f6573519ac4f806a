/*
 * Reads Dio's diary to the player in chat and, once enough souls are collected, awakens Made in
 * Heaven. The required soul count comes from config, and each read shows the player's count
 * against it plus a list of translated words. Awakening happens only at night. It goes through
 * StandItems.grant, resets the souls and plays a burst of effects seen by the server. Every other
 * outcome shows messages and keeps the diary.
 */
package com.cyletor.item;

import com.cyletor.JojoConfig;
import com.cyletor.network.S2CFx;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandCombat;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Read while holding enough accumulated souls (see config): at night the owner
 *  awakens Made in Heaven. */
public class DioDiaryItem extends Item {

    /** Words listed when the diary is read. */
    public static final String[] WORDS = {
            "spiral_staircase", "rhinoceros_beetle", "desolation_row", "fig_tart",
            "rhinoceros_beetle", "via_dolorosa", "rhinoceros_beetle", "singularity_point",
            "giotto", "angel", "hydrangea", "rhinoceros_beetle", "singularity_point", "secret_emperor"
    };

    public DioDiaryItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        ServerPlayer sp = (ServerPlayer) player;
        StandData d = StandCapability.get(sp);
        int need = JojoConfig.SOULS_FOR_HEAVEN.get();

        // The page sound and the title are sent before any checks, so even a player without a
        // Stand sees the diary open.
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11713_, SoundSource.PLAYERS, 1f, 0.8f);
        sp.m_213846_(Component.m_237115_("message.cyletor.diary.title")
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_RED, ChatFormatting.BOLD}));
        if (!d.hasStand()) {
            sp.m_213846_(Component.m_237115_("message.cyletor.diary.need_stand")
                    .m_130944_(new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.ITALIC}));
            return InteractionResultHolder.m_19096_(stack);
        }
        // An owner of Made in Heaven stops here, before the soul count, so the diary never grants
        // it a second time or resets souls.
        if (d.type == StandType.MADE_IN_HEAVEN) {
            sp.m_213846_(Component.m_237115_("message.cyletor.diary.already")
                    .m_130944_(new ChatFormatting[]{ChatFormatting.AQUA, ChatFormatting.ITALIC}));
            return InteractionResultHolder.m_19096_(stack);
        }
        // The count turns green once it meets the need. For example, with need 10, 9 souls shows
        // gray and 10 shows green.
        sp.m_213846_(Component.m_237110_("message.cyletor.diary.souls", d.souls, need)
                .m_130940_(d.souls >= need ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        // list the words (translatable, joined with ", ")
        MutableComponent words = Component.m_237119_();
        for (int i = 0; i < WORDS.length; i++) {
            words.m_7220_(Component.m_237115_("diary.cyletor.word." + WORDS[i]));
            // A separator follows every word but the last, so 14 words get 13 ", " separators.
            if (i < WORDS.length - 1) words.m_130946_(", ");
        }
        sp.m_213846_(Component.m_237110_("message.cyletor.diary.words", words)
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC}));

        // Too few souls ends here, after the words have been shown, and the diary is kept.
        if (d.souls < need) return InteractionResultHolder.m_19096_(stack);
        if (level.m_46462_()) {
            ServerLevel sl = sp.m_284548_();
            StandItems.grant(sp, StandType.MADE_IN_HEAVEN);
            // The souls are spent in full, not reduced by the need, so any extra souls above the
            // threshold are lost as well.
            d.souls = 0;
            sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), ModSounds.HEAVEN_ASCEND.get(), SoundSource.PLAYERS, 3f, 1f);
            sl.m_8767_(ParticleTypes.f_123810_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 200, 1.5, 3.0, 1.5, 0.15);
            StandCombat.fxTracking(sp, new S2CFx(S2CFx.HEAVEN_FLASH, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), 1f, sp.m_19879_()));
            // The announcement goes to every player on the server's player list, not only to the
            // reader.
            sl.m_7654_().m_6846_().m_240416_(
                    Component.m_237110_("message.cyletor.heaven_reached", sp.m_5446_())
                            .m_130944_(new ChatFormatting[]{ChatFormatting.AQUA, ChatFormatting.BOLD}), false);
            // The diary is used up only on a successful awakening, and never in creative.
            if (!sp.m_7500_()) stack.m_41774_(1);
        } else {
            sp.m_213846_(Component.m_237115_("message.cyletor.diary.wait_night").m_130940_(ChatFormatting.YELLOW));
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
        tip.add(Component.m_237115_("item.cyletor.dio_diary.desc").m_130944_(new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.ITALIC}));
    }
}
