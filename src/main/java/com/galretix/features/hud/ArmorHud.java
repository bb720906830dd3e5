package com.galretix.features.hud;

import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;

/**
 * Renders the armor durability status as a list of {@code <cond>% - <name> <level>}
 * lines, with a bold, underlined "Armor Status" header above them.
 *
 * <p><b>Colours.</b> Percentage is bright green at 100% → yellow at 50% →
 * red at 0%. Name is bold aqua (#55FFFF). Level is bold green (#55FF55).
 * Only the pieces actually present get a line — if the player only has a
 * sword, the sword line is all there is.</p>
 *
 * <p><b>Item icon.</b> Each slot also gets the item icon rendered on the
 * right of the line.</p>
 *
 * <p><b>Position / alignment / scale.</b> Standard {@link BaseHud}: default
 * position {@code 10, 340}. Alignment (LEFT/CENTER/RIGHT) is applied per-line
 * so the name and the item icon live on the same row aligned together.</p>
 *
 * <p><b>Row order.</b> Helmet → Chestplate → Leggings → Boots → held item
 * (mainhand). Empty slots are skipped entirely. Held item is only shown if
 * it's actually a damageable item.</p>
 */
@Environment(EnvType.CLIENT)
public class ArmorHud extends BaseHud {

    public ArmorHud() {
        // Id "armor", on by default, drawn at 10, 340 with scale 1.0 until these fields are
        // changed.
        super("armor", true, 10, 340, 1.0f);
    }

    // =====================================================================
    // Per-line data
    // =====================================================================

    @Environment(EnvType.CLIENT)
    private record ArmorLine(class_1799 stack, class_2561 text, int durabilityPct) {}

    // =====================================================================
    // Build visible lines
    // =====================================================================

    private List<ArmorLine> buildLines(class_310 mc) {
        List<ArmorLine> lines = new ArrayList<>();
        // With no player there are no rows, so getWidth and getHeight return their empty values.
        if (mc.field_1724 == null) return lines;

        // Vanilla armor slot order
        addLine(lines, mc.field_1724.method_6118(class_1304.field_6169));
        addLine(lines, mc.field_1724.method_6118(class_1304.field_6174));
        addLine(lines, mc.field_1724.method_6118(class_1304.field_6172));
        addLine(lines, mc.field_1724.method_6118(class_1304.field_6166));

        // Held item — only shown if damageable
        addLine(lines, mc.field_1724.method_6047());
        return lines;
    }

    /**
     * Adds at most one row. Stacks rejected by the first two checks, or with a max of zero or
     * less, are skipped; the max check keeps the percentage from dividing by zero.
     */
    private void addLine(List<ArmorLine> lines, class_1799 stack) {
        if (stack.method_7960()) return;
        if (!stack.method_7963()) return;
        int max = stack.method_7936();
        if (max <= 0) return;
        // Damage beyond the max clamps to 0 remaining instead of going negative.
        int remaining = Math.max(0, max - stack.method_7919());
        // Rounded and clamped to 0..100. For example, max 250 with damage 100 leaves 150, and 150
        // * 100 / 250 = 60%.
        int pct = Math.max(0, Math.min(100, Math.round(remaining * 100.0f / max)));

        String full = stack.method_7964().getString();
        // Caps names at 32 characters: the first 30 plus "..". This runs before the split, so a
        // cut-off trailing number is lost.
        if (full.length() > 32) full = full.substring(0, 30) + "..";
        // Split name and trailing number: "Iron Leggings 106" → ("Iron Leggings", "106")
        String namePart = full;
        String levelPart = "";
        int lastSpace = full.lastIndexOf(' ');
        // Needs a space that is neither the first nor the last character; otherwise the whole name
        // stays as namePart.
        if (lastSpace > 0 && lastSpace < full.length() - 1) {
            String tail = full.substring(lastSpace + 1);
            // Only an all-digit last word counts as a level, so "Iron Leggings" stays whole.
            if (tail.matches("\\d+")) {
                namePart = full.substring(0, lastSpace);
                levelPart = tail;
            }
        }

        // Read on every build, so toggling the option shows on the next frame.
        boolean hideName = ModConfig.hideArmorName;

        // Drops the alpha byte so the style gets plain RGB, like NAME_COLOR and LEVEL_COLOR.
        int durRgb = durabilityColor(pct) & 0xFFFFFF;
        class_5250 text;
        if (hideName) {
            // "<pct>%" colour-shifted by durability; no name, no level — only the icon shows the piece.
            text = class_2561.method_43470(pct + "%")
                .method_27696(class_2583.field_24360.method_10982(true).method_36139(durRgb));
        } else {
            text = class_2561.method_43470(pct + "% - ")
                .method_27696(class_2583.field_24360.method_10982(true).method_36139(durRgb));
            text.method_10852(class_2561.method_43470(namePart)
                .method_27696(class_2583.field_24360.method_10982(true).method_36139(NAME_COLOR)));
            if (!levelPart.isEmpty()) {
                text.method_10852(class_2561.method_43470(" " + levelPart)
                    .method_27696(class_2583.field_24360.method_10982(true).method_36139(LEVEL_COLOR)));
            }
        }

        lines.add(new ArmorLine(stack, text, pct));
    }

    /**
     * 0..50 blends red to yellow and above 50 blends yellow to green. For example, 25 gives t =
     * 0.5 and 0xFFFFAA55.
     */
    private static int durabilityColor(int pct) {
        int red     = 0xFF_FF55_55;
        int yellow  = 0xFF_FFFF_55;
        int green   = 0xFF_55FF_55;
        if (pct <= 50) {
            // idx is 1 only at exactly 50, where t = 1.0 gives the same yellow as 50 / 50.
            int idx = pct / 50; // 0 or 1
            return lerpColor(red, yellow, idx == 0 ? pct / 50.0f : 1.0f);
        } else {
            // For example, 75 gives t = 0.5: red 0xFF halfway to 0x55 is 0xAA, giving 0xFFAAFF55.
            float t = (pct - 50) / 50.0f;
            return lerpColor(yellow, green, t);
        }
    }

    /**
     * Per-channel blend with t clamped to 0..1. The casts truncate, the input alpha is ignored and
     * the result is always opaque.
     */
    private static int lerpColor(int from, int to, float t) {
        t = Math.max(0, Math.min(1, t));
        int fromR = (from >> 16) & 0xFF;
        int fromG = (from >> 8) & 0xFF;
        int fromB = (from) & 0xFF;
        int toR = (to >> 16) & 0xFF;
        int toG = (to >> 8) & 0xFF;
        int toB = (to) & 0xFF;
        int outR = (int) (fromR + (toR - fromR) * t);
        int outG = (int) (fromG + (toG - fromG) * t);
        int outB = (int) (fromB + (toB - fromB) * t);
        return 0xFF_000000 | (outR << 16) | (outG << 8) | outB;
    }

    // =====================================================================
    // Layout constants
    // =====================================================================

    private static final int HEADER_COLOR = 0xFF_FF55FF;
    private static final int NAME_COLOR   = 0x55FFFF;
    private static final int LEVEL_COLOR  = 0x55FF55;
    private static final int ICON_SIZE    = 16;
    private static final int ICON_GAP     = 4;   // between text and icon
    private static final int ROW_HEIGHT   = 16;  // icon is 16px tall
    private static final int ROW_GAP      = 2;
    private static final int HEADER_GAP   = 4;   // between header and first row

    private static final class_2561 HEADER_TEXT = class_2561.method_43470("Armor Status")
        .method_27696(class_2583.field_24360.method_10982(true).method_30938(true).method_36139(0xFF55FF));

    // =====================================================================
    // BaseHud
    // =====================================================================

    @Override
    public void render(class_332 g, class_310 mc) {
        // Without a player nothing is drawn, not even the editor placeholder.
        if (mc.field_1724 == null) return;

        List<ArmorLine> lines = buildLines(mc);
        if (lines.isEmpty()) {
            if (isEditorOpen()) drawEditorPlaceholder(g, mc, "Armor HUD (empty)");
            return;
        }

        // contentW = max(header, widest row); the header offset is computed after it.
        int headerW = mc.field_1772.method_27525(HEADER_TEXT);
        int maxRowW = 0;
        // Widths are measured once and reused for both alignment and icon placement.
        int[] rowWidths = new int[lines.size()];
        int[] rowTextWidths = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            int textW = mc.field_1772.method_27525(lines.get(i).text);
            rowTextWidths[i] = textW;
            // Row width includes the gap and icon, so alignment moves the text and icon together.
            int rowW = textW + ICON_GAP + ICON_SIZE;
            rowWidths[i] = rowW;
            if (rowW > maxRowW) maxRowW = rowW;
        }
        int contentW = Math.max(headerW, maxRowW);

        // Header at top, same alignment rule as every other row.
        int headerX = x + alignOffset(contentW, headerW);
        g.method_51439(mc.field_1772, HEADER_TEXT, headerX, y, 0xFF_FF_FFFF, true);

        // drawY is an offset from y. With a 9px font the first row starts at y + 13.
        int drawY = mc.field_1772.field_2000 + HEADER_GAP;
        for (int i = 0; i < lines.size(); i++) {
            ArmorLine line = lines.get(i);
            // Align each row independently.
            int rowOff = alignOffset(contentW, rowWidths[i]);
            int rowStartX = x + rowOff;
            int rowY = y + drawY;

            // Text, vertically centred within the row.
            int textY = rowY + (ROW_HEIGHT - mc.field_1772.field_2000) / 2;
            // With a 9px font, (16 - 9) / 2 puts the text 3px below the row top.
            g.method_51439(mc.field_1772, line.text, rowStartX, textY, 0xFF_FF_FFFF, true);

            // Icon — always trails the text + gap
            int iconX = rowStartX + rowTextWidths[i] + ICON_GAP;
            int iconY = y + drawY;
            g.method_51427(line.stack, iconX, iconY);

            drawY += ROW_HEIGHT + ROW_GAP;
        }
    }

    @Override
    public int getWidth(class_310 mc) {
        if (mc.field_1772 == null) return 160;
        List<ArmorLine> lines = buildLines(mc);
        if (lines.isEmpty()) return isEditorOpen() ? mc.field_1772.method_1727("Armor HUD (empty)") : 0;
        // Must measure the same way as render; the header counts even when it is wider than every
        // row.
        int maxW = mc.field_1772.method_27525(HEADER_TEXT);
        for (ArmorLine line : lines) {
            int w = mc.field_1772.method_27525(line.text) + ICON_GAP + ICON_SIZE;
            if (w > maxW) maxW = w;
        }
        // render's content width does not include these 4px.
        return maxW + 4; // small edge buffer for hover + shadow
    }

    @Override
    public int getHeight(class_310 mc) {
        List<ArmorLine> lines = buildLines(mc);
        if (lines.isEmpty()) return isEditorOpen() ? 11 : 0;
        int headerH = mc.field_1772 != null ? mc.field_1772.field_2000 : 9;
        // For example, three rows with a 9px font give 9 + 4 + 3 * 18 = 67; the last row's gap is
        // counted too.
        return headerH + HEADER_GAP + lines.size() * (ROW_HEIGHT + ROW_GAP);
    }

    @Override
    public String getDisplayName() { return "Armor HUD"; }
}
