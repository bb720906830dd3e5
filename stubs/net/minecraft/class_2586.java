// Stand-in for Minecraft's BlockEntity (net.minecraft.class_2586), intermediary names; see README.
package net.minecraft;

public abstract class class_2586 {
    private final class_2338 pos;
    private final class_2680 cachedState;

    protected class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.cachedState = state;
    }

    /** getPos */
    public class_2338 method_11016() {
        return pos;
    }

    /** getCachedState */
    public class_2680 method_11010() {
        return cachedState;
    }
}
