// Stand-in for Minecraft's Slot (net.minecraft.class_1735), intermediary names; see README.
// Its int fields are declared in the game's order (index, id, x, y): x and y are the 3rd and 4th.
package net.minecraft;

public class class_1735 {
    /** index */
    private final int field_7875;
    /** inventory */
    public final class_1263 field_7871;
    /** id */
    public int field_7874;
    /** x */
    public final int field_7873;
    /** y */
    public final int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.field_7875 = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getStack */
    public class_1799 method_7677() {
        return field_7871.method_5438(field_7875);
    }

    /** setStack */
    public void method_48931(class_1799 stack) {
        field_7871.method_5447(field_7875, stack);
    }

    /** hasStack */
    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    /** isEnabled */
    public boolean method_7682() {
        return true;
    }

    /** getIndex */
    public int method_34266() {
        return field_7875;
    }
}
