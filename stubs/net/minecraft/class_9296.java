// Stand-in for Minecraft's ProfileComponent (net.minecraft.class_9296), intermediary names; see README.
// A head's owner: name, UUID and the properties (the skin "textures" value), written as the game
// writes them.
package net.minecraft;

import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public final class class_9296 {
    /** CODEC */
    public static final Codec<class_9296> field_49359 = class_8824.json(class_9296::toJson, class_9296::fromJson);

    private final String name;
    private final UUID id;
    private final JsonArray properties;

    class_9296(String name, UUID id, JsonArray properties) {
        this.name = name;
        this.id = id;
        this.properties = properties;
    }

    private JsonElement toJson() {
        if (id == null && properties.isEmpty() && name != null) return new JsonPrimitive(name);
        JsonObject o = new JsonObject();
        if (name != null) o.addProperty("name", name);
        if (id != null) {
            JsonArray ints = new JsonArray();
            long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
            for (long v : new long[] {hi >> 32, hi, lo >> 32, lo}) ints.add((int) v);
            o.add("id", ints);
        }
        if (!properties.isEmpty()) o.add("properties", properties.deepCopy());
        return o;
    }

    private static class_9296 fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return new class_9296(json.getAsString(), null, new JsonArray());
        JsonObject o = json.getAsJsonObject();
        UUID id = null;
        if (o.has("id")) {
            JsonArray a = o.getAsJsonArray("id");
            if (a.size() != 4) throw new IllegalArgumentException("A UUID is 4 ints");
            long hi = ((long) a.get(0).getAsInt() << 32) | (a.get(1).getAsInt() & 0xFFFFFFFFL);
            long lo = ((long) a.get(2).getAsInt() << 32) | (a.get(3).getAsInt() & 0xFFFFFFFFL);
            id = new UUID(hi, lo);
        }
        JsonArray props = o.has("properties") ? o.getAsJsonArray("properties") : new JsonArray();
        return new class_9296(o.has("name") ? o.get("name").getAsString() : null, id, props);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_9296 p && toJson().equals(p.toJson());
    }

    @Override
    public int hashCode() {
        return toJson().hashCode();
    }

    @Override
    public String toString() {
        return "Profile" + toJson();
    }
}
