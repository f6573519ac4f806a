// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** Real particle motion (age, lifetime, gravity, friction); no collision with blocks. */
public abstract class Particle {
    protected final ClientLevel f_107208_; // level
    protected double f_107209_, f_107210_, f_107211_; // xo, yo, zo
    protected double f_107212_, f_107213_, f_107214_; // x, y, z
    protected double f_107215_, f_107216_, f_107217_; // xd, yd, zd
    protected boolean f_107218_; // onGround
    protected boolean f_107219_ = true; // hasPhysics
    protected boolean f_107220_; // removed
    protected final RandomSource f_107223_ = RandomSource.m_216327_(); // random
    protected int f_107224_; // age
    protected int f_107225_; // lifetime
    protected float f_107226_; // gravity
    protected float f_107227_ = 1.0F, f_107228_ = 1.0F, f_107229_ = 1.0F; // rCol, gCol, bCol
    protected float f_107230_ = 1.0F; // alpha
    protected float f_107231_; // roll
    protected float f_107204_; // oRoll
    protected float f_172258_ = 0.98F; // friction

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        m_107264_(x, y, z);
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        this(level, x, y, z);
        f_107215_ = dx + (Math.random() * 2.0D - 1.0D) * 0.4F;
        f_107216_ = dy + (Math.random() * 2.0D - 1.0D) * 0.4F;
        f_107217_ = dz + (Math.random() * 2.0D - 1.0D) * 0.4F;
        double speed = (Math.random() + Math.random() + 1.0D) * 0.15F;
        double len = Math.sqrt(f_107215_ * f_107215_ + f_107216_ * f_107216_ + f_107217_ * f_107217_);
        f_107215_ = f_107215_ / len * speed * 0.4F;
        f_107216_ = f_107216_ / len * speed * 0.4F + 0.1F;
        f_107217_ = f_107217_ / len * speed * 0.4F;
    }

    // tick
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
        } else {
            f_107216_ -= 0.04D * f_107226_;
            m_6257_(f_107215_, f_107216_, f_107217_);
            // After this friction Minecraft also scales xd and zd by 0.7 while onGround; that step
            // is absent here.
            f_107215_ *= f_172258_;
            f_107216_ *= f_172258_;
            f_107217_ *= f_172258_;
        }
    }

    // move
    public void m_6257_(double dx, double dy, double dz) {
        m_107264_(f_107212_ + dx, f_107213_ + dy, f_107214_ + dz);
    }

    // setPos
    public void m_107264_(double x, double y, double z) {
        f_107212_ = x;
        f_107213_ = y;
        f_107214_ = z;
    }

    // setColor
    public void m_107253_(float r, float g, float b) {
        f_107227_ = r;
        f_107228_ = g;
        f_107229_ = b;
    }

    // remove
    public void m_107274_() {
        f_107220_ = true;
    }

    // isAlive
    public boolean m_107276_() {
        return !f_107220_;
    }

    // getLightColor
    protected int m_6355_(float partialTick) {
        // A fixed value here; Minecraft reads the light at the particle's block, or gives 0 where
        // that chunk is not loaded.
        return 15728880;
    }

    // render
    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);

    // getRenderType
    public abstract ParticleRenderType m_7556_();

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + f_107212_ + "," + f_107213_ + "," + f_107214_ + "), RGBA ("
                + f_107227_ + "," + f_107228_ + "," + f_107229_ + "," + f_107230_ + "), Age " + f_107224_;
    }
}
