// Stand-in for Minecraft's ComponentMap (net.minecraft.class_9323), intermediary names; see README.
package net.minecraft;

import java.util.Set;

public interface class_9323 {
    /** get */
    <T> T method_58694(class_9331<? extends T> type);

    /** getTypes */
    Set<class_9331<?>> method_57831();

    /** size */
    int method_57837();
}
