/*
 * Edits the chat notification rules held in ModConfig.chatNotifications, working on copies shown
 * in a scrolling, sectioned list inside a fixed 484 by 432 panel. On each frame, renderList
 * rebuilds a flat display from the rules and from the static set of folded sections, and records
 * hit boxes. The click handler reads those boxes to toggle sections, enable built-in rules, cycle
 * duration and sound, remove custom rules or begin editing them. Two text boxes feed addFromInput,
 * which either appends a custom rule or updates the one named by editingIndex. Every change ends
 * in save, which writes the valid rules back and persists the config.
 */
package com.galretix.features.notify;

import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Holds a working copy of the rules, the hit boxes from the last frame and the edit state. The
 * list body is 292 px tall (432 − 96 − 44), room for about eleven 26 px rows.
 */
@Environment(EnvType.CLIENT)
public final class ChatNotifyScreen extends class_437 {

    // ===== Palette =====
    private static final int COL_BG          = 0xC0000000;
    /**
     * Colours are ARGB ints whose top byte is alpha, so COL_BG and COL_SHADOW are translucent
     * overlays while the 0xFF entries are opaque.
     */
    private static final int COL_PANEL       = 0xFF222224;
    private static final int COL_HEADER      = 0xFF313135;
    private static final int COL_ROW         = 0xFF2C2C2F;
    private static final int COL_ROW_ALT     = 0xFF2A2A2D;
    private static final int COL_ROW_HOVER   = 0xFF3A3A40;
    private static final int COL_TEXT        = 0xFFE2E2E2;
    private static final int COL_TRIGGER     = 0xFFBFC4C9;
    private static final int COL_MUTED       = 0xFF8A8A90;
    private static final int COL_ARROW       = 0xFF6E6E73;
    private static final int COL_ACCENT      = 0xFF4AA3E0;
    private static final int COL_CTRL        = 0xFF3A3A3F;
    private static final int COL_CTRL_BORDER = 0xFF55555C;
    private static final int COL_SHADOW      = 0x50000000;
    private static final int COL_DIVIDER     = 0xFF3C3C41;

    // ===== Geometry — one frame, list fills the body =====
    private static final int PANEL_W = 484;
    private static final int PANEL_H = 432;
    private static final int HEADER_H = 30;
    private static final int ROW_H = 26;

    // List body absolute positions, reused by render + hit-test.
    private static final int LIST_TOP           = 96;
    /**
     * With LIST_TOP this fixes the list body at panelY + 96 to panelY + 388. Drawing, clicking and
     * wheel scrolling all derive it the same way, so changing either value moves all three
     * together.
     */
    private static final int LIST_BOTTOM_MARGIN = 44;   // footer clearance
    /**
     * These widths and CTRL_GAP set the right-hand columns laid out in renderList; the section
     * toggle spans their sum plus two gaps, 120 px.
     */
    private static final int W_REMOVE   = 18;
    private static final int W_SOUND    = 58;
    private static final int W_DUR      = 32;
    private static final int CTRL_H     = 18;
    private static final int CTRL_GAP   = 6;

    /**
     * Display order of the list. The empty string is the custom section, which also receives any
     * rule whose profile is not one of the three named ones; the collapsed set below leaves it
     * out, so custom rules start expanded.
     */
    private static final String[] SECTIONS =
            { ChatNotifyDefaults.PROFILE_CONTRABAND,
              ChatNotifyDefaults.PROFILE_HOLY_GRAIL,
              ChatNotifyDefaults.PROFILE_TRANSMUTATION,
              "" };

    // Sections start collapsed and persist across open/close.
    private static final Set<String> collapsed = new HashSet<>(List.of(
            ChatNotifyDefaults.PROFILE_CONTRABAND,
            ChatNotifyDefaults.PROFILE_HOLY_GRAIL,
            ChatNotifyDefaults.PROFILE_TRANSMUTATION));

    /**
     * Screen shown again when this one closes.
     */
    private final class_437 parent;
    /**
     * Working list edited in place; hit boxes and editingIndex hold indexes into it.
     */
    private final List<ChatNotifyRule> rules = new ArrayList<>();

    /**
     * Cleared and refilled by every renderList call and read by the click handler, so a click acts
     * on the layout of the last drawn frame; rows scrolled fully out of view get no entries.
     */
    private final List<RowHit> durHits   = new ArrayList<>();
    private final List<RowHit> soundHits = new ArrayList<>();
    private final List<RowHit> removeHits = new ArrayList<>(); // x (custom rules)
    private final List<RowHit> textHits  = new ArrayList<>();   // click text to edit
    private final List<RowHit> enableHits = new ArrayList<>();  // ✔/✖ (built-in rules)
    private final List<SecHit> headerHits = new ArrayList<>();
    private final List<SecHit> headerToggleHits = new ArrayList<>();

    private class_342 triggerBox;
    private class_342 messageBox;
    private class_4185 addButton;

    /**
     * Index in rules of the custom rule loaded into the text boxes, or -1 when the boxes add a new
     * rule.
     */
    private int editingIndex = -1;

    private int panelX, panelY;
    /**
     * Kept between 0 and the display height minus the list height by clampScroll and the wheel
     * handler.
     */
    private int scrollOffset; // px

    /**
     * Each non-null configured rule is copied, so ModConfig's own objects are untouched until save
     * replaces the config list with this screen's objects.
     */
    public ChatNotifyScreen(class_437 parent) {
        super(class_2561.method_43470("Edit Notifications"));
        this.parent = parent;
        if (ModConfig.chatNotifications != null) {
            for (ChatNotifyRule r : ModConfig.chatNotifications) {
                if (r != null) rules.add(copy(r));
            }
        }
    }

    /**
     * Centres the panel in the screen size and places the two 156 px text boxes side by side at
     * panelY + 56, with the 64 px button right-aligned on that line and Done near the bottom. The
     * button reads Save when a rule is already being edited, so rebuilding the widgets keeps the
     * right label.
     */
    @Override
    protected void method_25426() {
        this.method_37067();
        this.panelX = (this.field_22789 - PANEL_W) / 2;
        this.panelY = (this.field_22790 - PANEL_H) / 2;

        int contentX = panelX + 14;
        int formW = 156;
        int gap = 8;
        int fieldH = 20;
        int inputY = panelY + HEADER_H + 26;

        triggerBox = new class_342(this.field_22793, contentX, inputY, formW, fieldH,
                class_2561.method_43470("Trigger"));
        // Each box accepts at most 256 characters.
        triggerBox.method_1880(256);
        triggerBox.method_47404(class_2561.method_43470("Chat contains…"));
        this.method_37063(triggerBox);

        messageBox = new class_342(this.field_22793, contentX + formW + gap, inputY, formW, fieldH,
                class_2561.method_43470("Popup"));
        messageBox.method_1880(256);
        messageBox.method_47404(class_2561.method_43470("Popup text — &c &l ok"));
        this.method_37063(messageBox);

        int addW = 64;
        addButton = class_4185.method_46430(
                class_2561.method_43470(editingIndex >= 0 ? "Save" : "Add"), b -> addFromInput()
        ).method_46434(panelX + PANEL_W - 14 - addW, inputY, addW, fieldH).method_46431();
        this.method_37063(addButton);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> this.method_25419())
                .method_46434(panelX + PANEL_W - 14 - addW, panelY + PANEL_H - HEADER_H, addW, 20).method_46431());

        this.method_48265(triggerBox);
    }

    // ===== Render =====

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Draw order is backdrop, offset shadow, panel and header, then widgets through the
        // superclass, then the list last so it paints over them.
        g.method_25294(0, 0, this.field_22789, this.field_22790, COL_BG);

        // Soft shadow under the panel.
        g.method_25294(panelX + 4, panelY + 4, panelX + PANEL_W + 4, panelY + PANEL_H + 4, COL_SHADOW);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, COL_PANEL);

        // Header strip with the window title.
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + HEADER_H, COL_HEADER);
        g.method_25294(panelX, panelY + HEADER_H, panelX + PANEL_W, panelY + HEADER_H + 1, COL_DIVIDER);
        g.method_25300(this.field_22793, "Edit Notifications",
                panelX + PANEL_W / 2, panelY + 11, 0xFFFFFFFF);

        int contentX = panelX + 14;
        String count = rules.size() + (rules.size() == 1 ? " rule" : " rules");
        // The badge sits 14 px from the panel's right edge, and its left edge also bounds the help
        // text.
        int countX = panelX + PANEL_W - 14 - this.field_22793.method_1727(count);
        // Right side: rule count badge.
        g.method_51433(this.field_22793, count, countX, panelY + HEADER_H + 9, COL_ACCENT, false);
        // Left side: hint text, truncated to fit left of badge.
        String help = editingIndex >= 0
                ? "Editing rule — change the text and click Save."
                : "Trigger match → popup. &-codes for color. Click custom text to edit.";
        // Help text gets the gap from contentX to 8 px before the badge; a badge 40 px wide leaves
        // 484 − 28 − 40 − 8 = 408 px.
        g.method_51433(this.field_22793,
                truncateToWidth(help, countX - 8 - contentX),
                contentX, panelY + HEADER_H + 9,
                editingIndex >= 0 ? COL_ACCENT : COL_MUTED, false);

        super.method_25394(g, mouseX, mouseY, delta);

        renderList(g, mouseX, mouseY);
    }

    /**
     * A null rule, a null profile and any unrecognised profile all map to "", so every rule lands
     * in exactly one entry of SECTIONS.
     */
    private static String sectionOf(ChatNotifyRule r) {
        String p = r == null || r.profile == null ? "" : r.profile;
        return ChatNotifyDefaults.PROFILE_CONTRABAND.equals(p)
                || ChatNotifyDefaults.PROFILE_HOLY_GRAIL.equals(p)
                || ChatNotifyDefaults.PROFILE_TRANSMUTATION.equals(p) ? p : "";
    }

    /**
     * One display line: a section header, a rule pointing into rules by ruleIndex, or the
     * empty-custom hint. ruleIndex is -1 for headers and hints.
     */
    @Environment(EnvType.CLIENT)
    private record DRow(int kind, String section, int ruleIndex) {}
    private static final int KIND_HEADER = 0, KIND_RULE = 1, KIND_HINT = 2;

    /**
     * Every header is always present; rule rows follow only for expanded sections, in rules order.
     * Three folded profiles and two custom rules give 4 headers + 2 rules = 6 rows, 156 px, which
     * fits the 292 px body with no scrolling.
     */
    private List<DRow> buildDisplay() {
        List<DRow> out = new ArrayList<>();
        for (String sec : SECTIONS) {
            out.add(new DRow(KIND_HEADER, sec, -1));
            if (!collapsed.contains(sec)) {
                int n = 0;
                for (int i = 0; i < rules.size(); i++) {
                    if (sectionOf(rules.get(i)).equals(sec)) {
                        out.add(new DRow(KIND_RULE, sec, i));
                        n++;
                    }
                }
                // The hint row appears only for an expanded custom section holding no rules.
                if (sec.isEmpty() && n == 0) out.add(new DRow(KIND_HINT, sec, -1));
            }
        }
        return out;
    }

    private int countInSection(String sec) {
        int n = 0;
        for (ChatNotifyRule r : rules) if (sectionOf(r).equals(sec)) n++;
        return n;
    }

    /**
     * Drives the header toggle label and tells toggleSection which way to switch.
     */
    private int countEnabledInSection(String sec) {
        int n = 0;
        for (ChatNotifyRule r : rules) if (sectionOf(r).equals(sec) && r.enabled) n++;
        return n;
    }

    private void renderList(class_332 g, int mouseX, int mouseY) {
        durHits.clear();
        soundHits.clear();
        removeHits.clear();
        textHits.clear();
        enableHits.clear();
        headerHits.clear();
        headerToggleHits.clear();

        int listX = panelX + 14;
        int listY = panelY + LIST_TOP;
        int listW = PANEL_W - 28;
        int listH = PANEL_H - LIST_TOP - LIST_BOTTOM_MARGIN;

        // Control-column geometry — right-aligned: duration, sound, then the
        // remove/enable slot at the far right. All controls share the same
        // anchor positions across every row → one column.
        int rightEdge = listX + listW;
        // With listW 456 the columns fall at removeX = listX + 430, soundX = listX + 366 and durX
        // = listX + 328, and row text must end by listX + 318.
        int removeX = rightEdge - 8 - W_REMOVE;
        int soundX  = removeX - CTRL_GAP - W_SOUND;
        int durX    = soundX  - CTRL_GAP - W_DUR;
        int textRight = durX - 10; // trigger/message truncate before this

        // ---- Column headings ----
        // Drawn just above the list in muted color so they read as column
        // labels, not data.
        int headY = listY - 12;
        g.method_51433(this.field_22793, "Trigger  →  Popup", listX + 6, headY, COL_MUTED, false);
        g.method_25300(this.field_22793, "Time", durX + W_DUR / 2, headY, COL_MUTED);
        g.method_25300(this.field_22793, "Sound", soundX + W_SOUND / 2, headY, COL_MUTED);

        g.method_25294(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, COL_DIVIDER);
        g.method_25294(listX, listY, listX + listW, listY + listH, 0xFF161618); // list background

        List<DRow> display = buildDisplay();

        g.method_44379(listX, listY, listX + listW, listY + listH);
        // Row tops start scrollOffset px above listY. Rows wholly outside the body are skipped but
        // still advance y, so later rows keep their positions.
        int y = listY - scrollOffset;
        for (DRow row : display) {
            boolean visible = y + ROW_H > listY && y < listY + listH;
            if (!visible) { y += ROW_H; continue; }
            // Centres text by font height and controls by CTRL_H within the 26 px row.
            int textY = y + (ROW_H - field_22793.field_2000) / 2;
            int ctrlY = y + (ROW_H - CTRL_H) / 2;

            if (row.kind == KIND_HEADER) {
                String sec = row.section;
                boolean folded = collapsed.contains(sec);
                boolean hover = mouseX >= listX && mouseX < listX + listW
                             && mouseY >= y && mouseY < y + ROW_H - 1;
                g.method_25294(listX + 1, y, listX + listW - 1, y + ROW_H - 1,
                        hover ? 0xFF36363C : COL_HEADER);
                g.method_25294(listX + 1, y, listX + 3, y + ROW_H - 1, COL_ACCENT);

                String arrow = folded ? "▶ " : "▼ ";
                String name = ChatNotifyDefaults.displayName(sec);
                g.method_51433(this.field_22793, arrow + name, listX + 8, textY, 0xFFFFFFFF, false);
                String cnt = "(" + countInSection(sec) + ")";
                g.method_51433(this.field_22793, cnt,
                        listX + 8 + this.field_22793.method_1727(arrow + name) + 5, textY, COL_MUTED, false);

                if (!sec.isEmpty()) {
                    int total = countInSection(sec);
                    int on = countEnabledInSection(sec);
                    // Off when none are enabled, On when all are, Mix otherwise; a section with no
                    // rules shows Off because the zero test comes first.
                    String toggleLabel = on == 0 ? "Off" : (on == total ? "On" : "Mix");
                    // spans the duration, sound and enable columns of the rows below
                    int toggleW = W_DUR + CTRL_GAP + W_SOUND + CTRL_GAP + W_REMOVE;
                    drawCtrl(g, durX, ctrlY, toggleW, on > 0 ? 0xFF2E4A2E : COL_CTRL);
                    g.method_25300(this.field_22793, toggleLabel,
                            durX + toggleW / 2, ctrlY + 5, on > 0 ? 0xFF9EE09E : COL_MUTED);
                    // The toggle box lies inside the header box added next, so the click handler
                    // must test toggles before headers.
                    headerToggleHits.add(new SecHit(sec, durX, ctrlY, toggleW, CTRL_H));
                }
                headerHits.add(new SecHit(sec, listX + 1, y, listW - 2, ROW_H - 1));
            } else if (row.kind == KIND_HINT) {
                g.method_51433(this.field_22793,
                        "No custom rules — type a trigger + popup above and click Add",
                        listX + 16, textY, COL_MUTED, false);
            } else {
                int i = row.ruleIndex;
                ChatNotifyRule rule = rules.get(i);
                boolean custom = row.section.isEmpty();
                boolean hover = mouseX >= listX && mouseX < listX + listW
                             && mouseY >= y && mouseY < y + ROW_H - 1;
                boolean editing = (i == editingIndex);

                // Row body.
                int rowBg = editing ? 0xFF2E3A46 : (hover ? COL_ROW_HOVER : ((i & 1) == 0 ? COL_ROW : COL_ROW_ALT));
                g.method_25294(listX + 1, y, listX + listW - 1, y + ROW_H - 1, rowBg);
                if (editing) g.method_25294(listX + 1, y, listX + 3, y + ROW_H - 1, COL_ACCENT);

                boolean dim = !rule.enabled;

                // Trigger and message both truncate before `textRight` so
                // neither ever overlaps the control columns. Built-in rows are
                // indented a touch further than custom ones.
                int tx = listX + (custom ? 8 : 16);
                String quoted = "\"" + rule.trigger + "\"";
                // Reserves 40 px after the trigger for the arrow and the start of the popup text.
                // Math.max stops the width going negative, which truncateToWidth would turn into
                // "".
                String trig = truncateToWidth(quoted, Math.max(0, textRight - tx - 40));
                g.method_51433(this.field_22793, trig, tx, textY,
                        dim ? COL_MUTED : COL_TRIGGER, false);
                int afterTrig = tx + this.field_22793.method_1727(trig);

                String arrow = "  →  ";
                g.method_51433(this.field_22793, arrow, afterTrig, textY, COL_ARROW, false);
                int msgX = afterTrig + this.field_22793.method_1727(arrow);

                // Disabled rules drop &-codes, case-insensitively, and draw muted; enabled rules
                // have them converted by ChatNotifyManager.toSectionCodes for styled display.
                String formatted = dim
                        ? rule.message.replaceAll("(?i)&[0-9a-fk-or]", "")
                        : ChatNotifyManager.toSectionCodes(rule.message);
                String shown = truncateToWidth(formatted, Math.max(0, textRight - msgX));
                g.method_51433(this.field_22793, shown, msgX, textY, dim ? COL_MUTED : 0xFFFFFFFF, false);

                drawCtrl(g, durX, ctrlY, W_DUR, COL_CTRL);
                g.method_25300(this.field_22793,
                        rule.seconds + "s", durX + W_DUR / 2, ctrlY + 5, dim ? COL_MUTED : COL_TEXT);

                drawCtrl(g, soundX, ctrlY, W_SOUND, COL_CTRL);
                // Shows Off whenever the sound flag is cleared, whatever soundId holds.
                String soundLabel = rule.sound ? ChatNotifySounds.label(rule.soundId) : "Off";
                g.method_25300(this.field_22793, soundLabel,
                        soundX + W_SOUND / 2, ctrlY + 5, dim ? COL_MUTED : (rule.sound ? 0xFF9ECBFF : COL_MUTED));

                if (custom) {
                    // Remove (x) — user rules only.
                    drawCtrl(g, removeX, ctrlY, W_REMOVE, 0xFF7A2A2A);
                    g.method_25300(this.field_22793, "x", removeX + W_REMOVE / 2, ctrlY + 5, 0xFFFFB0B0);
                    removeHits.add(new RowHit(i, removeX, ctrlY, W_REMOVE, W_REMOVE));
                    // The text box spans from the list edge to textRight, so it never overlaps a
                    // control. Only custom rows get one, which keeps built-in rules out of
                    // editing.
                    textHits.add(new RowHit(i, listX + 1, y, textRight - listX - 1, ROW_H - 1));
                } else {
                    // Built-in rule — the remove slot becomes an enable toggle (✔/✖).
                    drawCtrl(g, removeX, ctrlY, W_REMOVE, rule.enabled ? 0xFF2E4A2E : COL_CTRL);
                    g.method_25300(this.field_22793, rule.enabled ? "✔" : "✖",
                            removeX + W_REMOVE / 2, ctrlY + 5,
                            rule.enabled ? 0xFF9EE09E : COL_MUTED);
                    enableHits.add(new RowHit(i, removeX, ctrlY, W_REMOVE, W_REMOVE));
                }
                durHits.add(new RowHit(i, durX, ctrlY, W_DUR, CTRL_H));
                soundHits.add(new RowHit(i, soundX, ctrlY, W_SOUND, CTRL_H));
            }
            y += ROW_H;
        }
        g.method_44380();

        // Scrollbar.
        int totalH = display.size() * ROW_H;
        if (totalH > listH) {
            // Knob height is the visible share of the list, at least 16 px. With 15 rows (390 px):
            // knobH = 292 / 390 × 292 ≈ 218 and maxScroll = 98. A scrollOffset of 49 then puts the
            // knob 0.5 × (292 − 218) = 37 px below listY. maxScroll is positive here because
            // totalH > listH.
            int knobH = Math.max(16, (int) ((float) listH / totalH * listH));
            int maxScroll = totalH - listH;
            int knobY = listY + (int) ((float) scrollOffset / maxScroll * (listH - knobH));
            g.method_25294(listX + listW - 3, listY, listX + listW, listY + listH, 0xFF111114);
            g.method_25294(listX + listW - 3, knobY, listX + listW, knobY + knobH, COL_ACCENT);
        }
    }

    /**
     * Fills a CTRL_H tall box and outlines it with four 1 px border strips.
     */
    private void drawCtrl(class_332 g, int x, int y, int w, int bg) {
        g.method_25294(x, y, x + w, y + CTRL_H, bg);
        g.method_25294(x, y, x + w, y + 1, COL_CTRL_BORDER);
        g.method_25294(x, y + CTRL_H - 1, x + w, y + CTRL_H, COL_CTRL_BORDER);
        g.method_25294(x, y, x + 1, y + CTRL_H, COL_CTRL_BORDER);
        g.method_25294(x + w - 1, y, x + w, y + CTRL_H, COL_CTRL_BORDER);
    }

    // ===== Input =====

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int listY = panelY + LIST_TOP;
        int listH = PANEL_H - LIST_TOP - LIST_BOTTOM_MARGIN;
        // Only button 0 is handled here. Other buttons go to the default handling. Hit boxes of a
        // row scrolled partly out of view still span the whole row. With LIST_TOP 96, a row partly
        // above the list reaches up to panelY + 70, over the input fields at panelY + 56 to + 76,
        // and a row partly below it reaches over the Done button. Only clicks inside the list body
        // may reach them.
        if (click.method_74245() == 0 && click.comp_4799() >= listY && click.comp_4799() < listY + listH) {
            for (SecHit h : headerToggleHits) {
                if (h.contains(click.comp_4798(), click.comp_4799())) { toggleSection(h.section); return true; }
            }
            for (SecHit h : headerHits) {
                if (h.contains(click.comp_4798(), click.comp_4799())) {
                    // Set.remove returns false when the section was expanded, so this flips the
                    // fold state either way. clampScroll then pulls the offset back if folding
                    // shortened the display.
                    if (!collapsed.remove(h.section)) collapsed.add(h.section);
                    clampScroll();
                    return true;
                }
            }
            for (RowHit h : enableHits) {
                // valid rejects an index from the last frame that no longer fits rules.
                if (h.contains(click.comp_4798(), click.comp_4799()) && valid(h.index)) {
                    ChatNotifyRule r = rules.get(h.index);
                    r.enabled = !r.enabled;
                    save();
                    return true;
                }
            }
            for (RowHit h : durHits) {
                if (h.contains(click.comp_4798(), click.comp_4799()) && valid(h.index)) { cycleDuration(h.index); return true; }
            }
            for (RowHit h : soundHits) {
                if (h.contains(click.comp_4798(), click.comp_4799()) && valid(h.index)) { cycleSound(h.index); return true; }
            }
            for (RowHit h : removeHits) {
                if (h.contains(click.comp_4798(), click.comp_4799()) && valid(h.index)) {
                    // Removing shifts later indexes down by one, so editingIndex follows: editing
                    // 5 and removing 2 leaves editing 4. Removing the edited rule itself ends the
                    // edit and clears the boxes.
                    rules.remove(h.index);
                    if (h.index == editingIndex) cancelEdit();
                    else if (h.index < editingIndex) editingIndex--;
                    clampScroll();
                    save();
                    return true;
                }
            }
            for (RowHit h : textHits) {
                if (h.contains(click.comp_4798(), click.comp_4799()) && valid(h.index)) { beginEdit(h.index); return true; }
            }
        }
        return super.method_25402(click, doubled);
    }

    /**
     * All or nothing: if no rule in the section is enabled all are turned on; otherwise, whether
     * On or Mix, all are turned off.
     */
    private void toggleSection(String sec) {
        boolean turnOn = countEnabledInSection(sec) == 0;
        for (ChatNotifyRule r : rules) if (sectionOf(r).equals(sec)) r.enabled = turnOn;
        save();
    }

    /**
     * Moving from one edited rule to another first commits the current box contents through
     * addFromInput, which ends that edit only when both boxes are non-empty. Rules outside the
     * custom section are refused.
     */
    private void beginEdit(int index) {
        if (editingIndex >= 0 && editingIndex != index) addFromInput();
        if (!valid(index)) return;
        if (!sectionOf(rules.get(index)).isEmpty()) return;
        editingIndex = index;
        ChatNotifyRule r = rules.get(index);
        triggerBox.method_1852(r.trigger);
        messageBox.method_1852(r.message);
        if (addButton != null) addButton.method_25355(class_2561.method_43470("Save"));
        // Focus moves to the trigger box and the message box is explicitly unfocused.
        this.method_25395(triggerBox);
        triggerBox.method_25365(true);
        messageBox.method_25365(false);
    }

    /**
     * The null checks let this run before the widgets are built.
     */
    private void cancelEdit() {
        editingIndex = -1;
        if (addButton != null) addButton.method_25355(class_2561.method_43470("Add"));
        if (triggerBox != null) triggerBox.method_1852("");
        if (messageBox != null) messageBox.method_1852("");
    }

    /**
     * Inside the list body the wheel moves 18 px per unit, and positive values scroll up: offset
     * 40 with vertical 1 becomes 22, clamped to 0 and maxScroll. Outside the body the event goes
     * to the superclass.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        int listX = panelX + 14;
        int listY = panelY + LIST_TOP;
        int listW = PANEL_W - 28;
        int listH = PANEL_H - LIST_TOP - LIST_BOTTOM_MARGIN;
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int maxScroll = Math.max(0, buildDisplay().size() * ROW_H - listH);
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - vertical * 18.0));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Enter or keypad Enter while either text box has focus adds or saves the rule; other keys
        // fall through.
        int keyCode = key.method_74228();
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if ((triggerBox != null && triggerBox.method_25370()) || (messageBox != null && messageBox.method_25370())) {
                addFromInput();
                return true;
            }
        }
        return super.method_25404(key);
    }

    // ===== Logic =====

    private boolean valid(int index) { return index >= 0 && index < rules.size(); }

    /**
     * Steps through the fixed durations and wraps: 5 becomes 7, and 10 becomes 1. A value not in
     * the list gives idx -1, so it lands on the first entry, 1.
     */
    private void cycleDuration(int index) {
        ChatNotifyRule r = rules.get(index);
        int[] durations = { 1, 2, 3, 4, 5, 7, 10 };
        int idx = -1;
        for (int k = 0; k < durations.length; k++) {
            if (durations[k] == r.seconds) { idx = k; break; }
        }
        r.seconds = durations[(idx + 1) % durations.length];
        save();
    }

    /**
     * Advances to the entry of ChatNotifySounds.IDS after the current one, wrapping at the end.
     * The "off" entry only clears the sound flag and leaves soundId as it was; any other entry
     * selects that sound and plays it once as a preview.
     */
    private void cycleSound(int index) {
        ChatNotifyRule r = rules.get(index);
        int cur = ChatNotifySounds.combinedIndex(r.sound, r.soundId);
        String next = ChatNotifySounds.IDS[(cur + 1) % ChatNotifySounds.IDS.length];
        if (next.equals("off")) {
            r.sound = false;
        } else {
            r.sound = true;
            r.soundId = next;
            previewSound(r);
        }
        save();
    }

    /**
     * Plays nothing unless sound is on and method_1551, its field_1724 and the mapped sound event
     * are all non-null. Any exception from playback is discarded, so a failed preview never breaks
     * the click.
     */
    private void previewSound(ChatNotifyRule r) {
        if (!r.sound) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        class_3414 soundEvent = ChatNotifySounds.soundEventFor(r.soundId);
        if (soundEvent == null) return;
        try {
            mc.field_1724.method_5783(soundEvent, 1.0f, 1.0f);
        } catch (Exception ignored) {}
    }

    /**
     * Both trimmed fields must be non-empty, or nothing changes and nothing is saved. In edit mode
     * the rule is updated in place and the edit ends. Otherwise a new custom rule is appended, the
     * custom section is unfolded so it shows, and the boxes are cleared. An editingIndex past the
     * end of rules counts as add.
     */
    private void addFromInput() {
        if (triggerBox == null || messageBox == null) return;
        String t = triggerBox.method_1882().trim();
        String m = messageBox.method_1882().trim();
        if (t.isEmpty() || m.isEmpty()) return;
        if (editingIndex >= 0 && editingIndex < rules.size()) {
            ChatNotifyRule r = rules.get(editingIndex);
            r.trigger = t;
            r.message = m;
            cancelEdit();
        } else {
            rules.add(new ChatNotifyRule(t, m));
            collapsed.remove("");
            triggerBox.method_1852("");
            messageBox.method_1852("");
        }
        this.method_25395(triggerBox);
        save();
    }

    /**
     * Writes only non-null rules that pass isValid into a fresh list and persists it. That list
     * holds the same rule objects as rules, so edits made here afterwards also reach the config's
     * objects.
     */
    private void save() {
        List<ChatNotifyRule> out = new ArrayList<>();
        for (ChatNotifyRule r : rules) if (r != null && r.isValid()) out.add(r);
        ModConfig.chatNotifications = out;
        ModConfig.save();
    }

    /**
     * Uses the same height formula as the wheel handler. Needed after anything that shortens the
     * display, such as folding a section or removing a rule.
     */
    private void clampScroll() {
        int listH = PANEL_H - LIST_TOP - LIST_BOTTOM_MARGIN;
        int maxScroll = Math.max(0, buildDisplay().size() * ROW_H - listH);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    /**
     * Returns s unchanged when it fits. Otherwise it drops one trailing character at a time until
     * the text plus "…" fits, so a width narrower than the ellipsis itself yields just "…". A null
     * string or a non-positive width yields "".
     */
    private String truncateToWidth(String s, int maxWidth) {
        if (s == null) return "";
        if (maxWidth <= 0) return "";
        if (field_22793.method_1727(s) <= maxWidth) return s;
        String ellipsis = "…";
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() > 0 && field_22793.method_1727(sb.toString() + ellipsis) > maxWidth) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb + ellipsis;
    }

    /**
     * Copies the fields one by one, filling a null soundId with "bell" and a null profile with "".
     */
    private static ChatNotifyRule copy(ChatNotifyRule r) {
        ChatNotifyRule c = new ChatNotifyRule(r.trigger, r.message);
        c.seconds = r.seconds;
        c.sound = r.sound;
        c.soundId = r.soundId == null ? "bell" : r.soundId;
        c.enabled = r.enabled;
        c.profile = r.profile == null ? "" : r.profile;
        return c;
    }

    /**
     * Closing commits any pending box text as if Add or Save were clicked, saves, then shows
     * parent.
     */
    @Override
    public void method_25419() {
        addFromInput();
        save();
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
     * do not.
     */
    @Environment(EnvType.CLIENT)
    private record RowHit(int index, int x, int y, int w, int h) {
        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
    /**
     * Same half-open test as RowHit, keyed by section name instead of rule index.
     */
    @Environment(EnvType.CLIENT)
    private record SecHit(String section, int x, int y, int w, int h) {
        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
}
