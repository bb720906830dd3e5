// Stand-in for Minecraft's Item (net.minecraft.class_1792), intermediary names; see README.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    private final Map<class_9331<?>, Object> defaults = new LinkedHashMap<>();
    private final boolean glint;
    int maxDamageValue;

    class_1792(String path, int maxDamage, boolean glint) {
        this.glint = glint;
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // The item name is a literal built from the id ("diamond_sword" gives "Diamond Sword"),
        // where the game uses a translatable key.
        defaults.put(class_9334.field_50239, class_2561.method_43470(name.toString()));
        if (maxDamage > 0) {
            defaults.put(class_9334.field_49629, 0);
            maxDamageValue = maxDamage;
        }
    }

    Map<class_9331<?>, Object> defaultComponents() {
        return defaults;
    }

    /** hasGlint(stack): enchanted items shine, and so do items that always do (enchanted book) */
    public boolean method_7886(class_1799 stack) {
        class_9304 enchantments = stack.method_58694(class_9334.field_49633);
        return glint || (enchantments != null && !enchantments.method_57543());
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).method_12832();
    }

    /** Item.TooltipContext */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {
        };

        /** create(World) */
        static class_9635 method_59528(class_1937 world) {
            return world == null ? field_51353 : new class_9635() {
            };
        }
    }
}
