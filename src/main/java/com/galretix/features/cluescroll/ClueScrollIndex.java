package com.galretix.features.cluescroll;

import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Maps a Clue Scroll to its quest number from the last objective line on its lore tooltip, which
 * starts with "*": "* Buy items from a shop" -> 0, "* Tinker a Pickaxe" -> 1, and so on. Non-clue,
 * completed or unrecognised stacks return null.
 *
 * <p>Each line is parsed into a structured signature (action, target, variant, outcome, sub-outcome,
 * context) which is then looked up in the task table; any wording the table does not know
 * classifies as unknown.
 */
@Environment(EnvType.CLIENT)
public final class ClueScrollIndex {

	@Environment(EnvType.CLIENT)
	private enum Action { APPLY, BUY, COIN_FLIP, COMBAT, DISCOVER, ENCHANT, MINE, OPEN, PRESTIGE, REPAIR, SELL,
			TELEPORT, TINKER, TRADE, USE }

	@Environment(EnvType.CLIENT)
	private enum Target { CONTRABAND, ORE, SHARD, TICKET, GEAR, PICKAXE, BOOK, DUST, ORB, PAGE, SCROLL, BOOSTER,
			SPECIAL_ITEM, BANDIT, ITEM, LOCATION, LOOTBAG }

	@Environment(EnvType.CLIENT)
	private enum Variant { BLACK, WHITE, RANDOMIZATION, ABSORBER, LORE_CRYSTAL, ESCAPEE, ORE, MYSTERY }

	@Environment(EnvType.CLIENT)
	private enum Outcome { FAIL, LOSE, SUCCESS, WIN }

	@Environment(EnvType.CLIENT)
	private enum SubOutcome { DESTROY }

	@Environment(EnvType.CLIENT)
	private enum Context { METEOR, METEORITE, MARKET, WORMHOLE, JACKPOT, COIN_FLIP, MINING, ZONE, KOTH, MINE,
			PICKAXE_PRESTIGE_TOKEN, SHOP }

	/** A parsed clue objective; fields that don't apply are null. */
	@Environment(EnvType.CLIENT)
	private record Sig(Action action, Target target, Variant variant, Outcome outcome, SubOutcome subOutcome,
			Context context) {}

	/**
	 * Several signatures may share one id (7, 8, 19, 22, 24); each signature itself must be unique
	 * or a later put replaces the earlier id.
	 */
	private static final Map<Sig, Integer> TASKS = new HashMap<>();

	private static void task(int id, Action action, Target target, Variant variant, Outcome outcome,
			SubOutcome subOutcome, Context context) {
		TASKS.put(new Sig(action, target, variant, outcome, subOutcome, context), id);
	}

	static {
		// id, action, target, variant, outcome, subOutcome, context
		task(0, Action.BUY, Target.ITEM, null, null, null, Context.SHOP);                            // Buy items from a shop
		task(1, Action.TINKER, Target.PICKAXE, null, null, null, null);
		task(2, Action.TINKER, Target.GEAR, null, null, null, null);
		task(3, Action.TINKER, Target.ORB, null, null, null, null);
		task(4, Action.TINKER, Target.BOOK, null, null, null, null);
		task(5, Action.MINE, Target.ORE, null, null, null, null);
		task(6, Action.MINE, Target.ORE, null, null, null, Context.METEORITE);
		task(7, Action.MINE, null, null, null, null, Context.METEOR);                                // Mine a Meteor
		task(7, Action.MINE, Target.ORE, null, null, null, Context.METEOR);                          // ... or mine its ore
		task(8, Action.MINE, Target.CONTRABAND, null, null, null, Context.METEOR);
		task(8, Action.DISCOVER, Target.CONTRABAND, null, null, null, Context.METEOR);
		task(9, Action.DISCOVER, Target.SHARD, null, null, null, Context.MINING);
		task(10, Action.OPEN, Target.SHARD, null, null, null, null);
		task(11, Action.OPEN, Target.CONTRABAND, null, null, null, null);
		task(12, Action.OPEN, Target.BOOK, null, null, null, null);
		task(13, Action.BUY, Target.ITEM, null, null, null, Context.MARKET);
		task(14, Action.SELL, Target.ITEM, null, null, null, Context.MARKET);
		task(15, Action.BUY, Target.TICKET, null, null, null, Context.JACKPOT);
		task(16, Action.COIN_FLIP, null, null, null, null, Context.COIN_FLIP);                       // win or lose
		task(17, Action.REPAIR, Target.GEAR, null, null, null, Context.WORMHOLE);
		task(18, Action.USE, Target.DUST, null, null, null, Context.WORMHOLE);
		// Pickaxe enchanting -- success and fail are distinct tasks.
		task(19, Action.ENCHANT, Target.PICKAXE, null, Outcome.SUCCESS, null, null);                 // -> Successfully enchant a Pickaxe
		// Same id as the success row, so both wordings count as task 19.
		task(19, Action.ENCHANT, Target.PICKAXE, null, null, null, null);                            // -> Level up a Pickaxe Enchantment
		task(20, Action.ENCHANT, Target.PICKAXE, null, Outcome.FAIL, null, null);
		task(21, Action.TELEPORT, Target.LOCATION, null, null, null, Context.KOTH);
		task(22, Action.TELEPORT, Target.LOCATION, null, null, null, Context.MINE);                 // mine task (variant unused)
		task(22, Action.TELEPORT, Target.LOCATION, null, null, null, Context.ZONE);                  // zone task (variant unused)
		task(23, Action.ENCHANT, Target.GEAR, null, Outcome.SUCCESS, null, null);
		task(24, Action.ENCHANT, Target.GEAR, null, Outcome.FAIL, null, null);
		// Fail wording that also contains "destroyed" carries DESTROY and needs its own row to
		// still reach task 24.
		task(24, Action.ENCHANT, Target.GEAR, null, Outcome.FAIL, SubOutcome.DESTROY, null);         // failure-destroy variant
		task(25, Action.USE, Target.SCROLL, Variant.BLACK, null, null, null);
		task(26, Action.APPLY, Target.SCROLL, Variant.WHITE, null, null, null);
		task(27, Action.USE, Target.SPECIAL_ITEM, Variant.ABSORBER, null, null, null);
		task(28, Action.USE, Target.PAGE, null, null, null, null);
		task(29, Action.APPLY, Target.ORB, null, null, null, null);
		task(30, Action.USE, Target.SCROLL, Variant.RANDOMIZATION, null, null, null);
		task(31, Action.APPLY, Target.SPECIAL_ITEM, Variant.LORE_CRYSTAL, null, null, null);
		task(32, Action.USE, Target.BOOSTER, null, null, null, null);
		task(33, Action.PRESTIGE, Target.PICKAXE, null, null, null, Context.PICKAXE_PRESTIGE_TOKEN);
		// Bandits
		task(34, Action.COMBAT, Target.BANDIT, Variant.ORE, null, null, null);
		task(35, Action.COMBAT, Target.BANDIT, Variant.ESCAPEE, null, null, null);
		task(36, Action.TRADE, Target.ITEM, null, null, null, null);
		task(37, Action.OPEN, Target.LOOTBAG, null, null, null, Context.KOTH);
	}

	private static final WeakHashMap<class_1799, Cached> CACHE = new WeakHashMap<>();

	@Environment(EnvType.CLIENT)
	private static final class Cached {
		/**
		 * -1 never equals a real size (the lore is non-empty here), so the first lookup always
		 * computes.
		 */
		int loreSize = -1;
		Integer number;
	}

	private ClueScrollIndex() {
	}

	/**
	 * The 38 clue-scroll quest tasks (ids 0-37). The index is the task id used to look up per-task
	 * color and order.
	 */
	public static final int TASK_COUNT = 38;

	/** Default badge colour: golden yellow (rgb 255,230,92) with a full alpha byte. */
	public static final int DEFAULT_COLOR = 0xFFFFE65C;

	/** Display label per task id (index = task id). */
	private static final String[] TASK_LABELS = {
			"Buy items from a shop",
			"Tinker a Pickaxe",
			"Tinker Gear",
			"Tinker an Orb",
			"Tinker Enchant Books",
			"Mine Ore",
			"Mine Meteorite Ore",
			"Mine a Meteor",
			"Contraband from a Meteor",
			"Discover a Shard mining",
			"Open Shards",
			"Open Contraband",
			"Open Enchant Books",
			"Buy items on the market",
			"Sell items on the market",
			"Buy Jackpot Tickets",
			"Win / lose a Coinflip",
			"Repair Gear at Wormhole",
			"Use Dust at Wormhole",
			"Enchant a Pickaxe",
			"Fail a Pickaxe enchant",
			"Teleport to a KOTH",
			"Teleport to a Mine/Zone",
			"Enchant Gear (success)",
			"Fail a Gear enchant",
			"Use a Black Scroll",
			"Apply a White Scroll",
			"Use an Absorber",
			"Use an Enchantment Page",
			"Apply an Orb",
			"Use Scroll of Randomization",
			"Apply a Lore Crystal",
			"Use a Booster",
			"Prestige a Pickaxe",
			"Kill Ore Bandits",
			"Kill Escapee Bandits",
			"Trade items",
			"Open a KOTH Lootbag",
	};

	/**
	 * The player's task order as a list of task ids in display sequence. Valid ids from the saved
	 * {@code ModConfig.clueScrollOrder} come first (nulls, out-of-range ids and duplicates skipped),
	 * followed by any remaining ids in ascending order.
	 */
	public static List<Integer> normalizedOrder() {
		List<Integer> saved = ModConfig.clueScrollOrder;
		List<Integer> out = new ArrayList<>(TASK_COUNT);
		boolean[] seen = new boolean[TASK_COUNT];
		if (saved != null) {
			for (Integer id : saved) {
				// Range is checked before indexing seen, and null before unboxing, so bad saved
				// entries are skipped rather than throwing.
				if (id != null && id >= 0 && id < TASK_COUNT && !seen[id]) {
					seen[id] = true;
					out.add(id);
				}
			}
		}
		// Saved [5, 2, 5, 99] gives [5, 2, 0, 1, 3, 4, 6, ..., 37], always 38 distinct ids.
		for (int i = 0; i < TASK_COUNT; i++) if (!seen[i]) out.add(i);
		return out;
	}

	/** Display label for a task id; falls back to "Task N" for ids outside the known table. */
	public static String taskLabel(int taskId) {
		// TASK_LABELS must stay in task-id order with TASK_COUNT entries for labels to line up.
		return (taskId >= 0 && taskId < TASK_LABELS.length) ? TASK_LABELS[taskId] : "Task " + taskId;
	}

	/**
	 * Display number for a task id under the player's saved order: its 0-based position in
	 * {@link #normalizedOrder()}, as the order screen lists it. Falls back to the raw id for an id
	 * outside the task table.
	 */
	public static int displayNumber(int taskId) {
		List<Integer> order = normalizedOrder();
		if (order != null && !order.isEmpty()) {
			int idx = order.indexOf(taskId);
			if (idx >= 0) return idx;
		}
		return taskId;
	}

	/**
	 * The display color (0xAARRGGBB) for a task id, or {@link #DEFAULT_COLOR} if the player hasn't
	 * chosen one. Stored per original task id (keyed off the id, not its display position).
	 */
	public static int displayColor(int taskId) {
		// Colours are keyed by the decimal id string, e.g. "7", not by display position.
		Integer c = ModConfig.clueScrollColors.get(String.valueOf(taskId));
		return c != null ? c : DEFAULT_COLOR;
	}

	/** The 0-based quest number for a clue scroll stack, or null if it isn't one we recognise. */
	public static Integer questNumber(class_1799 stack) {
		if (stack == null || stack.method_7960()) return null;
		class_9290 lore = stack.method_58694(class_9334.field_49632);
		if (lore == null) return null;
		List<class_2561> lines = lore.comp_2400();
		if (lines.isEmpty()) return null;
		// Entries are weakly keyed on the stack, so they vanish once nothing else holds that
		// stack.
		Cached c = CACHE.computeIfAbsent(stack, k -> new Cached());
		// The cached number is reused while the lore line count stays the same; a line edited in
		// place without changing the count keeps returning the earlier result.
		if (c.loreSize == lines.size()) return c.number;
		c.loreSize = lines.size();
		c.number = compute(lines);
		return c.number;
	}

	private static Integer compute(List<class_2561> lines) {
		// Scan from the bottom: the last "* ..." line is the current objective, while a completed
		// scroll shows "COMPLETE! Right-click to claim rewards!" instead.
		for (int i = lines.size() - 1; i >= 0; i--) {
			String line = strip(lines.get(i).getString()).trim();
			// Scanning upward, the completion line wins over any earlier "*" lines, so a finished
			// scroll gives null.
			if (line.equals("COMPLETE! Right-click to claim rewards!")) return null;
			if (line.startsWith("*")) {
				// "* Tinker a Pickaxe" becomes "Tinker a Pickaxe" before the action prefix is
				// matched.
				return classify(line.substring(1).trim());
			}
		}
		return null; // no objective line yet
	}

	/** Drop colour codes (U+00A7 plus the one char that follows it). */
	private static String strip(String s) {
		// Lines with no colour marker come back unchanged without a copy.
		if (s.indexOf('\u00A7') < 0) return s;
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// The marker and the character after it are both dropped; a marker at the very end is
			// dropped alone.
			if (ch == '\u00A7') { i++; continue; }
			out.append(ch);
		}
		return out.toString();
	}

	/** Extract the structured signature from the objective text and look it up; null if unknown. */
	private static Integer classify(String line) {
		String[] match = actionFor(line);
		if (match == null) return null;
		// valueOf throws unless the first array element spells an Action constant exactly.
		Action action = Action.valueOf(match[0]);

		// Enchant wording carries the outcome ("Fail", "Successfully enchant"), so classify against the whole line.
		String rest = (action == Action.ENCHANT) ? line : line.substring(match[1].length()).trim();
		Target target = targetFor(rest);
		Variant variant = null;
		Outcome outcome = null;
		SubOutcome subOutcome = null;
		Context context = null;
		switch (action) {
			case ENCHANT -> { outcome = outcomeFor(rest); subOutcome = subOutcomeFor(rest); }
			case APPLY -> variant = variantFor(rest);
			case USE -> { variant = variantFor(rest); context = contextFor(rest); }
			// "Discover a Shard mining" picks up MINING, and "Discover Contraband from a Meteor"
			// picks up METEOR.
			case DISCOVER, MINE, REPAIR, TELEPORT -> context = contextFor(rest);
			case BUY, PRESTIGE, SELL -> context = contextFor(rest);
			// Coin-flip rows have no target, so a stray noun in the wording must not leak into the
			// signature.
			case COIN_FLIP -> { target = null; context = contextFor(rest); }
			case COMBAT -> variant = variantFor(rest);
			// Only lootbags read a context; other open, tinker and trade lines keep it null to
			// match their rows.
			case OPEN, TINKER, TRADE -> {
				// KOTH Lootbag is a context-qualified loot bag
				if (target == Target.LOOTBAG) context = contextFor(rest);
			}
			default -> {}
		}
		// Sig compares every component, so any field set here that the table row leaves null (or
		// the reverse) misses and yields null.
		return TASKS.get(new Sig(action, target, variant, outcome, subOutcome, context));
	}

	/** Leading action plus the exact literal word that matched it (so qualifiers can be read). */
	private static String[] actionFor(String line) {
		if (line.startsWith("Apply")) return new String[]{"APPLY", "Apply"};
		if (line.startsWith("Buy")) return new String[]{"BUY", "Buy"};
		// Win and Lose both map to COIN_FLIP with no outcome, so either wording lands on task 16.
		if (line.startsWith("Win")) return new String[]{"COIN_FLIP", "Win"};
		if (line.startsWith("Lose")) return new String[]{"COIN_FLIP", "Lose"};
		if (line.startsWith("Kill")) return new String[]{"COMBAT", "Kill"};
		if (line.startsWith("Attack")) return new String[]{"COMBAT", "Attack"};
		if (line.startsWith("Discover")) return new String[]{"DISCOVER", "Discover"};
		if (line.startsWith("Successfully enchant")) return new String[]{"ENCHANT", "Successfully enchant"};
		if (line.startsWith("Level up")) return new String[]{"ENCHANT", "Level up"};
		if (line.startsWith("Fail")) return new String[]{"ENCHANT", "Fail"};
		if (line.startsWith("Mine")) return new String[]{"MINE", "Mine"};
		if (line.startsWith("Open")) return new String[]{"OPEN", "Open"};
		if (line.startsWith("Prestige")) return new String[]{"PRESTIGE", "Prestige"};
		if (line.startsWith("Reveal")) return new String[]{"OPEN", "Reveal"};
		if (line.startsWith("Repair")) return new String[]{"REPAIR", "Repair"};
		if (line.startsWith("Sell")) return new String[]{"SELL", "Sell"};
		if (line.startsWith("Teleport")) return new String[]{"TELEPORT", "Teleport"};
		if (line.startsWith("Go")) return new String[]{"TELEPORT", "Go"};
		if (line.startsWith("Tinker")) return new String[]{"TINKER", "Tinker"};
		if (line.startsWith("Trade")) return new String[]{"TRADE", "Trade"};
		if (line.startsWith("Receive")) return new String[]{"TRADE", "Receive"};
		if (line.startsWith("Use")) return new String[]{"USE", "Use"};
		return null;
	}

	/** The quest's subject noun from the objective text. */
	private static Target targetFor(String line) {
		// Checked in order; the first match wins.
		if (line.contains("Contraband")) return Target.CONTRABAND;
		if (line.contains("Shard")) return Target.SHARD;
		if (line.contains("Orb")) return Target.ORB;
		if (line.contains("Dust")) return Target.DUST;
		if (line.contains("Enchantment Book") || line.contains("Enchant Book")) return Target.BOOK;
		if (line.contains("Enchantment Page")) return Target.PAGE;
		if (line.contains("Scroll")) return Target.SCROLL;
		if (line.contains("Booster")) return Target.BOOSTER;
		if (line.contains("Ticket")) return Target.TICKET;
		if (line.contains("Pickaxe")) return Target.PICKAXE;
		if (line.contains("Gear") || line.contains("gear")) return Target.GEAR;
		// Bandit is tested before Ore so "Kill Ore Bandits" yields BANDIT, not ORE.
		if (line.contains("Bandit")) return Target.BANDIT;
		if (line.contains("Lootbag") || line.contains("Loot Bag")) return Target.LOOTBAG;
		// A bare "Mine a Meteor" reaches none of these and leaves the target null, matching task
		// 7's target-less row.
		if (line.contains("Ore") || line.contains("Refined") || line.contains("block")) return Target.ORE;
		if (line.contains("KOTH")) return Target.LOCATION;           // "Go/Teleport to a KOTH"
		if (line.contains("Zone")) return Target.LOCATION;
		// Only reached when no earlier noun matched; after the "Go" prefix, "to a Mine" has just
		// this word left.
		if (line.contains("Mine")) return Target.LOCATION;           // "Go to a Mine"
		if (line.contains("Absorber")) return Target.SPECIAL_ITEM;
		if (line.contains("Crystal")) return Target.SPECIAL_ITEM;
		if (line.contains("single item")) return Target.ITEM;
		if (line.contains("Cookie")) return Target.ITEM;
		if (line.contains("items")) return Target.ITEM;
		return null;
	}

	private static Variant variantFor(String line) {
		if (line.contains("White")) return Variant.WHITE;
		if (line.contains("Black")) return Variant.BLACK;
		if (line.contains("Randomization")) return Variant.RANDOMIZATION;
		if (line.contains("Absorber")) return Variant.ABSORBER;
		if (line.contains("Lore Crystal")) return Variant.LORE_CRYSTAL;
		if (line.contains("Escapee")) return Variant.ESCAPEE;
		// Escapee and Lore Crystal come first; "Ore" only decides once those are absent.
		if (line.contains("Ore")) return Variant.ORE;
		if (line.contains("Mystery")) return Variant.MYSTERY;
		return null;
	}

	private static Outcome outcomeFor(String line) {
		if (line.contains("Fail")) return Outcome.FAIL;
		if (line.contains("Lose")) return Outcome.LOSE;
		if (line.contains("Successfully enchant")) return Outcome.SUCCESS;
		if (line.contains("Win")) return Outcome.WIN;
		return null;
	}

	private static SubOutcome subOutcomeFor(String line) {
		return line.contains("destroyed") ? SubOutcome.DESTROY : null;
	}

	private static Context contextFor(String line) {
		// Ordered so the more specific option wins (e.g. "Meteorite" before "Meteor").
		if (line.contains("Meteorite")) return Context.METEORITE;
		if (line.contains("Meteor")) return Context.METEOR;
		// Lowercase "market" and "shop" are matched case-sensitively; the capitalised words would
		// not match.
		if (line.contains("market")) return Context.MARKET;
		if (line.contains("Wormhole")) return Context.WORMHOLE;
		if (line.contains("Jackpot")) return Context.JACKPOT;
		if (line.contains("coinflip")) return Context.COIN_FLIP;
		if (line.contains("mining")) return Context.MINING;
		if (line.contains("Zone")) return Context.ZONE;
		if (line.contains("KOTH")) return Context.KOTH;
		if (line.contains("Mine")) return Context.MINE;
		if (line.contains("Pickaxe Prestige Token")) return Context.PICKAXE_PRESTIGE_TOKEN;
		if (line.contains("shop")) return Context.SHOP;
		return null;
	}
}
