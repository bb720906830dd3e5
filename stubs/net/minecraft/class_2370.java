// Stand-in for Minecraft's SimpleRegistry (net.minecraft.class_2370), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final List<T> rawIds = new ArrayList<>();
    private final class_2960 defaultId;

    class_2370(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    void add(class_2960 id, T value) {
        // Only the id is checked; the game's registry also rejects a value already added under
        // another id.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        ids.put(value, id);
        rawIds.add(value);
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = ids.get(value);
        return id != null ? id : defaultId;
    }

    @Override
    public T method_63535(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override
    public int method_10206(T value) {
        return rawIds.indexOf(value);
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return rawIds.iterator();
    }
}
