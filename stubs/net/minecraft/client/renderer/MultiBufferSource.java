// Stand-in for Minecraft's client (net.minecraft.client.renderer): hands out vertex consumers per render type; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    /** A buffer source that draws nothing but counts the vertices sent for each render type. */
    static Recorder recorder() {
        return new Recorder();
    }

    /** Host/test helper: records what a render pass sent, per render type. */
    final class Recorder implements MultiBufferSource {
        private final Map<RenderType, CountingVertexConsumer> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, t -> new CountingVertexConsumer());
        }

        /** The render types asked for, in order of first request. */
        public Iterable<RenderType> requestedTypes() {
            return buffers.keySet();
        }

        public boolean wasRequested(RenderType renderType) {
            return buffers.containsKey(renderType);
        }

        /** Finished vertices sent to the given render type. */
        public int vertexCount(RenderType renderType) {
            CountingVertexConsumer c = buffers.get(renderType);
            return c == null ? 0 : c.vertices();
        }

        public int totalVertices() {
            int total = 0;
            for (CountingVertexConsumer c : buffers.values()) {
                total += c.vertices();
            }
            return total;
        }
    }

    /** A vertex consumer that draws nothing and counts finished vertices. */
    final class CountingVertexConsumer implements VertexConsumer {
        private int vertices;
        private double lastX;
        private double lastY;
        private double lastZ;

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            lastX = x;
            lastY = y;
            lastZ = z;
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

        /** Position of the last vertex given (after any pose transform). */
        public double[] lastPosition() {
            return new double[] {lastX, lastY, lastZ};
        }
    }
}
