/*
 * Shows a centred panel where the player picks a category, a type and, for satchels, a variant by
 * clicking cycle rows. The player types current and target levels into two text fields and reads
 * the energy total from CosmicEnergyMath. method_25426 lays out every row and button and stores
 * their rectangles in fields; render and the click handler both read those same rectangles, so
 * layout changes belong only there. recalc sets either error or total, and runs after each field
 * edit, each row click and each layout. Changing the category re-runs method_25426, because the
 * variant row exists only for satchels.
 */
package com.galretix.features.nrgcalc;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class NrgCalculatorScreen extends class_437 {
	/**
	 * Colours are ARGB; COL_BG's 0xC0 alpha dims the game behind the panel, and COL_SHADOW is a
	 * faint drop shadow.
	 */
	private static final int COL_BG = 0xC0000000;
	private static final int COL_PANEL_BG = 0xFF262626;
	private static final int COL_PANEL_HDR = 0xFF383838;
	private static final int COL_ACCENT = 0xFF3296DC;
	private static final int COL_ACCENT_DIM = 0xFF1E5A8A;
	private static final int COL_MOD_BG = 0xFF2E2E2E;
	private static final int COL_MOD_HOV = 0xFF3A3A3A;
	private static final int COL_SETTING_BG = 0xFF333333;
	private static final int COL_TEXT = 0xFFDDDDDD;
	private static final int COL_TEXT_DIM = 0xFF999999;
	private static final int COL_ON = 0xFF55FF55;
	private static final int COL_OFF = 0xFFFF5555;
	private static final int COL_ACCENT_TXT = 0xFFFFC000;
	private static final int COL_SHADOW = 0x40000000;

	/**
	 * Panel size and row metrics in GUI pixels; every position set in method_25426 is derived from
	 * these.
	 */
	private static final int PANEL_W = 280;
	private static final int PANEL_H = 280;
	private static final int HDR_H = 26;
	private static final int ROW_H = 20;
	private static final int ROW_GAP = 4;

	private int panelX, panelY;

	private CosmicEnergyMath.Category category = CosmicEnergyMath.Category.PICKAXE;
	private CosmicEnergyMath.PickaxeType pickaxeType = CosmicEnergyMath.PickaxeType.WOOD;
	private CosmicEnergyMath.SatchelType satchelType = CosmicEnergyMath.SatchelType.COAL;
	private CosmicEnergyMath.SatchelVariant satchelVariant = CosmicEnergyMath.SatchelVariant.ORE;
	private CosmicEnergyMath.SpecialSatchelType specialType = CosmicEnergyMath.SpecialSatchelType.CONTRABAND;

	/**
	 * Kept across calls to method_25426, so typed levels survive re-layout when the category
	 * changes.
	 */
	private class_342 currentField, targetField;

	/**
	 * Null means total is valid. recalc sets one or the other, and both render and the copy button
	 * branch on it.
	 */
	private String error = null;
	private long total = 0L;

	/**
	 * Wall-clock deadline in ms until which the copy button shows "Copied!"; 0 means no flash.
	 */
	private long copyFlashUntilMs = 0L;
	/**
	 * Hit rectangles computed in method_25426 and shared by render and method_25402.
	 */
	private int categoryRowX, categoryRowY, categoryRowW;
	private int typeRowX, typeRowY, typeRowW;
	private int variantRowX, variantRowY, variantRowW;
	private int copyBtnX, copyBtnY, copyBtnW, copyBtnH;
	private int closeBtnX, closeBtnY, closeBtnW, closeBtnH;

	public NrgCalculatorScreen() {
		super(class_2561.method_43470("NRG Bot Calculator"));
	}

	@Override
	protected void method_25426() {
		// Removes the previous widgets first. This method runs again on a category change and
		// would otherwise add a second pair of text fields.
		method_37067();

		// Centres the panel; with a 400-pixel-wide window, panelX is (400 − 280)/2 = 60.
		panelX = (field_22789 - PANEL_W) / 2;
		panelY = (field_22790 - PANEL_H) / 2;

		int pad = 12;
		int contentX = panelX + pad;
		int contentW = PANEL_W - pad * 2;
		int y = panelY + HDR_H + 14;

		categoryRowX = contentX;
		categoryRowY = y;
		categoryRowW = contentW;
		y += ROW_H + ROW_GAP;

		typeRowX = contentX;
		typeRowY = y;
		typeRowW = contentW;
		y += ROW_H + ROW_GAP;

		// Only satchels get a variant row. For other categories, variantRowX = −1 acts as a marker
		// that makes the click handler skip that row.
		if (category == CosmicEnergyMath.Category.SATCHEL) {
			variantRowX = contentX;
			variantRowY = y;
			variantRowW = contentW;
			y += ROW_H + ROW_GAP;
		} else {
			variantRowX = -1;
		}

		y += 6;

		// Reads the old field's text before the field is replaced. The first layout uses the
		// defaults 1 and 2, which give a valid one-step total.
		String prevCurrent = currentField == null ? "1" : currentField.method_1882();
		y += 10;
		currentField = new class_342(field_22793, contentX + 2, y, contentW - 4, 16, class_2561.method_43470("Current Level"));
		currentField.method_1852(prevCurrent);
		// Every keystroke recomputes the result, so no separate calculate action is needed.
		currentField.method_1863(s -> recalc());
		method_37063(currentField);
		y += 22;

		String prevTarget = targetField == null ? "2" : targetField.method_1882();
		y += 10;
		targetField = new class_342(field_22793, contentX + 2, y, contentW - 4, 16, class_2561.method_43470("Target Level"));
		targetField.method_1852(prevTarget);
		targetField.method_1863(s -> recalc());
		method_37063(targetField);

		copyBtnW = 60;
		copyBtnH = 16;
		// The copy button sits at the same height as the result text, right-aligned. Close starts
		// HDR_H pixels above the panel bottom.
		copyBtnX = panelX + PANEL_W - pad - copyBtnW;
		copyBtnY = panelY + PANEL_H - 60;

		closeBtnW = 60;
		closeBtnH = 18;
		closeBtnX = panelX + PANEL_W - pad - closeBtnW;
		closeBtnY = panelY + PANEL_H - HDR_H;

		// Recomputes for the current selection, since the category may have just changed.
		recalc();
	}

	private void recalc() {
		error = null;
		total = 0L;

		// Blank or non-numeric text parses as 0, and so reports the "1 or higher" error instead of
		// throwing.
		int cur = parseSafe(currentField);
		int tgt = parseSafe(targetField);

		if (cur < 1 || tgt < 1) {
			error = "Levels must be 1 or higher.";
			return;
		}
		// Equal levels are rejected too, e.g. current 5 and target 5, because totalLinear would
		// then sum an empty range.
		if (tgt <= cur) {
			error = "Target must be greater than current.";
			return;
		}

		if (category == CosmicEnergyMath.Category.PICKAXE) {
			total = CosmicEnergyMath.totalPickaxe(pickaxeType, cur, tgt);
		} else if (category == CosmicEnergyMath.Category.SATCHEL) {
			total = CosmicEnergyMath.totalSatchel(satchelType, satchelVariant, cur, tgt);
		} else {
			total = CosmicEnergyMath.totalSpecial(specialType, cur, tgt);
		}
	}

	/**
	 * Trims spaces first; values beyond int range also throw NumberFormatException and become 0.
	 */
	private static int parseSafe(class_342 box) {
		if (box == null) return 0;
		try {
			return Integer.parseInt(box.method_1882().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
		// Drawn back to front: dim backdrop, shadow offset by 4 pixels, panel body, header strip,
		// then a 2-pixel accent bar on the left edge.
		graphics.method_25294(0, 0, field_22789, field_22790, COL_BG);
		graphics.method_25294(panelX + 4, panelY + 4, panelX + PANEL_W + 4, panelY + PANEL_H + 4, COL_SHADOW);
		graphics.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, COL_PANEL_BG);
		graphics.method_25294(panelX, panelY, panelX + PANEL_W, panelY + HDR_H, COL_PANEL_HDR);
		graphics.method_25294(panelX, panelY, panelX + 2, panelY + PANEL_H, COL_ACCENT);

		String title = "NRG Bot Calculator";
		int titleW = field_22793.method_1727(title);
		// Text is 8 pixels tall, so (HDR_H − 8)/2 centres it vertically in the header.
		graphics.method_51433(field_22793, title, panelX + (PANEL_W - titleW) / 2, panelY + (HDR_H - 8) / 2, COL_ACCENT_TXT, false);

		graphics.method_51433(field_22793, "Energy needed to upgrade levels.", panelX + 12, panelY + HDR_H + 4, COL_TEXT_DIM, false);

		drawCycleRow(graphics, categoryRowX, categoryRowY, categoryRowW, "Category", category.label, mouseX, mouseY);

		if (category == CosmicEnergyMath.Category.PICKAXE) {
			drawCycleRow(graphics, typeRowX, typeRowY, typeRowW, "Pickaxe", pickaxeType.label, mouseX, mouseY);
		} else if (category == CosmicEnergyMath.Category.SATCHEL) {
			drawCycleRow(graphics, typeRowX, typeRowY, typeRowW, "Satchel", satchelType.label, mouseX, mouseY);
			drawCycleRow(graphics, variantRowX, variantRowY, variantRowW, "Variant", satchelVariant.label, mouseX, mouseY);
		} else {
			// Special satchels reuse the type row position, with the label "Satchel".
			drawCycleRow(graphics, typeRowX, typeRowY, typeRowW, "Satchel", specialType.label, mouseX, mouseY);
		}

		if (currentField != null) {
			// Labels sit 10 pixels above each field, which is why method_25426 adds 10 to y before
			// placing each field.
			graphics.method_51433(field_22793, "Current Level", currentField.method_46426() - 2, currentField.method_46427() - 10, COL_TEXT, false);
		}
		if (targetField != null) {
			graphics.method_51433(field_22793, "Target Level", targetField.method_46426() - 2, targetField.method_46427() - 10, COL_TEXT, false);
		}

		// Draws the added widgets, here the two text fields, over the panel; the result text and
		// buttons come after and so stay on top.
		super.method_25394(graphics, mouseX, mouseY, delta);

		int resultY = panelY + PANEL_H - 60;
		int resultX = panelX + 12;
		graphics.method_51433(field_22793, "Result:", resultX, resultY, COL_TEXT, false);
		if (error != null) {
			graphics.method_51433(field_22793, error, resultX, resultY + 12, COL_OFF, false);
		} else {
			// Groups digits for display, e.g. 19200 as 19,200 in the default locale; the § code
			// switches the colour of the number.
			String formatted = String.format("%,d", total);
			graphics.method_51433(field_22793, "Energy needed: §e" + formatted, resultX, resultY + 12, COL_TEXT, false);
		}

		boolean copyHover = inRect(mouseX, mouseY, copyBtnX, copyBtnY, copyBtnW, copyBtnH);
		// A click sets a deadline one second ahead. Until the clock passes it, the button turns
		// COL_ON and reads "Copied!".
		boolean copyFlash = System.currentTimeMillis() < copyFlashUntilMs;
		int copyBg = copyFlash ? COL_ON : (copyHover ? COL_ACCENT : COL_ACCENT_DIM);
		graphics.method_25294(copyBtnX, copyBtnY, copyBtnX + copyBtnW, copyBtnY + copyBtnH, copyBg);
		String copyLabel = copyFlash ? "Copied!" : "Copy";
		int clw = field_22793.method_1727(copyLabel);
		graphics.method_51433(field_22793, copyLabel, copyBtnX + (copyBtnW - clw) / 2, copyBtnY + (copyBtnH - 8) / 2, 0xFFFFFFFF, false);

		boolean closeHover = inRect(mouseX, mouseY, closeBtnX, closeBtnY, closeBtnW, closeBtnH);
		graphics.method_25294(closeBtnX, closeBtnY, closeBtnX + closeBtnW, closeBtnY + closeBtnH, closeHover ? COL_MOD_HOV : COL_MOD_BG);
		String closeLabel = "Close";
		int cw = field_22793.method_1727(closeLabel);
		graphics.method_51433(field_22793, closeLabel, closeBtnX + (closeBtnW - cw) / 2, closeBtnY + (closeBtnH - 8) / 2, COL_TEXT, false);
	}

	private void drawCycleRow(class_332 graphics, int rx, int ry, int rw, String label, String value, int mouseX, int mouseY) {
		boolean hover = inRect(mouseX, mouseY, rx, ry, rw, ROW_H);
		graphics.method_25294(rx, ry, rx + rw, ry + ROW_H, hover ? COL_MOD_HOV : COL_SETTING_BG);
		graphics.method_25294(rx, ry, rx + 2, ry + ROW_H, COL_ACCENT);
		graphics.method_51433(field_22793, label, rx + 8, ry + (ROW_H - 8) / 2, COL_TEXT, false);
		// The value is right-aligned 8 pixels from the row edge, with arrows showing that it can
		// be cycled.
		String shown = "< " + value + " >";
		int sw = field_22793.method_1727(shown);
		graphics.method_51433(field_22793, shown, rx + rw - sw - 8, ry + (ROW_H - 8) / 2, COL_ACCENT_TXT, false);
	}

	private static boolean inRect(int mx, int my, int rx, int ry, int rw, int rh) {
		// Half-open: the right and bottom edges are outside, so two adjacent rectangles never both
		// match.
		return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
	}

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		// Coordinates are truncated to ints to match the integer rectangles.
		int mx = (int) event.comp_4798();
		int my = (int) event.comp_4799();

		if (inRect(mx, my, categoryRowX, categoryRowY, categoryRowW, ROW_H)) {
			// A category change goes through method_25426, because the variant row, and so the
			// layout, depends on it. A button value of 1 steps backwards.
			cycle(category, event.method_74245() == 1, (v) -> {
				category = v;
				method_25426();
			});
			return true;
		}
		// Each category keeps its own type field, so switching back restores the earlier pickaxe
		// or satchel choice.
		if (inRect(mx, my, typeRowX, typeRowY, typeRowW, ROW_H)) {
			if (category == CosmicEnergyMath.Category.PICKAXE) {
				pickaxeType = cycleEnum(pickaxeType, event.method_74245() == 1);
			} else if (category == CosmicEnergyMath.Category.SATCHEL) {
				satchelType = cycleEnum(satchelType, event.method_74245() == 1);
			} else {
				specialType = cycleEnum(specialType, event.method_74245() == 1);
			}
			recalc();
			return true;
		}
		// The −1 marker stops an old variant rectangle from catching clicks outside the satchel
		// category.
		if (variantRowX >= 0 && inRect(mx, my, variantRowX, variantRowY, variantRowW, ROW_H)) {
			satchelVariant = cycleEnum(satchelVariant, event.method_74245() == 1);
			recalc();
			return true;
		}
		if (inRect(mx, my, copyBtnX, copyBtnY, copyBtnW, copyBtnH)) {
			// Copies the ungrouped number. With an error the text is empty, so nothing is copied
			// or flashed, though the click is still consumed.
			String txt = error != null ? "" : String.valueOf(total);
			if (!txt.isEmpty()) {
				class_310.method_1551().field_1774.method_1455(txt);
				copyFlashUntilMs = System.currentTimeMillis() + 1000L;
			}
			return true;
		}
		if (inRect(mx, my, closeBtnX, closeBtnY, closeBtnW, closeBtnH)) {
			method_25419();
			return true;
		}

		// Clicks outside the custom controls go to the default handling, which includes the added
		// text fields.
		return super.method_25402(event, doubleClick);
	}

	/**
	 * Wraps at both ends: stepping backwards from ordinal 0 in a three-constant enum gives (0 − 1
	 * + 3) % 3 = 2, the last constant. Unlike cycleEnum, it hands the result to a setter.
	 */
	private static <E extends Enum<E>> void cycle(E current, boolean reverse, Consumer<E> setter) {
		E[] values = (E[]) current.getClass().getEnumConstants();
		int n = values.length;
		int next = reverse
				? (current.ordinal() - 1 + n) % n
				: (current.ordinal() + 1) % n;
		setter.accept(values[next]);
	}

	/**
	 * Same wrapping as cycle, but returns the next constant for direct assignment.
	 */
	private static <E extends Enum<E>> E cycleEnum(E current, boolean reverse) {
		E[] values = (E[]) current.getClass().getEnumConstants();
		int n = values.length;
		int next = reverse
				? (current.ordinal() - 1 + n) % n
				: (current.ordinal() + 1) % n;
		return values[next];
	}

	public boolean method_25421() {
		return false;
	}
}
