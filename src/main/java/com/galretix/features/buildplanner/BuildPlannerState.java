/*
 * Keeps an editable plan of enchants for each build piece, along with a build name, a gear tier
 * and a stone-weapon flag, and stores it as JSON. Each piece gets its own list in the constructor,
 * so a lookup for any declared piece never returns null. The adding and level-setting methods edit
 * that list and then re-sort it by rarity rank and name. save and load wrap write and read with
 * file handling and report the result to the player when one is passed. summary renders the
 * current plan as text.
 */
package com.galretix.features.buildplanner;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class BuildPlannerState {

    @Environment(EnvType.CLIENT)
    public enum GearTier {
        CHAIN("Chain", 10),
        GOLD("Gold", 20),
        IRON("Iron", 30),
        DIAMOND("Diamond", 40);

        public final String displayName;
        public final int levelLimit;

        GearTier(String displayName, int levelLimit) {
            this.displayName = displayName;
            this.levelLimit = levelLimit;
        }

        /**
         * Matching is by exact constant name through valueOf, so "iron" falls back. The null check
         * comes first because valueOf throws NullPointerException for null, which the catch would
         * not handle.
         */
        public static GearTier parseOr(String value, GearTier fallback) {
            if (value == null) return fallback;
            try { return GearTier.valueOf(value); }
            catch (IllegalArgumentException ignored) { return fallback; }
        }
    }

    /**
     * One mutable list per piece. enchants() returns the live list, so callers read and change
     * this state directly.
     */
    private final EnumMap<BuildPiece, List<PlannedEnchant>> pieces = new EnumMap<>(BuildPiece.class);
    private String buildName = "New Build";
    private GearTier gearTier = GearTier.DIAMOND;
    private boolean stoneWeapon = false;

    public BuildPlannerState() {
        for (BuildPiece p : BuildPiece.values()) pieces.put(p, new ArrayList<>());
    }

    public String buildName() { return buildName; }
    /**
     * A null or blank name becomes "New Build", and any other name is trimmed, so "  PvP  " is
     * stored as "PvP".
     */
    public void setBuildName(String name) {
        String n = name == null ? "" : name.trim();
        buildName = n.isEmpty() ? "New Build" : n;
    }

    /**
     * The copy gets fresh lists, so adding to or removing from them leaves this instance
     * untouched. The PlannedEnchant elements are shared references.
     */
    public BuildPlannerState copy() {
        BuildPlannerState c = new BuildPlannerState();
        c.setBuildName(buildName);
        c.gearTier = gearTier;
        c.stoneWeapon = stoneWeapon;
        c.clearAll();
        for (BuildPiece p : BuildPiece.values()) c.pieces.get(p).addAll(pieces.get(p));
        return c;
    }

    public GearTier gearTier() { return gearTier; }
    /**
     * A null tier resets to DIAMOND rather than being stored.
     */
    public void setGearTier(GearTier tier) { gearTier = tier == null ? GearTier.DIAMOND : tier; }
    public boolean stoneWeapon() { return stoneWeapon; }
    public void setStoneWeapon(boolean v) { stoneWeapon = v; }

    // Effective per-piece total-levels limit based on GearTier and stone weapon exception.
    public int tierLimitFor(BuildPiece p) {
        // The 15 cap applies only to CHAIN with stoneWeapon on and only to SWORD or AXE; other
        // CHAIN pieces stay at 10. IRON with stoneWeapon gives every piece 30.
        if (gearTier == GearTier.CHAIN && stoneWeapon
                && (p == BuildPiece.SWORD || p == BuildPiece.AXE)) return 15;
        return gearTier.levelLimit;
    }

    /** Smart add: upgrade existing enchant by +1, otherwise add it at the remaining tier
     *  budget capped by its max level, or at Level 1 when no budget remains. Always returns true. */
    public boolean smartAdd(BuildPiece piece, EnchantDefinition def) {
        List<PlannedEnchant> list = pieces.get(piece);
        int limit = tierLimitFor(piece);
        // An enchant already on the piece goes up by one, capped by effectiveMaxLevel, so level 3
        // with a cap of 3 stays 3. The tier budget is not checked on this path.
        for (int i = 0; i < list.size(); i++) {
            PlannedEnchant cur = list.get(i);
            if (!cur.id().equals(def.id())) continue;
            int next = Math.min(EnchantCatalog.effectiveMaxLevel(def), cur.level() + 1);
            list.set(i, new PlannedEnchant(cur.id(), next));
            sortPiece(piece);
            return true;
        }
        // A new enchant takes what is left of the budget, up to def.maxLevel(). With DIAMOND (40),
        // a total of 36 and a maxLevel of 5, it is added at 4. At a total of 40 or more it is
        // added at 1, which goes past the limit.
        int remaining = limit - totalLevel(piece);
        int minLevel = remaining > 0 ? Math.min(def.maxLevel(), remaining) : 1;
        list.add(new PlannedEnchant(def.id(), minLevel));
        sortPiece(piece);
        return true;
    }

    public List<PlannedEnchant> enchants(BuildPiece piece) { return pieces.get(piece); }

    public int totalEnchantCount() {
        return pieces.values().stream().mapToInt(List::size).sum();
    }

    public int totalLevel(BuildPiece piece) {
        return pieces.get(piece).stream().mapToInt(PlannedEnchant::level).sum();
    }

    /**
     * Delegates to setEnchantLevel with 1, so an existing entry is reset to level 1 rather than
     * removed whenever its effective max is at least 1.
     */
    public void toggleEnchant(BuildPiece piece, EnchantDefinition definition) {
        setEnchantLevel(piece, definition, 1);
    }

    /**
     * The caller supplies the budget here, unlike smartAdd, which uses tierLimitFor.
     */
    public void addEnchant(BuildPiece piece, EnchantDefinition definition, int levelLimit) {
        List<PlannedEnchant> enchants = pieces.get(piece);
        for (PlannedEnchant enchant : enchants) {
            if (enchant.id().equals(definition.id())) {
                setEnchantLevel(piece, definition, Math.min(EnchantCatalog.effectiveMaxLevel(definition), enchant.level() + 1));
                return;
            }
        }
        // A new enchant starts at its full effective max only if the remaining budget covers it,
        // and otherwise at 1. With a limit of 40 and a max of 5, a total of 35 gives 5 and a total
        // of 36 gives 1.
        int remainingLevel = levelLimit - totalLevel(piece);
        int startingLevel = remainingLevel >= EnchantCatalog.effectiveMaxLevel(definition) ? EnchantCatalog.effectiveMaxLevel(definition) : 1;
        enchants.add(new PlannedEnchant(definition.id(), startingLevel));
        sortPiece(piece);
    }

    public void setEnchantLevel(BuildPiece piece, EnchantDefinition definition, int level) {
        List<PlannedEnchant> enchants = pieces.get(piece);
        for (int i = 0; i < enchants.size(); i++) {
            PlannedEnchant enchant = enchants.get(i);
            if (enchant.id().equals(definition.id())) {
                // Clamps the request into the range 0 to effective max, so a level of 0 or below
                // removes the existing entry.
                int newLevel = Math.max(0, Math.min(EnchantCatalog.effectiveMaxLevel(definition), level));
                if (newLevel <= 0) enchants.remove(i);
                else enchants.set(i, new PlannedEnchant(enchant.id(), newLevel));
                sortPiece(piece);
                return;
            }
        }
        // For an enchant not yet on the piece, a level of 0 or below does nothing instead of
        // adding an entry.
        if (level > 0) {
            enchants.add(new PlannedEnchant(definition.id(), Math.min(EnchantCatalog.effectiveMaxLevel(definition), level)));
            sortPiece(piece);
        }
    }

    public void removeEnchant(BuildPiece piece, String enchantId) {
        // Removes every entry with this id. No re-sort is needed, because removal keeps the order
        // of the rest.
        pieces.get(piece).removeIf(enchant -> enchant.id().equals(enchantId));
    }

    public void clearPiece(BuildPiece piece) { pieces.get(piece).clear(); }
    public void clearAll() { for (List<PlannedEnchant> list : pieces.values()) list.clear(); }

    /**
     * Replaces all lists with a preset covering helmet, chestplate, leggings, boots and sword. Any
     * other pieces stay empty, and ids that add rejects are skipped silently.
     */
    public void applyDefaultBuild() {
        clearAll();
        add(BuildPiece.HELMET, "armored", 4);
        add(BuildPiece.HELMET, "lucky", 3);
        add(BuildPiece.HELMET, "tank", 4);
        add(BuildPiece.HELMET, "elemental_mastery", 3);
        add(BuildPiece.HELMET, "escapist", 5);
        add(BuildPiece.HELMET, "acid_blood", 3);
        add(BuildPiece.HELMET, "extinguish", 3);
        add(BuildPiece.HELMET, "crouch", 2);
        add(BuildPiece.HELMET, "maneuver", 3);

        add(BuildPiece.CHESTPLATE, "armored", 4);
        add(BuildPiece.CHESTPLATE, "consecration", 5);
        add(BuildPiece.CHESTPLATE, "enlighted", 3);
        add(BuildPiece.CHESTPLATE, "lucky", 2);
        add(BuildPiece.CHESTPLATE, "titan_blood", 4);
        add(BuildPiece.CHESTPLATE, "voodoo", 4);
        add(BuildPiece.CHESTPLATE, "damage_limiter", 6);
        add(BuildPiece.CHESTPLATE, "maneuver", 2);

        add(BuildPiece.LEGGINGS, "aegis", 5);
        add(BuildPiece.LEGGINGS, "armored", 4);
        add(BuildPiece.LEGGINGS, "last_stand", 3);
        add(BuildPiece.LEGGINGS, "lucky", 3);
        add(BuildPiece.LEGGINGS, "overload", 3);
        add(BuildPiece.LEGGINGS, "deflect", 3);
        add(BuildPiece.LEGGINGS, "painkiller", 4);
        add(BuildPiece.LEGGINGS, "cactus", 2);
        add(BuildPiece.LEGGINGS, "maneuver", 3);

        add(BuildPiece.BOOTS, "armored", 4);
        add(BuildPiece.BOOTS, "gears", 3);
        add(BuildPiece.BOOTS, "lucky", 3);
        add(BuildPiece.BOOTS, "tank", 4);
        add(BuildPiece.BOOTS, "blood_magic", 5);
        add(BuildPiece.BOOTS, "adrenaline", 3);
        add(BuildPiece.BOOTS, "depth_strider", 3);
        add(BuildPiece.BOOTS, "crouch", 2);
        add(BuildPiece.BOOTS, "maneuver", 3);

        add(BuildPiece.SWORD, "lifesteal", 4);
        add(BuildPiece.SWORD, "lightning", 4);
        add(BuildPiece.SWORD, "lucky", 3);
        add(BuildPiece.SWORD, "perfect_strike", 1);
        add(BuildPiece.SWORD, "trap", 4);
        add(BuildPiece.SWORD, "pummel", 3);
        add(BuildPiece.SWORD, "thousand_cuts", 5);
        add(BuildPiece.SWORD, "electrocution", 3);
        add(BuildPiece.SWORD, "daze", 3);
    }

    /**
     * Appends without merging duplicates or checking the tier budget. The level is capped at the
     * effective max, and an id missing from the catalog or not applicable to the piece is ignored.
     */
    private void add(BuildPiece piece, String id, int level) {
        EnchantCatalog.byId(id)
                .filter(def -> def.appliesTo(piece))
                .ifPresent(def -> {
                    pieces.get(piece).add(new PlannedEnchant(id, Math.min(level, EnchantCatalog.effectiveMaxLevel(def))));
                    sortPiece(piece);
                });
    }

    // ── File I/O ────────────────────────────────────────────────────────────

    public void save(Path path, class_746 player) {
        try {
            // Parent directories are created first so that writing to a new folder does not fail.
            Files.createDirectories(path.getParent());
            // try-with-resources closes and flushes the writer before the success message is sent.
            try (JsonWriter writer = new JsonWriter(Files.newBufferedWriter(path))) {
                writer.setIndent("  ");
                write(writer);
            }
            if (player != null) player.method_7353(class_2561.method_43470("[Build Planner] Saved " + buildName + "."), true);
        } catch (IOException exception) {
            if (player != null) player.method_7353(class_2561.method_43470("[Build Planner] Could not save build: " + exception.getMessage()), true);
        }
    }

    public void load(Path path, class_746 player) {
        // A missing file leaves the current state untouched.
        if (!Files.isRegularFile(path)) {
            if (player != null) player.method_7353(class_2561.method_43470("[Build Planner] No saved build yet."), true);
            return;
        }
        // The lists are emptied before reading, and emptied again on failure. Even so, name, tier
        // and flag values read before the error remain applied.
        clearAll();
        try (JsonReader reader = new JsonReader(Files.newBufferedReader(path))) {
            read(reader);
            if (player != null) player.method_7353(class_2561.method_43470("[Build Planner] Loaded " + buildName + "."), true);
        } catch (IOException | IllegalStateException exception) {
            clearAll();
            if (player != null) player.method_7353(class_2561.method_43470("[Build Planner] Could not load build: " + exception.getMessage()), true);
        }
    }

    /**
     * Writes an object with buildName, gearTier (the constant name), stoneWeapon and pieces.
     * pieces maps each piece name to an array of {id, level}, and every piece is written even when
     * empty.
     */
    public void write(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("buildName").value(buildName);
        writer.name("gearTier").value(gearTier.name());
        writer.name("stoneWeapon").value(stoneWeapon);
        writer.name("pieces");
        writer.beginObject();
        for (BuildPiece piece : BuildPiece.values()) {
            writer.name(piece.name());
            writer.beginArray();
            for (PlannedEnchant enchant : pieces.get(piece)) {
                writer.beginObject();
                writer.name("id").value(enchant.id());
                writer.name("level").value(enchant.level());
                writer.endObject();
            }
            writer.endArray();
        }
        writer.endObject();
        writer.endObject();
    }

    /**
     * Unknown keys are skipped. A key missing from the file keeps the current name, tier or flag,
     * because only the lists are cleared. An unknown tier becomes DIAMOND.
     */
    public void read(JsonReader reader) throws IOException {
        clearAll();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "buildName" -> setBuildName(reader.nextString());
                case "gearTier" -> setGearTier(GearTier.parseOr(reader.nextString(), GearTier.DIAMOND));
                case "stoneWeapon" -> stoneWeapon = reader.nextBoolean();
                case "pieces" -> readPieces(reader);
                default -> reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Produces the build name on the first line, then one line per piece: "<display>: none", or
     * comma-separated "<name> <roman level>". Ids missing from the catalog print as the raw id.
     */
    public String summary() {
        StringBuilder out = new StringBuilder();
        out.append(buildName).append('\n');
        for (BuildPiece piece : BuildPiece.values()) {
            out.append(piece.displayName()).append(": ");
            List<PlannedEnchant> enchants = pieces.get(piece);
            if (enchants.isEmpty()) out.append("none");
            else {
                for (int i = 0; i < enchants.size(); i++) {
                    PlannedEnchant enchant = enchants.get(i);
                    EnchantDefinition definition = EnchantCatalog.byId(enchant.id()).orElse(null);
                    String name = definition == null ? enchant.id() : definition.name();
                    out.append(name).append(' ').append(toRoman(enchant.level()));
                    if (i + 1 < enchants.size()) out.append(", ");
                }
            }
            out.append('\n');
        }
        return out.toString();
    }

    /**
     * The array is still read entry by entry when the piece name is unknown, which keeps the
     * reader positioned correctly for the next key.
     */
    private void readPieces(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String pieceName = reader.nextName();
            BuildPiece piece = parsePiece(pieceName);
            reader.beginArray();
            while (reader.hasNext()) {
                PlannedEnchant enchant = readEnchant(reader);
                // Keeps only entries whose catalog definition applies to this piece, and does not
                // merge duplicate ids.
                if (piece != null && EnchantCatalog.byId(enchant.id()).map(def -> def.appliesTo(piece)).orElse(false)) {
                    pieces.get(piece).add(enchant);
                    sortPiece(piece);
                }
            }
            reader.endArray();
        }
        reader.endObject();
    }

    /**
     * A missing id or level falls back to the defaults below. A level under 1 becomes 1, and a
     * known id is then capped at its effective max, so 0 becomes 1 and 9 with a max of 5 becomes
     * 5.
     */
    private PlannedEnchant readEnchant(JsonReader reader) throws IOException {
        String id = "";
        int level = 1;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id" -> id = reader.nextString();
                case "level" -> level = reader.nextInt();
                default -> reader.skipValue();
            }
        }
        reader.endObject();
        String finalId = id;
        int finalLevel = Math.max(1, level);
        return EnchantCatalog.byId(finalId)
                .map(def -> new PlannedEnchant(finalId, Math.min(EnchantCatalog.effectiveMaxLevel(def), finalLevel)))
                .orElseGet(() -> new PlannedEnchant(finalId, finalLevel));
    }

    /**
     * Exact constant name only, and null otherwise, which readPieces uses to drop entries.
     */
    private BuildPiece parsePiece(String name) {
        try { return BuildPiece.valueOf(name); }
        catch (IllegalArgumentException exception) { return null; }
    }

    /**
     * Levels 1 to 10 become numerals, and anything else prints in decimal, so 12 gives "12" and 0
     * gives "0".
     */
    public static String toRoman(int value) {
        return switch (value) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> Integer.toString(value);
        };
    }

    /**
     * Sorts by rarity rank, with ids missing from the catalog ranked 99, and breaks ties by
     * definition name or raw id. List.sort is stable, so fully equal keys keep their insertion
     * order.
     */
    private void sortPiece(BuildPiece piece) {
        pieces.get(piece).sort(
                Comparator.<PlannedEnchant>comparingInt(enchant -> EnchantCatalog.byId(enchant.id()).map(def -> EnchantCatalog.rarityRank(def.rarity())).orElse(99))
                        .thenComparing(enchant -> EnchantCatalog.byId(enchant.id()).map(EnchantDefinition::name).orElse(enchant.id()))
        );
    }
}
