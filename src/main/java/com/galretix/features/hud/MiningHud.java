/*
 * Tracks mining progress while a pickaxe is held and shows the level, the time to the next level
 * and hourly rates for energy, XP and money. On every fifth active tick, tick parses the sidebar
 * into level and XP fields, reads the held pickaxe's energy from its custom data and asks
 * SatchelHud for an estimated money value. Each reading is compared with its stored baseline, and
 * the positive change per second feeds an exponential moving average. render and getWidth only
 * read those fields and averages. Putting the pickaxe away resets timing state but keeps the
 * averages.
 */
package com.galretix.features.hud;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public class MiningHud extends BaseHud {
    // -------------------------
    // Sidebar parsing
    // -------------------------
    private static final Pattern LEVEL_LINE =
            Pattern.compile("^\\s*(\\d+)\\s*\\(\\s*([\\d,]+)\\s*XP\\s*\\)\\s*$");

    /**
     * Matches a line such as "4,500 (37.5%) to 13": group 1 becomes xpToNext, group 3 becomes
     * nextLevel, and the percentage in group 2 is never read.
     */
    private static final Pattern PROGRESS_LINE =
            Pattern.compile("^\\s*([\\d,]+)\\s*\\(\\s*([\\d.]+)%\\s*\\)\\s*to\\s*(\\d+)\\s*$");

    // -------------------------
    // Sampling + smoothing
    // -------------------------
    private static final int SAMPLE_INTERVAL_TICKS = 5;     // 0.25s
    /**
     * Counted down by SAMPLE_INTERVAL_TICKS per sample, so 20 gives four priming samples (20, 15,
     * 10, 5) before the fifth one measures rates.
     */
    private static final int WARMUP_TICKS = 20;             // 1s
    /**
     * Used as alpha = 1 - exp(-dt / 120); at dt = 0.25 s alpha is about 0.00208, so a steady new
     * rate takes roughly two minutes to cover about 63% of the gap.
     */
    private static final double TAU_SECONDS = 120.0;        // 2 min average
    private static final double MAX_DT_SECONDS = 2.0;

    /**
     * These sidebar values change only when a line parses, so they keep their last values while
     * the sidebar is missing.
     */
    private int level = 0;
    private long lifetimeXp = 0;   // amount in parentheses after level
    private long xpToNext = 0;     // from PROGRESS_LINE
    private int nextLevel = 0;     // from PROGRESS_LINE

    // Energy tracking (direct from pickaxe NBT)
    private double lastEnergy = -1;

    // XP tracking (lifetimeXp delta)
    private long lastLifetimeXp = -1;

    // Sampling state
    private boolean wasActive = false;
    /**
     * -1 matches no slot, so the first active tick always arms warmup; any later slot change
     * re-arms it.
     */
    private int activeSlot = -1;
    private int warmupTicks = 0;
    private int tickCounter = 0;
    /**
     * A non-positive value means no previous sample, which makes the next dt 0 and so only primes
     * baselines.
     */
    private long lastSampleNs = -1;
    private double emaEnergyPerSec = 0.0;

    // Money tracking (estimatedValue delta via SatchelHud helper)
    private double lastMoneyEstimate = -1;

    /**
     * Averages start at 0 and are never reset, while the baselines use -1 to mean no reading yet.
     */
    private double emaXpPerSec = 0;
    private double emaMoneyPerSec = 0;

    public MiningHud() {
        super("mining", true, 10, 450, 1.0f);
    }

    // -------------------------
    // Tick loop
    // -------------------------
    @Override
    public void tick(class_310 mc) {
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;

        class_1799 hand = mc.field_1724.method_6047();
        boolean active = isPickaxe(hand);

        // When pickaxe is NOT in main hand:
        // - reset sampling state only, keep the averaged rates
        if (!active) {
            // Clearing lastSampleNs stops the time spent without a pickaxe from counting as one
            // long interval on return.
            wasActive = false;
            warmupTicks = 0;
            lastSampleNs = -1;
            return;
        }

        // Entering active state, or another hotbar slot's pickaxe (its energy is no gain) -> arm
        // warmup + reset timing (but DO NOT reset level/progress)
        int slot = mc.field_1724.method_31548().method_67532();
        if (!wasActive || slot != activeSlot) {
            wasActive = true;
            activeSlot = slot;
            warmupTicks = WARMUP_TICKS;
            lastSampleNs = -1;
        }

        tickCounter++;
        // tickCounter is not reset on arming, so the first sample after arming can come sooner
        // than five ticks.
        if (tickCounter % SAMPLE_INTERVAL_TICKS != 0) return;

        long nowNs = System.nanoTime();
        // Converts nanoseconds to seconds; it is 0 right after arming because lastSampleNs is -1
        // then.
        double dt = (lastSampleNs <= 0) ? 0.0 : (nowNs - lastSampleNs) / 1_000_000_000.0;
        lastSampleNs = nowNs;

        // Always try to pick up sidebar numbers even during warmup (keeps UI fresh)
        readScoreboard(mc);

        double energyNow = readEnergyFromPickaxe(hand);
        double moneyNow = SatchelHud.estimatedValue(mc);

        // Warmup: set baselines but do NOT sample speeds
        if (warmupTicks > 0) {
            // The sidebar has already been read above, so lifetimeXp is current when it is used as
            // a baseline.
            warmupTicks -= SAMPLE_INTERVAL_TICKS;

            // Prime baselines so first real sample deltas make sense
            primeBaselines(energyNow, moneyNow);
            return;
        }

        // If dt invalid, prime baselines and skip this tick
        if (dt <= 0.0001) {
            primeBaselines(energyNow, moneyNow);
            return;
        }

        // Clamp dt to avoid stalls causing a huge first sample
        if (dt > MAX_DT_SECONDS) dt = MAX_DT_SECONDS;

        // EMA alpha based on time constant
        double alpha = 1.0 - Math.exp(-dt / TAU_SECONDS);

        // Energy/sec
        if (energyNow >= 0) {
            // For example, energy going from 1,000 to 1,050 over 0.25 s gives inst = 200/s. A
            // drop, such as energy being spent, counts as 0 and pulls the average down.
            if (lastEnergy >= 0) {
                double d = energyNow - lastEnergy;
                double inst = (d > 0) ? (d / dt) : 0.0; // ignore negative deltas
                emaEnergyPerSec += alpha * (inst - emaEnergyPerSec);
            }
            // The baseline moves even after a drop, so the next delta is measured from the lower
            // value.
            lastEnergy = energyNow;
        }

        // XP/sec (based on lifetimeXp delta). A 0 means no sidebar read yet or a failed parse, so
        // it is never a baseline.
        if (lifetimeXp > 0) {
            if (lastLifetimeXp >= 0) {
                long d = lifetimeXp - lastLifetimeXp;
                double inst = (d > 0) ? (d / dt) : 0.0;
                emaXpPerSec += alpha * (inst - emaXpPerSec);
            }
            lastLifetimeXp = lifetimeXp;
        }

        // Money/sec
        if (moneyNow >= 0) {
            if (lastMoneyEstimate >= 0) {
                double d = moneyNow - lastMoneyEstimate;
                double inst = (d > 0) ? (d / dt) : 0.0;
                emaMoneyPerSec += alpha * (inst - emaMoneyPerSec);
            }
            lastMoneyEstimate = moneyNow;
        }
    }

    /**
     * Overwrites a baseline only with a valid reading (energy or money >= 0, XP > 0), and
     * otherwise keeps the older one. The averages are never touched here.
     */
    private void primeBaselines(double energyNow, double moneyNow) {
        if (energyNow >= 0) lastEnergy = energyNow;
        if (moneyNow >= 0) lastMoneyEstimate = moneyNow;
        if (lifetimeXp > 0) lastLifetimeXp = lifetimeXp;
    }

    // -------------------------
    // Rendering
    // -------------------------
    @Override
    public void render(class_332 g, class_310 mc) {
        if (mc.field_1724 == null) return;

        class_1799 hand = mc.field_1724.method_6047();

        // Nothing is drawn without a pickaxe unless the editor is open, where a labelled
        // placeholder stands in.
        if (!isPickaxe(hand)) {
            if (isEditorOpen()) drawEditorPlaceholder(g, mc, "Mining Tracker HUD (no pickaxe)");
            return;
        }

        // Each row advances 12 pixels (9 for the font plus a gap of 3).
        final int fontH = 9;
        final int gap = 3;
        int dy = 0;

        String levelLine = "Level: §6" + level + "§r §7(§d" + formatCommas(lifetimeXp) + "§7)";
        g.method_51433(mc.field_1772, levelLine, x, y + dy, -1, true);
        dy += fontH + gap;

        long secsToNext = estimateSecondsToNextLevel();
        // A negative estimate means no usable rate or target and is shown as "--".
        String timeStr = (secsToNext < 0) ? "--" : formatTime(secsToNext);
        g.method_51433(mc.field_1772, "Time until next level: §d" + timeStr, x, y + dy, -1, true);
        dy += fontH + gap;

        g.method_51433(mc.field_1772, "§bNRG/hour: §3" + formatCompact(getEnergyPerHour()), x, y + dy, -1, true);
        dy += fontH + gap;

        g.method_51433(mc.field_1772, "§bXP/hour: §2" + formatCompact(getXpPerHour()), x, y + dy, -1, true);
        dy += fontH + gap;

        g.method_51433(mc.field_1772, "§bMoney/hour: §2$" + formatCompact(getMoneyPerHour()), x, y + dy, -1, true);
    }

    @Override
    public int getWidth(class_310 mc) {
        if (mc.field_1772 == null) return 200;

        // Measures text without formatting codes and uses a fixed long time string, so the width
        // does not jump as the countdown changes. Eight pixels of padding are added to the widest
        // line.
        String[] lines = new String[]{
                "Level: " + Math.max(1, level) + " (" + formatCommas(Math.max(0, lifetimeXp)) + ")",
                "Time until next level: 99m 59s",
                "NRG/hour: " + formatCompact(getEnergyPerHour()),
                "XP/hour: " + formatCompact(getXpPerHour()),
                "Money/hour: $" + formatCompact(getMoneyPerHour())
        };

        int w = 0;
        for (String s : lines) w = Math.max(w, mc.field_1772.method_1727(s));
        return w + 8;
    }

    @Override
    public int getHeight(class_310 mc) {
        // Fixed height that covers the five rows drawn by render.
        return 61;
    }

    @Override
    public String getDisplayName() {
        return "Mining Tracker HUD";
    }

    // -------------------------
    // Computations
    // -------------------------
    public double getEnergyPerHour() {
        return emaEnergyPerSec * 3600.0;
    }

    public double getXpPerHour() {
        return emaXpPerSec * 3600.0;
    }

    public double getMoneyPerHour() {
        return emaMoneyPerSec * 3600.0;
    }

    /**
     * Divides xpToNext by the smoothed XP rate. For example, 4,500 at 2.5 XP/s gives 1800 s, shown
     * as "30m 0s". It returns -1 when xpToNext is not positive or the rate is below 0.0001.
     */
    public long estimateSecondsToNextLevel() {
        if (xpToNext <= 0) return -1;
        if (emaXpPerSec < 0.0001) return -1; // guard against near-zero rates
        double sec = xpToNext / emaXpPerSec;
        if (Double.isNaN(sec) || Double.isInfinite(sec) || sec < 0) return -1;
        return Math.round(sec);
    }

    // -------------------------
    // Scoreboard reading
    // -------------------------
    private void readScoreboard(class_310 mc) {
        // Entries are ordered by comp_2128 from highest to lowest and only the first 15 are read.
        // If a pattern matches several lines, the last match wins. A pattern that matches but
        // holds a number that fails to parse stores 0 through safeInt or safeLong.
        if (mc.field_1687 == null) return;

        class_269 sb = mc.field_1687.method_8428();
        class_266 sidebar = sb.method_1189(class_8646.field_45157);
        if (sidebar == null) return;

        List<class_9011> scores = sb.method_1184(sidebar)
                .stream()
                .sorted((a, b) -> Integer.compare(b.comp_2128(), a.comp_2128()))
                .limit(15)
                .toList();

        Integer parsedLevel = null;
        Long parsedLifetimeXp = null;

        Long parsedXpToNext = null;
        Integer parsedNextLevel = null;

        for (class_9011 e : scores) {
            String visible = visibleSidebarLine(sb, e);
            if (visible == null || visible.isBlank()) continue;

            Matcher m1 = LEVEL_LINE.matcher(visible);
            if (m1.matches()) {
                parsedLevel = safeInt(m1.group(1));
                parsedLifetimeXp = safeLong(m1.group(2));
                continue;
            }

            Matcher m2 = PROGRESS_LINE.matcher(visible);
            if (m2.matches()) {
                parsedXpToNext = safeLong(m2.group(1));
                parsedNextLevel = safeInt(m2.group(3));
            }
        }

        if (parsedLevel != null) this.level = parsedLevel;
        if (parsedLifetimeXp != null) this.lifetimeXp = parsedLifetimeXp;
        if (parsedXpToNext != null) this.xpToNext = parsedXpToNext;
        if (parsedNextLevel != null) this.nextLevel = parsedNextLevel;
    }

    /**
     * Without a team the owner string is the line. With a team the line is prefix + owner +
     * suffix, all with formatting codes stripped.
     */
    private static String visibleSidebarLine(class_269 sb, class_9011 e) {
        String owner = e.comp_2127();
        class_268 team = sb.method_1164(owner);

        if (team == null) {
            return stripCodes(owner).trim();
        }

        String prefix = team.method_1144().getString();
        String suffix = team.method_1136().getString();

        String combined = stripCodes(prefix + owner + suffix).trim();

        // Short or empty owner names are placeholders; the text lives in prefix/suffix
        if (combined.isEmpty() || stripCodes(owner).trim().length() <= 2) {
            String ps = stripCodes(prefix + suffix).trim();
            if (!ps.isEmpty()) return ps;
        }

        return combined;
    }

    private static String stripCodes(String s) {
        // Removes each section sign together with the character after it. null becomes "".
        return s == null ? "" : s.replaceAll("§.", "");
    }

    /**
     * Commas are removed first, so "1,234" gives 1234. Any failure, such as a value too large for
     * int, gives 0.
     */
    private static int safeInt(String s) {
        try { return Integer.parseInt(s.replace(",", "").trim()); }
        catch (Exception ignored) { return 0; }
    }

    /**
     * Same as safeInt, but parses a long.
     */
    private static long safeLong(String s) {
        try { return Long.parseLong(s.replace(",", "").trim()); }
        catch (Exception ignored) { return 0; }
    }

    // -------------------------
    // Pickaxe + energy helpers
    // -------------------------
    private static boolean isPickaxe(class_1799 stack) {
        // The item's id string is lowercased and must contain "pickaxe", so any item whose id
        // includes that word counts.
        if (stack == null || stack.method_7960()) return false;
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase();
        return id.contains("pickaxe");
    }

    /**
     * Walks the component, then its tag, then the "PublicBukkitValues" compound, then the energy
     * key. It returns -1 if any step is missing or throws, and tick treats -1 as no reading.
     */
    private static double readEnergyFromPickaxe(class_1799 stack) {
        if (stack == null || stack.method_7960()) return -1;

        try {
            class_9279 nbtComp = stack.method_58694(class_9334.field_49628);
            if (nbtComp == null) return -1;

            class_2487 tag = nbtComp.method_57461();
            if (tag == null) return -1;

            class_2487 pbv = tag.method_10562("PublicBukkitValues").orElse(null);
            if (pbv == null) return -1;

            return pbv.method_10574("cosmicprisons:cosmic_energy").orElse(-1.0);
        } catch (Exception e) {
            return -1;
        }
    }

    // -------------------------
    // Formatters
    // -------------------------
    private static String formatCommas(long v) {
        // Uses the default locale's grouping separator.
        return String.format("%,d", v);
    }

    /**
     * Seconds are dropped once hours appear: 45 gives "45s", 125 gives "2m 5s" and 3725 gives "1h
     * 2m".
     */
    private static String formatTime(long totalSeconds) {
        long s = Math.max(0, totalSeconds);
        long m = s / 60;
        long r = s % 60;

        if (m <= 0) return r + "s";

        long h = m / 60;
        if (h > 0) {
            long mm = m % 60;
            return h + "h " + mm + "m";
        }
        return m + "m " + r + "s";
    }

    /**
     * Negative values are clamped to 0. Values below 1000 are floored to a whole number, and
     * larger ones use two decimals with a k, M or B suffix, so 1,500 becomes "1.50k" and then
     * "1.5k".
     */
    private static String formatCompact(double value) {
        double v = Math.max(0.0, value);

        if (v < 1_000.0) {
            return String.valueOf((int) Math.floor(v + 1e-5));
        }

        if (v < 1_000_000.0) {
            return trimZeros(String.format("%.2fk", v / 1_000.0));
        }

        if (v < 1_000_000_000.0) {
            return trimZeros(String.format("%.2fM", v / 1_000_000.0));
        }

        return trimZeros(String.format("%.2fB", v / 1_000_000_000.0));
    }

    /**
     * Treats the last character as the unit suffix, then strips trailing zeros and a trailing dot
     * from the part before it, so "2.00M" becomes "2M" and "1.50k" becomes "1.5k".
     */
    private static String trimZeros(String s) {
        int dot = s.indexOf('.');
        if (dot < 0) return s;

        int suffixPos = s.length() - 1;
        String number = s.substring(0, suffixPos);
        String suffix = s.substring(suffixPos);

        while (number.endsWith("0")) number = number.substring(0, number.length() - 1);
        if (number.endsWith(".")) number = number.substring(0, number.length() - 1);

        return number + suffix;
    }
}
