// Stand-in for Minecraft's RenderLayers (net.minecraft.class_12249), intermediary names; see README.
// Only the layers the mod asks for and the ones the stand-in item, entity and block renderers use.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class class_12249 {
    private static final class_2960 ITEM_ENCHANTMENT_GLINT = class_2960.method_60656("textures/misc/enchanted_glint_item.png");

    /**
     * Glint and glint_translucent keep the default texture transform here, so their glint stays
     * still; in Minecraft these two layers scroll the glint with the glint texturing at scale 8.
     */
    private static final class_1921 GLINT_TRANSLUCENT = class_1921.method_75940("glint_translucent",
            class_12247.method_75927(class_10799.field_56816).method_75934("Sampler0", ITEM_ENCHANTMENT_GLINT)
                    .method_75937().method_75938());
    private static final class_1921 GLINT = class_1921.method_75940("glint",
            class_12247.method_75927(class_10799.field_56816).method_75934("Sampler0", ITEM_ENCHANTMENT_GLINT)
                    .method_75938());
    private static final class_1921 ENTITY_GLINT = class_1921.method_75940("entity_glint",
            class_12247.method_75927(class_10799.field_56816).method_75934("Sampler0", ITEM_ENCHANTMENT_GLINT)
                    .method_75933(class_12250.field_64070).method_75938());
    private static final class_1921 DEBUG_QUADS = class_1921.method_75940("debug_quads",
            class_12247.method_75927(class_10799.field_56865).method_75937().method_75938());
    private static final class_1921 DEBUG_FILLED_BOX = class_1921.method_75940("debug_filled_box",
            class_12247.method_75927(class_10799.field_56837).method_75937().method_75938());

    private static final Function<class_2960, class_1921> TEXT_SEE_THROUGH = memoize(texture -> class_1921.method_75940(
            "text_see_through", class_12247.method_75927(class_10799.field_56822).method_75934("Sampler0", texture)
                    .method_75928().method_75937().method_75938()));
    private static final Function<class_2960, class_1921> ENTITY_SOLID = memoize(texture -> class_1921.method_75940(
            "entity_solid", class_12247.method_75927(class_10799.field_56901).method_75934("Sampler0", texture)
                    .method_75928().method_75935().method_75938()));
    private static final Function<class_2960, class_1921> ENTITY_CUTOUT = memoize(texture -> class_1921.method_75940(
            "entity_cutout", class_12247.method_75927(class_10799.field_56903).method_75934("Sampler0", texture)
                    .method_75928().method_75935().method_75938()));
    private static final Function<class_2960, class_1921> ENTITY_CUTOUT_NO_CULL = memoize(texture -> class_1921.method_75940(
            "entity_cutout_no_cull", class_12247.method_75927(class_10799.field_56904).method_75934("Sampler0", texture)
                    .method_75928().method_75935().method_75938()));
    private static final Function<class_2960, class_1921> ITEM_ENTITY_TRANSLUCENT_CULL = memoize(texture -> class_1921.method_75940(
            "item_entity_translucent_cull", class_12247.method_75927(class_10799.field_56915).method_75934("Sampler0", texture)
                    .method_75928().method_75935().method_75937().method_75938()));

    private static Function<class_2960, class_1921> memoize(Function<class_2960, class_1921> factory) {
        Map<class_2960, class_1921> cache = new ConcurrentHashMap<>();
        return texture -> cache.computeIfAbsent(texture, factory);
    }

    /** glintTranslucent */
    public static class_1921 method_75993() {
        return GLINT_TRANSLUCENT;
    }

    /** glint */
    public static class_1921 method_75995() {
        return GLINT;
    }

    /** entityGlint */
    public static class_1921 method_75997() {
        return ENTITY_GLINT;
    }

    /** debugQuads */
    public static class_1921 method_76023() {
        return DEBUG_QUADS;
    }

    /** debugFilledBox */
    public static class_1921 method_76019() {
        return DEBUG_FILLED_BOX;
    }

    /** textSeeThrough(texture) */
    public static class_1921 method_76028(class_2960 texture) {
        return TEXT_SEE_THROUGH.apply(texture);
    }

    /** entitySolid(texture) */
    public static class_1921 method_75982(class_2960 texture) {
        return ENTITY_SOLID.apply(texture);
    }

    /** entityCutout(texture) */
    public static class_1921 method_75990(class_2960 texture) {
        return ENTITY_CUTOUT.apply(texture);
    }

    /** entityCutoutNoCull(texture) */
    public static class_1921 method_75994(class_2960 texture) {
        return ENTITY_CUTOUT_NO_CULL.apply(texture);
    }

    /** itemEntityTranslucentCull(texture) */
    public static class_1921 method_75998(class_2960 texture) {
        return ITEM_ENTITY_TRANSLUCENT_CULL.apply(texture);
    }
}
