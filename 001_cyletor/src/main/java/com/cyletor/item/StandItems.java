/*
 * Shared routine that gives a player a Stand, used by the arrow, the disc and the diary. It writes
 * the type into the player's stand data, syncs it to the client, sends chat messages with the
 * Stand's name styled in its colour, and plays a sound and two particle bursts at the player. It
 * checks nothing itself, so any existing Stand is simply replaced.
 */
package com.cyletor.item;

import com.cyletor.registry.ModParticles;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public final class StandItems {
    private StandItems() {}

    /** Give the player a Stand, sync it and announce it. The caller shrinks the source item. */
    public static void grant(ServerPlayer p, StandType type) {
        StandData d = StandCapability.get(p);
        // The type is stored before syncing, so the client receives the new Stand and not the old
        // one.
        d.setStand(type);
        StandCapability.sync(p);
        p.m_213846_(Component.m_237110_("message.cyletor.stand_awakened",
                type.displayName().m_6881_().m_130938_(s -> s.m_178520_(type.color).m_131136_(true))).m_130940_(ChatFormatting.GOLD));
        p.m_213846_(Component.m_237115_("message.cyletor.controls_hint").m_130940_(ChatFormatting.GRAY));
        ServerLevel l = p.m_284548_();
        l.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.MENACING.get(), SoundSource.PLAYERS, 1.2f, 1f);
        l.m_8767_(ModParticles.MENACING.get(), p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 8, 1.0, 0.8, 1.0, 0.0);
        l.m_8767_(ParticleTypes.f_123767_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.5, 1.0, 0.5, 0.3);
    }
}
