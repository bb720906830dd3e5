// Stand-in for Minecraft's RegistryKey (net.minecraft.class_5321), intermediary names; see README.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /**
     * A new key each call; the game interns keys, so equal keys are one object there.
     */
    static <T> class_5321<T> of(String registry, class_2960 value) {
        return new class_5321<>(class_2960.method_60656(registry), value);
    }

    /** getValue */
    public class_2960 method_29177() {
        return value;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value);
    }

    @Override
    public int hashCode() {
        return registry.hashCode() * 31 + value.hashCode();
    }
}
