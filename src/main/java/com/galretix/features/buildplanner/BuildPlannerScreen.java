/*
 * Client-side screen for planning enchantments per gear piece in the current profile. It draws a
 * grid of piece panels, three per row, and a picker overlay that lists the enchants a chosen piece
 * can still take. Each edit goes through state(), which fetches the current profile on every call.
 * Each edit then saves all profiles and invalidates the client tooltip state. Edits that change
 * buttons also call rebuild() to recreate the widgets. The pickerOpen flag decides whether panel
 * add buttons exist and whether clicks, scrolls and keys go to the overlay. Shared builds are
 * fetched over HTTP off the client thread, and the result is applied back on it.
 */
package com.galretix.features.buildplanner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5348;

import org.lwjgl.glfw.GLFW;

/**
 * Keeps only view state here (selected piece, picker state, import status); the planned enchants
 * themselves are read from the profile store each time.
 */
@Environment(EnvType.CLIENT)
public final class BuildPlannerScreen extends class_437 {
    private static final int COL_BG = 0xFF101010;
    private static final int COL_PANEL = 0xAA07101D;
    private static final int COL_PANEL_BORDER = 0xFF27344F;
    private static final int COL_PANEL_SELECTED = 0xFF55D68A;
    private static final int COL_TEXT = 0xFFFFFFFF;
    private static final int COL_MUTED = 0xFFBFC7D5;
    private static final int COL_ACCENT = 0xFF7EE7DD;
    private static final int COL_MOD_HOV = 0xFF3A3A3A;
    private static final int COL_OVERLAY_BG = 0xF00A1222;
    private static final int COL_OVERLAY_BORDER = 0xFF1E2A44;
    /** Where shared builds are fetched from; the system property points runs and tests elsewhere. */
    private static final String SHARE_API_URL = System.getProperty("galretix.buildShareApiUrl", "https://cosmicbuilds.com/api/share/");

    /**
     * Picks which panel gets the selected border colour; changed by clicking a panel or its add
     * button.
     */
    private BuildPiece selectedPiece = BuildPiece.HELMET;

    private class_342 nameField;
    private class_342 importField;
    /**
     * Drawn under the import field when non-empty; async callbacks only change it through the
     * client's execute queue.
     */
    private String importStatus = "";

    /**
     * When true, no panel add buttons are created, and the overlay consumes every click and key.
     */
    private boolean pickerOpen;
    /**
     * Set together with pickerOpen and only read while the picker is open.
     */
    private BuildPiece pickerPiece;
    /**
     * Index of the first visible picker row; scrolling bounds it at zero, and each render clamps
     * it to the list length minus the visible rows.
     */
    private int pickerScroll;

    public BuildPlannerScreen() {
        super(class_2561.method_43470("Build Planner"));
    }

    /**
     * Not cached, so after a profile switch, add or delete every later read sees the newly current
     * profile.
     */
    private BuildPlannerState state() {
        return BuildPlannerProfiles.current();
    }

    @Override
    protected void method_25426() {
        int top = 18;

        nameField = new class_342(this.field_22793, 58, top, 190, 20, class_2561.method_43470("Build name"));
        nameField.method_1880(48);
        nameField.method_1852(state().buildName());
        // Each keystroke writes the name into the profile and saves, so the name persists even if
        // the screen is never closed normally.
        nameField.method_1863(v -> {
            state().setBuildName(v);
            BuildPlannerProfiles.save();
        });
        this.method_37063(nameField);

        // Anchored 390 px from the right edge but never left of 320, which keeps it clear of the
        // name field ending at 248; width 854 gives 464, width 600 gives 320.
        int importX = Math.max(320, this.field_22789 - 390);
        importField = new class_342(this.field_22793, importX, top, 270, 20, class_2561.method_43470("Import share link"));
        importField.method_1880(180);
        this.method_37063(importField);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Import"), b -> importSharedBuild())
            .method_46434(importX + 276, top, 72, 20).method_46431());

        // Row 2: Profile switcher (cycle button -> + New -> Delete)
        int profileY = 42;
        int px = 8;
        var profiles = BuildPlannerProfiles.list();
        // Shows a 1-based index, e.g. the second of three profiles reads "Profile 2/3: " plus the
        // name, trimmed to 30 characters.
        String cycleLabel = "Profile " + (BuildPlannerProfiles.currentIndex() + 1) + "/" + profiles.size()
            + ": " + state().buildName();
        this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(cycleLabel, 30)), b -> {
                // Wraps to the first profile, e.g. index 2 of 3 becomes 0.
                int next = (BuildPlannerProfiles.currentIndex() + 1) % BuildPlannerProfiles.list().size();
                BuildPlannerProfiles.select(next);
                BuildPlannerClient.invalidateTooltipState();
                // Rebuild so the cycle label and name field show the newly selected profile.
                this.rebuild();
            }).method_46434(px, profileY, 200, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("+ New"), b -> {
                BuildPlannerProfiles.addNewProfile();
                BuildPlannerClient.invalidateTooltipState();
                this.rebuild();
            }).method_46434(px + 204, profileY, 52, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), b -> {
                BuildPlannerProfiles.deleteCurrent();
                BuildPlannerClient.invalidateTooltipState();
                this.rebuild();
            }).method_46434(px + 260, profileY, 60, 20).method_46431());

        // Row 2 (right side next to switcher): Gear Tier selector + Stone toggle
        int tierY = 42;
        // Tier buttons sit 62 px apart, starting 260 px from the right edge but never left of 336.
        int tierX = Math.max(336, this.field_22789 - 260);
        BuildPlannerState.GearTier[] tiers = BuildPlannerState.GearTier.values();
        for (int i = 0; i < tiers.length; i++) {
            // A per-iteration copy so each button's lambda sets its own tier.
            final BuildPlannerState.GearTier tier = tiers[i];
            boolean active = state().gearTier() == tier;
            String label = tier.displayName + " " + tier.levelLimit;
            class_4185 btn = class_4185.method_46430(class_2561.method_43470(label), b -> {
                    state().setGearTier(tier);
                    BuildPlannerProfiles.save();
                    BuildPlannerClient.invalidateTooltipState();
                    this.rebuild();
                }).method_46434(tierX + i * 62, tierY, 60, 20).method_46431();
            btn.field_22763 = !active;
            this.method_37063(btn);
        }
        boolean stoneOn = state().stoneWeapon();
        this.method_37063(class_4185
            .method_46430(class_2561.method_43470("Stone: " + (stoneOn ? "ON" : "OFF")), b -> {
                // Reads the flag again instead of using stoneOn, which was captured when the
                // widgets were built.
                state().setStoneWeapon(!state().stoneWeapon());
                BuildPlannerProfiles.save();
                BuildPlannerClient.invalidateTooltipState();
                this.rebuild();
            }).method_46434(tierX, tierY + 24, 62, 20).method_46431());

        int by = this.field_22790 - 28;
        // No rebuild needed: panels read the state on every frame.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Clear All"), b -> {
                state().clearAll();
                BuildPlannerProfiles.save();
                BuildPlannerClient.invalidateTooltipState();
            }).method_46434(8, by, 80, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> this.method_25419())
            .method_46434(this.field_22789 - 68, by, 60, 20).method_46431());

        // Skipped while the picker is open, so no panel button sits under the overlay; opening the
        // picker rebuilds to remove them.
        if (!pickerOpen) {
            BuildPiece[] pieces = BuildPiece.values();
            int panelTop = panelTop();
            int panelGap = 8;
            int panelW = panelWidth();
            int panelH = panelHeight();
            for (int i = 0; i < pieces.length; i++) {
                // Index to grid cell, e.g. piece 4 lands in column 1, row 1; the same math is
                // repeated in rendering and click handling and must stay in sync.
                int col = i % 3;
                int row = i / 3;
                int x = 12 + col * (panelW + panelGap);
                int y = panelTop + row * (panelH + panelGap);
                final BuildPiece piece = pieces[i];
                // The button sits in the bottom 24 px of its panel, below the enchant rows.
                this.method_37063(class_4185.method_46430(class_2561.method_43470("+ Enchant"), b -> {
                        selectedPiece = piece;
                        pickerPiece = piece;
                        pickerOpen = true;
                        pickerScroll = 0;
                        this.rebuild();
                    }).method_46434(x + 6, y + panelH - 24, panelW - 12, 20).method_46431());
            }
        }
    }

    private int panelTop() {
        return 90;
    }

    private int panelWidth() {
        // A third of the width after 40 px of margins and gaps, at least 150; width 854 gives 271.
        return Math.max(150, (this.field_22789 - 40) / 3);
    }

    private int panelHeight() {
        // Half the space between the panel top and the 28 px bottom button row, minus 4, at least
        // 170; height 480 gives (480 - 90 - 28) / 2 - 4 = 177.
        return Math.max(170, (this.field_22790 - panelTop() - 28) / 2 - 4);
    }

    private void rebuild() {
        // The import text is captured first because method_25426 builds a fresh import field
        // without restoring its contents.
        String imp = importField == null ? "" : importField.method_1882();
        this.method_41843();
        if (nameField != null) nameField.method_1852(state().buildName());
        if (importField != null) importField.method_1852(imp);
    }

    // ---------- Rendering ----------

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Order matters: background first, widgets, then labels and panels, and the overlay last
        // so it covers everything.
        g.method_25294(0, 0, this.field_22789, this.field_22790, COL_BG);
        super.method_25394(g, mouseX, mouseY, delta);

        g.method_51433(this.field_22793, "BUILD PLANNER", 16, 7, COL_ACCENT, true);
        g.method_51433(this.field_22793, "Name", 16, 23, COL_MUTED, false);
        // Must match the importX computed in method_25426.
        int importX = Math.max(320, this.field_22789 - 390);
        g.method_51433(this.field_22793, "Import", importX - 44, 23, COL_MUTED, false);
        if (!importStatus.isEmpty()) {
            // Shown at y 66 and cut to 60 characters.
            g.method_51433(this.field_22793, trim(importStatus, 60), importX, 66, COL_MUTED, false);
        }

        BuildPiece[] pieces = BuildPiece.values();
        int panelTop = panelTop();
        int panelGap = 8;
        int panelW = panelWidth();
        int panelH = panelHeight();
        for (int i = 0; i < pieces.length; i++) {
            int col = i % 3;
            int row = i / 3;
            int x = 12 + col * (panelW + panelGap);
            int y = panelTop + row * (panelH + panelGap);
            drawPiecePanel(g, pieces[i], x, y, panelW, panelH, mouseX, mouseY);
        }

        if (pickerOpen) {
            drawPickerOverlay(g, mouseX, mouseY);
        }
    }

    private void drawPiecePanel(class_332 g, BuildPiece piece, int x, int y, int w, int h, int mx, int my) {
        // The border is four 2 px strips drawn over the panel fill.
        int border = piece == selectedPiece ? COL_PANEL_SELECTED : COL_PANEL_BORDER;
        g.method_25294(x, y, x + w, y + h, COL_PANEL);
        g.method_25294(x, y, x + w, y + 2, border);
        g.method_25294(x, y, x + 2, y + h, border);
        g.method_25294(x + w - 2, y, x + w, y + h, border);
        g.method_25294(x, y + h - 2, x + w, y + h, border);

        g.method_51433(this.field_22793, piece.displayName().toUpperCase(Locale.ROOT), x + 8, y + 8, COL_ACCENT, true);
        int total = state().totalLevel(piece);
        int cap = state().tierLimitFor(piece);
        String capLabel = total + "/" + cap;
        // Over-cap totals such as 12/10 get a warning colour.
        int capColor = total > cap ? 0xFFFF8866 : COL_MUTED;
        int capLabelW = this.field_22793.method_1727(capLabel);
        g.method_51433(this.field_22793, capLabel, x + w - capLabelW - 8, y + 8, capColor, false);

        List<PlannedEnchant> enchants = state().enchants(piece);
        int rowY = y + 26;
        int rowH = 12;
        // Rows that fit after 26 px of header and the add-button area, at least one; h = 177 gives
        // (177 - 54) / 12 = 10 rows.
        int maxRows = Math.max(1, (h - 54) / rowH);
        int end = Math.min(enchants.size(), maxRows);
        for (int i = 0; i < end; i++) {
            PlannedEnchant pe = enchants.get(i);
            EnchantDefinition def = EnchantCatalog.byId(pe.id()).orElse(null);
            String name = def == null ? pe.id() : def.name();
            int color = def == null ? COL_TEXT : rarityColor(def.rarity());
            // Name width budget is about 6 px per character after reserving 60 px; w = 271 allows
            // 35 characters before the roman level.
            String label = trim(name, Math.max(1, (w - 60) / 6)) + " " + BuildPlannerState.toRoman(pe.level());
            // Hover stops 16 px short of the right edge, leaving the X column outside it.
            boolean hovered = mx >= x + 6 && mx < x + w - 16 && my >= rowY && my < rowY + rowH;
            if (hovered) g.method_25294(x + 4, rowY - 1, x + w - 16, rowY + rowH - 1, COL_MOD_HOV);
            // Enchants at or above their max level are drawn through a styled text component
            // instead of a plain string.
            if (def != null && pe.level() >= def.maxLevel()) {
                g.method_51439(this.field_22793, class_2561.method_43470(label).method_27692(class_124.field_1067),
                        x + 8, rowY + 2, color, false);
            } else {
                g.method_51433(this.field_22793, label, x + 8, rowY + 2, color, false);
            }
            // The +1 marker occupies w-30 to w-16, the same zone the click handler tests.
            if (def != null && EnchantCatalog.hasBonusPlusOne(def.id())) {
                g.method_51433(this.field_22793, "+1", x + w - 30, rowY + 2, 0xFFFFC83C, true);
            }
            // The X at w-14 matches the click zone from w-16 to w-4.
            g.method_51433(this.field_22793, "X", x + w - 14, rowY + 2, 0xFFFF5555, true);
            rowY += rowH;
        }
        // Overflow count, e.g. 13 enchants with 10 rows shows "+3 more".
        if (enchants.size() > maxRows) {
            g.method_51433(this.field_22793, "+" + (enchants.size() - maxRows) + " more",
                    x + 8, y + 26 + maxRows * rowH, COL_MUTED, false);
        }
    }

    private void drawPickerOverlay(class_332 g, int mx, int my) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        // At most 420 x 400 with 20 px and 40 px margins, centred; the click handler recomputes
        // the same geometry.
        int ow = Math.min(420, this.field_22789 - 40);
        int oh = Math.min(400, this.field_22790 - 80);
        int ox = (this.field_22789 - ow) / 2;
        int oy = (this.field_22790 - oh) / 2;
        g.method_25294(ox - 3, oy - 3, ox + ow + 3, oy + oh + 3, COL_OVERLAY_BORDER);
        g.method_25294(ox, oy, ox + ow, oy + oh, COL_OVERLAY_BG);

        String header = "Pick enchant for " + pickerPiece.displayName();
        int total = state().totalLevel(pickerPiece);
        int cap = state().tierLimitFor(pickerPiece);
        header = header + "   (" + total + "/" + cap + ")";
        g.method_51433(this.field_22793, header, ox + 10, oy + 8, COL_ACCENT, true);
        g.method_51433(this.field_22793, "(click to add; right-click removes; SHIFT shows description; Esc closes)",
            ox + 10, oy + 22, COL_MUTED, false);

        List<EnchantDefinition> available = pickerAvailable();
        int rowH = 14;
        int listY = oy + 38;
        int listH = oh - 48;
        // E.g. oh = 400 gives 352 / 14 = 25 visible rows.
        int visible = listH / rowH;
        int maxScroll = Math.max(0, available.size() - visible);
        // Needed because scrolling only bounds at zero, and the list shrinks as enchants are
        // added.
        if (pickerScroll > maxScroll) pickerScroll = maxScroll;

        EnchantDefinition hoveredDef = null;
        for (int i = 0; i < visible && i + pickerScroll < available.size(); i++) {
            EnchantDefinition def = available.get(i + pickerScroll);
            int ry = listY + i * rowH;
            boolean hover = mx >= ox + 6 && mx < ox + ow - 6 && my >= ry && my < ry + rowH;
            if (hover) {
                g.method_25294(ox + 6, ry, ox + ow - 6, ry + rowH, COL_MOD_HOV);
                hoveredDef = def;
            }
            // Non-stackable enchants already on another piece are greyed; they only reach here for
            // armor pickers, since pickerAvailable drops them for other pieces.
            boolean grayed = !EnchantCatalog.isStackable(def.id()) && usedOnOtherPiece(def.id());
            int nameColor = grayed ? 0xFF666666 : rarityColor(def.rarity());
            g.method_51433(this.field_22793, def.name(), ox + 12, ry + 3, nameColor, false);
            String right = grayed ? "in use"
                    : def.rarity() + "  max " + def.maxLevel()
                        + (EnchantCatalog.hasBonusPlusOne(def.id()) ? " +1" : "");
            g.method_51433(this.field_22793, right,
                    ox + ow - this.field_22793.method_1727(right) - 12, ry + 3,
                    grayed ? 0xFF666666 : COL_MUTED, false);
        }

        // The description box appears only while Shift is held over a row with non-blank text.
        if (hoveredDef != null && isShiftDown()
                && hoveredDef.description() != null && !hoveredDef.description().isBlank()) {
            drawDescriptionTooltip(g, hoveredDef, mx, my);
        }
    }

    /**
     * Recomputed on each render and each click, so a clicked index maps to the same entry that was
     * drawn. Drops enchants already on the piece, and for non-armor pieces also drops
     * non-stackable ones used on another piece.
     */
    private List<EnchantDefinition> pickerAvailable() {
        Set<String> taken = new HashSet<>();
        for (PlannedEnchant pe : state().enchants(pickerPiece)) {
            taken.add(pe.id());
        }
        boolean hideUsed = !pickerPiece.isArmor();
        List<EnchantDefinition> all = EnchantCatalog.forPiece(pickerPiece, "");
        List<EnchantDefinition> out = new ArrayList<>(all.size());
        for (EnchantDefinition def : all) {
            if (taken.contains(def.id())) continue;
            if (hideUsed && !EnchantCatalog.isStackable(def.id()) && usedOnOtherPiece(def.id())) continue;
            out.add(def);
        }
        return out;
    }

    /**
     * A linear scan over every other piece's enchant list.
     */
    private boolean usedOnOtherPiece(String id) {
        for (BuildPiece piece : BuildPiece.values()) {
            if (piece == pickerPiece) continue;
            for (PlannedEnchant pe : state().enchants(piece)) {
                if (pe.id().equals(id)) return true;
            }
        }
        return false;
    }

    private void drawDescriptionTooltip(class_332 g, EnchantDefinition def, int mx, int my) {
        int maxW = 220;
        List<class_5348> wrapped = this.field_22793.method_27527()
                .method_27498(def.description(), maxW, class_2583.field_24360);
        int titleW = this.field_22793.method_1727(def.name());
        // The box is at least 230 px wide, wider only for a long name.
        int boxW = Math.max(titleW, maxW) + 10;
        int lineH = 10;
        int boxH = 12 + wrapped.size() * lineH + 4;

        // Offset from the cursor, but pushed left or up to stay 4 px inside the screen.
        int bx = Math.min(mx + 12, this.field_22789 - boxW - 4);
        int by = Math.min(my + 8, this.field_22790 - boxH - 4);
        g.method_25294(bx - 1, by - 1, bx + boxW + 1, by + boxH + 1, COL_OVERLAY_BORDER);
        g.method_25294(bx, by, bx + boxW, by + boxH, COL_OVERLAY_BG);
        g.method_51433(this.field_22793, def.name(), bx + 5, by + 4, rarityColor(def.rarity()), false);
        int ly = by + 14;
        for (class_5348 line : wrapped) {
            g.method_51433(this.field_22793, line.getString(), bx + 5, ly, COL_MUTED, false);
            ly += lineH;
        }
    }

    private static boolean isShiftDown() {
        // Polls the live key state from the window handle, so the tooltip reacts each frame
        // without key events.
        long handle = class_310.method_1551().method_22683().method_4490();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    // ---------- Input ----------

    @Override
    public boolean method_25402(class_11909 ev, boolean doubleClick) {
        // Coordinates are truncated to ints for all hit tests below.
        double mouseX = ev.comp_4798();
        double mouseY = ev.comp_4799();
        int button = ev.method_74245();
        int mx = (int) mouseX;
        int my = (int) mouseY;

        // While the picker is open every click is consumed: list rows act, other clicks inside the
        // overlay do nothing, clicks outside close it.
        if (pickerOpen) {
            int ow = Math.min(420, this.field_22789 - 40);
            int oh = Math.min(400, this.field_22790 - 80);
            int ox = (this.field_22789 - ow) / 2;
            int oy = (this.field_22790 - oh) / 2;
            int rowH = 14;
            int listY = oy + 38;
            int listH = oh - 48;
            int visible = listH / rowH;
            if (mx >= ox + 6 && mx < ox + ow - 6 && my >= listY && my < listY + visible * rowH) {
                // E.g. a click 30 px below listY with scroll 4 selects row 2 + 4 = index 6.
                int idx = (my - listY) / rowH + pickerScroll;
                List<EnchantDefinition> available = pickerAvailable();
                if (idx >= 0 && idx < available.size()) {
                    EnchantDefinition def = available.get(idx);
                    // Left button adds through smartAdd and right button removes; any other button
                    // still saves, and the picker stays open for further picks.
                    if (button == 0) {
                        state().smartAdd(pickerPiece, def);
                    } else if (button == 1) {
                        state().removeEnchant(pickerPiece, def.id());
                    }
                    BuildPlannerProfiles.save();
                    BuildPlannerClient.invalidateTooltipState();
                    return true;
                }
            }
            if (mx >= ox && mx < ox + ow && my >= oy && my < oy + oh) return true;
            pickerOpen = false;
            // Closing needs a rebuild to recreate the panel add buttons.
            this.rebuild();
            return true;
        }

        // Widgets get the click first, so a panel's add button wins over the panel hit test.
        if (super.method_25402(ev, doubleClick)) return true;

        BuildPiece[] pieces = BuildPiece.values();
        int panelTop = panelTop();
        int panelGap = 8;
        int panelW = panelWidth();
        int panelH = panelHeight();
        for (int i = 0; i < pieces.length; i++) {
            int col = i % 3;
            int row = i / 3;
            int x = 12 + col * (panelW + panelGap);
            int y = panelTop + row * (panelH + panelGap);
            // Any click inside a panel selects it and is consumed, even if no row was hit.
            if (mx >= x && mx < x + panelW && my >= y && my < y + panelH) {
                selectedPiece = pieces[i];
                List<PlannedEnchant> enchants = state().enchants(selectedPiece);
                int rowH = 12;
                int maxRows = Math.max(1, (panelH - 54) / rowH);
                for (int r = 0; r < Math.min(enchants.size(), maxRows); r++) {
                    // Row geometry must match drawPiecePanel: rows start 26 px down and are 12 px
                    // tall.
                    int ry = y + 26 + r * rowH;
                    if (my >= ry && my < ry + rowH) {
                        PlannedEnchant pe = enchants.get(r);
                        EnchantDefinition def = EnchantCatalog.byId(pe.id()).orElse(null);
                        if (mx >= x + panelW - 16 && mx < x + panelW - 4) {
                            state().removeEnchant(selectedPiece, pe.id());
                        } else if (def != null && EnchantCatalog.hasBonusPlusOne(def.id())
                                && mx >= x + panelW - 30 && mx < x + panelW - 16) {
                            // In the +1 zone, left jumps to the catalog's effective max, which can
                            // differ from def.maxLevel(); right lowers the level by one.
                            if (button == 0) state().setEnchantLevel(selectedPiece, def, EnchantCatalog.effectiveMaxLevel(def));
                            else if (button == 1) state().setEnchantLevel(selectedPiece, def, pe.level() - 1);
                        } else {
                            // Unknown ids and clicks outside the name area do nothing here; an
                            // unknown id can still be removed through its X.
                            if (def == null || mx < x + 6 || mx >= x + panelW - 16) return true;
                            // On the name, left sets the plain max level and right lowers by one.
                            if (button == 0) state().setEnchantLevel(selectedPiece, def, def.maxLevel());
                            else if (button == 1) state().setEnchantLevel(selectedPiece, def, pe.level() - 1);
                        }
                        BuildPlannerProfiles.save();
                        BuildPlannerClient.invalidateTooltipState();
                        return true;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (pickerOpen) {
            // Each notch moves two rows; scrolling down (negative scrollY) adds 2, and the upper
            // bound is applied at the next render.
            pickerScroll = Math.max(0, pickerScroll - (int) Math.signum(scrollY) * 2);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (pickerOpen) {
            // Only Escape acts; every other key is swallowed while the picker is open.
            if (key.method_74228() == GLFW.GLFW_KEY_ESCAPE) {
                pickerOpen = false;
                this.rebuild();
            }
            return true;
        }
        return super.method_25404(key);
    }

    @Override
    public void method_25419() {
        // Copies the field text back before the final save and tooltip refresh.
        if (nameField != null) state().setBuildName(nameField.method_1882());
        BuildPlannerProfiles.save();
        BuildPlannerClient.invalidateTooltipState();
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void importSharedBuild() {
        String input = importField == null ? "" : importField.method_1882().trim();
        String apiUrl = shareApiUrl(input);
        // An empty result means the input held no recognisable build id.
        if (apiUrl.isEmpty()) {
            importStatus = "Paste a cosmicbuilds.com share link first.";
            return;
        }
        // Shown at once, since the request finishes later on another thread.
        importStatus = "Importing build...";
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(apiUrl))
                    .GET()
                    .header("Accept", "application/json")
                    .build();
        } catch (IllegalArgumentException e) {
            // A link holding characters no address may hold, such as a space.
            importStatus = "Import failed: " + cleanError(e);
            return;
        }
        // A new client per import; the screen stays responsive while the request runs.
        HttpClient.newHttpClient()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // An unknown share answers with an error status, not a build to import.
                    if (response.statusCode() != 200) throw new IllegalStateException("HTTP " + response.statusCode());
                    return response.body();
                })
                .thenAccept(body -> {
                    // Schedule back onto the client thread
                    class_310 mc = class_310.method_1551();
                    // applyImportedBuild touches profile state and widgets, so it is queued onto
                    // the client thread.
                    mc.execute(() -> applyImportedBuild(body));
                })
                .exceptionally(err -> {
                    // Catches network errors and the non-200 exception above; cleanError unwraps
                    // the async wrapper to show the root message.
                    class_310 mc = class_310.method_1551();
                    mc.execute(() -> importStatus = "Import failed: " + cleanError(err));
                    return null;
                });
    }

    private void applyImportedBuild(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            String name = getString(root, "name", "Imported Build");
            // Runs only after the JSON and name parse, so a body that isn't an object leaves the
            // profile untouched; after this the import replaces rather than merges.
            state().clearAll();
            state().setBuildName(name);
            JsonObject slots = root.has("slots") && root.get("slots").isJsonObject()
                    ? root.getAsJsonObject("slots") : null;
            if (slots != null) {
                // Each letter key maps to one piece; missing or non-array slots are skipped inside
                // importSlot.
                importSlot(slots, "H", BuildPiece.HELMET);
                importSlot(slots, "C", BuildPiece.CHESTPLATE);
                importSlot(slots, "L", BuildPiece.LEGGINGS);
                importSlot(slots, "B", BuildPiece.BOOTS);
                importSlot(slots, "S", BuildPiece.SWORD);
                importSlot(slots, "A", BuildPiece.AXE);
            }
            importStatus = "Imported " + name + ".";
            if (nameField != null) nameField.method_1852(name);
            BuildPlannerProfiles.save();
            BuildPlannerClient.invalidateTooltipState();
        } catch (Exception e) {
            importStatus = "Import failed: " + cleanError(e);
        }
    }

    private void importSlot(JsonObject slots, String key, BuildPiece piece) {
        if (!slots.has(key) || !slots.get(key).isJsonArray()) return;
        JsonArray rows = slots.getAsJsonArray(key);
        for (JsonElement element : rows) {
            if (!element.isJsonObject()) continue;
            JsonObject row = element.getAsJsonObject();
            String name = getString(row, "name", "");
            // Level defaults to 1 and is clamped to 1..maxLevel, e.g. 7 with max 5 becomes 5 and 0
            // becomes 1; names the catalog doesn't know for this piece are skipped.
            int level = row.has("level") ? row.get("level").getAsInt() : 1;
            EnchantCatalog.byName(piece, name).ifPresent(def ->
                    state().setEnchantLevel(piece, def, Math.min(def.maxLevel(), Math.max(1, level))));
        }
    }

    /**
     * Takes the text after "/share/", or the whole input if absent, drops any query and fragment,
     * and needs a "build_" prefix; e.g. a link ending "/share/build_abc?ref=1#top" yields
     * build_abc.
     */
    private static String shareApiUrl(String input) {
        if (input == null || input.isBlank()) return "";
        String trimmed = input.trim();
        String id = trimmed;
        int shareIdx = trimmed.indexOf("/share/");
        if (shareIdx >= 0) {
            id = trimmed.substring(shareIdx + "/share/".length());
        } else {
            int apiIdx = trimmed.indexOf("/api/share/");
            if (apiIdx >= 0) {
                id = trimmed.substring(apiIdx + "/api/share/".length());
            }
        }
        int queryIndex = id.indexOf('?');
        if (queryIndex >= 0) id = id.substring(0, queryIndex);
        int hashIndex = id.indexOf('#');
        if (hashIndex >= 0) id = id.substring(0, hashIndex);
        id = id.trim();
        if (!id.startsWith("build_")) return "";
        return SHARE_API_URL + id;
    }

    private static String getString(JsonObject object, String key, String fallback) {
        // Absent keys and JSON null give the fallback; a value that can't be read as a string
        // throws, and that lands in applyImportedBuild's catch.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    private static String cleanError(Throwable error) {
        // Walks to the deepest cause so async wrappers don't hide the real message, falling back
        // to the class's simple name when the message is blank.
        Throwable cause = error;
        while (cause.getCause() != null) cause = cause.getCause();
        String msg = cause.getMessage();
        return msg == null || msg.isBlank() ? cause.getClass().getSimpleName() : msg;
    }

    private static String trim(String text, int maxLength) {
        if (text == null) return "";
        if (text.length() <= maxLength) return text;
        // The result keeps maxLength characters including the dots, e.g. a 35-character text at 30
        // becomes 27 characters plus "..."; below 3 it is just "...".
        return text.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    private static int rarityColor(String rarity) {
        // Matched case-insensitively; unknown rarities fall back to the plain text colour.
        return switch (rarity.toLowerCase(Locale.ROOT)) {
            case "godly" -> 0xFFFF5555;
            case "legendary" -> 0xFFFFAA00;
            case "ultimate" -> 0xFFFFFF55;
            case "elite" -> 0xFF55AAFF;
            case "uncommon" -> 0xFF55FF55;
            case "simple" -> 0xFFFFFFFF;
            default -> COL_TEXT;
        };
    }
}
