// Stand-in for Minecraft's BlockState (net.minecraft.class_2680), intermediary names; see README.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** isOf */
    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** isAir */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** isSolid */
    public boolean method_51367() {
        // A fixed flag per block here; the game works it out from shape.
        return block.solid;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
