// Stand-in for Minecraft's RegistryOps (net.minecraft.class_6903), intermediary names; see README.
// Forwards every operation to its delegate and carries the registries, so codecs that need them can
// tell they have them.
package net.minecraft;

import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * Only the abstract DynamicOps methods reach the delegate; defaults such as compressMaps,
 * createByte or mapBuilder run DynamicOps' own code, whereas the game's RegistryOps extends
 * ForwardingDynamicOps, which forwards those too, so here compressMaps is false whatever the
 * delegate says.
 */
public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    final class_7225.class_7874 registries;

    private class_6903(DynamicOps<T> delegate, class_7225.class_7874 registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    /** of */
    public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_7225.class_7874 registries) {
        return new class_6903<>(delegate, registries);
    }

    @Override
    public T empty() {
        return delegate.empty();
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, T input) {
        return delegate.convertTo(outOps, input);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public T createNumeric(Number i) {
        return delegate.createNumeric(i);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(T input) {
        return delegate.getBooleanValue(input);
    }

    @Override
    public T createBoolean(boolean value) {
        return delegate.createBoolean(value);
    }

    @Override
    public DataResult<T> mergeToList(T list, java.util.List<T> values) {
        return delegate.mergeToList(list, values);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public DataResult<T> mergeToList(T list, T value) {
        return delegate.mergeToList(list, value);
    }

    @Override
    public DataResult<T> mergeToMap(T map, T key, T value) {
        return delegate.mergeToMap(map, key, value);
    }

    @Override
    public DataResult<Stream<Pair<T, T>>> getMapValues(T input) {
        return delegate.getMapValues(input);
    }

    @Override
    public T createMap(Stream<Pair<T, T>> map) {
        return delegate.createMap(map);
    }

    @Override
    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    @Override
    public T createList(Stream<T> input) {
        return delegate.createList(input);
    }

    @Override
    public T remove(T input, String key) {
        return delegate.remove(input, key);
    }
}
