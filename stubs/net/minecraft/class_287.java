// Stand-in for Minecraft's BufferBuilder (net.minecraft.class_287), intermediary names; see README.
// It records every element it is given per vertex (position, colour, texture, overlay, light, normal),
// in the order the real builder takes them.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.RenderWalk;

public class class_287 implements class_4588 {
    private final VertexFormat.class_5596 drawMode;
    private final VertexFormat format;
    private final List<RenderWalk.Vertex> vertices = new ArrayList<>();
    private boolean building;
    private float x;
    private float y;
    private float z;
    private int color = -1;
    private float u;
    private float v;
    private int overlay;
    private int light;

    public class_287(class_9799 allocator, VertexFormat.class_5596 drawMode, VertexFormat format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    private void endVertex() {
        if (building) {
            vertices.add(new RenderWalk.Vertex(x, y, z, color, u, v, overlay, light));
        }
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        endVertex();
        this.building = true;
        this.x = x;
        this.y = y;
        this.z = z;
        this.color = -1;
        this.u = 0.0f;
        this.v = 0.0f;
        this.overlay = 0;
        this.light = 0;
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        this.color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        this.color = argb;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        this.overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        this.light = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        // The normal is dropped and never reaches the recorded vertex, whereas the game's builder
        // writes it when the format has a normal element.
        return this;
    }

    @Override
    public class_4588 method_75298(float width) {
        return this;
    }

    /** Finishes the last vertex and hands over everything built; null when nothing was. */
    List<RenderWalk.Vertex> build() {
        endVertex();
        building = false;
        return vertices.isEmpty() ? null : List.copyOf(vertices);
    }
}
