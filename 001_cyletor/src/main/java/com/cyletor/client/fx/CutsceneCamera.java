/*
 * Plays scripted camera moves on the client. start() records the user and target and freezes the
 * user's horizontal facing. tick() ages the scene until its length runs out. Each frame, current()
 * resolves the user, stand and target positions, picks a Key by kind and time, and smoothsteps
 * position, look point and FOV between that Key's endpoints to produce a Shot. fov(), bars() and
 * drawBars() read the same static state, so only one cutscene exists at a time, and a new start()
 * replaces the old one.
 */
package com.cyletor.client.fx;

import com.cyletor.client.ClientStandCache;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-driven cinematic camera: authored keyframe paths relative to the user, its stand
 * and an optional target.
 */
public final class CutsceneCamera {

    /** One static-camera step: where + which way + how much zoom. */
    public record Shot(Vec3 pos, float yaw, float pitch, float fov) {}

    private CutsceneCamera() {}

    private static boolean active;
    private static int kind;
    private static int age;
    private static int length;
    private static int userId;
    /**
     * -1 means no target; current() then uses a point 5 blocks ahead of the user.
     */
    private static int targetId = -1;

    /** Horizontal facing of the user at start; right() is derived from it. */
    private static Vec3 fwd = new Vec3(0, 0, 1);

    /**
     * Kind value that selects a static orbit driven by the public debug fields below, with no
     * letterbox bars.
     */
    public static final int DEBUG = 99;
    public static float debugDeg;
    public static float debugUp = 1.4F;
    public static float debugDist = 3.4F;

    public static void start(int k, int user, int target, int len) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // only the user or the target of the cutscene gets the camera
        if (user != mc.f_91074_.m_19879_() && target != mc.f_91074_.m_19879_()) return;
        Entity u = mc.f_91073_.m_6815_(user);
        // targetId is set before the user null check, so a start() that aborts on a missing user
        // still replaces the stored target.
        targetId = target;
        if (u == null) return;
        kind = k;
        userId = user;
        length = len;
        age = 0;
        // For living entities the body yaw is used, so the head turning doesn't skew the frame.
        float yaw = u instanceof LivingEntity le ? le.f_20883_ : u.m_146908_();
        fwd = Vec3.m_82498_(0, yaw).m_82541_();
        active = true;
    }

    public static boolean active() { return active; }

    /**
     * Returns -1 when inactive, so callers never see a stale kind.
     */
    public static int kind() { return active ? kind : -1; }

    /** animation time in ticks (frame-smoothed), -1 when inactive */
    public static float time(float pt) { return active ? age + pt : -1F; }

    public static void stop() { active = false; }

    public static void tick() {
        if (!active) return;
        // age counts from 0, so a length of 46 keeps the scene active for ticks 0 to 45.
        if (++age >= length) active = false;
    }

    /** widescreen bar band height fraction by playback progress */
    public static float bars(float pt) {
        if (!active || kind == DEBUG) return 0F;
        float t = age + pt;
        // The bars ramp in over the first 6 ticks and out over the last 6. With length 46, t = 3
        // gives 0.5, mid-scene gives 1, and t = 43 gives 0.5 again.
        return Mth.m_14036_(Math.min(t / 6F, (length - t) / 6F), 0F, 1F);
    }

    /** Paint the letterbox bars directly in the HUD. */
    public static void drawBars(GuiGraphics g, float pt, int w, int h) {
        float b = bars(pt);
        if (b <= 0F) return;
        // The band uses an ease-out curve, 1 - (1 - b)². For b = 0.5 that is 0.75, so bars of 9%
        // height, which is 43 px on a 480 px screen.
        int bh = (int)(h * 0.12F * (1F - (1F - b) * (1F - b)));   // eased, up to 12% of height
        g.m_280509_(0, 0, w, bh, 0xFF000000);
        g.m_280509_(0, h - bh, w, h, 0xFF000000);
    }

    /** camera state for this frame, or null when inactive or the user is gone */
    public static Shot current(float pt) {
        if (!active) return null;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        Entity u = mc.f_91073_.m_6815_(userId);
        // A user who has left the world ends the cutscene instead of leaving the camera stuck.
        if (u == null) { active = false; return null; }
        Vec3 U = u.m_20318_(pt);
        ClientStandCache.Visual v = ClientStandCache.visual(userId);
        // stand position: its cached offset from the user, or a default spot behind and to the right
        Vec3 S = v.placed ? U.m_82520_(v.sx, v.sy, v.sz)
                : U.m_82549_(fwd.m_82490_(-0.8)).m_82549_(right().m_82490_(0.6));
        float t = age + pt;
        Entity tg = targetId >= 0 ? mc.f_91073_.m_6815_(targetId) : null;
        // Without a target, T sits 5 blocks along fwd, so shots aimed at T still have something to
        // face.
        Vec3 T = tg != null ? tg.m_20318_(pt) : U.m_82549_(fwd.m_82490_(5));
        // kind 7 keeps the ground frame aimed from the user at the target
        if (kind == 7 && tg != null) {
            Vec3 g = T.m_82546_(U).m_82542_(1, 0, 1);
            // The squared-length guard skips the update when the target is almost straight above
            // or below the user, where normalizing would be unstable.
            if (g.m_82556_() > 0.01) fwd = g.m_82541_();
        }
        Key k = key(t, U, S, T);
        // s is the fraction of the way through the current Key. The 0.001 floor keeps zero-length
        // Keys from dividing by zero; past t1 the value stays at the end pose.
        float s = Mth.m_14036_((t - k.t0) / Math.max(0.001F, k.t1 - k.t0), 0F, 1F);
        // For example, s = 0.25 becomes 0.156, so motion starts and ends slowly.
        s = s * s * (3F - 2F * s);  // smoothstep
        Vec3 pos = k.startPos.m_82549_(k.endPos.m_82546_(k.startPos).m_82490_(s));
        Vec3 look = k.startLook.m_82549_(k.endLook.m_82546_(k.startLook).m_82490_(s));
        // subtle handheld jitter
        pos = pos.m_82520_(Math.sin(t * 0.13) * 0.025, Math.sin(t * 0.17 + 1) * 0.02, 0);
        Vec3 d = look.m_82546_(pos);
        // The look vector d becomes Minecraft-style angles, where yaw 0 faces +Z and a positive
        // pitch looks down. Hence the -90 offset and the negated pitch.
        float yaw = (float)(Mth.m_14136_(d.f_82481_, d.f_82479_) * (180F / (float)Math.PI)) - 90F;
        float pitch = (float)-(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))
                * (180F / (float)Math.PI));
        // FOV uses the same eased s as the position and look point, so zoom stays in step with the
        // move.
        return new Shot(pos, yaw, pitch, Mth.m_14179_(s, k.fov0, k.fov1));
    }

    /** interpolated FOV for the viewport event; -1 when inactive */
    public static float fov(float pt) {
        Shot s = current(pt);
        // Resolving a full Shot just for its FOV also lets current() end the scene when the user
        // is gone.
        return s == null ? -1F : s.fov;
    }

    // -- frame helpers relative to the captured subject/stand pose --

    private static Vec3 right() {
        // fwd turned 90 degrees in the horizontal plane: (x, 0, z) becomes (-z, 0, x), so fwd (0,
        // 0, 1) gives right (-1, 0, 0).
        return new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
    }

    /**
     * One camera move from time t0 to t1: the eye travels startPos to endPos while aiming from
     * startLook to endLook, and the FOV blends from fov0 to fov1.
     */
    private record Key(float t0, float t1, Vec3 startPos, Vec3 endPos, Vec3 startLook, Vec3 endLook,
                       float fov0, float fov1) {}

    /** point relative to the anchor: depth along fwd, lateral along right, height up */
    private static Vec3 at(Vec3 base, double f, double r, double up) {
        // For example, at(S, 3.4, 0.8, 1.0) is 3.4 blocks along fwd, 0.8 along right and 1.0 up
        // from the stand.
        return base.m_82549_(fwd.m_82490_(f)).m_82549_(right().m_82490_(r)).m_82520_(0, up, 0);
    }

    /** orbit point around the anchor at a radius/height, degrees measured from +depth */
    private static Vec3 orbit(Vec3 c, double deg, double radius, double up) {
        // 0 degrees lies straight along fwd and 90 along right. For example, deg 200 at radius 5
        // gives depth -4.70 and lateral -1.71, which is behind and slightly to the left.
        double a = Math.toRadians(deg);
        return at(c, Math.cos(a) * radius, Math.sin(a) * radius, up);
    }

    /** the active keyframe at animation time t */
    private static Key key(float t, Vec3 U, Vec3 S, Vec3 T) {
        // Each kind splits t into consecutive time ranges, and its last branch also covers any t
        // past its end, so the camera holds the final pose. Kinds without a case, such as 4, fall
        // to default.
        return switch (kind) {
            case DEBUG -> {
                // orbit around the stand's head height
                Vec3 c = at(S, 0, 0, debugUp);
                Vec3 p = orbit(S, debugDeg, debugDist, debugUp + 0.2);
                // The start and end poses are equal, so the debug shot stays fixed until the debug
                // fields change.
                yield new Key(0, 1, p, p, c, c, 55, 55);
            }
            case 0 -> t < 14
                ? new Key(0, 14, at(S, 3.4, 0.8, 1.0), at(S, 2.9, 0.6, 1.1),
                    at(S, 0, 0, 1.45), at(S, 0, 0, 1.5), 52, 44)
                : t < 30
                ? new Key(14, 30, at(U, 6.0, 1.5, 2.2), at(U, 7.6, 1.8, 2.8),
                    at(U, 0, 0, 1.2), at(U, 0, 0, 1.2), 70, 80)
                : new Key(30, 46, orbit(U, 200, 5.0, 3.5), orbit(U, 255, 5.5, 4.2),
                    at(U, 0, 0, 1.0), at(U, 0, 0, 1.0), 66, 66);
            case 1 -> t < 16
                ? new Key(0, 16, at(S, 3.4, 0.6, 0.3), at(S, 3.0, 0.5, 0.35),
                    at(S, 0, 0, 1.8), at(S, 0, 0, 1.9), 60, 56)
                : t < 34
                ? new Key(16, 34, orbit(U, (t - 16F) / 18F * 360F, 4.5, 1.8),
                    orbit(U, (t - 16F) / 18F * 360F, 4.5, 1.8),
                    at(U, 0, 0, 1.2), at(U, 0, 0, 1.2), 70, 70)
                : new Key(34, 52, at(U, -3.0, 0.5, 2.0), at(U, -3.4, 0.6, 1.6),
                    at(U, 2.0, 0, 6.0), at(U, 4.0, 0, 30), 72, 78);
            case 2 -> t < 14
                ? new Key(0, 14, at(U, 2.5, 0.6, 0.2), at(U, 2.2, 0.5, 0.25),
                    at(U, 0, 0, 4.0), at(U, 0, 0, 8.0), 72, 66)
                : t < 30
                ? new Key(14, 30, at(S, 3.4, 0.5, 1.7), at(S, 3.0, 0.4, 2.0),
                    at(S, 0, 0, 1.8), at(S, 0, 0, 2.1), 50, 46)
                : new Key(30, 46, orbit(U, 30, 6.0, 2.5), orbit(U, 95, 6.5, 3.0),
                    at(U, 0, 0, 1.5), at(U, 0, 0, 1.7), 62, 62);
            case 3 -> t < 12
                ? new Key(0, 12, at(S, 2.8, 0.4, 1.5), at(S, 2.4, 0.3, 1.55),
                    at(S, 0, 0, 1.55), at(S, 0, 0, 1.6), 44, 38)
                : t < 28
                ? new Key(12, 28, orbit(U, -90, 3.6, 1.2), orbit(U, -40, 3.8, 1.4),
                    at(U, 0, 0, 1.2), at(U, 0, 0, 1.2), 60, 64)
                : new Key(28, 42, at(U, -1.0, 0, 6.0), at(U, -1.5, 0, 10),
                    at(U, 0.5, 0, 0), at(U, 0.5, 0, 0), 70, 74);
            case 5 -> t < 20
                ? new Key(0, 20, at(S, 3.0, 0.5, 1.45), at(S, 2.6, 0.4, 1.5),
                    at(S, 0, 0, 1.6), at(S, 0, 0, 1.65), 46, 38)
                : t < 34
                ? new Key(20, 34, at(U, 1.0, 4.0, 1.4), at(U, 1.4, 3.4, 1.45),
                    at(U, 0.3, 0, 1.3), at(U, 0.3, 0, 1.35), 56, 52)
                : new Key(34, 56, at(U, 5.0, -0.8, 1.8), at(U, 8.2, -1.2, 3.2),
                    at(U, 0, 0, 1.2), at(U, 0, 0, 1.2), 70, 76);
            case 6 -> t < 16
                ? new Key(0, 16, at(U, 2.6, -0.9, 1.6), at(U, 2.3, -0.8, 1.55),
                    at(U, 0.2, 0.1, 1.2), at(U, 0.2, 0.1, 1.2), 38, 32)
                : t < 26
                ? new Key(16, 26, at(U, 2.3, -0.8, 1.55), at(U, 3.4, 0.6, 1.8),
                    at(U, 0.2, 0.1, 1.2), at(U, 0, 0, 1.3), 32, 60)
                : new Key(26, 40, orbit(U, 20, 6.5, 3.2), orbit(U, -40, 8.0, 4.5),
                    at(U, 0, 0, 1.0), at(U, 0, 0, 1.0), 70, 76);
            case 7 -> {
                // long multi-shot sequence framed around the user, the stand and the target
                Vec3 mid = U.m_82549_(T).m_82490_(0.5);
                Vec3 r = right();
                if (t < 10)
                    yield new Key(0, 10, at(S, -1.9, 1.3, 0.5), at(S, -1.6, 1.1, 0.6),
                        at(S, 0.3, 0, 2.2), at(S, 0.3, 0, 2.3), 54, 48);
                if (t < 20)
                    yield new Key(10, 20, at(S, 0.7, 2.1, 1.8), at(S, 0.5, 1.8, 1.85),
                        at(S, 0, 0, 1.75), at(S, 0, 0, 1.75), 42, 40);
                if (t < 30)
                    yield new Key(20, 30, at(S, 1.25, 0.12, 1.78), at(S, 1.0, 0.1, 1.78),
                        at(S, 0, 0, 1.78), at(S, 0, 0, 1.78), 30, 27);
                // This is a side-on shot of both figures, 7 to 7.5 blocks along right from the
                // midpoint.
                if (t < 40)
                    yield new Key(30, 40, mid.m_82549_(r.m_82490_(7.5)).m_82520_(0, 1.4, 0),
                        mid.m_82549_(r.m_82490_(7.0)).m_82520_(0, 1.5, 0),
                        mid.m_82520_(0, 1.1, 0), mid.m_82520_(0, 1.1, 0), 60, 58);
                if (t < 45)
                    yield new Key(40, 45, at(S, 3.6, 0.2, 1.8), at(S, 1.0, 0.1, 1.76),
                        at(S, 0, 0, 1.76), at(S, 0, 0, 1.76), 50, 28);
                // The longest hold, 42 ticks, is over the stand's shoulder, aiming down at the
                // target.
                if (t < 87)
                    yield new Key(45, 87,
                        S.m_82549_(fwd.m_82490_(-3.0)).m_82549_(r.m_82490_(1.5)).m_82520_(0, 2.5, 0),
                        S.m_82549_(fwd.m_82490_(-2.5)).m_82549_(r.m_82490_(1.35)).m_82520_(0, 2.35, 0),
                        T.m_82520_(0, 0.9, 0), T.m_82520_(0, 0.6, 0), 52, 48);
                if (t < 102)
                    yield new Key(87, 102, at(S, 0.9, 1.0, 1.3), at(S, 0.8, 0.9, 1.35),
                        at(S, 0, 0, 1.75), at(S, 0, 0, 1.75), 38, 36);
                if (t < 110)
                    yield new Key(102, 110,
                        T.m_82549_(r.m_82490_(0.8)).m_82520_(0, 2.6, 0),
                        T.m_82549_(r.m_82490_(0.7)).m_82520_(0, 2.4, 0),
                        T.m_82520_(0, 0.2, 0), T.m_82520_(0, 0.2, 0), 52, 50);
                if (t < 132)
                    yield new Key(110, 132,
                        T.m_82549_(r.m_82490_(2.4)).m_82549_(fwd.m_82490_(0.6)).m_82520_(0, 0.5, 0),
                        T.m_82549_(r.m_82490_(2.1)).m_82549_(fwd.m_82490_(0.4)).m_82520_(0, 0.45, 0),
                        T.m_82520_(0, 0.3, 0), T.m_82520_(0, 0.3, 0), 52, 50);
                if (t < 152)
                    yield new Key(132, 152,
                        U.m_82549_(fwd.m_82490_(-1.6)).m_82549_(r.m_82490_(1.2)).m_82520_(0, 1.0, 0),
                        U.m_82549_(fwd.m_82490_(-1.3)).m_82549_(r.m_82490_(1.05)).m_82520_(0, 1.0, 0),
                        T.m_82520_(0, 0.4, 0), T.m_82520_(0, 0.4, 0), 42, 40);
                if (t < 190)
                    yield new Key(152, 190, at(S, 1.7, -0.4, 0.3), at(S, 1.5, -0.3, 0.35),
                        at(S, 0, 0, 2.3), at(S, 0, 0, 2.45), 56, 52);
                if (t < 232) {
                    // fixed eye beside the target, looking up at a point circling high above it
                    float sp = (t - 190F) * 0.025F;
                    Vec3 up = T.m_82549_(fwd.m_82490_(Math.cos(sp) * 2.5))
                        .m_82549_(r.m_82490_(Math.sin(sp) * 2.5)).m_82520_(0, 20, 0);
                    Vec3 eye = T.m_82549_(r.m_82490_(1.7)).m_82549_(fwd.m_82490_(-0.9)).m_82520_(0, 0.2, 0);
                    // The Key starts at the current t, so s is always 0 and the pose is rebuilt
                    // directly from sp each frame instead of being eased.
                    yield new Key(t, t + 0.01F, eye, eye, up, up, 84, 84);
                }
                if (t < 261)
                    yield new Key(232, 261, T.m_82549_(r.m_82490_(3.4)).m_82520_(0, 0.9, 0),
                        T.m_82549_(r.m_82490_(3.0)).m_82520_(0, 0.8, 0),
                        T.m_82549_(r.m_82490_(0.9)).m_82520_(0, 2.2, 0),
                        T.m_82549_(r.m_82490_(0.9)).m_82520_(0, 0.6, 0), 50, 46);
                if (t < 301)
                    yield new Key(261, 301, at(U, 0.62, 0.16, 1.62), at(U, 0.5, 0.14, 1.62),
                        at(U, 0, 0.02, 1.62), at(U, 0, 0.02, 1.62), 26, 24);
                // Negative right offsets put the camera on the opposite side of the target from
                // earlier shots.
                if (t < 320)
                    yield new Key(301, 320,
                        T.m_82549_(r.m_82490_(-6.0)).m_82549_(fwd.m_82490_(-2.0)).m_82520_(0, 2.0, 0),
                        T.m_82549_(r.m_82490_(-6.6)).m_82549_(fwd.m_82490_(-2.4)).m_82520_(0, 2.3, 0),
                        T.m_82520_(0, 1.0, 0), T.m_82520_(0, 1.0, 0), 60, 62);
                // The last Key ends at 350; past that the camera holds this wide shot until age
                // reaches length.
                yield new Key(320, 350,
                    mid.m_82549_(r.m_82490_(12)).m_82549_(fwd.m_82490_(-2)).m_82520_(0, 5, 0),
                    mid.m_82549_(r.m_82490_(13)).m_82549_(fwd.m_82490_(-2.5)).m_82520_(0, 5.6, 0),
                    T.m_82520_(0, 0.5, 0), T.m_82520_(0, 0.5, 0), 70, 70);
            }
            // Shared fallback: a stand close-up, then a view from behind the user, then a
            // pull-back in front.
            default -> t < 12
                ? new Key(0, 12, at(S, 2.6, 0.4, 1.5), at(S, 2.2, 0.3, 1.55),
                    at(S, 0, 0, 1.55), at(S, 0, 0, 1.58), 42, 36)
                : t < 28
                ? new Key(12, 28, at(U, -2.5, 1.0, 0.4), at(U, -2.9, 1.2, 0.5),
                    at(U, 3.0, 0, 1.5), at(U, 3.0, 0, 1.6), 60, 60)
                : new Key(28, 44, at(U, 5.0, 0.6, 1.5), at(U, 7.0, 0.8, 2.0),
                    at(U, 0, 0, 1.2), at(U, 0, 0, 1.25), 58, 64);
        };
    }
}
