/*
 * An item grid drawn as a HUD, with three rows of nine for inventory indices 9 to 35 and, below
 * them, a hotbar row for indices 0 to 8. It is hidden whenever a screen other than HudEditorScreen
 * is open. The layout constants below drive both drawing and the reported width and height, so
 * changing one changes both.
 */
package com.galretix.features.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class InventoryHud extends BaseHud {

    /**
     * Each cell advances SLOT_SIZE + SLOT_GAP = 18 units.
     */
    private static final int SLOT_SIZE = 16;
    private static final int SLOT_GAP  = 2;
    private static final int COLS      = 9;
    private static final int MAIN_ROWS = 3; // inventory slots 9-35
    // total rows: 3 main + 1 hotbar
    private static final int HOTBAR_GAP = 4; // gap between main inv and hotbar

    public InventoryHud() {
        // Registered under the id "inventory".
        super("inventory", true, 10, 670, 1.0f);
    }

    @Override
    public void render(class_332 g, class_310 mc) {
        if (mc.field_1724 == null) return;
        // Any open screen hides the grid, except the HUD editor, where the HUD must stay visible
        // to be positioned.
        if (mc.field_1755 != null && !(mc.field_1755 instanceof HudEditorScreen)) return;

        class_1661 inv = mc.field_1724.method_31548();

        int slotStep = SLOT_SIZE + SLOT_GAP;
        int totalW   = COLS * slotStep - SLOT_GAP;
        // With the current constants, the grid is 9*18-2 = 160 wide and 4*18-2+4 = 74 high.
        int totalH   = (MAIN_ROWS + 1) * slotStep - SLOT_GAP + HOTBAR_GAP;

        // Background
        int bgColor = 0x40000000;
        // The background extends 3 units beyond the grid on every side.
        g.method_25294(x - 3, y - 3, x + totalW + 3, y + totalH + 3, bgColor);

        // Main inventory slots (indices 9-35)
        for (int row = 0; row < MAIN_ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // The first row starts at index 9, and the last cell of the third row is 9 + 2*9 +
                // 8 = 35.
                int slotIndex = 9 + row * COLS + col;
                int drawX     = x + col * slotStep;
                int drawY     = y + row * slotStep;
                renderSlot(g, mc, inv.method_5438(slotIndex), drawX, drawY);
            }
        }

        // Hotbar slots (indices 0-8) with gap after main inventory
        int hotbarY = y + MAIN_ROWS * slotStep + HOTBAR_GAP;
        for (int col = 0; col < COLS; col++) {
            int drawX = x + col * slotStep;
            // Hotbar index 0-8 maps to inventory slots 0-8
            renderSlot(g, mc, inv.method_5438(col), drawX, hotbarY);

            // Highlight the selected hotbar slot
            if (col == inv.method_67532()) {
                g.method_25294(drawX - 1, hotbarY - 1,
                        drawX + SLOT_SIZE + 1, hotbarY + SLOT_SIZE + 1,
                        0x44FFFFFF);
            }
        }
    }

    /**
     * Draws the cell background, then the item when method_7960 is false; the extra overlay is
     * drawn only when method_7947 exceeds 1.
     */
    private void renderSlot(class_332 g, class_310 mc, class_1799 stack, int x, int y) {
        // Slot background
        g.method_25294(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0x20222222);

        if (!stack.method_7960()) {
            g.method_51427(stack, x, y);
            if (stack.method_7947() > 1) {
                g.method_51431(mc.field_1772, stack, x, y);
            }
        }
    }

    // Sizes include the 3px background padding on each side
    @Override public int getWidth(class_310 mc)  { return COLS * (SLOT_SIZE + SLOT_GAP) - SLOT_GAP + 6; }
    /**
     * Gives 74 + 6 = 80, matching the 166 width above.
     */
    @Override public int getHeight(class_310 mc) { return (MAIN_ROWS + 1) * (SLOT_SIZE + SLOT_GAP) - SLOT_GAP + HOTBAR_GAP + 6; }

    @Override public String getDisplayName() { return "Inventory HUD"; }
}
