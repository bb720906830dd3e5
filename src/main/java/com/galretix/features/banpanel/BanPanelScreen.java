package com.galretix.features.banpanel;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Full ban-list browser.
 *
 * Renders the live ban feed from {@link BanPanelClient#getSnapshot()} inside a
 * themed panel (drop shadow, accent header, full-screen darker overlay) with scrolling.
 *
 * Each row is a card showing:
 *   - Punishment type label on the left (colored by severity)
 *   - Player username next to it
 *   - Duration tag on the right
 *   - Reason (truncated to row width)
 *   - Issuer name in rank color, followed by the rank
 *   - Right-aligned relative time
 */
@Environment(EnvType.CLIENT)
public class BanPanelScreen extends class_437 {

    // ── Palette ──
    private static final int COL_BG         = 0xC0000000;
    private static final int COL_PANEL_BG   = 0xFF262626;
    private static final int COL_PANEL_HDR  = 0xFF383838;
    private static final int COL_ACCENT     = 0xFF3296DC;
    private static final int COL_ACCENT_TXT = 0xFFFFC000;
    private static final int COL_ROW_BG     = 0xFF2E2E2E;
    private static final int COL_ROW_HOV    = 0xFF3A3A3A;
    private static final int COL_ROW_BORDER = 0xFF1A1A1A;
    private static final int COL_TEXT       = 0xFFDDDDDD;
    private static final int COL_TEXT_DIM   = 0xFF999999;
    private static final int COL_SHADOW     = 0x40000000;

    private static final int PANEL_W     = 420;
    private static final int HDR_H       = 30;
    private static final int FOOTER_H    = 32;
    private static final int ROW_H       = 42;
    private static final int ROW_GAP     = 3;
    private static final int CONTENT_PAD = 10;

    private int panelX, panelY;
    private int panelH;
    private int scrollY = 0;
    private int maxScroll = 0;

    /** Snapshot of the latest ban list — refreshed every tick. */
    private List<BanEntry> entries = List.of();

    /** Tiny status line at the bottom (used after a Refresh click). */
    private String refreshStatus = "";
    private long refreshStatusUntilMs = 0;

    public BanPanelScreen() {
        super(class_2561.method_43470("Ban Panel"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_37067();
        this.entries = BanPanelClient.getSnapshot();

        // Fill most of the screen so we can show many rows.
        int maxPanelH = this.field_22790 - 40;
        // panelH is at most 400 and otherwise 40 less than field_22790, so the panel is centred
        // with at least 20 px spare above and below.
        this.panelH = Math.min(maxPanelH, 400);
        this.panelX = (this.field_22789 - PANEL_W) / 2;
        this.panelY = (this.field_22790 - panelH) / 2;

        // Compute scroll bound once we know list length.
        recomputeMaxScroll();

        // Footer buttons — Refresh (left), Close (right)
        final int btnY = panelY + panelH - FOOTER_H + 6;
        // Refresh only asks for new data. Results show up through the snapshot check in
        // method_25393, and the status text lasts 3 s.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Refresh"), b -> {
            BanPanelClient.requestRefresh();
            this.refreshStatus = "Refresh requested...";
            this.refreshStatusUntilMs = System.currentTimeMillis() + 3_000L;
        }).method_46434(panelX + 16, btnY, 88, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> this.method_25419())
            .method_46434(panelX + PANEL_W - 104, btnY, 88, 20).method_46431());
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Pick up fresh polling results without manually wiring callbacks.
        List<BanEntry> latest = BanPanelClient.getSnapshot();
        // This compares by reference, so only a different list object from getSnapshot triggers a
        // rescan and scroll re-clamp.
        if (latest != entries) {
            entries = latest;
            recomputeMaxScroll();
        }
    }

    private void recomputeMaxScroll() {
        int rows = entries == null ? 0 : entries.size();
        // An empty list also resets the scroll position to the top.
        if (rows == 0) { this.maxScroll = 0; this.scrollY = 0; return; }
        // Gaps sit only between rows, hence rows - 1. For example, 5 rows give 5*42 + 4*3 = 222
        // px.
        int contentHeight = rows * ROW_H + (rows - 1) * ROW_GAP;
        // These bounds must match listTop/listBottom in method_25394, or the scroll limit and the
        // drawn list disagree.
        int listTop = panelY + HDR_H + 20;
        int listBottom = panelY + panelH - FOOTER_H - 4;
        int visibleHeight = Math.max(0, listBottom - listTop);
        // With panelH 400 the visible span is 400 - 30 - 20 - 32 - 4 = 314 px. Ten rows (447 px)
        // then give maxScroll 133.
        this.maxScroll = Math.max(0, contentHeight - visibleHeight);
        // Clamp so scrollY stays valid when the list shrinks.
        if (this.scrollY > this.maxScroll) this.scrollY = this.maxScroll;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Full-screen dim
        g.method_25294(0, 0, this.field_22789, this.field_22790, COL_BG);

        // Drop shadow + panel chrome
        g.method_25294(panelX + 4, panelY + 4, panelX + PANEL_W + 4, panelY + panelH + 4, COL_SHADOW);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_PANEL_BG);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + HDR_H, COL_PANEL_HDR);
        g.method_25294(panelX, panelY, panelX + 2, panelY + panelH, COL_ACCENT);

        // Title
        String title = "Ban Panel";
        int titleW = this.field_22793.method_1727(title);
        g.method_51433(this.field_22793, title, panelX + (PANEL_W - titleW) / 2,
            panelY + 11, COL_ACCENT_TXT, false);

        // Sub-heading with entry count
        int count = entries == null ? 0 : entries.size();
        String sub = count + " recent entries from cosmicprisons.com/api/bans";
        int subW = this.field_22793.method_1727(sub);
        g.method_51433(this.field_22793, sub,
            panelX + (PANEL_W - subW) / 2, panelY + HDR_H + 6, COL_TEXT_DIM, false);

        // ── Scrollable list ──────────────────────────────────────────────
        int listLeft = panelX + CONTENT_PAD;
        int listTop = panelY + HDR_H + 20;
        int listBottom = panelY + panelH - FOOTER_H - 4;
        int listWidth = PANEL_W - CONTENT_PAD * 2;

        if (entries == null || entries.isEmpty()) {
            String[] empty = new String[]{
                "No entries yet.",
                "1. Enable Ban Panel toggle in /pickle -> Ping.",
                "2. Wait ~30s for the first API poll.",
                "3. Click 'Test Pop Up' to preview the slide animation."
            };
            // The empty-state text is drawn outside the scissor, starting 24 px below listTop and
            // spaced 14 px per line.
            int y = listTop + 24;
            for (String line : empty) {
                int w = this.field_22793.method_1727(line);
                g.method_51433(this.field_22793, line, panelX + (PANEL_W - w) / 2, y, COL_TEXT_DIM, false);
                y += 14;
            }
        } else {
            // Scissor to clip rows above the header / below the footer.
            g.method_44379(listLeft, listTop, listLeft + listWidth, listBottom);
            // Scrolling moves the first row above listTop. The scissor hides the part that sticks
            // out.
            int y = listTop - scrollY;
            for (BanEntry be : entries) {
                // Rows are laid out top to bottom, so once one starts below listBottom the rest
                // can be skipped.
                if (y > listBottom) break;
                // Rows only partly above listTop are still drawn and clipped. Rows wholly above
                // are skipped.
                if (y + ROW_H >= listTop) {
                    drawRow(g, listLeft, y, listWidth, be, mouseX, mouseY);
                }
                y += ROW_H + ROW_GAP;
            }
            // Close the clip region before the footer status and the superclass drawing, or they
            // would be cut off.
            g.method_44380();
        }

        // Footer status line (refresh message)
        if (refreshStatus != null && !refreshStatus.isEmpty() && System.currentTimeMillis() < refreshStatusUntilMs) {
            int w = this.field_22793.method_1727(refreshStatus);
            g.method_51433(this.field_22793, refreshStatus,
                panelX + (PANEL_W - w) / 2, panelY + panelH - FOOTER_H - 12, COL_TEXT_DIM, false);
        }

        // Called after the panel fills so whatever the superclass draws lands on top of them.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    private void drawRow(class_332 g, int x, int y, int w, BanEntry be, int mouseX, int mouseY) {
        int accent = BanPanelToast.colorForType(be.type);
        boolean hovered = (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + ROW_H);

        // Card body
        g.method_25294(x, y, x + w, y + ROW_H, hovered ? COL_ROW_HOV : COL_ROW_BG);
        // Bottom 1px divider in panel-darker so cards feel separable
        g.method_25294(x, y + ROW_H - 1, x + w, y + ROW_H, COL_ROW_BORDER);
        // Severity rail (left edge)
        g.method_25294(x, y, x + 3, y + ROW_H, accent);

        // Type label, accent color
        int textX = x + 10;
        String type = (be.type == null ? "?" : be.type).toUpperCase();
        g.method_51433(this.field_22793, type, textX, y + 5, accent, false);

        // Username on same line
        int typeW = this.field_22793.method_1727(type);
        String user = "  " + (be.username == null ? "?" : be.username);
        g.method_51433(this.field_22793, user, textX + typeW, y + 5, COL_TEXT, false);

        // Duration tag right-aligned on first row
        String right = be.duration != null ? be.duration : "perm";
        // Both suffixes can stack, as in "30d (expired) (revoked)".
        if (be.expired) right = right + " (expired)";
        if (be.revoked) right = right + " (revoked)";
        int rightW = this.field_22793.method_1727(right);
        g.method_51433(this.field_22793, right, x + w - rightW - 10, y + 5, COL_TEXT_DIM, false);

        // Reason (second line, dim, truncated)
        String reason = (be.reason == null ? "" : be.reason);
        int maxReasonW = w - 20;
        if (this.field_22793.method_1727(reason) > maxReasonW) {
            // The width of "..." is reserved first, so the truncated text plus ellipsis stays
            // within maxReasonW (380 px for a 400 px list).
            reason = this.field_22793.method_27523(reason, maxReasonW - this.field_22793.method_1727("...")) + "...";
        }
        g.method_51433(this.field_22793, reason, textX, y + 17, COL_TEXT_DIM, false);

        // Issuer line: "By <RankColor>Name (Rank)"
        String by = "By ";
        g.method_51433(this.field_22793, by, textX, y + 29, COL_TEXT, false);
        int byW = this.field_22793.method_1727(by);
        String staff = be.issuerName();
        g.method_51433(this.field_22793, staff, textX + byW, y + 29, be.issuerRankColor(), false);
        int staffW = this.field_22793.method_1727(staff);
        g.method_51433(this.field_22793, " (" + be.issuerRank() + ")",
            textX + byW + staffW, y + 29, COL_TEXT, false);

        // Relative time floats right under duration
        String when = be.relativeTime();
        if (!when.isEmpty()) {
            int whenW = this.field_22793.method_1727(when);
            g.method_51433(this.field_22793, when,
                x + w - whenW - 10, y + 29, COL_TEXT_DIM, false);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each unit of verticalAmount moves 20 px, and a positive amount scrolls up. For example,
        // -1.0 adds 20 to scrollY. The result is clamped to [0, maxScroll].
        this.scrollY -= (int) (verticalAmount * 20);
        if (this.scrollY < 0) this.scrollY = 0;
        if (this.scrollY > this.maxScroll) this.scrollY = this.maxScroll;
        return true;
    }

    @Override public boolean method_25421() { return false; }
}
