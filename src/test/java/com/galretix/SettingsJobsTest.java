/*
 * Tests settings, commands and keys by driving a running client from its console. run takes a mix
 * of console strings and Probe lambdas. Its console callback runs every probe at the head of the
 * queue before returning the next string and appends each result to seen, so probe results line up
 * with script order. Helpers read the saved config, read static fields through the running game's
 * class loader, and pick one notification rule out of a config.
 */
package com.galretix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galretix.features.mrping.MineLocations;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleInput;
import standin.Launcher;
import standin.Out;

/** Settings, commands and keys, used from the running client's console (issue 6, and the test of issue 4). */
class SettingsJobsTest {
    @TempDir
    Path gameDir;

    /** A look into the running game between two console lines, on the client thread. */
    interface Probe {
        /**
         * The result, null included, goes into seen; any exception aborts the run.
         */
        Object get() throws Exception;
    }

    /** What the probes of the last run saw, in order. */
    private final List<Object> seen = new ArrayList<>();

    /** Runs a client on these console lines (and probes) and returns what it printed. */
    private List<String> run(Object... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Out.setSink(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // Only strings and Probes may be queued; any other object fails the String cast when it
        // reaches the head.
        Deque<Object> queue = new ArrayDeque<>(List.of(lines));
        ConsoleInput input = timeoutMs -> {
            // The loop lets several consecutive probes run before the next console line, with each
            // checked exception rewrapped as IllegalStateException.
            while (queue.peek() instanceof Probe probe) {
                queue.poll();
                try {
                    seen.add(probe.get());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return queue.isEmpty() ? ConsoleInput.END : (String) queue.poll();
        };
        try {
            Launcher.run(gameDir, "Player", true, input);
        } finally {
            Out.setSink(System.out);
        }
        // \R splits on any line break, so output with \r\n endings still yields clean lines.
        return List.of(bytes.toString(StandardCharsets.UTF_8).split("\\R"));
    }

    private String config() throws Exception {
        // Reads the config as the client last saved it; a probe can call this to capture it
        // mid-run.
        return Files.readString(gameDir.resolve("config/Mexican.json"));
    }

    /** A static field of the mod or the game, read in the running game's class loader. */
    private static Object gameStatic(String className, String field) throws Exception {
        // The context class loader is used so the field belongs to the classes the running game
        // loaded, not to a separate copy in the test's loader. Passing null to get requires the
        // field to be static.
        Field f = Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static boolean sprintKeyHeld() throws Exception {
        // Walks a chain of reflected members by their names as they stand and returns the boolean
        // from the last call. The auto sprint test compares these results with true, false, false.
        Object client = Class.forName("net.minecraft.class_310", true, Thread.currentThread().getContextClassLoader())
                .getMethod("method_1551").invoke(null);
        Object options = client.getClass().getField("field_1690").get(client);
        Object sprintKey = options.getClass().getField("field_1867").get(options);
        return (boolean) sprintKey.getClass().getMethod("method_1434").invoke(sprintKey);
    }

    private static Set<String> mineMarkers() throws Exception {
        // Copying into a TreeSet sorts the ids and keeps removeIf from touching the game's own
        // map; only "mine:" ids remain.
        Set<String> ids = new TreeSet<>(((Map<String, ?>) gameStatic("com.galretix.features.mrping.PingRenderer", "localMarkers")).keySet());
        ids.removeIf(id -> !id.startsWith("mine:"));
        return ids;
    }

    private static JsonObject rule(String config, String trigger) {
        // Returns the first rule whose trigger matches exactly, or null when none does.
        for (JsonElement r : JsonParser.parseString(config).getAsJsonObject().getAsJsonArray("chatNotifications")) {
            if (r.getAsJsonObject().get("trigger").getAsString().equals(trigger)) return r.getAsJsonObject();
        }
        return null;
    }

    @Test
    void settingsSwitchIsSavedAndReadBackAtNextStartAndPOpensThemWhileModIsOff() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // A second config file from the other mod is written before the first run.
        Files.writeString(gameDir.resolve("config/mrtimer96.json"), "{\"sprintEnabled\": true}");
        // The click at 330 93 on the opened menu leaves modEnabled false in the saved config.
        List<String> first = run("join singleplayer", "/pickle", "tick 3", "click 330 93");
        assertTrue(first.contains("[screen] opened ConfigScreen \"Pickle Menu\""), first::toString);
        // After the first run, that other file must be gone.
        assertFalse(Files.exists(gameDir.resolve("config/mrtimer96.json")));
        assertTrue(config().contains("\"modEnabled\": false"));

        // The second run starts a new client on the saved config: the p key still opens the menu
        // while the mod is off, and /pickle hud only answers "Mod disabled".
        List<String> next = run("join singleplayer", "key p", "tick 1", "render", "key escape", "/pickle hud", "tick 3");
        assertTrue(next.containsAll(List.of("[screen] opened ConfigScreen \"Pickle Menu\"",
                "[draw] text x=323 y=89 color=#FF8A8A90 \"Off\"", "[draw] text x=326 y=133 color=#FF9EE09E \"On\"",
                "[actionbar] Mod disabled")), next::toString);
    }

    @Test
    void featureKeyTogglesAutoSprintWhichHoldsTheSprintKeyUntilFeatureOrModIsOff() throws Exception {
        // Trace: each hold and release of k flips auto sprint. The first probe sees the key held
        // (ON), and the second sees it released (OFF). The third flip turns it on again, but the
        // mod is then switched off at 330 93, so the last probe also sees it released.
        List<String> out = run("join singleplayer", "/pickle", "tick 3", "click 380 137", "key k", "key escape",
                "hold k", "tick 1", "release k", "tick 1", (Probe) SettingsJobsTest::sprintKeyHeld,
                "hold k", "tick 1", "release k", "tick 1", (Probe) SettingsJobsTest::sprintKeyHeld,
                "hold k", "tick 1", "release k", "/pickle", "tick 3", "click 330 93", "key escape", "tick 1",
                (Probe) SettingsJobsTest::sprintKeyHeld);
        assertTrue(out.containsAll(List.of("[actionbar] [Mexican] Auto sprint: ON", "[actionbar] [Mexican] Auto sprint: OFF")), out::toString);
        assertEquals(List.of(true, false, false), seen);
        // Both values must end up in the mod's own config file.
        assertTrue(config().contains("\"Auto sprint\": 75") && config().contains("\"sprintEnabled\": true"));
    }

    @Test
    void hudEditorMovesScalesAlignsResetsAndSavesOnClose() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // Presets the armor HUD's place so the scroll and right-click at 260 155 land on it.
        Files.writeString(gameDir.resolve("config/Mexican.json"), "{\"armorHudX\": 250, \"armorHudY\": 150, \"armorHudEnabled\": true}");
        // The drag from (20, 15) to (200, 60) moves the cooldown HUD by (180, 45), from its start
        // of (10, 10) to the saved (190, 55). The scroll down at 260 155 shrinks the armor HUD to
        // 0.9, and the right-click there centres its text. Escape saves before the probe reads the
        // file.
        run("join singleplayer", "/pickle hud", "tick 3", "mousedown 20 15", "move 200 60", "mouseup 200 60",
                "scroll 200 60 1", "click 192 40", "scroll 260 155 -1", "click 260 155 right", "key escape",
                (Probe) this::config, "/pickle hud", "tick 3", "click 268 224", "click 158 224");
        JsonObject saved = JsonParser.parseString((String) seen.get(0)).getAsJsonObject();
        assertEquals(190, saved.get("cooldownHudX").getAsInt());
        assertEquals(55, saved.get("cooldownHudY").getAsInt());
        assertEquals("CENTER", saved.get("armorHudTextAlign").getAsString());
        // Despite the scroll up at the HUD's new place, the cooldown scale must end at 1.0 after
        // the click at 192 40.
        assertEquals(1.0f, saved.getAsJsonObject("hudScales").get("cooldown").getAsFloat());
        assertEquals(0.9f, saved.getAsJsonObject("hudScales").get("armor").getAsFloat());
        // The two clicks in the reopened editor must leave cooldownHudY at 10 and satchelHudY at
        // 110.
        JsonObject reset = JsonParser.parseString(config()).getAsJsonObject();
        assertEquals(10, reset.get("cooldownHudY").getAsInt());
        assertEquals(110, reset.get("satchelHudY").getAsInt());
    }

    @Test
    void notificationRulesAreAddedEditedCycledRemovedAndSwitchedWithEveryChangeSaved() throws Exception {
        // Trace: typing a trigger, tab and a message, then enter, adds a rule, which probe 0 sees.
        // "Next" is then typed into the empty trigger field and rendered focused. The click,
        // ctrl+a and typing rename the rule to "Boss is here". The clicks at 330 117 and 380 117
        // set 4 seconds and the pling sound, which probe 1 sees. The final clicks remove that rule
        // and switch other settings, checked in the last render and the final config.
        List<String> out = run("join singleplayer", "/pickle notify", "tick 3", "type Boss spawned", "key tab",
                "type &cBOSS!", "key enter", (Probe) this::config, "type Next", "render",
                "click 20 117", "hold lctrl", "key a", "release lctrl", "type Boss is here", "key enter",
                "click 330 117", "click 380 117", (Probe) this::config, "render",
                "click 425 117", "click 370 35", "click 100 8", "click 425 35", "render");
        assertEquals("&cBOSS!", rule((String) seen.get(0), "Boss spawned").get("message").getAsString());
        JsonObject edited = rule((String) seen.get(1), "Boss is here");
        assertEquals(4, edited.get("seconds").getAsInt());
        assertEquals("pling", edited.get("soundId").getAsString());
        assertTrue(out.containsAll(List.of("[draw] field x=-14 y=-40 w=156 \"Next\" (focused)",
                "[draw] field x=150 y=-40 w=156 \"Popup text — &c &l ok\"", "[draw] text x=324 y=113 color=#FFE2E2E2 \"4s\"", "[draw] text x=366 y=113 color=#FF9ECBFF \"Pling\"",
                "[draw] text x=365 y=191 color=#FF8A8A90 \"Off\"", "[draw] text x=365 y=9 color=#FF9EE09E \"Mix\"",
                "[draw] text x=422 y=35 color=#FF8A8A90 \"✖\"")), out::toString);
        String config = config();
        assertNull(rule(config, "Boss is here"));
        // The -1 limit keeps a trailing empty piece, so pieces minus one equals the number of
        // matches even when the text ends with one: 15 disabled entries.
        assertEquals(15, config.split("\"enabled\": false", -1).length - 1);
    }

    @Test
    void doneClosesTheRulesScreenWhereALastRowReachesBelowTheList() throws Exception {
        StringBuilder rules = new StringBuilder();
        // Builds eight rules, t1/m1 to t8/m8, with a comma before every rule but the first.
        for (int i = 1; i <= 8; i++) rules.append(i > 1 ? "," : "").append("{\"trigger\": \"t" + i + "\", \"message\": \"m" + i + "\"}");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/Mexican.json"), "{\"chatNotifications\": [" + rules + "]}");
        // On a 1920x1080 window, the click at 690 457 must close the screen, and "screen" prints
        // "[screen] none" once nothing is open.
        List<String> out = run("join singleplayer", "window 1920 1080", "/pickle notify", "tick 3", "click 690 457", "screen");
        assertTrue(out.contains("[screen] none"), out::toString);
        // The last rule, which reaches below the list, must be saved unchanged.
        assertEquals("m8", rule(config(), "t8").get("message").getAsString());
    }

    @Test
    void nKeyShowsTheHeldItemOrSaysTheHandIsEmpty() throws Exception {
        // The first n press has an empty hand. The second lists the pickaxe's name, id, count,
        // data, lore, enchantments and damage, and 1561 is a diamond pickaxe's full durability.
        List<String> out = run("join singleplayer", "key n", "tick 1",
                "inv 0 minecraft:diamond_pickaxe name=\"§bPick\" lore=\"Level 5|Blocks 10\" data={\"a\":\"b\"} ench=sharpness:5 damage=12",
                "key n", "tick 1");
        assertTrue(out.containsAll(List.of("[chat] [Mexican] No item in hand!", "[chat] Item: Pick", "[chat] ID: minecraft:diamond_pickaxe",
                "[chat] Count: 1", "[chat]   {a:\"b\"}", "[chat]   Level 5", "[chat]   Blocks 10", "[chat] Custom Name: Pick",
                "[chat] Damage: 12/1561", "[chat]   ResourceKey[minecraft:enchantment / minecraft:sharpness] Lv.5")), out::toString);
    }

    @Test
    void showminesMarksEachMineOfThePlanetAndFollowsAPlanetChangeAndClearpulseAnswers() throws Exception {
        // Probe 0 sees the celestial mines, the only set shown at join. The queue message moves
        // the markers to the Aether set after one tick. The second /showmines hides them all, so
        // probe 2 sees an empty set.
        List<String> out = run("join singleplayer", "/showmines", (Probe) SettingsJobsTest::mineMarkers,
                "msg §e[Queue] §7Connecting to Aether...", "tick 1", (Probe) SettingsJobsTest::mineMarkers,
                "/showmines", (Probe) SettingsJobsTest::mineMarkers, "/clearpulse");
        assertTrue(out.containsAll(List.of("[chat] [Mexican] Mine waypoints shown.", "[chat] [Mexican] Mine waypoints hidden.",
                "[chat] [Pulse] Pulse pings cleared.")), out::toString);
        Set<?> celestial = (Set<?>) seen.get(0), aether = (Set<?>) seen.get(1);
        // Each entry of a planet's table becomes exactly one marker, so the counts must match
        // MineLocations.
        assertEquals(MineLocations.CELESTIAL.length, celestial.size());
        assertTrue(celestial.contains("mine:celestial:coal"), celestial::toString);
        assertEquals(MineLocations.AETHER.length, aether.size());
        assertTrue(aether.stream().allMatch(id -> id.toString().startsWith("mine:aether:")), aether::toString);
        assertEquals(Set.of(), seen.get(2));
    }

    @Test
    void notificationSoundGettersPlayTheSetSoundAndTheBellForOff() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // Only the message and prison break notifications are configured here.
        Files.writeString(gameDir.resolve("config/Mexican.json"),
                "{\"msgNotificationEnabled\": true, \"msgNotificationSound\": \"off\", \"prisonBreakNotificationSound\": \"pling\"}");
        // A sound of "off" must still ring the note block bell, and the prison break notice plays
        // its configured pling.
        List<String> out = run("join singleplayer", "msg [Bob to me] hi", "msg PRISON BREAK queue opening in 5 minutes");
        assertTrue(out.containsAll(List.of("[sound] minecraft:block.note_block.bell", "[sound] minecraft:block.note_block.pling")), out::toString);
    }
}
