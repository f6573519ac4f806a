/*
 * Turns the using player into a vampire once, instantly on use. On the server it sets and syncs
 * the vampire flag, consumes one item unless the player is in instant-build mode, then spawns two
 * particle patterns, a visual-only lightning bolt, two sounds and a chat message. A player who is
 * already a vampire gets an action-bar notice and the use fails.
 */
package com.cyletor.item;

import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Maschera di Pietra. Usarla trasforma il giocatore in vampiro, una sola volta:
 * particelle, un fulmine solo visivo, suoni e un messaggio.
 */
public class StoneMaskItem extends Item {

    public StoneMaskItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (StandData.isVampire(player)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("msg.cyletor.vampire_already"), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Both casts are needed: the flag setter and sync take a ServerPlayer, and particles are
        // sent through the ServerLevel.
        if (!level.f_46443_ && player instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
            StandData.setVampire(sp, true);
            // Synced right after setting the flag so the client's copy is updated before the
            // effects play.
            StandData.sync(sp);
            if (!sp.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            // Colonna di particelle che sale dal corpo, anello sparso attorno, fulmine e suoni.
            double x = sp.m_20185_();
            double y = sp.m_20186_();
            double z = sp.m_20189_();
            // Column: 100 particles stacked 0.4 blocks apart, so the top one sits 39.6 blocks
            // above the feet, each shifted by up to 0.2 blocks on x and z.
            for (int i = 0; i < 100; i++) {
                sl.m_8767_(ParticleTypes.f_123810_,
                        x + (sp.m_217043_().m_188500_() - 0.5) * 0.4,
                        y + i * 0.4,
                        z + (sp.m_217043_().m_188500_() - 0.5) * 0.4,
                        1, 0.0, 0.05, 0.0, 0.0);
            }
            // Ring: 90 particles at a random angle and a radius from 1 up to 8 blocks, at a random
            // height up to 26 blocks; a draw of 0.5 gives radius 1 + 0.5 × 7 = 4.5.
            for (int i = 0; i < 90; i++) {
                double angle = sp.m_217043_().m_188500_() * Math.PI * 2.0;
                double radius = 1.0 + sp.m_217043_().m_188500_() * 7.0;
                sl.m_8767_(ParticleTypes.f_123810_,
                        x + Math.cos(angle) * radius,
                        y + sp.m_217043_().m_188500_() * 26.0,
                        z + Math.sin(angle) * radius,
                        1, 0.0, 0.02, 0.0, 0.0);
            }
            sl.m_8767_(ParticleTypes.f_123747_, x, y + 1.0, z, 2, 0.0, 0.0, 0.0, 0.0);
            // The factory can return null, so the bolt is placed and added only when created;
            // visual-only mode keeps it from setting fires or dealing damage.
            LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
            if (bolt != null) {
                bolt.m_6027_(x, y, z);
                bolt.m_20874_(true);
                sl.m_7967_(bolt);
            }
            sl.m_5594_(null, sp.m_20183_(), ModSounds.MASK_EQUIP.get(), SoundSource.PLAYERS, 1.5F, 1.0F);
            sl.m_5594_(null, sp.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.8F, 0.8F);
            sp.m_5661_(Component.m_237115_("msg.cyletor.vampire_awaken"), false);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
