// Stand-in for Minecraft's RegistryByteBuf (net.minecraft.class_9129), intermediary names; the registry access is
// left out; see README.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {
    }

    public class_9129(byte[] bytes) {
        super(bytes);
    }
}
