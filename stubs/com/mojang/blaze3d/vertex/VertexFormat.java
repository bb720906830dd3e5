// Stand-in for Blaze3D's VertexFormat (com.mojang.blaze3d.vertex.VertexFormat) with its DrawMode
// (class_5596, intermediary name); see README.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexFormat {
    private final List<String> names;
    private final List<VertexFormatElement> elements;
    private final int vertexSize;

    VertexFormat(List<String> names, List<VertexFormatElement> elements) {
        this.names = List.copyOf(names);
        this.elements = List.copyOf(elements);
        int size = 0;
        for (VertexFormatElement element : elements) {
            size += element.byteSize();
        }
        this.vertexSize = size;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getElementAttributeNames() {
        return names;
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return "VertexFormat" + names;
    }

    public static class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<VertexFormatElement> elements = new ArrayList<>();

        Builder() {
        }

        public Builder add(String name, VertexFormatElement element) {
            names.add(name);
            elements.add(element);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(names, elements);
        }
    }

    /** DrawMode: how consecutive vertices form primitives (only the mode the mod names). */
    public enum class_5596 {
        /** QUADS */
        field_27382
    }
}
