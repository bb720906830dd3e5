/*
 * Holds glint colours per thread: a current value that defaults to 0, and a FIFO queue of saved
 * values. enqueueCurrentColor saves the current colour, and pollQueuedColor returns saved colours
 * in the order they were stored.
 */
package com.galretix.features.itemvisuals;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class GlintColorState {

    private static final ThreadLocal<Integer> CURRENT_COLOR = ThreadLocal.withInitial(() -> 0);

    private static final ThreadLocal<Deque<Integer>> QUEUED_COLORS = ThreadLocal.withInitial(ArrayDeque::new);

    private static final int QUEUE_CAP = 256;

    private GlintColorState() {}

    public static int currentColor() {
        return CURRENT_COLOR.get();
    }

    public static void setCurrentColor(int color) {
        CURRENT_COLOR.set(color);
    }

    public static void enqueueCurrentColor() {
        Deque<Integer> q = QUEUED_COLORS.get();
        // When the queue is full, the oldest entries are dropped, so it never holds more than 256
        // colours.
        while (q.size() >= QUEUE_CAP) {
            q.pollFirst();
        }
        q.addLast(currentColor());
    }

    public static int pollQueuedColor() {
        // An empty queue yields 0, the same as the default current colour.
        Integer color = QUEUED_COLORS.get().pollFirst();
        return color == null ? 0 : color;
    }

    public static void clear() {
        // Removing the value makes the next currentColor call return the initial 0 again.
        CURRENT_COLOR.remove();
    }
}
