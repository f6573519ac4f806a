// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.partPose = pose;
    }

    // addOrReplaceChild
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.m_171557_(), pose);
        // A replaced child's own children are dropped here; Minecraft carries them over to the new
        // child.
        children.put(name, child);
        return child;
    }

    // bake
    public ModelPart m_171583_(int texW, int texH) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, def) -> baked.put(name, def.m_171583_(texW, texH)));
        List<ModelPart.Cube> list = cubes.stream().map(c -> c.m_171455_(texW, texH)).toList();
        ModelPart part = new ModelPart(list, baked);
        part.m_233560_(partPose);
        part.m_171322_(partPose);
        return part;
    }
}
