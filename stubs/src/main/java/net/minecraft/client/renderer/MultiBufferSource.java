// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    // getBuffer
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        public VertexConsumer m_6299_(RenderType type) {
            return builders.computeIfAbsent(type, t -> new BufferBuilder(t.toString()));
        }

        // endBatch: the recorded vertices were already counted, the batch is dropped
        public void m_109911_() {
            builders.clear();
        }

        // endBatch(RenderType)
        public void m_109912_(RenderType type) {
            builders.remove(type);
        }
    }
}
