// Stand-in for Minecraft's GenericContainerScreenHandler (net.minecraft.class_1707), intermediary names; see README.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final int rows;

    public class_1707(int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        // There is no size check or open call here. The game rejects an inventory smaller than
        // rows times 9 and calls its onOpen for the player.
        super(syncId);
        this.inventory = inventory;
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) method_7621(new class_1735(inventory, col + row * 9, 8 + col * 18, 18 + row * 18));
        }
        int offset = (rows - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; col++) method_7621(new class_1735(playerInventory, col, 8 + col * 18, 161 + offset));
    }

    /** getInventory */
    public class_1263 method_7629() {
        return inventory;
    }

    /** getRows */
    public int method_17388() {
        return rows;
    }
}
