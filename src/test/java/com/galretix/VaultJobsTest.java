/*
 * Exercises player vaults by running console scripts, then reading config/Mexican_pv.json and the
 * printed draw and server lines. The run helper points Out at a byte buffer and feeds script lines
 * from a queue. A Supplier placed between two lines runs at that moment and its result goes into
 * seen, so a test can look at the files in the middle of a script. The vault file nests the key
 * "Player" (the name given to Launcher.run), then a planet, then the page number as a string, and
 * each page is an array of item objects. Settings written to Mexican.json before a run choose
 * between the classic view and the overlay.
 */
package com.galretix;

import static com.galretix.Frames.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleInput;
import standin.Launcher;
import standin.Out;

/** Player vaults from the console (issue 9), and the tests of PVListener and PVOverlayState (issue 3). */
class VaultJobsTest {
    /**
     * JUnit gives each test method a new empty directory, so vault and config files from one test
     * never reach another.
     */
    @TempDir
    Path gameDir;

    /** What the probes (Suppliers between console lines) saw, in order. */
    private final List<Object> seen = new ArrayList<>();

    /**
     * Returns every printed line of one client run; an exception from Launcher.run still passes
     * through after the sink is restored.
     */
    private List<String> run(Object... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Out.setSink(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // The queue may hold only Strings and Suppliers, since anything else fails the String cast
        // below; List.of already refuses null entries.
        Deque<Object> queue = new ArrayDeque<>(List.of(lines));
        try {
            // Called whenever the client wants its next console line. It first drains every
            // Supplier at the head of the queue, then hands over the next String, or END once the
            // queue is empty, so a trailing probe still runs before the script stops. The timeout
            // is not used.
            Launcher.run(gameDir, "Player", true, timeoutMs -> {
                while (queue.peek() instanceof Supplier<?> probe) seen.add(((Supplier<?>) queue.poll()).get());
                return queue.isEmpty() ? ConsoleInput.END : (String) queue.poll();
            });
        } finally {
            // Restoring in finally keeps later runs and tests from writing into this run's buffer
            // when the client throws.
            Out.setSink(System.out);
        }
        // Splitting on \R accepts both \n and \r\n endings, and split drops trailing empty lines.
        return List.of(bytes.toString(StandardCharsets.UTF_8).split("\\R"));
    }

    /**
     * Replaces the whole settings file, so each call starts from those keys alone; an existing
     * config directory is left as it is.
     */
    private void config(String json) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/Mexican.json"), json);
    }

    /**
     * A missing file reads as empty text, which lets a probe call contains before the first save
     * without throwing.
     */
    private String read(String name) {
        try {
            return Files.readString(gameDir.resolve("config/" + name));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Walks from the player to the planet; the test fails here if the file, the player or the
     * planet is missing.
     */
    private JsonObject pages(String planet) {
        return JsonParser.parseString(read("Mexican_pv.json")).getAsJsonObject().getAsJsonObject("Player").getAsJsonObject(planet);
    }

    /**
     * The old mrtimer96_pv.json holds a page in the earlier flat shape, page number straight to
     * items, with no player and no planet.
     */
    @Test
    void vaultIsSavedAsItsPageAfterTheDelayPendingAtDisconnectAndOldFileMigrated() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/mrtimer96_pv.json"), "{\"7\":[{\"itemId\":\"minecraft:paper\",\"count\":1}]}");
        // The Queue chat line sets the planet to AETHER for the vaults that follow. The vault
        // title names page 2, and the later plain Chest gets page 4 from the /pv 4 before it.
        run("join singleplayer", "msg [Queue] Connecting to Aether", "container 6 Player Vault #2",
                "contents 0=minecraft:diamond 5 name=\"§bShiny\" lore=\"Line one\"; 3=minecraft:player_head profile=Bob; "
                        + "7=minecraft:potion potion=minecraft:healing; 10=minecraft:feather glint=true",
                "tick 2", (Supplier<Object>) () -> read("Mexican_pv.json").contains("diamond"), "wait 800",
                "/pv 4", "container 3 Chest", "contents 0=minecraft:emerald", "tick 2",
                (Supplier<Object>) () -> read("Mexican_pv.json").contains("emerald"), "leave");
        // Both probes found nothing two ticks after the contents arrived, yet the final file has
        // both pages, so the writes are delayed and the emerald page is still written by the time
        // the script leaves.
        assertEquals(List.of(false, false), seen);
        // Slot 0 held the diamond, and it is the first entry of page 2.
        JsonObject page = pages("AETHER").getAsJsonArray("2").get(0).getAsJsonObject();
        assertEquals("minecraft:diamond", page.get("itemId").getAsString());
        assertEquals(5, page.get("count").getAsInt());
        // The display name is stored without its leading format code.
        assertEquals("Shiny", page.get("name").getAsString());
        assertTrue(page.get("lore").toString().contains("Line one"), page::toString);
        String all = pages("AETHER").toString();
        // The head profile is kept as a quoted JSON string inside the value, hence the escaped
        // quotes.
        assertTrue(all.contains("\"headProfile\":\"\\\"Bob\\\"\"") && all.contains("minecraft:healing") && all.contains("\"glint\":true"), all);
        assertEquals("minecraft:emerald", pages("AETHER").getAsJsonArray("4").get(0).getAsJsonObject().get("itemId").getAsString());
        // The migrated page keeps its number and lands under CELESTIAL, not under the planet set
        // later in the run.
        assertTrue(pages("CELESTIAL").has("7"), read("Mexican_pv.json"));
    }

    /**
     * A file that does not parse must not be lost when the run saves a new vault.
     */
    @Test
    void anUnreadableVaultFileIsKeptAsideAndNotWrittenOver() throws Exception {
        // Truncated JSON: the array and the objects are never closed.
        String broken = "{\"Player\": {\"CELESTIAL\": {\"2\": [{\"itemId\": \"minecraft:paper\", \"count\": 1}";
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/Mexican_pv.json"), broken);
        run("join singleplayer", "container 3 Player Vault #4", "contents 0=minecraft:emerald", "tick 2", "leave");
        // The backup holds the unreadable text unchanged, and the live file is rewritten so that
        // the new page 4 can be read.
        assertEquals(broken, read("Mexican_pv.json.bak"));
        assertTrue(pages("CELESTIAL").getAsJsonArray("4").get(0).toString().contains("minecraft:emerald"), read("Mexican_pv.json"));
    }

    /**
     * Covers the empty overview, tooltips, the player's inventory row, clicking a page, scrolling,
     * and the switch that turns the overview off.
     */
    @Test
    void overviewShowsStoredPagesTooltipsAndInventoryAsksForAClickedPageAndScrolls() throws Exception {
        List<String> out = run("join singleplayer", "/pv", "tick 3", "render", "key escape",
                "inv 0 minecraft:diamond_pickaxe", "container 3 Player Vault #2",
                "contents 4=minecraft:gold_ingot 3 lore=\"Shiny gold\"", "tick 2", "close",
                "/pv", "tick 3", "move 40 50", "render", "click 40 50", "scroll 40 50 -1", "render");
        // With no stored pages, the overview draws this grey hint instead of a grid.
        assertTrue(out.contains("[draw] text x=83 y=60 color=#FFAAAAAA \"No PV data yet. Open /pv 1, /pv 2 ... then /pv.\""), out::toString);
        assertTrue(out.contains("[draw] item x=34 y=49 minecraft:gold_ingot model=[] glint=none"), out::toString);
        // Hovering joins the item's name and its lore with " | ".
        assertTrue(out.contains("[draw] tooltip x=40 y=50 \"Gold Ingot | Shiny gold\""), out::toString);
        // The player's own inventory, set by the inv line, is drawn near the bottom of the
        // overview.
        assertTrue(out.contains("[draw] item x=117 y=188 minecraft:diamond_pickaxe model=[] glint=none"), out::toString);
        // Clicking a stored page sends its page number with the pv command.
        assertTrue(out.contains("[server] command: pv 2"), out::toString);
        assertTrue(out.contains("[draw] text x=45 y=38 color=#FFFFFFFF \"3\""), out::toString);

        // With betterPVEnabled off, /pv reaches the server unchanged and no overview screen opens.
        config("{\"betterPVEnabled\": false}");
        out = run("join singleplayer", "/pv", "tick 3");
        assertTrue(out.contains("[server] command: pv"), out::toString);
        assertTrue(out.stream().noneMatch(l -> l.contains("PVOverviewScreen")), out::toString);
    }

    /**
     * In overlay mode, a /pv command with a page marks the next plain Chest as that page and shows
     * the overview over it.
     */
    @Test
    void pvPageCommandNotesThePageAndOpensTheOverlayOnTheAnsweringChest() throws Exception {
        config("{\"pvClassicMode\": false}");
        List<String> out = run("join singleplayer", "/pv 3", "container 3 Chest", "contents 0=minecraft:diamond", "tick 2", "render",
                "window 1600 1000", "contents 0=minecraft:emerald", "tick 2", "render", "leave");
        assertTrue(out.contains("[server] command: pv 3"), out::toString);
        // This is the first frame, at the default window size, with the title at x=152.
        assertTrue(out.contains("[draw] text x=152 y=6 color=#FFFFFFFF \"Player Vault Overview\""), out::toString);
        assertTrue(out.contains("[draw] item x=-38 y=49 minecraft:diamond model=[] glint=none"), out::toString);
        // After the window grows to 1600 by 1000, the second render puts the same title at x=339,
        // so the layout follows the window size.
        assertTrue(frame(out, 1).contains("text x=339 y=6 color=#FFFFFFFF \"Player Vault Overview\""), out::toString);
        // The emerald that replaced the diamond in the same chest is what page 3 holds at the end.
        assertTrue(pages("CELESTIAL").getAsJsonArray("3").get(0).toString().contains("minecraft:emerald"), read("Mexican_pv.json"));
    }
    /**
     * Four vault pages open in the order 1, 3, 5, 2, each with one item, so the last render has
     * page 2 open and three others to list.
     */
    @Test
    void classicModeShowsTheOtherPagesBesideTheVaultOpensOneStarsItAndScrolls() throws Exception {
        List<String> out = run("join singleplayer",
                "container 1 Player Vault #1", "contents 0=minecraft:diamond", "tick 1",
                "container 1 Player Vault #3", "contents 0=minecraft:emerald", "tick 1",
                "container 1 Player Vault #5", "contents 0=minecraft:paper", "tick 1",
                "container 1 Player Vault #2", "contents 0=minecraft:feather", "tick 1", "render",
                "scroll 50 100 -1", "render", "click 50 50", "click 160 8", "render");
        // The pages that are not open are listed in page order at the left: page 1 at y=5 and page
        // 5 at y=135, with page 3 between them.
        assertTrue(out.contains("[draw] text x=5 y=5 color=#FFAAAAAA \"PV #1\""), out::toString);
        // The open page, here 2, is drawn in green beside the vault.
        assertTrue(out.contains("[draw] text x=260 y=58 color=#FF55FF55 \"PV #2\""), out::toString);
        assertTrue(out.contains("[draw] text x=5 y=135 color=#FFAAAAAA \"PV #5\""), out::toString);
        assertTrue(out.contains("[server] command: pv 3"), out::toString);
        // The favourite page is drawn in yellow.
        assertTrue(out.contains("[draw] text x=132 y=3 color=#FFFFFF55 \"PV #3\""), out::toString);
        // The star is saved in Mexican.json, not in the vault file.
        assertTrue(read("Mexican.json").contains("\"favoritePvPage\": 3"), read("Mexican.json"));
    }

    /**
     * In overlay mode, the vault's slots are drawn inside the overview and clicks become clicks on
     * the real container. The overview is not carried over to a later plain chest.
     */
    @Test
    void overlayModeMovesTheSlotsIntoTheOverviewSwitchesPagesAndEndsOnClose() throws Exception {
        config("{\"pvClassicMode\": false}");
        List<String> out = run("join singleplayer", "inv 0 minecraft:feather",
                "/pv 5", "container 3 Player Vault #5", "contents 0=minecraft:gold_ingot", "tick 1",
                "/pv 2", "container 3 Player Vault #2", "contents 0=minecraft:paper", "tick 1", "render",
                "click 55 52", "click 120 190", "move 200 40", "click 200 40", "container 3 Player Vault #5", "tick 1", "render",
                "key escape", "container 3 Chest", "tick 1", "render");
        assertTrue(out.contains("[draw] item x=-38 y=49 minecraft:paper model=[] glint=none"), out::toString);
        // The click at 55,52 goes to slot 5 of container 2, the vault open at that moment.
        assertTrue(out.contains("[server] click slot 5 button 0 in container 2"), out::toString);
        assertTrue(out.contains("[server] click slot 54 button 0 in container 2"), out::toString);
        assertTrue(out.contains("[server] command: pv 5"), out::toString);
        assertTrue(out.contains("[draw] text x=136 y=34 color=#FF55FF55 \"PV #5 [OPEN]\""), out::toString);
        // Escape closes container 3, the reopened page 5. The plain Chest that follows is drawn as
        // an ordinary container with its search field.
        assertTrue(out.contains("[server] close container 3"), out::toString);
        assertTrue(out.contains("[draw] field x=193 y=108 w=98 \"§8Search items...\""), out::toString);
    }

    /**
     * Searches the open chest first, then the overview, which has a field of its own.
     */
    @Test
    void searchHighlightsSlotsByNamePrefixSelectsAllClearsAndTheOverviewHasItsOwn() throws Exception {
        List<String> out = run("join singleplayer",
                "container 3 Player Vault #2", "contents 4=minecraft:gold_ingot", "tick 1",
                "container 3 Chest", "contents 0=minecraft:diamond 5; 1=minecraft:diamond_sword; 2=minecraft:emerald", "tick 1",
                "click 200 110", "type dia", "render", "hold lctrl", "key a", "release lctrl", "key backspace", "render",
                "close", "/pv", "tick 3", "click 150 82", "type gol", "render");
        assertTrue(out.contains("[draw] field x=193 y=108 w=98 \"dia\" (focused)"), out::toString);
        // The exact list shows that "dia" marks only the diamond and the diamond sword, 18 pixels
        // apart, and not the emerald. It also shows that the render after clearing marks nothing.
        assertEquals(List.of("[draw] fill 133 54 149 70 #80FFDD00", "[draw] fill 151 54 167 70 #80FFDD00"),
                out.stream().filter(l -> l.endsWith("#80FFDD00")).toList());
        // Ctrl+A and backspace leave the field empty but still focused, so the grey placeholder
        // shows.
        assertTrue(out.contains("[draw] field x=193 y=108 w=98 \"§8Search items...\" (focused)"), out::toString);
        assertTrue(out.contains("[draw] field x=110 y=78 w=206 \"gol\" (focused)"), out::toString);
        // The overview marks the gold ingot of page 2 in its own, stronger colour.
        assertTrue(out.contains("[draw] fill 33 48 51 66 #A0FFDD00"), out::toString);
    }

    /**
     * A page hint from /pv is used by one plain chest only. It is dropped by a second chest, by
     * another command, or when it runs out of time.
     */
    @Test
    void hintResolvesAPlainChestToItsPageOnceAndNotAfterAnotherCommandOrItsTimeout() throws Exception {
        // The window resize and the changed contents of the same chest still save to page 3, as
        // the gold ingot checked below shows.
        run("join singleplayer", "/pv 3", "container 3 Chest", "contents 0=minecraft:diamond", "tick 1",
                "window 1600 1000", "contents 0=minecraft:diamond; 1=minecraft:gold_ingot", "tick 3", "container 3 Chest", "contents 0=minecraft:emerald", "tick 1",
                "/pv 4", "/spawn", "container 3 Chest", "contents 0=minecraft:emerald", "tick 1",
                "/pv 6", "tick 100", "container 3 Chest", "contents 0=minecraft:emerald", "tick 1", "leave");
        // Only page 3 exists: the emerald chests, opened after the used hint, after /spawn and
        // after 100 ticks, were saved under no page.
        assertEquals(Set.of("3"), pages("CELESTIAL").keySet());
        assertTrue(pages("CELESTIAL").getAsJsonArray("3").get(0).toString().contains("minecraft:diamond"), read("Mexican_pv.json"));
        assertTrue(pages("CELESTIAL").getAsJsonArray("3").get(1).toString().contains("minecraft:gold_ingot"), read("Mexican_pv.json"));
    }

    /**
     * In overlay mode, /spawn after /pv 2 drops the request, and closing the chest ends the
     * overlay it was shown on.
     */
    @Test
    void overlayRequestEndsWithItsHintAndTheOverlayWithTheChestItWasShownOn() throws Exception {
        config("{\"pvClassicMode\": false}");
        List<String> out = run("join singleplayer", "/pv 2", "/spawn", "container 3 Player Vault #2", "tick 1", "render", "close",
                "/pv 2", "container 3 Player Vault #2", "tick 1", "close", "container 3 Player Vault #2", "tick 1", "render");
        // Both renders show the vault's own title. In the first, /spawn had dropped the request;
        // in the second, the vault reopened without a new /pv after the overlay ended on close.
        assertEquals(2, out.stream().filter("[draw] text x=133 y=42 color=#FF404040 \"Player Vault #2\""::equals).count(), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.contains("\"Player Vault Overview\"")), out::toString);
    }
}
