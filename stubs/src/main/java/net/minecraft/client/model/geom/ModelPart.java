// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Only the eight-argument render exists here; Minecraft also has a four-argument render that draws
 * in opaque white.
 */
public final class ModelPart {
    public float f_104200_; // x
    public float f_104201_; // y
    public float f_104202_; // z
    public float f_104203_; // xRot
    public float f_104204_; // yRot
    public float f_104205_; // zRot
    public float f_233553_ = 1.0F; // xScale
    public float f_233554_ = 1.0F; // yScale
    public float f_233555_ = 1.0F; // zScale
    public boolean f_104207_ = true; // visible
    public boolean f_233556_; // skipDraw
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    // setInitialPose
    public void m_233560_(PartPose pose) {
        this.initialPose = pose;
    }

    // resetPose
    public void m_233569_() {
        m_171322_(initialPose);
    }

    // loadPose
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
        f_233553_ = 1.0F;
        f_233554_ = 1.0F;
        f_233555_ = 1.0F;
    }

    // copyFrom
    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    // getChild
    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    // render: 4 vertices per cube face, then the children
    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                          float r, float g, float b, float a) {
        if (!f_104207_) return;
        if (cubes.isEmpty() && children.isEmpty()) return;
        pose.m_85836_();
        m_104299_(pose);
        if (!f_233556_) compile(pose.m_85850_(), consumer, light, overlay, r, g, b, a);
        for (ModelPart child : children.values()) child.m_104306_(pose, consumer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    // translateAndRotate
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            pose.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    private void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
                         float r, float g, float b, float a) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        for (Cube cube : cubes) {
            for (Polygon poly : cube.polygons) {
                Vector3f normal = n.transform(new Vector3f(poly.normal));
                for (Vertex v : poly.vertices) {
                    Vector4f p = m.transform(new Vector4f(v.pos.x() / 16.0F, v.pos.y() / 16.0F, v.pos.z() / 16.0F, 1.0F));
                    consumer.m_5954_(p.x(), p.y(), p.z(), r, g, b, a, v.u, v.v, overlay, light,
                            normal.x(), normal.y(), normal.z());
                }
            }
        }
    }

    // getAllParts
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    public static class Cube {
        public final Polygon[] polygons;

        public Cube(int u, int v, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texW, float texH) {
            float x0 = x - growX, y0 = y - growY, z0 = z - growZ;
            float x1 = x + w + growX, y1 = y + h + growY, z1 = z + d + growZ;
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            Vertex a = new Vertex(x0, y0, z0), b = new Vertex(x1, y0, z0), c = new Vertex(x1, y1, z0),
                    e = new Vertex(x0, y1, z0), f = new Vertex(x0, y0, z1), g = new Vertex(x1, y0, z1),
                    h2 = new Vertex(x1, y1, z1), i = new Vertex(x0, y1, z1);
            float u0 = u, u1 = u + d, u2 = u + d + w, u3 = u + d + w + w, u4 = u + d + w + d, u5 = u + d + w + d + w;
            float v0 = v, v1 = v + d, v2 = v + d + h;
            polygons = new Polygon[] {
                    new Polygon(new Vertex[] {g, f, a, b}, u1, v0, u2, v1, texW, texH, mirror, new Vector3f(0, -1, 0)),
                    new Polygon(new Vertex[] {c, e, i, h2}, u2, v1, u3, v0, texW, texH, mirror, new Vector3f(0, 1, 0)),
                    new Polygon(new Vertex[] {a, f, i, e}, u0, v1, u1, v2, texW, texH, mirror, new Vector3f(-1, 0, 0)),
                    new Polygon(new Vertex[] {b, a, e, c}, u1, v1, u2, v2, texW, texH, mirror, new Vector3f(0, 0, -1)),
                    new Polygon(new Vertex[] {g, b, c, h2}, u2, v1, u4, v2, texW, texH, mirror, new Vector3f(1, 0, 0)),
                    new Polygon(new Vertex[] {f, g, h2, i}, u4, v1, u5, v2, texW, texH, mirror, new Vector3f(0, 0, 1)),
            };
        }
    }

    public static class Polygon {
        public final Vertex[] vertices;
        public final Vector3f normal;

        public Polygon(Vertex[] corners, float u0, float v0, float u1, float v1, float texW, float texH,
                       boolean mirror, Vector3f normal) {
            Vertex[] vs = new Vertex[4];
            vs[0] = corners[0].remap(u1 / texW, v0 / texH);
            vs[1] = corners[1].remap(u0 / texW, v0 / texH);
            vs[2] = corners[2].remap(u0 / texW, v1 / texH);
            vs[3] = corners[3].remap(u1 / texW, v1 / texH);
            if (mirror) {
                List<Vertex> l = new ArrayList<>(List.of(vs));
                java.util.Collections.reverse(l);
                vs = l.toArray(new Vertex[0]);
                normal.mul(-1.0F, 1.0F, 1.0F);
            }
            this.vertices = vs;
            this.normal = normal;
        }
    }

    public static class Vertex {
        public final Vector3f pos;
        public final float u, v;

        public Vertex(float x, float y, float z) {
            this(new Vector3f(x, y, z), 0.0F, 0.0F);
        }

        public Vertex(Vector3f pos, float u, float v) {
            this.pos = pos;
            this.u = u;
            this.v = v;
        }

        public Vertex remap(float u, float v) {
            return new Vertex(pos, u, v);
        }
    }
}
