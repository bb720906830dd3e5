/*
 * Adds remaining-time lines to the tooltip of items whose name reads like "1,500 Gang Points".
 * register hooks the tooltip callback, checks the config flags, and hands the stack and line list
 * to append. append finds an "Expires at ..." line and passes it to parseExpiry, which turns the
 * month, day, 12-hour time and zone abbreviation into an Instant. formatDuration then renders the
 * time left, and a second line shows the same moment in the system time zone. An item without a
 * recognised date and zone gets no extra lines.
 */
package com.galretix.features.itemvisuals;

import com.galretix.ModConfig;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class GangPointsTooltip {

    /**
     * Digits may carry commas and the trailing S is optional, so both "1,500 Gang Points" and "1
     * gang point" match; \b stops a match inside longer words.
     */
    private static final Pattern GANG_POINTS_NAME = Pattern.compile(
            "\\b([0-9,]+)\\s+GANG\\s+POINTS?\\b", 
            Pattern.CASE_INSENSITIVE);

    /**
     * Groups are 1 month word, 2 day, 3 hour, 4 minutes, 5 AM/PM, 6 zone abbreviation. A dot or
     * comma after the month and a comma after the day are optional, as in "Expires at Sept. 14,
     * 9:05 PM EDT".
     */
    private static final Pattern EXPIRES_AT = Pattern.compile(
            "Expires\\s+at\\s+([A-Za-z]{3,9})\\.?,?\\s+(\\d{1,2}),?\\s+(\\d{1,2}):(\\d{2})\\s*([AaPp][Mm])\\s+([A-Za-z]{2,5})",
            Pattern.CASE_INSENSITIVE);

    /**
     * Locale.US keeps month names and the AM/PM marker in English whatever the system locale is.
     */
    private static final DateTimeFormatter LOCAL_FMT = DateTimeFormatter.ofPattern("MMM d, h:mm a z", Locale.US);

    private static final Map<String, Integer> MONTHS = new HashMap<>();
    /**
     * Fixed offsets keyed by upper-case abbreviation; a zone not listed here makes parseExpiry
     * return null, and the tooltip is left unchanged.
     */
    private static final Map<String, ZoneOffset> ZONES = new HashMap<>();
    static {
        String[] m = {"jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"};
        // Maps "jan" to 1 through "dec" to 12.
        for (int i = 0; i < m.length; i++) MONTHS.put(m[i], i + 1);
        ZONES.put("UTC", ZoneOffset.UTC);
        ZONES.put("GMT", ZoneOffset.UTC);
        ZONES.put("EDT", ZoneOffset.ofHours(-4));
        ZONES.put("EST", ZoneOffset.ofHours(-5));
        ZONES.put("CDT", ZoneOffset.ofHours(-5));
        ZONES.put("CST", ZoneOffset.ofHours(-6));
        ZONES.put("MDT", ZoneOffset.ofHours(-6));
        ZONES.put("MST", ZoneOffset.ofHours(-7));
        ZONES.put("PDT", ZoneOffset.ofHours(-7));
        ZONES.put("PST", ZoneOffset.ofHours(-8));
    }

    private GangPointsTooltip() {}

    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            // Exceptions are swallowed so a failure here never interrupts the rest of tooltip
            // building.
            try {
                if (!ModConfig.isModActive() || !ModConfig.gangPointsTooltipEnabled) return;
                append(stack, lines);
            } catch (Exception ignored) {}
        });
    }

    private static void append(class_1799 stack, List<class_2561> lines) {
        if (stack == null || stack.method_7960()) return;

        if (!GANG_POINTS_NAME.matcher(stack.method_7964().getString()).find()) return;

        // Stops if the list already has an "Expires in:" line, so the extra lines are not added
        // twice.
        for (class_2561 c : lines) {
            if (c.getString().startsWith("Expires in:")) return;
        }

        Instant expiry = null;
        // Only the first matching line is used; if its month or zone is unknown, parseExpiry gives
        // null and nothing is added.
        for (class_2561 c : lines) {
            Matcher m = EXPIRES_AT.matcher(c.getString());
            if (m.find()) { expiry = parseExpiry(m); break; }
        }
        if (expiry == null) return;

        long remMs = expiry.toEpochMilli() - System.currentTimeMillis();

        // Zero or negative time left shows "expired" instead of a duration.
        if (remMs <= 0) {
            lines.add(class_2561.method_43470("Expires in: expired").method_27692(class_124.field_1061));
        } else {
            lines.add(class_2561.method_43470("Expires in: " + formatDuration(remMs)).method_27692(class_124.field_1065));
        }
        // A failure while formatting the local time drops only this line; the "Expires in:" line
        // has already been added.
        try {
            lines.add(class_2561.method_43470("Local: " + LOCAL_FMT.format(
                    expiry.atZone(ZoneId.systemDefault()))).method_27692(class_124.field_1065));
        } catch (Exception ignored) {}
    }

    private static Instant parseExpiry(Matcher m) {
        // Only the first three letters count, so "September" and "Sept" both become "sep", which
        // maps to 9.
        Integer month = MONTHS.get(m.group(1).substring(0, 3).toLowerCase(Locale.US));
        ZoneOffset zone = ZONES.get(m.group(6).toUpperCase(Locale.US));
        if (month == null || zone == null) return null;
        int day = Integer.parseInt(m.group(2));
        // Converts 12-hour to 24-hour time: 12 AM gives 0, 12 PM gives 0 + 12 = 12, and 3 PM gives
        // 15.
        int hour = Integer.parseInt(m.group(3)) % 12;
        if (m.group(5).equalsIgnoreCase("PM")) hour += 12;
        int minute = Integer.parseInt(m.group(4));
        int year = OffsetDateTime.now(zone).getYear();
        Instant inst = LocalDateTime.of(year, month, day, hour, minute).toInstant(zone);
        long now = System.currentTimeMillis();
        // The tooltip has no year; shift across the year boundary when the date lands implausibly far off.
        if (inst.toEpochMilli() < now - 48L * 3600_000L) {
            // For example, on Dec 30 a "Jan 2" date first lands on this year's January, far more
            // than 48 hours past, so next year's Jan 2 is used instead.
            inst = LocalDateTime.of(year + 1, month, day, hour, minute).toInstant(zone);
        } else if (inst.toEpochMilli() > now + 60L * 86400_000L) {
            // Likewise, on Jan 2 a "Dec 30" date first lands almost a year ahead, beyond the
            // 60-day limit, so the previous year is used.
            inst = LocalDateTime.of(year - 1, month, day, hour, minute).toInstant(zone);
        }
        return inst;
    }

    /**
     * Truncates to whole seconds; 90,061,000 ms gives "1d 1h 1m 1s". The day part is left out when
     * it is zero, giving forms like "0h 5m 3s".
     */
    private static String formatDuration(long ms) {
        long s = ms / 1000;
        long d = s / 86400; s %= 86400;
        long h = s / 3600;  s %= 3600;
        long m = s / 60;    s %= 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("d ");
        sb.append(h).append("h ").append(m).append("m ").append(s).append("s");
        return sb.toString();
    }
}
