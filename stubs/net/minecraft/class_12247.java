// Stand-in for Minecraft's RenderSetup (net.minecraft.class_12247) with its Builder, intermediary names;
// see README.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_12247 {
    final RenderPipeline pipeline;
    final Map<String, class_2960> textures;
    final class_12250 textureTransform;
    final boolean useLightmap;
    final boolean useOverlay;
    final boolean translucent;
    final int expectedBufferSize;

    private class_12247(class_12248 builder) {
        this.pipeline = builder.pipeline;
        this.textures = Map.copyOf(builder.textures);
        this.textureTransform = builder.textureTransform;
        this.useLightmap = builder.useLightmap;
        this.useOverlay = builder.useOverlay;
        this.translucent = builder.translucent;
        this.expectedBufferSize = builder.expectedBufferSize;
    }

    /** builder(pipeline) */
    public static class_12248 method_75927(RenderPipeline pipeline) {
        return new class_12248(pipeline);
    }

    @Override
    public String toString() {
        return "RenderSetup[pipeline=" + pipeline + ", textures=" + textures + ", textureTransform=" + textureTransform + "]";
    }

    /** Builder */
    public static final class class_12248 {
        private final RenderPipeline pipeline;
        private final Map<String, class_2960> textures = new LinkedHashMap<>();
        private class_12250 textureTransform = class_12250.DEFAULT;
        private boolean useLightmap;
        private boolean useOverlay;
        private boolean translucent;
        private int expectedBufferSize = 1536;

        class_12248(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        /** useLightmap */
        public class_12248 method_75928() {
            this.useLightmap = true;
            return this;
        }

        /** expectedBufferSize(size) */
        public class_12248 method_75929(int expectedBufferSize) {
            this.expectedBufferSize = expectedBufferSize;
            return this;
        }

        /** textureTransform(transform) */
        public class_12248 method_75933(class_12250 textureTransform) {
            this.textureTransform = textureTransform;
            return this;
        }

        /** texture(samplerName, id) */
        public class_12248 method_75934(String name, class_2960 id) {
            this.textures.put(name, id);
            return this;
        }

        /** useOverlay */
        public class_12248 method_75935() {
            this.useOverlay = true;
            return this;
        }

        /** translucent */
        public class_12248 method_75937() {
            this.translucent = true;
            return this;
        }

        /** build */
        public class_12247 method_75938() {
            return new class_12247(this);
        }
    }
}
