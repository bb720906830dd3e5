/*
 * Computes upgrade energy costs where one level step costs m·L − k, with m and k fixed by the item
 * kind. The per-level cost methods evaluate that formula once. The total methods pick the same m
 * and k and hand them to totalLinear, which sums the costs of levels current through target − 1 in
 * closed form instead of looping. The enums supply labels for the screen, and an idx that scales
 * m.
 */
package com.galretix.features.nrgcalc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Pure (MC-free) math for the NRG Bot calculator screen, based on the linear
 * {@code cost(level)} series.
 */
@Environment(EnvType.CLIENT)
	public final class CosmicEnergyMath {
		/**
		 * No instances; every member is static.
		 */
		private CosmicEnergyMath() {}

		@Environment(EnvType.CLIENT)
		public enum Category { PICKAXE("Pickaxe"), SATCHEL("Satchel"), SPECIAL_SATCHEL("Special Satchel"); public final String label; Category(String label) { this.label = label; } }
		/**
		 * idx raises the pickaxe multiplier by 1,200 per step, so Wood gives m = 9,600 and Diamond
		 * m = 14,400.
		 */
		@Environment(EnvType.CLIENT)
		public enum PickaxeType { WOOD(0, "Wood"), STONE(1, "Stone"), GOLD(2, "Gold"), IRON(3, "Iron"), DIAMOND(4, "Diamond"); public final int idx; public final String label; PickaxeType(int idx, String label) { this.idx = idx; this.label = label; } }
		/**
		 * idx scales both satchel formulas; Coal uses the base multiplier and Emerald adds six
		 * steps.
		 */
		@Environment(EnvType.CLIENT)
		public enum SatchelType { COAL(0, "Coal"), IRON(1, "Iron"), LAPIS(2, "Lapis"), REDSTONE(3, "Redstone"), GOLD(4, "Gold"), DIAMOND(5, "Diamond"), EMERALD(6, "Emerald"); public final int idx; public final String label; SatchelType(int idx, String label) { this.idx = idx; this.label = label; } }
		@Environment(EnvType.CLIENT)
		public enum SatchelVariant { ORE("Ore"), REFINED("Refined"); public final String label; SatchelVariant(String label) { this.label = label; } }
		/** Special satchels use an independent linear formula: cost(L) = L·m − k. */
		@Environment(EnvType.CLIENT)
		public enum SpecialSatchelType {
			/**
			 * For Contraband, cost(1) = 100,000 − 50,000 = 50,000, and each further level adds
			 * 100,000.
			 */
			CONTRABAND("Contraband", 100_000L, 50_000L),
			SHARD("Shard", 50_000L, 25_000L),
			CLUE_SCROLL("Clue Scroll", 100_000L, 50_000L),
			BANDIT_BOX_KEY("Bandit Box Key", 100_000L, 50_000L);
			public final String label; public final long m; public final long k;
			SpecialSatchelType(String label, long m, long k) { this.label = label; this.m = m; this.k = k; }
		}

		/**
		 * Wood at level 1 gives 9,600 − 4,800 = 4,800, and level 2 gives 14,400.
		 */
		public static long costPickaxe(PickaxeType type, int level) {
			long m = 9_600L + 1_200L * type.idx;
			return m * level - 4_800L;
		}

		public static long costSatchel(SatchelType type, SatchelVariant variant, int level) {
			long m; long k;
			// Refined uses exactly 1.5 times the Ore m and k, so Coal Ore level 1 costs 7,200 and
			// Coal Refined level 1 costs 10,800.
			if (variant == SatchelVariant.ORE) { m = 8_400L + 1_200L * type.idx; k = 1_200L; }
			else { m = 12_600L + 1_800L * type.idx; k = 1_800L; }
			return m * level - k;
		}

		/**
		 * Sums cost(L) for L from currentLevel to targetLevel − 1, so the target level itself is
		 * not paid for. Callers should pass targetLevel > currentLevel, which the screen checks
		 * before calling.
		 */
		public static long totalLinear(long m, long k, int currentLevel, int targetLevel) {
			int n = targetLevel - currentLevel;
			// This is the arithmetic series n·(first + last)/2. Since n·(2·current + n − 1) is
			// always even, the division is exact. Example with m = 9,600 and k = 4,800 from 1 to
			// 3: n = 2, sumL = 3, and 9,600·3 − 4,800·2 = 19,200, matching 4,800 + 14,400.
			long sumL = (long) n * (currentLevel + (targetLevel - 1)) / 2L;
			return m * sumL - k * n;
		}

		/**
		 * Must use the same m and k as costPickaxe, so that totals equal the summed per-level
		 * costs.
		 */
		public static long totalPickaxe(PickaxeType type, int currentLevel, int targetLevel) {
			long m = 9_600L + 1_200L * type.idx;
			long k = 4_800L;
			return totalLinear(m, k, currentLevel, targetLevel);
		}

		public static long totalSatchel(SatchelType type, SatchelVariant variant, int currentLevel, int targetLevel) {
			long m; long k;
			// Repeats the variant branch of costSatchel; the two must stay in step.
			if (variant == SatchelVariant.ORE) { m = 8_400L + 1_200L * type.idx; k = 1_200L; }
			else { m = 12_600L + 1_800L * type.idx; k = 1_800L; }
			return totalLinear(m, k, currentLevel, targetLevel);
		}

		public static long costSpecial(SpecialSatchelType type, int level) {
			return type.m * level - type.k;
		}

		/**
		 * Same series as costSpecial; Shard from 1 to 3 gives 50,000·3 − 25,000·2 = 100,000, i.e.
		 * 25,000 + 75,000.
		 */
		public static long totalSpecial(SpecialSatchelType type, int currentLevel, int targetLevel) {
			return totalLinear(type.m, type.k, currentLevel, targetLevel);
		}
	}
