// Stand-in for Minecraft's TextCodecs (net.minecraft.class_8824), intermediary names; see README.
// Text is written as the game writes it: a plain string when it has no style and no siblings, else an
// object with "text", the style keys and "extra".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public final class class_8824 {
    /** CODEC */
    public static final Codec<class_2561> field_46597 = json(class_8824::toJson, class_8824::fromJson);

    private class_8824() {
    }

    /** A codec that works on JSON, whatever ops it is handed (through convertTo). */
    static <A> Codec<A> json(Function<A, JsonElement> encode, Function<JsonElement, A> decode) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                try {
                    return DataResult.success(JsonOps.INSTANCE.convertTo(ops, encode.apply(input)));
                } catch (RuntimeException e) {
                    return DataResult.error(e::getMessage);
                }
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(Pair.of(decode.apply(ops.convertTo(JsonOps.INSTANCE, input)), ops.empty()));
                } catch (RuntimeException e) {
                    return DataResult.error(e::getMessage);
                }
            }
        };
    }

    private static JsonElement toJson(class_2561 text) {
        class_2583 style = text.method_10866();
        String content = text instanceof class_5250 m ? m.content : text.getString();
        if (style.method_10967() && text.method_10855().isEmpty()) return new JsonPrimitive(content);
        JsonObject o = new JsonObject();
        o.addProperty("text", content);
        class_5251 color = style.method_10973();
        if (color != null) o.addProperty("color", colorName(color));
        if (style.bold() != null) o.addProperty("bold", style.bold());
        if (style.italic() != null) o.addProperty("italic", style.italic());
        if (style.underlined() != null) o.addProperty("underlined", style.underlined());
        if (style.strikethrough() != null) o.addProperty("strikethrough", style.strikethrough());
        if (!text.method_10855().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : text.method_10855()) extra.add(toJson(sibling));
            o.add("extra", extra);
        }
        return o;
    }

    private static class_2561 fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return class_2561.method_43470(json.getAsString());
        if (json.isJsonArray()) {
            List<class_2561> parts = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) parts.add(fromJson(e));
            if (parts.isEmpty()) throw new IllegalArgumentException("Empty text array");
            class_5250 first = parts.get(0).method_27661();
            for (int i = 1; i < parts.size(); i++) first.method_10852(parts.get(i));
            return first;
        }
        JsonObject o = json.getAsJsonObject();
        // Only literal text decodes, and translatable, score, selector, keybind and nbt components
        // throw here, where the game's codec reads them all.
        if (!o.has("text")) throw new IllegalArgumentException("Not a literal text: " + o);
        class_5250 text = class_2561.method_43470(o.get("text").getAsString());
        class_2583 style = class_2583.field_24360;
        if (o.has("color")) style = style.method_27703(parseColor(o.get("color").getAsString()));
        if (o.has("bold")) style = style.method_10982(o.get("bold").getAsBoolean());
        if (o.has("italic")) style = style.method_10978(o.get("italic").getAsBoolean());
        // A false underlined or strikethrough leaves the style unset rather than stored as false,
        // unlike the game, which keeps the explicit false.
        if (o.has("underlined") && o.get("underlined").getAsBoolean()) style = style.method_10977(class_124.field_1073);
        if (o.has("strikethrough") && o.get("strikethrough").getAsBoolean()) style = style.method_10977(class_124.field_1055);
        JsonObject hover = o.has("hover_event") ? o.getAsJsonObject("hover_event") : null;
        // Only show_text hover events are read, and others, like click events, are ignored rather
        // than decoded as the game does.
        if (hover != null && hover.get("action").getAsString().equals("show_text")) {
            style = style.method_10949(new class_2568.class_10613(fromJson(hover.get("value"))));
        }
        text.method_10862(style);
        if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) text.method_10852(fromJson(e));
        return text;
    }

    private static final Map<String, class_124> NAMED = Map.ofEntries(
            Map.entry("black", class_124.field_1074), Map.entry("dark_blue", class_124.field_1058),
            Map.entry("dark_green", class_124.field_1077), Map.entry("dark_aqua", class_124.field_1062),
            Map.entry("dark_red", class_124.field_1079), Map.entry("dark_purple", class_124.field_1064),
            Map.entry("gold", class_124.field_1065), Map.entry("gray", class_124.field_1080),
            Map.entry("dark_gray", class_124.field_1063), Map.entry("blue", class_124.field_1078),
            Map.entry("green", class_124.field_1060), Map.entry("aqua", class_124.field_1075),
            Map.entry("red", class_124.field_1061), Map.entry("light_purple", class_124.field_1076),
            Map.entry("yellow", class_124.field_1054), Map.entry("white", class_124.field_1068));

    private static String colorName(class_5251 color) {
        for (Map.Entry<String, class_124> e : NAMED.entrySet()) {
            if (color.equals(class_5251.method_27718(e.getValue()))) return e.getKey();
        }
        return color.toString();
    }

    private static class_5251 parseColor(String name) {
        if (name.startsWith("#")) return class_5251.method_27717(Integer.parseInt(name.substring(1), 16));
        class_124 f = NAMED.get(name);
        if (f == null) throw new IllegalArgumentException("Unknown color " + name);
        return class_5251.method_27718(f);
    }
}
