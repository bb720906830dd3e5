// Stand-in for Minecraft's ArrayListDeque (net.minecraft.class_8623), intermediary names; see README.
package net.minecraft;

import java.util.ArrayDeque;

/**
 * A plain deque with no index access, unlike the game's list deque.
 */
public class class_8623<T> extends ArrayDeque<T> {
    class_8623(int capacity) {
        super(capacity);
    }
}
