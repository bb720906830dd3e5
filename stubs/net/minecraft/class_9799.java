// Stand-in for Minecraft's BufferAllocator (net.minecraft.class_9799), intermediary names; see README.
// The stand-in builders keep their vertices on the Java heap, so the allocator only remembers its size.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    private final int size;

    public class_9799(int size) {
        this.size = size;
    }

    int size() {
        return size;
    }

    @Override
    public void close() {
    }
}
