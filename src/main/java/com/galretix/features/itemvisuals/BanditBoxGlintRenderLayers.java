/*
 * Builds one class_1921 per bandit box tier when the class loads, each binding Sampler0 to that
 * tier's texture, and returns one of them for an ARGB item color. The two colors matched in
 * forColor equal the argb values of the ELITE and LEGENDARY tiers in BanditBoxTimerHud, so a box
 * of those tiers gets its own layer.
 */
package com.galretix.features.itemvisuals;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_12250;
import net.minecraft.class_1921;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class BanditBoxGlintRenderLayers {
    private static final class_1921 LEGENDARY = create("legendary");
    private static final class_1921 ELITE = create("elite");
    private static final class_1921 SIMPLE = create("simple");

    private BanditBoxGlintRenderLayers() {
    }

    /**
     * Any other color falls through to SIMPLE, including 0xFFFFFFFF, which is the SIMPLE tier's
     * own argb.
     */
    public static class_1921 forColor(int color) {
        return switch (color) {
            case 0xFFFF8800 -> LEGENDARY;
            case 0xFF006CFF -> ELITE;
            default -> SIMPLE;
        };
    }

    /**
     * For tier "elite" the name is "galretix_bandit_box_glint_elite" and the texture is
     * galretix:textures/entity/chest/bandit_box_glint_elite.png.
     */
    private static class_1921 create(String tier) {
        return class_1921.method_75940("galretix_bandit_box_glint_" + tier, class_12247.method_75927(class_10799.field_56816)
                .method_75934("Sampler0", class_2960.method_60655("galretix", "textures/entity/chest/bandit_box_glint_" + tier + ".png"))
                .method_75933(class_12250.field_64070)
                .method_75938());
    }
}
