// Stand-in for Minecraft 1.20.1's MultiBufferSource: vertex consumers by render type; BufferSource batches one BufferBuilder per type and draws them on endBatch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        public BufferSource() {
            // The chunk layers first, in vanilla's drawing order.
            for (RenderType type : List.of(RenderType.solid(), RenderType.cutoutMipped(), RenderType.cutout(),
                    RenderType.translucent(), RenderType.translucentMovingBlock())) builders.put(type, new BufferBuilder());
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Each render type gets its own builder here, made on first request; vanilla's
            // BufferSource shares one builder among non-fixed types and flushes it when the
            // requested type changes.
            BufferBuilder builder = builders.computeIfAbsent(type, t -> new BufferBuilder());
            if (!builder.building()) builder.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
            return builder;
        }

        public void endBatch() { builders.keySet().forEach(this::endBatch); }

        public void endBatch(RenderType type) {
            BufferBuilder builder = builders.get(type);
            if (builder == null || !builder.building()) return;
            BufferBuilder.RenderedBuffer buffer = builder.end();
            if (buffer.isEmpty()) return;
            type.setupRenderState();
            BufferUploader.drawWithShader(buffer);
            type.clearRenderState();
        }
    }
}
