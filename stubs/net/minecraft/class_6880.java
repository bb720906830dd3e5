// Stand-in for Minecraft's RegistryEntry (net.minecraft.class_6880), intermediary names; see README.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** getKey */
    Optional<class_5321<T>> method_40230();

    /** RegistryEntry.Reference: an entry known by its key */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_6883<?> r && r.key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }
}
