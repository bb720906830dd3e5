// Stand-in for Minecraft's PotionContentsComponent (net.minecraft.class_1844), intermediary names; see README.
// The potion and custom colour as the game writes them; the potion is a registry entry, so the codec
// needs registry access (RegistryOps), as in the game.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class class_1844 {
    private static final Codec<class_1844> JSON = class_8824.json(class_1844::toJson, class_1844::fromJson);
    /** CODEC */
    public static final Codec<class_1844> field_49275 = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(class_1844 input, DynamicOps<T> ops, T prefix) {
            if (!(ops instanceof class_6903)) return DataResult.error(() -> "Can't access registry minecraft:potion");
            return JSON.encode(input, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<class_1844, T>> decode(DynamicOps<T> ops, T input) {
            if (!(ops instanceof class_6903)) return DataResult.error(() -> "Can't access registry minecraft:potion");
            return JSON.decode(ops, input);
        }
    };

    /**
     * Only the potion id and custom colour are kept. The game's component also holds custom
     * effects and a custom name, which this codec neither writes nor reads.
     */
    private final class_2960 potion;
    private final Integer customColor;

    class_1844(class_2960 potion, Integer customColor) {
        this.potion = potion;
        this.customColor = customColor;
    }

    private JsonElement toJson() {
        if (customColor == null && potion != null) return new JsonPrimitive(potion.toString());
        JsonObject o = new JsonObject();
        if (potion != null) o.addProperty("potion", potion.toString());
        if (customColor != null) o.addProperty("custom_color", customColor);
        return o;
    }

    private static class_1844 fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return new class_1844(class_2960.method_60654(json.getAsString()), null);
        JsonObject o = json.getAsJsonObject();
        return new class_1844(o.has("potion") ? class_2960.method_60654(o.get("potion").getAsString()) : null,
                o.has("custom_color") ? o.get("custom_color").getAsInt() : null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1844 p && toJson().equals(p.toJson());
    }

    @Override
    public int hashCode() {
        return toJson().hashCode();
    }
}
