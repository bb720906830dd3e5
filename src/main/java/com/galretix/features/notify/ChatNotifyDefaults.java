/*
 * Supplies three built-in sets of chat alert rules and merges them into a user's rule list. Each
 * set is a table of trigger text and display message that is turned into ChatNotifyRule objects
 * tagged with a profile id. Every accessor builds fresh rule objects on each call, so callers can
 * add to or change the returned lists without touching the tables. ensureDefaults looks up each
 * default by its lowercased trigger, and either appends the default or only overwrites the profile
 * of the rule already there.
 */
package com.galretix.features.notify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Themed default rule sets plus the seeding logic that keeps
 * existing installs in sync without clobbering user edits.
 *
 * The trigger text is matched against server chat, so it must not be
 * paraphrased or re-wrapped.
 */
@Environment(EnvType.CLIENT)
public final class ChatNotifyDefaults {

    /**
     * These ids are stored in each rule's profile field; they are compile-time constants so that
     * displayName can use them as switch cases.
     */
    public static final String PROFILE_CONTRABAND = "contraband";
    public static final String PROFILE_HOLY_GRAIL = "holy_grail";
    public static final String PROFILE_TRANSMUTATION = "transmutation";

    public static String displayName(String profileId) {
        // Switching on a null String throws, so null is mapped to the empty string first; null,
        // empty and any unknown id all display as Custom.
        switch (profileId == null ? "" : profileId) {
            case PROFILE_CONTRABAND: return "Contraband";
            case PROFILE_HOLY_GRAIL: return "Holy Grail";
            case PROFILE_TRANSMUTATION: return "Transmutation";
            default: return "Custom";
        }
    }

    /** Contraband tiers. {@code [trigger, message]} — message keeps
     *  its {@code &} codes. */
    private static final String[][] CONTRABAND = {
            {"(!) You uncovered Simple Contraband while mining", "&lSimple Contraband"},
            {"(!) You uncovered Uncommon Contraband while mining", "&a&lUncommon Contraband"},
            {"(!) You uncovered Elite Contraband while mining", "&b&lElite Contraband"},
            {"(!) You uncovered Ultimate Contraband while mining", "&e&lUltimate Contraband"},
            {"(!) You uncovered Legendary Contraband while mining", "&6&lLegendary Contraband"},
            {"(!) You uncovered Godly Contraband while mining", "&c&lGodly Contraband"}
    };

    /** Holy Grail: one rule per satchel. */
    private static final String[][] HOLY_GRAIL = {
            {"HOLY GRAIL! You found a Coal Ore Satchel.", "Found Coal Ore Satchel!"},
            {"HOLY GRAIL! You found a Coal Satchel.", "Found Coal Satchel!"},
            {"HOLY GRAIL! You found a Iron Ore Satchel.", "Found Iron Ore Satchel!"},
            {"HOLY GRAIL! You found a Iron Satchel.", "Found Iron Satchel!"},
            {"HOLY GRAIL! You found a Lapis Ore Satchel.", "Found Lapis Ore Satchel!"},
            {"HOLY GRAIL! You found a Lapis Satchel.", "Found Lapis Satchel!"},
            {"HOLY GRAIL! You found a Redstone Ore Satchel.", "Found Redstone Ore Satchel!"},
            {"HOLY GRAIL! You found a Redstone Satchel.", "Found Redstone Satchel!"},
            {"HOLY GRAIL! You found a Gold Ore Satchel.", "Found Gold Ore Satchel!"},
            {"HOLY GRAIL! You found a Gold Satchel.", "Found Gold Satchel!"},
            {"HOLY GRAIL! You found a Diamond Ore Satchel.", "Found Diamond Ore Satchel!"},
            {"HOLY GRAIL! You found a Diamond Satchel.", "Found Diamond Satchel!"},
            {"HOLY GRAIL! You found a Emerald Ore Satchel.", "Found Emerald Ore Satchel!"},
            {"HOLY GRAIL! You found a Emerald Satchel.", "Found Emerald Satchel!"}
    };

    /** Transmutation bonus, one per round. */
    private static final String[][] TRANSMUTATION = {
            {"(!) BONUS! Transmutation: Ore Tiers \u25b2 for Round 1", "&d&lTransmutation!"},
            {"(!) BONUS! Transmutation: Ore Tiers \u25b2 for Round 2", "&d&lTransmutation!"},
            {"(!) BONUS! Transmutation: Ore Tiers \u25b2 for Round 3", "&d&lTransmutation!"},
            {"(!) BONUS! Transmutation: Ore Tiers \u25b2 for Round 4", "&d&lTransmutation!"},
            {"(!) BONUS! Transmutation: Ore Tiers \u25b2 for Round 5", "&d&lTransmutation!"}
    };

    public static List<ChatNotifyRule> contraband() {
        return build(CONTRABAND, PROFILE_CONTRABAND);
    }

    public static List<ChatNotifyRule> holyGrail() {
        return build(HOLY_GRAIL, PROFILE_HOLY_GRAIL);
    }

    public static List<ChatNotifyRule> transmutation() {
        return build(TRANSMUTATION, PROFILE_TRANSMUTATION);
    }

    public static List<ChatNotifyRule> allDefaults() {
        // contraband() returns a freshly built ArrayList, so appending to it changes neither the
        // tables nor later calls; the result holds 6 + 14 + 5 = 25 rules in that order.
        List<ChatNotifyRule> out = contraband();
        out.addAll(holyGrail());
        out.addAll(transmutation());
        return out;
    }

    /**
     * Idempotently merges the themed defaults into {@code rules}. Keyed by
     * trigger, case-insensitively:
     *   • missing → appended (enabled, tagged with its profile);
     *   • present → its profile is stamped so it buckets correctly, but
     *     enabled/text/seconds/sound are never touched — the user owns those.
     */
    public static void ensureDefaults(List<ChatNotifyRule> rules) {
        // A null list is left alone, and no list is created.
        if (rules == null) return;
        Map<String, ChatNotifyRule> byTrigger = new HashMap<>();
        for (ChatNotifyRule r : rules) {
            // Null entries and rules without a trigger are skipped, so they cannot absorb a
            // default and are left in place.
            if (r == null || r.trigger == null) continue;
            // putIfAbsent keeps the first rule for each lowercased trigger, so when the user has
            // duplicates only the earliest gets its profile stamped.
            byTrigger.putIfAbsent(r.trigger.toLowerCase(Locale.ROOT), r);
        }
        for (ChatNotifyRule def : allDefaults()) {
            // Matching ignores case: a user rule with trigger "holy grail! you found a coal
            // satchel." counts as present and stops that default from being appended.
            ChatNotifyRule existing = byTrigger.get(def.trigger.toLowerCase(Locale.ROOT));
            if (existing != null) {
                existing.profile = def.profile; // stamp only
            } else {
                // Appended defaults go to the end of the list in allDefaults order; byTrigger is
                // not updated here, which is harmless only while every default trigger is
                // distinct, as it is in the current tables.
                rules.add(def);
            }
        }
    }

    /**
     * The first element of each row becomes the trigger and the second the message; all other
     * fields keep ChatNotifyRule's initial values of enabled, 3 seconds, sound on and bell.
     */
    private static List<ChatNotifyRule> build(String[][] pairs, String profileId) {
        List<ChatNotifyRule> out = new ArrayList<>(pairs.length);
        for (String[] p : pairs) {
            ChatNotifyRule r = new ChatNotifyRule(p[0], p[1]);
            r.profile = profileId;
            out.add(r);
        }
        return out;
    }

    private ChatNotifyDefaults() {}
}
