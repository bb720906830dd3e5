// Stand-in for Minecraft's DataComponentTypes (net.minecraft.class_9334), intermediary names; see README.
package net.minecraft;

/**
 * The constants here are only named ids, with nothing registered and no codec, unlike Minecraft,
 * which registers each component type with its codec.
 */
public final class class_9334 {
    /** CUSTOM_DATA */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("custom_data");
    /** DAMAGE */
    public static final class_9331<Integer> field_49629 = new class_9331<>("damage");
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    /** ITEM_NAME */
    public static final class_9331<class_2561> field_50239 = new class_9331<>("item_name");
    /** LORE */
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore");
    /** ENCHANTMENTS */
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");
    /** CUSTOM_MODEL_DATA */
    public static final class_9331<class_9280> field_49637 = new class_9331<>("custom_model_data");
    /** ENCHANTMENT_GLINT_OVERRIDE */
    public static final class_9331<Boolean> field_49641 = new class_9331<>("enchantment_glint_override");
    /** POTION_CONTENTS */
    public static final class_9331<class_1844> field_49651 = new class_9331<>("potion_contents");
    /** PROFILE */
    public static final class_9331<class_9296> field_49617 = new class_9331<>("profile");

    private class_9334() {
    }
}
