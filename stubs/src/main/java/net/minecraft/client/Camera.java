// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The view: position and angles follow the focused entity as the game computes them. */
public class Camera {
    private Entity entity;
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf(0.0F, 0.0F, 0.0F, 1.0F);
    private boolean f_90560_; // detached

    // setup
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        this.f_90560_ = detached;
        m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        // The eye height is read straight from the entity. The game instead eases it between ticks
        // by the partial tick.
        m_90584_(entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick,
                entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick + entity.m_20192_(),
                entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick);
        if (detached) {
            if (thirdPersonReverse) m_90572_(yRot + 180.0F, -xRot);
            // The level argument is never read, so the pull-back is always the full 4 blocks. The
            // game shortens it with getMaxZoom where blocks stand behind the view.
            m_90568_(-4.0D, 0.0D, 0.0D);
        }
    }

    // move
    protected void m_90568_(double forward, double upward, double sideways) {
        double dx = forwards.x() * forward + up.x() * upward + left.x() * sideways;
        double dy = forwards.y() * forward + up.y() * upward + left.y() * sideways;
        double dz = forwards.z() * forward + up.z() * upward + left.z() * sideways;
        m_90581_(new Vec3(position.f_82479_ + dx, position.f_82480_ + dy, position.f_82481_ + dz));
    }

    // setRotation
    protected void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    // setPosition
    protected void m_90584_(double x, double y, double z) {
        m_90581_(new Vec3(x, y, z));
    }

    // setPosition
    protected void m_90581_(Vec3 pos) {
        this.position = pos;
    }

    // getPosition
    public Vec3 m_90583_() {
        return position;
    }

    // getXRot
    public float m_90589_() {
        return xRot;
    }

    // getYRot
    public float m_90590_() {
        return yRot;
    }

    // rotation
    public Quaternionf m_253121_() {
        return rotation;
    }

    // getEntity
    public Entity m_90592_() {
        return entity;
    }

    // isDetached
    public boolean m_90594_() {
        return f_90560_;
    }

    // Forge: the angles after ViewportEvent.ComputeCameraAngles
    public void setAnglesInternal(float yaw, float pitch) {
        m_90572_(yaw, pitch);
    }
}
