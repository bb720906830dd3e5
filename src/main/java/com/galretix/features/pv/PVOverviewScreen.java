/*
 * Draws a scrollable grid of player-vault pages taken from PVStore, three pages per row, with slot
 * tooltips, prefix search highlighting and a live player inventory panel below. Page layouts are
 * built once per init (method_25426 or initForRenderer) and then reused by rendering, hover and
 * click handling, so store changes only appear after the next init. The scroll position is copied
 * into a static field, so a new instance starts where the last one stopped until resetScroll is
 * called. Vertical positions chain upward from playerInvY: inventory block, then search panel,
 * then the bottom of the vault grid. Clicking a page records it with PVListener, asks
 * PVOverlayState to open it and sends the matching pv command.
 */
package com.galretix.features.pv;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7472;
import net.minecraft.class_8824;
import org.lwjgl.glfw.GLFW;

/**
 * Full-screen Player Vault overview.
 *
 * Items are drawn from the cached item stacks of each page; the slot.name /
 * slot.lore fields are used for tooltip text and search.
 */
@Environment(EnvType.CLIENT)
public class PVOverviewScreen extends class_437 {

    /**
     * Size in pixels of one vault slot; nine of them give the page width, and the slot index is
     * split into column i % 9 and row i / 9.
     */
    public static final int SLOT_SIZE = 18;
    public static final int PAGE_WIDTH = SLOT_SIZE * 9;   // 162
    /**
     * Pages per row; with PAGE_WIDTH and PADDING the grid is 3*162 + 2*10 = 506 px wide and is
     * centred horizontally.
     */
    public static final int COLUMNS = 3;
    public static final int PADDING = 10;
    /**
     * Top edge of the first page row, also the top of the clip region and of every hover test, so
     * nothing under the title and subtitle reacts to the mouse.
     */
    public static final int TOP_MARGIN = 30;
    /**
     * Height of the title strip above each page's slots; getSlotAreaTop and the slot drawing both
     * start below it.
     */
    public static final int HEADER_HEIGHT = 18;

    private static final int SEARCH_BAR_H = 11;

    /**
     * Three main inventory rows plus the hotbar row.
     */
    private static final int INV_ROWS = 4;

    /**
     * Per-instance offset subtracted from every layout y; it is seeded from sharedScroll at init
     * and written back on each scroll event.
     */
    private int scrollOffset = 0;
    private static int sharedScroll = 0;

    /**
     * Kept in sync by the search box responder; it survives re-init because each new box is
     * prefilled with it.
     */
    private String searchText = "";
    private class_342 searchBox = null;

    /**
     * Bottom of the last page row in unscrolled coordinates, including TOP_MARGIN and a trailing
     * PADDING; method_25401 uses it to clamp scrolling.
     */
    private int contentHeight = 0;
    private final List<PageLayout> pageLayouts = new ArrayList<>();

    /**
     * Recomputed on every renderOverview; renderTitles reads whatever value the last render left
     * here.
     */
    private int hoveredPageNumber = -1;

    private static final int SEARCH_PANEL_PAD = 4;
    /**
     * Inventory slots are larger than vault slots, so their 16 px items are drawn inset by (22 -
     * 16) / 2 = 3 px.
     */
    private static final int INV_SLOT = 22;
    public int getWidth() {
        return this.field_22789;
    }

    public int getHeightPx() {
        return this.field_22790;
    }

    public PVOverviewScreen() {
        super(class_2561.method_43470("Player Vault Overview"));
    }
    /**
     * Example with a height of 240: 0.88 * 240 = 211.2, truncated to 211, minus 4 * 22 + 8 = 96
     * gives an inventory top of 115.
     */
    private int playerInvY() {
        // bottom of the inventory block sits at 88% of the screen height
        int blockBottom = (int) (this.field_22790 * 0.88);
        return blockBottom - (INV_ROWS * INV_SLOT + 8);
    }
    private int searchPanelTop() {
        // Leaves 16 px for the inventory panel's label (the panel is drawn from invY - 16), a 6 px
        // gap, and the 19 px panel itself; with invY 115 the panel runs from 74 to 93.
        return playerInvY() - 16 - 6 - (SEARCH_BAR_H + SEARCH_PANEL_PAD * 2);
    }
    private int searchPanelBottom() {
        return searchPanelTop() + SEARCH_BAR_H + SEARCH_PANEL_PAD * 2;
    }
    private int searchBarY() {
        // The search box sits inside the panel's top padding; with the example numbers it starts
        // at 78.
        return searchPanelTop() + SEARCH_PANEL_PAD;
    }
    // PV grid vertical zone: starts below title/subtitle, ends above search bar
    private int vaultGridBottom() {
        // With the example numbers the grid is clipped to 30..70, leaving 40 px of visible vault
        // rows.
        return searchPanelTop() - SEARCH_PANEL_PAD;
    }
    @Override
    protected void method_25426() {
        pageLayouts.clear();
        scrollOffset = Math.max(0, sharedScroll);
        buildLayouts();
        int invWidth = 9 * INV_SLOT + 8;
        int invX = (this.field_22789 - invWidth) / 2;
        int sbX  = invX;
        int sbW  = invWidth;
        int sbY  = searchBarY();
        searchBox = new class_342(class_310.method_1551().field_1772,
                sbX, sbY, sbW, SEARCH_BAR_H,
                class_2561.method_43470(""));
        searchBox.method_1880(64);
        searchBox.method_1852(searchText);
        searchBox.method_1863(s -> searchText = s);
        searchBox.method_47404(class_2561.method_43470("§8Search items..."));
        // The box is only registered when field_22787 is set and search is enabled. Otherwise it
        // is still drawn and hit-tested by hand in renderSearchBar and method_25402, which skip it
        // while search is disabled.
        if (this.field_22787 != null && ModConfig.pvSearchEnabled)
            this.method_37063(searchBox);
    }
    /**
     * Sets the dimensions directly instead of relying on the screen's own init, and reuses an
     * existing search box by only moving and resizing it, so its text and focus survive; the box
     * is never registered as a child here.
     */
    public void initForRenderer(int w, int h) {
        this.field_22789 = w;
        this.field_22790 = h;
        pageLayouts.clear();
        scrollOffset = Math.max(0, sharedScroll);
        buildLayouts();
        int invWidth = 9 * INV_SLOT + 8;
        int invX = (this.field_22789 - invWidth) / 2;
        int sbX  = invX;
        int sbW  = invWidth;
        int sbY  = searchBarY();
        if (searchBox == null) {
            searchBox = new class_342(class_310.method_1551().field_1772,
                    sbX, sbY, sbW, SEARCH_BAR_H, class_2561.method_43470(""));
            searchBox.method_1880(64);
            searchBox.method_1852(searchText);
            searchBox.method_1863(s -> searchText = s);
            searchBox.method_47404(class_2561.method_43470("§8Search items..."));
        } else {
            searchBox.method_46421(sbX);
            searchBox.method_46419(sbY);
            searchBox.method_25358(sbW);
        }
    }
    /**
     * Places pages in ascending page-number order, left to right in rows of three; each row
     * advances by its tallest page plus PADDING. Example at width 640: startX = (640 - 506) / 2 =
     * 67, so the columns sit at x 67, 239 and 411. An empty store returns before any layout is
     * added and leaves contentHeight unchanged.
     */
    private void buildLayouts() {
        Map<Integer, List<PVStore.SlotData>> pages = PVStore.getAllPages();
        if (pages.isEmpty()) return;
        List<Integer> sortedKeys = new ArrayList<>(pages.keySet());
        sortedKeys.sort(Integer::compareTo);
        int totalGridWidth = PAGE_WIDTH * COLUMNS + PADDING * (COLUMNS - 1);
        int startX = (this.field_22789 - totalGridWidth) / 2;
        int col = 0;
        int rowY = TOP_MARGIN;
        int rowMaxH = 0;
        for (int pageNum : sortedKeys) {
            List<PVStore.SlotData> slots = pages.get(pageNum);
            if (slots == null) continue;
            // Partial rows round up: 27 slots give 3 rows, 28 give 4. A page with 54 slots gets 18
            // + 6 * 18 + 2 = 128 px of height.
            int slotRows   = (int) Math.ceil(slots.size() / 9.0);
            int pageHeight = HEADER_HEIGHT + (slotRows * SLOT_SIZE) + 2;
            PageLayout layout = new PageLayout();
            layout.pageNumber = pageNum;
            layout.x          = startX + col * (PAGE_WIDTH + PADDING);
            layout.y          = rowY;
            layout.pageHeight = pageHeight;
            layout.slotRows   = slotRows;
            layout.slots      = slots;
            // Rendering iterates stacks by index and looks up slots at the same index, checking
            // bounds before doing so.
            layout.stacks     = PVStore.stacksFor(slots);  // cached stacks
            pageLayouts.add(layout);
            rowMaxH = Math.max(rowMaxH, pageHeight);
            col++;
            if (col >= COLUMNS) {
                col    = 0;
                rowY  += rowMaxH + PADDING;
                rowMaxH = 0;
            }
        }
        // A partly filled last row still adds its height, so contentHeight always ends one PADDING
        // below the lowest page.
        if (col > 0) rowY += rowMaxH + PADDING;
        contentHeight = rowY;
    }
    /**
     * Linear search over the current layouts; returns null for a page that had no data at the last
     * init.
     */
    public PageLayout getLayoutForPage(int pageNumber) {
        for (PageLayout l : pageLayouts)
            if (l.pageNumber == pageNumber) return l;
        return null;
    }
    public int getScrollOffset() { return scrollOffset; }
    public static void resetScroll() { sharedScroll = 0; }
    public List<PageLayout> getPageLayouts() { return pageLayouts; }
    public class_342 getSearchBox()    { return searchBox; }
    /**
     * Returns the unscrolled y; callers must subtract getScrollOffset themselves.
     */
    public int getSlotAreaTop(PageLayout layout) {
        return layout.y + HEADER_HEIGHT;
    }
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        // An active page of -1 matches no layout, which turns on the dimmed backdrop and the
        // "open" subtitle and lets every page draw its items.
        renderOverview(g, mouseX, mouseY, -1, null);
    }
    /**
     * activePageNum marks one page green with " [OPEN]" and draws only empty slot frames for it; a
     * negative value means no page is active.
     */
    public void renderOverview(class_332 g, int mouseX, int mouseY,
                               int activePageNum, int[] unused) {
        class_327 font = class_310.method_1551().field_1772;
        if (activePageNum < 0)
            g.method_25294(0, 0, this.field_22789, this.field_22790, 0x60000000);
        g.method_25300(font,
                "§6§lPlayer Vault Overview", this.field_22789 / 2, 6, 0xFFFFFFFF);
        // With no data only the hint, inventory and search bar are drawn, so search stays usable
        // even before any page is cached.
        if (pageLayouts.isEmpty()) {
            g.method_25300(font,
                    "No PV data yet. Open /pv 1, /pv 2 ... then /pv.",
                    this.field_22789 / 2, this.field_22790 / 2 - 60, 0xFFAAAAAA);
            renderPlayerInventory(g, mouseX, mouseY, font);
            renderSearchBar(g, mouseX, mouseY);
            return;
        }
        String sub = activePageNum >= 0
                ? "§7Click another vault to switch  |  Scroll  |  ESC to close"
                : "§7Click a vault to open  |  Scroll  |  ESC to close";
        g.method_25300(font, sub, this.field_22789 / 2, 18, 0xFFFFFFFF);
        int gridBottom = vaultGridBottom();

        // Clips drawing to the grid zone so scrolled pages never cover the title or the search
        // panel; it is switched off before the tooltip so tooltips can extend past the zone.
        g.method_44379(0, TOP_MARGIN, this.field_22789, gridBottom);
        hoveredPageNumber = -1;
        // Takes the first page whose rectangle, grown by 2 px, contains the mouse, but only while
        // the mouse is inside the visible grid zone, so a page scrolled under the title cannot be
        // hovered.
        for (PageLayout layout : pageLayouts) {
            int dy = layout.y - scrollOffset;
            if (mouseX >= layout.x - 2 && mouseX <= layout.x + PAGE_WIDTH + 2
                    && mouseY >= dy - 2 && mouseY <= dy + layout.pageHeight + 2
                    && mouseY >= TOP_MARGIN && mouseY < gridBottom) {
                hoveredPageNumber = layout.pageNumber;
                break;
            }
        }
        int hovSlotPage = -1, hovSlotIdx = -1, tooltipX = 0, tooltipY = 0;
        for (PageLayout layout : pageLayouts) {
            int dy = layout.y - scrollOffset;
            // Skips pages lying wholly above or below the visible zone.
            if (dy + layout.pageHeight < TOP_MARGIN || dy > gridBottom) continue;
            boolean isActive  = layout.pageNumber == activePageNum;
            boolean isHovered = layout.pageNumber == hoveredPageNumber && !isActive;
            boolean hasSearchMatch = false;
            // A page matches when any stored slot name starts with the query, compared in lower
            // case; this is a prefix test, so "dia" matches "Diamond Sword" but "sword" does not.
            if (ModConfig.pvSearchEnabled && !searchText.isEmpty() && layout.slots != null) {
                String query = searchText.toLowerCase();
                for (PVStore.SlotData sd : layout.slots) {
                    if (sd != null && sd.name != null && !sd.name.isEmpty()
                            && sd.name.toLowerCase().startsWith(query)) {
                        hasSearchMatch = true;
                        break;
                    }
                }
            }
            // Background priority is active, then search match, then hover, then the plain
            // default.
            int bg = isActive   ? 0x80103010
                    : hasSearchMatch ? 0x70332200
                    : isHovered  ? 0x70404040
                    : 0x50202020;
            g.method_25294(layout.x - 2, dy - 2, layout.x + PAGE_WIDTH + 2, dy + layout.pageHeight + 2, bg);
            if (isActive)
                drawBorder(g, layout.x - 2, dy - 2,
                        layout.x + PAGE_WIDTH + 2, dy + layout.pageHeight + 2, 0xFF00FF44);
            else if (hasSearchMatch && ModConfig.pvSearchEnabled)
                drawBorder(g, layout.x - 2, dy - 2,
                        layout.x + PAGE_WIDTH + 2, dy + layout.pageHeight + 2, 0xFFFFDD00);
            else if (isHovered)
                drawBorder(g, layout.x - 2, dy - 2,
                        layout.x + PAGE_WIDTH + 2, dy + layout.pageHeight + 2, 0xFFFFAA00);
            // The header strip is drawn after the body fill and border, so it covers their top
            // edge.
            g.method_25294(layout.x - 2, dy - 2, layout.x + PAGE_WIDTH + 2, dy + HEADER_HEIGHT,
                    isActive ? 0xFF0A3A0A : 0xFF111128);
            int titleColor = isActive ? 0xFF55FF55 : isHovered ? 0xFFFFAA00 : 0xFFFFFF55;
            String pvTitleStr = "PV #" + layout.pageNumber + (isActive ? " [OPEN]" : "");
            g.method_51433(font, pvTitleStr, layout.x + 3, dy + 4, titleColor, true);
            int slotsTop = dy + HEADER_HEIGHT;
            // ---- Slots ----
            for (int i = 0; i < layout.stacks.size(); i++) {
                int sx = layout.x + (i % 9) * SLOT_SIZE;
                int sy = slotsTop + (i / 9) * SLOT_SIZE;
                // Slot hover is clipped to the grid zone in the same way as page hover.
                boolean hov = mouseX >= sx && mouseX < sx + SLOT_SIZE
                        && mouseY >= sy && mouseY < sy + SLOT_SIZE
                        && mouseY >= TOP_MARGIN && mouseY < gridBottom;
                boolean searchMatch = false;
                if (ModConfig.pvSearchEnabled && !searchText.isEmpty()) {
                    String query = searchText.toLowerCase();
                    // Checks the rendered stack's display name first and falls back to the stored
                    // name at the same index, so a slot matches if either one starts with the
                    // query.
                    class_1799 chkStack = layout.stacks.get(i);
                    if (!chkStack.method_7960())
                        searchMatch = chkStack.method_7964().getString().toLowerCase().startsWith(query);
                    if (!searchMatch && layout.slots != null && i < layout.slots.size()) {
                        PVStore.SlotData sd = layout.slots.get(i);
                        if (sd != null && sd.name != null)
                            searchMatch = sd.name.toLowerCase().startsWith(query);
                    }
                }
                int slotBg = searchMatch ? 0xA0FFDD00
                        : isActive ? (hov ? 0x80FFFFFF : 0x55606060)
                        : hov ? 0x80FFFFFF : 0x40808080;
                g.method_25294(sx, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, slotBg);
                g.method_25294(sx,     sy,     sx + SLOT_SIZE, sy + 1,             0x20FFFFFF);
                g.method_25294(sx,     sy,     sx + 1,         sy + SLOT_SIZE,     0x20FFFFFF);
                // The active page keeps only its empty slot frames, so it neither shows items nor
                // sets a tooltip.
                if (isActive) continue;
                // Draw item icon and count overlay
                class_1799 stack = layout.stacks.get(i);
                if (stack.method_7960()) continue;
                g.method_51427(stack, sx + 1, sy + 1);
                g.method_51431(font, stack, sx + 1, sy + 1);
                // Only the last hovered non-empty slot is kept; its tooltip is drawn after
                // clipping ends.
                if (hov) {
                    hovSlotPage = layout.pageNumber;
                    hovSlotIdx  = i;
                    tooltipX    = mouseX;
                    tooltipY    = mouseY;
                }
            }
        }
        g.method_44380();
        // Tooltip
        if (hovSlotPage != -1) {
            // The tooltip reads the page from PVStore again rather than from the layout, and
            // checks the index against that fresh list. Stored lore lines take precedence, and the
            // plain name is used only when there is no lore.
            List<PVStore.SlotData> pageSlots = PVStore.getPage(hovSlotPage);
            if (pageSlots != null && hovSlotIdx < pageSlots.size()) {
                PVStore.SlotData sd = pageSlots.get(hovSlotIdx);
                List<class_2561> lines = new ArrayList<>();
                if (sd.lore != null && !sd.lore.isEmpty())
                    for (String json : sd.lore) lines.add(deserializeLore(json));
                else if (sd.name != null && !sd.name.isEmpty())
                    lines.add(class_2561.method_43470(sd.name));
                if (!lines.isEmpty())
                    g.method_51434(font, lines, tooltipX, tooltipY);
            }
        }
        // Player inventory + search bar drawn on top (outside scissor)
        renderPlayerInventory(g, mouseX, mouseY, font);
        renderSearchBar(g, mouseX, mouseY);
    }
    private void renderSearchBar(class_332 g, int mouseX, int mouseY) {
        // Returns early while search is disabled, so the box is neither drawn nor clickable even
        // though it exists.
        if (searchBox == null || !ModConfig.pvSearchEnabled) return;
        int invWidth = 9 * INV_SLOT + 8;
        int invX = (this.field_22789 - invWidth) / 2;
        // The panel extends SEARCH_PANEL_PAD past the inventory width on both sides and spans
        // searchPanelTop to searchPanelBottom.
        int panelX1 = invX - SEARCH_PANEL_PAD;
        int panelX2 = invX + invWidth + SEARCH_PANEL_PAD;
        int panelY1 = searchPanelTop();
        int panelY2 = searchPanelBottom();
        g.method_25294(panelX1, panelY1, panelX2, panelY2, 0xC0111128);
        drawBorder(g, panelX1, panelY1, panelX2, panelY2, 0xFF444466);
        searchBox.method_1858(false);
        searchBox.method_25394(g, mouseX, mouseY, 0);
    }
    /**
     * Draws four 1 px strips inside the given rectangle (the right and bottom strips end at x2 and
     * y2), so the border never exceeds the area filled beneath it.
     */
    private void drawBorder(class_332 g, int x1, int y1, int x2, int y2, int color) {
        g.method_25294(x1,    y1,    x2,    y1 + 1, color);
        g.method_25294(x1,    y2 - 1, x2,   y2,    color);
        g.method_25294(x1,    y1,    x1 + 1, y2,    color);
        g.method_25294(x2 - 1, y1,   x2,    y2,    color);
    }
    /**
     * Draws the live player inventory, indices 0 to 35, with the hotbar (0 to 8) in the bottom
     * row, 4 px below the main rows.
     */
    public void renderPlayerInventory(class_332 g, int mouseX, int mouseY, class_327 font) {
        int invWidth  = 9 * INV_SLOT + 8;
        int invHeight = INV_ROWS * INV_SLOT + 8;
        int invX = (this.field_22789 - invWidth) / 2;
        int invY = playerInvY();
        g.method_25294(invX - 4, invY - 16, invX + invWidth + 4, invY + invHeight + 4, 0xC0111128);
        drawBorder(g, invX - 4, invY - 16, invX + invWidth + 4, invY + invHeight + 4, 0xFF444466);
        g.method_51433(font, "§7Inventory", invX, invY - 12, 0xFFAAAAAA, false);
        // Slot grid is inset 4px from invX
        int slotOffX = invX + 4;
        int slotOffY = invY;
        class_310 mc = class_310.method_1551();
        int hovInvSlot = -1, hovInvX = 0, hovInvY = 0;
        for (int i = 0; i < 36; i++) {
            int row, col;
            // hotbar (0-8) goes in the bottom row, main inventory above it
            if (i < 9) { row = 3; col = i; }
            else        { row = (i - 9) / 9; col = (i - 9) % 9; }
            int sx = slotOffX + col * INV_SLOT;
            int sy = slotOffY + row * INV_SLOT + (row == 3 ? 4 : 0);
            boolean hov = mouseX >= sx && mouseX < sx + INV_SLOT
                    && mouseY >= sy && mouseY < sy + INV_SLOT;
            int invSlotBg = hov ? 0x80FFFFFF : 0x40808080;
            g.method_25294(sx, sy, sx + INV_SLOT, sy + INV_SLOT, invSlotBg);
            g.method_25294(sx,     sy,     sx + INV_SLOT, sy + 1,            0x20FFFFFF);
            g.method_25294(sx,     sy,     sx + 1,        sy + INV_SLOT,    0x20FFFFFF);
            // Without a player only the empty frames are drawn.
            if (mc.field_1724 == null) continue;
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (!stack.method_7960()) {
                int ix = sx + 3, iy = sy + 3;
                g.method_51427(stack, ix, iy);
                g.method_51431(font, stack, ix, iy);
                if (hov) { hovInvSlot = i; hovInvX = mouseX; hovInvY = mouseY; }
            }
        }
        // The tooltip is built after the loop from the hovered slot's current stack, using the
        // item's full tooltip lines rather than the stored vault data.
        if (hovInvSlot != -1 && mc.field_1724 != null) {
            class_1799 stack =
                    mc.field_1724.method_31548().method_5438(hovInvSlot);
            if (!stack.method_7960()) {
                List<class_2561> tooltip = stack.method_7950(
                        class_1792.class_9635.method_59528(mc.field_1687),
                        mc.field_1724,
                        class_1836.field_41070);
                if (!tooltip.isEmpty()) {
                    g.method_51434(font, tooltip, hovInvX, hovInvY);
                }
            }
        }
    }
    /**
     * Uses a different index scheme from renderPlayerInventory: 0 to 26 are the three main rows
     * and 27 to 35 the hotbar. It returns the top-left of the 16 px icon, centred 3 px into the
     * slot; example: index 27 gives (invX + 7, invY + 73).
     */
    public int[] getPlayerSlotPos(int playerIdx) {
        int invWidth = 9 * INV_SLOT + 8;
        int invX = (this.field_22789 - invWidth) / 2;
        int invY = playerInvY();
        int slotOffX = invX + 4;
        int slotOffY = invY;
        int row, col;
        if (playerIdx >= 27) { row = 3; col = playerIdx - 27; } else { row = playerIdx / 9; col = playerIdx % 9; }
        int sx = slotOffX + col * INV_SLOT + (INV_SLOT - 16) / 2;
        int sy = slotOffY + row * INV_SLOT + (row == 3 ? 4 : 0) + (INV_SLOT - 16) / 2;
        return new int[]{sx, sy};
    }
    // ---- Helpers ----
    private class_2561 deserializeLore(String json) {
        try {
            JsonElement parsed = JsonParser.parseString(json);
            class_2561 text = class_8824.field_46597
                    .parse(JsonOps.INSTANCE, parsed)
                    .result().orElse(null);
            if (text != null) return text;
        } catch (Exception ignored) {}
        return class_2561.method_43470(json);
    }
    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                double horizontal, double vertical) {
        // maxScroll is the content height minus the visible grid height, never negative; example:
        // contentHeight 306 with a 40 px zone allows up to 266. Each wheel unit moves 20 px, and a
        // positive vertical value scrolls up.
        int maxScroll = Math.max(0, contentHeight - (vaultGridBottom() - TOP_MARGIN));
        scrollOffset  = (int) Math.max(0, Math.min(maxScroll, scrollOffset - vertical * 20));
        sharedScroll  = scrollOffset;
        return true;
    }
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button 0 is handled here; any other button, and any click that misses both the box
        // and every page, goes to the superclass.
        if (click.method_74245() == 0) {
            double mx = click.comp_4798();
            double my = click.comp_4799();

            if (searchBox != null && ModConfig.pvSearchEnabled) {
                // Hit-tests the box by hand with inclusive edges; a click elsewhere unfocuses the
                // box but keeps going so the click can still select a page.
                if (mx >= searchBox.method_46426() && mx <= searchBox.method_46426() + searchBox.method_25368()
                        && my >= searchBox.method_46427() && my <= searchBox.method_46427() + searchBox.method_25364()) {
                    searchBox.method_25365(true);
                    this.method_25395(searchBox);
                    return true;
                } else { searchBox.method_25365(false); }
            }
            for (PageLayout layout : pageLayouts) {
                int dy = layout.y - scrollOffset;
                // Uses the same grown rectangle and visible-zone test as hover, so only pages that
                // appear hovered can be clicked.
                if (mx >= layout.x - 2 && mx <= layout.x + PAGE_WIDTH + 2
                        && my >= dy - 2 && my <= dy + layout.pageHeight + 2
                        && my >= TOP_MARGIN && my < vaultGridBottom()) {
                    // The page is recorded and the overlay is asked to open before the command is
                    // sent; with no player the first two steps still run.
                    PVListener.noteCommandPage(layout.pageNumber);
                    PVOverlayState.requestPageOpen(layout.pageNumber);
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1724 != null)
                        mc.field_1724.field_3944.method_52787(new class_7472("pv " + layout.pageNumber));
                    return true;
                }
            }
        }
        return super.method_25402(click, doubled);
    }
    @Override
    public boolean method_25404(class_11908 key) {
        // While the box has focus every key is consumed, so screen shortcuts do not fire during
        // typing.
        if (searchBox != null && searchBox.method_25370()) {
            // Escape leaves the search box instead of closing the screen
            if (key.method_74228() == GLFW.GLFW_KEY_ESCAPE) { searchBox.method_25365(false); return true; }
            // All other keys are passed to PVSearchHud, which edits the box.
            PVSearchHud.handleSearchKey(searchBox, key);
            return true;
        }
        return super.method_25404(key);
    }
    @Override
    public void method_25419() {
        // Overlay state is closed only when the overlay is not active, before the normal close.
        if (!PVOverlayState.isOverlayActive()) PVOverlayState.closeOverlay();
        super.method_25419();
    }
    @Environment(EnvType.CLIENT)
    public static class PageLayout {
        public int pageNumber;
        public int x, y, pageHeight, slotRows;
        public List<PVStore.SlotData>      slots;   // raw data for tooltip / search
        public List<class_1799> stacks; // stacks for rendering
    }
    /**
     * Redraws the page titles with the same colours and text as renderOverview, culled against the
     * full screen height instead of the grid bottom, and uses the hover state from the last
     * renderOverview call.
     */
    public void renderTitles(class_332 g, int activePageNum) {
        class_327 font = class_310.method_1551().field_1772;
        for (PageLayout layout : pageLayouts) {
            int dy = layout.y - scrollOffset;
            if (dy + layout.pageHeight < TOP_MARGIN || dy > this.field_22790) continue;
            boolean isActive  = layout.pageNumber == activePageNum;
            boolean isHovered = layout.pageNumber == hoveredPageNumber && !isActive;
            int titleColor = isActive ? 0xFF55FF55 : isHovered ? 0xFFFFAA00 : 0xFFFFFF55;
            String titleStr = "PV #" + layout.pageNumber + (isActive ? " [OPEN]" : "");
            g.method_51433(font, titleStr, layout.x + 3, dy + 4, titleColor, true);
        }
    }
}
