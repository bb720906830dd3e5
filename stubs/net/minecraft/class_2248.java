// Stand-in for Minecraft's Block (net.minecraft.class_2248), intermediary names; see README.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;
    final boolean solid;

    class_2248(boolean solid) {
        this.solid = solid;
        this.defaultState = new class_2680(this);
    }

    /** getDefaultState */
    public final class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
