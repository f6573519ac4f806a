// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    // getFrom
    public Vec3 m_45702_() {
        return from;
    }

    // getTo
    public Vec3 m_45693_() {
        return to;
    }

    public Block getBlock() {
        return block;
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    // which block shape stops the ray: COLLIDER the collision box, OUTLINE the selection outline
    public enum Block { COLLIDER, OUTLINE }

    // which fluids stop the ray: NONE passes through all fluids
    public enum Fluid { NONE }
}
