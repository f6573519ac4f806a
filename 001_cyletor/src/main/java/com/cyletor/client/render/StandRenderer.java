/*
 * Draws every nearby player's Stand after entities in the level render, then the erase debris and
 * Stand effects, and finishes the shared buffer source once at the end. render filters players and
 * works out a fade and visibility factor. renderStand then computes a target offset from the body,
 * springs the cached visual offset towards it, blends the animator pose, and issues drawModel
 * calls for trail ghosts, the main model, summon flashes and action-0 afterimages. Per-player
 * ClientStandCache.Visual state (spring position and velocity, yaw, pose blend, summon flags) is
 * mutated here each frame, and standFront reads the same spring offset.
 */
package com.cyletor.client.render;

import com.cyletor.client.ClientAccel;
import com.cyletor.client.ClientStandCache;
import com.cyletor.client.fx.CameraFx;
import com.cyletor.client.fx.CutsceneCamera;
import com.cyletor.client.fx.EraseDebris;
import com.cyletor.client.model.ProcModel;
import com.cyletor.client.model.StandAnimator;
import com.cyletor.client.model.StandModels;
import com.cyletor.entity.RoadRollerEntity;
import com.cyletor.registry.ModParticles;
import com.cyletor.stand.EraseZones;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.ClientTimeStop;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Iterator;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * Stand rendering for every player with a Stand. Each Stand follows its
 * user on a damped spring towards a target slot behind or in front of
 * the body, and is drawn with its pose, summon burst, trail and
 * afterimages.
 */
public final class StandRenderer {

    /**
     * Shared by all players of one type; model() fills each on first request and nothing here
     * clears them.
     */
    private static ProcModel theWorld, madeInHeaven, d4c, kingCrimson,
            killerQueen, theWorldAu, mandom, wonderOfU;

    private StandRenderer() {}

    /** One ProcModel per stand type, built on first use. */
    public static ProcModel model(StandType t) {
        // Each case calls build before caching, so callers only ever receive a built model; a type
        // without a case, such as NONE, returns null, which render treats as a reason to skip the
        // player.
        switch (t) {
            case THE_WORLD:
                if (theWorld == null) {
                    theWorld = StandModels.theWorld();
                    theWorld.build();
                }
                return theWorld;
            case MADE_IN_HEAVEN:
                if (madeInHeaven == null) {
                    madeInHeaven = StandModels.madeInHeaven();
                    madeInHeaven.build();
                }
                return madeInHeaven;
            case D4C:
                if (d4c == null) {
                    d4c = StandModels.d4c();
                    d4c.build();
                }
                return d4c;
            case KING_CRIMSON:
                if (kingCrimson == null) {
                    kingCrimson = StandModels.kingCrimson();
                    kingCrimson.build();
                }
                return kingCrimson;
            case THE_WORLD_AU:
                if (theWorldAu == null) {
                    theWorldAu = StandModels.theWorldAu();
                    theWorldAu.build();
                }
                return theWorldAu;
            case WONDER_OF_U:
                if (wonderOfU == null) {
                    wonderOfU = StandModels.wonderOfU();
                    wonderOfU.build();
                }
                return wonderOfU;
            case MANDOM:
                if (mandom == null) {
                    mandom = StandModels.mandom();
                    mandom.build();
                }
                return mandom;
            case KILLER_QUEEN:
                if (killerQueen == null) {
                    killerQueen = StandModels.killerQueen();
                    killerQueen.build();
                }
                return killerQueen;
            default:
                return null;
        }
    }

    public static void render(RenderLevelStageEvent event) {
        // Only the after-entities stage draws, so each frame draws Stands once, over the entities
        // already rendered.
        if (event.getStage()
                != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level or local player there are no players to iterate and no viewer to compare
        // against.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        PoseStack ps = event.getPoseStack();
        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();
        float pt = event.getPartialTick();
        MultiBufferSource.BufferSource buffers =
                mc.m_91269_().m_110104_();
        // A viewer without a Stand sees other players' Stands at 0.3 of their alpha; their own
        // Stand is always at full visibility.
        boolean viewerHasStand = ClientStandCache.localType()
                != StandType.NONE;

        boolean any = false;
        long now = System.nanoTime();
        for (Player p : mc.f_91073_.m_6907_()) {
            StandData d = ClientStandCache.get(p.m_19879_());
            if (d == null || !d.hasStand()) continue;
            if (EraseZones.hidden(d)) continue;
            ClientStandCache.Visual v = ClientStandCache.visual(p.m_19879_());
            // A frozen player's Stand is drawn at the end of the tick.
            boolean frozen = ClientTimeStop.isFrozen(p, false);
            // Pinning the tick fraction to 1 makes every interpolation in renderStand use
            // current-tick values, so a frozen Stand holds still instead of wavering between
            // ticks.
            float ptp = frozen ? 1f : pt;
            float alpha = Mth.m_14179_(ptp, v.prevAlpha, v.alpha);
            // Below 0.02 the Stand counts as gone; clearing placed makes its next appearance snap
            // to the target instead of springing in from a stale offset.
            if (alpha < 0.02f) { v.placed = false; continue; }
            // within 96 blocks
            if (p.m_20238_(camPos) > 96 * 96) continue;
            // Invisible players' Stands are hidden from everyone except that player.
            if (p.m_20145_() && p != mc.f_91074_) continue;

            ProcModel model = model(d.type);
            if (model == null) continue;
            // For example, alpha 0.8 seen by a viewer without a Stand is drawn at 0.24.
            float visibility = viewerHasStand || p == mc.f_91074_
                    ? 1f : 0.3f;
            // First person means the local player, a first-person camera and no cutscene camera.
            boolean firstPerson = p == mc.f_91074_
                    && mc.f_91066_.m_92176_().m_90612_()
                    && !CutsceneCamera.active();
            renderStand(ps, buffers, camPos, p, d, v, model, ptp,
                    alpha * visibility, firstPerson, frozen, now, mc);
            any = true;
        }
        EraseDebris.render(ps, buffers, camPos, pt);
        StandFxRenderer.render(ps, buffers, camPos, pt);
        // Every Stand and effect above only queues geometry into this buffer source; this single
        // call submits the frame's batch.
        buffers.m_109911_();
    }

    private static void renderStand(PoseStack ps,
                                    MultiBufferSource.BufferSource buffers,
                                    Vec3 camPos, Player p, StandData d,
                                    ClientStandCache.Visual v, ProcModel model,
                                    float pt, float alpha,
                                    boolean firstPerson, boolean frozen,
                                    long nanos, Minecraft mc) {
        // At forward 0 the offsets below are ahead -0.8, side 0.6, up 0.28 (behind and to the
        // side); at forward 1 they are 1.0, 0 and 0.02 (in front).
        float forward = Mth.m_14179_(pt, v.prevForward, v.forward);
        float bodyYaw = Mth.m_14189_(pt, p.f_20884_, p.f_20883_);
        float headYaw = Mth.m_14189_(pt, p.f_20886_, p.f_20885_);
        /* The Stand turns from the body's facing towards the head's as
           it comes forward. */
        float targetYaw = Mth.m_14189_(
                Mth.m_14036_(forward * 1.6f, 0f, 1f), bodyYaw, headYaw);
        float pitch = Mth.m_14179_(pt, p.f_19860_, p.m_146909_());
        float age = v.age + pt;

        /* The follow anchor: the interpolated body position. */
        double px = Mth.m_14139_(pt, p.f_19854_, p.m_20185_());
        double py = Mth.m_14139_(pt, p.f_19855_, p.m_20186_());
        double pz = Mth.m_14139_(pt, p.f_19856_, p.m_20189_());
        // Degrees to radians; at yaw 0, facing is +Z and the right vector is -X.
        double ryRad = targetYaw * 0.017453292F;
        double facingX = -Math.sin(ryRad), facingZ = Math.cos(ryRad);
        double rightX = -Math.cos(ryRad), rightZ = -Math.sin(ryRad);
        boolean horse = false;

        double ahead = Mth.m_14139_(forward,
                horse ? -1.25 : -0.8, horse ? 1.45 : 1.0);
        double side = Mth.m_14139_(forward, horse ? 0.95 : 0.6, 0.0);
        double up = Mth.m_14139_(forward, 0.28, 0.02);
        // True only for The World or its AU variant while a time stop is active and this player
        // started it.
        boolean holdingTime = (d.type == StandType.THE_WORLD
                || d.type == StandType.THE_WORLD_AU)
                && ClientTimeStop.active
                && ClientTimeStop.stopperId == p.m_19879_();
        // Action 5 uses a fixed slot behind and above the shoulder.
        if (d.action == 5) {
            ahead = horse ? -1.45 : -0.95;
            side = horse ? 1.0 : 0.55;
            up = 0.55;
        }
        /* In first person the Stand is pushed further forward and
           lowered so it does not sit in the camera. */
        if (firstPerson && forward > 0.3f) {
            // At forward 1 this gives ahead 1.55 and up -0.28.
            ahead += 0.55 * forward;
            up -= 0.30 * forward;
        }
        // Worked example at yaw 0, forward 0: tx = px - 0.6, tz = pz - 0.8, ty = py + 0.28.
        double tx = px + facingX * ahead + rightX * side;
        double ty = py + up;
        double tz = pz + facingZ * ahead + rightZ * side;
        if (d.type == StandType.THE_WORLD && d.action == 3) {
            /* The World rides the nearest landed road roller within 24
               blocks, beside its cab. */
            RoadRollerEntity roller = null;
            // Distances are compared squared, so the 24-block limit is stored as 24 squared;
            // rollers with negative landedTicks are ignored.
            double best = 24.0 * 24.0;
            for (RoadRollerEntity r : mc.f_91073_.m_45976_(
                    RoadRollerEntity.class,
                    p.m_20191_().m_82400_(24.0))) {
                double dd = r.m_20280_(p);
                if (r.landedTicks() >= 0 && dd < best) {
                    best = dd;
                    roller = r;
                }
            }
            if (roller != null) {
                // The cab point is one block opposite the roller's facing; the Stand sits 0.7
                // along the player's right from it and 4.25 above the roller's base.
                double ry = roller.m_146908_() * 0.017453292F;
                double cabX = roller.m_20185_() + Math.sin(ry) * 1.0;
                double cabZ = roller.m_20189_() - Math.cos(ry) * 1.0;
                tx = cabX + rightX * 0.7;
                ty = roller.m_20186_() + 4.25;
                tz = cabZ + rightZ * 0.7;
            }
        }

        /* Looseness: a small offset that trails the player's movement. */
        double lagK = 0.9;
        // The lag is 0.9 times last tick's movement, reversed and clamped: moving +0.3 X per tick
        // gives lx -0.27, while +0.6 gives -0.54, clamped to -0.45.
        double lx = Mth.m_14008_(-(p.m_20185_() - p.f_19854_) * lagK, -0.45, 0.45);
        double ly = Mth.m_14008_(-(p.m_20186_() - p.f_19855_) * lagK, -0.30, 0.30);
        double lz = Mth.m_14008_(-(p.m_20189_() - p.f_19856_) * lagK, -0.45, 0.45);
        // The spring works in offsets from the anchor, so the player's own movement never
        // stretches it; only the goal changes.
        double ox = tx - px + lx, oy = ty - py + ly, oz = tz - pz + lz;

        /* When not yet placed, put the Stand straight at its target with
           no spring velocity. */
        double dt = v.lastNanos == 0 ? 0
                : Math.min(0.05, (nanos - v.lastNanos) / 1e9);
        // Updated even while frozen, so resuming after a time stop does not produce one large
        // step.
        v.lastNanos = nanos;
        if (!v.placed) {
            v.sx = ox; v.sy = oy; v.sz = oz;
            v.vx = v.vy = v.vz = 0;
            v.syaw = targetYaw;
            v.placed = true;
        } else if (!frozen && dt > 0) {
            /* Stiffer the further forward the Stand is. */
            double omega = 8.0 + 10.0 * forward; // spring angular rate
            int steps = 2;
            // Two substeps per frame; velocity is updated before position in each.
            double h = dt / steps;
            for (int i = 0; i < steps; i++) {
                v.vx += (-omega * omega * (v.sx - ox) - 2 * omega * v.vx) * h;
                v.vy += (-omega * omega * (v.sy - oy) - 2 * omega * v.vy) * h;
                v.vz += (-omega * omega * (v.sz - oz) - 2 * omega * v.vz) * h;
                v.sx += v.vx * h;
                v.sy += v.vy * h;
                v.sz += v.vz * h;
            }
            // turn rate: lazy while idle, snappier while forward
            float rate = 10.0f + 10.0f * forward;
            // The wrapped difference turns the short way round; the factor is frame-rate
            // independent, e.g. dt 0.016 at rate 10 closes about 15% of the gap.
            v.syaw += Mth.m_14177_(targetYaw - v.syaw)
                    * (float) (1.0 - Math.exp(-dt * rate));
        }
        // MANDOM stands at the body itself and is not drawn in first person.
        float yaw = v.syaw;
        // World position is the anchor plus the sprung offset, not the raw target.
        double wx = px + v.sx, wy = py + v.sy, wz = pz + v.sz;
        if (d.type == StandType.MANDOM) {
            if (firstPerson) {
                return;
            }
            yaw = bodyYaw;
            wx = px; wy = py; wz = pz;
        }
        /* Shiver: sideways judder relative to the body's facing. */
        double sv = ClientAccel.shiver(p.m_19879_(), pt);
        // The judder moves along the body's right vector.
        if (sv != 0) {
            double byaw = Math.toRadians(bodyYaw);
            wx += -Math.cos(byaw) * sv;
            wz += -Math.sin(byaw) * sv;
        }

        /* Pose: the animator's target, blended from the previous pose
           whenever the state changes. */
        StandAnimator.Ctx ctx = new StandAnimator.Ctx();
        ctx.type = d.type;
        ctx.action = d.action;
        // Continuous in the partial tick so poses are not tick-quantised.
        ctx.t = d.actionTick + pt;
        ctx.age = age;
        ctx.guard = p.m_6144_();
        ctx.lookPitch = pitch;
        // Head yaw relative to the drawn yaw, wrapped, so the animator sees a local look angle.
        ctx.lookYaw = Mth.m_14177_(headYaw - yaw);
        ctx.holdingTime = holdingTime;
        ctx.epitaph = d.type == StandType.KING_CRIMSON && d.buffTicks > 0;
        // Counts up as ultTicks falls, from 240 - ultTicks plus the partial tick; -1 when the
        // ultimate is inactive. flow below works the same way from 350.
        ctx.loveTrain = d.type == StandType.D4C && d.ultTicks > 0
                ? 240
                  - d.ultTicks + pt : -1f;
        ctx.flow = d.type == StandType.WONDER_OF_U && d.ultTicks > 0
                ? 350
                  - d.ultTicks + pt : -1f;
        /* Movement projected on the Stand's facing: forward and
           sideways components, including the spring velocity. */
        double vyaw = yaw * 0.017453292F;
        double vfx = -Math.sin(vyaw), vfz = Math.cos(vyaw);
        // The spring velocity is in blocks per second; dividing by 20 puts it on the same per-tick
        // scale as the player's movement.
        double mvx = (p.m_20185_() - p.f_19854_) + v.vx / 20.0;
        double mvz = (p.m_20189_() - p.f_19856_) + v.vz / 20.0;
        // moveF projects onto the facing vector and moveS onto (-vfz, vfx), the same right vector
        // used for placement.
        ctx.moveF = (float) (mvx * vfx + mvz * vfz);
        ctx.moveS = (float) (mvx * -vfz + mvz * vfx);
        if (ClientAccel.active && ClientAccel.userId == p.m_19879_()) {
            // The rate is capped at 400 before it reaches the animator.
            ctx.accel = (float) Math.min(400.0, ClientAccel.rate());
        }
        StandAnimator.target(ctx, v.target);
        int key = StandAnimator.stateKey(ctx);
        if (key != v.stateKey) {
            // The first key ever seen (MIN_VALUE) starts from the target, so there is no visible
            // blend; later switches start from the pose currently shown, even mid-blend, so the
            // model never jumps.
            if (v.stateKey == Integer.MIN_VALUE) v.from.copyFrom(v.target);
            else v.from.copyFrom(v.shown);
            v.stateKey = key;
            v.stateStart = age;
        }
        /* Blend length in ticks depends on the state key. */
        float blendDur = key < 100 ? 6.0f : key == 100 ? 3.0f : 2.5f;
        float u = Mth.m_14036_((age - v.stateStart) / blendDur, 0f, 1f);
        if (u < 1f) {
            StandAnimator.Pose.lerp(v.from, v.target,
                    StandAnimator.easeInOut(u), v.shown);
        } else {
            v.shown.copyFrom(v.target);
        }

        // Light is sampled one block above the Stand's base.
        int light = light(mc, wx, wy + 1, wz);
        // The Stand shrinks to 85% as it fades: alpha 0.5 gives 0.925 of the type scale.
        float scale = d.type.scale * (0.85f + 0.15f * alpha);
        /* summon burst: a brief size overshoot carries the appearance */
        float summonS = v.summonFx >= 0 ? v.summonFx + pt : -1f;
        if (summonS >= 0 && summonS < 6f) {
            // The overshoot falls off quadratically: +10% at tick 0, +2.5% at tick 3, none from
            // tick 6.
            scale *= 1f + 0.10f * (1f - summonS / 6f) * (1f - summonS / 6f);
        }
        /* In first person only the arms are drawn once the Stand is
           forward; otherwise the whole model is drawn fainter. */
        boolean armsOnly = firstPerson && forward > 0.3f;
        float a = alpha;
        if (firstPerson && !armsOnly) a *= 0.55f;
        if (armsOnly) a *= 0.7f;

        /* Per-stand FX colour for the auras and flashes. */
        int tint = StandFxRenderer.tintOf(d.type);
        // The tint is packed as 0xRRGGBB; each byte becomes a 0..1 channel.
        float tr = ((tint >> 16) & 255) / 255f;
        float tg = ((tint >> 8) & 255) / 255f;
        float tb = (tint & 255) / 255f;

        /* Ghost trail: the recorded positions fade behind the Stand.
           Skipped in first person. */
        if (!v.trail.isEmpty() && !firstPerson) {
            Iterator<Vec3> it = v.trail.iterator();
            Iterator<Float> yi = v.trailYaw.iterator();
            int i = 0;
            while (it.hasNext() && yi.hasNext()) {
                Vec3 tp = it.next();
                float trailYaw = yi.next();
                i++;
                if (i == 1) continue; // the live position renders below
                float ta = a * 0.30f * (1f - i / 7f);
                if (ta <= 0.02f) continue;
                // trail copies use the current target pose
                StandAnimator.apply(model, v.target, ctx);
                double trailYawRad = trailYaw * 0.017453292F;
                double ib = horse ? 1.25 : 0.8, is = horse ? 0.95 : 0.6;
                double ax = tp.f_82479_ + Math.sin(trailYawRad) * ib - Math.cos(trailYawRad) * is;
                double az = tp.f_82481_ - Math.cos(trailYawRad) * ib - Math.sin(trailYawRad) * is;
                drawModel(ps, buffers, camPos, model, ax, tp.f_82480_ + 0.28,
                        az, trailYaw, scale, 0xF000F0, ta, tr, tg, tb, true,
                        false);
            }
        }

        // Restores the blended pose after trail and before the main draw, since trail drawing left
        // the target pose on the model.
        StandAnimator.apply(model, v.shown, ctx);
        if (armsOnly) armsOnly(model);
        drawModel(ps, buffers, camPos, model, wx, wy, wz, yaw, scale,
                light, a, 1f, 1f, 1f, false, true);

        /* Summon burst: a bright flash, expanding tinted silhouettes and
           a one-time particle burst. */
        if (summonS >= 0 && !armsOnly) {
            // A warm near-white flash fades linearly over the first 4 ticks from 0.85·a.
            if (summonS < 4f) {
                drawModel(ps, buffers, camPos, model, wx, wy, wz, yaw,
                        scale, 0xF000F0,
                        a * (1f - summonS / 4f) * 0.85f,
                        1f, 0.97f, 0.85f, true, false);
            }
            for (int i = 0; i < 3; i++) {
                // Three silhouettes start 0, 1.6 and 3.2 ticks in and each lasts 9 ticks; at
                // summonS 4.5, silhouette 0 has k 0.5 and grow 1 + 0.75·0.35 ≈ 1.26.
                float k = Mth.m_14036_((summonS - i * 1.6f) / 9f, 0f, 1f);
                if (k <= 0f || k >= 1f) continue;
                float grow = 1f + (1f - (1f - k) * (1f - k))
                        * (0.35f + 0.18f * i);
                // The enlarged copy is shifted down in proportion to its growth.
                drawModel(ps, buffers, camPos, model, wx,
                        wy - (grow - 1f) * 0.7 * scale, wz, yaw,
                        scale * grow, 0xF000F0,
                        a * (1f - k) * (0.55f - 0.12f * i), tr, tg, tb,
                        true, false);
            }
            // The flag is consumed on the first frame that draws the burst, so particles and the
            // local player's camera shake fire once per summon.
            if (v.summonBurst) {
                v.summonBurst = false;
                summonParticles(mc, wx, wy, wz, tr, tg, tb);
                if (p == mc.f_91074_) {
                    CameraFx.shake(0.35f);
                }
            }
        }

        /* Afterimages for action 0: scattered arm copies at staggered
           phases, plus two copies slightly behind in phase. */
        if (d.action == 0
                && d.type != StandType.MANDOM) {
            // u scales every afterimage, so they fade in with the blend into this state.
            boolean mih = d.type == StandType.MADE_IN_HEAVEN;
            int ghosts = mih ? 6 : 5;
            float period = mih ? 2.15f : 2.9f;
            for (int g = 1; g <= ghosts; g++) {
                // Phases are spread evenly inside one period, e.g. The World gets 2.9/6 ≈ 0.48
                // ticks apart.
                ctx.phase = period * g / (ghosts + 1f);
                StandAnimator.target(ctx, v.ghost);
                StandAnimator.apply(model, v.ghost, ctx);
                armsOnly(model);
                // staggered lateral scatter
                double ang = g * 2.39996;
                double rad = 0.08 + 0.05 * (g % 3);
                double gx = wx + rightX * Math.cos(ang) * rad * 2.2;
                double gz = wz + rightZ * Math.cos(ang) * rad * 2.2;
                double gy = wy + Math.sin(ang) * rad;
                // Later copies are fainter: g 1 is 0.375·a·u, g 5 is 0.195·a·u.
                float ga = a * u * (0.42f - 0.045f * g);
                drawModel(ps, buffers, camPos, model, gx, gy, gz,
                        yaw + (float) Math.cos(ang) * 4f, scale,
                        0xF000F0, ga, tr, tg, tb, true, false);
            }
            for (int s = 1; s <= 2; s++) {
                // Two copies trail the live pose by 0.22 and 0.44 in phase, at 0.22 and 0.11 of
                // a·u.
                ctx.phase = -0.22f * s;
                StandAnimator.target(ctx, v.ghost);
                StandAnimator.apply(model, v.ghost, ctx);
                armsOnly(model);
                drawModel(ps, buffers, camPos, model, wx, wy, wz, yaw,
                        scale, 0xF000F0, a * u * 0.22f / s, tr, tg, tb,
                        true, false);
            }
            ctx.phase = 0f;
        }
    }

    /** Summon particles: speed lines around the Stand, tinted sparks and
     *  a few impacts. */
    private static void summonParticles(Minecraft mc, double x, double y,
                                        double z,
                                        float r, float g, float b) {
        RandomSource rnd = mc.f_91073_.f_46441_;
        // 26 speed lines start on a 0.3-radius ring between 0 and 2.1 blocks up and fly outward at
        // 0.18 to 0.4, with a vertical speed between -0.024 and 0.056.
        for (int i = 0; i < 26; i++) {
            double a = rnd.m_188500_() * Math.PI * 2;
            double h = rnd.m_188500_() * 2.1;
            double sp = 0.18 + rnd.m_188500_() * 0.22;
            mc.f_91073_.m_7106_(ModParticles.SPEED_LINE.get(),
                    x + Math.cos(a) * 0.3, y + h, z + Math.sin(a) * 0.3,
                    Math.cos(a) * sp, (rnd.m_188500_() - 0.3) * 0.08,
                    Math.sin(a) * sp);
        }
        for (int i = 0; i < 14; i++) {
            // For sparks the three trailing arguments carry the tint, brightened by 0.2 and capped
            // at 1.
            mc.f_91073_.m_7106_(ModParticles.AURA_SPARK.get(),
                    x + rnd.m_188583_() * 0.25,
                    y + rnd.m_188500_() * 0.6,
                    z + rnd.m_188583_() * 0.25,
                    Math.min(1f, r + 0.2f), Math.min(1f, g + 0.2f),
                    Math.min(1f, b + 0.2f));
        }
        for (int i = 0; i < 3; i++) {
            // Three impacts appear 0.8 to 2.0 blocks above the base with no motion.
            mc.f_91073_.m_7106_(ModParticles.IMPACT.get(),
                    x + rnd.m_188583_() * 0.3,
                    y + 0.8 + rnd.m_188500_() * 1.2,
                    z + rnd.m_188583_() * 0.3, 0, 0, 0);
        }
    }

    /** Arms-only view: waist and chest skip drawing themselves, head,
     *  legs and horse head are hidden. */
    private static void armsOnly(ProcModel m) {
        for (String n : new String[]{"waist", "chest"}) {
            // has() guards every lookup, so models lacking some of these parts are handled.
            if (m.has(n)) m.part(n).f_233556_ = true;
        }
        for (String n : new String[]{"head", "rightLeg",
                "leftLeg", "horseHead"}) {
            if (m.has(n)) m.part(n).f_104207_ = false;
        }
    }

    private static void drawModel(PoseStack ps,
                                  MultiBufferSource buffers,
                                  Vec3 camPos, ProcModel model, double x,
                                  double y, double z, float yaw,
                                  float scale, int light, float alpha,
                                  float r, float g, float b,
                                  boolean emissive, boolean glow) {
        // Push and pop keep each copy's transform from leaking into the next draw.
        ps.m_85836_();
        // Translation is camera-relative, matching the event's pose stack.
        ps.m_85837_(x - camPos.f_82479_, y - camPos.f_82480_, z - camPos.f_82481_);
        ps.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
        // X and Y are mirrored; the following shift moves the model by 1.501 scaled units.
        ps.m_85841_(-scale, -scale, scale);
        ps.m_252880_(0.0F, -1.501F, 0.0F);
        ModelPart root = model.bakedRoot();
        // Emissive copies (trail, flashes, afterimages) use a different render type on the same
        // texture as the lit main draw.
        RenderType type = emissive
                ? RenderType.m_234338_(model.texture())
                : RenderType.m_110473_(model.texture());
        VertexConsumer vc = buffers.m_6299_(type);
        root.m_104306_(ps, vc, light, OverlayTexture.f_118083_,
                r, g, b, Mth.m_14036_(alpha, 0f, 1f));
        if (glow) {
            /* Glow layer: full-bright regardless of the packed light. */
            VertexConsumer gc = buffers.m_6299_(
                    RenderType.m_110488_(model.glowTexture()));
            // Alpha goes into the colour channels with opacity 1, so a fading Stand's glow darkens
            // rather than turning transparent.
            root.m_104306_(ps, gc, 0xF000F0, OverlayTexture.f_118083_,
                    alpha, alpha, alpha, 1f);
        }
        ps.m_85849_();
    }

    private static int light(Minecraft mc, double x, double y, double z) {
        int packed = LevelRenderer.m_109541_(mc.f_91073_,
                BlockPos.m_274561_(x, y, z));
        // Block light is floored at 9 while sky light is kept; a spot with block light 0 renders
        // at 9.
        int block = Math.max(LightTexture.m_109883_(packed), 9);
        int sky = LightTexture.m_109894_(packed);
        return LightTexture.m_109885_(block, sky);
    }

    /** A point in front of the Stand in world space, or in front of the
     *  eyes while the Stand is not placed. */
    public static Vec3 standFront(Player p, double dist) {
        ClientStandCache.Visual v = ClientStandCache.visual(p.m_19879_());
        Vec3 look = p.m_20154_();
        if (!v.placed) {
            // Unplaced: a point dist + 1 ahead of the eyes along the look vector.
            return p.m_146892_().m_82549_(look.m_82490_(dist + 1));
        }
        // Placed: the current entity position plus the spring offset, raised 1.45, then dist along
        // the look vector.
        return p.m_20182_().m_82520_(v.sx, v.sy + 1.45, v.sz)
                .m_82549_(look.m_82490_(dist));
    }
}
