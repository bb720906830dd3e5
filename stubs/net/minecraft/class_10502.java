// Stand-in for Minecraft's ChestModelRenderer (net.minecraft.class_10502), intermediary names; see README.
// The chest item's special model: it submits the chest block model with its lid at the given openness.
package net.minecraft;

public class class_10502 implements class_10515<Void> {
    /** model */
    private final class_9944 field_55433;
    private final class_2960 texture;
    /** openness */
    private final float field_55435;

    class_10502(class_9944 model, class_2960 texture, float openness) {
        this.field_55433 = model;
        this.texture = texture;
        this.field_55435 = openness;
    }

    @Override
    public void method_65694(Void data, class_811 displayContext, class_4587 matrices, class_11659 queue, int light,
            int overlay, boolean glint, int outlineColor) {
        // The texture is drawn as its own file, not as a sprite of the chest atlas as in the game.
        queue.method_73490(field_55433, Float.valueOf(field_55435), matrices, class_12249.method_75982(texture), light,
                overlay, -1, null, outlineColor, null);
    }

    @Override
    public Void method_65695(class_1799 stack) {
        return null;
    }
}
