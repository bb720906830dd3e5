/*
 * Shows a client HUD list of upcoming timed events, merging lines pushed from the server with a
 * repeating prison-break schedule computed locally from the clock. updateServerEvents parses
 * "label: duration" lines into fixed entries and sets an expiry deadline. tick clears those
 * entries once the deadline passes and otherwise rebuilds the merged list, sorted by seconds until
 * start, on every tick. Writers synchronize on the class and publish an immutable list through a
 * volatile field, so render, getWidth and getHeight read one consistent list without locking.
 * Server entries keep the countdown text from the moment they were received, while prison-break
 * entries are recomputed each tick.
 */
package com.galretix.features.hud;

import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class FutureEventsHud extends BaseHud {
    /**
     * sortSeconds orders the rows; queueActive makes render draw value in green without the "in "
     * prefix.
     */
    @Environment(EnvType.CLIENT)
    private record FutureEvent(String label, String value, long sortSeconds, String iconItem, boolean queueActive) {
    }

    @Environment(EnvType.CLIENT)
    private record PrisonBreakScheduleEvent(String mode, long epochSeconds) {
    }

    @Environment(EnvType.CLIENT)
    private record ParsedLine(String label, String value) {
    }

    /**
     * Matches one number-plus-unit token, so "1h 30m" yields two matches that parseDurationSeconds
     * sums.
     */
    private static final Pattern DURATION_PART_PATTERN = Pattern.compile("(\\d+)\\s*([dhms])", Pattern.CASE_INSENSITIVE);

    private static final class_2561 HEADER = class_2561.method_43470("Future Events:")
            .method_27695(class_124.field_1076, class_124.field_1067, class_124.field_1073);

    /**
     * Anchor of the prison-break slot grid: slot k starts at base + k * interval + display offset,
     * so displayed times sit 90 s before each grid point.
     */
    private static final long PRISON_BREAK_BASE_EPOCH_SECONDS = 1777207500L;
    private static final long PRISON_BREAK_DISPLAY_OFFSET_SECONDS = -90L;
    private static final long PRISON_BREAK_QUEUE_DURATION_SECONDS = 60L;
    /**
     * 90 minutes, i.e. 5400 s between consecutive slots.
     */
    private static final long PRISON_BREAK_INTERVAL_SECONDS = 90L * 60L;
    private static final int PRISON_BREAK_EVENTS_TO_SHOW = 2;

    /**
     * Keyed by item id; ids that resolve to air are stored as the empty stack so later lookups hit
     * the cache.
     */
    private static final Map<String, class_1799> ICON_CACHE = new HashMap<>();
    private static final List<FutureEvent> serverEvents = new ArrayList<>();
    /**
     * Replaced wholesale by rebuildSnapshot and never mutated, so readers can iterate it outside
     * the lock.
     */
    private static volatile List<FutureEvent> futureEventsSnapshot = List.of();
    /**
     * Zero means no deadline is armed; tick only expires server events when this is positive.
     */
    private static long expiresAtMs;
    private static boolean serverSupported;

    public FutureEventsHud() {
        // The id "futureevents" must match the case in HudConfigData so position and enabled state
        // are saved and loaded.
        super("futureevents", true, 10, 300, 1.0f);
    }

    /**
     * Visibility is checked before parsing, so hidden labels are dropped regardless of value; e.g.
     * "Meteor: 1h 5m" becomes label "Meteor", 3900 s, text "1h 5m".
     */
    public static synchronized void updateServerEvents(List<String> rawLines, int ttlSeconds, boolean supported) {
        serverSupported = supported;
        serverEvents.clear();
        for (String rawLine : rawLines) {
            ParsedLine parsed = splitLine(rawLine);
            if (!ModConfig.isFutureEventVisible(parsed.label)) {
                continue;
            }
            OptionalLong duration = parseDurationSeconds(parsed.value);
            if (parsed.label.isEmpty() || duration.isEmpty()) {
                continue;
            }
            // parseDurationSeconds returns Long.MAX_VALUE on overflow and 0 for "now" or "active";
            // both are dropped here, so only strictly future, finite entries remain.
            long seconds = duration.orElse(Long.MAX_VALUE);
            if (seconds <= 0 || seconds == Long.MAX_VALUE) {
                continue;
            }
            serverEvents.add(new FutureEvent(parsed.label, formatDuration(seconds), seconds, iconForLabel(parsed.label), false));
        }

        // A non-positive TTL falls back to 30 s; ttlSeconds is promoted to long before
        // multiplying, so large TTLs don't wrap as int.
        expiresAtMs = ttlSeconds <= 0
                ? System.currentTimeMillis() + 30_000L
                : System.currentTimeMillis() + ttlSeconds * 1000L;
        rebuildSnapshot();
    }

    public static synchronized void clearServerEvents() {
        serverEvents.clear();
        expiresAtMs = 0;
        serverSupported = false;
        rebuildSnapshot();
    }

    @Override
    public void tick(class_310 client) {
        // Expiry clears the events and already rebuilds the snapshot, hence the early return.
        if (expiresAtMs > 0 && System.currentTimeMillis() > expiresAtMs) {
            clearServerEvents();
            return;
        }

        rebuildSnapshot();
    }

    /**
     * Queue entries carry a non-positive sortSeconds, so the ascending sort puts them first.
     */
    private static synchronized void rebuildSnapshot() {
        List<FutureEvent> events = new ArrayList<>(serverEvents);
        events.addAll(nextPrisonBreakEvents());
        events.sort(Comparator.comparingLong(FutureEvent::sortSeconds));
        futureEventsSnapshot = List.copyOf(events);
    }

    /**
     * nextIndex is the first grid point strictly after now; e.g. now = base + 16300 gives floorDiv
     * 3, nextIndex 4, display time base + 21510, so 5210 s remain. Before the anchor the index is
     * clamped to 0 and the queue check is skipped.
     */
    private static List<FutureEvent> nextPrisonBreakEvents() {
        if (!ModConfig.isFutureEventVisible("PrisonBreak")) {
            return List.of();
        }

        long nowSeconds = System.currentTimeMillis() / 1000L;
        long nextIndex = Math.floorDiv(nowSeconds - PRISON_BREAK_BASE_EPOCH_SECONDS, PRISON_BREAK_INTERVAL_SECONDS) + 1;
        if (nextIndex < 0) {
            nextIndex = 0;
        }

        // Room for at most one queue row plus the two scheduled rows.
        List<FutureEvent> events = new ArrayList<>(PRISON_BREAK_EVENTS_TO_SHOW + 1);
        if (nextIndex > 0) {
            PrisonBreakScheduleEvent queueEvt = prisonBreakAtIndex(nextIndex);
            long secondsUntil = queueEvt.epochSeconds() - nowSeconds;
            // Because of the -90 offset, slot nextIndex can already have started; its 60 s queue
            // is shown while now is within that window, e.g. 10 s after start gives "Queue 50s".
            if (secondsUntil <= 0L && secondsUntil > -PRISON_BREAK_QUEUE_DURATION_SECONDS) {
                long queueRemaining = PRISON_BREAK_QUEUE_DURATION_SECONDS + secondsUntil;
                String label = "PrisonBreak (" + queueEvt.mode() + ")";
                String value = "Queue " + queueRemaining + "s";
                events.add(new FutureEvent(label, value, secondsUntil, prisonBreakIcon(queueEvt.mode()), true));
            }
        }

        for (int i = 0; i < PRISON_BREAK_EVENTS_TO_SHOW; i++) {
            PrisonBreakScheduleEvent scheduled = prisonBreakAtIndex(nextIndex + i);
            long secondsUntil = scheduled.epochSeconds() - nowSeconds;
            // Skips a slot whose display time already passed (last 90 s before its grid point), so
            // fewer than two scheduled rows can appear.
            if (secondsUntil <= 0L) {
                continue;
            }
            String label = "PrisonBreak (" + scheduled.mode() + ")";
            events.add(new FutureEvent(label, formatDuration(secondsUntil), secondsUntil, prisonBreakIcon(scheduled.mode()), false));
        }

        return events;
    }

    private static PrisonBreakScheduleEvent prisonBreakAtIndex(long index) {
        long epochSeconds = PRISON_BREAK_BASE_EPOCH_SECONDS
                + (index * PRISON_BREAK_INTERVAL_SECONDS)
                + PRISON_BREAK_DISPLAY_OFFSET_SECONDS;
        // Modes alternate by slot parity: even slots are Vanilla, odd are Godmode.
        String mode = (index & 1L) == 0L ? "Vanilla" : "Godmode";
        return new PrisonBreakScheduleEvent(mode, epochSeconds);
    }

    private static String prisonBreakIcon(String mode) {
        return "Godmode".equalsIgnoreCase(mode) ? "minecraft:diamond_pickaxe" : "minecraft:iron_pickaxe";
    }

    @Override
    public void render(class_332 graphics, class_310 client) {
        // Nothing is drawn without a player.
        if (client.field_1724 == null) return;

        List<FutureEvent> snapshot = futureEventsSnapshot;
        if (snapshot.isEmpty()) {
            if (isEditorOpen()) {
                drawEditorPlaceholder(graphics, client, "Future Events HUD (waiting)");
            }
            return;
        }

        graphics.method_51439(client.field_1772, HEADER, x, y, 0xFFFF55FF, true);

        // Rows start 13 px under the header and take 20 px each (label at +1, value at +12);
        // getHeight uses the same spacing.
        int drawY = 13;
        for (FutureEvent event : snapshot) {
            class_1799 icon = getIconStack(event.iconItem);
            if (!icon.method_7960()) {
                graphics.method_51427(icon, x, y + drawY);
            }

            // The 16 px item icon plus a 2 px gap shifts text right by 18 only when an icon
            // exists.
            int textX = icon.method_7960() ? 0 : 18;
            graphics.method_51433(client.field_1772, event.label, x + textX, y + drawY + 1, 0xFFFFDD55, true);
            String valueText = event.queueActive ? event.value : "in " + event.value;
            int valueColor = event.queueActive ? 0xFF55FF55 : 0xFFAAAAAA;
            graphics.method_51433(client.field_1772, valueText, x + textX, y + drawY + 12, valueColor, true);

            drawY += 20;
        }
    }

    /**
     * Splits at the first colon only if it is neither first nor last character; otherwise the
     * whole line becomes the label with an empty value, which later fails duration parsing and is
     * dropped.
     */
    private static ParsedLine splitLine(String line) {
        if (line == null) {
            return new ParsedLine("", "");
        }
        String trimmed = line.trim();
        int separator = trimmed.indexOf(':');
        if (separator > 0 && separator < trimmed.length() - 1) {
            return new ParsedLine(trimmed.substring(0, separator).trim(), trimmed.substring(separator + 1).trim());
        }
        return new ParsedLine(trimmed, "");
    }

    /**
     * Only the text before '|' is read and an optional "check in " prefix is stripped; e.g. "Check
     * in 1d 2h | x" gives 93600. Bare digits are seconds, and digit strings too large for a long,
     * or an empty value, fail parseLong and yield empty.
     */
    private static OptionalLong parseDurationSeconds(String statusText) {
        if (statusText == null) {
            return OptionalLong.empty();
        }

        String normalized = primaryStatusSegment(statusText).toLowerCase(Locale.ROOT);
        if (normalized.startsWith("check in ")) {
            normalized = normalized.substring("check in ".length()).trim();
        }
        if (normalized.equals("now") || normalized.equals("active")) {
            return OptionalLong.of(0L);
        }
        if (isUnavailableStatus(normalized)) {
            return OptionalLong.empty();
        }
        if (normalized.chars().allMatch(Character::isDigit)) {
            try {
                return OptionalLong.of(Long.parseLong(normalized));
            } catch (NumberFormatException ignored) {
                return OptionalLong.empty();
            }
        }

        Matcher matcher = DURATION_PART_PATTERN.matcher(normalized);
        long totalSeconds = 0L;
        boolean found = false;
        while (matcher.find()) {
            found = true;
            long amount = Long.parseLong(matcher.group(1));
            long multiplier = switch (Character.toLowerCase(matcher.group(2).charAt(0))) {
                case 'd' -> 86_400L;
                case 'h' -> 3_600L;
                case 'm' -> 60L;
                case 's' -> 1L;
                default -> 0L;
            };
            // Saturates to Long.MAX_VALUE instead of wrapping on multiply or add overflow.
            if (amount > Long.MAX_VALUE / multiplier) {
                return OptionalLong.of(Long.MAX_VALUE);
            }
            long seconds = amount * multiplier;
            if (Long.MAX_VALUE - totalSeconds < seconds) {
                return OptionalLong.of(Long.MAX_VALUE);
            }
            totalSeconds += seconds;
        }
        return found ? OptionalLong.of(totalSeconds) : OptionalLong.empty();
    }

    /**
     * Keeps only the two largest nonzero units and falls back to "0s" when all are zero; e.g.
     * 93784 gives "1d 2h" and 3605 gives "1h 5s".
     */
    private static String formatDuration(long totalSeconds) {
        long days = totalSeconds / 86_400L;
        totalSeconds %= 86_400L;
        long hours = totalSeconds / 3_600L;
        totalSeconds %= 3_600L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;

        List<String> parts = new ArrayList<>(2);
        if (days > 0) {
            parts.add(days + "d");
        }
        if (hours > 0 && parts.size() < 2) {
            parts.add(hours + "h");
        }
        if (minutes > 0 && parts.size() < 2) {
            parts.add(minutes + "m");
        }
        if ((seconds > 0 || parts.isEmpty()) && parts.size() < 2) {
            parts.add(seconds + "s");
        }
        return String.join(" ", parts);
    }

    private static String primaryStatusSegment(String value) {
        String trimmed = value == null ? "" : value.trim();
        int metadataSeparator = trimmed.indexOf('|');
        return metadataSeparator >= 0 ? trimmed.substring(0, metadataSeparator).trim() : trimmed;
    }

    /**
     * Compared exactly against the already lowercased status, so these texts yield no duration.
     */
    private static boolean isUnavailableStatus(String status) {
        return status.equals("unavailable")
                || status.equals("not scheduled")
                || status.equals("max day")
                || status.equals("n/a");
    }

    /**
     * First matching substring wins, so order matters: "Credit Sale" maps to gold ingot because
     * "credit" is tested before "sale".
     */
    private static String iconForLabel(String label) {
        String normalized = label.toLowerCase(Locale.ROOT);
        if (normalized.contains("meteor")) return "minecraft:fire_charge";
        if (normalized.contains("merchant")) return "minecraft:emerald";
        if (normalized.contains("koth")) return "minecraft:beacon";
        if (normalized.contains("altar")) return "minecraft:enchanting_table";
        if (normalized.contains("credit")) return "minecraft:gold_ingot";
        if (normalized.contains("jackpot")) return "minecraft:diamond";
        if (normalized.contains("sale")) return "minecraft:paper";
        if (normalized.contains("reboot")) return "minecraft:redstone";
        if (normalized.contains("level")) return "minecraft:experience_bottle";
        return "minecraft:clock";
    }

    /**
     * If resolving the id throws, the empty stack is returned without caching, so that id is
     * retried on every call.
     */
    private static class_1799 getIconStack(String itemId) {
        if (itemId == null) return class_1799.field_8037;
        class_1799 cached = ICON_CACHE.get(itemId);
        if (cached != null) {
            return cached;
        }

        try {
            class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(itemId));
            class_1799 stack = item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
            ICON_CACHE.put(itemId, stack);
            return stack;
        } catch (Exception e) {
            return class_1799.field_8037;
        }
    }

    @Override
    public int getWidth(class_310 client) {
        // Falls back to 150 px while no font renderer exists.
        if (client.field_1772 == null) return 150;
        List<FutureEvent> snapshot = futureEventsSnapshot;
        if (snapshot.isEmpty() && isEditorOpen()) {
            return client.field_1772.method_1727("Future Events HUD (waiting)");
        }
        // Width is the widest of the header and each label and value, each with the 18 px icon
        // offset counted even for iconless rows, plus 8 px padding.
        int maxW = client.field_1772.method_1727("Future Events:");
        for (FutureEvent event : snapshot) {
            maxW = Math.max(maxW, 18 + client.field_1772.method_1727(event.label));
            String valueText = event.queueActive ? event.value : "in " + event.value;
            maxW = Math.max(maxW, 18 + client.field_1772.method_1727(valueText));
        }
        return maxW + 8;
    }

    @Override
    public int getHeight(class_310 client) {
        int total = futureEventsSnapshot.size();
        if (total == 0) {
            // 11 px fits the single placeholder line drawn in the editor.
            return isEditorOpen() ? 11 : 0;
        }
        return 13 + (total * 20) + 6; // 13 header offset, 20px per item + bottom padding
    }

    @Override
    public String getDisplayName() {
        return "Future Events HUD";
    }
}
