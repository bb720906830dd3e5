// Stand-in for Minecraft's PlayerInventory (net.minecraft.class_1661), intermediary names; see README.
// Slots 0-8 are the hotbar, 9-35 the main inventory, 36-39 the armour (feet to head), 40 the offhand.
package net.minecraft;

public class class_1661 extends class_1277 {
    /** The player who owns it */
    public final class_1657 field_7546;
    private int selectedSlot;

    public class_1661(class_1657 player) {
        super(41);
        this.field_7546 = player;
    }

    /** getSelectedSlot */
    public int method_67532() {
        return selectedSlot;
    }

    /** setSelectedSlot */
    public void method_61496(int slot) {
        // A slot outside 0-8 is quietly ignored here; the game throws an IllegalArgumentException
        // instead.
        if (slot >= 0 && slot < 9) selectedSlot = slot;
    }

    /** getSelectedStack */
    public class_1799 method_7391() {
        return method_5438(selectedSlot);
    }
}
