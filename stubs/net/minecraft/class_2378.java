// Stand-in for Minecraft's Registry (net.minecraft.class_2378), intermediary names; see README.
package net.minecraft;

public interface class_2378<T> extends Iterable<T> {
    /** getId */
    class_2960 method_10221(T value);

    /** get(Identifier): the default entry (if any) when the id is unknown */
    T method_63535(class_2960 id);

    /** getRawId */
    int method_10206(T value);

    /** containsId */
    boolean method_10250(class_2960 id);

    /** register */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }
}
