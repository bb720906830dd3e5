// Stand-in for Minecraft's KeyBinding (net.minecraft.class_304), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    /** KEYS_BY_ID */
    private static final Map<String, class_304> field_1657 = new HashMap<>();
    /** KEY_TO_BINDINGS */
    private static final Map<class_3675.class_306, List<class_304>> field_1658 = new HashMap<>();

    private final String translationKey;
    /**
     * Final here, so a binding keeps its key for good; the game's KeyBinding can be rebound
     * through setBoundKey.
     */
    private final class_3675.class_306 boundKey;
    private final class_11900 category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, class_11900 category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
        this.category = category;
        field_1657.put(translationKey, this);
        field_1658.computeIfAbsent(boundKey, k -> new ArrayList<>()).add(this);
    }

    /** onKeyPressed: counts a press for every binding of the key */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : field_1658.getOrDefault(key, List.of())) binding.timesPressed++;
    }

    /** setKeyPressed */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : field_1658.getOrDefault(key, List.of())) binding.method_23481(pressed);
    }

    /** isPressed */
    public boolean method_1434() {
        return pressed;
    }

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** wasPressed: consumes one counted press */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** KeyBinding.Category */
    public record class_11900(class_2960 comp_4838) {
        /** The order categories are listed in the controls screen. */
        private static final List<class_11900> SORT_ORDER = new ArrayList<>();
        /** MISC */
        public static final class_11900 field_62558;

        static {
            for (String id : new String[] {"movement", "misc", "multiplayer", "gameplay", "inventory", "creative", "spectator", "debug"}) {
                method_74698(class_2960.method_60656(id));
            }
            field_62558 = SORT_ORDER.get(1);
        }

        /** create: registers a new category; an id can be registered once */
        public static class_11900 method_74698(class_2960 id) {
            class_11900 category = new class_11900(id);
            if (SORT_ORDER.contains(category)) throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            SORT_ORDER.add(category);
            return category;
        }
    }
}
