/*
 * Runs scripted client sessions through Frames.run with a config JSON and script lines, then
 * checks the output log. Draw lines are split per render into frames by Frames.frame, and the log
 * also holds [sound], [chat] and [server] lines. Each test covers one chat-driven feature:
 * cooldown and event HUDs, item countdowns, notification rules, direct message sounds, chat
 * channel buttons, spam hiding and a server payload.
 */
package com.galretix;

import static com.galretix.Frames.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** The chat-driven features: game messages and player chat in, HUD rows, sounds and sent commands out. */
class ChatJobsTest {
    @TempDir
    Path gameDir;

    /**
     * config is the JSON the session starts with; "{}" leaves every option at its default.
     */
    private List<String> run(String config, String... lines) throws Exception {
        return Frames.run(gameDir, config, lines);
    }

    static boolean drawn(List<String> frame, String text) {
        // Matches only a whole quoted string at the end of a line. A line ending in "Gold Merchant
        // ... Bob" therefore does not count as drawing "Bob".
        return frame.stream().anyMatch(l -> l.endsWith("\"" + text + "\""));
    }

    @Test
    void cooldownLinesAndTypedNearStartTimersThatCountDownAndVanish() throws Exception {
        List<String> out = run("{}", "join singleplayer", "msg (!) JETPACK ENGAGED",
                "msg Powerball is on cooldown for 0.9s", "/near", "render", "wait 1100", "render");
        // Frame 0 is the first render; frame 1 is the render after wait 1100.
        List<String> first = frame(out, 0), later = frame(out, 1);
        assertTrue(drawn(first, "Cooldowns:") && drawn(first, "Jet: ") && drawn(first, "0:30"), first::toString);
        assertTrue(drawn(first, "Near: ") && drawn(first, "0:45") && drawn(first, "Powerball: "), first::toString);
        // 1.1 s later, each timer has lost one whole second (0:30 to 0:29, 0:45 to 0:44).
        // Powerball's 0.9 s cooldown has run out, so its row is gone.
        assertTrue(drawn(later, "0:29") && drawn(later, "0:44") && !drawn(later, "Powerball: "), later::toString);
    }

    @Test
    void eventStrongholdAndJammerLinesFillTheirHudsForTheCurrentPlanet() throws Exception {
        List<String> out = run("{\"strongholdHudEnabled\": true, \"jamTimerHudEnabled\": true, \"jamTimerEnabled\": true}",
                "join singleplayer", "msg [Queue] Connecting to Aether",
                "msg (!) A Gold Merchant traveled to 100x, 64y, -20z", "msg DIAMOND BANDIT RUSH has spawned at 5, 70, 9",
                "msg You have been locked out of the Stronghold for 30m because of your death.",
                "msg ** SIGNAL JAMMER TRINKET BLOCK Level 3 [Bob, 15s] **", "render",
                "msg (!) A Gold Merchant has been slain by Bob at 100x, 64y, -20z", "msg Your jammer debuff was removed", "render",
                "msg [Queue] Connecting to Celestial", "render");
        List<String> aether = frame(out, 0), after = frame(out, 1), celestial = frame(out, 2);
        assertTrue(drawn(aether, "Events:") && drawn(aether, "Gold Merchant") && drawn(aether, "(100 64 -20) 101m 0s ago"), aether::toString);
        assertTrue(drawn(aether, "DIAMOND Bandit Rush") && drawn(aether, "Stronghold: 29:58"), aether::toString);
        assertTrue(drawn(aether, "Bob") && drawn(aether, "0:15"), aether::toString);
        // After the slain line, Bob appears inside the merchant row's text. After the debuff
        // removal line, no row is drawn as just "Bob", so the jammer entry is gone.
        assertTrue(after.stream().anyMatch(l -> l.contains("\"Gold Merchant") && l.contains("Bob")) && !drawn(after, "Bob"), after::toString);
        // Queueing to Celestial hides the events and stronghold lockout recorded for Aether.
        assertFalse(drawn(celestial, "Events:") || drawn(celestial, "Stronghold: 29:58"), celestial::toString);
    }

    @Test
    void trinketAndPetUsesCountDownOverTheirSlotsOnTheHotbarAndInAContainer() throws Exception {
        List<String> out = run("{\"cooldownTimerEnabled\": true}", "join singleplayer",
                "inv 0 minecraft:nether_star name=\"§aHealing Trinket\"", "inv 1 minecraft:nether_star name=\"§dBandit King Pet\"",
                "inv 2 minecraft:nether_star name=\"§bShockwave Pet\"", "held 2",
                "msg Healing Trinket will now cost 1,000 Cosmic Energy per use until 30s after combat.",
                "chat Bob (!) Bandit King Pet: +25% increased damage for 10m to Ore Bandits!",
                "click 100 100 right", "tick", "render", "container 3 Chest", "render");
        List<String> hotbar = frame(out, 0), chest = frame(out, 1);
        // The 10m pet line shows 10:00, and the right click uses the held Shockwave Pet, whose
        // countdown shows 2:00.
        assertTrue(drawn(hotbar, "45") && drawn(hotbar, "10:00") && drawn(hotbar, "2:00"), hotbar::toString);
        // Exactly one "45" is drawn in the chest view, and it is green-tinted, so the hotbar
        // slot's number is not drawn twice.
        assertEquals(1, chest.stream().filter(l -> l.endsWith("color=#FF55FF55 \"45\"")).count(), chest::toString);
        assertEquals(1, chest.stream().filter(l -> l.endsWith("\"45\"")).count(), chest::toString);
        assertTrue(chest.stream().anyMatch(l -> l.endsWith("color=#FF55FF55 \"2:00\"")), chest::toString);
    }

    @Test
    void aRuleTriggerShowsItsPopupForItsSecondsWithItsSound() throws Exception {
        List<String> out = run("{\"chatNotifications\": [{\"trigger\": \"boss has spawned\", \"message\": \"&cBoss!\", \"seconds\": 1,"
                        + " \"sound\": true, \"soundId\": \"chime\", \"enabled\": true}]}",
                "join singleplayer", "msg (!) The boss has spawned at spawn", "wait 200", "render", "wait 1000", "render");
        // The soundId "chime" plays as minecraft:block.note_block.chime.
        assertTrue(out.contains("[sound] minecraft:block.note_block.chime"), out::toString);
        // With seconds = 1, the popup is shown at 200 ms and gone by 1200 ms.
        assertTrue(drawn(frame(out, 0), "Boss!") && !drawn(frame(out, 1), "Boss!"), out::toString);
    }

    @Test
    void directMessagesPlayTheChosenSound() throws Exception {
        List<String> out = run("{\"msgNotificationEnabled\": true, \"msgNotificationSound\": \"harp\"}", "join singleplayer",
                "msg [Bob to me] hi", "msg [VIP] Bob whispers to you: hey", "msg Bob: not to me");
        // Two of the three lines are direct messages: "[Bob to me]" and "whispers to you". The
        // plain "Bob:" chat line plays no sound.
        assertEquals(2, out.stream().filter("[sound] minecraft:block.note_block.harp"::equals).count(), out::toString);
    }

    @Test
    void queueLinesSetThePlanetAndTheChannelIsKeptPerPlanet() throws Exception {
        List<String> out = run("{\"chatButtonsEnabled\": true}", "join singleplayer", "msg [Queue] Connecting to Aether", "/g c g",
                "msg [Queue] Connecting to Celestial", "msg (!) You are now talking in ads chat.", "key t", "tick", "render", "key escape",
                "msg [Queue] Connecting to Aether", "key t", "tick", "render", "key escape",
                "msg (!) You are not in a gang.", "key t", "tick", "render");
        // The highlighted fill marks the channel button, and buttons sit 52 px apart: 160 is
        // Public, 212 Gang, 264 Ads. Celestial's channel became Ads from the "ads chat" line.
        assertTrue(frame(out, 0).contains("fill 264 210 314 224 #CC2C4C2C"), out::toString);
        // Back on Aether, the Gang channel set by /g c g is restored.
        assertTrue(frame(out, 1).contains("fill 212 210 262 224 #CC2C4C2C"), out::toString);
        // "You are not in a gang." moves the channel back to Public.
        assertTrue(frame(out, 2).contains("fill 160 210 210 224 #CC2C4C2C"), out::toString);
    }

    @Test
    void prisonBreakBonusLinesAreHiddenAndOthersShown() throws Exception {
        List<String> out = run("{\"prisonBreakIgnoreSpam\": true}", "join singleplayer",
                "msg (!) BONUS! Double ores for Round 2", "msg (!) BONUS! Pickaxe Upgrade for Round 3");
        // With prisonBreakIgnoreSpam on, the double-ores bonus never reaches chat, while the
        // pickaxe upgrade line still does.
        assertFalse(out.contains("[chat] (!) BONUS! Double ores for Round 2"), out::toString);
        assertTrue(out.contains("[chat] (!) BONUS! Pickaxe Upgrade for Round 3"), out::toString);
    }

    @Test
    void theWitherDeathSoundShowsWeaknessOncePerCooldown() throws Exception {
        List<String> out = run("{}", "join singleplayer", "sound minecraft:entity.wither.death", "tick", "wait 200",
                "sound minecraft:entity.wither.death", "tick", "render");
        // Drawn at full alpha: the second sound, inside the cooldown, did not show it again (fading in).
        assertTrue(frame(out, 0).stream().anyMatch(l -> l.endsWith("color=#FFFFFFFF \"Weakness\"")), out::toString);
    }

    @Test
    void chatButtonsSendTheChannelCommandsAndDoubleShiftCycles() throws Exception {
        List<String> out = run("{\"chatButtonsEnabled\": true}", "join singleplayer", "key t", "tick", "render",
                "click 220 215", "key lshift", "key lshift", "render", "hold lshift", "tick 15", "release lshift");
        assertTrue(drawn(frame(out, 0), "Public") && drawn(frame(out, 0), "Gang") && drawn(frame(out, 0), "Ads"), out::toString);
        // The click inside 212-262 sends the Gang command first, then the double shift tap cycles
        // on to Ads.
        assertTrue(out.indexOf("[server] command: g c g") < out.indexOf("[server] command: g c a"), out::toString);
        assertTrue(frame(out, 1).contains("fill 264 210 314 224 #CC2C4C2C"), out::toString);
        // Holding shift: its key repeats are no taps.
        assertEquals(2, out.stream().filter(l -> l.startsWith("[server] command: g c")).count(), out::toString);
    }

    @Test
    void helloGoesOutAndServerWidgetsFillFutureEventsAndPets() throws Exception {
        // Length 80, then version 1, type 3 (widget state), 2 widgets: "events" with "KOTH: 1h 30m" and
        // "Jackpot: 45m", ttl 60; "pets" with "bandit_king|Bandit King|2|1||0|300", ttl 60.
        String widgets = "50010302066576656e7473020c4b4f54483a2031682033306d0c4a61636b706f743a2034356d3c04706574"
                + "73012262616e6469745f6b696e677c42616e646974204b696e677c327c317c7c307c3330303c";
        // tick 11 comes before the payload so the outgoing hello has been sent, which is checked
        // only by its logged size of 23 bytes.
        List<String> out = run("{\"futureEventHudEnabled\": true, \"cooldownTimerEnabled\": true}", "join singleplayer",
                "inv 4 minecraft:nether_star name=\"§dBandit King Pet\"", "tick 11", "payload servercompanion:main " + widgets,
                "tick", "render");
        List<String> hud = frame(out, 0);
        assertTrue(out.contains("[server] payload servercompanion:main 23 bytes"), out::toString);
        assertTrue(drawn(hud, "Future Events:") && drawn(hud, "KOTH") && drawn(hud, "in 1h 30m") && drawn(hud, "Jackpot"), hud::toString);
        assertTrue(hud.stream().anyMatch(l -> l.contains("\"PrisonBreak (")) && drawn(hud, "5:00"), hud::toString);
    }
}
