// Stand-in for Blaze3D's VertexFormatElement (com.mojang.blaze3d.vertex.VertexFormatElement); see README.
// Only the element constants the stand-in vertex formats are built from; the stand-in records every
// element of a vertex whatever the format, so the elements carry just their name and byte size.
package com.mojang.blaze3d.vertex;

public final class VertexFormatElement {
    public static final VertexFormatElement POSITION = new VertexFormatElement("Position", 12);
    public static final VertexFormatElement COLOR = new VertexFormatElement("Color", 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement("UV0", 8);
    public static final VertexFormatElement UV1 = new VertexFormatElement("UV1", 4);
    public static final VertexFormatElement UV2 = new VertexFormatElement("UV2", 4);
    /**
     * Normal takes 4 bytes here. In Blaze3D it is three bytes, and the vertex formats that use it
     * add one byte of padding after it.
     */
    public static final VertexFormatElement NORMAL = new VertexFormatElement("Normal", 4);

    private final String name;
    private final int byteSize;

    private VertexFormatElement(String name, int byteSize) {
        this.name = name;
        this.byteSize = byteSize;
    }

    public int byteSize() {
        return byteSize;
    }

    @Override
    public String toString() {
        return name;
    }
}
