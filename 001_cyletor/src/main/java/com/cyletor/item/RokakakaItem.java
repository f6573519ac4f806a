/*
 * Rokakaka fruit as a food item. Eating it on the server removes the eater's Stand through
 * StandServer.strip and then gives them two timed effects. The food values are fixed in one shared
 * FoodProperties given to the item's properties at construction. The normal eating logic in the
 * superclass runs in every case, so the fruit is consumed whether or not a Stand was removed.
 */
package com.cyletor.item;

import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandServer;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Eating it strips you of your Stand. */
public class RokakakaItem extends Item {

    /**
     * Nutrition is 3 and saturation modifier is 0.3. The item uses this shared instance.
     */
    public static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(3).m_38758_(0.3f).m_38765_().m_38767_();

    public RokakakaItem(Properties props) { super(props.m_41489_(FOOD)); }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
        // Only server-side players are handled. Other living entities that eat it, and the client
        // side, go straight to the normal food handling.
        if (!level.f_46443_ && eater instanceof ServerPlayer sp) {
            ServerLevel sl = sp.m_284548_();
            if (StandCapability.get(sp).hasStand()) {
                // The Stand is stripped before the particles and sounds, so those effects follow
                // an actual removal.
                StandServer.strip(sp);
                sl.m_8767_(ParticleTypes.f_123746_, sp.m_20185_(), sp.m_20186_() + 1.1, sp.m_20189_(), 30, 0.35, 0.6, 0.35, 0.04);
                sl.m_8767_(ParticleTypes.f_123789_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 40, 0.4, 0.7, 0.4, 0.08);
                sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1.2f, 0.6f);
                sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_12644_, SoundSource.PLAYERS, 0.6f, 1.4f);
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0, false, false, true));
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 1, false, false, true));
                sp.m_5661_(Component.m_237115_("message.cyletor.rokakaka")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
            } else {
                // With no Stand, only a notice is shown. The fruit is still eaten and fills
                // hunger.
                sp.m_5661_(Component.m_237115_("message.cyletor.rokakaka_nothing")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
        }
        // Called last so that eating consumes the fruit and applies its food values after any
        // stripping.
        return super.m_5922_(stack, level, eater);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.cyletor.rokakaka.desc").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
