/*
 * Maps notification sound ids to short labels, list positions and sound events. IDS and LABELS are
 * parallel arrays, so index i of one names the same choice as index i of the other. indexOf turns
 * an id into that shared index, and label and combinedIndex build on it. soundEventFor maps the
 * same ids to sounds through its own switch.
 */
package com.galretix.features.notify;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

@Environment(EnvType.CLIENT)
public final class ChatNotifySounds {
	private ChatNotifySounds() {}

	/**
	 * Order matters: index 0 is "off", and indexOf and combinedIndex return positions into this
	 * array, so a new id needs its label at the same position in LABELS.
	 */
	public static final String[] IDS = {
		"off",
		"bell",
		"pling",
		"chime",
		"experience",
		"levelup",
		"harp",
		"guitar",
		"xylophone",
		"bit",
		"banjo",
		"anvil",
		"toast"
	};

	public static final String[] LABELS = {
		"Off",
		"Bell",
		"Pling",
		"Chime",
		"XP",
		"LevelUp",
		"Harp",
		"Guitar",
		"Xylo",
		"Bit",
		"Banjo",
		"Anvil",
		"Toast"
	};

	/** Index into {@link #IDS} / {@link #LABELS}; unknown ids map to 1 (Bell). */
	public static int indexOf(String id) {
		// Null and unknown ids fall through to 1; "off" is the only id that returns 0.
		if (id != null) {
			for (int i = 0; i < IDS.length; i++) {
				if (IDS[i].equals(id)) {
					return i;
				}
			}
		}
		return 1;
	}

	public static String label(String id) {
		return LABELS[indexOf(id)];
	}

	/** 0 when Notify off; otherwise non-zero sound index (defaults to Bell). */
	public static int combinedIndex(boolean enabled, String id) {
		// When enabled, an "off" id (index 0) is raised to 1 so the result is non-zero; for
		// example (true, "off") gives 1 and (true, "harp") gives 6.
		if (!enabled) {
			return 0;
		}
		int i = indexOf(id);
		return i <= 0 ? 1 : i;
	}

	/**
	 * Null and unrecognised ids both give the same sound as the default branch, and only "off"
	 * yields null, so callers must handle a null result. Some constants are passed through
	 * comp_349() and others are returned as they are.
	 */
	public static class_3414 soundEventFor(String id) {
		if (id == null) {
			return class_3417.field_14793.comp_349();
		}
		return switch (id) {
			case "off" -> null;
			case "pling" -> class_3417.field_14622.comp_349();
			case "chime" -> class_3417.field_14725.comp_349();
			case "experience" -> class_3417.field_14627;
			case "levelup" -> class_3417.field_14709;
			case "harp" -> class_3417.field_15114.comp_349();
			case "guitar" -> class_3417.field_14903.comp_349();
			case "xylophone" -> class_3417.field_14776.comp_349();
			case "bit" -> class_3417.field_18311.comp_349();
			case "banjo" -> class_3417.field_18312.comp_349();
			case "anvil" -> class_3417.field_14833;
			case "toast" -> class_3417.field_14561;
			default -> class_3417.field_14793.comp_349();
		};
	}
}
