// Stand-in for Minecraft's RenderPipelines (net.minecraft.class_10799), intermediary names; see README.
// Only the pipelines the mod names and the ones the stand-in render layers are built on.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Unlike the game's pipelines, none here sets a blend function, the alpha cutout shader define or
 * any uniforms, so the glint, GUI textured and translucent item pipelines do not blend and the
 * cutout entity pipelines have no cutout threshold.
 */
public class class_10799 {
    /** POSITION_COLOR_SNIPPET */
    public static final RenderPipeline.Snippet field_56860 = RenderPipeline.builder()
            .withVertexShader("core/position_color").withFragmentShader("core/position_color")
            .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382).buildSnippet();
    /** ENTITY_SNIPPET */
    public static final RenderPipeline.Snippet field_56854 = RenderPipeline.builder()
            .withVertexShader("core/entity").withFragmentShader("core/entity").withSampler("Sampler0")
            .withSampler("Sampler2").withVertexFormat(class_290.ENTITY, VertexFormat.class_5596.field_27382)
            .buildSnippet();
    /** TEXT_SNIPPET */
    public static final RenderPipeline.Snippet field_56856 = RenderPipeline.builder()
            .withVertexShader("core/rendertype_text").withFragmentShader("core/rendertype_text")
            .withSampler("Sampler0").withSampler("Sampler2")
            .withVertexFormat(class_290.POSITION_TEXTURE_COLOR_LIGHT, VertexFormat.class_5596.field_27382)
            .buildSnippet();

    /** GLINT */
    public static final RenderPipeline field_56816 = RenderPipeline.builder()
            .withLocation("pipeline/glint").withVertexShader("core/glint").withFragmentShader("core/glint")
            .withSampler("Sampler0").withDepthWrite(false).withDepthTestFunction(DepthTestFunction.EQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.POSITION_TEXTURE_COLOR, VertexFormat.class_5596.field_27382).build();
    /** GUI_TEXTURED */
    public static final RenderPipeline field_56883 = RenderPipeline.builder()
            .withLocation("pipeline/gui_textured").withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color").withSampler("Sampler0")
            .withVertexFormat(class_290.POSITION_TEXTURE_COLOR, VertexFormat.class_5596.field_27382).build();
    /** DEBUG_QUADS */
    public static final RenderPipeline field_56865 = RenderPipeline.builder(field_56860)
            .withLocation("pipeline/debug_quads").withCull(false).build();
    /** DEBUG_FILLED_BOX */
    public static final RenderPipeline field_56837 = RenderPipeline.builder(field_56860)
            .withLocation("pipeline/debug_filled_box").build();
    /** RENDERTYPE_TEXT_SEETHROUGH */
    public static final RenderPipeline field_56822 = RenderPipeline.builder(field_56856)
            .withLocation("pipeline/text_see_through").withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).build();
    /** ENTITY_SOLID */
    public static final RenderPipeline field_56901 = RenderPipeline.builder(field_56854)
            .withLocation("pipeline/entity_solid").build();
    /** ENTITY_CUTOUT */
    public static final RenderPipeline field_56903 = RenderPipeline.builder(field_56854)
            .withLocation("pipeline/entity_cutout").build();
    /** ENTITY_CUTOUT_NO_CULL */
    public static final RenderPipeline field_56904 = RenderPipeline.builder(field_56854)
            .withLocation("pipeline/entity_cutout_no_cull").withCull(false).build();
    /** RENDERTYPE_ITEM_ENTITY_TRANSLUCENT_CULL */
    public static final RenderPipeline field_56915 = RenderPipeline.builder(field_56854)
            .withLocation("pipeline/item_entity_translucent_cull").build();
}
