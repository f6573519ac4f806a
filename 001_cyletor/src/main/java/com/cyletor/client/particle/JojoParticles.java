/*
 * Defines six client-side particle behaviours, each a TextureSheetParticle subclass, plus one
 * provider record per particle that holds the SpriteSet and builds a new instance for every spawn
 * request. A provider's m_6966_ receives a position and three velocity arguments. Menacing,
 * SpeedLine and Menger use those arguments as motion, Impact ignores them, and Aura and Spark read
 * them as an r, g, b tint. Each particle sets its starting state in its constructor and then
 * changes it once per tick in m_5989_; every particle except Spark starts that method by calling
 * the superclass tick. Random draws come from the inherited f_107223_, so no two instances behave
 * exactly alike.
 */
package com.cyletor.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * The mod's particle definitions and their providers.
 *
 * <p>Particle tuning (motion, lifetime, size, alpha, gravity and render type) lives
 * in this file. Sprites are supplied by {@code m_108335_(SpriteSet)} /
 * {@code m_108339_(SpriteSet)}.</p>
 */
public final class JojoParticles {

    /** Slowly rising particle that fades in, hangs with a gentle size pulse and fades out. */
    public static class Menacing extends TextureSheetParticle {
        /**
         * Fixed reference for the size pulse, so each tick's size is computed from this value and
         * does not compound.
         */
        private final float baseSize;

        Menacing(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
            super(level, x, y, z);
            this.m_108335_(sprites);
            this.f_107225_ = 40 + this.f_107223_.m_188503_(20);   // long enough to rise + hang
            // Subtracting 0.5 centres the draw, so sideways drift can go either way; only the
            // vertical component gets a fixed positive floor.
            this.f_107215_ = (this.f_107223_.m_188500_() - 0.5D) * 0.010D;
            this.f_107216_ = 0.012D + this.f_107223_.m_188500_() * 0.010D;   // gentle upward drift
            this.f_107217_ = (this.f_107223_.m_188500_() - 0.5D) * 0.010D;
            // per-instance base size
            this.baseSize = 0.17F + this.f_107223_.m_188501_() * 0.08F;
            this.f_107663_ = this.baseSize;
            this.f_107219_ = false;                                           // no collision
            this.f_107230_ = 0.0F;                                            // start invisible
            // Both roll fields start equal, so the first tick begins from a still pair.
            this.f_107231_ = this.f_107204_ = (this.f_107223_.m_188501_() - 0.5F) * 0.3F;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // t is f_107224_ as a fraction of f_107225_, and the opacity arc and the other
            // time-based shapes below are driven by it.
            float t = this.f_107224_ / (float) this.f_107225_;
            // Opacity arc: fade in -> fully opaque -> fade out.
            this.f_107230_ = t < 0.15F ? (t / 0.15F)
                    : t > 0.75F ? (1.0F - t) / 0.25F
                    : 1.0F;
            // slow random roll + a gentle "breathing" size pulse.
            this.f_107204_ = this.f_107231_;
            // The old roll is saved into f_107204_ before f_107231_ moves, keeping the pair one
            // tick apart. The random step makes the roll wander rather than spin.
            this.f_107231_ += (this.f_107223_.m_188501_() - 0.5F) * 0.08F;
            // The pulse is 8% of baseSize either side. Because it is recomputed from baseSize
            // every tick, the size never drifts.
            this.f_107663_ = this.baseSize * (1.0F + 0.08F * Mth.m_14031_(this.f_107224_ * 0.9F));
        }

        @Override
        public net.minecraft.client.particle.ParticleRenderType m_7556_() {
            // Every particle in this file except Menger returns this render type.
            return net.minecraft.client.particle.ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTicks) {
            return 0xF000F0;                                   // full brightness — glowing
        }
    }

    /** Short-lived impact burst that expands each tick. */
    public static class Impact extends TextureSheetParticle {
        /**
         * Kept so m_5989_ can choose a sprite frame again on every tick.
         */
        private final SpriteSet sprites;

        /**
         * Takes no velocity, so an Impact stays where it spawned. The provider drops the dx, dy
         * and dz it receives.
         */
        Impact(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            this.f_107225_ = 5;
            this.f_107663_ = 0.45F + this.f_107223_.m_188501_() * 0.35F;
            this.f_107219_ = false;
            this.f_107231_ = this.f_107204_ = this.f_107223_.m_188501_() * (float)Math.PI * 2.0F;
            // pick the sprite frame for the current age.
            this.m_108339_(sprites);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // advance the frame with age and expand.
            this.m_108339_(sprites);
            // Compounding: after the 5 ticks set above, the size is about 1.12^5 ≈ 1.76 times its
            // starting value.
            this.f_107663_ *= 1.12F;
        }

        @Override
        public net.minecraft.client.particle.ParticleRenderType m_7556_() {
            return net.minecraft.client.particle.ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTicks) {
            return 0xF000F0;                                   // full brightness
        }
    }

    /** Short directional whoosh that fades quickly. */
    public static class SpeedLine extends TextureSheetParticle {
        SpeedLine(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
            // The velocity fields are assigned again below, so the passed dx, dy and dz hold
            // exactly, whatever the superclass constructor did with them.
            super(level, x, y, z, dx, dy, dz);
            this.m_108335_(sprites);
            this.f_107225_ = 4 + this.f_107223_.m_188503_(3);
            this.f_107663_ = 0.18F + this.f_107223_.m_188501_() * 0.20F;
            this.f_107219_ = false;
            this.f_107215_ = dx;
            this.f_107216_ = dy;
            this.f_107217_ = dz;
            this.f_107231_ = this.f_107204_ = this.f_107223_.m_188501_() * (float)Math.PI * 2.0F;
            this.f_107230_ = 0.85F;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // Compounding fade: from 0.85 the value falls to about 0.35 after four ticks (0.85 ×
            // 0.8^4).
            this.f_107230_ *= 0.80F;
        }

        @Override
        public net.minecraft.client.particle.ParticleRenderType m_7556_() {
            return net.minecraft.client.particle.ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTicks) {
            return 0xF000F0;                                   // full brightness
        }
    }

    /** Translucent puffs that rise, swirl and grow while fading in then out; tinted with
     *  the colour passed through the provider's velocity arguments. */
    public static class Aura extends TextureSheetParticle {
        /**
         * Peak opacity for this puff. The fade curve in m_5989_ scales to it instead of to 1.
         */
        private final float maxAlpha;
        private final float baseSize;
        private final double swirl;                 // per-particle orbit phase (radians)
        /**
         * r, g and b come from the provider's dx, dy and dz, narrowed to float.
         */
        Aura(ClientLevel level, double x, double y, double z, float r, float g, float b, SpriteSet sprites) {
            super(level, x, y, z);
            this.m_108335_(sprites);
            this.m_107253_(r, g, b);
            this.f_107225_ = 18 + this.f_107223_.m_188503_(14);
            this.f_107215_ = (this.f_107223_.m_188500_() - 0.5D) * 0.008D;
            this.f_107217_ = (this.f_107223_.m_188500_() - 0.5D) * 0.008D;
            this.f_107216_ = 0.025D + this.f_107223_.m_188500_() * 0.020D;   // steady upward roil
            this.baseSize = 0.12F + this.f_107223_.m_188501_() * 0.10F;
            this.f_107663_ = this.baseSize;
            this.maxAlpha = 0.30F + this.f_107223_.m_188501_() * 0.16F;
            this.f_107230_ = 0.0F;
            this.f_107219_ = false;
            this.swirl = this.f_107223_.m_188500_() * Math.PI * 2.0D;
            this.f_107231_ = this.f_107204_ = this.f_107223_.m_188501_() * (float) Math.PI * 2.0F;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            float t = this.f_107224_ / (float) this.f_107225_;
            // fade in over the first 20% of life, then fade out linearly.
            this.f_107230_ = this.maxAlpha * (t < 0.2F ? t / 0.2F : 1.0F - (t - 0.2F) / 0.8F);
            // grow steadily over its life.
            this.f_107663_ = this.baseSize * (1.0F + t * 1.30F);
            // swirl sideways while the rise accelerates.
            this.f_107215_ += Math.cos(this.swirl + this.f_107224_ * 0.30D) * 0.0012D;
            // The cos and sin terms share a phase that advances 0.30 rad per tick, so the added
            // sideways push turns in a circle. The push is only 0.0012 a tick, so the swirl shapes
            // the drift without taking it over.
            this.f_107217_ += Math.sin(this.swirl + this.f_107224_ * 0.30D) * 0.0012D;
            // The vertical speed compounds at 2% a tick, about 1.49 times after 20 ticks, before
            // whatever the superclass tick applies.
            this.f_107216_ *= 1.02D;
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += 0.03F;
        }

        @Override
        public net.minecraft.client.particle.ParticleRenderType m_7556_() {
            return net.minecraft.client.particle.ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTicks) {
            return 0xF000F0;                                   // full brightness
        }
    }

    /** Spark that circles its spawn point on the XZ plane while rising and fading out. */
    public static class Spark extends TextureSheetParticle {
        /**
         * The orbit centre is fixed to the spawn x and z, and the orbit never moves sideways from
         * it.
         */
        private final double cx, cz;        // orbit center (XZ)
        private final double radius;        // orbit radius
        private double angle;               // current orbit angle
        Spark(ClientLevel level, double x, double y, double z, float r, float g, float b, SpriteSet sprites) {
            super(level, x, y, z);
            this.m_108335_(sprites);
            this.m_107253_(r, g, b);
            this.f_107225_ = 14 + this.f_107223_.m_188503_(10);
            this.f_107663_ = 0.035F + this.f_107223_.m_188501_() * 0.03F;
            this.f_107219_ = false;
            // The particle spawns at the centre itself and jumps onto its circle, at least 0.35
            // out, on its first tick.
            this.cx = x;
            this.cz = z;
            this.radius = 0.35D + this.f_107223_.m_188500_() * 0.25D;
            this.angle = this.f_107223_.m_188500_() * Math.PI * 2.0;
            // Because m_5989_ does not call the superclass tick, this value is added to the height
            // unchanged on every tick.
            this.f_107216_ = 0.06D + this.f_107223_.m_188500_() * 0.04D; // rise speed
            this.f_107230_ = 0.9F;
        }

        @Override
        public void m_5989_() {
            // This tick replaces the superclass one entirely. It copies the current position into
            // f_107209_ to f_107211_ itself, before anything moves.
            this.f_107209_ = this.f_107212_;
            this.f_107210_ = this.f_107213_;
            this.f_107211_ = this.f_107214_;
            // The post-increment compares the old age, so m_107274_ runs on the tick after the age
            // has reached f_107225_, and the method returns before any movement.
            if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
            // orbit the spawn point while rising and fading out.
            this.angle += 0.28D;
            this.f_107213_ += this.f_107216_;
            // x and z are set outright from the angle, so the inherited sideways motion fields
            // play no part. At 0.28 rad a tick, one lap takes about 22.4 ticks.
            this.f_107212_ = this.cx + Math.cos(this.angle) * this.radius;
            this.f_107214_ = this.cz + Math.sin(this.angle) * this.radius;
            this.m_107264_(this.f_107212_, this.f_107213_, this.f_107214_);
            // A linear fade from 0.9 toward 0: with f_107225_ = 20 and age 10, the opacity is
            // 0.45.
            this.f_107230_ = 0.9F * (1.0F - this.f_107224_ / (float) this.f_107225_);
        }

        @Override
        public net.minecraft.client.particle.ParticleRenderType m_7556_() {
            return net.minecraft.client.particle.ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTicks) {
            return 0xF000F0;                                   // full brightness
        }
    }

    /** Small spinning opaque particle that drifts out and up under light gravity and
     *  shrinks away near the end of its life. */
    public static class Menger extends TextureSheetParticle {
        Menger(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
            super(level, x, y, z, dx, dy, dz);
            this.m_108335_(sprites);
            this.f_107225_ = 25 + this.f_107223_.m_188503_(20);
            this.f_107663_ = 0.06F + this.f_107223_.m_188501_() * 0.10F;
            // This value is set only here; the code in this file never reads it.
            this.f_107226_ = 0.25F; // light gravity
            // drift out + up from the given motion
            this.f_107215_ = dx + (this.f_107223_.m_188500_() - 0.5D) * 0.08D;
            // Unlike the sideways terms, this random term is not centred, so it only adds to dy.
            this.f_107216_ = dy + this.f_107223_.m_188500_() * 0.10D;
            this.f_107217_ = dz + (this.f_107223_.m_188500_() - 0.5D) * 0.08D;
            this.f_107231_ = this.f_107204_ = this.f_107223_.m_188501_() * (float) Math.PI * 2.0F;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // steady spin
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += 0.25F;
            // shrink away during the last ticks of life
            if (this.f_107224_ > this.f_107225_ - 8) {
                this.f_107663_ *= 0.85F;
            }
        }

        @Override
        public net.minecraft.client.particle.ParticleRenderType m_7556_() {
            // This is the only particle using f_107430_, and it does not override m_6355_, so its
            // brightness comes from the superclass.
            return net.minecraft.client.particle.ParticleRenderType.f_107430_;
        }
    }

    /**
     * Passes the spawn velocity straight through as motion.
     */
    public record MenacingProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double dx, double dy, double dz) {
            return new Menacing(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }

    /**
     * The dx, dy and dz arguments are discarded here.
     */
    public record ImpactProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double dx, double dy, double dz) {
            return new Impact(level, x, y, z, this.sprites);
        }
    }

    public record SpeedLineProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double dx, double dy, double dz) {
            return new SpeedLine(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }

    /**
     * The velocity arguments carry colour: dx, dy and dz become the red, green and blue tint.
     */
    public record AuraProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double dx, double dy, double dz) {
            return new Aura(level, x, y, z, (float) dx, (float) dy, (float) dz, this.sprites);
        }
    }

    /**
     * Uses the same colour-through-velocity convention as AuraProvider.
     */
    public record SparkProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double dx, double dy, double dz) {
            return new Spark(level, x, y, z, (float) dx, (float) dy, (float) dz, this.sprites);
        }
    }

    /**
     * The velocity is passed through, and the Menger constructor adds random spread on top of it.
     */
    public record MengerProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double dx, double dy, double dz) {
            return new Menger(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }

    /**
     * A private constructor, so this class only serves as a holder for the nested types.
     */
    private JojoParticles() {}
}
