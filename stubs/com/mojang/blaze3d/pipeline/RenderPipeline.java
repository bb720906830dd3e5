// Stand-in for Blaze3D's RenderPipeline (com.mojang.blaze3d.pipeline.RenderPipeline) with its Snippet
// and Builder; see README. Only the state the stand-in layers and the mod use (location, shaders,
// samplers, depth test and write, culling, vertex format and draw mode).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;

public class RenderPipeline {
    private final class_2960 location;
    private final class_2960 vertexShader;
    private final class_2960 fragmentShader;
    private final List<String> samplers;
    private final DepthTestFunction depthTestFunction;
    private final boolean cull;
    private final boolean writeDepth;
    private final VertexFormat vertexFormat;
    private final VertexFormat.class_5596 vertexFormatMode;

    RenderPipeline(class_2960 location, class_2960 vertexShader, class_2960 fragmentShader, List<String> samplers,
            DepthTestFunction depthTestFunction, boolean cull, boolean writeDepth, VertexFormat vertexFormat,
            VertexFormat.class_5596 vertexFormatMode) {
        this.location = location;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.samplers = List.copyOf(samplers);
        this.depthTestFunction = depthTestFunction;
        this.cull = cull;
        this.writeDepth = writeDepth;
        this.vertexFormat = vertexFormat;
        this.vertexFormatMode = vertexFormatMode;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.withSnippet(snippet);
        }
        return builder;
    }

    public class_2960 getLocation() {
        return location;
    }

    public class_2960 getVertexShader() {
        return vertexShader;
    }

    public class_2960 getFragmentShader() {
        return fragmentShader;
    }

    public List<String> getSamplers() {
        return samplers;
    }

    public DepthTestFunction getDepthTestFunction() {
        return depthTestFunction;
    }

    public boolean isCull() {
        return cull;
    }

    public boolean isWriteDepth() {
        return writeDepth;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public VertexFormat.class_5596 getVertexFormatMode() {
        return vertexFormatMode;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    public record Snippet(Optional<class_2960> location, Optional<class_2960> vertexShader,
            Optional<class_2960> fragmentShader, Optional<List<String>> samplers,
            Optional<DepthTestFunction> depthTestFunction, Optional<Boolean> cull, Optional<Boolean> writeDepth,
            Optional<VertexFormat> vertexFormat, Optional<VertexFormat.class_5596> vertexFormatMode) {
    }

    public static class Builder {
        private Optional<class_2960> location = Optional.empty();
        private Optional<class_2960> vertexShader = Optional.empty();
        private Optional<class_2960> fragmentShader = Optional.empty();
        private Optional<List<String>> samplers = Optional.empty();
        private Optional<DepthTestFunction> depthTestFunction = Optional.empty();
        private Optional<Boolean> cull = Optional.empty();
        private Optional<Boolean> writeDepth = Optional.empty();
        private Optional<VertexFormat> vertexFormat = Optional.empty();
        private Optional<VertexFormat.class_5596> vertexFormatMode = Optional.empty();

        Builder() {
        }

        public Builder withLocation(String location) {
            return withLocation(class_2960.method_60656(location));
        }

        public Builder withLocation(class_2960 location) {
            this.location = Optional.of(location);
            return this;
        }

        public Builder withVertexShader(String vertexShader) {
            this.vertexShader = Optional.of(class_2960.method_60656(vertexShader));
            return this;
        }

        public Builder withFragmentShader(String fragmentShader) {
            this.fragmentShader = Optional.of(class_2960.method_60656(fragmentShader));
            return this;
        }

        public Builder withSampler(String sampler) {
            List<String> list = new ArrayList<>(samplers.orElse(List.of()));
            list.add(sampler);
            this.samplers = Optional.of(list);
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTestFunction) {
            this.depthTestFunction = Optional.of(depthTestFunction);
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = Optional.of(cull);
            return this;
        }

        public Builder withDepthWrite(boolean writeDepth) {
            this.writeDepth = Optional.of(writeDepth);
            return this;
        }

        public Builder withVertexFormat(VertexFormat vertexFormat, VertexFormat.class_5596 vertexFormatMode) {
            this.vertexFormat = Optional.of(vertexFormat);
            this.vertexFormatMode = Optional.of(vertexFormatMode);
            return this;
        }

        void withSnippet(Snippet snippet) {
            snippet.location().ifPresent(value -> this.location = Optional.of(value));
            snippet.vertexShader().ifPresent(value -> this.vertexShader = Optional.of(value));
            snippet.fragmentShader().ifPresent(value -> this.fragmentShader = Optional.of(value));
            snippet.samplers().ifPresent(value -> {
                List<String> list = new ArrayList<>(samplers.orElse(List.of()));
                list.addAll(value);
                this.samplers = Optional.of(list);
            });
            snippet.depthTestFunction().ifPresent(value -> this.depthTestFunction = Optional.of(value));
            snippet.cull().ifPresent(value -> this.cull = Optional.of(value));
            snippet.writeDepth().ifPresent(value -> this.writeDepth = Optional.of(value));
            snippet.vertexFormat().ifPresent(value -> this.vertexFormat = Optional.of(value));
            snippet.vertexFormatMode().ifPresent(value -> this.vertexFormatMode = Optional.of(value));
        }

        public Snippet buildSnippet() {
            return new Snippet(location, vertexShader, fragmentShader, samplers, depthTestFunction, cull, writeDepth,
                    vertexFormat, vertexFormatMode);
        }

        public RenderPipeline build() {
            if (location.isEmpty()) {
                throw new IllegalStateException("Missing location");
            }
            if (vertexFormat.isEmpty() || vertexFormatMode.isEmpty()) {
                throw new IllegalStateException("Missing vertex format for " + location.get());
            }
            // Only the location and the vertex format are checked here, so a missing vertex or
            // fragment shader builds with null. Blaze3D's build instead throws
            // IllegalStateException when either shader is missing.
            return new RenderPipeline(location.get(), vertexShader.orElse(null), fragmentShader.orElse(null),
                    samplers.orElse(List.of()), depthTestFunction.orElse(DepthTestFunction.LEQUAL_DEPTH_TEST),
                    cull.orElse(true), writeDepth.orElse(true), vertexFormat.get(), vertexFormatMode.get());
        }
    }
}
