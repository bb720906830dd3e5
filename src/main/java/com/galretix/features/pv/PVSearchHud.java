/*
 * Adds a product search box to one kind of container screen and highlights matching item slots. A
 * client tick listener builds the text field when such a screen opens, rebuilds it when a
 * different screen object appears, and drops it when the feature is off, there is no player,
 * another screen is open or the overlay is active. The screen's hooks pass in the panel bounds
 * through setGuiCoords and setClassicPv, and renderOnScreen uses them to re-anchor and draw the
 * box each frame. Clicks and keys are routed through mouseClicked and handleSearchKey, which do
 * nothing while the field is null.
 */
package com.galretix.features.pv;

import com.galretix.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_11908;
import net.minecraft.class_1707;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

/**
 * PV search bar.
 *
 * Renders a styled search box whose position follows the player's inventory label,
 * and highlights every container slot whose item name begins with what the user typed.
 */
@Environment(EnvType.CLIENT)
public class PVSearchHud {

    /**
     * Keeps the query between rebuilds: each new field is seeded from it, and its change listener
     * writes every edit back, so the text survives closing and reopening a container.
     */
    public static String searchText = "";

    private static class_342 searchBox = null;
    private static boolean initialized = false;
    /**
     * Identity hash of the screen object the field was built for; when a new screen object
     * appears, the tick listener rebuilds the field even though it is already initialized.
     */
    private static int lastScreenHash = 0;

    /**
     * Cache pair read by normalizedSearchText, so the query is lowercased once per change and not
     * once per frame.
     */
    private static String cachedSearchText  = "";
    private static String cachedSearchLower = "";

    /**
     * These defaults apply until setGuiCoords is first called.
     */
    private static int guiLeft = 0, guiTop = 0, guiImageHeight = 166, guiImageWidth = 176;
    /**
     * The tick listener resets this to false whenever a non-matching screen is showing, so the
     * caller has to set it again each time a container opens.
     */
    private static boolean classicPv = false;

    /** Stores the current container GUI panel bounds. */
    public static void setGuiCoords(int left, int top, int imgHeight, int imgWidth) {
        // Both barPos and the slot highlighting add offsets to guiLeft and guiTop, so stale bounds
        // misplace the bar and the highlights together.
        guiLeft        = left;
        guiTop         = top;
        guiImageHeight = imgHeight;
        guiImageWidth  = imgWidth;
    }

    /** Switches the bar between the classic layout and the standard layout. */
    public static void setClassicPv(boolean active) {
        classicPv = active;
    }

    // -------------------------------------------------------------------------
    // Position
    // -------------------------------------------------------------------------

    /** Returns {x, y, width} of the search bar for the current layout. */
    private static int[] barPos(class_327 font) {
        // Example: left 100, top 40, width 176 and height 166 give x 108, width 160 and y 210. The
        // width never drops below 60.
        if (classicPv) {
            // Classic backpack — the bar sits just below the GUI panel.
            int sbX = guiLeft + 8;
            int sbW = guiImageWidth - 16;
            if (sbW < 60) sbW = 60;
            int sbY = guiTop + guiImageHeight + 4;
            return new int[]{sbX, sbY, sbW};
        } else {
            // Standard backpack — sits beside the "Inventory" label
            int labelOffset = font.method_1727("Inventory") + 6;
            int sbX = guiLeft + 8 + labelOffset;
            int sbW = Math.max(60, guiImageWidth - labelOffset - 18);
            int sbY = guiTop + guiImageHeight - 94 - 2;
            return new int[]{sbX, sbY, sbW};
        }
    }

    // -------------------------------------------------------------------------
    // Registration
    // -------------------------------------------------------------------------

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Nulling the field turns renderOnScreen, mouseClicked and isFocused into no-ops until
            // the next rebuild.
            if (!ModConfig.isModActive() || !ModConfig.pvSearchEnabled) {
                searchBox     = null;
                initialized = false;
                return;
            }
            if (client.field_1724 == null) {
                searchBox     = null;
                initialized = false;
                return;
            }

            class_437 currentScreen = client.field_1755;
            if (!(currentScreen instanceof class_465<?> screen)
                    || !(screen.method_17577() instanceof class_1707)) {
                // classicPv is reset on every such tick, even when no field was built.
                if (initialized) { searchBox = null; initialized = false; }
                classicPv = false; // reset to default for next open
                return;
            }

            // If the inventory overlay is showing the PV search bar is hidden — keep hidden
            if (PVOverlayState.isOverlayActive()) {
                // Clearing initialized makes the field rebuild, seeded with searchText, on the
                // first tick after the overlay closes.
                searchBox     = null;
                initialized = false;
                return;
            }

            int screenHash = System.identityHashCode(client.field_1755);
            if (!initialized || screenHash != lastScreenHash) {
                rebuildSearchBox(client);
                lastScreenHash = screenHash;
                initialized    = true;
            }
        });
    }

    private static void rebuildSearchBox(class_310 client) {
        int[] pos = barPos(client.field_1772);
        searchBox = new class_342(
            client.field_1772, pos[0], pos[1], pos[2], 11, class_2561.method_43470("")
        );
        // Limits the query to 64 characters.
        searchBox.method_1880(64);
        searchBox.method_1852(searchText);
        searchBox.method_1863((String value) -> searchText = value);
        searchBox.method_47404(class_2561.method_43470("§8Search items..."));
        // The field starts unfocused; only a click inside it through mouseClicked gives it focus.
        searchBox.method_25365(false);
    }

    // -------------------------------------------------------------------------
    // Render
    // -------------------------------------------------------------------------

    /** Draws the search bar and highlights matching slots on the given container screen. */
    public static void renderOnScreen(class_332 drawContext, class_465<?> screen,
                                      int mouseX, int mouseY) {
        // Applies the same three gates as the tick listener, so nothing is drawn in the states
        // where the field would be discarded.
        if (!ModConfig.isModActive() || !ModConfig.pvSearchEnabled) return;
        if (searchBox == null) return;
        if (PVOverlayState.isOverlayActive()) return;

        // Re-anchor every frame
        int[] pos = barPos(class_310.method_1551().field_1772);
        // The field is re-anchored every frame because setGuiCoords or setClassicPv may have
        // changed the layout after the field was built.
        searchBox.method_46421(pos[0]);
        searchBox.method_46419(pos[1]);
        searchBox.method_25358(pos[2]);

        class_327 font = class_310.method_1551().field_1772;
        int bx = searchBox.method_46426(), by = searchBox.method_46427();
        int bw = searchBox.method_25368(), bh = searchBox.method_25364();

        // Drop shadow
        drawContext.method_25294(bx - 1, by - 1, bx + bw + 1, by + bh + 1, 0x40000000);
        // Border (translucent gray)
        drawContext.method_25294(bx - 1, by - 1, bx + bw + 1, by,           0xA0AAAAAA);
        drawContext.method_25294(bx - 1, by + bh, bx + bw + 1, by + bh + 1, 0xA0AAAAAA);
        drawContext.method_25294(bx - 1, by - 1, bx, by + bh + 1,           0xA0AAAAAA);
        drawContext.method_25294(bx + bw, by - 1, bx + bw + 1, by + bh + 1, 0xA0AAAAAA);

        searchBox.method_1858(false);
        searchBox.method_25394(drawContext, mouseX, mouseY, 0.0f);

        // Highlight matching slots
        if (!searchText.isEmpty()) {
            String lower = normalizedSearchText();
            // Every slot of the handler is checked against a case-insensitive prefix. For example,
            // "dia" matches "Diamond Sword" but not "Blue Diamond". Slot positions are relative to
            // the panel, hence the guiLeft/guiTop offsets.
            for (class_1735 slot : screen.method_17577().field_7761) {
                class_1799 stack = slot.method_7677();
                if (stack.method_7960()) continue;
                String itemName = stack.method_7964().getString().toLowerCase();
                if (itemName.startsWith(lower)) {
                    int sx = guiLeft + slot.field_7873;
                    int sy = guiTop  + slot.field_7872;
                    // A 16×16 fill, then a one-pixel outline along each of the four edges.
                    drawContext.method_25294(sx, sy, sx + 16, sy + 16, 0x80FFDD00);
                    drawContext.method_25294(sx,      sy,          sx + 16, sy + 1,  0xFFFFDD00);
                    drawContext.method_25294(sx,      sy,          sx + 1,  sy + 16, 0xFFFFDD00);
                    drawContext.method_25294(sx + 15, sy,          sx + 16, sy + 16, 0xFFFFDD00);
                    drawContext.method_25294(sx,      sy + 15,     sx + 16, sy + 16, 0xFFFFDD00);
                }
            }
        }
    }

    private static String normalizedSearchText() {
        // The cached value is recomputed only when the text differs by equals, not merely when the
        // String object is new.
        if (!searchText.equals(cachedSearchText)) {
            cachedSearchText  = searchText;
            cachedSearchLower = searchText.toLowerCase();
        }
        return cachedSearchLower;
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    /** Returns true when the click lands on the search bar and was consumed. */
    public static boolean mouseClicked(double x, double y, int button) {
        if (!ModConfig.isModActive() || !ModConfig.pvSearchEnabled) return false;
        if (searchBox == null) return false;
        if (PVOverlayState.isOverlayActive()) return false;

        // Hit test with inclusive bounds that also takes up to 2 pixels below the field's bottom
        // edge.
        if (x >= searchBox.method_46426() && x <= searchBox.method_46426() + searchBox.method_25368()
                && y >= searchBox.method_46427() && y <= searchBox.method_46427() + searchBox.method_25364() + 2) {
            searchBox.method_25365(true);
            return true;
        } else {
            // A click anywhere else drops focus and returns false, so the screen still handles
            // that click.
            searchBox.method_25365(false);
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public static class_342 getSearchBox() { return searchBox; }

    /**
     * Handles a key press for the focused search box: Ctrl+A selects all, and
     * Backspace/Delete with the whole text selected clears it.
     */
    public static boolean handleSearchKey(class_342 box, class_11908 event) {
        // Returns false when there is no field or it is unfocused, leaving the key to the caller.
        if (box == null || !box.method_25370()) return false;
        boolean ctrl = (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0;

        if (ctrl && event.method_74228() == GLFW.GLFW_KEY_A) {
            // The two calls span from the text length back to 0, covering the whole text as the
            // selection.
            box.method_1875(box.method_1882().length());
            box.method_1884(0);
            return true;
        }
        // Clears only a fully selected, non-empty text. For example, with "abc" fully selected,
        // Backspace empties it; with "ab" selected, the key falls through to the field's own
        // handling.
        if ((event.method_74228() == GLFW.GLFW_KEY_BACKSPACE || event.method_74228() == GLFW.GLFW_KEY_DELETE)
                && !box.method_1882().isEmpty()
                && box.method_1866().length() == box.method_1882().length()) {
            box.method_1852("");
            return true;
        }
        // All other keys go to the field's own key handler, and its result is returned.
        return box.method_25404(event);
    }

    /** X of the container GUI panel. */
    public static int getGuiLeft() { return guiLeft; }

    /** Y of the container GUI panel. */
    public static int getGuiTop()  { return guiTop; }

    public static boolean isFocused() {
        // False whenever the field has been discarded, even if it was focused before.
        return searchBox != null && searchBox.method_25370();
    }
}
