/*
 * Shows an editable list of clue scroll tasks, where each row's position is the number printed on
 * the scrolls and each task can carry its own color. The row order comes from
 * ClueScrollIndex.normalizedOrder() and is held in one list that drawing, click handling, moving
 * and resetting all share. Layout fields are computed when the buttons are created and must be set
 * before rows are drawn or clicked. Each move or color change writes ModConfig and saves it
 * straight away. Colors are stored by task id, and the default color is stored as a missing entry.
 */
package com.galretix.features.cluescroll;

import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * In-game editor for the clue scroll tasks. Reorder rows with ↑/↓ so the
 * position matches the number on the scrolls, and click a row's color swatch
 * (right-click cycles backwards) to give it its own display color. Order and
 * colors persist to the config.
 */
@Environment(EnvType.CLIENT)
public final class ClueScrollScreen extends class_437 {

    private static final int COL_BG = 0xC0000000;
    private static final int COL_PANEL = 0xFF262626;
    private static final int COL_HEADER = 0xFF383838;
    private static final int COL_ROW = 0xFF333333;
    private static final int COL_ROW_HOVER = 0xFF3A3A3A;
    private static final int COL_TEXT = 0xFFDDDDDD;
    private static final int COL_MUTED = 0xFF999999;
    private static final int COL_ACCENT = 0xFF3296DC;
    private static final int COL_SHADOW = 0x40000000;

    /**
     * Pixel sizes; the list area is what remains of the panel after the header, hint and footer
     * heights.
     */
    private static final int PANEL_W = 380;
    private static final int HEADER_H = 28;
    private static final int HINT_H = 16;
    private static final int FOOTER_H = 30;
    private static final int ROW_H = 15;

    /** Colors cycled when clicking a row's swatch. DEFAULT_COLOR = default gold (stored as no override). */
    private static final int[] PALETTE = {
            ClueScrollIndex.DEFAULT_COLOR, // default (gold)
            0xFFFFFFFF, // white
            0xFFFF5555, // red
            0xFFFFAA00, // orange
            0xFF55FF55, // lime
            0xFF55FFFF, // aqua
            0xFF5599FF, // blue
            0xFFAA55FF, // violet
            0xFFFF55AA, // pink
            0xFFAAAAAA  // grey
    };

    private final class_437 parent;
    /**
     * Index is the position shown on the scrolls, value is the task id; swaps change it in place
     * and then copy it to the config.
     */
    private final List<Integer> order = ClueScrollIndex.normalizedOrder();

    /**
     * Derived from the screen size in method_25426; they stay zero until it runs, so drawing and
     * hit tests depend on it running first.
     */
    private int panelX, panelY, panelH, listY, listH;
    /**
     * Pixels scrolled past the top of the list, kept between 0 and the overflow height by
     * clampScroll.
     */
    private int scrollOffset = 0;

    public ClueScrollScreen(class_437 parent) {
        super(class_2561.method_43470("Clue Scroll Tasks"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37067();
        // Panel height is capped at 654 or the screen height minus a 24 px margin. For a 300 px
        // tall screen that gives 276, so listH = 276 - 28 - 16 - 30 = 202, about 13 rows.
        panelH = Math.min(654, field_22790 - 24);
        panelX = (field_22789 - PANEL_W) / 2;
        panelY = (field_22790 - panelH) / 2;
        listY = panelY + HEADER_H + HINT_H;
        listH = panelH - HEADER_H - HINT_H - FOOTER_H;

        // Both buttons sit 5 px below the top of the footer strip.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> resetAll())
                .method_46434(panelX + 10, panelY + panelH - FOOTER_H + 5, 70, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(panelX + PANEL_W - 80, panelY + panelH - FOOTER_H + 5, 70, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, COL_BG);
        g.method_25294(panelX + 3, panelY + 3, panelX + PANEL_W + 3, panelY + panelH + 3, COL_SHADOW);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_PANEL);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + HEADER_H, COL_HEADER);

        g.method_25300(field_22793, "Clue Scroll Tasks", panelX + PANEL_W / 2, panelY + 10, 0xFFFFFFFF);
        g.method_51433(field_22793,
                "\u2191\u2193 reorder (position = number on scrolls) \u00b7 click color to change",
                panelX + 10, panelY + HEADER_H + 4, COL_MUTED, false);

        renderRows(g, mouseX, mouseY);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    private void renderRows(class_332 g, int mouseX, int mouseY) {
        clampScroll();
        g.method_44379(panelX, listY, panelX + PANEL_W, listY + listH);
        for (int i = 0; i < order.size(); i++) {
            int ry = listY + i * ROW_H - scrollOffset;
            // Skips rows wholly outside the list. With scrollOffset 30, row 0 has ry = listY - 30
            // and is skipped, while row 1 ends exactly at listY and is still drawn.
            if (ry + ROW_H < listY || ry > listY + listH) continue;
            int taskId = order.get(i);
            // The bounds check on the list also stops a row that has scrolled under the header or
            // footer from lighting up.
            boolean hover = mouseX >= panelX + 6 && mouseX < panelX + PANEL_W - 6
                    && mouseY >= ry && mouseY < ry + ROW_H && mouseY >= listY && mouseY < listY + listH;
            g.method_25294(panelX + 6, ry, panelX + PANEL_W - 6, ry + ROW_H - 1, hover ? COL_ROW_HOVER : COL_ROW);

            // ↑ ↓ move buttons
            int upX = panelX + 10, dnX = panelX + 22;
            // Each arrow's hover zone spans from 2 px left of the glyph to 9 px right of it, the
            // same ranges the click handler tests (panelX + 8 to 19 and + 20 to 31).
            boolean upHov = hover && mouseX >= upX - 2 && mouseX < upX + 9;
            boolean dnHov = hover && mouseX >= dnX - 2 && mouseX < dnX + 9;
            // The first row's up arrow and the last row's down arrow are greyed out; move() also
            // ignores those moves.
            g.method_51433(field_22793, "\u2191", upX, ry + 3, i == 0 ? 0xFF555555 : (upHov ? 0xFFFFFFFF : COL_MUTED), false);
            g.method_51433(field_22793, "\u2193", dnX, ry + 3,
                    i == order.size() - 1 ? 0xFF555555 : (dnHov ? 0xFFFFFFFF : COL_MUTED), false);

            // Position number, shown in its own color
            int color = ClueScrollIndex.displayColor(taskId);
            // Numbers start at zero and are right-aligned so they end at panelX + 46, whatever
            // their width.
            String num = String.valueOf(i);
            g.method_51433(field_22793, num, panelX + 46 - field_22793.method_1727(num), ry + 3, color, true);

            // Color swatch (the color-change target)
            int swX = panelX + 54, swY = ry + 3;
            g.method_25294(swX - 1, swY - 1, swX + 10, swY + 10, 0xFF000000);
            g.method_25294(swX, swY, swX + 9, swY + 9, color);

            // Task name + original index
            g.method_51433(field_22793, ClueScrollIndex.taskLabel(taskId), panelX + 72, ry + 3, COL_TEXT, false);
            // A task shown away from its own id also shows its original index on the right.
            if (taskId != i) {
                String wasLabel = "was " + taskId;
                g.method_51433(field_22793, wasLabel, panelX + PANEL_W - 12 - field_22793.method_1727(wasLabel), ry + 3, COL_MUTED, false);
            }
        }
        g.method_44380();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        if ((click.method_74245() == 0 || click.method_74245() == 1) && mx >= panelX && mx < panelX + PANEL_W && my >= listY && my < listY + listH) {
            // Maps y to a row. For example, listY 100, scrollOffset 20 and my 140 give (40 + 20) /
            // 15 = 4, and that row's ry is 100 + 60 - 20 = 140.
            int i = (int) ((my - listY + scrollOffset) / ROW_H);
            if (i >= 0 && i < order.size()) {
                int ry = listY + i * ROW_H - scrollOffset;
                // Leaves out the bottom pixel, which is the gap left because rows are drawn one
                // pixel short of ROW_H.
                if (my >= ry && my < ry + ROW_H - 1) {
                    // Only button 0 moves rows; the swatch check below also accepts button 1 and
                    // steps the palette backwards for it.
                    if (click.method_74245() == 0 && mx >= panelX + 8 && mx < panelX + 19) {
                        move(i, -1);
                        return true;
                    }
                    if (click.method_74245() == 0 && mx >= panelX + 20 && mx < panelX + 31) {
                        move(i, 1);
                        return true;
                    }
                    // The click zone, from 50 to 68, is wider than the drawn swatch, which runs
                    // from 53 to 64 with its border.
                    if (mx >= panelX + 50 && mx < panelX + 68) {
                        cycleColor(order.get(i), click.method_74245() == 1 ? -1 : 1);
                        return true;
                    }
                }
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (mouseX >= panelX && mouseX < panelX + PANEL_W && mouseY >= listY && mouseY < listY + listH) {
            // One scroll step of 1.0 moves the list by two rows (30 px); positive values scroll
            // toward the top.
            scrollOffset -= (int) (vertical * ROW_H * 2);
            clampScroll();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    private void clampScroll() {
        // With 40 tasks and listH 202 this gives 600 - 202 = 398; a list that fits gives 0.
        int maxScroll = Math.max(0, order.size() * ROW_H - listH);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    private void move(int index, int dir) {
        int to = index + dir;
        if (to < 0 || to >= order.size()) return;
        Collections.swap(order, index, to);
        saveOrder();
    }

    private void cycleColor(int taskId, int dir) {
        int current = ClueScrollIndex.displayColor(taskId);
        // A stored color that is not in PALETTE counts as index 0, so cycling restarts from the
        // default.
        int idx = 0;
        for (int i = 0; i < PALETTE.length; i++) {
            if (PALETTE[i] == current) {
                idx = i;
                break;
            }
        }
        // The double modulo keeps backward steps in range: idx 0 with dir -1 gives (-1 % 10 + 10)
        // % 10 = 9, which is grey.
        int next = PALETTE[((idx + dir) % PALETTE.length + PALETTE.length) % PALETTE.length];
        // The default color is saved by removing the task's key, not by storing its value.
        if (next == ClueScrollIndex.DEFAULT_COLOR) {
            ModConfig.clueScrollColors.remove(String.valueOf(taskId));
        } else {
            ModConfig.clueScrollColors.put(String.valueOf(taskId), next);
        }
        ModConfig.save();
    }

    private void saveOrder() {
        // Stores a copy, so later swaps do not touch the config list until saveOrder runs again.
        ModConfig.clueScrollOrder = new ArrayList<>(order);
        ModConfig.save();
    }

    private void resetAll() {
        // Rebuilds the identity order 0 to TASK_COUNT - 1 on screen, while the config stores an
        // empty order and clears all colors.
        order.clear();
        for (int i = 0; i < ClueScrollIndex.TASK_COUNT; i++) {
            order.add(i);
        }
        ModConfig.clueScrollOrder = new ArrayList<>();
        ModConfig.clueScrollColors = new HashMap<>();
        ModConfig.save();
        scrollOffset = 0;
    }

    @Override
    public void method_25419() {
        // Both the Done button and this override pass the stored parent to method_1507.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
