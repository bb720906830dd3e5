// Stand-in for Minecraft's RenderLayer / RenderType (net.minecraft.class_1921), intermediary names; see README.
// Drawing a layer hands its finished vertices to the host's RenderWalk, which keeps what reached the screen.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.main.RenderWalk;

public class class_1921 {
    protected final String name;
    private final class_12247 renderSetup;

    private class_1921(String name, class_12247 renderSetup) {
        this.name = name;
        this.renderSetup = renderSetup;
    }

    /** of(name, renderSetup): package-private in the game; public here as the mod's access widener makes it */
    public static class_1921 method_75940(String name, class_12247 renderSetup) {
        return new class_1921(name, renderSetup);
    }

    /** The GPU side of a draw: the stand-in records the vertices instead of uploading them. */
    void draw(List<RenderWalk.Vertex> vertices) {
        RenderWalk.recordDraw(name, vertices);
    }

    /** getExpectedBufferSize */
    public int method_22722() {
        return renderSetup.expectedBufferSize;
    }

    /** getVertexFormat */
    public VertexFormat method_23031() {
        return renderSetup.pipeline.getVertexFormat();
    }

    /** getDrawMode */
    public VertexFormat.class_5596 method_23033() {
        return renderSetup.pipeline.getVertexFormatMode();
    }

    RenderPipeline pipeline() {
        return renderSetup.pipeline;
    }

    boolean translucent() {
        return renderSetup.translucent;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + renderSetup + "]";
    }
}
