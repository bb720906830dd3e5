// Stand-in for Minecraft's ItemEnchantmentsComponent (net.minecraft.class_9304), intermediary names; see README.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Set;

public final class class_9304 {
    private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels = new Object2IntLinkedOpenHashMap<>();

    class_9304() {
    }

    /** Adds an enchantment by id ("minecraft:sharpness" or "sharpness") at a level. */
    void add(String id, int level) {
        class_2960 key = class_2960.method_60654(id);
        levels.put(new class_6880.class_6883<>(class_5321.of("enchantment", key), new class_1887()), level);
    }

    /** isEmpty */
    public boolean method_57543() {
        return levels.isEmpty();
    }

    /** getEnchantmentEntries */
    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {
        return levels.object2IntEntrySet();
    }

    /** getSize */
    public int method_57541() {
        return levels.size();
    }
}
