/*
 * Applies server messages on the client: stand sync updates ClientStandCache and starts King
 * Crimson wipe effects when the local user's action changes to 4 or 5, time-stop sync rewrites the
 * ClientTimeStop fields and drives ClientTimeStopFx, accel sync starts or stops ClientAccel, and
 * fx dispatches a numbered effect kind to camera, renderer and calamity effects. Each handler
 * compares against state it reads before overwriting it, so start, resume and catch-up happen once
 * per transition.
 */
package com.cyletor.client;

import com.cyletor.network.S2CAccelSync;
import com.cyletor.network.S2CFx;
import com.cyletor.network.S2CStandSync;
import com.cyletor.network.S2CTimeStopSync;
import com.cyletor.registry.ModSounds;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.ClientTimeStop;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Client-side handlers for stand/timestop/accel sync and FX packets. */
public final class ClientPackets {

    public static void standSync(S2CStandSync m) {
        // Read before the put below; otherwise the action comparison would always see the new
        // data.
        StandData old = ClientStandCache.get(m.entityId);
        StandData d = m.data;
        ClientStandCache.put(m.entityId, d);
        // The first sync for an entity has no old value and never counts as an action change;
        // negative actions are also skipped.
        if (old != null && old.action != d.action && d.action >= 0) {
            // A new action started: make sure the entity has visual state for it.
            com.cyletor.client.ClientStandCache.visual(m.entityId);
            // King Crimson's own user sees the wipe for actions 4 and 5.
            Minecraft mc = Minecraft.m_91087_();
            // Only the local player's own King Crimson triggers the wipe; other players' actions 4
            // and 5 show nothing here.
            if (d.type == StandType.KING_CRIMSON && mc.f_91074_ != null
                    && m.entityId == mc.f_91074_.m_19879_()
                    && (d.action == 4
                    || d.action == 5)) {
                com.cyletor.client.fx.KcWipe.start();
                playLocal(ModSounds.KC_SKIP_WIPE.get(), 1f, 1f);
                // Action 5 also plays the erase theme.
                if (d.action == 5) {
                    playLocal(ModSounds.KC_ERASE_THEME.get(), 0.9f, 1f);
                    com.cyletor.client.fx.EraseDebris.start();
                }
            }
        }
    }

    public static void timeStop(S2CTimeStopSync m) {
        // Both flags are read before any field changes, so onResume learns whether the frozen
        // phase was running.
        boolean wasActive = ClientTimeStop.active;
        boolean wasFrozen = ClientTimeStop.frozenPhase();
        if (!m.active()) {
            // A stop packet for a stop that was not active just clears, without the resume
            // effects.
            if (wasActive) ClientTimeStopFx.onResume(wasFrozen);
            ClientTimeStop.clear();
            return;
        }
        ClientTimeStop.active = true;
        ClientTimeStop.stopperId = m.stopperId();
        ClientTimeStop.radius = m.radius();
        ClientTimeStop.cx = m.x();
        ClientTimeStop.cy = m.y();
        ClientTimeStop.cz = m.z();
        ClientTimeStop.stopTicks = m.stopTicks();
        // The immune set is replaced, not merged, so ids missing from this packet lose immunity.
        ClientTimeStop.IMMUNE.clear();
        for (int id : m.immune()) ClientTimeStop.IMMUNE.add(id);
        int prev = ClientTimeStop.elapsed;
        ClientTimeStop.elapsed = m.elapsed();
        // Start the FX only on the first sync of a stop.
        if (!wasActive) {
            // Only the first active packet after inactivity calls onStart, with the server's
            // elapsed so a late join starts mid-stop.
            ClientTimeStopFx.onStart(m.elapsed());
        } else if (prev < m.elapsed()) {
            // Elapsed jumped ahead: let the FX catch up.
            ClientTimeStopFx.catchUp(prev, m.elapsed());
        }
    }

    public static void accel(S2CAccelSync m) {
        if (!m.active()) {
            // The reset flag takes effect only if acceleration was active, so a stale stop packet
            // never triggers it.
            ClientAccel.stop(m.reset() && ClientAccel.active);
            return;
        }
        ClientAccel.start(m.userId(), m.elapsed(), m.duration());
    }

    public static void fx(S2CFx m) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a loaded world every fx packet is dropped.
        if (mc.f_91073_ == null) return;
        // Unknown kinds fall to the empty default and are ignored. Float power is cast to int
        // where needed, dropping any fraction.
        switch (m.kind()) {
            case S2CFx.SHAKE -> com.cyletor.client.fx.CameraFx.shake(m.power());
            case S2CFx.BLINK_FLASH -> {
                // The blink reaches the packet's own entity if that is the local player, or anyone
                // within 24 blocks (squared bound 576).
                if (mc.f_91074_ != null && (m.entityId() == mc.f_91074_.m_19879_()
                        || mc.f_91074_.m_20275_(m.x(), m.y(), m.z()) < 24 * 24)) {
                    com.cyletor.client.fx.CameraFx.blink();
                }
            }
            case S2CFx.HEAVEN_FLASH -> com.cyletor.client.fx.CameraFx.heavenFlash();
            case S2CFx.DASH_TRAIL -> {
                // Kind 3 needs the entity loaded in the world; kind 4 below creates visual state
                // by id without that check.
                Entity e = mc.f_91073_.m_6815_(m.entityId());
                if (e != null) {
                    com.cyletor.client.ClientStandCache.visual(e.m_19879_()).trailTicks = (int) m.power();
                }
            }
            case S2CFx.SHOUT -> {
                var v = com.cyletor.client.ClientStandCache.visual(m.entityId());
                // Resetting shoutTicks to 0 restarts the shout even if one was playing.
                v.shoutTicks = 0;
                v.shoutKind = (int) m.power();
            }
            case S2CFx.FLAG_WRAP -> com.cyletor.client.render.StandFxRenderer.flag(m.entityId(), (int) m.power());
            case S2CFx.MENGER -> {
                Entity e = mc.f_91073_.m_6815_(m.entityId());
                // Spawns 30 particles around the entity, each with x and z speeds in -0.1..0.1 and
                // an upward speed of 0.05.
                if (e != null) for (int i = 0; i < 30; i++)
                    mc.f_91073_.m_7106_(com.cyletor.registry.ModParticles.MENGER.get(),
                            e.m_20208_(0.8), e.m_20187_(), e.m_20262_(0.8),
                            (e.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2, 0.05,
                            (e.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2);
            }
            case S2CFx.BLOOD_SCREEN -> com.cyletor.client.fx.CameraFx.blood((int) m.power());
            case S2CFx.ERASE_SHATTER -> {
                // Cosmetic whiteout with its sound and a shake.
                com.cyletor.client.fx.KcWipe.start();
                playLocal(ModSounds.KC_SKIP_WIPE.get(), 1f, 1f);
                com.cyletor.client.fx.CameraFx.shake(0.6f);
            }
            case S2CFx.TIME_SKIP -> {
                // Time-skip cue for players within 32 blocks; cosmetic only.
                if (mc.f_91074_ != null && mc.f_91074_.m_20275_(m.x(), m.y(), m.z()) < 32 * 32)
                    com.cyletor.client.fx.CameraFx.timeSkip();
            }
            case S2CFx.LOVE_BEAM -> com.cyletor.client.render.StandFxRenderer.beam(
                    new Vec3(m.x(), m.y(), m.z()), m.entityId());
            case S2CFx.FLAG_SLAM -> com.cyletor.client.render.StandFxRenderer
                    .flagSlam(m.entityId(), (int) m.power(), new Vec3(m.x(), m.y(), m.z()));
            case S2CFx.LOVE_REPEL -> com.cyletor.client.render.StandFxRenderer
                    .repel(m.entityId(), new Vec3(m.x(), m.y(), m.z()));
            case S2CFx.KQ_MARK -> com.cyletor.client.render.StandFxRenderer
                    .kqMark(new Vec3(m.x(), m.y(), m.z()));
            case S2CFx.KQ_BLAST -> com.cyletor.client.render.StandFxRenderer
                    .kqBlast(new Vec3(m.x(), m.y(), m.z()), m.power());
            case S2CFx.BTD_START -> {
                // The flash counter resets for every receiver, but only the caster gets btdArmed
                // set.
                com.cyletor.client.fx.CameraFx.btdFlash = 0;
                // Only the caster gets armed.
                if (mc.f_91074_ != null && m.entityId() == mc.f_91074_.m_19879_())
                    com.cyletor.client.fx.CameraFx.btdArmed = (int) m.power();
            }
            case S2CFx.BTD_REWIND -> {
                com.cyletor.client.fx.CameraFx.rewindTicks = 0;
                com.cyletor.client.fx.CameraFx.rewindLen = (int) m.power();
                // A rewind disarms any armed btd state.
                com.cyletor.client.fx.CameraFx.btdArmed = 0;
            }
            case S2CFx.CUTSCENE -> com.cyletor.client.fx.CutsceneCamera
                    .start((int) m.x(), m.entityId(), (int) m.y(), (int) m.power());
            case S2CFx.GAS_SOAK -> com.cyletor.client.render.StandFxRenderer
                    .soaked(m.entityId(), (int) m.power());
            case S2CFx.GAS_PUDDLE -> com.cyletor.client.render.StandFxRenderer
                    .puddle(new Vec3(m.x(), m.y(), m.z()), (int) m.power());
            case S2CFx.EYE_BEAM -> com.cyletor.client.render.StandFxRenderer
                    .eyeBeam(m.entityId(), new Vec3(m.x(), m.y(), m.z()), m.power());
            case S2CFx.TRACER -> com.cyletor.client.render.StandFxRenderer
                    .tracer(m.entityId(), new Vec3(m.x(), m.y(), m.z()), m.power());
            case S2CFx.MANDOM_REWIND -> {
                com.cyletor.client.fx.CameraFx.mandomTicks = 0;
                com.cyletor.client.fx.CameraFx.mandomLen = (int) m.power();
                com.cyletor.client.fx.CameraFx.mandomUser = m.entityId();
                com.cyletor.client.render.StandFxRenderer.mandomRewind(m.entityId(), (int) m.power());
            }
            case S2CFx.CALAMITY -> com.cyletor.client.render.StandFxRenderer
                    .calamity(new Vec3(m.x(), m.y(), m.z()), (int) m.power());
            case S2CFx.CALAMITY_SHARDS -> com.cyletor.client.fx.CalamityFx
                    .shards(new Vec3(m.x(), m.y(), m.z()), (int) m.power());
            case S2CFx.CALAMITY_INK -> com.cyletor.client.render.StandFxRenderer
                    .ink(m.entityId(), new Vec3(m.x(), m.y(), m.z()), (int) m.power());
            case S2CFx.CALAMITY_VORTEX -> com.cyletor.client.render.StandFxRenderer
                    .vortex(new Vec3(m.x(), m.y(), m.z()), (int) m.power());
            case S2CFx.HEAVEN_LEAP -> com.cyletor.client.render.StandFxRenderer
                    .heavenLeap(m.entityId(), new Vec3(m.x(), m.y(), m.z()));
            case S2CFx.WOU_FLOW -> com.cyletor.client.fx.CalamityFx
                    .flow(m.entityId(), (int) m.power());
            case S2CFx.CALAMITY_OBJECT -> {
                // power >= 10 picks an accident (variant power - 10); otherwise falling debris.
                Vec3 at = new Vec3(m.x(), m.y(), m.z());
                // For example power 12 gives accident variant 2, while power 7 gives falling(at,
                // 7).
                if (m.power() >= 10) {
                    com.cyletor.client.fx.CalamityFx.accident(at, (int) m.power() - 10);
                } else {
                    com.cyletor.client.fx.CalamityFx.falling(at, (int) m.power());
                }
            }
            default -> {
            }
        }
    }

    public static void playLocal(net.minecraft.sounds.SoundEvent s, float volume, float pitch) {
        // The factory receives its arguments as (s, pitch, volume), the reverse of this method's
        // signature; keep that order when editing.
        Minecraft.m_91087_().m_91106_().m_120367_(
                net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .m_119755_(s, pitch, volume));
    }

    private ClientPackets() {}
}
