/*
 * Measures the time spent in named code sections while enabled and prints the heaviest ones to
 * chat. For each section it keeps the call count, total nanoseconds and longest single sample.
 * start() clears old data and opens the time window. begin()/end() or record() add samples, and
 * are ignored while disabled. stop() fixes the window's end. sendReport() sorts sections by total
 * time and prints up to 14 of them, each with its share of the window.
 */
package com.galretix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Lightweight section profiler.
 *
 * Code can wrap hot paths with begin()/end(), or feed already-measured
 * durations with record(). Reports are printed to chat.
 */
@Environment(EnvType.CLIENT)
public final class ModProfiler {
	/**
	 * A plain HashMap with no locking; record() updates it without synchronization.
	 */
	private static final Map<String, Stat> STATS = new HashMap<>();
	private static boolean enabled = false;
	private static long startedAtMs = 0L;
	private static long stoppedAtMs = 0L;

	private ModProfiler() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void start() {
		reset();
		enabled = true;
		startedAtMs = System.currentTimeMillis();
	}

	public static void stop() {
		enabled = false;
		stoppedAtMs = System.currentTimeMillis();
	}

	/**
	 * Restarts the window but leaves enabled as it was, so calling it mid-run just discards the
	 * samples taken so far.
	 */
	public static void reset() {
		STATS.clear();
		startedAtMs = System.currentTimeMillis();
	}

	public static long begin() {
		// 0 marks "not measuring", so end() skips sections begun while the profiler was disabled.
		return enabled ? System.nanoTime() : 0L;
	}

	public static void end(String section, long startedNs) {
		if (!enabled || startedNs == 0L) return;
		record(section, System.nanoTime() - startedNs);
	}

	public static void record(String section, long elapsedNs) {
		// Zero and negative durations are dropped and do not count as calls.
		if (!enabled || elapsedNs <= 0L) return;
		Stat stat = STATS.computeIfAbsent(section, key -> new Stat());
		stat.calls++;
		stat.totalNs += elapsedNs;
		if (elapsedNs > stat.maxNs) stat.maxNs = elapsedNs;
	}

	public static void sendReport(class_310 mc) {
		if (mc == null || mc.field_1724 == null) return;
		// The window runs to now while enabled, or to the stop time otherwise, floored at 1 ms to
		// avoid dividing by zero.
		long elapsedMs = Math.max(1L, (enabled ? System.currentTimeMillis() : stoppedAtMs) - startedAtMs);
		send(mc, "§6[Mexican]§r §eProfiler " + (enabled ? "running" : "stopped") + " for " + formatMs(elapsedMs * 1_000_000L));
		if (STATS.isEmpty()) {
			send(mc, "§7No profiler samples recorded.");
			return;
		}
		List<Map.Entry<String, Stat>> entries = new ArrayList<>(STATS.entrySet());
		entries.sort((a, b) -> Long.compare(b.getValue().totalNs, a.getValue().totalNs));
		int limit = Math.min(14, entries.size());
		for (int i = 0; i < limit; i++) {
			Map.Entry<String, Stat> entry = entries.get(i);
			Stat stat = entry.getValue();
			// Integer division, so the average is truncated to whole nanoseconds.
			long avg = stat.totalNs / Math.max(1L, stat.calls);
			// Example: 50,000,000 ns over a 2000 ms window gives 50 / 2000 * 100 = 2.5%.
			double pct = (stat.totalNs / 1_000_000.0) / Math.max(1.0, elapsedMs) * 100.0;
			send(mc, "§7" + (i + 1) + ". §f" + entry.getKey()
					+ " §7total §e" + formatMs(stat.totalNs)
					+ " §7avg §b" + formatMs(avg)
					+ " §7max §c" + formatMs(stat.maxNs)
					+ " §7calls §f" + stat.calls
					+ " §8(" + String.format("%.1f%%", pct) + ")");
		}
	}

	private static String formatMs(long ns) {
		return String.format("%.3fms", ns / 1_000_000.0);
	}

	private static void send(class_310 mc, String message) {
		// false sends the line to chat rather than the action bar.
		mc.field_1724.method_7353(class_2561.method_43470(message), false);
	}

	@Environment(EnvType.CLIENT)
	private static final class Stat {
		long calls;
		long totalNs;
		long maxNs;
	}
}
