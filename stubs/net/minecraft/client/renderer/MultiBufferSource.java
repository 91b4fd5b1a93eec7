// Stand-in for Minecraft's client (net.minecraft.client.renderer): hands out vertex consumers per render type; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    /** A buffer source that draws nothing and remembers which render types were asked for. */
    static Recorder recorder() {
        return new Recorder();
    }

    /** Host/test helper: records which render types a render pass asked for. */
    final class Recorder implements MultiBufferSource {
        private final Map<RenderType, CountingVertexConsumer> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, t -> new CountingVertexConsumer());
        }

        public boolean wasRequested(RenderType renderType) {
            return buffers.containsKey(renderType);
        }
    }

    /** A vertex consumer that draws nothing and counts finished vertices. */
    final class CountingVertexConsumer implements VertexConsumer {
        private int vertices;

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
            vertices++;
        }

        public int vertices() {
            return vertices;
        }
    }
}
