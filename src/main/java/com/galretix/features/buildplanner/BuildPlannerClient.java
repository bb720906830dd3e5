/*
 * Adds a list of planned enchants that are missing to item tooltips while left control is held,
 * and opens the planner screen on request. The listener set up by register maps the item to a
 * BuildPiece and takes that piece's planned enchants from the active BuildPlannerProfiles state.
 * It then checks each catalog name against the tooltip text already built. Names and tooltip lines
 * pass through the same normalize step, so differences in case, hyphens, underscores and
 * punctuation do not matter. The class holds no state of its own, and every tooltip reads the
 * profile anew.
 */
package com.galretix.features.buildplanner;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_1041;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class BuildPlannerClient {
    private BuildPlannerClient() {
    }

    /**
     * Each call adds another listener, so this should run once; a second call would append the
     * missing-enchant section twice per tooltip.
     */
    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, context, tooltipType, lines) -> appendMissingBuildEnchants(stack, lines));
    }

    public static void openPlanner() {
        class_310 client = class_310.method_1551();
        // Returns early when field_1755 is already a BuildPlannerScreen, so a repeat call keeps
        // the open planner instead of putting a fresh instance through method_1507.
        if (client.field_1755 instanceof BuildPlannerScreen) {
            return;
        }
        client.method_1507(new BuildPlannerScreen());
    }

    private static BuildPlannerState loadTooltipState() {
        // Uses whichever profile is currently active.
        return BuildPlannerProfiles.current();
    }

    public static void invalidateTooltipState() {
        // Profile state is re-read from memory each tooltip; no cache to drop.
    }

    private static void appendMissingBuildEnchants(class_1799 stack, List<class_2561> lines) {
        // Empty stacks and tooltips shown without left control leave the lines untouched, and for
        // empty stacks the key check is skipped entirely.
        if (stack.method_7960() || !isControlDown()) {
            return;
        }

        BuildPiece piece = pieceFor(stack.method_7909());
        if (piece == null) {
            return;
        }

        BuildPlannerState state = loadTooltipState();
        // The check runs against the lines already in the list, so it sees only what the tooltip
        // holds when this listener runs.
        List<MissingEnchant> missing = missingEnchants(piece, state, lines);
        if (missing.isEmpty()) {
            return;
        }

        lines.add(class_2561.method_43473());
        lines.add(class_2561.method_43470("Missing build enchants:").method_27692(class_124.field_1061));
        for (MissingEnchant enchant : missing) {
            // A planned level equal to the catalog maximum, e.g. 5 with max 5, adds field_1067 to
            // both the name and the level on top of their usual formatting.
            boolean atMaxLevel = enchant.maxLevel() == enchant.level();
            class_2561 enchantName = atMaxLevel
                    ? class_2561.method_43470(enchant.name()).method_27695(tierFormatting(enchant.rarity()), class_124.field_1067)
                    : class_2561.method_43470(enchant.name()).method_27692(tierFormatting(enchant.rarity()));
            class_2561 enchantLevel = atMaxLevel
                    ? class_2561.method_43470(" " + BuildPlannerState.toRoman(enchant.level())).method_27695(class_124.field_1075, class_124.field_1067)
                    : class_2561.method_43470(" " + BuildPlannerState.toRoman(enchant.level())).method_27692(class_124.field_1075);
            lines.add(class_2561.method_43470("- ").method_27692(class_124.field_1063)
                    .method_10852(enchantName)
                    .method_10852(enchantLevel));
        }
    }

    // Checks the left control key.
    private static boolean isControlDown() {
        // Any failure in the reflection or the key query gives false, so the tooltip simply stays
        // unchanged.
        try {
            class_1041 win = class_310.method_1551().method_22683();
            long handle;
            try {
                // The native window handle is read by reflection from a field named window and
                // passed to GLFW; only left control is tested, so right control does not count.
                java.lang.reflect.Field f = win.getClass().getDeclaredField("window");
                f.setAccessible(true);
                handle = (long) f.get(win);
            } catch (NoSuchFieldException ex) {
                // mapping fallback: grab the first long field (the GLFW window id)
                long h = 0L;
                for (java.lang.reflect.Field f : win.getClass().getDeclaredFields()) {
                    if (f.getType() == long.class) {
                        f.setAccessible(true);
                        h = (long) f.get(win);
                        break;
                    }
                }
                // If the class has no long field, h stays 0, which the check below treats as not
                // pressed.
                handle = h;
            }
            if (handle == 0L) {
                return false;
            }
            return org.lwjgl.glfw.GLFW.glfwGetKey(handle, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unknown catalog IDs are skipped silently. Only the name is matched, not the level, so an
     * enchant present at a lower level than planned is not reported, and a match anywhere in the
     * tooltip text counts.
     */
    private static List<MissingEnchant> missingEnchants(BuildPiece piece, BuildPlannerState state, List<class_2561> lines) {
        String tooltipText = tooltipText(lines);
        List<MissingEnchant> missing = new java.util.ArrayList<>();
        for (PlannedEnchant planned : state.enchants(piece)) {
            EnchantCatalog.byId(planned.id()).ifPresent(definition -> {
                // E.g. a catalog name Life-Steal becomes life steal, which is found in a tooltip
                // line Life Steal V normalized to life steal v.
                String normalizedName = normalize(definition.name());
                if (!tooltipText.contains(normalizedName)) {
                    missing.add(new MissingEnchant(definition.name(), planned.level(), definition.maxLevel(), definition.rarity()));
                }
            });
        }
        return missing;
    }

    // Text colour for each rarity tier.
    private static class_124 tierFormatting(String rarity) {
        // Matching ignores case through Locale.ROOT, and any rarity not listed falls back to the
        // same colour as simple.
        return switch (rarity.toLowerCase(Locale.ROOT)) {
            case "simple" -> class_124.field_1068;
            case "uncommon" -> class_124.field_1060;
            case "elite" -> class_124.field_1078;
            case "ultimate" -> class_124.field_1054;
            case "legendary" -> class_124.field_1065;
            case "godly" -> class_124.field_1061;
            default -> class_124.field_1068;
        };
    }

    private static String tooltipText(List<class_2561> lines) {
        StringBuilder builder = new StringBuilder();
        for (class_2561 line : lines) {
            // Each line is normalized on its own and followed by a newline, which normalize never
            // produces, so a name cannot match across two lines.
            builder.append(normalize(line.getString())).append('\n');
        }
        return builder.toString();
    }

    /**
     * Order matters: apostrophes are dropped before the general filter so the word stays joined,
     * while hyphens and underscores become spaces so they split words; e.g. King's
     * Double_Strike-II! becomes kings double strike ii.
     */
    private static String normalize(String value) {
        return value.toLowerCase(Locale.ROOT)
                .replace("'", "")
                .replace("-", " ")
                .replace("_", " ")
                .replaceAll("[^a-z0-9 ]", "")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Compares item identity against fixed item constants: seven map to HELMET and six to each
     * other piece, and anything else gives null, so no section is added.
     */
    private static BuildPiece pieceFor(class_1792 item) {
        if (item == class_1802.field_8267 || item == class_1802.field_8283 || item == class_1802.field_8743 || item == class_1802.field_8862 || item == class_1802.field_8805 || item == class_1802.field_22027 || item == class_1802.field_8090) {
            return BuildPiece.HELMET;
        }
        if (item == class_1802.field_8577 || item == class_1802.field_8873 || item == class_1802.field_8523 || item == class_1802.field_8678 || item == class_1802.field_8058 || item == class_1802.field_22028) {
            return BuildPiece.CHESTPLATE;
        }
        if (item == class_1802.field_8570 || item == class_1802.field_8218 || item == class_1802.field_8396 || item == class_1802.field_8416 || item == class_1802.field_8348 || item == class_1802.field_22029) {
            return BuildPiece.LEGGINGS;
        }
        if (item == class_1802.field_8370 || item == class_1802.field_8313 || item == class_1802.field_8660 || item == class_1802.field_8753 || item == class_1802.field_8285 || item == class_1802.field_22030) {
            return BuildPiece.BOOTS;
        }
        if (item == class_1802.field_8091 || item == class_1802.field_8528 || item == class_1802.field_8371 || item == class_1802.field_8845 || item == class_1802.field_8802 || item == class_1802.field_22022) {
            return BuildPiece.SWORD;
        }
        if (item == class_1802.field_8406 || item == class_1802.field_8062 || item == class_1802.field_8475 || item == class_1802.field_8825 || item == class_1802.field_8556 || item == class_1802.field_22025) {
            return BuildPiece.AXE;
        }
        return null;
    }

    /**
     * Display data for one missing enchant: level is the planned level, while maxLevel and rarity
     * come from the catalog.
     */
    @Environment(EnvType.CLIENT)
    private record MissingEnchant(String name, int level, int maxLevel, String rarity) {
    }
}
