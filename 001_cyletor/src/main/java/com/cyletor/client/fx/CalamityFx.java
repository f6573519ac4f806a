/*
 * Plays client-only calamity scenes and the flying props they spawn. A Flow is a timeline from
 * user to target: tick() advances every flow by one, and tickFlow fires one-off events at fixed
 * tick numbers. Flows end after tick 350. Events and the public falling, shards and accident calls
 * add Props to the shared PROPS list. tick() ages props, triggers their impacts and removes them,
 * and render() draws them each frame at the partial tick. lying() lets other code pose a flow's
 * target. Both lists are static and are emptied whenever no client level exists.
 */
package com.cyletor.client.fx;

import com.cyletor.client.ClientStandCache;
import com.cyletor.client.model.ProcModel;
import com.cyletor.client.model.StandModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Client-side calamity effects: scripted flows playing out around a target, plus props
 * (procedural models or blocks) that fly along arcs to fixed world points and then either
 * shatter on impact or rest there for a while.
 */
public final class CalamityFx {
  /** One projectile or shard: a ballistic arc from {@link #from} to {@link #to} over its life. */
  private static final class Prop {
    ProcModel model;
    BlockState block;
    Vec3 from, to;
    float arc;          // apex bulge above the straight line
    float yaw;          // heading offset
    float spin;         // deg/tick tumble about X while in flight
    float yawSpin;      // deg/tick turn about Y while in flight
    float scale = 1f;   // render scale
    int age, start, dur; // `start` delays the launch: pieces in one burst peel off one by one
    int stay;           // ticks to rest at the target after landing (non-shattering props)
    boolean shatter;    // crumble into particles and vanish on impact
    Vec3 last;

    /**
     * Progress u runs from 0 at start to 1 at start+dur, clamped, so a prop sits at from before
     * launch and at to after landing. The bulge arc·4u(1−u) peaks at exactly arc halfway: arc 3 at
     * u 0.5 gives +3 blocks.
     */
    Vec3 at(float t) {
      float u = Mth.m_14036_((t - start) / dur, 0f, 1f);
      Vec3 p = from.m_82549_(to.m_82546_(from).m_82490_(u));
      return p.m_82520_(0, arc * 4f * u * (1f - u), 0);
    }
  }

  /** A scripted sequence between a user and a target, timed by {@code t}. */
  private static final class Flow {
    final int user, target;
    int t;
    Vec3 hold;
    Flow(int user, int target) { this.user = user; this.target = target; }
  }

  private static final List<Prop> PROPS = new ArrayList<>();
  private static final List<Flow> FLOWS = new ArrayList<>();
  private static ProcModel car, bike, pipe, rod;

  /** Starts a flow from {@code user} onto {@code target}, replacing any flow the user already runs. */
  public static void flow(int user, int target) {
    // Keeps at most one flow per user, though two users may still target the same entity.
    FLOWS.removeIf(f -> f.user == user);
    FLOWS.add(new Flow(user, target));
    // reset the user's summon effect
    ClientStandCache.visual(user).summonFx = 0;
  }

  /**
   * How far the target of a flow is laid down, in [0,1]: 0 until tick 76, then eases in
   * over 5 ticks and back out before tick 345. 0 for entities that aren't a flow's target.
   */
  public static float lying(int entityId, float pt) {
    for (Flow f : FLOWS) {
      if (f.target != entityId) continue;
      // Example: at t 78.5 the result is 0.5 × 1 = 0.5; at t 342 it is 1 × 0.5 = 0.5. Only the
      // first flow naming this target counts.
      float t = f.t + pt;
      if (t < 76f) return 0f;
      return Mth.m_14036_((t - 76f) / 5f, 0f, 1f) * Mth.m_14036_((345f - t) / 6f, 0f, 1f);
    }
    return 0f;
  }

  /** User and target positions plus a horizontal forward and side axis, or null if either entity is missing. */
  private static Vec3[] frame(Flow f) {
    Minecraft mc = Minecraft.m_91087_();
    Entity u = mc.f_91073_.m_6815_(f.user), tg = mc.f_91073_.m_6815_(f.target);
    if (u == null || tg == null) return null;
    Vec3 U = u.m_20182_(), T = tg.m_20182_();
    // fwd is the horizontal direction from user to target. If the two stand almost vertically
    // aligned (squared length under 1e-4), +Z is used instead to avoid normalising a zero vector.
    Vec3 fwd = T.m_82546_(U).m_82542_(1, 0, 1);
    fwd = fwd.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : fwd.m_82541_();
    // Rotates fwd a quarter turn about Y: fwd (1,0,0) gives r (0,0,1).
    Vec3 r = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);  // horizontal side axis
    return new Vec3[] {U, T, fwd, r};
  }

  private static void tickFlow(Flow f) {
    Minecraft mc = Minecraft.m_91087_();
    Vec3[] fr = frame(f);
    // The clock advances before any event checks, so the first tick seen is 1. Each event fires on
    // its exact tick, and one that falls while an entity is missing is skipped for good.
    f.t++;
    // the clock keeps running while either entity is missing
    if (fr == null) return;
    Vec3 U = fr[0], T = fr[1], fwd = fr[2], r = fr[3];
    RandomSource rnd = mc.f_91073_.f_46441_;
    int t = f.t;
    // a pipe flung in from the side
    if (t == 50) prop(pipe(), null, T.m_82549_(r.m_82490_(14)).m_82520_(0, 1.6, 0), T.m_82520_(0, 1.0, 0), 8, 3f, 20f, 40f, 0f, .9f).stay = 10;
    // a car sweeps sideways straight through the target
    if (t == 66) {
      // Travels from 26 blocks on the +r side to 26 on the −r side, 0.4 behind the target, in 16
      // ticks. The yaw is taken from the travel direction −r so the model faces where it is going.
      Prop c = prop(car(), null, T.m_82549_(r.m_82490_(26)).m_82549_(fwd.m_82490_(-.4)), T.m_82549_(r.m_82490_(-26)).m_82549_(fwd.m_82490_(-.4)), 16, 0f, 0f, 0f, (float) Math.toDegrees(Math.atan2(-r.f_82479_, -r.f_82481_)), 1f);
      // With stay 0 the prop is removed the tick after arrival, since removal needs age >
      // start+dur+stay.
      c.stay = 0;  // gone once it arrives
    }
    // impact blast
    if (t == 74) {
      mc.f_91073_.m_7785_(T.f_82479_, T.f_82480_, T.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, .8f, 1.4f, false);
      burst(T.m_82520_(0, 1, 0), 18);
    }
    // Launched on the same tick as the blast, it lands 9 ticks later and rests for 70 ticks.
    if (t == 74) prop(bike(), null, T.m_82549_(r.m_82490_(-6)).m_82520_(0, 4, 0), T.m_82520_(0, .2, 0), 9, 2.5f, 0f, 50f, 30f, 1f).stay = 70;
    // a string of explosions at the target
    if (t == 111 || t == 117 || t == 123 || t == 129 || t == 140 || t == 146)
      burst(T.m_82520_(rnd.m_188583_() * .3, .3, rnd.m_188583_() * .3), 24);
    // heavy downpour around the user
    if (t >= 154 && t < 186) {
      // Runs for 32 ticks, 40 particles each, spread over a 16×16 square around the user, 6 to 10
      // blocks up, with a downward velocity.
      for (int i = 0; i < 40; i++) {
        double x = U.f_82479_ + (rnd.m_188500_() - .5) * 16, z = U.f_82481_ + (rnd.m_188500_() - .5) * 16;
        mc.f_91073_.m_7106_(ParticleTypes.f_123804_, x, U.f_82480_ + 6 + rnd.m_188500_() * 4, z, 0, -1.5, 0);
      }
    }
    // junk blocks raining down onto the target
    if (t >= 192 && t < 232 && t % 3 == 0) {
      // Runs every third tick from 192 to 231, 14 blocks in all, each falling 22 blocks onto a
      // random spot near the target at half to full scale and shattering on landing.
      BlockState[] junk = {Blocks.f_50652_.m_49966_(), Blocks.f_50705_.m_49966_(), Blocks.f_50076_.m_49966_(), Blocks.f_50411_.m_49966_(), Blocks.f_50183_.m_49966_()};
      Vec3 to = T.m_82520_(rnd.m_188583_() * 2.5, 0, rnd.m_188583_() * 2.5);
      Prop p = prop(null, junk[rnd.m_188503_(junk.length)], to.m_82520_(rnd.m_188583_() * 3, 22, rnd.m_188583_() * 3), to, 14, 0f, 0f, 90f, rnd.m_188501_() * 360, .5f + rnd.m_188501_() * .5f);
      p.shatter = true;
    }
    // swirling vortex over the target
    if (t >= 190 && t < 232) vortex(T, t);
    // an iron rod dropping from high above beside the target
    if (t == 236) prop(rod(), null, T.m_82549_(r.m_82490_(.9)).m_82520_(0, 30, 0), T.m_82549_(r.m_82490_(.9)).m_82520_(0, -.6, 0), 14, 0f, 0f, 0f, 0f, 1f).stay = 100;
    // the rod's impact
    if (t == 250) {
      burst(T.m_82549_(r.m_82490_(.9)), 30);
      mc.f_91073_.m_7785_(T.f_82479_, T.f_82480_, T.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 1.4f, .5f, false);
      for (int i = 0; i < 30; i++)  // dirt flung up where the rod hit
        mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()), T.f_82479_ + r.f_82479_, T.f_82480_ + .2, T.f_82481_ + r.f_82481_, rnd.m_188583_() * .3, .3 + rnd.m_188500_() * .4, rnd.m_188583_() * .3);
    }
    // AFTERMATH — particles drifting over the target
    if (t >= 315 && t < 345 && t % 2 == 0)
      for (int i = 0; i < 6; i++)
        mc.f_91073_.m_7106_(ParticleTypes.f_123777_, T.f_82479_ + rnd.m_188583_() * 2.5, T.f_82480_ + .3, T.f_82481_ + rnd.m_188583_() * 2.5, rnd.m_188583_() * .02, .02, rnd.m_188583_() * .02);
  }

  /** A funnel of particles above {@code c}, widening with height and turning with {@code t}. */
  private static void vortex(Vec3 c, int t) {
    Minecraft mc = Minecraft.m_91087_();
    RandomSource r = mc.f_91073_.f_46441_;
    for (int j = 0; j < 14; j++) {
      // Adding t·0.12 to the random angle turns the funnel over time. Heights run from 5 to 19,
      // giving radii from 5 to 12.
      double a = r.m_188500_() * Math.PI * 2 + t * .12, h = 5 + r.m_188500_() * 14;
      double rad = 2.5 + h * .5;  // wider higher up
      mc.f_91073_.m_7106_(ParticleTypes.f_123755_, c.f_82479_ + Math.cos(a) * rad, c.f_82480_ + h, c.f_82481_ + Math.sin(a) * rad, -Math.sin(a) * .15, -.01, Math.cos(a) * .15);
      // The second particle is offset by 2 radians, pushed 20% further out and 10% higher.
      mc.f_91073_.m_7106_(ParticleTypes.f_123777_, c.f_82479_ + Math.cos(a + 2) * rad * 1.2, c.f_82480_ + h * 1.1, c.f_82481_ + Math.sin(a + 2) * rad * 1.2, -Math.sin(a) * .1, 0, Math.cos(a) * .1);
    }
  }

  private static void burst(Vec3 at, int n) {
    Minecraft mc = Minecraft.m_91087_();
    RandomSource r = mc.f_91073_.f_46441_;
    // explosion and smoke, then a spray in all directions
    mc.f_91073_.m_7106_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
    mc.f_91073_.m_7106_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
    for (int i = 0; i < n; i++) {
      // Cycles three particle types by i mod 3. Vertical speed is non-negative, so the spray goes
      // up and sideways.
      mc.f_91073_.m_7106_(i % 3 == 0 ? ParticleTypes.f_123797_ : i % 3 == 1 ? ParticleTypes.f_123815_ : ParticleTypes.f_175830_,
          at.f_82479_, at.f_82480_, at.f_82481_,
          r.m_188583_() * .45, r.m_188500_() * .45, r.m_188583_() * .45);
    }
    for (int i = 0; i < 6; i++)  // a few big embers caught in the blast
      mc.f_91073_.m_7106_(new DustParticleOptions(new Vector3f(1, .85f, .25f), 2f),
          at.f_82479_ + r.m_188583_() * .4, at.f_82480_ + r.m_188500_() * .6, at.f_82481_ + r.m_188583_() * .4, 0, 0, 0);
  }

  /** A falling block: hang high above {@code at}, drop onto it, shatter at impact. */
  public static void falling(Vec3 at, int kind) {
    // Kind 0 falls without tumbling, and the other kinds spin 120°/tick. Kind 1 is drawn at 0.9
    // scale. It drops from 16 blocks up to 0.6 above the point in 10 ticks.
    BlockState st = switch (kind) { default -> Blocks.f_50322_.m_49966_();
      case 1 -> Blocks.f_50237_.m_49966_(); case 2 -> Blocks.f_50256_.m_49966_(); };
    Prop p = prop(null, st, at.m_82520_(0, 16, 0), at.m_82520_(0, .6, 0), 10, 0f, 0f, kind == 0 ? 0 : 120, 0f, kind == 1 ? .9f : 1f);
    p.shatter = true;  // crumble on impact
  }

  /** Small block shards flying in from a ring around {@code at}, launched one tick apart,
   *  shattering on arrival. */
  public static void shards(Vec3 at, int count) {
    RandomSource r = Minecraft.m_91087_().f_91073_.f_46441_;
    for (int i = 0; i < count; i++) {
      double a = r.m_188500_() * Math.PI * 2;
      // Each shard starts 5 to 8 blocks out in a random direction and 0.6 to 2.6 up. It takes 5 to
      // 7 ticks to land near the point at 0.28 scale.
      Vec3 from = at.m_82520_(Math.cos(a) * (5 + r.m_188500_() * 3), .6 + r.m_188500_() * 2, Math.sin(a) * (5 + r.m_188500_() * 3));
      Prop p = prop(null, r.m_188499_() ? Blocks.f_50185_.m_49966_() : Blocks.f_50058_.m_49966_(),
          from, at.m_82520_(r.m_188583_() * .3, .6 + r.m_188500_(), r.m_188583_() * .3), 5 + r.m_188503_(3), .5f, 0f, 360, r.m_188501_() * 360, .28f);
      // With count 6, launches happen at ages 0 to 5.
      p.start = i;  // peel off one by one — a drip, not a dump
      p.shatter = true;
    }
  }

  /** Accidents: a pipe dropping onto {@code at} (0) or the ground underneath crumbling (otherwise). */
  public static void accident(Vec3 at, int kind) {
    Minecraft mc = Minecraft.m_91087_();
    if (kind == 0) {
      // drops in from the side, stopping at the target
      prop(pipe(), null, at.m_82520_(1.5, 7, 0), at.m_82520_(0, .4, 0), 7, 0f, 30, 70, 0f, .7f).stay = 8;
    } else {
      // debris of the block underneath flung up
      RandomSource r = mc.f_91073_.f_46441_;
      // The debris uses whatever block state sits below the block position of at.
      for (int i = 0; i < 16; i++)
        mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, mc.f_91073_.m_8055_(BlockPos.m_274446_(at).m_7495_())), at.f_82479_, at.f_82480_ + .1, at.f_82481_, r.m_188583_() * .15, .2, r.m_188583_() * .15);
      mc.f_91073_.m_7106_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + .2, at.f_82481_, 0, .02, 0);
    }
  }

  /**
   * The prop is already in PROPS when returned, so callers set stay, start or shatter on it
   * afterwards.
   */
  private static Prop prop(ProcModel model, BlockState block, Vec3 from, Vec3 to, int dur, float arc, float yawSpin, float spin, float yaw, float scale) {
    Prop p = new Prop();
    p.model = model; p.block = block; p.from = from; p.to = to; p.dur = dur;
    p.arc = arc; p.spin = spin; p.yaw = yaw; p.scale = scale; p.yawSpin = yawSpin;
    PROPS.add(p);
    return p;
  }

  public static void tick() {
    Minecraft mc = Minecraft.m_91087_();
    // Leaving a level drops every pending flow and prop, since they hold entity ids and world
    // positions.
    if (mc.f_91073_ == null) { PROPS.clear(); FLOWS.clear(); return; }
    for (Flow f : FLOWS) tickFlow(f);
    // Removal follows the ticking, so a flow runs its tick 350 and is dropped once its clock
    // passes 350. tickFlow only adds to PROPS, so iterating FLOWS here is not disturbed.
    FLOWS.removeIf(f -> f.t > 350);  // the end of the script
    RandomSource r = mc.f_91073_.f_46441_;
    // One pass both ages each prop and decides its removal. The impact branch runs on exactly one
    // tick per prop.
    PROPS.removeIf(p -> {
      p.age++;
      if (p.age == p.start + p.dur) {  // impact
        Vec3 at = p.to;
        // Only shattering props with a block get debris and a sound, and the sound is chosen from
        // the block.
        if (p.shatter && p.block != null) {
          for (int i = 0; i < 24; i++)
            mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, p.block), at.f_82479_, at.f_82480_ + .3, at.f_82481_, r.m_188583_() * .3, .2 + r.m_188500_() * .3, r.m_188583_() * .3);
          SoundEvent snd = p.block.m_60713_(Blocks.f_50058_) || p.block.m_60713_(Blocks.f_50185_) ? SoundEvents.f_11983_ : p.block.m_60713_(Blocks.f_50322_) ? SoundEvents.f_11668_ : p.block.m_60713_(Blocks.f_50237_) ? SoundEvents.f_271369_ : SoundEvents.f_12442_;
          mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, snd, SoundSource.PLAYERS, .9f, .8f + r.m_188501_() * .4f, false);
        }
        // shattering props are gone on contact; the rest stay for their stay
        return p.shatter;
      }
      // Example: the rod (start 0, dur 14, stay 100) lands at age 14 and is removed at age 115.
      return p.age > p.start + p.dur + p.stay;  // resting props linger, then vanish
    });
  }

  public static void render(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float pt) {
    if (PROPS.isEmpty()) return;
    Minecraft mc = Minecraft.m_91087_();
    for (Prop p : PROPS) {
      float t = p.age + pt;
      // Props whose start delay hasn't passed aren't drawn.
      if (t < p.start) continue;  // still waiting its turn
      Vec3 at = p.at(t);
      // tumble only while in flight
      float k = Mth.m_14036_((t - p.start) / p.dur, 0f, 1f);
      // The X tumble grows with flight time and becomes zero once k reaches 1, so a resting prop
      // sits without that rotation.
      float spin = p.spin * (t - p.start) * (k < 1f ? 1 : 0) + (k >= 1f ? p.spin * p.dur * 0f : 0f);
      // Light is sampled half a block above the prop's point.
      int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274561_(at.f_82479_, at.f_82480_ + .5, at.f_82481_));
      ps.m_85836_();
      ps.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
      ps.m_252781_(Axis.f_252436_.m_252977_(p.yaw + p.yawSpin * k * p.dur));
      if (spin != 0) ps.m_252781_(Axis.f_252529_.m_252977_(spin));
      if (p.model != null) {
        // model space is upside down: turn and flip it, then shift it onto the point
        ps.m_252781_(Axis.f_252436_.m_252977_(180));
        ps.m_85841_(-p.scale, -p.scale, p.scale);
        ps.m_252880_(0f, -1.501f, 0f);
        p.model.bakedRoot().m_104306_(ps, buffers.m_6299_(RenderType.m_110458_(p.model.texture())),
            light, OverlayTexture.f_118083_, 1, 1, 1, 1);
        // A second pass draws the glow texture with a fixed light value instead of the sampled
        // one.
        p.model.bakedRoot().m_104306_(ps, buffers.m_6299_(RenderType.m_110488_(p.model.glowTexture())),
            15728880, OverlayTexture.f_118083_, 1, 1, 1, 1);
      } else if (p.block != null) {
        ps.m_85841_(p.scale, p.scale, p.scale);
        // block models span 0..1 from their corner: centre the cube on the point horizontally
        ps.m_85837_(-.5, 0, -.5);
        mc.m_91289_().renderSingleBlock(p.block, ps, buffers, light, OverlayTexture.f_118083_,
            ModelData.EMPTY, null);
      }
      ps.m_85849_();
    }
  }

  /**
   * Each model is built on first use and then cached in its static field for every later prop.
   */
  private static ProcModel car() { if (car == null) { car = StandModels.car(); car.build(); } return car; }
  private static ProcModel bike() { if (bike == null) { bike = StandModels.bicycle(); bike.build(); } return bike; }
  private static ProcModel pipe() { if (pipe == null) { pipe = StandModels.pipe(); pipe.build(); } return pipe; }
  private static ProcModel rod() { if (rod == null) { rod = StandModels.ironRod(); rod.build(); } return rod; }

  private CalamityFx() {}
}
