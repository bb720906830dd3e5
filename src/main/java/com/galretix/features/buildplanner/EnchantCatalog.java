/*
 * Holds a fixed, client-side catalog of enchant definitions and answers lookups against it. The
 * list is built once at class load and sorted by rarity rank, then by display name. Every query
 * streams over that sorted list, so results keep that order and findFirst picks the earliest
 * match. Queries filter by piece, by a loose text filter, by exact id, or by
 * punctuation-insensitive name. Two id sets add a +1 level cap and a stackable flag on top of each
 * definition's own data. All members are static and the class cannot be instantiated.
 */
package com.galretix.features.buildplanner;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Static-only holder marked with Fabric's Environment annotation as client-side only, so it should
 * only be referenced from code that runs on the client.
 */
@Environment(EnvType.CLIENT)
public final class EnchantCatalog {
    /**
     * What callers see is the result of the stream below, not the declaration order. Entries are
     * sorted by rarityRank ascending (Godly 0 first, unrecognised rarities 6 last), ties are
     * broken by name, and the result is collected into an unmodifiable list. Stream sorting of a
     * List is stable, so the two Ultimate entries named Hardened keep declaration order and the
     * armor one (id hardened) stays ahead of weapon_hardened. This initializer runs before
     * BONUS_PLUS_ONE_IDS and STACKABLE_IDS are assigned, so it must not call hasBonusPlusOne,
     * isStackable or effectiveMaxLevel.
     */
    private static final List<EnchantDefinition> ENCHANTS = List.of(
            enchant("voodoo", "Voodoo", "Legendary", 4, "Chance to afflict attackers with weakness.", EnchantDefinition.armor()),
            enchant("titan_blood", "Titan Blood", "Legendary", 4, "Reduces all incoming damage and tick damage.", EnchantDefinition.armor()),
            enchant("tank", "Tank", "Legendary", 4, "Reduces damage taken from axes.", EnchantDefinition.armor()),
            enchant("overload", "Overload", "Legendary", 3, "Gain extra hearts.", EnchantDefinition.armor()),
            enchant("lucky", "Lucky", "Legendary", 3, "Increases the chance of other enchants on the same item.", allPieces()),
            enchant("last_stand", "Last Stand", "Legendary", 3, "Chance to survive fatal damage with a burst of healing.", EnchantDefinition.armor()),
            enchant("enlighted", "Enlighted", "Legendary", 3, "Chance to turn incoming damage into healing.", EnchantDefinition.armor()),
            enchant("consecration", "Consecration", "Legendary", 5, "Creates a holy ground that boosts your damage.", EnchantDefinition.armor()),
            enchant("armored", "Armored", "Legendary", 4, "Reduces damage taken from swords.", EnchantDefinition.armor()),
            enchant("aegis", "Aegis", "Legendary", 5, "Reduces enemy player offensive proc rates.", EnchantDefinition.armor()),
            enchant("experience_absorption", "Experience Absorption", "Legendary", 5, "Increase XP gain in the Overworld.", EnchantDefinition.armor()),
            enchant("gears", "Gears", "Legendary", 3, "Move faster.", Set.of(BuildPiece.BOOTS)),
            enchant("code_breaker", "Code Breaker", "Legendary", 5, "Unlock multiple bandit boxes of same tier simultaneously.", Set.of(BuildPiece.BOOTS)),

            enchant("hardened", "Hardened", "Ultimate", 3, "Increase durability on gear.", EnchantDefinition.armor()),
            enchant("toxic_mist", "Toxic Mist", "Ultimate", 3, "Chance to spawn a poisonous cloud upon being attacked.", EnchantDefinition.armor()),
            enchant("elemental_mastery", "Elemental Mastery", "Ultimate", 3, "Reduces incoming Lightning and Fire damage.", EnchantDefinition.armor()),
            enchant("damage_limiter", "Damage Limiter", "Ultimate", 6, "Next attack after proc is limited to half damage.", EnchantDefinition.armor()),
            enchant("blood_magic", "Blood Magic", "Ultimate", 5, "Chance to take extra durability damage and heal yourself.", EnchantDefinition.armor()),
            enchant("painkiller", "Painkiller", "Ultimate", 4, "Gain resistance temporarily when on low HP.", EnchantDefinition.armor()),
            enchant("deflect", "Deflect", "Ultimate", 3, "Chance to redirect an enemy offensive weapon enchant.", EnchantDefinition.armor()),
            enchant("treasure_hunter", "Treasure Hunter", "Ultimate", 5, "Increases drop rates for Item Flip Credits and Bandit Boxes when slaying Ore Bandits.", Set.of(BuildPiece.CHESTPLATE)),
            enchant("escapist", "Escapist", "Ultimate", 5, "Reduces duration of enemy Trap.", Set.of(BuildPiece.HELMET)),
            enchant("overclock", "Overclock", "Ultimate", 4, "Reduce the time needed to open a bandit box.", Set.of(BuildPiece.LEGGINGS)),

            enchant("shockwave", "Shockwave", "Elite", 3, "Chance on hit to shove players away.", EnchantDefinition.armor()),
            enchant("curse", "Curse", "Elite", 3, "Curses your killer upon death.", EnchantDefinition.armor()),
            enchant("acid_blood", "Acid Blood", "Elite", 3, "At low health, deal poison damage to attackers.", EnchantDefinition.armor()),
            enchant("respiration", "Respiration", "Elite", 3, "Extends underwater breathing time.", Set.of(BuildPiece.HELMET)),
            enchant("extinguish", "Extinguish", "Elite", 3, "Chance per fire tick to extinguish flames.", Set.of(BuildPiece.HELMET)),
            enchant("cactus", "Cactus", "Elite", 2, "Chance on hit to reflect part of incoming damage.", Set.of(BuildPiece.LEGGINGS)),
            enchant("depth_strider", "Depth Strider", "Elite", 3, "Increases underwater movement speed.", Set.of(BuildPiece.BOOTS)),
            enchant("adrenaline", "Adrenaline", "Elite", 3, "Gain temporary speed boost when at low health.", Set.of(BuildPiece.BOOTS)),
            enchant("springs", "Springs", "Elite", 3, "Grants Jump Boost.", Set.of(BuildPiece.BOOTS)),
            enchant("contract_killer", "Contract Killer", "Elite", 5, "Gain additional XP from Ore Bandit kills.", Set.of(BuildPiece.BOOTS)),

            enchant("crouch", "Crouch", "Uncommon", 3, "Take less damage while sneaking.", EnchantDefinition.armor()),
            enchant("leech", "Leech", "Uncommon", 5, "Gain additional Energy from Ore Bandit drops.", EnchantDefinition.armor()),
            enchant("skilled_excavation", "Skilled Excavation", "Uncommon", 5, "Receive more ores when mining in the Overworld.", EnchantDefinition.armor()),
            enchant("energized_power", "Energized Power", "Uncommon", 3, "Powerballs have a chance to transfuse drops.", EnchantDefinition.armor()),

            enchant("unknown", "Unknown", "Simple", 3, "Chance on hit to hide your health.", EnchantDefinition.armor()),
            enchant("maneuver", "Maneuver", "Simple", 3, "Chance of dodging an attack.", EnchantDefinition.armor()),
            enchant("blood_money", "Blood Money", "Simple", 3, "Gain additional money from Ore Bandit kills.", EnchantDefinition.armor()),

            enchant("trap", "Trap", "Legendary", 4, "Chance to freeze your target in place.", EnchantDefinition.weapons()),
            enchant("perfect_strike", "Perfect Strike", "Legendary", 5, "Chance to bypass damage-negating enchants.", EnchantDefinition.weapons()),
            enchant("frenzy", "Frenzy", "Legendary", 4, "Builds demonic energy stacks on every hit that boost your damage.", EnchantDefinition.weapons()),
            enchant("fearless", "Fearless", "Legendary", 5, "Increase your damage the closer you are to your opponent but decreases if too far.", EnchantDefinition.weapons()),
            enchant("lightning", "Lightning", "Legendary", 4, "Chance to smite your opponent with lightning.", EnchantDefinition.weapons()),
            enchant("lifesteal", "Lifesteal", "Legendary", 4, "Chance to siphon heal from your opponent.", Set.of(BuildPiece.SWORD)),
            enchant("crown_of_blades", "Crown Of Blades", "Legendary", 5, "Multiplies Outgoing DMG to players inflicted with Thousand Cuts stacks.", Set.of(BuildPiece.SWORD)),
            enchant("weakness", "Weakness", "Legendary", 6, "Chance to mark a player to receive increased damage.", Set.of(BuildPiece.AXE)),
            enchant("rejuvenate", "Rejuvenate", "Legendary", 3, "Chance to regain durability on your armor.", Set.of(BuildPiece.AXE)),
            enchant("bloodlust", "Bloodlust", "Legendary", 6, "Deal extra damage to bleeding enemies.", Set.of(BuildPiece.AXE)),
            enchant("berserk", "Berserk", "Legendary", 5, "Chance to gain Strength while confusing yourself.", Set.of(BuildPiece.AXE)),
            enchant("combo_barrage", "Combo Barrage", "Legendary", 5, "Slay Ore Bandits with a flurry of combo hits.", Set.of(BuildPiece.AXE)),

            enchant("pummel", "Pummel", "Ultimate", 3, "Chance to lift blocks from the ground and thrust them at your enemy.", EnchantDefinition.weapons()),
            enchant("weapon_hardened", "Hardened", "Ultimate", 3, "Increases durability on gear.", EnchantDefinition.weapons()),
            enchant("execute", "Execute", "Ultimate", 5, "Deal more damage the closer your enemy is to death.", EnchantDefinition.weapons()),
            enchant("enrage", "Enrage", "Ultimate", 5, "Deal more damage the lower your health is.", EnchantDefinition.weapons()),
            enchant("plunder", "Plunder", "Ultimate", 4, "Chance to get 2x drops from Ore Bandits.", EnchantDefinition.weapons()),
            enchant("anti_gank", "Anti Gank", "Ultimate", 5, "Deal more damage the more enemy players are close to you.", EnchantDefinition.weapons()),
            enchant("thousand_cuts", "Thousand Cuts", "Ultimate", 5, "Chance on attack to deal +1 stack to nearby enemy players, dealing True HP and reducing Outgoing DMG.", Set.of(BuildPiece.SWORD)),
            enchant("demon_forged", "Demon Forged", "Ultimate", 4, "Causes more durability damage.", Set.of(BuildPiece.SWORD)),
            enchant("impact", "Impact", "Ultimate", 3, "Chance to deal durability damage to a random piece of your opponent's gear.", Set.of(BuildPiece.AXE)),
            enchant("cleave", "Cleave", "Ultimate", 7, "Chance to deal crescent-shaped attack.", Set.of(BuildPiece.AXE)),
            enchant("bleed", "Bleed", "Ultimate", 3, "Chance to inflict bleed damage on your opponent.", Set.of(BuildPiece.AXE)),

            enchant("electrocution", "Electrocution", "Elite", 3, "Chance to send electricity through opponents.", EnchantDefinition.weapons()),
            enchant("blaze", "Blaze", "Elite", 3, "Chance to ignite nearby enemies.", EnchantDefinition.weapons()),
            enchant("swordsman", "Swordsman", "Elite", 5, "Deal more damage to players wielding axes.", Set.of(BuildPiece.SWORD)),
            enchant("obliterate", "Obliterate", "Elite", 4, "Chance to inflict knockback.", Set.of(BuildPiece.SWORD)),
            enchant("fling", "Fling", "Elite", 3, "Chance to fling your enemy into the air.", Set.of(BuildPiece.SWORD)),
            enchant("famine", "Famine", "Elite", 3, "Chance to reduce opponent's hunger or saturation.", Set.of(BuildPiece.AXE)),
            enchant("deep_wounds", "Deep Wounds", "Elite", 3, "Duration of Bleed effect.", Set.of(BuildPiece.AXE)),
            enchant("axeman", "Axeman", "Elite", 5, "Deal more damage to players wielding swords.", Set.of(BuildPiece.AXE)),

            enchant("scorch", "Scorch", "Uncommon", 4, "Chance to breathe fire at your opponent.", Set.of(BuildPiece.SWORD)),
            enchant("poison", "Poison", "Uncommon", 3, "Chance to poison your enemy.", Set.of(BuildPiece.SWORD)),

            enchant("daze", "Daze", "Simple", 3, "Chance to send your opponent into confusion.", EnchantDefinition.weapons()),

            enchant("outbreak", "Outbreak", "Godly", 4, "Infect enemies with a contagious plague that spreads to nearby non-gang members.", EnchantDefinition.weapons()),
            enchant("leadership", "Leadership", "Legendary", 5, "Increase your outgoing damage for each nearby gang member.", EnchantDefinition.armor()),
            enchant("defiance", "Defiance", "Elite", 2, "Reduces incoming damage when multiple enemy gangs attack you within a short time frame.", EnchantDefinition.armor()),
            enchant("silence", "Silence", "Godly", 5, "Chance to temporarily reduce your enemies defensive enchant proc rates by 50%.", EnchantDefinition.weapons()),
            enchant("dominance", "Dominance", "Godly", 3, "Every 3 consecutive hits on an enemy gains a stack and deals bonus damage.", EnchantDefinition.weapons()),
            enchant("titan_executioner", "Titan Executioner", "Godly", 5, "Deal increased damage to enemies with Titan Blood.", EnchantDefinition.armor())
    ).stream()
            .sorted(Comparator.comparingInt((EnchantDefinition enchant) -> rarityRank(enchant.rarity())).thenComparing(EnchantDefinition::name))
            .toList();

    /**
     * Private so the catalog is used only through its static methods.
     */
    private EnchantCatalog() {
    }

    /**
     * Returns, in catalog order, every enchant allowed on the given piece whose name or rarity
     * contains the filter text; a null or blank filter keeps all of them. The filter is only
     * trimmed and lower-cased, not run through normalize, so punctuation must match: "crown of"
     * finds Crown Of Blades on SWORD but "crown-of" finds nothing.
     */
    public static List<EnchantDefinition> forPiece(BuildPiece piece, String filter) {
        // Null becomes the empty string, which the stream below treats as no text filter;
        // Locale.ROOT keeps lower-casing independent of the user's locale.
        String normalizedFilter = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        // Matching rarity as well as name lets a short filter match widely: "leg" on BOOTS returns
        // every Legendary enchant allowed on boots via the rarity, plus any whose name contains
        // "leg".
        return ENCHANTS.stream()
                .filter(enchant -> enchant.appliesTo(piece))
                .filter(enchant -> normalizedFilter.isEmpty()
                        || enchant.name().toLowerCase(Locale.ROOT).contains(normalizedFilter)
                        || enchant.rarity().toLowerCase(Locale.ROOT).contains(normalizedFilter))
                .toList();
    }

    /**
     * Exact, case-sensitive id match; a null or unknown id gives an empty Optional rather than an
     * exception, since equals(null) is false.
     */
    public static Optional<EnchantDefinition> byId(String id) {
        return ENCHANTS.stream().filter(enchant -> enchant.id().equals(id)).findFirst();
    }

    /**
     * Looks up a display name among the enchants allowed on one piece, comparing both sides after
     * normalize, so "crown-of_blades" finds Crown Of Blades on SWORD. Restricting to the piece is
     * what separates the two entries named Hardened: HELMET yields id hardened and AXE yields
     * weapon_hardened. A null name normalizes to the empty string, which matches no catalog name.
     */
    public static Optional<EnchantDefinition> byName(BuildPiece piece, String name) {
        String normalized = normalize(name);
        return ENCHANTS.stream()
                .filter(enchant -> enchant.appliesTo(piece))
                .filter(enchant -> normalize(enchant.name()).equals(normalized))
                .findFirst();
    }

    /**
     * Same loose name match with no piece restriction, so the first match in sorted order wins:
     * "Hardened" always returns the armor entry (id hardened), never weapon_hardened.
     */
    public static Optional<EnchantDefinition> byNameAny(String name) {
        String normalized = normalize(name);
        return ENCHANTS.stream()
                .filter(enchant -> normalize(enchant.name()).equals(normalized))
                .findFirst();
    }

    /**
     * Keeps each catalog row short; the record constructor stores an immutable Set.copyOf of the
     * piece set, so the EnumSets passed here are not kept.
     */
    private static EnchantDefinition enchant(String id, String name, String rarity, int maxLevel, String description, Set<BuildPiece> appliesTo) {
        return new EnchantDefinition(id, name, rarity, maxLevel, description, appliesTo);
    }

    /**
     * Every BuildPiece constant, used for entries such as lucky that fit any piece; any BuildPiece
     * constant added later joins this set automatically.
     */
    private static Set<BuildPiece> allPieces() {
        return Set.of(BuildPiece.values());
    }

    /**
     * Sort key for rarity, where lower ranks sort first. Matching is exact and case-sensitive, so
     * "godly" or an unlisted rarity gets 6 and sorts after Simple.
     */
    public static int rarityRank(String rarity) {
        return switch (rarity) {
            case "Godly"      -> 0;
            case "Legendary"  -> 1;
            case "Ultimate"   -> 2;
            case "Elite"      -> 3;
            case "Uncommon"   -> 4;
            case "Simple"     -> 5;
            default           -> 6;
        };
    }

    /**
     * True only for the ten ids in BONUS_PLUS_ONE_IDS; the null check short-circuits, so a null id
     * returns false without reaching the set lookup.
     */
    public static boolean hasBonusPlusOne(String id) {
        return id != null && BONUS_PLUS_ONE_IDS.contains(id);
    }

    /**
     * Catalog maxLevel plus one for bonus ids, and 0 for a null definition. Example: aegis has
     * maxLevel 5 and is a bonus id, so its cap is 6; tank has 4 and is not, so its cap stays 4.
     */
    public static int effectiveMaxLevel(EnchantDefinition def) {
        if (def == null) return 0;
        return def.maxLevel() + (hasBonusPlusOne(def.id()) ? 1 : 0);
    }


    /**
     * Exact id membership in STACKABLE_IDS; null gives false. lucky is in both id sets, so it is
     * stackable and also gets the +1 cap (3 becomes 4).
     */
    public static boolean isStackable(String id) {
        return id != null && STACKABLE_IDS.contains(id);
    }

    /**
     * Ids whose effective cap is one above the catalog maxLevel. Entries are matched against
     * EnchantDefinition.id, so a spelling that matches no catalog id has no effect; each of the
     * ten currently matches a catalog entry.
     */
    private static final Set<String> BONUS_PLUS_ONE_IDS = Set.of(
            "aegis", "consecration", "enlighted", "last_stand", "lucky",
            "overload", "titan_blood", "voodoo", "lifesteal", "berserk"
    );

    /**
     * Ids reported by isStackable; like the bonus set, these are catalog ids, not display names.
     */
    private static final Set<String> STACKABLE_IDS = Set.of(
            "tank", "armored", "lucky", "deflect", "blood_magic", "crouch", "maneuver"
    );


    // Lower-cases and strips punctuation so names compare loosely (e.g. "Crown-Of_Blades" matches "crown of blades").
    private static String normalize(String value) {
        // Order matters: hyphens and underscores become spaces before the character filter,
        // otherwise that filter would delete them and glue words, turning Crown-Of into crownof.
        // Apostrophes are dropped without a space, so Opponent's becomes opponents. Tabs, newlines
        // and accented letters are removed by the filter rather than turned into spaces, so only
        // runs of real spaces are collapsed.
        return value == null ? "" : value.toLowerCase(Locale.ROOT)
                .replace("'", "")
                .replace("-", " ")
                .replace("_", " ")
                .replaceAll("[^a-z0-9 ]", "")
                .replaceAll("\\s+", " ")
                .trim();
    }
}
