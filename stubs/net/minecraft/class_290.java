// Stand-in for Minecraft's VertexFormats (net.minecraft.class_290), intermediary names; see README.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

public class class_290 {
    /** POSITION_COLOR */
    public static final VertexFormat field_1576 = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION).add("Color", VertexFormatElement.COLOR).build();

    // The other formats the stand-in pipelines use; the mod names none of them.
    static final VertexFormat POSITION_TEXTURE_COLOR_LIGHT = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION).add("UV0", VertexFormatElement.UV0)
            .add("Color", VertexFormatElement.COLOR).add("UV2", VertexFormatElement.UV2).build();
    static final VertexFormat POSITION_TEXTURE_COLOR = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION).add("UV0", VertexFormatElement.UV0)
            .add("Color", VertexFormatElement.COLOR).build();
    /**
     * The game's ENTITY format adds one byte of padding after Normal; this one ends at Normal with
     * no padding.
     */
    static final VertexFormat ENTITY = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION).add("Color", VertexFormatElement.COLOR)
            .add("UV0", VertexFormatElement.UV0).add("UV1", VertexFormatElement.UV1)
            .add("UV2", VertexFormatElement.UV2).add("Normal", VertexFormatElement.NORMAL).build();
}
