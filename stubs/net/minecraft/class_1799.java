// Stand-in for Minecraft's ItemStack (net.minecraft.class_1799), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;
    /** Set components; a null value marks a default component removed from this stack. */
    private final Map<class_9331<?>, Object> changes = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item.method_8389();
        this.count = count;
    }

    /** getItem */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** isEmpty */
    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        this.count = count;
    }

    /** getComponents */
    public class_9323 method_57353() {
        class_1799 stack = this;
        return new class_9323() {
            @Override
            public <T> T method_58694(class_9331<? extends T> type) {
                return stack.method_58694(type);
            }

            @Override
            public Set<class_9331<?>> method_57831() {
                Set<class_9331<?>> types = new LinkedHashSet<>(item.defaultComponents().keySet());
                changes.forEach((type, value) -> {
                    if (value == null) types.remove(type);
                    else types.add(type);
                });
                return types;
            }

            @Override
            public int method_57837() {
                return method_57831().size();
            }
        };
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        if (changes.containsKey(type)) return (T) changes.get(type);
        return (T) item.defaultComponents().get(type);
    }

    /** getOrDefault */
    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }

    /** contains */
    public boolean method_57826(class_9331<?> type) {
        return method_58694(type) != null;
    }

    /** set: returns the previous value */
    public <T> T method_57379(class_9331<T> type, T value) {
        T previous = method_58694(type);
        changes.put(type, value);
        return previous;
    }

    /** remove */
    public <T> T method_57381(class_9331<? extends T> type) {
        T previous = method_58694(type);
        changes.put(type, null);
        return previous;
    }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.changes.putAll(changes);
        return copy;
    }

    /** copyComponentsToNewStack(item, count) */
    public class_1799 method_56701(class_1935 newItem, int newCount) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(newItem, newCount);
        copy.changes.putAll(changes);
        return copy;
    }

    /** getName: the custom name, else the item name */
    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        if (custom != null) return custom;
        class_2561 name = method_58694(class_9334.field_50239);
        return name != null ? name : class_2561.method_43470(item.toString());
    }

    /** isDamageable */
    public boolean method_7963() {
        // The maximum comes from the item's field rather than a max-damage component, and
        // unbreakable is never checked, unlike the game.
        return item.maxDamageValue > 0 && method_58694(class_9334.field_49629) != null;
    }

    /** getDamage */
    public int method_7919() {
        Integer damage = method_58694(class_9334.field_49629);
        return damage == null ? 0 : Math.max(0, Math.min(damage, item.maxDamageValue));
    }

    /** getMaxDamage */
    public int method_7936() {
        return item.maxDamageValue;
    }

    /** hasGlint: the glint override when set, else the item's own rule */
    public boolean method_7958() {
        Boolean override = method_58694(class_9334.field_49641);
        return override != null ? override : method_7909().method_7886(this);
    }

    /** getTooltip: name, enchantments, lore, then Fabric's tooltip callback */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        // This tooltip is shorter than the game's: the advanced type adds only durability, not the
        // item id or component count, and no other components add lines.
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        class_9304 enchantments = method_58694(class_9334.field_49633);
        if (enchantments != null) {
            enchantments.method_57539().forEach(e -> lines.add(class_2561.method_43470(
                    e.getKey().method_40230().map(k -> k.toString()).orElse("?") + " " + e.getIntValue())));
        }
        class_9290 lore = method_58694(class_9334.field_49632);
        if (lore != null) lines.addAll(lore.comp_2401());
        if (type.method_8035() && method_7963()) {
            lines.add(class_2561.method_43470("Durability: " + (method_7936() - method_7919()) + " / " + method_7936()));
        }
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
        return lines;
    }

    @Override
    public String toString() {
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909());
    }
}
