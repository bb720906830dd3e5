// Stand-in for Minecraft's ItemModelManager / item model resolver (net.minecraft.class_10442), intermediary
// names; see README. The game's item models come from resource packs; the stand-in resolves every item the
// way a plain item model and the chest special model do: the model named by the item's id, selected further
// by the stack's custom model data strings, with glint when the stack has glint.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_10442 {
    private final class_9944 chestModel = new class_9944(class_9944.createRoot());

    /** updateForLivingEntity(state, stack, displayContext, entity) */
    public void method_65597(class_10444 renderState, class_1799 stack, class_811 displayContext, class_1309 entity) {
        this.method_65598(renderState, stack, displayContext, entity.method_73183(),
                (Object) entity instanceof class_11566 holder ? holder : null, entity.method_5628() + displayContext.ordinal());
    }

    /** updateForNonLivingEntity(state, stack, displayContext, entity) */
    public void method_65595(class_10444 renderState, class_1799 stack, class_811 displayContext, class_1297 entity) {
        this.method_65598(renderState, stack, displayContext, entity.method_73183(), null, entity.method_5628());
    }

    /** clearAndUpdate(state, stack, displayContext, world, heldItemContext, seed) */
    public void method_65598(class_10444 renderState, class_1799 stack, class_811 displayContext, class_1937 world,
            class_11566 heldItemContext, int seed) {
        renderState.method_65605();
        if (!stack.method_7960()) {
            renderState.field_55337 = displayContext;
            this.method_65596(renderState, stack, displayContext, world, heldItemContext, seed);
        }
    }

    /** update(state, stack, displayContext, world, heldItemContext, seed) */
    public void method_65596(class_10444 renderState, class_1799 stack, class_811 displayContext, class_1937 world,
            class_11566 heldItemContext, int seed) {
        class_2960 modelId = class_7923.field_41178.method_10221(stack.method_7909());
        renderState.method_70946(modelId);
        List<String> strings = customModelDataStrings(stack);
        if (!strings.isEmpty()) {
            renderState.method_70946(strings);
        }
        class_10444.class_10446 layer = renderState.method_65601();
        class_2960 chestTexture = chestTexture(modelId);
        if (chestTexture != null) {
            layer.method_65617(new class_10502(chestModel, chestTexture, 0.0f), null);
        } else {
            layer.method_67992(class_12249.method_75998(class_918.ITEM_ATLAS));
            layer.method_67997().add(class_777.itemFace(-1));
        }
        if (stack.method_7958()) {
            layer.method_65615(class_10444.class_10445.field_55342);
        }
    }

    private static List<String> customModelDataStrings(class_1799 stack) {
        List<String> strings = new ArrayList<>();
        class_9280 data = stack.method_58694(class_9334.field_49637);
        if (data != null) {
            for (int i = 0; data.method_65366(i) != null; i++) {
                strings.add(data.method_65366(i));
            }
        }
        return strings;
    }

    /** The chest items render through the chest special model, each with its chest texture. */
    private static class_2960 chestTexture(class_2960 modelId) {
        if (!modelId.method_12836().equals("minecraft")) {
            return null;
        }
        return switch (modelId.method_12832()) {
            case "chest" -> class_2960.method_60656("textures/entity/chest/normal.png");
            case "trapped_chest" -> class_2960.method_60656("textures/entity/chest/trapped.png");
            case "ender_chest" -> class_2960.method_60656("textures/entity/chest/ender.png");
            default -> null;
        };
    }
}
