// Stand-in for Minecraft's NbtCompound (net.minecraft.class_2487), intermediary names; see README.
// Values are kept as Java values: String, Byte, Short, Integer, Long, Float, Double, Boolean (as byte),
// List, and nested class_2487.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class class_2487 {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    void put(String key, Object value) {
        entries.put(key, value);
    }

    /** contains */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** getKeys */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** getInt */
    public Optional<Integer> method_10550(String key) {
        return entries.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    /** getLong */
    public Optional<Long> method_10537(String key) {
        return entries.get(key) instanceof Number n ? Optional.of(n.longValue()) : Optional.empty();
    }

    /** getDouble */
    public Optional<Double> method_10574(String key) {
        return entries.get(key) instanceof Number n ? Optional.of(n.doubleValue()) : Optional.empty();
    }

    /** getString */
    public Optional<String> method_10558(String key) {
        return entries.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    /** getCompound */
    public Optional<class_2487> method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
    }

    /** copy */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        // Only nested compounds are copied; List values are shared with the original, whereas the
        // game's copy also copies lists.
        entries.forEach((k, v) -> copy.entries.put(k, v instanceof class_2487 c ? c.method_10553() : v));
        return copy;
    }

    /** SNBT, as the real toString gives it: {key:value,...}, quoting keys that need it */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : quote(k)).append(':').append(snbt(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String snbt(Object v) {
        if (v instanceof String s) return quote(s);
        if (v instanceof Byte b) return b + "b";
        if (v instanceof Short s) return s + "s";
        if (v instanceof Long l) return l + "L";
        if (v instanceof Float f) return f + "f";
        if (v instanceof Double d) return d + "d";
        if (v instanceof List<?> list) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : list) {
                if (sb.length() > 1) sb.append(',');
                sb.append(snbt(o));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(v);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
