// Stand-in for Minecraft's ItemModelManager / item model resolver (net.minecraft.class_10442), intermediary
// names; see README. The game's item models come from resource packs; the stand-in resolves an item through
// its item model definition in the resources (assets/<namespace>/items/<path>.json: custom model data selects,
// plain models, the chest special model) when there is one, otherwise the way a plain item model and the chest
// special model do: the model named by the item's id. The chosen case's model is added as a model key.
// Glint when the stack has glint.
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public class class_10442 {
    private final class_9944 chestModel = new class_9944(class_9944.createRoot());
    /** The item model definitions read so far, by item id (empty when the resources have none). */
    private final Map<class_2960, Optional<JsonObject>> definitions = new HashMap<>();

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
        // Each item's definition is read from the classpath on first use and kept, misses
        // included, so later resource changes are never seen; the game loads item model
        // definitions when resources reload.
        JsonObject definition = definitions.computeIfAbsent(modelId, id -> Optional.ofNullable(definition(id))).orElse(null);
        JsonObject model = select(definition, strings, renderState);
        class_2960 chestTexture = model == null ? chestTexture(modelId) : specialChestTexture(model);
        if (chestTexture != null) {
            layer.method_65617(new class_10502(chestModel, chestTexture, 0.0f), null);
        } else {
            layer.method_67992(class_12249.method_75998(class_918.ITEM_ATLAS));
            layer.method_67997().add(class_777.itemFace(-1));
        }
        // Glint is always STANDARD here, where the game picks SPECIAL for compasses and clocks.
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

    /** The "model" of the item's definition in the resources, or null. */
    private static JsonObject definition(class_2960 itemId) {
        String path = "assets/" + itemId.method_12836() + "/items/" + itemId.method_12832() + ".json";
        try (InputStream in = class_10442.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("model");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Follows custom model data selects to the model they pick; a matched case's model becomes a model key. */
    private static JsonObject select(JsonObject model, List<String> strings, class_10444 renderState) {
        // Only custom model data selects are followed; any other model type ends the walk, while
        // the game also resolves conditions, range dispatches, composites and selects on other
        // properties.
        while (model != null && model.get("type").getAsString().equals("minecraft:select")
                && model.get("property").getAsString().equals("minecraft:custom_model_data")) {
            int index = model.has("index") ? model.get("index").getAsInt() : 0;
            String value = index < strings.size() ? strings.get(index) : null;
            JsonObject chosen = model.getAsJsonObject("fallback");
            for (JsonElement element : model.getAsJsonArray("cases")) {
                JsonElement when = element.getAsJsonObject().get("when");
                if (value != null && (when.isJsonArray() ? when.getAsJsonArray().contains(new JsonPrimitive(value))
                        : when.getAsString().equals(value))) {
                    chosen = element.getAsJsonObject().getAsJsonObject("model");
                    JsonElement named = chosen.get("model");
                    renderState.method_70946(named == null ? chosen.get("type").getAsString()
                            : named.isJsonPrimitive() ? named.getAsString() : named.getAsJsonObject().get("type").getAsString());
                    break;
                }
            }
            model = chosen;
        }
        return model;
    }

    /** A chest special model's texture (in textures/entity/chest/), or null for any other model. */
    private static class_2960 specialChestTexture(JsonObject model) {
        if (!model.get("type").getAsString().equals("minecraft:special")
                || !model.getAsJsonObject("model").get("type").getAsString().equals("minecraft:chest")) {
            return null;
        }
        class_2960 texture = class_2960.method_60654(model.getAsJsonObject("model").get("texture").getAsString());
        return class_2960.method_60655(texture.method_12836(), "textures/entity/chest/" + texture.method_12832() + ".png");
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
